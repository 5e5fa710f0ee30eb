// Stand-in for the toolset's plugin: here no more than its description.
package com.ralletor.toolset.plugin;

public abstract class AbstractPlugin
{
    private final PluginDescription description;

    protected AbstractPlugin(PluginDescription description)
    {
        this.description = description;
    }

    public PluginDescription getDescription() { return description; }
}
