// Stand-in for the host framework's connector: one connection, known by its id.
package com.ralletor.afw.comm;

public abstract class Connector
{
    private final String id;

    protected Connector(String id)
    {
        this.id = id;
    }

    public String getID() { return id; }

    public abstract void connect(String settings) throws ConnectionException;
    public abstract void disconnect() throws ConnectionException;
    public abstract boolean isConnected();
}
