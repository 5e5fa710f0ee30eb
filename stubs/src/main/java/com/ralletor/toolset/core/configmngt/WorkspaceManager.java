// Stand-in for the toolset's workspace manager: the workspaces, the active one and its active
// configuration (none at start), with their listeners.
package com.ralletor.toolset.core.configmngt;

import java.util.ArrayList;
import java.util.List;

public class WorkspaceManager
{
    private static final WorkspaceManager INSTANCE = new WorkspaceManager();

    private final List<WorkspaceListener> workspaceListeners = new ArrayList<>();
    private final List<ProjectionConfigurationActivationListener> configListeners = new ArrayList<>();
    private final List<Workspace> workspaces = new ArrayList<>();
    private Workspace activeWorkspace;
    private Configuration activeConfiguration;
    private String applicationName;

    public static WorkspaceManager getInstance() { return INSTANCE; }

    public void setApplicationName(String name) { applicationName = name; }

    public void addWorkspaceListener(WorkspaceListener l) { workspaceListeners.add(l); }
    public void addConfigurationActivationListener(ProjectionConfigurationActivationListener l) { configListeners.add(l); }

    public Workspace getActiveWorkspace() { return activeWorkspace; }
    public Configuration getActiveConfiguration() { return activeConfiguration; }

    /** Adds, opens and activates the default workspace. */
    public void openDefaultWorkspace()
    {
        Workspace workspace = new Workspace();
        workspaces.add(workspace);
        for (WorkspaceListener l : new ArrayList<>(workspaceListeners))
            l.onWorkspaceAdded(workspace);
        for (WorkspaceListener l : new ArrayList<>(workspaceListeners))
            l.onWorkspaceOpened(workspace);
        Workspace old = activeWorkspace;
        activeWorkspace = workspace;
        for (WorkspaceListener l : new ArrayList<>(workspaceListeners))
            l.onActiveWorkspaceChanged(old, workspace);
    }

    /** Adds the configuration to the active workspace and makes it the active one. */
    public void addConfiguration(Configuration configuration)
    {
        activeWorkspace.getConfigurations().add(configuration);
        Configuration old = activeConfiguration;
        activeConfiguration = configuration;
        for (ProjectionConfigurationActivationListener l : new ArrayList<>(configListeners))
            l.onConfigurationActivated(old, configuration);
    }
}
