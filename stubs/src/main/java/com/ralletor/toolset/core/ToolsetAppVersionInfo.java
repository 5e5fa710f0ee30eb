// Stand-in for the toolset's version info: app name, version "major.minor", phase and release date.
package com.ralletor.toolset.core;

import java.util.Properties;

public class ToolsetAppVersionInfo
{
    private final Properties props;

    public ToolsetAppVersionInfo(Properties props)
    {
        this.props = props;
    }

    public String getAppName() { return props.getProperty("app.name"); }
    public String getVersion() { return props.getProperty("version"); }
    public String getPhase() { return props.getProperty("phase"); }
    public String getReleaseDateString() { return props.getProperty("release.date"); }
    public int getMajor() { return Integer.parseInt(getVersion().split("\\.")[0]); }
    public int getMinor() { return Integer.parseInt(getVersion().split("\\.")[1]); }
}
