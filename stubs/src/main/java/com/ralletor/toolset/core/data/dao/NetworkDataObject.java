// Stand-in for the toolset's network data object: what the network scan found of a device.
package com.ralletor.toolset.core.data.dao;

import com.ralletor.toolset.core.data.ValidationException;

public class NetworkDataObject
{
    private String ipAddress;
    private String macAddress;

    public String getIPAddress() { return ipAddress; }
    public String getMACAddress() { return macAddress; }
    public void setMACAddress(String mac) { macAddress = mac; }

    public void setIPAddress(String ip) throws ValidationException
    {
        ipAddress = CommunicationDataObject.checkIP(ip);
    }
}
