// Stand-in for the host framework's serial connector. No serial hardware here: a line is a TCP
// endpoint "host:port" listed in system property serial.ports, and each request is one text line
// "<connectorId> <baud> <address> <verb> [hex bytes]" answered by one line (empty: no device).
package com.ralletor.afw.comm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SerialConnector extends Connector
{
    private Socket socket;
    private BufferedReader in;
    private PrintWriter out;
    private int baud;

    public SerialConnector(String id)
    {
        super(id);
    }

    public static String[] GetAvailablePorts(boolean refresh)
    {
        String ports = System.getProperty("serial.ports", "");
        return ports.isBlank() ? new String[0] : ports.split(",");
    }

    /** settings: "port,baud,databits,stopbits,parity", e.g. "127.0.0.1:45001,115200,8,1,None". */
    @Override
    public void connect(String settings) throws ConnectionException
    {
        String[] parts = settings.split(",");
        int colon = parts[0].lastIndexOf(':');
        try
        {
            baud = Integer.parseInt(parts[1].trim());
            socket = new Socket();
            socket.connect(new InetSocketAddress(parts[0].substring(0, colon), Integer.parseInt(parts[0].substring(colon + 1))), 2000);
            socket.setSoTimeout(3000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        }
        catch (IOException | RuntimeException e)
        {
            socket = null;
            throw new ConnectionException("Cannot open serial port '" + settings + "'", e);
        }
    }

    @Override
    public void disconnect() throws ConnectionException
    {
        try
        {
            if (socket != null)
                socket.close();
        }
        catch (IOException e)
        {
            throw new ConnectionException("Cannot close serial port", e);
        }
        finally
        {
            socket = null;
        }
    }

    @Override
    public boolean isConnected()
    {
        return socket != null && !socket.isClosed();
    }

    /** Sends one request to the device at the address; returns its answer, "" when none answers. */
    public String request(int address, String verb, int[] data) throws ConnectionException
    {
        if (!isConnected())
            throw new ConnectionException("Serial port is not open");
        StringBuilder line = new StringBuilder(getID() + " " + baud + " " + address + " " + verb);
        for (int i = 0; data != null && i < data.length; i++)
            line.append(String.format(" %02x", data[i] & 0xff));
        out.println(line);
        try
        {
            String answer = in.readLine();
            if (answer == null)
                throw new ConnectionException("Serial line closed");
            return answer;
        }
        catch (IOException e)
        {
            throw new ConnectionException("No answer on serial line", e);
        }
    }
}
