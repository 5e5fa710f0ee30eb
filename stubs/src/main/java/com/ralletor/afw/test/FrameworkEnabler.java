// Stand-in for the host framework's enabler used by command-line tools: starts the headless parts they use.
package com.ralletor.afw.test;

import com.ralletor.baseapp.settings.Settings;

public class FrameworkEnabler
{
    /** The flags select framework parts; here only the settings exist to start. */
    public static void enableFramework(byte flags)
    {
        Settings.getInstance();
    }
}
