// Stand-in for the host framework's key-trapping dialog: a dialog that Escape closes.
package com.ralletor.afw.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class DefaultKeyTrappingDialog extends JDialog
{
    public DefaultKeyTrappingDialog(Window owner, String title)
    {
        super(owner, title);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        getRootPane().getActionMap().put("escape", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });
    }
}
