// Stand-in for the toolset's LCD/DLP serial connector: data and string requests on the serial line.
package com.ralletor.toolset.core.comm;

import com.ralletor.afw.comm.ConnectionException;
import com.ralletor.afw.comm.SerialConnector;

public class Barco_LCDDLP_Serial_Connector extends SerialConnector
{
    public static final String ID = "Barco_LCDDLP_Serial_Connector";

    public Barco_LCDDLP_Serial_Connector()
    {
        super(ID);
    }

    /** The answer's hex values; empty when no device answers. */
    public int[] readData(int address, int[] command) throws ConnectionException
    {
        String answer = request(address, "DATA", command).trim();
        if (answer.isEmpty())
            return new int[0];
        String[] hex = answer.split("\\s+");
        int[] values = new int[hex.length];
        for (int i = 0; i < hex.length; i++)
            values[i] = Integer.parseInt(hex[i], 16);
        return values;
    }

    public String readString(int address, int[] command) throws ConnectionException
    {
        return request(address, "STRING", command);
    }
}
