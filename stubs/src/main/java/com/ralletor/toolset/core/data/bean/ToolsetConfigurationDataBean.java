// Stand-in for the toolset's configuration data bean: the configuration's devices.
package com.ralletor.toolset.core.data.bean;

import com.ralletor.toolset.core.data.dao.AbstractDeviceDataObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToolsetConfigurationDataBean
{
    private final List<AbstractDeviceDataObject> devices = new CopyOnWriteArrayList<>();

    public List<AbstractDeviceDataObject> getDevices() { return devices; }
}
