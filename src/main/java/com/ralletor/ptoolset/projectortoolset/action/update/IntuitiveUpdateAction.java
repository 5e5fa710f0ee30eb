/*
 * Framework action that builds and shows a new modal IntuitiveUpdateDialog each time it fires,
 * bound to F9 with no modifiers. Its label and tooltip come from the module translator.
 */
package com.ralletor.ptoolset.projectortoolset.action.update;

import com.ralletor.afw.action.AbstractAFWAction;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.ptoolset.projectortoolset.ProjectorToolsetModule;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Framework action labelled "Intuitive update", with a translated tooltip; opens the intuitive
 * update wizard.
 */
public class IntuitiveUpdateAction extends AbstractAFWAction {
	
	/**
	 * Static, because the constructor passes a translated label to super, and instance fields are
	 * not yet initialised at that point.
	 */
	private static Translator translationCore 	= Translator.getInstanceFor( ProjectorToolsetModule.class);

	public IntuitiveUpdateAction() {
		super(translationCore.translate("Intuitive update"));
		setTooltip(translationCore.translate("Intuitive update of a Barco device."));
		setKeyboardShortcut(KeyStroke.getKeyStroke( KeyEvent.VK_F9, 0 ));
	}

	public void actionPerformed(ActionEvent e) {
		getLogger().debug("IntuitiveUpdateAction");
		// The dialog is modal, so setVisible blocks here until the user closes it.
		new IntuitiveUpdateDialog().setVisible(true);
	}
}
