// Stand-in for the host framework's message box: a modal dialog with the message and an OK button.
package com.ralletor.baseapp.util;

import com.ralletor.afw.Framework;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class MessageDialog extends JDialog
{
    private final String message;

    private MessageDialog(String title, String message, Component parent)
    {
        super(ownerOf(parent), title);
        this.message = message;
        setModal(true);
        JTextArea text = new JTextArea(message);
        text.setEditable(false);
        text.setOpaque(false);
        text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(text, BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(ok);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(getOwner());
    }

    private static Window ownerOf(Component parent)
    {
        if (parent == null)
            return Framework.getParentFrame();
        return parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
    }

    public String getMessage() { return message; }

    public static MessageDialog createErrorDialog(String message) { return createErrorDialog(message, null); }

    public static MessageDialog createErrorDialog(String message, Component parent) { return new MessageDialog("Error", message, parent); }

    public static MessageDialog createWarningDialog(String message, Component parent) { return new MessageDialog("Warning", message, parent); }
}
