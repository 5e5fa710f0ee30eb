// Stand-in for the toolset's plugin description: read from a *.properties descriptor (id, name, vendor,
// version, types, about).
package com.ralletor.toolset.plugin;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class PluginDescription
{
    private final Properties props;
    private final File folder;

    public PluginDescription(Properties props, File folder)
    {
        this.props = props;
        this.folder = folder;
    }

    public String getName() { return props.getProperty("name"); }
    public String getVendor() { return props.getProperty("vendor"); }
    public String getVersion() { return props.getProperty("version"); }

    public List<String> getTypes()
    {
        return Arrays.asList(props.getProperty("types", "").split("\\s*,\\s*"));
    }

    /** The about HTML beside the descriptor, or null when it names none. */
    public File getAboutFile()
    {
        String about = props.getProperty("about");
        return about == null ? null : new File(folder, about);
    }
}
