// Stand-in for the updater plugin's update file: one <file> of an update package.
package com.ralletor.plugin.common.flm.updater.updatepkg;

import java.io.File;

public abstract class AbstractBaseUpdateFile
{
    private final String name;
    private final String version;
    private final int sequenceNr;
    private final boolean exclusive;
    private final File file;

    protected AbstractBaseUpdateFile(String name, String version, int sequenceNr, boolean exclusive, File file)
    {
        this.name = name;
        this.version = version;
        this.sequenceNr = sequenceNr;
        this.exclusive = exclusive;
        this.file = file;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public int getSequenceNr() { return sequenceNr; }
    public boolean isExclusive() { return exclusive; }
    public File getFile() { return file; }
}
