// Stand-in for the toolset's device creator: makes configuration devices from scan items and finds the
// plugin that supports them.
package com.ralletor.ptoolset.core.util;

import com.ralletor.ptoolset.core.scan.AbstractDeviceScanItemUtil;
import com.ralletor.toolset.core.configmngt.Configuration;
import com.ralletor.toolset.core.configmngt.WorkspaceManager;
import com.ralletor.toolset.core.data.ValidationException;
import com.ralletor.toolset.core.data.dao.AbstractDeviceDataObject;
import com.ralletor.toolset.core.scan.DeviceScanItem;
import com.ralletor.toolset.plugin.AbstractPlugin;
import com.ralletor.toolset.plugin.PluginManager;

import java.util.List;

public abstract class AbstractDeviceCreator
{
    public static AbstractPlugin getSupportedPlugin(DeviceScanItem item)
    {
        for (String id : PluginManager.getInstance().getPluginIDs())
        {
            AbstractPlugin plugin = PluginManager.getInstance().getPlugin(id);
            if (getScanUtilFromPlugin(plugin).isSupported(item))
                return plugin;
        }
        return null;
    }

    public static AbstractDeviceScanItemUtil getScanUtilFromPlugin(AbstractPlugin plugin)
    {
        return plugin == null ? null : new AbstractDeviceScanItemUtil(plugin);
    }

    protected static List<AbstractDeviceDataObject> getActiveDevices()
    {
        Configuration conf = WorkspaceManager.getInstance().getActiveConfiguration();
        return conf == null ? List.of() : conf.getBean().getDevices();
    }

    public abstract AbstractDeviceDataObject createDevice(DeviceScanItem item) throws ValidationException;

    public abstract boolean isAlreadyUsed(DeviceScanItem item);
}
