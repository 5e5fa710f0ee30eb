// Stand-in for the toolset's "new configuration" action: adds an active configuration to the workspace.
package com.ralletor.toolset.core.action.configmngt;

import com.ralletor.afw.action.AbstractAFWAction;
import com.ralletor.toolset.core.configmngt.Configuration;
import com.ralletor.toolset.core.configmngt.WorkspaceManager;
import com.ralletor.toolset.core.desktop.CoreDesktop;

import java.awt.event.ActionEvent;

public class NewConfigAction extends AbstractAFWAction
{
    public NewConfigAction()
    {
        super("New configuration");
    }

    public void actionPerformed(ActionEvent e)
    {
        WorkspaceManager.getInstance().addConfiguration(new Configuration());
        CoreDesktop.getInstance().refreshGraph(true);
    }
}
