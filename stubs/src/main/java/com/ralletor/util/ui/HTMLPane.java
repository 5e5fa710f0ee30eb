// Stand-in for the host framework's HTML pane: a panel around a JEditorPane showing one page.
package com.ralletor.util.ui;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HTMLPane extends JPanel
{
    private final JEditorPane editor = new JEditorPane();

    public HTMLPane(boolean editable)
    {
        super(new BorderLayout());
        editor.setEditable(editable);
        add(new JScrollPane(editor), BorderLayout.CENTER);
    }

    public void showPage(URL url) throws IOException
    {
        editor.getDocument().putProperty("stream", null);
        editor.setPage(url);
    }

    public String getEditorText() { return editor.getText(); }

    /** The page's title, or when it has none and useUrl is set, its address. */
    public String getHTMLTitle(boolean useUrl)
    {
        Object title = editor.getDocument().getProperty("title");
        if (title != null)
            return title.toString();
        return useUrl && editor.getPage() != null ? editor.getPage().toString() : "";
    }
}
