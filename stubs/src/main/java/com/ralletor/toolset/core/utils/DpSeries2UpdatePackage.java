// Stand-in for the toolset's series II update package. The maker's encrypted format is not reproduced:
// this reads the same plain package zip (one top folder holding updatedescription.xml and its files).
package com.ralletor.toolset.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DpSeries2UpdatePackage
{
    private final File file;
    private byte[] updateDescription;

    public DpSeries2UpdatePackage(File file)
    {
        this.file = file;
    }

    /** False when the file is not a package zip holding an updatedescription.xml. */
    public boolean deCrypt()
    {
        try (ZipFile zip = new ZipFile(file))
        {
            for (ZipEntry entry : java.util.Collections.list(zip.entries()))
                if (entry.getName().endsWith("/updatedescription.xml"))
                {
                    updateDescription = zip.getInputStream(entry).readAllBytes();
                    return true;
                }
        }
        catch (IOException e)
        {
            // not a zip
        }
        return false;
    }

    public byte[] getUpdateDescription() { return updateDescription; }

    public void extract(File folder) throws IOException
    {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(file)))
        {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
            {
                File target = new File(folder, entry.getName());
                if (entry.isDirectory())
                    continue;
                Files.createDirectories(target.getParentFile().toPath());
                try (OutputStream out = new FileOutputStream(target))
                {
                    in.transferTo(out);
                }
            }
        }
    }
}
