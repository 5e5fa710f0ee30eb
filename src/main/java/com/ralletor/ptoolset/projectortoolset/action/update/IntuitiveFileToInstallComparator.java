package com.ralletor.ptoolset.projectortoolset.action.update;

import com.ralletor.plugin.common.flm.updater.FileToInstall;
import com.ralletor.plugin.common.flm.updater.updatepkg.AbstractBaseUpdateFile;

import java.util.Comparator;

/**
 * A comparator which orders files to install by the sequence number of their
 * update file, compared as numbers, and then by its name.
 * <br>
 */
public class IntuitiveFileToInstallComparator implements Comparator<FileToInstall> {

    /**
     * Compares its two arguments for order. Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal to, or
     * greater than the second.
     * <br>
     * 
     * @param fileToInstall01 the first object to be compared.
     * @param fileToInstall02 the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the first
     *         argument is less than, equal to, or greater than the second.
     */
    public int compare(FileToInstall fileToInstall01, FileToInstall fileToInstall02) {
        AbstractBaseUpdateFile uf1 = fileToInstall01.getUpdateFile();
        AbstractBaseUpdateFile uf2 = fileToInstall02.getUpdateFile();
        // Sequence 2 comes before sequence 10; files of one sequence are ordered by name.
        int cmp = Integer.compare(uf1.getSequenceNr(), uf2.getSequenceNr());
        return cmp != 0 ? cmp : uf1.getName().compareTo(uf2.getName());
    }

}
