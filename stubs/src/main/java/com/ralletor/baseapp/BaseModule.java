// Stand-in for the host framework's module base: the life cycle the launcher drives.
package com.ralletor.baseapp;

import com.ralletor.afw.app.VetoException;
import com.ralletor.afw.log.Logger;

public abstract class BaseModule
{
    private final Logger logger = Logger.getInstanceFor(this);

    public Logger getLogger() { return logger; }

    public abstract String getId();
    public abstract String getVersion();
    public abstract String getDescription();
    public abstract void onLoad() throws ModuleException;
    public abstract void onAfterLoad() throws ModuleException;
    public abstract void onAppletReload() throws ModuleException;
    public abstract void onUnLoad() throws ModuleException, VetoException;
}
