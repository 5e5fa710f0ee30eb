// Stand-in for the host framework's button dialog: OK (1), Cancel (8) and Close (16) buttons chosen by
// mask; a press records its code and calls onButtonPressed; Enter and Escape call onKeyPressed.
package com.ralletor.baseapp.util;

import com.ralletor.afw.log.Logger;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public abstract class CustomizableButtonDialog extends JDialog
{
    private final Logger logger = Logger.getInstanceFor(this);
    private final JPanel buttonPanel = new JPanel();
    private int buttonPressed;

    public CustomizableButtonDialog(Window owner, String title)
    {
        this(owner, title, false);
    }

    public CustomizableButtonDialog(Window owner, String title, boolean modal)
    {
        super(owner, title);
        setModal(modal);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        bindKey(KeyEvent.VK_ENTER);
        bindKey(KeyEvent.VK_ESCAPE);
    }

    private void bindKey(final int keyCode)
    {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), "key" + keyCode);
        getRootPane().getActionMap().put("key" + keyCode, new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                onKeyPressed(keyCode);
            }
        });
    }

    public Logger getLogger() { return logger; }

    public void setButtons(int mask)
    {
        buttonPanel.removeAll();
        addButton(mask, 1, "OK");
        addButton(mask, 8, "Cancel");
        addButton(mask, 16, "Close");
    }

    private void addButton(int mask, final int code, String text)
    {
        if ((mask & code) != 0)
        {
            JButton button = new JButton(text);
            button.addActionListener(e -> setButtonPressed(code));
            buttonPanel.add(button);
        }
    }

    public void setButtonPressed(int code)
    {
        buttonPressed = code;
        onButtonPressed(code);
    }

    public int getButtonPressed() { return buttonPressed; }

    public void okClose() { setButtonPressed(1); }

    public void closeDialog() { setVisible(false); }

    protected abstract void onButtonPressed(int button);

    protected abstract void onKeyPressed(int key);
}
