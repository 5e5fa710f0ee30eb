package com.ralletor.ptoolset.projectortoolset.action.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralletor.baseapp.util.MessageDialog;
import com.ralletor.ptoolset.projectortoolset.Gui;
import com.ralletor.ptoolset.projectortoolset.StandIn;
import com.ralletor.ptoolset.projectortoolset.action.adddevice.AddDeviceTest;
import com.ralletor.util.ui.HTMLPane;
import com.ralletor.util.ui.JIPPanel;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IntuitiveUpdateTest
{
    private static StandIn prj;
    private static StandIn series2;
    private static StandIn clm;

    /**
     * Static, so one folder serves every test in the class.
     */
    @TempDir
    static File dir;

    private IntuitiveUpdateDialog wizard;

    @BeforeAll
    static void start() throws Exception
    {
        prj = new StandIn("--ip", "127.0.0.61", "--port", "43680", "--type", "PRJ-100", "--files", "boot.bin=1.0,app.bin=1.0");
        series2 = new StandIn("--ip", "127.0.0.62", "--port", "43728", "--type", "PRJ-200S2", "--files", "boot.bin=1.0,app.bin=1.0");
        clm = new StandIn("--ip", "127.0.0.63", "--port", "43680", "--type", "CLM HD6", "--files", "boot.bin=1.0,app.bin=1.0");
        System.setProperty("scan.addresses", "127.0.0.60-61");
        Gui.launch();
    }

    @AfterAll
    static void stop() throws Exception
    {
        prj.close();
        series2.close();
        clm.close();
    }

    @AfterEach
    void close() throws Exception
    {
        // openWizard() overwrites the field, so when a test opens the wizard twice only the second
        // one is disposed here.
        if (wizard != null)
            Gui.edt(() -> { wizard.dispose(); return null; });
    }

    private IntuitiveUpdatePanel openWizard() throws Exception
    {
        AddDeviceTest.menu("Intuitive update");
        wizard = Gui.window(IntuitiveUpdateDialog.class);
        IntuitiveUpdatePanel panel = Gui.edt(() -> Gui.find(wizard, IntuitiveUpdatePanel.class, p -> true));
        JTable table = Gui.edt(() -> Gui.find(panel, JTable.class, t -> true));
        // The wait needs the enabled IP panel as well as the single row, so checkIP() does not act
        // before the panel takes input.
        Gui.waitUntil("scan", () -> table.getRowCount() == 1 && Gui.find(panel, JIPPanel.class, p -> true).isEnabled());
        return panel;
    }

    private static String typeLabel(IntuitiveUpdatePanel panel) throws Exception
    {
        // The type label is found by its text, so it is found only while that text starts with PRJ
        // or Could not, or equals None selected.
        return Gui.edt(() -> Gui.find(panel, JLabel.class, l -> l.getText() != null && (l.getText().startsWith("PRJ") || l.getText().startsWith("Could not") || l.getText().equals("None selected"))).getText());
    }

    private static void checkIP(IntuitiveUpdatePanel panel, String ip) throws Exception
    {
        Gui.edt(() -> {
            Gui.find(panel, JIPPanel.class, p -> true).setIP(ip);
            // The check button is found by its tooltip, so a change to that tooltip breaks this
            // helper.
            Gui.find(panel, JButton.class, b -> "Checks the IP address and reads the device type".equals(b.getToolTipText())).doClick();
            return null;
        });
    }

    private static AbstractButton button(IntuitiveUpdatePanel panel, String text) throws Exception
    {
        return Gui.edt(() -> Gui.button(panel, text));
    }

    /** Goes to the package step and picks the zip in the file chooser. */
    private static IntuitivePackageSelectionPanel choosePackage(IntuitiveUpdatePanel panel, File zip) throws Exception
    {
        Gui.edt(() -> { Gui.button(panel, "Package").doClick(); return null; });
        IntuitivePackageSelectionPanel packagePanel = Gui.edt(() -> Gui.find(panel, IntuitivePackageSelectionPanel.class, p -> true));
        // The browse click is queued with Gui.later because it opens a file chooser dialog, which
        // the helper then finds through dialog(null).
        Gui.later(() -> Gui.find(packagePanel, JButton.class, b -> "Opens a dialog to select an install package".equals(b.getToolTipText())).doClick());
        JDialog chooserDialog = dialog(null);
        JFileChooser chooser = Gui.edt(() -> Gui.find(chooserDialog, JFileChooser.class, c -> true));
        Gui.edt(() -> { chooser.setSelectedFile(zip); chooser.approveSelection(); return null; });
        return packagePanel;
    }

    /** The showing dialog with that title (any dialog holding a file chooser when null). */
    private static JDialog dialog(String title) throws Exception
    {
        Gui.waitUntil("dialog " + title, () -> find(title) != null);
        return Gui.edt(() -> find(title));
    }

    private static JDialog find(String title)
    {
        // Window.getWindows() also returns hidden and disposed windows, so isShowing() limits the
        // search to dialogs on screen; with a null title a dialog matches when it holds a
        // JFileChooser, otherwise its title must match exactly.
        return (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()
                && (title == null ? !Gui.all((JDialog) w, JFileChooser.class, c -> true).isEmpty() : title.equals(((JDialog) w).getTitle())))
                .findFirst().orElse(null);
    }

    private static void confirm(String title) throws Exception
    {
        JDialog confirm = dialog(title);
        // Setting the option pane's value to OK_OPTION does what clicking its OK button does, and
        // a dialog created by JOptionPane closes when that value changes.
        Gui.edt(() -> { Gui.find(confirm, JOptionPane.class, p -> true).setValue(JOptionPane.OK_OPTION); return null; });
    }

    @Test
    void deviceStepReadsTheTypeFromTheTableOrTheDevice() throws Exception
    {
        IntuitiveUpdatePanel panel = openWizard();
        JTable table = Gui.edt(() -> Gui.find(panel, JTable.class, t -> true));
        Gui.edt(() -> { table.setRowSelectionInterval(0, 0); return null; });
        // Selecting the scanned row takes the type from the table, checkIP() with .62 reads it
        // from the device, and .69, where nothing answers, leaves Package disabled.
        assertEquals("PRJ-100", typeLabel(panel));
        assertTrue(button(panel, "Package").isEnabled());

        checkIP(panel, "127.0.0.62");
        assertEquals("PRJ-200S2", typeLabel(panel));
        assertTrue(button(panel, "Package").isEnabled());

        checkIP(panel, "127.0.0.69");
        assertEquals("Could not read type for 127.0.0.69", typeLabel(panel));
        assertFalse(button(panel, "Package").isEnabled());
    }

    @Test
    void packageStepShowsTheChosenPackageRemembersItAndStartUpdatesTheDevice() throws Exception
    {
        // Built with no replacements, so this zip is the example package exactly as it is.
        File zip = Packages.zip(dir, "PRJ-100_2.0.zip");
        IntuitiveUpdatePanel panel = openWizard();
        JTable table = Gui.edt(() -> Gui.find(panel, JTable.class, t -> true));
        Gui.edt(() -> { table.setRowSelectionInterval(0, 0); return null; });
        IntuitivePackageSelectionPanel packagePanel = choosePackage(panel, zip);
        // The package details arrive after the selection, so the test waits on the name field
        // before checking the other fields together.
        Gui.waitUntil("package shown", () -> Gui.all(packagePanel, JTextField.class, f -> "PRJ firmware".equals(f.getText())).size() == 1);
        Gui.edt(() -> {
            assertEquals(1, Gui.all(packagePanel, JTextField.class, f -> "2.0".equals(f.getText())).size());
            assertEquals(1, Gui.all(packagePanel, JTextField.class, f -> "false".equals(f.getText())).size());
            assertEquals(1, Gui.all(packagePanel, JTextField.class, f -> "Firmware 2.0 for the PRJ projectors".equals(f.getText())).size());
            assertTrue(Gui.button(packagePanel, "More information ...").isEnabled());
            assertTrue(Gui.button(panel, "Start").isEnabled());
            return null;
        });
        // The chosen package is stored by device type in intuitiveInstallData.xml in the working
        // directory, and the reopened wizard at the end of this test depends on that entry.
        String persisted = Files.readString(Path.of(System.getProperty("user.dir"), "intuitiveInstallData.xml"));
        assertTrue(persisted.contains("<install type=\"PRJ-100\" path=\"" + zip.getAbsolutePath() + "\"/>"), persisted);

        Gui.later(() -> Gui.button(packagePanel, "More information ...").doClick());
        // The info dialog's title joins the package name and version: PRJ firmware and 2.0.
        JDialog info = dialog("PRJ firmware 2.0");
        assertTrue(Gui.edt(() -> Gui.find(info, HTMLPane.class, p -> true).getEditorText().contains("Updates the boot image")));
        Gui.edt(() -> { Gui.button(info, "Close").doClick(); return null; });

        Gui.later(() -> Gui.button(panel, "Start").doClick());
        // Start asks for confirmation in a dialog titled Start, which confirm() accepts.
        confirm("Start");
        Gui.waitUntil("update done", () -> Gui.all(panel, JLabel.class, l -> "Done".equals(l.getText())).size() == 1);
        // After the update the StandIn reports both files at 2.0, as tab-separated name=version
        // pairs read through Packages.versions.
        assertEquals("app.bin=2.0\tboot.bin=2.0", Packages.versions("127.0.0.61", 43680));
        JTextArea log = Gui.edt(() -> Gui.find(panel, JTextArea.class, t -> true));
        Gui.waitUntil("log", () -> log.getText().contains("Installing sequence 10"));
        // The log must begin with a timestamp: three word characters, a two-digit number, a comma,
        // a four-digit number and a time with milliseconds after a third colon; (?s) lets .* run
        // across lines.
        assertTrue(Gui.edt(log::getText).matches("(?s)\\w{3} \\d\\d, \\d{4} \\d\\d:\\d\\d:\\d\\d:\\d{3} .*"));
        Gui.edt(() -> { Gui.button(panel, "Clear").doClick(); return null; });
        assertEquals("", Gui.edt(log::getText));

        Gui.later(() -> Gui.button(panel, "Cancel").doClick());
        confirm("Cancel");
        Gui.waitUntil("wizard closed", () -> !wizard.isShowing());
        // Closing the wizard is expected to leave no updpkg_zip_ entry anywhere in java.io.tmpdir,
        // so a leftover from any other run also fails this check.
        assertEquals(0, new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("updpkg_zip_")).length);

        IntuitiveUpdatePanel again = openWizard();
        JTable table2 = Gui.edt(() -> Gui.find(again, JTable.class, t -> true));
        Gui.edt(() -> { table2.setRowSelectionInterval(0, 0); Gui.button(again, "Package").doClick(); return null; });
        // The reopened wizard fills the package step from the remembered entry and shows the last
        // used label.
        assertTrue(Gui.edt(() -> Gui.find(again, JLabel.class, l -> "(= last used install package)".equals(l.getText())).isVisible()));
        assertTrue(Gui.edt(() -> Gui.all(again, JTextField.class, f -> "PRJ firmware".equals(f.getText())).size() == 1));
    }

    @Test
    void packageForAnotherTypeWarnsAndSeriesTwoReadsItsPackage() throws Exception
    {
        // The description's device list is replaced by one naming only another id, so the
        // PRJ-200S2 at .62 is not supported, a warning appears and Start stays disabled.
        File other = Packages.zip(dir, "other.zip", "devices=\"barco.prj-100,barco.prj-200s2\"", "devices=\"barco.other\"");
        IntuitiveUpdatePanel panel = openWizard();
        checkIP(panel, "127.0.0.62");
        IntuitivePackageSelectionPanel packagePanel = choosePackage(panel, other);
        MessageDialog warning = Gui.window(MessageDialog.class);
        assertEquals("The installPackage does not support this type", warning.getMessage());
        Gui.edt(() -> { warning.dispose(); return null; });
        assertFalse(button(panel, "Start").isEnabled());

        // The unchanged example already lists the series 2 id, so this package is accepted.
        choosePackage(panel, Packages.zip(dir, "PRJ-200S2_2.0.zip"));
        Gui.waitUntil("S2 package shown", () -> Gui.all(packagePanel, JTextField.class, f -> "PRJ firmware".equals(f.getText())).size() == 1 && Gui.button(panel, "Start").isEnabled());

        // Renaming a file in the description to missing.bin makes the package name a file the zip
        // does not contain, and that disables Start.
        choosePackage(panel, Packages.zip(dir, "missing.zip", "name=\"app.bin\"", "name=\"missing.bin\""));
        Gui.waitUntil("package with a missing file disables Start", () -> !Gui.button(panel, "Start").isEnabled());
    }

    @Test
    void clmDeviceTakesPackagesForItsOwnIdOrTheShbInterface() throws Exception
    {
        IntuitiveUpdatePanel panel = openWizard();
        checkIP(panel, "127.0.0.63");
        // The CLM at .63 accepts a package listing only the shb id; the next zip lists the
        // device's own id and raises the version text to 2.1, so the shown version proves the new
        // package was read.
        IntuitivePackageSelectionPanel packagePanel = choosePackage(panel, Packages.zip(dir, "shb.zip", "barco.prj-100,barco.prj-200s2", "barco.shb"));
        Gui.waitUntil("SHB package shown", () -> Gui.all(packagePanel, JTextField.class, f -> "PRJ firmware".equals(f.getText())).size() == 1 && Gui.button(panel, "Start").isEnabled());

        choosePackage(panel, Packages.zip(dir, "clm.zip", "barco.prj-100,barco.prj-200s2", "barco.clmhd6", "version=\"2.0\" devices", "version=\"2.1\" devices"));
        Gui.waitUntil("CLM package shown", () -> Gui.all(packagePanel, JTextField.class, f -> "2.1".equals(f.getText())).size() == 1 && Gui.button(panel, "Start").isEnabled());
    }

    @Test
    void panelStateEnablesOneButtonPerStep() throws Exception
    {
        IntuitiveUpdatePanel panel = openWizard();
        Gui.edt(() -> {
            // Each PANEL constant turns one step button on or off, and any other step number, such
            // as 4, is rejected with IllegalArgumentException.
            panel.changePanelState(IntuitiveUpdatePanel.PANEL_01, true);
            panel.changePanelState(IntuitiveUpdatePanel.PANEL_02, false);
            panel.changePanelState(IntuitiveUpdatePanel.PANEL_03, true);
            assertTrue(Gui.button(panel, "Device").isEnabled());
            assertFalse(Gui.button(panel, "Package").isEnabled());
            assertTrue(Gui.button(panel, "Start").isEnabled());
            assertThrows(IllegalArgumentException.class, () -> panel.changePanelState(4, true));
            return null;
        });
    }
}
