// Stand-in for the toolset's serial device creator: a device reached at an address of a serial line.
package com.ralletor.ptoolset.core.util;

import com.ralletor.ptoolset.core.scan.SerialDeviceScanItem;
import com.ralletor.toolset.core.data.ValidationException;
import com.ralletor.toolset.core.data.dao.AbstractDeviceDataObject;
import com.ralletor.toolset.core.data.dao.CommunicationDataObject;
import com.ralletor.toolset.core.scan.DeviceScanItem;

public class SerialDeviceCreator extends AbstractDeviceCreator
{
    @Override
    public AbstractDeviceDataObject createDevice(DeviceScanItem scanItem) throws ValidationException
    {
        SerialDeviceScanItem item = (SerialDeviceScanItem) scanItem;
        AbstractDeviceDataObject device = new AbstractDeviceDataObject(null) {};
        device.setAttributeValue("name", item.getType() + " #" + item.getAddress());
        device.setAttributeValue("type", item.getType());
        device.getCommunicationDAO().setType("serial");
        device.getCommunicationDAO().setSerialSettings(item.getPort(), item.getBaudrate());
        device.getCommunicationDAO().setAddress(item.getAddress());
        return device;
    }

    @Override
    public boolean isAlreadyUsed(DeviceScanItem scanItem)
    {
        SerialDeviceScanItem item = (SerialDeviceScanItem) scanItem;
        for (AbstractDeviceDataObject dev : getActiveDevices())
        {
            CommunicationDataObject comm = dev.getCommunicationDAO();
            if ("serial".equals(comm.getType()) && item.getPort().equals(comm.getSerialPort()) && comm.getAddress() == item.getAddress())
                return true;
        }
        return false;
    }
}
