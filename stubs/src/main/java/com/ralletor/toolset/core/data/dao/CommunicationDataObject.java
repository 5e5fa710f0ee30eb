// Stand-in for the toolset's communication data object: how the toolset reaches a device (ethernet
// address and port, or serial port, baud rate and address) and its error count.
package com.ralletor.toolset.core.data.dao;

import com.ralletor.toolset.core.data.ValidationException;

public class CommunicationDataObject
{
    private String type = "ethernet";
    private String ethernetAddress;
    private int ethernetPort;
    private String serialPort;
    private int baudrate;
    private int address;
    private int maximumErrorCount = 3;
    private int errorCount;

    static String checkIP(String ip) throws ValidationException
    {
        if (ip == null || !ip.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)"))
            throw new ValidationException("Invalid IP address '" + ip + "'");
        return ip;
    }

    public String getType() { return type; }

    public void setType(String type) throws ValidationException
    {
        if (!"ethernet".equals(type) && !"serial".equals(type))
            throw new ValidationException("Invalid communication type '" + type + "'");
        this.type = type;
    }

    public String getEthernetAddress() { return ethernetAddress; }
    public int getEthernetPort() { return ethernetPort; }

    public void setEthernetSettings(String ip, int port) throws ValidationException
    {
        if (port < 1 || port > 65535)
            throw new ValidationException("Invalid port " + port);
        ethernetAddress = checkIP(ip);
        ethernetPort = port;
    }

    public String getSerialPort() { return serialPort; }
    public int getBaudrate() { return baudrate; }

    public void setSerialSettings(String port, int baud) throws ValidationException
    {
        if (port == null || port.isEmpty() || baud <= 0)
            throw new ValidationException("Invalid serial settings " + port + "," + baud);
        serialPort = port;
        baudrate = baud;
    }

    public int getAddress() { return address; }

    public void setAddress(int address) throws ValidationException
    {
        if (address < 0 || address > 255)
            throw new ValidationException("Invalid address " + address);
        this.address = address;
    }

    public void setMaximumErrorCount(int max) throws ValidationException
    {
        if (max < 0)
            throw new ValidationException("Invalid maximum error count " + max);
        maximumErrorCount = max;
    }

    public void resetErrorCount() { errorCount = 0; }

    /** Counts one error; true once the count passes the maximum. */
    boolean countError() { return ++errorCount > maximumErrorCount; }
}
