/*
 * Drives the Add device via scan dialog against two ProjectorStandIn processes: one of a type with
 * a plug-in, and one without. Both are started before the program, and the scan.addresses range
 * covers both of them. The tests are ordered and build on each other. The first runs before any
 * configuration exists and the second creates one and adds a device. The third needs that device
 * to be present, and the fifth clears the devices before adding again. The public static helpers
 * are shared with other test classes such as ProjectorToolsetModuleTest.
 */
package com.ralletor.ptoolset.projectortoolset.action.adddevice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralletor.baseapp.settings.Settings;
import com.ralletor.baseapp.util.MessageDialog;
import com.ralletor.ptoolset.projectortoolset.Gui;
import com.ralletor.ptoolset.projectortoolset.StandIn;
import com.ralletor.toolset.core.ToolsetCoreModule;
import com.ralletor.toolset.core.configmngt.WorkspaceManager;
import com.ralletor.toolset.core.data.dao.AbstractDeviceDataObject;
import com.ralletor.toolset.core.desktop.CoreDesktop;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class AddDeviceTest
{
    private static StandIn prj;
    private static StandIn unsupported;

    @BeforeAll
    static void start() throws Exception
    {
        prj = new StandIn("--ip", "127.0.0.21", "--port", "43680", "--type", "PRJ-100", "--hostname", "prj-a", "--mac", "02:00:00:00:00:21");
        unsupported = new StandIn("--ip", "127.0.0.22", "--port", "43728", "--type", "XYZ-1", "--hostname", "xyz", "--mac", "02:00:00:00:00:22");
        System.setProperty("scan.addresses", "127.0.0.20-23");
        Gui.launch();
    }

    @AfterAll
    static void stop() throws Exception
    {
        prj.close();
        unsupported.close();
    }

    public static void menu(String text) throws Exception
    {
        // Finds the item on the event thread but clicks it with invokeLater, so a message or
        // dialog it opens does not block the caller; callers must wait for the outcome themselves.
        JMenuItem item = Gui.edt(() -> Gui.find(ToolsetCoreModule.getConfigurationMenu().getPopupMenu(), JMenuItem.class, i -> text.equals(i.getText())));
        Gui.later(item::doClick);
    }

    public static String closeMessage() throws Exception
    {
        // Waits for a showing MessageDialog, disposes it and returns its message, which the caller
        // can still read after the dispose.
        MessageDialog msg = Gui.window(MessageDialog.class);
        Gui.edt(() -> { msg.dispose(); return null; });
        return msg.getMessage();
    }

    /** Opens the dialog and waits for the scan to list both stand-ins. */
    static AddDeviceDialog openDialog() throws Exception
    {
        return openDialog(2);
    }

    public static AddDeviceDialog openDialog(int devicesOnNetwork) throws Exception
    {
        menu("Add device via scan...");
        AddDeviceDialog dlg = Gui.window(AddDeviceDialog.class);
        JTable table = networkTable(dlg);
        // Waits until the table holds exactly that many rows and is enabled; the no-argument
        // overload expects both processes.
        Gui.waitUntil("scan", () -> table.getRowCount() == devicesOnNetwork && table.isEnabled());
        return dlg;
    }

    public static JTable networkTable(AddDeviceDialog dlg) throws Exception
    {
        return Gui.edt(() -> Gui.find(Gui.find(dlg, EthernetPanel.class, p -> true), JTable.class, t -> true));
    }

    static List<AbstractDeviceDataObject> devices()
    {
        // Needs an active configuration and returns that configuration's live device list, which
        // the last test clears directly.
        return WorkspaceManager.getInstance().getActiveConfiguration().getBean().getDevices();
    }

    @Test
    @Order(1)
    void withoutConfigurationOnlyAnErrorShows() throws Exception
    {
        menu("Add device via scan...");
        // Without a configuration the menu item only shows an error message, and no
        // AddDeviceDialog may be showing afterwards.
        assertTrue(closeMessage().contains("there is no active Configuration"));
        for (Window w : Window.getWindows())
            assertFalse(w instanceof AddDeviceDialog && w.isShowing());
    }

    @Test
    @Order(2)
    void doubleClickAddsTheScannedDeviceConnected() throws Exception
    {
        menu("Create configuration");
        Gui.waitUntil("configuration", () -> WorkspaceManager.getInstance().getActiveConfiguration() != null);
        AddDeviceDialog dlg = openDialog();
        JTable table = networkTable(dlg);
        Gui.edt(() -> {
            // Row 0 is the device with a plug-in and row 1 the one without; the columns are type,
            // host name, IP address, MAC address and plug-in.
            assertEquals("PRJ-100", table.getValueAt(0, 0));
            assertEquals("prj-a", table.getValueAt(0, 1));
            assertEquals("127.0.0.21", table.getValueAt(0, 2));
            assertEquals("02:00:00:00:00:21", table.getValueAt(0, 3));
            assertEquals("PRJ Projector Plugin", table.getValueAt(0, 4));
            assertEquals("No Plugin", table.getValueAt(1, 4));
            table.setRowSelectionInterval(0, 0);
            return null;
        });
        // A synthetic MOUSE_CLICKED event with click count 2 at (5,5) adds the selected row's
        // device; the graph model reaching one element shows that it was added.
        Gui.later(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
        Gui.waitUntil("device in graph", () -> CoreDesktop.getInstance().getConfigGraph().getModel().getSize() == 1);
        assertEquals(1, devices().size());
        String line = Gui.edt(() -> CoreDesktop.getInstance().getConfigGraph().getModel().getElementAt(0));
        // "not connected" also ends with "connected", so the line must also not contain it.
        assertTrue(line.startsWith("prj-a") && line.endsWith("connected") && !line.contains("not connected"), line);
    }

    @Test
    @Order(3)
    void duplicateAndUnsupportedDevicesAreRefusedAndTheDialogStaysOpen() throws Exception
    {
        AddDeviceDialog dlg = openDialog();
        JTable table = networkTable(dlg);
        Gui.edt(() -> { table.setRowSelectionInterval(0, 0); return null; });
        // Row 0 is already in the configuration from the second test, so OK is refused with a
        // duplicate message; row 1 has no plug-in, so it is refused with its type and address
        // named.
        Gui.later(dlg::okClose);
        assertTrue(closeMessage().contains("The following is already in the Configuration"));
        Gui.edt(() -> { table.setRowSelectionInterval(1, 1); return null; });
        Gui.later(dlg::okClose);
        String msg = closeMessage();
        assertTrue(msg.contains("The following is not supported or there is no Plugin installed") && msg.contains("XYZ-1 (127.0.0.22)"), msg);
        // After both refusals the dialog is still open and the device count is still 1.
        assertTrue(Gui.edt(dlg::isShowing));
        Gui.later(() -> dlg.setButtonPressed(8));
        Gui.waitUntil("dialog closed", () -> !dlg.isShowing());
        assertEquals(1, devices().size());
    }

    @Test
    @Order(4)
    void networkSelectionComesFirstInSelectionOrder() throws Exception
    {
        AddDeviceDialog dlg = openDialog();
        JTable table = networkTable(dlg);
        // Before any selection the list is empty and isNetwork is false; selecting both rows
        // returns them in row order and makes isNetwork true.
        assertTrue(Gui.edt(() -> dlg.getSelectedList().isEmpty() && !dlg.isNetwork()));
        List<String> ips = Gui.edt(() -> {
            table.setRowSelectionInterval(0, 1);
            return dlg.getSelectedList().stream().map(i -> i.getPropertyAsString("ip-address")).toList();
        });
        assertEquals(List.of("127.0.0.21", "127.0.0.22"), ips);
        assertTrue(Gui.edt(dlg::isNetwork));
        Gui.later(() -> dlg.setButtonPressed(8));
        Gui.waitUntil("dialog closed", () -> !dlg.isShowing());
    }

    @Test
    @Order(5)
    void decoratorSettingsAreSavedShownAgainAndCarriedByTheAddedDevice() throws Exception
    {
        AddDeviceDialog dlg = openDialog();
        Gui.edt(() -> {
            // Save settings stores the chosen position in lower case and the checkbox as a boolean
            // in Settings.
            Gui.find(dlg, JRadioButton.class, b -> b.getText().equals("North")).setSelected(true);
            Gui.find(dlg, JCheckBox.class, b -> b.getText().equals("Lamp status")).setSelected(true);
            Gui.button(dlg, "Save settings").doClick();
            return null;
        });
        assertEquals("north", Settings.getInstance().getSetting("decorator.position"));
        assertTrue(Settings.getInstance().getSettingAsBoolean("decorator.show.lamp.status"));
        Gui.later(() -> dlg.setButtonPressed(8));
        Gui.waitUntil("dialog closed", () -> !dlg.isShowing());

        // The device list is cleared on the event thread so that the same row can be added again
        // without the duplicate refusal.
        Gui.edt(() -> { devices().clear(); return null; });
        AddDeviceDialog again = openDialog();
        // The reopened dialog must show the saved choices, and the device added with OK must carry
        // them in its decorator filter, where the Lamp status box shows up as isDisplayLampPower.
        assertTrue(Gui.edt(() -> Gui.find(again, JRadioButton.class, b -> b.getText().equals("North")).isSelected()));
        assertTrue(Gui.edt(() -> Gui.find(again, JCheckBox.class, b -> b.getText().equals("Lamp status")).isSelected()));
        JTable table = networkTable(again);
        Gui.edt(() -> { table.setRowSelectionInterval(0, 0); return null; });
        Gui.later(again::okClose);
        Gui.waitUntil("device added", () -> devices().size() == 1);
        assertEquals("north", devices().get(0).getDecoratorFilter().getDisplayPosition());
        assertTrue(devices().get(0).getDecoratorFilter().isDisplayLampPower());
    }
}
