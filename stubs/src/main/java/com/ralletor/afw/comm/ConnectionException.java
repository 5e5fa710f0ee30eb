// Stand-in for the host framework's ConnectionException: a device connection failed.
package com.ralletor.afw.comm;

public class ConnectionException extends Exception
{
    public ConnectionException(String msg) { super(msg); }
    public ConnectionException(String msg, Throwable cause) { super(msg, cause); }
}
