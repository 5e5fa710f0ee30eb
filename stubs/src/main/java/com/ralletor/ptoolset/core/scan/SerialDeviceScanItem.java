// Stand-in for the toolset's serial scan item: a device found at an address of a serial line.
package com.ralletor.ptoolset.core.scan;

import com.ralletor.toolset.core.scan.DeviceScanItem;

public class SerialDeviceScanItem extends DeviceScanItem
{
    private final int address;
    private final String port;
    private final int baudrate;

    public SerialDeviceScanItem(int address, String type, String serialNumber, String port, int baudrate)
    {
        this.address = address;
        this.port = port;
        this.baudrate = baudrate;
        setProperty("type", type);
        setProperty("ser-address", String.valueOf(address));
        setProperty("sernr", serialNumber);
    }

    public Integer getAddress() { return address; }
    public String getPort() { return port; }
    public int getBaudrate() { return baudrate; }
}
