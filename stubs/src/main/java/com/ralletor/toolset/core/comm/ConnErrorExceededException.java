// Stand-in for the toolset's ConnErrorExceededException: a device passed its maximum error count.
package com.ralletor.toolset.core.comm;

import com.ralletor.afw.comm.ConnectionException;

public class ConnErrorExceededException extends ConnectionException
{
    public ConnErrorExceededException(String msg) { super(msg); }
}
