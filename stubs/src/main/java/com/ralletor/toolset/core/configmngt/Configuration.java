// Stand-in for the toolset's configuration: a set of devices held in its data bean.
package com.ralletor.toolset.core.configmngt;

import com.ralletor.toolset.core.data.bean.ToolsetConfigurationDataBean;

public class Configuration
{
    private final ToolsetConfigurationDataBean bean = new ToolsetConfigurationDataBean();

    public ToolsetConfigurationDataBean getBean() { return bean; }
}
