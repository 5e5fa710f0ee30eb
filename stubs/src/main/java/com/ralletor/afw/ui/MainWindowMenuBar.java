// Stand-in for the host framework's menu bar: File (Preferences, Exit), Configuration, Help (About,
// Report bug).
package com.ralletor.afw.ui;

import com.ralletor.afw.action.AbstractAFWAction;
import com.ralletor.baseapp.BaseApplication;
import com.ralletor.baseapp.properties.PreferencesDialog;
import com.ralletor.toolset.core.ToolsetCoreModule;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MainWindowMenuBar extends JMenuBar
{
    private final AbstractAFWAction exitAction = new AbstractAFWAction("Exit")
    {
        public void actionPerformed(ActionEvent e)
        {
            BaseApplication.exit();
        }
    };

    private final AbstractAFWAction aboutAction;

    MainWindowMenuBar(final MainWindow window)
    {
        aboutAction = new AbstractAFWAction("About")
        {
            public void actionPerformed(ActionEvent e)
            {
                if (window.getAboutDialog() != null)
                    window.getAboutDialog().setVisible(true);
            }
        };
        MultiLingualMenu file = new MultiLingualMenu("File");
        JMenuItem preferences = new JMenuItem("Preferences");
        preferences.addActionListener(e -> new PreferencesDialog().setVisible(true));
        file.add(preferences);
        file.add(exitAction);
        add(file);
        add(ToolsetCoreModule.getConfigurationMenu());
        JMenu help = new JMenu("Help");
        help.add(aboutAction);
        help.add(BaseApplication.getBugReportAction());
        add(help);
    }

    public AbstractAFWAction getExitAction() { return exitAction; }
    public AbstractAFWAction getAboutAction() { return aboutAction; }
}
