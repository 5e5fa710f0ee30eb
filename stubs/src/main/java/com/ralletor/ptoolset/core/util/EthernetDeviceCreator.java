// Stand-in for the toolset's network device creator: a device reached at the scanned IP address and port.
package com.ralletor.ptoolset.core.util;

import com.ralletor.toolset.core.data.ValidationException;
import com.ralletor.toolset.core.data.dao.AbstractDeviceDataObject;
import com.ralletor.toolset.core.data.dao.NetworkDataObject;
import com.ralletor.toolset.core.scan.DeviceScanItem;
import com.ralletor.toolset.core.scan.EthernetDeviceScanItem;

public class EthernetDeviceCreator extends AbstractDeviceCreator
{
    @Override
    public AbstractDeviceDataObject createDevice(DeviceScanItem scanItem) throws ValidationException
    {
        EthernetDeviceScanItem item = (EthernetDeviceScanItem) scanItem;
        NetworkDataObject network = new NetworkDataObject();
        network.setIPAddress(item.getIPAddress());
        network.setMACAddress(item.getMACAddress());
        AbstractDeviceDataObject device = new AbstractDeviceDataObject(network) {};
        String hostname = item.getPropertyAsString("hostname");
        device.setAttributeValue("name", hostname != null ? hostname : item.getType());
        device.setAttributeValue("type", item.getType());
        device.getCommunicationDAO().setType("ethernet");
        device.getCommunicationDAO().setEthernetSettings(item.getIPAddress(), item.getPort());
        return device;
    }

    @Override
    public boolean isAlreadyUsed(DeviceScanItem item)
    {
        String ip = ((EthernetDeviceScanItem) item).getIPAddress();
        for (AbstractDeviceDataObject dev : getActiveDevices())
            if (dev.getNetworkDAO() != null && ip.equals(dev.getNetworkDAO().getIPAddress()))
                return true;
        return false;
    }
}
