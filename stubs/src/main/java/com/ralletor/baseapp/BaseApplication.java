// Stand-in for the host framework's launcher: loads the settings, builds the main window, opens a
// default workspace, loads the modules named on the command line and shows the window.
package com.ralletor.baseapp;

import com.ralletor.afw.Framework;
import com.ralletor.afw.action.AbstractAFWAction;
import com.ralletor.baseapp.bugrep.BugReportable;
import com.ralletor.baseapp.properties.PropertiesTabPane;
import com.ralletor.baseapp.settings.Settings;
import com.ralletor.toolset.core.configmngt.WorkspaceManager;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class BaseApplication
{
    private static final List<BaseModule> modules = new ArrayList<>();
    private static final List<BaseModuleActivationListener> activationListeners = new ArrayList<>();
    private static final List<PropertiesTabPane> propertiesTabPanes = new ArrayList<>();

    private static final AbstractAFWAction bugReportAction = new AbstractAFWAction("Report bug")
    {
        public void actionPerformed(ActionEvent e)
        {
            StringBuilder info = new StringBuilder();
            for (BaseModule module : modules)
                if (module instanceof BugReportable)
                    info.append(module.getId()).append(": ").append(((BugReportable) module).getReportInfo()).append('\n');
            JOptionPane.showMessageDialog(Framework.getParentFrame(), new JScrollPane(new JTextArea(info.toString())), "Report bug", JOptionPane.INFORMATION_MESSAGE);
        }
    };

    public static void main(final String[] moduleClassNames) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> start(moduleClassNames));
    }

    private static void start(String[] moduleClassNames)
    {
        Settings.getInstance();
        Framework.getMainWindow().build();
        WorkspaceManager.getInstance().openDefaultWorkspace();
        try
        {
            for (String name : moduleClassNames)
                modules.add((BaseModule) Class.forName(name).getDeclaredConstructor().newInstance());
            for (BaseModule module : modules)
                module.onLoad();
            for (BaseModule module : modules)
                module.onAfterLoad();
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot load the modules", e);
        }
        Framework.getParentFrame().setVisible(true);
        for (BaseModule module : modules)
            for (BaseModuleActivationListener l : new ArrayList<>(activationListeners))
                l.moduleActivated(null, module);
    }

    /** Stores the frame bounds, saves the settings and unloads the modules. */
    public static void shutdown() throws Exception
    {
        JFrame frame = Framework.getParentFrame();
        Rectangle r = frame.getBounds();
        Settings.getInstance().setSetting("appframe", r.x + "," + r.y + "," + r.width + "," + r.height);
        Settings.getInstance().save();
        for (BaseModule module : modules)
            module.onUnLoad();
    }

    public static void exit()
    {
        try
        {
            shutdown();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.exit(0);
    }

    public static BaseModule[] getLoadedModules() { return modules.toArray(new BaseModule[0]); }

    public static void addModuleActivationListener(BaseModuleActivationListener l) { activationListeners.add(l); }

    public static AbstractAFWAction getBugReportAction() { return bugReportAction; }

    public static void addPropertiesTabPane(PropertiesTabPane pane) { propertiesTabPanes.add(pane); }

    public static List<PropertiesTabPane> getPropertiesTabPanes() { return propertiesTabPanes; }
}
