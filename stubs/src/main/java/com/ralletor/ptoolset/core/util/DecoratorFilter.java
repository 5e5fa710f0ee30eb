// Stand-in for the toolset's decorator filter: what the configuration graph shows of a device, and where.
package com.ralletor.ptoolset.core.util;

public class DecoratorFilter
{
    private String displayPosition = "east";
    private boolean displayName = true;
    private boolean displayType = true;
    private boolean displayConnection = true;
    private boolean displayLampPower;
    private boolean displayActiveFiles;

    public String getDisplayPosition() { return displayPosition; }
    public void setDisplayPosition(String position) { displayPosition = position; }
    public boolean isDisplayName() { return displayName; }
    public void setDisplayName(boolean b) { displayName = b; }
    public boolean isDisplayType() { return displayType; }
    public void setDisplayType(boolean b) { displayType = b; }
    public boolean isDisplayConnection() { return displayConnection; }
    public void setDisplayConnection(boolean b) { displayConnection = b; }
    public boolean isDisplayLampPower() { return displayLampPower; }
    public void setDisplayLampPower(boolean b) { displayLampPower = b; }
    public void setDisplayActiveFiles(boolean b) { displayActiveFiles = b; }
}
