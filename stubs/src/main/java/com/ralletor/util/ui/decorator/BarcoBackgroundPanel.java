// Stand-in for the host framework's decorated background panel: a panel on a blue-grey background.
package com.ralletor.util.ui.decorator;

import java.awt.Color;

import javax.swing.JPanel;

public class BarcoBackgroundPanel extends JPanel
{
    public BarcoBackgroundPanel()
    {
        setBackground(new Color(120, 140, 170));
    }
}
