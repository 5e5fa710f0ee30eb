// Stand-in for the host framework's translated menu: a JMenu labelled with its key's text.
package com.ralletor.afw.ui;

import com.ralletor.afw.multilingual.MultiLingualManager;

import javax.swing.JMenu;

public class MultiLingualMenu extends JMenu
{
    public MultiLingualMenu(String key)
    {
        super(MultiLingualManager.translate(key));
    }
}
