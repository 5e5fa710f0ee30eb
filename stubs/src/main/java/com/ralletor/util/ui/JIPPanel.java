// Stand-in for the host framework's IPv4 entry field: a text field that reports each edit.
package com.ralletor.util.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JIPPanel extends JPanel
{
    private final JTextField field = new JTextField(15);
    private JIPChangeListener listener;

    public JIPPanel()
    {
        super(new BorderLayout());
        add(field, BorderLayout.CENTER);
        field.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e) { changed(); }
            public void removeUpdate(DocumentEvent e) { changed(); }
            public void changedUpdate(DocumentEvent e) { changed(); }
        });
    }

    private void changed()
    {
        if (listener != null)
            listener.dataChanged(getIP());
    }

    public void setAlignment(int alignment) { field.setHorizontalAlignment(alignment); }
    public void setJIPChangeListener(JIPChangeListener l) { listener = l; }
    public String getIP() { return field.getText().trim(); }
    public void setIP(String ip) { field.setText(ip); }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
    }
}
