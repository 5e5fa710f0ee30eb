/*
 * A checked exception that carries a numeric error kind alongside its message; each constructor
 * stores the code it is given.
 */
package com.ralletor.ptoolset.projectortoolset.action.update;

/**
 * The updater exception
 */
public class UpdaterException extends Exception {

	// ---
	// -- types of errors
	// ---
	public static final int ERROR_NETWORK_FAILURE = -1;
	public static final int ERROR_UPDATE_PACKAGE_CANNOT_BE_FOUND = -2;
	public static final int ERROR_UPDATE_PACKAGE_IS_INVALID = -3;
	public static final int ERROR_FILES_CANNOT_BE_INSTALLED = -4;
	public static final int ERROR_FILES_NEED_USERINTERACTION = -5;
	public static final int ERROR_HAS_EXCLUSIVE_FILES = -6;
	public static final int ERROR_TIMED_OUT = -7;
	/**
	 * The named kinds are -1 through -7 plus -100 for any other error.
	 */
	public static final int ERROR_OTHER = -100;

	// ---
	// -- the type of error
	// ---
	private int typeOfError = -99;

	// ---------------------------
	// The constructor
	// ---------------------------
	public UpdaterException(final String msg, final int typeOfError) {
		// The message form also attaches a new Exception with the same text as the cause, so
		// getCause is never null on this path.
		super(msg, new Exception(msg));

		setTypeOfError(typeOfError);
	}

	// ---------------------------
	// The constructor
	// ---------------------------
	public UpdaterException(final Exception e, final int typeOfError) {
		// By Throwable's rules, wrapping e makes e.toString() the message whenever e is non-null.
		super(e);

		setTypeOfError(typeOfError);
	}

	// ------------------------------
	// set/get the type of error
	// ------------------------------
	public int getTypeOfError() {
		return typeOfError;
	}

	/**
	 * Any int is accepted here, not only the listed constants, and the -99 field default is always
	 * replaced by the constructor.
	 */
	public void setTypeOfError(final int typeOfError) {
		this.typeOfError = typeOfError;
	}
}
