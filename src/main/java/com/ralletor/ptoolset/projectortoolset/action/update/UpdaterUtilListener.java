package com.ralletor.ptoolset.projectortoolset.action.update;

/**
 * Receives log text, progress values and the counts of sequences and files to install while an
 * update runs.
 */
public interface UpdaterUtilListener {

	// -----------------------------------
	// show the info logging
	// -----------------------------------
	void showLogging(String logInfo);

	// -----------------------------------
	// set the progress bar data
	// -----------------------------------
	void setProgress(int value, boolean isOK);

	// -----------------------------------
	// set the number of sequences to install
	// -----------------------------------
	void setNbrOfSequencesToInstall(int nbrOfSequencesToInstall);

	// -----------------------------------
	// set the number of files to install
	// -----------------------------------
	void setNbrOfFilesToInstall(int theNbrOfFiles);
}
