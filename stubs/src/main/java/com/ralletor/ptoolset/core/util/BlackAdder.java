// Stand-in for the toolset's device adder: puts scanned devices into the active configuration, with the
// chosen decorator filter, connects them and refreshes the graph.
package com.ralletor.ptoolset.core.util;

import com.ralletor.afw.log.Logger;
import com.ralletor.toolset.core.configmngt.WorkspaceManager;
import com.ralletor.toolset.core.data.dao.AbstractDeviceDataObject;
import com.ralletor.toolset.core.desktop.CoreDesktop;
import com.ralletor.toolset.core.scan.DeviceScanItem;

import java.util.List;

public class BlackAdder
{
    private final Logger logger = Logger.getInstanceFor(this);

    public void addFreshDevices(List<DeviceScanItem> items, boolean network, DecoratorFilter filter)
    {
        AbstractDeviceCreator creator = network ? new EthernetDeviceCreator() : new SerialDeviceCreator();
        for (DeviceScanItem item : items)
        {
            try
            {
                AbstractDeviceDataObject device = creator.createDevice(item);
                device.setDecoratorFilter(filter);
                WorkspaceManager.getInstance().getActiveConfiguration().getBean().getDevices().add(device);
                device.connectDevice();
            }
            catch (Exception e)
            {
                logger.error("Could not add or connect " + item.getType() + ": " + e.getMessage());
            }
        }
        CoreDesktop.getInstance().refreshGraph(true);
    }
}
