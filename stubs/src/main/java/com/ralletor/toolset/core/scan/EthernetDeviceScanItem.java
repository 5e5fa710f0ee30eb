// Stand-in for the toolset's network scan item: a device that answered IDENTIFY on a port.
package com.ralletor.toolset.core.scan;

public class EthernetDeviceScanItem extends DeviceScanItem
{
    private final int port;

    public EthernetDeviceScanItem(String ipAddress, int port)
    {
        this.port = port;
        setProperty("ip-address", ipAddress);
    }

    public String getIPAddress() { return getPropertyAsString("ip-address"); }
    public String getMACAddress() { return getPropertyAsString("mac-address"); }
    public int getPort() { return port; }
}
