// Stand-in for the toolset's settings manager: window bounds stored as "x,y,w,h" settings.
package com.ralletor.toolset.core.settings;

import com.ralletor.baseapp.settings.Settings;

import java.awt.Rectangle;

public class SettingsManager
{
    public static Rectangle getPanelSettings(String key)
    {
        String[] parts = Settings.getInstance().getSetting(key).split(",");
        try
        {
            return new Rectangle(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
        }
        catch (RuntimeException e)
        {
            return new Rectangle(50, 50, 900, 600);
        }
    }
}
