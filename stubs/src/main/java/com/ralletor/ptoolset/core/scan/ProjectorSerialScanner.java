// Stand-in for the toolset's serial scanner: on a background thread, asks IDENT at each address of a
// serial line through the given connector and lists the devices that answer "type=..;sernr=..".
package com.ralletor.ptoolset.core.scan;

import com.ralletor.afw.comm.ConnectionHandler;
import com.ralletor.afw.comm.SerialConnector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectorSerialScanner
{
    private static final ProjectorSerialScanner INSTANCE = new ProjectorSerialScanner();

    private final List<ProjectorSerialScanListener> listeners = new CopyOnWriteArrayList<>();
    private final List<SerialDeviceScanItem> detected = new CopyOnWriteArrayList<>();
    private volatile boolean cancelled;

    public static ProjectorSerialScanner getInstance() { return INSTANCE; }

    public void addListener(ProjectorSerialScanListener l) { listeners.add(l); }
    public void clearListeners() { listeners.clear(); }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    public List<SerialDeviceScanItem> getDetectedDevices() { return detected; }

    public void detect(final String port, final int baud, final int start, final int stop, final String connectorId)
    {
        detected.clear();
        cancelled = false;
        Thread t = new Thread(() -> {
            Exception error = null;
            SerialConnector connector = null;
            try
            {
                connector = (SerialConnector) ConnectionHandler.getInstance().createConnector(connectorId);
                connector.connect(port + "," + baud + ",8,1,None");
                for (int address = start; address <= stop && !cancelled; address++)
                {
                    String answer = connector.request(address, "IDENT", null);
                    if (answer.contains("type="))
                        detected.add(new SerialDeviceScanItem(address, value(answer, "type"), value(answer, "sernr"), port, baud));
                }
            }
            catch (Exception e)
            {
                error = e;
            }
            finally
            {
                disconnect(connector);
            }
            for (ProjectorSerialScanListener l : listeners)
                l.onScanFinished(error);
        }, "ProjectorSerialScanner");
        t.setDaemon(true);
        t.start();
    }

    private static void disconnect(SerialConnector connector)
    {
        try
        {
            if (connector != null)
                connector.disconnect();
        }
        catch (Exception e)
        {
            // the line is closed anyway
        }
    }

    private static String value(String answer, String key)
    {
        for (String pair : answer.split(";"))
            if (pair.startsWith(key + "="))
                return pair.substring(key.length() + 1);
        return null;
    }
}
