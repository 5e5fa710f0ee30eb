// Stand-in for the updater plugin's file to install: an update file chosen for a device.
package com.ralletor.plugin.common.flm.updater;

import com.ralletor.plugin.common.flm.updater.updatepkg.AbstractBaseUpdateFile;

public class FileToInstall
{
    private final AbstractBaseUpdateFile updateFile;

    public FileToInstall(AbstractBaseUpdateFile updateFile)
    {
        this.updateFile = updateFile;
    }

    public AbstractBaseUpdateFile getUpdateFile() { return updateFile; }
}
