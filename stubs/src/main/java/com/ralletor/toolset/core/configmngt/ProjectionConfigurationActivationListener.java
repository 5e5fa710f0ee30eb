// Stand-in for the toolset's configuration activation listener.
package com.ralletor.toolset.core.configmngt;

public interface ProjectionConfigurationActivationListener
{
    void onConfigurationActivated(Configuration inactiveConfig, Configuration activeConfig);
}
