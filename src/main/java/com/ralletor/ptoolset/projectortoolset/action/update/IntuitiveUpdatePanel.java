/*
 * A three-step update wizard that swaps between a device-selection card, a package-selection card
 * and an install-log card inside a CardLayout, with a bold white label naming the current step.
 * The child panels get this panel at construction and report readiness through changePanelState,
 * which enables the Device, Package and Start buttons. Going to the package page hands the device
 * IP and type from the first card to the second. Start asks for confirmation, then passes the IP,
 * type and chosen package to the log card and begins the update there. Cancel asks for
 * confirmation, records the cancellation, disposes the parent dialog and cleans the temporary
 * directory.
 */
package com.ralletor.ptoolset.projectortoolset.action.update;

import com.ralletor.afw.log.Logger;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.baseapp.util.MessageDialog;
import com.ralletor.ptoolset.projectortoolset.ProjectorToolsetModule;
import com.ralletor.util.ui.decorator.BarcoBackgroundPanel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class IntuitiveUpdatePanel extends BarcoBackgroundPanel implements IntuitiveUpdateListener {
	// -- number to identify the phases
	public static final int PANEL_01 = 1;
	/**
	 * These ids are the only values changePanelState accepts: 1 drives the Device button, 2 the
	 * Package button and 3 the Start button.
	 */
	public static final int PANEL_02 = 2;
	public static final int PANEL_03 = 3;

	// -- card names
	private static final String CARD_CONTENT_01_PANEL = "content01";
	/**
	 * Card names are only keys, so every show call must use the same string that was passed to
	 * add; CardLayout.show does nothing for an unknown name.
	 */
	private static final String CARD_CONTENT_02_PANEL = "content02";
	private static final String CARD_CONTENT_03_PANEL = "startInstall";

	// -- logger
	private Logger logger = Logger.getInstanceFor(this);

	// -- translation
	private final static Translator translationCore = Translator.getInstanceFor(ProjectorToolsetModule.class);

	// -- phases
	private String phasePage01 = translationCore.translate("select device");
	/**
	 * The texts are translated once per instance, and the page label switches between them on each
	 * page change.
	 */
	private String phasePage02 = translationCore.translate("select update package");
	private String phaseStart = translationCore.translate("install log");

	// -- buttons
	private JButton cancelButton;
	private JButton page01Button;
	private JButton page02Button;
	private JButton startButton;

	/**
	 * One 100x25 preferred size is shared by all four buttons; initUI assigns it before
	 * createButtonPanel builds them.
	 */
	private Dimension buttonDimension;

	/**
	 * The page label is created lazily by getPageDisplay during initUI, so every later call
	 * returns the same label.
	 */
	private JLabel pageDisplay;

	// -- for the content panel in the intuitiveLayout
	private CardLayout contentCardLayout;
	/**
	 * These are assigned only in getContentPanel, so showPage01, showPage02 and doStart depend on
	 * initUI having already run, which the constructor ensures.
	 */
	private JPanel contentPanel;

	/**
	 * Each panel is built once by its getter during initUI; showPage02 and doStart then read these
	 * fields directly.
	 */
	private IntuitiveDeviceSelectionPanel content01Panel;
	private IntuitivePackageSelectionPanel content02Panel;
	private IntuitiveLogPanel content03Panel;

	// -- if the update was cancelled
	private boolean isCancelled = false;

	// -- parent
	private IntuitiveUpdateDialog parent;

	// ---
	// Constructor
	// ---
	public IntuitiveUpdatePanel(final IntuitiveUpdateDialog parent) {
		// doCancel disposes the parent, and showWarningMessage uses it as the owner of the warning
		// dialog.
		this.parent = parent;
		initUI();
	}

	// ---
	// Initialize the user interface
	// ---
	private void initUI() {
		// The size must exist before createButtonPanel runs at the end of initUI, because each
		// button getter applies it.
		buttonDimension = new Dimension(100, 25);

		// ---
		// -- the layout
		// ---
		this.setLayout(new GridBagLayout());

		// ---
		// -- the individual panels
		// ---
		int row = 0;

		// -- select phase display
		JLabel pageDisplay = getPageDisplay();
		// row is incremented before each add, so the label, the cards and the buttons go into grid
		// rows 1, 2 and 3, stacked top to bottom.
		row++;
		this.add(pageDisplay, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(25, 20, 0, 0), 0, 0));

		// -- the device/update/log panel
		JPanel contentPanel = getContentPanel();
		row++;
		// The card area spans three columns, and its 90-pixel bottom inset keeps space between the
		// cards and the buttons.
		this.add(contentPanel, new GridBagConstraints(0, row, 3, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(30, 10, 90, 10), 0, 0));

		// -- the main buttons
		JPanel panel = createButtonPanel();
		row++;
		// weightx 1 lets the button row take the spare width, with a 150-pixel right inset.
		this.add(panel, new GridBagConstraints(0, row, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 150), 0, 0));

	}

	// ---------------------------------------------------------------
	// Initialize the phase display, e.g. select device, etc
	// ---------------------------------------------------------------
	private JLabel getPageDisplay() {
		// The label starts with the first step's text, which matches the card shown first.
		if (pageDisplay == null) {
			pageDisplay = new JLabel(phasePage01);
			pageDisplay.setOpaque(false);
			pageDisplay.setFont(new Font("arial", Font.BOLD, 18));
			pageDisplay.setForeground(Color.WHITE);
		}
		return pageDisplay;
	}

	// --------------------------------------------------
	// Initialize the three panels select/update/log panel
	// --------------------------------------------------
	private JPanel getContentPanel() {
		contentCardLayout = new CardLayout();

		contentPanel = new JPanel();
		contentPanel.setLayout(contentCardLayout);
		contentPanel.setOpaque(false);

		contentPanel.add(CARD_CONTENT_01_PANEL, getContent01Panel());
		contentPanel.add(CARD_CONTENT_02_PANEL, getContent02Panel());
		contentPanel.add(CARD_CONTENT_03_PANEL, getContent03Panel());

		// The device card is shown first, which matches the label's initial text and the disabled
		// Device button.
		contentCardLayout.show(contentPanel, CARD_CONTENT_01_PANEL);

		return contentPanel;
	}

	/* the select device panel */
	private JPanel getContent01Panel() {
		if (content01Panel == null) {
			content01Panel = new IntuitiveDeviceSelectionPanel(this);
		}
		return content01Panel;
	}

	/* the select package panel */
	private JPanel getContent02Panel() {
		if (content02Panel == null) {
			content02Panel = new IntuitivePackageSelectionPanel(this);
		}
		return content02Panel;
	}

	/* the update panel */
	private JPanel getContent03Panel() {
		if (content03Panel == null) {
			content03Panel = new IntuitiveLogPanel(this);
		}
		return content03Panel;
	}

	// --------------------
	// Initialize the buttons
	// --------------------
	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		buttonPanel.setOpaque(false);

		// The navigation group sits in column 1 with weightx 1 and takes the free width, which
		// pushes Cancel in column 2 to the east edge.
		buttonPanel.add(createNavigationButtonPanel(), new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), 0, 0));
		buttonPanel.add(getCancelButton(), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 10), 0, 0));
		return buttonPanel;
	}

	/* the buttons to navigate between the different panels */
	private JPanel createNavigationButtonPanel() {
		JPanel navigationButtonPanel = new JPanel();
		navigationButtonPanel.setLayout(new GridBagLayout());
		navigationButtonPanel.setOpaque(false);

		navigationButtonPanel.add(getPage01Button(), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 70, 0, 0), 0, 0));
		navigationButtonPanel.add(getPage02Button(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		navigationButtonPanel.add(getStartButton(), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

		return navigationButtonPanel;
	}

	/* the cancel button */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(translationCore.translate("Cancel"));
			cancelButton.setPreferredSize(buttonDimension);
			cancelButton.setToolTipText(translationCore.translate("Cancel the update"));
			cancelButton.setMnemonic('c');
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					doCancel();
				}
			});
		}
		return cancelButton;
	}

	/* the device button */
	private JButton getPage01Button() {
		if (page01Button == null) {
			page01Button = new JButton(translationCore.translate("Device"));
			page01Button.setPreferredSize(buttonDimension);
			page01Button.setToolTipText(translationCore.translate("Select a device to update"));
			page01Button.setMnemonic('d');
			// Device starts disabled and is enabled by changePanelState(PANEL_01, true) or by
			// moving to the package page.
			page01Button.setEnabled(false);
			page01Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					showPage01();
				}
			});
		}
		return page01Button;
	}

	/* the package button */
	private JButton getPage02Button() {
		if (page02Button == null) {
			page02Button = new JButton(translationCore.translate("Package"));
			page02Button.setPreferredSize(buttonDimension);
			page02Button.setToolTipText(translationCore.translate("Select an update package"));
			page02Button.setMnemonic('p');
			// Package starts disabled until changePanelState(PANEL_02, true) or showPage01 enables
			// it.
			page02Button.setEnabled(false);
			page02Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					showPage02();
				}
			});
		}
		return page02Button;
	}

	/* the start button */
	private JButton getStartButton() {
		if (startButton == null) {
			startButton = new JButton(translationCore.translate("Start"));
			startButton.setPreferredSize(buttonDimension);
			startButton.setToolTipText(translationCore.translate("Start the update"));
			startButton.setMnemonic('s');
			// Start is enabled only through changePanelState(PANEL_03, true), and no navigation
			// method here changes it.
			startButton.setEnabled(false);
			startButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					doStart();
				}
			});
		}
		return startButton;
	}

	// ---------------------------
	// the cancel event
	// ---------------------------
	private void doCancel() {
		// Only OK goes on; Cancel or closing the confirm window leaves the wizard open and
		// unchanged.
		int choice = JOptionPane.showConfirmDialog(this, translationCore.translate("Cancel the update procedure?"),
				"Cancel", JOptionPane.OK_CANCEL_OPTION);
		if (choice == JOptionPane.OK_OPTION) {
			// The flag is set before the dialog is disposed, so isUpdateCancelled already returns
			// true when the dispose runs.
			setCancelled();
			parent.dispose();

			new UpdaterUtil().cleanTempDirectory();
		}
	}

	public void setCancelled() {
		isCancelled = true;
	}

	// ---------------------------
	// show select device panel
	// ---------------------------
	private void showPage01() {
		// The device page disables its own button and enables Package so the user can move forward
		// again.
		contentCardLayout.show(contentPanel, CARD_CONTENT_01_PANEL);
		getPageDisplay().setText(phasePage01);

		getPage01Button().setEnabled(false);
		getPage02Button().setEnabled(true);
		getContent01Panel().repaint();
	}

	// ---------------------------
	// show select package panel
	// ---------------------------
	private void showPage02() {
		contentCardLayout.show(contentPanel, CARD_CONTENT_02_PANEL);
		// The IP and type are copied again on every visit, so a changed device choice reaches the
		// package panel.
		content02Panel.setProjectorData(content01Panel.getProjectorIP(), content01Panel.getProjectorType());
		getPageDisplay().setText(phasePage02);

		getPage01Button().setEnabled(true);
		getPage02Button().setEnabled(false);
		getContent02Panel().repaint();
	}

	// ---------------------------
	// Start the update and show the progress
	// ---------------------------
	private void doStart() {
		// Declining leaves every page and button unchanged, but the repaint at the end of this
		// method still runs.
		int choice = JOptionPane.showConfirmDialog(this, translationCore.translate("Start with the update procedure?"),
				"Start", JOptionPane.OK_CANCEL_OPTION);
		if (choice == JOptionPane.OK_OPTION) {
			// ---
			// -- use the EDT
			// ---
			SwingUtilities.invokeLater(new Runnable() {

				// The Runnable is queued on the event thread, so the card switch and startUpdate
				// run after this handler returns, and after the log-panel repaint below.
				@Override
				public void run() {
					// Show the third page
					contentCardLayout.show(contentPanel, CARD_CONTENT_03_PANEL);

					// Set the required data
					content03Panel.setProjectorData(content01Panel.getProjectorIP(), content01Panel.getProjectorType(),
							content02Panel.getUpdatePackage());

					// Set the intuitive dialog (eg title etc)
					getPageDisplay().setText(phaseStart);
					// Both page buttons are enabled once the update starts, so the user can return
					// to either earlier step.
					getPage01Button().setEnabled(true);
					getPage02Button().setEnabled(true);

					// start the update
					try {
						// A failure here is only logged, and the wizard stays on the log card.
						content03Panel.startUpdate();
					} catch (UpdaterException e) {
						logger.error(e.getMessage());
					}
				}
			});
		}

		// refresh the log panel
		getContent03Panel().repaint();
	}

	// ---
	// Change the panel state (enable, disable, etc)
	// ---
	@Override
	public void changePanelState(final int panelId, final boolean isOK) {
		// -- check the intuitive panel
		if (panelId != PANEL_01 && panelId != PANEL_02 && panelId != PANEL_03) {
			// Any id other than 1, 2 or 3, such as 0, is rejected before any button changes.
			throw new IllegalArgumentException("The panel '" + panelId + "' is not supported");
		}

		// -- set the correct navigation panel info
		if (panelId == PANEL_01) {
			// isOK goes straight to setEnabled, so a later report of false disables the button
			// again.
			getPage01Button().setEnabled(isOK);
		} else if (panelId == PANEL_02) {
			getPage02Button().setEnabled(isOK);
		} else if (panelId == PANEL_03) {
			getStartButton().setEnabled(isOK);
		}
	}

	// ---
	// Show a popup to inform the user
	// ---
	@Override
	public void showWarningMessage(final String message) {
		// The dialog is modal and owned by the parent, so this call blocks until the user closes
		// the warning.
		MessageDialog dialog = MessageDialog.createWarningDialog(message, parent);
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	// ---
	// Check if the update was cancelled
	// ---
	public boolean isUpdateCancelled() {
		// This returns true only after setCancelled has run, either from doCancel or from an
		// outside caller.
		return isCancelled;
	}
}
