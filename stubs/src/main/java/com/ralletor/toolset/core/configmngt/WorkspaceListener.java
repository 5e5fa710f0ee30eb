// Stand-in for the toolset's workspace listener.
package com.ralletor.toolset.core.configmngt;

public interface WorkspaceListener
{
    void onWorkspaceAdded(Workspace workspace);
    void onWorkspaceOpened(Workspace openedWorkspace);
    void onActiveWorkspaceChanged(Workspace oldWorkspace, Workspace newWorkspace);
    void onWorkspaceClosed(Workspace closedWorkspace);
    void onWorkspaceRemoved(Workspace removedWorkspace);
}
