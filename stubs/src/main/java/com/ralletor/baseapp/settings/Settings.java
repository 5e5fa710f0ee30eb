// Stand-in for the host framework's settings: one string map, loaded per parser element from and saved
// to the XML file named by system property settings.file (default settings.xml).
package com.ralletor.baseapp.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Settings
{
    private static final Settings INSTANCE = new Settings();

    private final Map<String, String> values = new TreeMap<>();
    private final List<DefaultSettingsParser> parsers = new ArrayList<>();

    public static Settings getInstance() { return INSTANCE; }

    public static File getFile()
    {
        return new File(System.getProperty("settings.file", "settings.xml"));
    }

    public synchronized void addParser(DefaultSettingsParser parser)
    {
        parsers.add(parser);
        parser.setDefaults();
        File file = getFile();
        if (!file.isFile())
            return;
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            NodeList elements = doc.getDocumentElement().getElementsByTagName(parser.getTag());
            for (int i = 0; i < elements.getLength(); i++)
            {
                NodeList settings = ((Element) elements.item(i)).getElementsByTagName("setting");
                for (int j = 0; j < settings.getLength(); j++)
                {
                    Element s = (Element) settings.item(j);
                    values.put(s.getAttribute("name"), s.getAttribute("value"));
                }
            }
        }
        catch (Exception e)
        {
            System.err.println("Cannot read settings file " + file + ": " + e);
        }
    }

    public synchronized void save() throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("settings");
        doc.appendChild(root);
        for (DefaultSettingsParser parser : parsers)
            root.appendChild(parser.getSettingsXML(doc));
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(getFile()));
    }

    synchronized Map<String, String> getAll() { return new TreeMap<>(values); }

    public synchronized String getSetting(String key)
    {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public boolean getSettingAsBoolean(String key)
    {
        String value = getSetting(key);
        return value.equalsIgnoreCase("on") || value.equalsIgnoreCase("true");
    }

    public int getSettingAsInt(String key)
    {
        try
        {
            return Integer.parseInt(getSetting(key).trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public synchronized void setSetting(String key, String value) { values.put(key, value); }

    public void setSettingAsOnOff(String key, boolean on) { setSetting(key, on ? "on" : "off"); }
}
