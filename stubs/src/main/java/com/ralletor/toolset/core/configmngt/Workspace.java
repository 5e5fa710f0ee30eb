// Stand-in for the toolset's workspace: a named list of configurations.
package com.ralletor.toolset.core.configmngt;

import java.util.ArrayList;
import java.util.List;

public class Workspace
{
    private final String name;
    private final List<Configuration> configurations = new ArrayList<>();

    public Workspace(String name) { this.name = name; }

    public String getName() { return name; }
    public List<Configuration> getConfigurations() { return configurations; }
}
