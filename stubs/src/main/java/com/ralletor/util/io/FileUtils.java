// Stand-in for the host framework's file utilities: temp folders and unique file names.
package com.ralletor.util.io;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class FileUtils
{
    /** The folder of that name in the system temp folder, created empty. */
    public static File checkTempFolder(String name)
    {
        File folder = new File(System.getProperty("java.io.tmpdir"), name);
        delete(folder);
        if (!folder.mkdirs())
            throw new UncheckedIOException(new IOException("Cannot create temp folder " + folder));
        return folder;
    }

    public static void delete(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    /** A new empty file prefix + number + suffix in the directory. */
    public static File createUniqueFile(String prefix, String suffix, String directory)
    {
        new File(directory).mkdirs();
        try
        {
            for (int i = 1; ; i++)
            {
                File file = new File(directory, prefix + i + suffix);
                if (file.createNewFile())
                    return file;
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
