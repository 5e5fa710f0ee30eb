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

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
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

/**
 * This class generates the about dialog for the application.
 *
 */
public class ProjectorToolsetAboutDialog  extends AboutDialog {

	private static final long serialVersionUID = -2751585789762453431L;

	/**
	 * Used only to report a plug-in about file that could not be loaded.
	 */
	private Logger logger = Logger.getInstanceFor(this);

	private static Translator translationCore = Translator.getInstanceFor(ProjectorToolsetModule.class);

	// pre-cache frequently used resources for faster access
	private static String resPluginDetailsTl = translationCore.translate("plugin details dlg tl");
	/**
	 * These titles are computed once, in the static initializer, while button labels and column
	 * headers are translated each time their component is built.
	 */
	private static String resModuleDetailsTl = translationCore.translate("module details dlg tl");
	private static String resSystemDetailsTl = translationCore.translate("system details dlg tl");

	private JPanel toolsetPanel;

	private JLabel titleLabel;

	private JLabel versionLabel;

	/**
	 * Guards the one-time build in setVisible; it is never reset, so init, pack and centering run
	 * only once per dialog instance.
	 */
	private boolean isUIConstructed;

	/**
	 * Constructor.
	 */
	public ProjectorToolsetAboutDialog() {
		super(translationCore.translate("about dlg tl"));
	}

	//-------------------------------------------------------------------------
	/**
	 * Make the dialog visible, building the UI on first use.
	 * <p>
	 * @param isVisible
	 */
	@Override
	public void setVisible(boolean isVisible) {
		// The model is assigned before init because init adds rows through addSystemSetting. pack
		// runs after init so the size covers every component, and centering runs after pack so it
		// uses that size; a call with false skips all of this and only hides.
		if (isVisible && !isUIConstructed) {
			systemSettingsModel = new AboutDialog.SystemSettingsTableModel(this);
			init();
			setModal(true);
			setResizable(false);
			pack();
			Framework.getMainWindow().center(this);
			isUIConstructed = true;
		}
		super.setVisible(isVisible);
	}

	//-------------------------------------------------------------------------
	
	/**
	 * Initialize the GUI components of this class.
	 * <p>
	 */
	protected void init() {
		// Everything is placed on one gradient panel that fills the content pane at grid cell 0,0.
		getContentPane().setLayout(new GridBagLayout());

		createPanels();

		ToolsetAppVersionInfo versionInfo = ToolsetCoreModule.getAppVersion();

		// Five system rows are recorded: framework version, release date, user name, user home and
		// working directory.
		addSystemSetting(translationCore.translate("framework version"), versionInfo.getVersion());
		addSystemSetting(translationCore.translate("framework released on"), versionInfo.getReleaseDateString());
		addSystemSetting(translationCore.translate("user name"), System.getProperty("user.name"));
		addSystemSetting(translationCore.translate("user home"), System.getProperty("user.home"));
		addSystemSetting(translationCore.translate("current dir"), System.getProperty("user.dir"));

		//-------------------------------------------------

		ImageIcon icon = ImageLoader.getImageIcon("/images/jtoolset_about.jpg");
		// With a gap of 5, fadeHeight 0 and opacity 0.3, the result is twice the logo height plus
		// 5 pixels tall; a 200 pixel logo becomes 405 pixels.
		BufferedImage buffIm = makeReflectedImage(icon.getImage(), 5, 0, 0.3f);
		icon.setImage(buffIm);
		JLabel imageLabel = new JLabel(icon);

		//-------------------------------------------------

		int row = 0; 
		JPanel gradientPanel = new JGradientPanel();
		gradientPanel.setLayout(new GridBagLayout());

		// row becomes 1: the image spans rows 1 and 2 of column 0 (grid height 2), the text panel
		// sits in column 1 row 1, and the buttons go below it in row 2, anchored south.
		row++;
		gradientPanel.add(imageLabel,	new GridBagConstraints(0, row, 1, 2, 0.5, 0.5, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(25,50,5,50), 0, 0));
		gradientPanel.add(getToolsetPanel(), new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,0,0,10), 0, 0));

		JPanel panel = createButtonPanel();
		row++;
		gradientPanel.add(panel,	new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0,10,20,25), 0, 0));

		//-------------------------------------------------
		
		getContentPane().add(gradientPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		//-------------------------------------------------
	}

	/**
	 * Fills its whole area with a vertical gradient from black at the top to a beige at the
	 * bottom. The paint is created at first paint from the height at that moment and reused
	 * afterwards.
	 */
	class JGradientPanel extends JPanel {
	    private GradientPaint gp;

		@Override
		protected void paintComponent(Graphics g) {
			if (gp == null) {
				gp = new GradientPaint(0, 0, Color.BLACK, 0, getHeight(), new Color(238, 223, 204));
			}
			((Graphics2D)g).setPaint(gp);
			g.fillRect(0,0, getWidth(), getHeight());
		}
	}

	/**
	 * Returns a canvas of width by 2*height+gap holding the image on top and a vertically flipped,
	 * partly transparent copy below. The translate and scale map a y drawn into it to
	 * 2*height+gap-y. With height 100 and gap 5, reflection row 0 lands at row 205 (the bottom)
	 * and row 99 at row 106, so its most opaque end sits just under the 5 pixel gap following the
	 * original.
	 */
	private BufferedImage makeReflectedImage(Image image, int gap, int fadeHeight, float topOpacity) {
	    int width = image.getWidth(null);
	    int height = image.getHeight(null);
	    BufferedImage biReflectedImage = new BufferedImage(width, height * 2 + gap, BufferedImage.TYPE_INT_ARGB);

	    Graphics2D g2dRI = biReflectedImage.createGraphics();

	    // Add the real image
	    g2dRI.drawImage(image, 0, 0, null);

	    // Setup to draw the reflection
	    g2dRI.translate(0, 2 * height + gap);
	    // Set up before drawing the reflection so that only the final drawImage of the masked copy
	    // is flipped; the original was already drawn unflipped.
	    g2dRI.scale(1.0, -1.0);

	    // Create the reflection
	    BufferedImage biReflection = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

	    Graphics2D g2dR = biReflection.createGraphics();
	    g2dR.drawImage(image, 0, 0, null);

	    // add transparent mask
	    g2dR.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN));

	    // fadeHeight multiplies the height, so 0 puts the fully transparent end at row 0; alpha
	    // rises to topOpacity at the last row, which the flip then puts closest to the original.
	    GradientPaint gp = new GradientPaint(0, height * fadeHeight, new Color(0F, 0F, 0F, 0F), 0, height, new Color(0F, 0F, 0F, topOpacity));
	    g2dR.setPaint(gp);
	    g2dR.fillRect(0, 0, width, height);

	    g2dR.dispose();

	    g2dRI.drawImage(biReflection, 0, 0, null);

	    g2dRI.dispose();

	    return biReflectedImage;
	}
	
	/**
	 * Creates the panel only on its first call and keeps it. titleLabel and versionLabel are
	 * created here and filled by refreshTitleAndVersion, so this must run before that method.
	 */
	private JPanel getToolsetPanel() {
		if (toolsetPanel == null) {
			toolsetPanel = new JPanel();
			toolsetPanel.setLayout(new BorderLayout());
			toolsetPanel.setOpaque(false);

			titleLabel = new JLabel();
			Font f = titleLabel.getFont();
			// Both fonts take the default label font's name but use fixed sizes: 18 bold for the
			// title, 12 plain for the version.
			titleLabel.setFont(new Font(f.getFontName(), Font.BOLD, 18));
			titleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
			
			versionLabel = new JLabel();
			versionLabel.setFont(new Font(f.getFontName(), Font.PLAIN, 12));
			versionLabel.setHorizontalTextPosition(SwingConstants.LEFT);

			JLabel copyrightLabel = new JLabel(
					translationCore.translate("copyright notice"));
			copyrightLabel.setHorizontalTextPosition(SwingConstants.LEFT);

			JLabel websiteLabel = new JLabel(
					translationCore.translate("website visit invitation"));
			websiteLabel.setHorizontalTextPosition(SwingConstants.LEFT);

			Color fontColor = Color.WHITE;
			titleLabel.setForeground(fontColor);
			versionLabel.setForeground(fontColor);
			copyrightLabel.setForeground(fontColor);
			websiteLabel.setForeground(fontColor);

			// Vertical struts of 10, 20, 10, 5 and 10 pixels space the four lines; the glue takes
			// any extra height at the bottom.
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
			// The horizontal strut in the west slot gives the text a 10 pixel left margin.
			toolsetPanel.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
		}

		return toolsetPanel;
	}

	/**
	 * Builds a single row of four buttons, each with a keyboard mnemonic. The Close button only
	 * hides the dialog, so the built UI is kept for the next time it is shown.
	 */
	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		buttonPanel.setOpaque(false);

		JButton showSystemDetails = new JButton(translationCore.translate("button system details"));
		showSystemDetails.setMnemonic(KeyEvent.VK_S);
		showSystemDetails.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Shows the systemPanel field inherited from AboutDialog, while the module and
				// plugin buttons build a fresh panel on each click so those tables reflect the
				// current state.
				DefaultKeyTrappingDialog dlg = createChildDialog(resSystemDetailsTl, systemPanel);
				dlg.setVisible(true);
			}
		});

		JButton showModuleDetails = new JButton(translationCore.translate("button module details"));
		showModuleDetails.setMnemonic(KeyEvent.VK_M);
		showModuleDetails.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				DefaultKeyTrappingDialog dlg = createChildDialog(resModuleDetailsTl, createModulesTablePanel());
				dlg.setVisible(true);
			}
		});

		JButton showPluginDetails = new JButton(translationCore.translate("button plugin details"));
		showPluginDetails.setMnemonic(KeyEvent.VK_P);
		showPluginDetails.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				DefaultKeyTrappingDialog dlg = createChildDialog(resPluginDetailsTl, createPluginsTablePanel());
				dlg.setVisible(true);
			}
		});

		JButton doClose = new JButton(translationCore.translate("button close"));
		doClose.setMnemonic(KeyEvent.VK_C);
		doClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		// col is incremented before each add, so the buttons occupy columns 1 to 4; Close is set
		// 20 pixels apart, the others 4.
		int col = 0;
		col++;
		buttonPanel.add(showSystemDetails,	new GridBagConstraints(col, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
		col++;
		buttonPanel.add(showModuleDetails,	new GridBagConstraints(col, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,4,0,0), 0, 0));
		col++;
		buttonPanel.add(showPluginDetails,	new GridBagConstraints(col, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,4,0,0), 0, 0));
		col++;
		buttonPanel.add(doClose,			new GridBagConstraints(col, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,20,0,0), 0, 0));

		return buttonPanel;
	}

	/**
	 * Builds a bordered box with the application's version, phase and release date above a
	 * scrolling table of loaded modules.
	 */
	private JPanel createModulesTablePanel() {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

		ToolsetAppVersionInfo versionInfo = ToolsetCoreModule.getAppVersion();
        Box baseAppDetails = new Box(BoxLayout.X_AXIS);
        baseAppDetails.setBorder(new TitledBorder(versionInfo.getAppName()));

        baseAppDetails.add(Box.createVerticalStrut(5));

        ToolsetEntryPanel entryPanel = new ToolsetEntryPanel();
		// If any call in this block throws, a version label and a "(pre v0.9)" field are appended;
		// any fields added before the failure remain in the panel.
		try {
			entryPanel.add(new JLabel(translationCore.translate("version")));
			JTextField tf = new JTextField();
			tf.setText(versionInfo.getVersion()+" " +versionInfo.getPhase());
			tf.setEditable(false);
			entryPanel.add(tf);
			entryPanel.add(new JLabel(translationCore.translate("date")));
			tf = new JTextField();
			String s = versionInfo.getReleaseDateString();
			tf.setText(s);
			tf.setEditable(false);
			entryPanel.add(tf);
		} catch (Exception e) {
			// old version number data < v0.9
			entryPanel.add(new JLabel(translationCore.translate("version")));
			JTextField tf = new JTextField();
			tf.setText("(pre v0.9)");
			tf.setEditable(false);
			entryPanel.add(tf);
		}
        baseAppDetails.add(entryPanel);
        baseAppDetails.add(Box.createVerticalStrut(5));
        baseAppDetails.add(Box.createHorizontalGlue());
        p.add(baseAppDetails);
		p.add(Box.createVerticalStrut(10));

        JPanel subpanel = new JPanel();
        subpanel.setLayout(new BorderLayout());

        ModulesTableModel tableModel = new ModulesTableModel();
        final JTable tab = new JTable(tableModel);
        // Table viewport is 300 by 200; only the last column absorbs width changes beyond the
        // preferred 150 and 100.
        tab.setPreferredScrollableViewportSize(new Dimension(300, 200));
        JScrollPane sp = new JScrollPane(tab);	
        sp.setBorder(new TitledBorder(translationCore.translate("module details title border")));
        subpanel.add(sp, BorderLayout.CENTER);

        tab.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        tab.getColumnModel().getColumn(0).setPreferredWidth(150);
        tab.getColumnModel().getColumn(1).setPreferredWidth(100);

        p.add(subpanel);
		p.add(Box.createVerticalStrut(10));
		p.add(Box.createVerticalGlue());
        return p;
	}

	/**
	 * Reads BaseApplication.getLoadedModules() again on every row count and cell request, with no
	 * caching. getColumnCount reports two headers, so cells show the module id in column 0 and the
	 * version in column 1.
	 */
	class ModulesTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 7569377666810209950L;

		private String[] columnHeader = {
				translationCore.translate("module name column"),
				translationCore.translate("module version column")
				};

		public int getRowCount() {
			return BaseApplication.getLoadedModules().length;
		}
	
		@Override
		public String  getColumnName(int i) {
			// An index outside the header array gives null.
			if (i >= 0 && i < columnHeader.length) {
				return columnHeader[i];
			}
			return null;
		}

		public int getColumnCount() {
			return columnHeader.length;
		}

		public Object getValueAt(int row, int col) {
			BaseModule[] allModules = BaseApplication.getLoadedModules();
			
			switch (col) {
				case 0: return allModules[row].getId();
				case 1: return allModules[row].getVersion();
				case 2: return allModules[row].getDescription();
				default: return null;
			}
		}
	}
	
	/**
	 * Builds a single-selection table of plug-ins and a More info button that opens the selected
	 * plug-in's about file in a child dialog.
	 */
	private JPanel createPluginsTablePanel() {
		JPanel p = new JPanel();
        p.setLayout(new BorderLayout());

        JPanel subpanel = new JPanel();
        subpanel.setLayout(new BorderLayout());

        final PluginsTableModel tableModel = new PluginsTableModel();
        final JTable tab = new JTable(tableModel);
        tab.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tab.setRowSelectionAllowed(true);
        tab.setPreferredScrollableViewportSize(new Dimension(650, 200));
        JScrollPane sp = new JScrollPane(tab);
        sp.setBorder(new TitledBorder(translationCore.translate("plugin details title border")));
        subpanel.add(sp, BorderLayout.CENTER);

        tab.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        tab.getColumnModel().getColumn(0).setPreferredWidth(200);
        tab.getColumnModel().getColumn(1).setPreferredWidth(150);
        tab.getColumnModel().getColumn(2).setPreferredWidth(75);
        tab.getColumnModel().getColumn(3).setPreferredWidth(225);

        p.add(subpanel, BorderLayout.CENTER);

		subpanel = new JPanel();
		JButton b = new JButton(translationCore.translate("button more info"));
		subpanel.add(b);
		p.add(subpanel, BorderLayout.SOUTH);

        b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getSelectedRow returns -1 when nothing is selected; getPluginIDAtRow turns that
				// into null, so the click does nothing.
				String pluginID = tableModel.getPluginIDAtRow(tab.getSelectedRow());
				if (pluginID != null) {
					Component component = null;
					Exception loadError = null;

					PluginDescription descr = PluginManager.getInstance().getPluginDescription(pluginID);

					// No descriptor is handled like a descriptor without an about file.
					File aboutFile = descr != null ? descr.getAboutFile() : null;
					if (aboutFile != null) {
						try {
							HTMLPane pane = new HTMLPane(false);
							pane.showPage(aboutFile.toURL());
							component = pane;
						} catch (Exception ex) {
							loadError = ex;
						}
					} else {
						loadError = new Exception("No information available.");
					}

					// Three outcomes: an about file that loads is shown in an HTMLPane; one that
					// fails to load gives this error panel and a log entry; no about file sets
					// loadError but fails this check, so component stays null and no dialog opens.
					if (loadError!=null && aboutFile!=null) {
						component = new JPanel();
						((JPanel)component).setLayout(new BoxLayout(((JPanel)component), BoxLayout.Y_AXIS));
						((JPanel)component).add(Box.createVerticalStrut(10));
						((JPanel)component).add(new JLabel("Could not load plug-in information."));
						((JPanel)component).add(Box.createVerticalStrut(10));
						((JPanel)component).add(new JLabel("Information: "+loadError.getMessage()));
						((JPanel)component).add(Box.createVerticalStrut(10));
						
						logger.error("Failed to load plug-in info file ["+aboutFile+"]: "+loadError.getMessage());
					}

					if (component != null) {
						// descr is not null here, because component is set only when aboutFile was
						// found, which requires a descriptor.
						String tl = translationCore.translate("more info about plugin %name% dlg tl", new String[]{descr.getName()});
						DefaultKeyTrappingDialog dlg = createChildDialog(tl, (JPanel)component);
				        // The size is set after creation so the page always opens at 640 by 480.
				        dlg.setSize(new Dimension(640, 480));
						dlg.setVisible(true);
					}
				}					
			}
        });
        return p;
	}

	/**
	 * Maps table rows to plug-in ids by position in PluginManager.getPluginIDs() and shows vendor,
	 * name, version and id. When a descriptor is missing, the first three columns show the
	 * translated "unknown" text while the id column still shows the id.
	 */
	class PluginsTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -6635745185950684069L;
		
		private String[] columnHeader = {
				translationCore.translate("plugin vendor column"),
				translationCore.translate("plugin name column"),
				translationCore.translate("plugin version column"),
				translationCore.translate("plugin id column")
				};

		public int getRowCount() {
			return PluginManager.getInstance().getPluginCount();
		}
	
		@Override
		public String getColumnName(int i) {
			if (i >= 0 && i < columnHeader.length) {
				return columnHeader[i];
			}
			return null;
		}

		public int getColumnCount() {
			return columnHeader.length;
		}

		public Object getValueAt(int row, int col) {
			String thisId = getPluginIDAtRow(row);
			if (thisId==null) {
				return null;
			}
			PluginDescription descr = PluginManager.getInstance().getPluginDescription(thisId);
			
			switch (col) {
				case 0: return (descr!=null )?descr.getVendor() :translationCore.translate("unknown");
				case 1: return (descr!=null )?descr.getName() :translationCore.translate("unknown");
				case 2: return (descr!=null )?descr.getVersion() :translationCore.translate("unknown");
				case 3: return thisId;
				default: return null;
			}
		}
		/**
		 * A negative row, such as the -1 of an empty selection, yields null instead of a list
		 * lookup.
		 */
		public String getPluginIDAtRow(int row) {
			if (row > -1) {
				List<String> ids = PluginManager.getInstance().getPluginIDs();
				return ids.get(row);
			}
			return null;
		}
	}
	
	/**
	 * The title uses the version info's application name when it is present and non-empty,
	 * otherwise the translated default name. The version label is the translated version text for
	 * that version, then a space and the phase.
	 */
	private void refreshTitleAndVersion() {
		ToolsetAppVersionInfo versionInfo = ToolsetCoreModule.getAppVersion();

		String s = translationCore.translate("appname projector toolset");
		if (versionInfo!=null && versionInfo.getAppName()!=null && versionInfo.getAppName().length() > 0) {
			s = versionInfo.getAppName();
		}
		titleLabel.setText(s);

		s = translationCore.translate("no version information available");
		if (versionInfo!=null) {
			s = translationCore.translate("version %version%", new String[]{versionInfo.getVersion()});
		}
		versionLabel.setText(s+" "+versionInfo.getPhase());

        onTranslate();
	}

	/**
	 * Adds nothing to the superclass behavior.
	 */
	@Override
	protected void onHide() {
		super.onHide();
	}

	/**
	 * Refreshing on every show keeps the title and version labels current without rebuilding the
	 * dialog.
	 */
	@Override
	protected void onShow() {
		super.onShow();
		refreshTitleAndVersion();
	}
	
}// class
