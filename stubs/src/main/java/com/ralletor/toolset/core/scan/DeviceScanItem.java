// Stand-in for the toolset's scan item: the properties a scan read from one device.
package com.ralletor.toolset.core.scan;

import java.util.HashMap;
import java.util.Map;

public abstract class DeviceScanItem
{
    private final Map<String, String> properties = new HashMap<>();

    public String getPropertyAsString(String name) { return properties.get(name); }
    public void setProperty(String name, String value) { properties.put(name, value); }
    public String getType() { return getPropertyAsString("type"); }
    public String getSerialNumber() { return getPropertyAsString("sernr"); }
}
