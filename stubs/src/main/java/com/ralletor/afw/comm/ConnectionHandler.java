// Stand-in for the host framework's connection handler: creates connectors by id.
package com.ralletor.afw.comm;

import com.ralletor.toolset.core.comm.Barco_LCDDLP_Serial_Connector;

public class ConnectionHandler
{
    private static final ConnectionHandler INSTANCE = new ConnectionHandler();

    public static ConnectionHandler getInstance() { return INSTANCE; }

    public Connector createConnector(String id) throws ConnectionException
    {
        if (id.equals(Barco_LCDDLP_Serial_Connector.ID))
            return new Barco_LCDDLP_Serial_Connector();
        if (id.equals("RLMWSerialConnector"))
            return new SerialConnector(id);
        throw new ConnectionException("Unknown connector id '" + id + "'");
    }
}
