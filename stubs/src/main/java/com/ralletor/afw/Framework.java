// Stand-in for the host framework's entry point: the main window and its frame.
package com.ralletor.afw;

import com.ralletor.afw.ui.MainWindow;

import javax.swing.JFrame;

public class Framework
{
    private static MainWindow mainWindow;

    public static synchronized MainWindow getMainWindow()
    {
        if (mainWindow == null)
            mainWindow = new MainWindow();
        return mainWindow;
    }

    public static JFrame getParentFrame()
    {
        return getMainWindow().getFrame();
    }

    public static boolean isRunningAsApplet()
    {
        return false;
    }
}
