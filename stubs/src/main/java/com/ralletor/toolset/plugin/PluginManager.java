// Stand-in for the toolset's plugin manager: one plugin per *.properties descriptor in the folder of
// system property plugins.dir (default stubs/plugins).
package com.ralletor.toolset.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class PluginManager
{
    private static PluginManager instance;

    private final Map<String, AbstractPlugin> plugins = new TreeMap<>();

    private PluginManager()
    {
        File folder = new File(System.getProperty("plugins.dir", "stubs/plugins"));
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".properties"));
        for (File file : files == null ? new File[0] : files)
        {
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(file))
            {
                props.load(in);
            }
            catch (IOException e)
            {
                System.err.println("Cannot read plugin descriptor " + file + ": " + e);
                continue;
            }
            plugins.put(props.getProperty("id"), new AbstractPlugin(new PluginDescription(props, folder)) {});
        }
    }

    public static synchronized PluginManager getInstance()
    {
        if (instance == null)
            instance = new PluginManager();
        return instance;
    }

    public List<String> getPluginIDs() { return new ArrayList<>(plugins.keySet()); }
    public int getPluginCount() { return plugins.size(); }
    public AbstractPlugin getPlugin(String id) { return plugins.get(id); }

    public PluginDescription getPluginDescription(String id)
    {
        AbstractPlugin plugin = plugins.get(id);
        return plugin == null ? null : plugin.getDescription();
    }
}
