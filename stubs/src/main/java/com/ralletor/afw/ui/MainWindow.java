// Stand-in for the host framework's main window: the frame, its menu bar, and the configuration
// graph in its centre.
package com.ralletor.afw.ui;

import com.ralletor.baseapp.BaseApplication;
import com.ralletor.toolset.core.desktop.CoreDesktop;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class MainWindow
{
    private final JFrame frame = new JFrame();
    private MainWindowMenuBar menuBar;
    private AboutDialog aboutDialog;

    public MainWindow()
    {
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                BaseApplication.exit();
            }
        });
    }

    /** Builds the menu bar and the centre; the launcher calls it before the modules load. */
    public void build()
    {
        menuBar = new MainWindowMenuBar(this);
        frame.setJMenuBar(menuBar);
        frame.getContentPane().add(new JScrollPane(CoreDesktop.getInstance().getConfigGraph()), BorderLayout.CENTER);
    }

    public JFrame getFrame() { return frame; }
    public MainWindowMenuBar getMenuBar() { return menuBar; }
    public void setTitle(String title) { frame.setTitle(title); }
    public void setAboutDialog(AboutDialog dialog) { aboutDialog = dialog; }
    public AboutDialog getAboutDialog() { return aboutDialog; }

    public void center(Window window)
    {
        window.setLocationRelativeTo(frame.isShowing() ? frame : null);
    }
}
