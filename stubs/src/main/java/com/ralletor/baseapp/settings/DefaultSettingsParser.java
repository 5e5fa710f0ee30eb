// Stand-in for the host framework's settings parser: owns one element of the settings file.
package com.ralletor.baseapp.settings;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class DefaultSettingsParser
{
    private final String tag;

    public DefaultSettingsParser(String tag, String description)
    {
        this.tag = tag;
    }

    public String getTag() { return tag; }

    public abstract void setDefaults();

    public abstract Element getSettingsXML(Document document);

    /** The element tag holding every setting as <setting name=".." value=".."/>. */
    public Element getSettingsToSaveAsXML(String tagName, Document document)
    {
        Element element = document.createElement(tagName);
        for (Map.Entry<String, String> e : Settings.getInstance().getAll().entrySet())
        {
            Element setting = document.createElement("setting");
            setting.setAttribute("name", e.getKey());
            setting.setAttribute("value", e.getValue());
            element.appendChild(setting);
        }
        return element;
    }
}
