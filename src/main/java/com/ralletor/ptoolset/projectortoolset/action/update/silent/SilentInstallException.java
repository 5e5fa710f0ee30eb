package com.ralletor.ptoolset.projectortoolset.action.update.silent;

import com.ralletor.ptoolset.projectortoolset.action.update.UpdaterException;

/**
 * Exception thrown when the silent install cannot be completed.
 */
public class SilentInstallException extends UpdaterException
{

	// **********************************************************
	// Public Constructors
	// **********************************************************

	/**
	 * @param msg
	 *            the message as the throwable.
	 * @param typeOfError
	 *            the typeOfError
	 */
	public SilentInstallException(String msg, int typeOfError)
	{
		// typeOfError becomes the process exit status when this reaches UpdaterRunner, so each
		// failure uses its own code (-2, -3, -5 or -100).
		super(msg, typeOfError);
	}

	/**
	 * @param e
	 *            the exception of the throwable.
	 * @param typeOfError
	 *            the typeOfError
	 */
	public SilentInstallException(Exception e, int typeOfError)
	{
		// Only the message of e is kept once UpdaterRunner rewraps exceptions, together with
		// typeOfError.
		super(e, typeOfError);
	}
	

}
