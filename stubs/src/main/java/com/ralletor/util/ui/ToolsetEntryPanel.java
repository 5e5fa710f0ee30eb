// Stand-in for the host framework's entry panel: label and field pairs, two to a row.
package com.ralletor.util.ui;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class ToolsetEntryPanel extends JPanel
{
    public ToolsetEntryPanel()
    {
        super(new GridLayout(0, 2, 5, 5));
    }
}
