package com.ralletor.ptoolset.projectortoolset.action.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralletor.plugin.common.flm.updater.FileToInstall;
import com.ralletor.plugin.common.flm.updater.updatepkg.UpdateDescription;
import com.ralletor.plugin.common.flm.updater.updatepkg.UpdatePackage;
import com.ralletor.ptoolset.projectortoolset.StandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdaterUtilTest
{
    @TempDir
    File dir;

    private UpdatePackage examplePackage(String deviceId) throws Exception
    {
        File zip = Packages.zip(dir, "p.zip");
        File temp = new File(dir, "unzipped");
        temp.mkdir();
        // The package is unpacked into dir/unzipped, where its files stay on disk for checks such
        // as checkUpdatePackageValid; a device id the package does not list throws instead.
        return new UpdaterUtil().getUpdateDescription(zip, temp, deviceId).getUpdatePackagesForDevice(deviceId).get(0);
    }

    private static List<String> chosen(UpdaterUtil util, Map<String, String> deviceVersions)
    {
        return util.chooseFilesToInstall(deviceVersions).stream().map(f -> f.getUpdateFile().getName()).toList();
    }

    @Test
    void filesAreChosenByVersionAndTheForceFlags() throws Exception
    {
        UpdaterUtil util = new UpdaterUtil();
        util.setUpdatePackage(examplePackage("barco.prj-100"));
        // By default a file is taken when it is missing from the map or older, and skipped when
        // equal or newer: boot at 2.0 is skipped and app at 1.10 is taken; with app at 10.0 only
        // the absent boot is taken, so 10.0 counts as newer than 2.0 rather than being compared as
        // text.
        assertEquals(List.of("app.bin"), chosen(util, Map.of("boot.bin", "2.0", "app.bin", "1.10")));
        assertEquals(List.of("boot.bin"), chosen(util, Map.of("app.bin", "10.0")));

        UpdaterUtil upgradeAll = new UpdaterUtil();
        upgradeAll.setUpdatePackage(examplePackage("barco.prj-100"));
        upgradeAll.setForceUpgradeAll();
        // Forcing all adds files at the same version, here both at 2.0, but both at 3.0 are still
        // skipped.
        assertEquals(List.of("boot.bin", "app.bin"), chosen(upgradeAll, Map.of("boot.bin", "2.0", "app.bin", "2.0")));
        assertEquals(List.of(), chosen(upgradeAll, Map.of("boot.bin", "3.0", "app.bin", "3.0")));

        UpdaterUtil downgrade = new UpdaterUtil();
        downgrade.setUpdatePackage(examplePackage("barco.prj-100"));
        downgrade.setForceDowngrade();
        // Forcing a downgrade takes boot at 3.0 back down, while app at 2.0, already equal, is
        // left alone.
        assertEquals(List.of("boot.bin"), chosen(downgrade, Map.of("boot.bin", "3.0", "app.bin", "2.0")));
    }

    @Test
    void comparatorOrdersSequencesAsNumbersThenNames() throws Exception
    {
        List<FileToInstall> files = new ArrayList<>();
        for (var f : examplePackage("barco.prj-100").getFiles())
            files.add(0, new FileToInstall(f));
        files.sort(new IntuitiveFileToInstallComparator());
        assertEquals("boot.bin", files.get(0).getUpdateFile().getName());
        assertTrue(new IntuitiveFileToInstallComparator().compare(files.get(1), files.get(0)) > 0);
    }

    @Test
    void packageChecks() throws Exception
    {
        UpdaterUtil util = new UpdaterUtil();
        UpdatePackage pkg = examplePackage("barco.prj-100");
        assertTrue(util.checkUpdatePackageValid(pkg));
        // Deleting the unpacked copy of the second file makes the same package invalid, because
        // validity is checked against the files on disk.
        new File(pkg.getFiles().get(1).getFile().getPath()).delete();
        assertFalse(util.checkUpdatePackageValid(pkg));

        UpdaterException wrongType = assertThrows(UpdaterException.class, () -> examplePackage("barco.other"));
        assertEquals(UpdaterException.ERROR_UPDATE_PACKAGE_IS_INVALID, wrongType.getTypeOfError());
        UpdaterException notAPackage = assertThrows(UpdaterException.class,
                () -> util.getUpdateDescription(Packages.EXAMPLE.resolve("info.html").toFile(), dir, "barco.prj-100"));
        assertEquals(UpdaterException.ERROR_UPDATE_PACKAGE_IS_INVALID, notAPackage.getTypeOfError());

        // A package listing only the shb id is accepted for the device id that CLM HD6 maps to,
        // but not for the PRJ id.
        UpdateDescription shb = new UpdateDescription("<updatedescription><updatepackage devices=\"barco.shb\"/></updatedescription>".getBytes(), new File(dir, "x.xml").getPath());
        assertEquals("barco.clmhd6", util.getDeviceIdForProjectorType("CLM HD6"));
        assertTrue(util.checkUpdatePackageSupportsDeviceID(shb, "barco.clmhd6"));
        assertFalse(util.checkUpdatePackageSupportsDeviceID(shb, "barco.prj-100"));
    }

    /** Records what the updater reports. */
    static class Recorder implements UpdaterUtilListener, IntuitiveUpdateListener
    {
        final List<Integer> levels = new ArrayList<>();
        int files = -1;
        int sequences = -1;
        /**
         * Returned by isUpdateCancelled(); setting it before the update starts makes the run stop.
         */
        boolean cancelled;

        public void showLogging(String logInfo) {}
        public void setProgress(int value, boolean ok) { levels.add(value); }
        public void setNbrOfSequencesToInstall(int n) { sequences = n; }
        public void setNbrOfFilesToInstall(int n) { files = n; }
        public void changePanelState(int stepId, boolean enabled) {}
        public void showWarningMessage(String message) {}
        public boolean isUpdateCancelled() { return cancelled; }
    }

    @Test
    void updateReportsItsProgressLevelsAndStopsWhenCancelledOrUnreachable() throws Exception
    {
        try (StandIn device = new StandIn("--ip", "127.0.0.51", "--port", "43680", "--type", "PRJ-100", "--files", "boot.bin=1.0,app.bin=1.0"))
        {
            Recorder cancelled = new Recorder();
            cancelled.cancelled = true;
            UpdaterException e = assertThrows(UpdaterException.class,
                    () -> new UpdaterUtil(cancelled, cancelled, "127.0.0.51", "PRJ-100", examplePackage("barco.prj-100")).startUpdate());
            assertEquals(UpdaterException.ERROR_OTHER, e.getTypeOfError());
            assertEquals("app.bin=1.0\tboot.bin=1.0", Packages.versions("127.0.0.51", 43680));

            Recorder recorder = new Recorder();
            new UpdaterUtil(recorder, recorder, "127.0.0.51", "PRJ-100", examplePackage("barco.prj-100")).startUpdate();
            // The levels run from 1 to 5 with the 3, 4 pair appearing twice, which matches the two
            // sequences reported.
            assertEquals(List.of(1, 2, 3, 4, 3, 4, 5), recorder.levels);
            assertEquals(2, recorder.files);
            assertEquals(2, recorder.sequences);
        }
        // The StandIn was closed when the try block ended, so the same update now ends with
        // ERROR_NETWORK_FAILURE.
        UpdaterException e = assertThrows(UpdaterException.class,
                () -> new UpdaterUtil(new Recorder(), new Recorder(), "127.0.0.51", "PRJ-100", examplePackage("barco.prj-100")).startUpdate());
        assertEquals(UpdaterException.ERROR_NETWORK_FAILURE, e.getTypeOfError());
    }
}
