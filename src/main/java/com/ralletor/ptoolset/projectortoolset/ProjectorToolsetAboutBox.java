/*
 * Builds an About dialog whose layout is created once, on first show: the system-settings model is
 * set, init and createPanels place the image, the title and version panel and a button row, then
 * the modal dialog is packed and centred on the main window. Every show refreshes the title and
 * version labels from the current version info. The buttons open child dialogs for system
 * settings, loaded modules and plugins. The module and plugin panels are rebuilt on each click,
 * and their table models read rows live from BaseApplication and PluginManager. The plugin panel
 * can open a plugin's HTML about file or a panel reporting the load error.
 */
package com.ralletor.ptoolset.projectortoolset;

import com.ralletor.afw.Framework;
import com.ralletor.afw.log.Logger;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.afw.ui.AboutDialog;
import com.ralletor.afw.ui.DefaultKeyTrappingDialog;
import com.ralletor.baseapp.BaseApplication;
import com.ralletor.baseapp.BaseModule;
import com.ralletor.toolset.core.ToolsetAppVersionInfo;
import com.ralletor.toolset.core.ToolsetCoreModule;
import com.ralletor.toolset.plugin.PluginDescription;
import com.ralletor.toolset.plugin.PluginManager;
import com.ralletor.util.ui.HTMLPane;
import com.ralletor.util.ui.ImageLoader;
import com.ralletor.util.ui.ToolsetEntryPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

public class ProjectorToolsetAboutBox extends AboutDialog
{

    private final static long serialVersionUID = -2751585789762453431L;



    private Logger logger = Logger.getInstanceFor(this);

    /**
     * Static, so the inner table models can use it while building their column headers; it is
     * keyed on ProjectorToolsetModule.
     */
    private static Translator translationCore = Translator.getInstanceFor(ProjectorToolsetModule.class);

    /**
     * Created in createPanels and placed by init, so createPanels must run before init adds it to
     * the layout.
     */
    private JPanel toolsetPanel;

    /**
     * Left empty at creation; refreshTitleAndVersion fills this label and versionLabel on every
     * show.
     */
    private JLabel titleLabel;

    private JLabel versionLabel;

    /**
     * Guards the one-time setup in onShow, because init adds components and a second call would
     * add them again.
     */
    private boolean isUICreated;

    public ProjectorToolsetAboutBox()
    {
        super(translationCore.translate("about dlg tl"));
    }



    /**
     * createPanels runs first so that toolsetPanel exists; the five addSystemSetting rows
     * (version, release date, user name, home and working directory) are added afterwards.
     */
    protected void init()
    {
        setLayout(new GridBagLayout());

        createPanels();



        ToolsetAppVersionInfo versionInfo = ToolsetCoreModule.getAppVersion();


        addSystemSetting(translationCore.translate("framework version"), versionInfo.getVersion());
        addSystemSetting(translationCore.translate("framework released on"), versionInfo.getReleaseDateString());
        addSystemSetting(translationCore.translate("user name"), System.getProperty("user.name"));
        addSystemSetting(translationCore.translate("user home"), System.getProperty("user.home"));
        addSystemSetting(translationCore.translate("current dir"), System.getProperty("user.dir"));

        JLabel imageLabel = new JLabel(ImageLoader.getImageIcon("/images/jtoolset_about.jpg"));
        // row starts at 0 and is pre-incremented, so the image fills rows 1–2 of column 0, the
        // toolset panel sits in row 1 of column 1, and the buttons go below it in row 2.
        int row = 0;
        add(imageLabel,    new GridBagConstraints(0, ++row, 1, 2, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,       new Insets(10, 10, 0,  0), 0, 0));
        add(toolsetPanel,  new GridBagConstraints(1, row,   1, 1, 0.0, 0.0, GridBagConstraints.WEST,      GridBagConstraints.NONE,       new Insets(0, 0, 0, 10),   0, 0));


        JPanel panel = createButtonPanel();
        add(panel, new GridBagConstraints(1, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 15, 15), 0, 0));
    }
    
    /**
     * The system-details button reuses the inherited systemPanel. The module and plugin buttons
     * build a new panel per click, so each dialog shows the state at the moment of the click.
     */
    private JPanel createButtonPanel()
    {
        JButton showSystemDetails = new JButton(translationCore.translate("button system details"));
        showSystemDetails.setMnemonic('S');
        showSystemDetails.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                DefaultKeyTrappingDialog dlg = createChildDialog(translationCore.translate("system details dlg tl"), systemPanel);
                dlg.setVisible(true);
            }
        });

        JButton showModuleDetails = new JButton(translationCore.translate("button module details"));
        showModuleDetails.setMnemonic('M');
        showModuleDetails.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                DefaultKeyTrappingDialog dlg = createChildDialog(translationCore.translate("module details dlg tl"), createModulesTablePanel());
                dlg.setVisible(true);
            }
        });

        JButton showPluginDetails = new JButton(translationCore.translate("button plugin details"));
        showPluginDetails.setMnemonic('P');
        showPluginDetails.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                DefaultKeyTrappingDialog dlg = createChildDialog(translationCore.translate("plugin details dlg tl"), createPluginsTablePanel());
                dlg.setVisible(true);
            }
        });

        JButton doClose = new JButton(translationCore.translate("button close"));
        doClose.setMnemonic('C');
        doClose.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });


        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        // col is pre-incremented, so the four buttons take columns 1 to 4; the 20-pixel left inset
        // before Close sets it apart from the three detail buttons, which are 4 pixels apart.
        int col = 0;
        buttonPanel.add(showSystemDetails,  new GridBagConstraints(++col, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0,  0, 0, 0), 0, 0));
        buttonPanel.add(showModuleDetails,  new GridBagConstraints(++col, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0,  4, 0, 0), 0, 0));
        buttonPanel.add(showPluginDetails,  new GridBagConstraints(++col, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0,  4, 0, 0), 0, 0));
        buttonPanel.add(doClose,            new GridBagConstraints(++col, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 20, 0, 0), 0, 0));

        return buttonPanel;
    }


    /**
     * The superclass panels are built first. The two labels get fonts here but no text until
     * refreshTitleAndVersion.
     */
    protected void createPanels()
    {
        super.createPanels();

        toolsetPanel = new JPanel();
        toolsetPanel.setLayout(new BorderLayout());

        titleLabel = new JLabel();
        // Both fonts reuse the label's default font name: 18-point bold for the title and 12-point
        // plain for the version.
        Font baseFont = titleLabel.getFont();
        titleLabel.setFont(new Font(baseFont.getFontName(), Font.BOLD, 18));
        titleLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        versionLabel = new JLabel();
        versionLabel.setFont(new Font(baseFont.getFontName(), Font.PLAIN, 12));
        versionLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        JLabel copyrightLabel = new JLabel(translationCore.translate("copyright notice"));
        copyrightLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        JLabel websiteLabel = new JLabel(translationCore.translate("website visit invitation"));
        websiteLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        // The labels are stacked vertically with gaps of 10, 20, 10, 5 and 10 pixels, and the
        // closing glue takes up any extra height.
        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(Box.createVerticalStrut(10));
        box.add(titleLabel);
        box.add(Box.createVerticalStrut(20));
        box.add(versionLabel);
        box.add(Box.createVerticalStrut(10));
        box.add(copyrightLabel);
        box.add(Box.createVerticalStrut(5));
        box.add(websiteLabel);
        box.add(Box.createVerticalStrut(10));
        box.add(Box.createVerticalGlue());
        toolsetPanel.add(box, BorderLayout.CENTER);
        toolsetPanel.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
    }

    /**
     * Shows an application block with version and date fields, above a scrolling two-column table
     * of loaded modules.
     */
    private JPanel createModulesTablePanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        ToolsetAppVersionInfo versionInfo = ToolsetCoreModule.getAppVersion();
        Box baseAppDetails = new Box(BoxLayout.X_AXIS);
        baseAppDetails.setBorder(new TitledBorder( versionInfo.getAppName()));
        baseAppDetails.add(Box.createVerticalStrut(5));

        ToolsetEntryPanel entryPanel = new ToolsetEntryPanel();
        String releaseDate;
        // If reading the version or release date throws, the catch adds a version row showing
        // "(pre v0.9)"; any rows added before the exception stay in the panel.
        try {
            entryPanel.add(new JLabel(translationCore.translate("version")));
            JTextField tf = new JTextField();
            // getVersion joined to the phase with a dot.
            tf.setText(versionInfo.getVersion() + "." + versionInfo.getPhase());
            tf.setEditable(false);
            entryPanel.add(tf);

            entryPanel.add(new JLabel(translationCore.translate("date")));
            tf = new JTextField();
            releaseDate = versionInfo.getReleaseDateString();
            tf.setText(releaseDate);
            tf.setEditable(false);
            entryPanel.add(tf);
        } catch(Exception e) {
            entryPanel.add(new JLabel(translationCore.translate("version")));
            JTextField tf = new JTextField();
            tf.setText("(pre v0.9)");
            tf.setEditable(false);
            entryPanel.add(tf);

        }
        baseAppDetails.add(entryPanel);
        baseAppDetails.add(Box.createVerticalStrut(5));
        baseAppDetails.add(Box.createHorizontalGlue());
        panel.add(baseAppDetails);

        panel.add(Box.createVerticalStrut(10));
        final JPanel subpanel = new JPanel();
        subpanel.setLayout(new BorderLayout());
        final ModulesTableModel tableModel = new ModulesTableModel();
        final JTable table = new JTable(tableModel);
        table.setPreferredScrollableViewportSize(new Dimension(300, 200));
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(new TitledBorder(translationCore.translate("module details title border")));
        subpanel.add(scrollPane, BorderLayout.CENTER);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // The table has two columns because the header array has two entries; the last column
        // absorbs any resize.
        table.getColumnModel().getColumn(0).setPreferredWidth(150);
        table.getColumnModel().getColumn(1).setPreferredWidth(100);


        panel.add(subpanel);
        panel.add(Box.createVerticalStrut(10));
        panel.add(Box.createVerticalGlue());

        return panel;
    }


    /**
     * Shows a single-selection table of plugins with a "more info" button beneath it that opens
     * the selected plugin's about file.
     */
    private JPanel createPluginsTablePanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JPanel subpanel = new JPanel();
        subpanel.setLayout(new BorderLayout());
        final PluginsTableModel tableModel = new PluginsTableModel();
        final JTable table = new JTable(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(true);
        table.setPreferredScrollableViewportSize(new Dimension(650, 200));
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(new TitledBorder(translationCore.translate("plugin details title border")));
        subpanel.add(scrollPane, BorderLayout.CENTER);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.getColumnModel().getColumn(0).setPreferredWidth(200);
        table.getColumnModel().getColumn(1).setPreferredWidth(150);
        table.getColumnModel().getColumn(2).setPreferredWidth( 75);
        table.getColumnModel().getColumn(3).setPreferredWidth(225);
        panel.add(subpanel, BorderLayout.CENTER);

        // The first row is preselected so that More info has a target without a click. With no
        // plugins nothing is selected, getSelectedRow returns -1, getPluginIDAtRow returns null
        // and the button does nothing.
        if (tableModel.getRowCount() > 0)
        {
            table.getSelectionModel().setSelectionInterval(0, 0);
        }

        subpanel = new JPanel();
        JButton moreInfoButton = new JButton(translationCore.translate("button more info"));
        subpanel.add(moreInfoButton);
        panel.add(subpanel, BorderLayout.SOUTH);

        moreInfoButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                String pluginID = tableModel.getPluginIDAtRow(table.getSelectedRow());
                if (pluginID != null)
                {
                    Component component = null;
                    Exception loadError = null;
                    PluginDescription descr = PluginManager.getInstance().getPluginDescription(pluginID);
                    // There are three outcomes. With no description or no about file, loadError is
                    // set but aboutFile is null, so component stays null and no dialog opens. If
                    // the file loads, the HTML pane is shown. If loading throws, the error panel
                    // below is shown and logged.
                    File aboutFile = descr != null ? descr.getAboutFile() : null;
                    if (aboutFile != null)
                    {
                        try
                        {
                            HTMLPane pane = new HTMLPane(false);
                            pane.showPage(aboutFile.toURL());
                            component = pane;
                        }
                        catch (Exception ex)
                        {
                            loadError = ex;
                        }
                    }
                    else
                    {
                        loadError = new Exception("No information available.");
                    }

                    // Reached only when the about file exists but showPage failed; the panel shows
                    // the exception message.
                    if ((loadError != null) && (aboutFile != null))
                    {
                        component = new JPanel();
                        ((JPanel) component).setLayout(new BoxLayout((Container) component, BoxLayout.Y_AXIS));
                        ((JPanel) component).add(Box.createVerticalStrut(10));
                        ((JPanel) component).add(new JLabel("Could not load plug-in information."));
                        ((JPanel) component).add(Box.createVerticalStrut(10));
                        ((JPanel) component).add(new JLabel("Information: "+loadError.getMessage()));
                        ((JPanel) component).add(Box.createVerticalStrut(10));
                        logger.error("Failed to load plug-in info file [" +aboutFile+ "]: " + loadError.getMessage());
                    }

                    if (component != null)
                    {
                        // descr is non-null here, because a non-null component requires a non-null
                        // aboutFile, and that in turn requires a non-null descr.
                        String tl = translationCore.translate("more info about plugin %name% dlg tl", new String[] {descr.getName()});
                        DefaultKeyTrappingDialog dlg = createChildDialog(tl, (JPanel) component);
                        // The child dialog is given a fixed 640×480 size before it is shown.
                        dlg.setSize(new Dimension(640, 480));
                        dlg.setVisible(true);
                    }
                }

            }
        });

        return panel;
    }


    /**
     * The title falls back to the translated application name when version info is missing or its
     * app name is null or empty. The version text comes from the translated "version %version%"
     * entry, with getVersion passed as the argument.
     */
    private void refreshTitleAndVersion()
    {
        ToolsetAppVersionInfo versionInfo = ToolsetCoreModule.getAppVersion();
        String s = translationCore.translate("appname projector toolset");
        if ((versionInfo != null) && (versionInfo.getAppName() != null) && (versionInfo.getAppName().length() > 0))
        {
            s = versionInfo.getAppName();
        }
        titleLabel.setText(s);

        s = translationCore.translate("no version information available");
        if (versionInfo != null)
        {
            s = translationCore.translate("version %version%", new String[] {versionInfo.getVersion()});
        }

        // version 9.99 marks a nightly build
        if ((versionInfo.getMajor() == 9) && (versionInfo.getMinor() == 99))
        {
            // With phase 2 this yields the version text, then ".2, NIGHTLY_BUILD " and the
            // translated "timestamp" entry.
            versionLabel.setText(s + "." + versionInfo.getPhase() + ", NIGHTLY_BUILD " + translationCore.translate("timestamp"));
        }
        else
        {
            versionLabel.setText(s + "." + versionInfo.getPhase());
        }

        onTranslate();
    }


    protected void onHide()
    {
        super.onHide();
    }

    /**
     * The first show does the one-time setup in this order: assign the settings model, run init,
     * make the dialog modal, set a 650×250 preferred size, lock the size, pack, then centre on the
     * main window. Because the refresh runs after super.onShow on every show, a version change
     * between shows is reflected.
     */
    protected void onShow()
    {
        if (!isUICreated)
        {
            systemSettingsModel = new SystemSettingsTableModel(this);
            init();
            setModal(true);
            setPreferredSize(new Dimension(650,250));
            setResizable(false);
            pack();
            Framework.getMainWindow().center(this);
            isUICreated = true;
        }
        super.onShow();

        refreshTitleAndVersion();
    }


    /**
     * Rows come from BaseApplication.getLoadedModules on every call, with no cache, so the table
     * follows whatever modules are currently loaded; getValueAt fetches the array again for each
     * cell.
     */
    class ModulesTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 7569377666810209950L;

        private String[] columnHeader = {
                translationCore.translate("module name column"),
                translationCore.translate("module version column")
        };

        public int getRowCount()
        {
            return BaseApplication.getLoadedModules().length;
        }

        /**
         * An index outside the header array returns null instead of throwing.
         */
        public String getColumnName(int i)
        {
            if (i >= 0 && i < columnHeader.length)
            {
                return columnHeader[i];
            }
            return null;
        }

        public int getColumnCount()
        {
            return columnHeader.length;
        }

        /**
         * Column 0 is the module id and column 1 its version.
         */
        public Object getValueAt(int row, int col)
        {
            BaseModule[] allModules = BaseApplication.getLoadedModules();

            switch(col)
            {
                case 0:  return  allModules[row].getId();
                case 1:  return  allModules[row].getVersion();
                case 2:  return  allModules[row].getDescription();
            }
            return null;
        }
    };

    /**
     * The row count comes from PluginManager. Each cell resolves its plugin id by row index and
     * then looks up the description; when the description is missing, the first three columns show
     * the translated "unknown", and column 3 always shows the id.
     */
    class PluginsTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = -6635745185950684069L;

        private String[] columnHeader = {
                translationCore.translate("plugin vendor column"),
                translationCore.translate("plugin name column"),
                translationCore.translate("plugin version column"),
                translationCore.translate("plugin id column")
        };

        public int getRowCount()
        {
            return PluginManager.getInstance().getPluginCount();
        }

        public String getColumnName(int i)
        {
            if (i >= 0 && i < columnHeader.length)
            {
                return columnHeader[i];
            }
            return null;
        }

        public int getColumnCount()
        {
            return columnHeader.length;
        }

        public Object getValueAt(int row, int col)
        {
            String thisId = getPluginIDAtRow(row);

            if (thisId == null) return null;

            PluginDescription descr = PluginManager.getInstance().getPluginDescription(thisId);

            switch(col)
            {
                case 0:  return  descr != null ? descr.getVendor() : translationCore.translate("unknown");
                case 1:  return  descr != null ? descr.getName() : translationCore.translate("unknown");
                case 2:  return  descr != null ? descr.getVersion() : translationCore.translate("unknown");
                case 3:  return  thisId;
            }
            return null;
        }

        /**
         * A negative row, such as the -1 returned when nothing is selected, gives null. Otherwise
         * the id is the entry at that index of getPluginIDs, so row order follows that list.
         */
        public String getPluginIDAtRow(int row)
        {
            if (row > -1)
            {
                List<String> ids = PluginManager.getInstance().getPluginIDs();
                return ids.get(row);
            }

            return null;
        }
    };

}
