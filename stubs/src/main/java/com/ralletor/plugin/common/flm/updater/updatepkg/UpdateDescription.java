// Stand-in for the updater plugin's update description: the parsed updatedescription.xml, whose files
// lie in the folder of the given path.
package com.ralletor.plugin.common.flm.updater.updatepkg;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateDescription
{
    private final File folder;
    private final List<UpdatePackage> packages = new ArrayList<>();

    public UpdateDescription(byte[] xml, String path) throws Exception
    {
        folder = new File(path).getParentFile();
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        NodeList list = doc.getElementsByTagName("updatepackage");
        for (int i = 0; i < list.getLength(); i++)
            packages.add(new UpdatePackage((Element) list.item(i), this));
    }

    File getFolder() { return folder; }

    public boolean supportsDevice(String deviceId)
    {
        return !getUpdatePackagesForDevice(deviceId).isEmpty();
    }

    public List<UpdatePackage> getUpdatePackagesForDevice(String deviceId)
    {
        List<UpdatePackage> result = new ArrayList<>();
        for (UpdatePackage p : packages)
            if (p.supportsDevice(deviceId))
                result.add(p);
        return result;
    }
}
