/*
 * Fixed-size modal dialog that hosts the update wizard panel and is centered on the main window.
 * When the user closes the window, the panel is first marked as cancelled and then the updater's
 * temporary directory is cleaned.
 */
package com.ralletor.ptoolset.projectortoolset.action.update;

import com.ralletor.afw.Framework;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.ptoolset.projectortoolset.ProjectorToolsetModule;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class IntuitiveUpdateDialog extends JDialog {

	private static final Translator translationCore 	= Translator.getInstanceFor( ProjectorToolsetModule.class);
	
	private IntuitiveUpdatePanel panel;

	public IntuitiveUpdateDialog() {
		// Modal, so showing the dialog blocks its caller until the dialog is closed.
		super(Framework.getParentFrame(), "Intuitive Update", true);
		initUI();
		pack();
		setResizable(false);
		Framework.getMainWindow().center(this);
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Cancellation is flagged before the temp files are removed.
				panel.setCancelled();
				new UpdaterUtil().cleanTempDirectory();
			}
		});
	}
	
	 /**
     * initialize the UI of this dialog.
     */
    private void initUI() {
        panel = new IntuitiveUpdatePanel(this);
        add(panel);
    }

}
