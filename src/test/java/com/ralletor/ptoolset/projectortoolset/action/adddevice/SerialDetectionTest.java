/*
 * Runs the Serial Port tab of the Add device via scan dialog against StandIn processes listening
 * on four entries of the serial.ports property, each a local address and port. The properties are
 * set and a configuration is created once, before any test. Each test then goes through detect(),
 * which stores the dialog and panel in fields that the assertions and the per-test close() read. A
 * test that closes the dialog itself must set dlg to null so that close() leaves it alone.
 */
package com.ralletor.ptoolset.projectortoolset.action.adddevice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralletor.ptoolset.projectortoolset.Gui;
import com.ralletor.ptoolset.projectortoolset.StandIn;
import com.ralletor.ptoolset.core.scan.ProjectorSerialScanner;
import com.ralletor.toolset.core.configmngt.WorkspaceManager;
import com.ralletor.toolset.core.desktop.CoreDesktop;
import com.ralletor.util.ui.NumericValidatingTextField;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SerialDetectionTest
{
    /**
     * Each constant is both one entry of the serial.ports list and the item the port combo box is
     * set to; the number after the colon is the port the matching StandIn gets through
     * --serial-port.
     */
    private static final String LINE_LCD = "127.0.0.1:45011";
    private static final String LINE_RLMW = "127.0.0.1:45012";
    private static final String LINE_CLM = "127.0.0.1:45013";
    private static final String LINE_EMPTY = "127.0.0.1:45014";

    private AddDeviceDialog dlg;
    private SerialPanel panel;

    @BeforeAll
    static void start() throws Exception
    {
        // Set before Gui.launch() so they are in place when the application starts; the four
        // entries are why detect() can tell the port combo box apart by its item count of 4.
        System.setProperty("serial.ports", String.join(",", LINE_LCD, LINE_RLMW, LINE_CLM, LINE_EMPTY));
        System.setProperty("scan.addresses", "127.0.0.250");
        Gui.launch();
        // Runs once for the class, so every test shares one configuration and a device added by
        // one test stays in it for the others.
        AddDeviceTest.menu("Create configuration");
    }

    @AfterEach
    void close() throws Exception
    {
        // Only a dialog still open gets setButtonPressed(8), queued through Gui.later;
        // cancelStopsARunningDetection uses the same call to end a running detection.
        if (dlg != null)
            Gui.later(() -> dlg.setButtonPressed(8));
    }

    /** Opens the dialog, picks the line and presses Refresh on the Serial Port tab. */
    private JTable detect(String line) throws Exception
    {
        AddDeviceTest.menu("Add device via scan...");
        dlg = Gui.window(AddDeviceDialog.class);
        panel = Gui.edt(() -> Gui.find(dlg, SerialPanel.class, p -> true));
        Gui.edt(() -> {
            // Neither combo box has a name: the port list is found by its four items and the baud
            // rate list by its five (see baudRate), so changing the size of either list breaks
            // these lookups.
            Gui.find(panel, JComboBox.class, c -> c.getItemCount() == 4).setSelectedItem(line);
            // Refresh is clicked in the same event-thread call right after the port is chosen, so
            // the scan runs on the chosen line.
            Gui.button(panel, "Refresh").doClick();
            return null;
        });
        // The table is returned at once; callers poll it with Gui.waitUntil because rows arrive
        // while the scan runs.
        return Gui.edt(() -> Gui.find(panel, JTable.class, t -> true));
    }

    private String message() throws Exception
    {
        return Gui.edt(() -> Gui.find(panel, JLabel.class, l -> l.getText() != null && (l.getText().startsWith("Found") || l.getText().startsWith("No devices") || l.getText().startsWith("Getting"))).getText());
    }

    private String baudRate() throws Exception
    {
        // Gives the baud rate the panel has selected once detection ends, as the String item of
        // the five-entry combo box.
        return Gui.edt(() -> (String) Gui.find(panel, JComboBox.class, c -> c.getItemCount() == 5).getSelectedItem());
    }

    @Test
    void lcdDeviceIsFoundInTheRangeAndAdded() throws Exception
    {
        // The expected row repeats these options: type, address and serial number in columns 0 to
        // 2, and the StandIn is closed when the try block ends.
        try (StandIn lcd = new StandIn("--serial-port", "45011", "--protocol", "LCD", "--type", "LCD-50", "--baud", "115200", "--address", "2", "--sernr", "SN0000000042"))
        {
            JTable table = detect(LINE_LCD);
            Gui.waitUntil("LCD device", () -> table.getRowCount() == 1);
            Gui.edt(() -> {
                assertEquals("LCD-50", table.getValueAt(0, 0));
                assertEquals("2", table.getValueAt(0, 1));
                assertEquals("SN0000000042", table.getValueAt(0, 2));
                assertEquals("PRJ Projector Plugin", table.getValueAt(0, 3));
                // A row must be selected before okClose for the device to be added, after which
                // the test waits for the graph to hold one device.
                table.setRowSelectionInterval(0, 0);
                return null;
            });
            Gui.later(dlg::okClose);
            Gui.waitUntil("device in graph", () -> CoreDesktop.getInstance().getConfigGraph().getModel().getSize() == 1);
            // Cleared because okClose already closed the dialog, so close() skips it.
            dlg = null;
            assertEquals("serial", WorkspaceManager.getInstance().getActiveConfiguration().getBean().getDevices().get(0).getCommunicationDAO().getType());
        }
    }

    @Test
    void rlmwDeviceIsFoundAfterTheLcdScanMissesAndTheBaudRateFollows() throws Exception
    {
        try (StandIn rlmw = new StandIn("--serial-port", "45012", "--protocol", "RLMW", "--type", "RLMW-6", "--baud", "38400", "--address", "1", "--sernr", "RL1"))
        {
            JTable table = detect(LINE_RLMW);
            Gui.waitUntil("RLMW device", () -> table.getRowCount() == 1);
            assertEquals("RLMW-6", Gui.edt(() -> table.getValueAt(0, 0)));
            // The baud combo box is expected to end on the StandIn's 38400, not on an earlier rate
            // from the scan.
            assertEquals("38400", baudRate());
        }
    }

    @Test
    void rlmwDeviceAt115200IsFoundOnTheThirdRlmwScan() throws Exception
    {
        try (StandIn rlmw = new StandIn("--serial-port", "45012", "--protocol", "RLMW", "--type", "RLMW-6", "--baud", "115200", "--address", "1"))
        {
            JTable table = detect(LINE_RLMW);
            Gui.waitUntil("RLMW device", () -> table.getRowCount() == 1);
            // retryDelta is read straight from the panel field, off the event thread; 4 is the
            // value it holds once this 115200 RLMW device has been found.
            assertEquals(4, panel.retryDelta);
            assertEquals("115200", baudRate());
        }
    }

    @Test
    void clmDeviceIsFoundAfterTheLcdAndThreeRlmwScansMiss() throws Exception
    {
        try (StandIn clm = new StandIn("--serial-port", "45013", "--protocol", "CLM", "--type", "CLM HD6", "--baud", "115200", "--address", "1", "--sernr", "CLM1234567890"))
        {
            JTable table = detect(LINE_CLM);
            Gui.waitUntil("CLM device", () -> table.getRowCount() == 1);
            Gui.edt(() -> {
                assertEquals("CLM HD6", table.getValueAt(0, 0));
                // The 13-character serial number CLM1234567890 is expected in the table cut to its
                // first ten characters, CLM1234567.
                assertEquals("CLM1234567", table.getValueAt(0, 2));
                assertEquals("CLM W6/HD6 Plugin", table.getValueAt(0, 3));
                return null;
            });
            assertEquals("115200", baudRate());
        }
    }

    @Test
    void emptyLineEndsOnNoDevicesFoundWithTheControlsEnabled() throws Exception
    {
        // This StandIn has no --type and uses address 200, and the test expects the scan on this
        // line to end without a row.
        try (StandIn empty = new StandIn("--serial-port", "45014", "--protocol", "LCD", "--baud", "9600", "--address", "200"))
        {
            detect(LINE_EMPTY);
            // The status label is found while it still reads Getting data..., and that same label
            // object is then polled for its final text.
            JLabel label = Gui.edt(() -> Gui.find(panel, JLabel.class, l -> "Getting data...".equals(l.getText())));
            // The wait needs all three at once: the final message, Refresh enabled again and
            // retryDelta at 5, so it cannot pass between attempts.
            Gui.waitUntil("no devices", () -> "No devices found.".equals(label.getText()) && Gui.button(panel, "Refresh").isEnabled() && panel.retryDelta == 5);
            // The pause checks that nothing replaces the message after that end state has been
            // reached.
            Thread.sleep(300);
            assertEquals("No devices found.", Gui.edt(label::getText));
        }
    }

    @Test
    void cancelStopsARunningDetection() throws Exception
    {
        try (StandIn lcd = new StandIn("--serial-port", "45011", "--protocol", "LCD", "--type", "LCD-50", "--baud", "115200", "--address", "254"))
        {
            AddDeviceTest.menu("Add device via scan...");
            dlg = Gui.window(AddDeviceDialog.class);
            panel = Gui.edt(() -> Gui.find(dlg, SerialPanel.class, p -> true));
            Gui.edt(() -> {
                Gui.find(panel, JComboBox.class, c -> c.getItemCount() == 4).setSelectedItem(LINE_LCD);
                // The second numeric field is set to 254, the address this StandIn is started
                // with, before Refresh is clicked.
                Gui.all(panel, NumericValidatingTextField.class, f -> true).get(1).setValue(254);
                Gui.button(panel, "Refresh").doClick();
                return null;
            });
            // Pressed synchronously just after Refresh so the detection is still running; dlg is
            // then set to null so close() does not press again.
            Gui.edt(() -> { dlg.setButtonPressed(8); return null; });
            dlg = null;
            // The one-second wait gives a detection that kept running time to record a device, so
            // an empty list shows that the cancel stopped it.
            Thread.sleep(1000);
            assertEquals(List.of(), ProjectorSerialScanner.getInstance().getDetectedDevices());
        }
    }
}
