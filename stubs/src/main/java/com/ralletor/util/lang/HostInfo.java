// Stand-in for the host framework's host information.
package com.ralletor.util.lang;

public class HostInfo
{
    public static boolean isMacOS()
    {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}
