// Stand-in for the toolset's configuration: a named set of devices held in its data bean.
package com.ralletor.toolset.core.configmngt;

import com.ralletor.toolset.core.data.bean.ToolsetConfigurationDataBean;

public class Configuration
{
    private final String name;
    private final ToolsetConfigurationDataBean bean = new ToolsetConfigurationDataBean();

    public Configuration(String name) { this.name = name; }

    public String getName() { return name; }
    public ToolsetConfigurationDataBean getBean() { return bean; }
}
