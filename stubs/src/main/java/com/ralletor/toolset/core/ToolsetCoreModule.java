// Stand-in for the toolset's core module: the app version (from the /version.properties resource), the
// Configuration menu and the configuration graph's popup menu.
package com.ralletor.toolset.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class ToolsetCoreModule
{
    private static final JMenu configurationMenu = new JMenu("Configuration");
    private static final JPopupMenu graphPopupMenu = new JPopupMenu();
    private static ToolsetAppVersionInfo appVersion;

    public static synchronized ToolsetAppVersionInfo getAppVersion()
    {
        if (appVersion == null)
        {
            Properties props = new Properties();
            try (InputStream in = ToolsetCoreModule.class.getResourceAsStream("/version.properties"))
            {
                props.load(in);
            }
            catch (IOException | NullPointerException e)
            {
                throw new IllegalStateException("Cannot read /version.properties", e);
            }
            appVersion = new ToolsetAppVersionInfo(props);
        }
        return appVersion;
    }

    public static JMenu getConfigurationMenu() { return configurationMenu; }
    public static JPopupMenu getWorkspaceGraphPopupMenu() { return graphPopupMenu; }
}
