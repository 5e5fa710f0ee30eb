// Stand-in for the host framework's UI utilities.
package com.ralletor.util.ui;

import java.awt.Window;

public class UIUtils
{
    public static void center(Window window)
    {
        window.setLocationRelativeTo(window.getOwner());
    }
}
