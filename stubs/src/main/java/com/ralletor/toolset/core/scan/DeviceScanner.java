// Stand-in for the toolset's network scanner: on a background thread, asks IDENTIFY on ports 43728
// and 43680 of every address of system property scan.addresses (comma list, "a.b.c.d-e" ranges;
// default 127.0.0.1-127.0.0.9).
package com.ralletor.toolset.core.scan;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceScanner
{
    public static final int[] PORTS = {43728, 43680};

    private final List<DeviceScanListener> listeners = new CopyOnWriteArrayList<>();
    private volatile List<EthernetDeviceScanItem> list = new CopyOnWriteArrayList<>();

    public void addScanListener(DeviceScanListener l) { listeners.add(l); }

    public List<EthernetDeviceScanItem> getList() { return list; }

    static List<String> addresses()
    {
        List<String> result = new ArrayList<>();
        for (String part : System.getProperty("scan.addresses", "127.0.0.1-9").split(","))
        {
            part = part.trim();
            int dash = part.indexOf('-');
            if (dash < 0)
            {
                result.add(part);
                continue;
            }
            String first = part.substring(0, dash);
            String prefix = first.substring(0, first.lastIndexOf('.') + 1);
            String last = part.substring(dash + 1);
            int to = Integer.parseInt(last.substring(last.lastIndexOf('.') + 1));
            for (int i = Integer.parseInt(first.substring(prefix.length())); i <= to; i++)
                result.add(prefix + i);
        }
        return result;
    }

    public void startScan()
    {
        Thread t = new Thread(this::scan, "DeviceScanner");
        t.setDaemon(true);
        t.start();
    }

    private void scan()
    {
        list = new CopyOnWriteArrayList<>();
        List<String> addresses = addresses();
        for (DeviceScanListener l : listeners)
            l.onScanEstimatedEffort(addresses.size());
        int done = 0;
        for (String address : addresses)
        {
            for (int port : PORTS)
            {
                EthernetDeviceScanItem item = identify(address, port);
                if (item != null)
                {
                    list.add(item);
                    for (DeviceScanListener l : listeners)
                        l.onScanIntermediate(this, null);
                    break;
                }
            }
            done++;
            for (DeviceScanListener l : listeners)
                l.onScanEstimatedDone(done);
        }
        for (DeviceScanListener l : listeners)
            l.onScanFinished(this, null);
    }

    private static EthernetDeviceScanItem identify(String address, int port)
    {
        try (Socket s = new Socket())
        {
            s.connect(new InetSocketAddress(address, port), 300);
            s.setSoTimeout(2000);
            new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8).println("IDENTIFY");
            String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (line == null)
                return null;
            EthernetDeviceScanItem item = new EthernetDeviceScanItem(address, port);
            for (String pair : line.split("\t"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    item.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
            }
            return item;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
