// Stand-in for the toolset's configuration graph: a list of the active configuration's devices, one line
// each: name, type and connection address as the device's decorator filter selects (the name when it
// selects none of them), then whether it is connected; with the graph popup menu on right-click.
package com.ralletor.toolset.core.desktop;

import com.ralletor.ptoolset.core.util.DecoratorFilter;
import com.ralletor.toolset.core.ToolsetCoreModule;
import com.ralletor.toolset.core.configmngt.Configuration;
import com.ralletor.toolset.core.configmngt.WorkspaceManager;
import com.ralletor.toolset.core.data.dao.AbstractDeviceDataObject;
import com.ralletor.toolset.core.data.dao.CommunicationDataObject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class ConfigGraph extends JList<String>
{
    private final DefaultListModel<String> model = new DefaultListModel<>();
    private final List<AbstractDeviceDataObject> devices = new ArrayList<>();

    ConfigGraph()
    {
        setModel(model);
        setComponentPopupMenu(ToolsetCoreModule.getWorkspaceGraphPopupMenu());
    }

    void refresh()
    {
        AbstractDeviceDataObject selected = getSelectedIndex() >= 0 ? devices.get(getSelectedIndex()) : null;
        devices.clear();
        model.clear();
        Configuration conf = WorkspaceManager.getInstance().getActiveConfiguration();
        if (conf != null)
            devices.addAll(conf.getBean().getDevices());
        for (AbstractDeviceDataObject dev : devices)
            model.addElement(describe(dev));
        selectDevice(selected);
    }

    static String describe(AbstractDeviceDataObject dev)
    {
        DecoratorFilter filter = dev.getDecoratorFilter() != null ? dev.getDecoratorFilter() : new DecoratorFilter();
        List<String> parts = new ArrayList<>();
        if (filter.isDisplayName())
            parts.add(dev.getAttributeValue("name"));
        if (filter.isDisplayType())
            parts.add(dev.getAttributeValue("type"));
        if (filter.isDisplayConnection())
        {
            CommunicationDataObject comm = dev.getCommunicationDAO();
            String address = "serial".equals(comm.getType()) ? comm.getSerialPort() + " #" + comm.getAddress() : comm.getEthernetAddress() + ":" + comm.getEthernetPort();
            parts.add(address);
        }
        if (parts.isEmpty())
            parts.add(dev.getAttributeValue("name"));
        parts.add(dev.isConnected() ? "connected" : "not connected");
        return String.join(" | ", parts);
    }

    public void selectDevice(AbstractDeviceDataObject device)
    {
        int index = devices.indexOf(device);
        if (index >= 0)
            setSelectedIndex(index);
        else
            clearSelection();
    }
}
