// Stand-in for the toolset's plugin scan utility: tells whether its plugin supports a scanned device.
package com.ralletor.ptoolset.core.scan;

import com.ralletor.toolset.core.scan.DeviceScanItem;
import com.ralletor.toolset.plugin.AbstractPlugin;

public class AbstractDeviceScanItemUtil
{
    private final AbstractPlugin plugin;

    public AbstractDeviceScanItemUtil(AbstractPlugin plugin)
    {
        this.plugin = plugin;
    }

    public boolean isSupported(DeviceScanItem item)
    {
        return plugin.getDescription().getTypes().contains(item.getType());
    }
}
