// Stand-in for the host framework's preferences tab: a panel the Preferences dialog shows and applies.
package com.ralletor.baseapp.properties;

import javax.swing.Icon;
import javax.swing.JPanel;

public abstract class PropertiesTabPane extends JPanel
{
    private final String title;

    public PropertiesTabPane(String title, String description, Icon icon)
    {
        this.title = title;
        setToolTipText(description);
    }

    public String getTitle() { return title; }

    public abstract void apply(boolean applyLater) throws Exception;
    public abstract void refreshUI();
}
