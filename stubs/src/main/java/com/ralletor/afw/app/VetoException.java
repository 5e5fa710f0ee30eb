// Stand-in for the host framework's VetoException: a module refuses to unload.
package com.ralletor.afw.app;

public class VetoException extends Exception
{
    public VetoException(String msg) { super(msg); }
}
