// Stand-in for the host framework's action base class: a Swing action with tooltip, shortcut and icon.
package com.ralletor.afw.action;

import com.ralletor.afw.log.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class AbstractAFWAction extends AbstractAction
{
    private final Logger logger = Logger.getInstanceFor(this);

    public AbstractAFWAction(String name)
    {
        super(name);
    }

    public Logger getLogger() { return logger; }
    public void setName(String name) { putValue(NAME, name); }
    public void setTooltip(String tip) { putValue(SHORT_DESCRIPTION, tip); }
    public void setKeyboardShortcut(KeyStroke key) { putValue(ACCELERATOR_KEY, key); }
    public void setIcon(Icon icon) { putValue(SMALL_ICON, icon); }
}
