// Stand-in for the toolset's device data object: a device of a configuration, its attributes, its
// network and communication data objects, and its connection (ethernet: asks TYPE; serial: opens the
// line).
package com.ralletor.toolset.core.data.dao;

import com.ralletor.afw.comm.ConnectionException;
import com.ralletor.afw.comm.SerialConnector;
import com.ralletor.ptoolset.core.util.DecoratorFilter;
import com.ralletor.toolset.core.comm.ConnErrorExceededException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDeviceDataObject
{
    private final Map<String, String> attributes = new HashMap<>();
    private final NetworkDataObject networkDAO;
    private final CommunicationDataObject communicationDAO = new CommunicationDataObject();
    private DecoratorFilter decoratorFilter;
    private Socket socket;
    private SerialConnector serialConnector;

    /** networkDAO is null for a device that was not found on the network. */
    protected AbstractDeviceDataObject(NetworkDataObject networkDAO)
    {
        this.networkDAO = networkDAO;
    }

    public String getAttributeValue(String name) { return attributes.get(name); }
    public void setAttributeValue(String name, String value) { attributes.put(name, value); }
    public NetworkDataObject getNetworkDAO() { return networkDAO; }
    public CommunicationDataObject getCommunicationDAO() { return communicationDAO; }
    public DecoratorFilter getDecoratorFilter() { return decoratorFilter; }
    public void setDecoratorFilter(DecoratorFilter filter) { decoratorFilter = filter; }

    public synchronized boolean isConnected()
    {
        return socket != null || (serialConnector != null && serialConnector.isConnected());
    }

    public synchronized void connectDevice() throws ConnectionException
    {
        disconnectDevice();
        CommunicationDataObject comm = communicationDAO;
        try
        {
            if ("serial".equals(comm.getType()))
            {
                SerialConnector connector = new SerialConnector("RLMWSerialConnector");
                connector.connect(comm.getSerialPort() + "," + comm.getBaudrate() + ",8,1,None");
                serialConnector = connector;
                return;
            }
            Socket s = new Socket();
            s.connect(new InetSocketAddress(comm.getEthernetAddress(), comm.getEthernetPort()), 2000);
            s.setSoTimeout(3000);
            PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            out.println("TYPE");
            String type = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (type == null)
            {
                s.close();
                throw new IOException("no answer to TYPE");
            }
            setAttributeValue("type", type);
            socket = s;
            comm.resetErrorCount();
        }
        catch (IOException | ConnectionException | RuntimeException e)
        {
            String msg = "Cannot connect to " + getAttributeValue("name") + ": " + e.getMessage();
            if (comm.countError())
                throw new ConnErrorExceededException(msg);
            throw new ConnectionException(msg, e);
        }
    }

    public synchronized void disconnectDevice() throws ConnectionException
    {
        try
        {
            if (socket != null)
                socket.close();
            if (serialConnector != null)
                serialConnector.disconnect();
        }
        catch (IOException e)
        {
            throw new ConnectionException("Cannot disconnect", e);
        }
        finally
        {
            socket = null;
            serialConnector = null;
        }
    }
}
