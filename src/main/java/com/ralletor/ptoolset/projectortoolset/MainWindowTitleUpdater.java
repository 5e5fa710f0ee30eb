/*
 * Keeps the main window's title showing the application version as "Projector Toolset v" plus
 * major, minor and phase. The constructor registers the instance for workspace and
 * configuration-activation events, and for module activation unless running as an applet. Module
 * activation, an active-workspace change, a workspace close and a configuration activation each
 * queue a title rebuild on the Swing event thread. Adding, opening and removing workspaces leave
 * the title unchanged.
 */
package com.ralletor.ptoolset.projectortoolset;

import com.ralletor.afw.Framework;
import com.ralletor.baseapp.BaseApplication;
import com.ralletor.baseapp.BaseModule;
import com.ralletor.baseapp.BaseModuleActivationListener;
import com.ralletor.toolset.core.ToolsetAppVersionInfo;
import com.ralletor.toolset.core.ToolsetCoreModule;
import com.ralletor.toolset.core.configmngt.Configuration;
import com.ralletor.toolset.core.configmngt.ProjectionConfigurationActivationListener;
import com.ralletor.toolset.core.configmngt.Workspace;
import com.ralletor.toolset.core.configmngt.WorkspaceListener;
import com.ralletor.toolset.core.configmngt.WorkspaceManager;

import javax.swing.SwingUtilities;

public class MainWindowTitleUpdater implements BaseModuleActivationListener, WorkspaceListener, ProjectionConfigurationActivationListener
{


    /**
     * Registration happens here, so events reach the object as soon as it is built; in applet mode
     * module switches are not heard, and only workspace and configuration events refresh the
     * title.
     */
    MainWindowTitleUpdater()
    {
        if (!Framework.isRunningAsApplet())
        {
            BaseApplication.addModuleActivationListener(this);
        }
        WorkspaceManager.getInstance().addWorkspaceListener(this);
        WorkspaceManager.getInstance().addConfigurationActivationListener(this);
    }

    private void updateMainWindowTitle()
    {
        ToolsetAppVersionInfo versionInfo = ToolsetCoreModule.getAppVersion();
        // For major 1, minor 2 and phase 3 this sets "Projector Toolset v1.2.3"; it touches a
        // Swing window, so it runs on the event thread.
        Framework.getMainWindow().setTitle("Projector Toolset v" + versionInfo.getMajor()+"."+versionInfo.getMinor()+"."+versionInfo.getPhase());
    }

    /**
     * Callable from any thread: the work is deferred through invokeLater, so a burst of events
     * queues one rebuild per event, and every rebuild yields the same title.
     */
    public synchronized void launchMainWindowTitleUpdate()
    {
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run()
            {
                updateMainWindowTitle();
            }
        });
    }


    public void moduleActivated(BaseModule oldModule, BaseModule newModule)
    {
        launchMainWindowTitleUpdate();
    }

    
    public void onWorkspaceAdded(Workspace workspace)
    {
    }

    public void onWorkspaceOpened(Workspace openedWorkspace)
    {
    }

    public void onActiveWorkspaceChanged(Workspace oldWorkspace, Workspace newWorkspace)
    {
        launchMainWindowTitleUpdate();
    }

    public void onWorkspaceClosed(Workspace closedWorkspace)
    {
        launchMainWindowTitleUpdate();
    }

    public void onWorkspaceRemoved(Workspace removedWorkspace)
    {
    }


    public void onConfigurationActivated(Configuration inactiveConfig, Configuration activeConfig)
    {
        launchMainWindowTitleUpdate();
    }


}
