/*
 * Checks through the real UI what the module sets up in the running program: the frame and refresh
 * interval taken from settings, the app name and version, menus and icons, the about box with its
 * detail dialogs, preferences, the bug report, and the save on exit. The settings XML given here
 * only takes effect when no other test class has launched the program earlier in the JVM, since
 * Gui.launch runs once. All tests share one running program, so each works on the state the
 * earlier ones left. Only the first test has an @Order; the others have none and so run after it.
 */
package com.ralletor.ptoolset.projectortoolset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralletor.afw.Framework;
import com.ralletor.afw.ui.MainWindowMenuBar;
import com.ralletor.ptoolset.projectortoolset.action.adddevice.AddDeviceTest;
import com.ralletor.ptoolset.projectortoolset.settings.ProjectorToolsetPropertiesTabPane;
import com.ralletor.baseapp.BaseApplication;
import com.ralletor.baseapp.properties.PreferencesDialog;
import com.ralletor.baseapp.settings.Settings;
import com.ralletor.toolset.core.ToolsetCoreModule;
import com.ralletor.toolset.core.configmngt.WorkspaceManager;
import com.ralletor.toolset.core.desktop.CoreDesktop;
import com.ralletor.util.ui.HTMLPane;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProjectorToolsetModuleTest
{
    @BeforeAll
    static void launch() throws Exception
    {
        // appframe holds x,y,width,height, so the first test expects the frame at (10,20) sized
        // 800 by 500; refresh.interval 5 becomes the desktop refresh interval.
        Gui.launch("<settings><projectortoolset>"
                + "<setting name=\"appframe\" value=\"10,20,800,500\"/>"
                + "<setting name=\"refresh.interval\" value=\"5\"/>"
                + "</projectortoolset></settings>");
    }

    private static MainWindowMenuBar menuBar()
    {
        return Framework.getMainWindow().getMenuBar();
    }

    @Test
    @Order(1)
    void launcherBringsUpTheMainWindowAsTheModuleSetsItUp() throws Exception
    {
        // Waiting on the title gives the main window time to come up before the other checks read
        // it.
        Gui.waitUntil("title", () -> "Projector Toolset v3.1.2".equals(Framework.getParentFrame().getTitle()));
        assertEquals(new Rectangle(10, 20, 800, 500), Gui.edt(() -> Framework.getParentFrame().getBounds()));
        assertEquals(5, CoreDesktop.getInstance().getRefreshInterval());
        assertEquals("ProjectorToolset", Settings.getInstance().getSetting("app.name"));
        assertEquals("3.1.2", Settings.getInstance().getSetting("app.version"));

        // The Configuration menu must hold Create configuration, a separator, then the three
        // module items in that order. The workspace graph popup lists two of those items in the
        // other order, with non-menu-items such as separators filtered out.
        Component[] items = ToolsetCoreModule.getConfigurationMenu().getMenuComponents();
        assertEquals("Create configuration", ((JMenuItem) items[0]).getText());
        assertTrue(items[1] instanceof JSeparator);
        assertEquals(List.of("Add device via scan...", "Restore connections", "Intuitive update"),
                Arrays.stream(items).skip(2).map(c -> ((JMenuItem) c).getText()).toList());
        List<String> popup = Arrays.stream(ToolsetCoreModule.getWorkspaceGraphPopupMenu().getComponents())
                .filter(c -> c instanceof JMenuItem).map(c -> ((JMenuItem) c).getText()).toList();
        assertEquals(List.of("Restore connections", "Add device via scan..."), popup);
        assertNotNull(menuBar().getExitAction().getValue(Action.SMALL_ICON));
        assertNotNull(menuBar().getAboutAction().getValue(Action.SMALL_ICON));
        assertNotNull(BaseApplication.getBugReportAction().getValue(Action.SMALL_ICON));

        JMenu file = menuBar().getMenu(0);
        JMenuItem preferences = (JMenuItem) file.getMenuComponent(0);
        // The Preferences item has no icon until the File menu has been selected once; selecting
        // and deselecting the menu on the event thread is enough to set the icon.
        assertNull(preferences.getIcon());
        Gui.edt(() -> { file.setSelected(true); file.setSelected(false); return null; });
        assertNotNull(preferences.getIcon());
    }

    @Test
    void exitStoresTheFrameBoundsInTheModulesSettingsElement() throws Exception
    {
        // After the bounds change and the shutdown, the file Gui.launch chose must hold the new
        // bounds in x,y,width,height order inside the module's own settings element.
        Gui.edt(() -> { Framework.getParentFrame().setBounds(30, 40, 700, 400); return null; });
        BaseApplication.shutdown();
        String saved = Files.readString(Path.of(System.getProperty("settings.file")));
        assertTrue(saved.contains("<projectortoolset>"), saved);
        assertTrue(saved.contains("name=\"appframe\" value=\"30,40,700,400\""), saved);
    }

    @Test
    void createConfigurationMakesAnActiveConfiguration() throws Exception
    {
        // The AddDeviceTest helper clicks with invokeLater, so the active configuration has to be
        // waited for.
        AddDeviceTest.menu("Create configuration");
        Gui.waitUntil("configuration", () -> WorkspaceManager.getInstance().getActiveConfiguration() != null);
    }

    @Test
    void aboutBoxShowsTheVersionAndItsDetailDialogs() throws Exception
    {
        // Every click that opens a window goes through Gui.later, so the test thread stays free to
        // find and close the window even if the event call that opened it is still busy.
        Gui.later(() -> menuBar().getAboutAction().actionPerformed(null));
        ProjectorToolsetAboutBox about = Gui.window(ProjectorToolsetAboutBox.class);
        List<String> texts = Gui.edt(() -> Gui.all(about, JLabel.class, l -> l.getText() != null).stream().map(JLabel::getText).toList());
        assertTrue(texts.containsAll(List.of("Projector Toolset", "Version 3.1.2", "Copyright (c) Ralletor. All rights reserved.")), texts.toString());

        Gui.later(() -> Gui.button(about, "System details").doClick());
        JDialog system = childDialogOf("System details");
        // Row 2, column 1 of the system details table must hold the user name.
        assertEquals(System.getProperty("user.name"), Gui.edt(() -> Gui.find(system, JTable.class, t -> true).getValueAt(2, 1)));
        Gui.edt(() -> { system.setVisible(false); return null; });

        Gui.later(() -> Gui.button(about, "Module details").doClick());
        JDialog modules = childDialogOf("Module details");
        assertEquals("Projector Toolset", Gui.edt(() -> Gui.find(modules, JTable.class, t -> true).getValueAt(0, 0)));
        Gui.edt(() -> { modules.setVisible(false); return null; });

        Gui.later(() -> Gui.button(about, "Plug-in details").doClick());
        JDialog plugins = childDialogOf("Plug-in details");
        JTable table = Gui.edt(() -> Gui.find(plugins, JTable.class, t -> true));
        assertEquals("PRJ Projector Plugin", Gui.edt(() -> table.getValueAt(1, 1)));
        // Row 1 is selected before More info is clicked; the info dialog expected next is titled
        // with that row's plug-in name.
        Gui.edt(() -> { table.setRowSelectionInterval(1, 1); return null; });
        Gui.later(() -> Gui.button(plugins, "More info").doClick());
        JDialog info = childDialogOf("About the plug-in PRJ Projector Plugin");
        Gui.waitUntil("about html", () -> Gui.find(info, HTMLPane.class, p -> true).getEditorText().contains("Supports the PRJ-100"));
        Gui.edt(() -> { info.setVisible(false); return null; });
        Gui.waitUntil("plug-in dialog back", () -> !info.isShowing());
        Gui.edt(() -> { plugins.setVisible(false); return null; });

        Gui.later(() -> Gui.button(about, "Close").doClick());
        Gui.waitUntil("about closed", () -> !about.isShowing());
    }

    @Test
    void preferencesShowTheRegisteredSettingsAndSaveAChange() throws Exception
    {
        Gui.later(() -> Gui.find(menuBar().getMenu(0).getPopupMenu(), JMenuItem.class, i -> "Preferences".equals(i.getText())).doClick());
        PreferencesDialog prefs = Gui.window(PreferencesDialog.class);
        JTabbedPane tabs = Gui.edt(() -> Gui.find(prefs, JTabbedPane.class, t -> true));
        assertEquals("General", tabs.getTitleAt(0));
        assertTrue(tabs.getComponentAt(1) instanceof ProjectorToolsetPropertiesTabPane);
        JCheckBox telnet = Gui.edt(() -> Gui.find(prefs, JCheckBox.class, c -> c.getText().equals("Telnet auto root login supported:")));
        assertTrue(Gui.edt(() -> Gui.find(prefs, JCheckBox.class, c -> c.getText().equals("Check device type before update:")).isSelected()));
        // okClose on the event thread applies the checkbox change, which must reach both the
        // Settings instance and the file, stored there as "on".
        Gui.edt(() -> { telnet.setSelected(true); prefs.okClose(); return null; });
        assertTrue(Settings.getInstance().getSettingAsBoolean("telnet.auto.root.login.supported"));
        assertTrue(Files.readString(Path.of(System.getProperty("settings.file"))).contains("name=\"telnet.auto.root.login.supported\" value=\"on\""));
    }

    @Test
    void reportBugShowsTheModulesReportInfo() throws Exception
    {
        Gui.later(() -> BaseApplication.getBugReportAction().actionPerformed(null));
        JDialog report = childDialogOf("Report bug");
        String text = Gui.edt(() -> Gui.find(report, JTextArea.class, t -> true).getText());
        // The report must contain the module's version setting in its two-part form, not the
        // three-part app version.
        assertTrue(text.contains("<setting name=\"version\" value=\"3.1\"/>"), text);
        Gui.edt(() -> { report.dispose(); return null; });
    }

    private static JDialog childDialogOf(String title) throws Exception
    {
        // Waits for a showing JDialog with exactly that title, then looks it up again with the
        // same filter; if several match, the first in Window.getWindows order is returned.
        Gui.waitUntil(title, () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()) && w.isShowing()));
        return (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()) && w.isShowing()).findFirst().get();
    }
}
