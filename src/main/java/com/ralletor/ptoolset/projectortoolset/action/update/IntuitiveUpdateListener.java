/*
 * Callback through which wizard steps enable or disable numbered steps, show warnings and check
 * cancellation.
 */
package com.ralletor.ptoolset.projectortoolset.action.update;

public interface IntuitiveUpdateListener {
	public void changePanelState(int stepId, boolean enabled);
	public void showWarningMessage(String message);
	public boolean isUpdateCancelled();
}
