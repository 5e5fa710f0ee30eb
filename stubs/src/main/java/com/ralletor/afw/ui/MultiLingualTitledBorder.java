// Stand-in for the host framework's translated titled border.
package com.ralletor.afw.ui;

import com.ralletor.afw.multilingual.MultiLingualManager;

import javax.swing.border.TitledBorder;

public class MultiLingualTitledBorder extends TitledBorder
{
    public MultiLingualTitledBorder(String key)
    {
        super(MultiLingualManager.translate(key));
    }
}
