// Stand-in for the updater plugin's update package: one <updatepackage> element and its files.
package com.ralletor.plugin.common.flm.updater.updatepkg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdatePackage
{
    private final Element element;
    private final UpdateDescription description;
    private final List<AbstractBaseUpdateFile> files = new ArrayList<>();

    UpdatePackage(Element element, UpdateDescription description)
    {
        this.element = element;
        this.description = description;
        NodeList list = element.getElementsByTagName("file");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element f = (Element) list.item(i);
            files.add(new AbstractBaseUpdateFile(f.getAttribute("name"), f.getAttribute("version"),
                    Integer.parseInt(f.getAttribute("sequence").trim()), Boolean.parseBoolean(f.getAttribute("exclusive")),
                    new File(description.getFolder(), f.getAttribute("name"))) {});
        }
    }

    /** The attribute's value, or null when the element has none. */
    public String getAttribute(String name)
    {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public String getName() { return getAttribute("name"); }
    public String getVersion() { return getAttribute("version"); }
    public String getInformation() { return getAttribute("information"); }
    public String getUserInteraction() { return getAttribute("userinteraction"); }
    public List<AbstractBaseUpdateFile> getFiles() { return files; }
    public UpdateDescription getUpdateDescription() { return description; }

    public boolean supportsDevice(String deviceId)
    {
        String devices = getAttribute("devices");
        return devices != null && List.of(devices.split("\\s*,\\s*")).contains(deviceId);
    }

    public String getInfoHTMLFilename()
    {
        String info = getAttribute("infohtml");
        return info == null ? null : new File(description.getFolder(), info).getAbsolutePath();
    }
}
