/*
 * Runs UpdaterRunner end to end in a separate JVM for each run, and judges it by its exit status,
 * its log file and the file versions read back from the device. Each test opens StandIn instances
 * on loopback addresses and builds packages with Packages.zip in the temporary directory. It then
 * calls run, which leaves the log text in the shared field log for the assertions that follow.
 */
package com.ralletor.ptoolset.projectortoolset.action.update.silent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralletor.ptoolset.projectortoolset.StandIn;
import com.ralletor.ptoolset.projectortoolset.action.update.Packages;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the silent updater as a user does, a process per run. */
class UpdaterRunnerTest
{
    /**
     * JUnit injects a new directory for each test. It is the child's working directory and holds
     * the packages, run.log and out.txt.
     */
    @TempDir
    File dir;

    /**
     * Text of run.log from the latest call to run, which overwrites it.
     */
    private String log;

    /**
     * Uses this JVM's java binary and class path, so the child loads the same classes. -logfile
     * always follows the caller's arguments. Output goes to out.txt, so an unread pipe cannot
     * stall the child. If no log exists, readString throws and the test fails.
     */
    private int run(String... args) throws Exception
    {
        File logFile = new File(dir, "run.log");
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), UpdaterRunner.class.getName()));
        cmd.addAll(Arrays.asList(args));
        cmd.add("-logfile=" + logFile);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
        int status = p.waitFor();
        log = Files.readString(logFile.toPath());
        return status;
    }

    @Test
    void updatesTheDeviceInSequenceOrderOnlyWithNewerFiles() throws Exception
    {
        try (StandIn device = new StandIn("--ip", "127.0.0.41", "--port", "43680", "--type", "PRJ-100", "--files", "boot.bin=1.0,app.bin=1.0"))
        {
            File zip = Packages.zip(dir, "PRJ-100_2.0.zip");
            assertEquals(0, run("-device=127.0.0.41", "-updatepackage=" + zip));
            // The indexOf positions must rise in this order: boot.bin is sent, sequence 2
            // installs, then app.bin is sent.
            assertTrue(log.indexOf("Transferring boot.bin") < log.indexOf("Installing sequence 2")
                    && log.indexOf("Installing sequence 2") < log.indexOf("Transferring app.bin"), log);
            assertEquals("app.bin=2.0\tboot.bin=2.0", Packages.versions("127.0.0.41", 43680));

            // The device now reports 2.0 for both files, so a second run must transfer nothing.
            assertEquals(0, run("-device=127.0.0.41", "-updatepackage=" + zip));
            assertTrue(log.contains("Done, nothing to install.") && !log.contains("Transferring"), log);
        }
    }

    @Test
    void seriesTwoDeviceTakesTheBestFitPackageOfItsFolder() throws Exception
    {
        try (StandIn device = new StandIn("--ip", "127.0.0.42", "--port", "43728", "--type", "PRJ-200S2", "--files", "boot.bin=1.0,app.bin=1.0"))
        {
            Packages.zip(dir, "PRJ-200S2_1.5.zip", "version=\"2.0\"", "version=\"1.5\"");
            Packages.zip(dir, "PRJ-200S2_2.0.zip");
            // A directory is given instead of a zip. The expected path joins dir and
            // File.separator.
            assertEquals(0, run("-device=127.0.0.42", "-updatepackage=" + dir));
            assertTrue(log.contains("Best fit is [" + dir + File.separator + "PRJ-200S2_2.0.zip]"), log);
            assertEquals("app.bin=2.0\tboot.bin=2.0", Packages.versions("127.0.0.42", 43728));
        }
    }

    @Test
    void packageThatNeedsUserInteractionOrListsNoneForTheDeviceExitsWithItsErrorType() throws Exception
    {
        // Both share port 43680 on distinct loopback addresses.
        try (StandIn device = new StandIn("--ip", "127.0.0.43", "--port", "43680", "--type", "PRJ-100", "--files", "boot.bin=1.0");
             StandIn clm = new StandIn("--ip", "127.0.0.45", "--port", "43680", "--type", "CLM HD6", "--files", "boot.bin=1.0"))
        {
            File zip = Packages.zip(dir, "PRJ-100_2.0.zip", "userinteraction=\"false\"", "");
            // -5 & 0xff is 251. The unchanged version shows nothing was installed.
            assertEquals(-5 & 0xff, run("-device=127.0.0.43", "-updatepackage=" + zip));
            assertEquals("boot.bin=1.0", Packages.versions("127.0.0.43", 43680));

            File shb = Packages.zip(dir, "shb.zip", "barco.prj-100,barco.prj-200s2", "barco.shb");
            assertEquals(-3 & 0xff, run("-device=127.0.0.45", "-updatepackage=" + shb));
            assertTrue(log.contains("MISSING updatePackage for this type"), log);
        }
    }

    @Test
    void missingPackageExitsMinusTwoAndNoDeviceUpdatesNothing() throws Exception
    {
        // Nothing is opened at 127.0.0.44. The status -2 & 0xff, which is 254, covers both a
        // missing file and a directory with no package.
        assertEquals(-2 & 0xff, run("-device=127.0.0.44", "-updatepackage=" + new File(dir, "none.zip")));
        assertTrue(log.contains("does not exist"), log);
        assertEquals(-2 & 0xff, run("-device=127.0.0.44", "-updatepackage=" + dir));
        assertTrue(log.contains("No update package for device [null] found in directory [" + dir + "]."), log);
        assertEquals(0, run("-updatepackage=" + new File(dir, "none.zip")));
        assertTrue(log.contains("Not enough data to run in silent mode, check parameter '-device'"), log);
    }
}
