// Stand-in for the toolset's workspace: a list of configurations.
package com.ralletor.toolset.core.configmngt;

import java.util.ArrayList;
import java.util.List;

public class Workspace
{
    private final List<Configuration> configurations = new ArrayList<>();

    public List<Configuration> getConfigurations() { return configurations; }
}
