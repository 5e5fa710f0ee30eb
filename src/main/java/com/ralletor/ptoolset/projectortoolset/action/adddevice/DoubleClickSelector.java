/*
 * Mouse listener that calls okClose on the given AddDeviceDialog when a click's count exceeds one,
 * so a double-click acts like confirming the dialog.
 */
package com.ralletor.ptoolset.projectortoolset.action.adddevice;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class DoubleClickSelector extends MouseAdapter {
	AddDeviceDialog addDevDialog = null;

	public DoubleClickSelector( AddDeviceDialog dlg ) {
		this.addDevDialog = dlg;
	}

	@Override
	public void mouseClicked( MouseEvent mouseEvent ) {
		if ( mouseEvent.getClickCount() > 1 ) {
			this.addDevDialog.okClose();
		}
	}
}
