/*
 * A Swing panel that shows a projector update as three status icons, a progress text and a
 * timestamped, scrolling log. A caller first passes the projector's address, type and package to
 * setProjectorData, then calls startUpdate. startUpdate checks that data, resets the indicators,
 * disables three panels through the listener and runs an UpdaterUtil with this panel as its
 * callback, then re-enables the panels. The setProgress, setNbr… and showLogging methods update
 * the display, and log lines build up in a StringBuffer that is copied into the text area on the
 * Swing event thread.
 */
package com.ralletor.ptoolset.projectortoolset.action.update;

import com.ralletor.afw.log.Logger;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.plugin.common.flm.updater.updatepkg.UpdatePackage;
import com.ralletor.ptoolset.projectortoolset.ProjectorToolsetModule;
import com.ralletor.util.ui.ImageLoader;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Panel showing the update progress and the update log.
 */
@SuppressWarnings("serial")
public class IntuitiveLogPanel extends JPanel implements UpdaterUtilListener {
    /** The logger. */
    private Logger logger = Logger.getInstanceFor(this);
    /** The Translator. */
    private Translator translationCore = Translator.getInstanceFor(ProjectorToolsetModule.class);
    /** The listener. */
    private IntuitiveUpdateListener listener;
    /** The projector IP. */
    private String projectorIP;
    /** The projector type. */
    private String projectorType;
    /** The UpdatePackage. */
    private UpdatePackage updatePackage;
    /** The progress 01. */
    private JLabel progress01;
    /** The progress 02. */
    private JLabel progress02;
    /** The progress 03. */
    private JLabel progress03;
    /** The progress indicator. */
    private JLabel progressIndicator;
    /** The install output. */
    private JLabel installOutput;
    /** The log output field. */
    private JTextArea logOutput;
    /** The log text. */
    private StringBuffer logText  = new StringBuffer();
    /** The formatter. */
    private SimpleDateFormat formatter;
    /** The grey icon.  */
    private ImageIcon iconGrey;
    /** The icon waiting. */
    private ImageIcon iconWaiting;
    /** The icon OK. */
    private ImageIcon iconOK;

    /** The nbr of sequences to be installed. */
    private int nbrOfSequencesToBeInstalled;
    /** The nbr of files to be transferred. */
    private int nbrOfFilesToBeTransferred;
    /** The current sequence installing. */
    private int currentSequenceInstalling = 0;
    /** The current file transferring. */
    private int currentFileTransferring = 0;

    /**
     * The Constructor.
     *
     */
    public IntuitiveLogPanel(IntuitiveUpdateListener listener) {
        // The listener is kept for two uses: startUpdate calls changePanelState on it, and it is
        // also handed to each UpdaterUtil.
        this.listener = listener;
        this.setOpaque(false);
        // initUI loads the icons before it builds the progress panel, so the three status labels
        // start with a non-null grey icon.
        initUI();
    }

    /**
     * Sets the projector data.
     *
     * @param projectorIP the new projector data
     * @param projectorType the projectorType
     * @param updatePackage the updatePackage
     */
    public void setProjectorData(String projectorIP, String projectorType, UpdatePackage updatePackage) {
        // An invalid argument throws IllegalArgumentException and leaves the earlier data
        // unchanged; an empty string is rejected just like null. The same message also goes to the
        // on-screen log, but only once the event thread runs the queued entry.
        if ((projectorIP == null) || (projectorIP.length() == 0)) {
        	showLogging("The projectorIP should not be empty or null.");
            throw new IllegalArgumentException("The projectorIP should not be empty or null.");
        }
        if ((projectorType == null) || (projectorType.length() == 0)) {
        	showLogging("The projectorType should not be empty or null.");
            throw new IllegalArgumentException("The projectorType should not be empty or null.");
        }
        if (updatePackage == null) {
        	showLogging("The updatePackage should not be null.");
           throw new IllegalArgumentException("The updatePackage should not be null.");
        }
        // The fields are assigned only after all three checks pass, so a call that fails never
        // stores half of its data.
        this.projectorIP = projectorIP;
        this.projectorType = projectorType;
        this.updatePackage = updatePackage;
    }
    /**
     * Inits the ui.
     */
    private void initUI() {
        this.setLayout(new GridBagLayout());
        // These icons are read by getProgressPanel, setProgress and startUpdate, so they must be
        // loaded before getProgressPanel is called further down.
        iconGrey = ImageLoader.getImageIcon("/images/bullet_ball_glass_grey.png");
        iconWaiting = ImageLoader.getImageIcon("/images/wait.gif");
        iconOK = ImageLoader.getImageIcon("/images/bullet_ball_glass_green.png");
        // The pattern gives each log line a timestamp down to the millisecond. The formatter is
        // only used inside the Runnable that showLogging queues, so it always runs on the event
        // dispatch thread.
        formatter = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss:SSS");
        // This first call to getLogOutput creates the text area lazily; every later access goes
        // through the same getter.
        JScrollPane scrollPane = new JScrollPane(getLogOutput());
        scrollPane.setBorder(new TitledBorder(translationCore.translate("Update log")));
        scrollPane.setPreferredSize(new Dimension(820, 200));
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBackground(Color.YELLOW);
        // row is pre-incremented before use, so the header controls sit in grid row 1 and the log
        // scroll pane in row 2.
        int row = 0;
        installOutput = new JLabel(translationCore.translate("Installing..."));
        installOutput.setPreferredSize(new Dimension(250, 25));
        JButton clearLog = new JButton(translationCore.translate("Clear"));
        clearLog.setToolTipText(translationCore.translate("Clears the log"));

        // The button's action runs on the event thread, the same thread that runs showLogging's
        // appends, so a clear and an append never interleave.
        clearLog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearLog();
            }
        });

        // We add the installation title label and its output.
        add(installOutput, new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        // We add the progress panel.
        add(getProgressPanel(), new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        // We add the clear button
        add(clearLog, new GridBagConstraints(2, row, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(10, 5, 0, 2), 0, 0));
        // We add the update log.
        add(scrollPane, new GridBagConstraints(0, ++row, 3, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
    }

    /**
     * Gets the progress panel.
     *
     * @return the progress panel
     */
    private JPanel getProgressPanel() {
        JPanel progressPanel = new JPanel();
        progressPanel.setOpaque(false);

        // The labels map to setProgress levels: level 1 drives progress01, level 2 drives
        // progress02, and levels 3 to 5 all drive progress03.
        progress01 = new JLabel();
        progress02 = new JLabel();
        progress03 = new JLabel();
        Dimension dim = new Dimension(20, 25);
        progress01.setPreferredSize(dim);
        progress02.setPreferredSize(dim);
        progress03.setPreferredSize(dim);

        progressIndicator = new JLabel("Getting versions from device");
        progress01.setIcon(iconGrey);
        progress02.setIcon(iconGrey);
        progress03.setIcon(iconGrey);

        progressPanel.add(progress01, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        progressPanel.add(progress02, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        progressPanel.add(progress03, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        progressPanel.add(progressIndicator, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        return progressPanel;
    }
    /**
     * Clears the log.
     */
    private void clearLog() {
        // A new buffer replaces the old one. Log entries queued after the clear start from an
        // empty log instead of bringing back the cleared text.
        logText = new StringBuffer();
        this.getLogOutput().setText("");
    }

    /**
     * Gets the log output.
     *
     * @return the log output
     */
    private JTextArea getLogOutput() {
        // The area is created on first request, and clearLog, showLogging and startUpdate all
        // reach it through this getter.
        if (logOutput == null) {
            logOutput = new JTextArea();
            logOutput.setEditable(false);
            logOutput.setOpaque(false);
            logOutput.setFont(new Font("Courier", Font.PLAIN, 12));
        }
        return logOutput;
    }

    /**
     * Start the update.
     *
     * @throws UpdaterException
     */
    public void startUpdate() throws UpdaterException {
        // These checks throw IllegalStateException because they only fail when setProjectorData
        // has not yet completed successfully.
        if ((projectorIP == null) || (projectorIP.length() == 0)) {
            throw new IllegalStateException("The projectorIP should not be empty or null.");
         }
         if ((projectorType == null) || (projectorType.length() == 0)) {
             throw new IllegalStateException("The projectorType should not be empty or null.");
         }
        if (updatePackage == null) {
           throw new IllegalStateException("The updatePackage should not be null.");
        }
        // The text area gets its own wait cursor because the panel's cursor does not show while
        // the pointer is over the log.
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        this.getLogOutput().setCursor(new Cursor(Cursor.WAIT_CURSOR));
    	// The three panels are disabled for the length of the run, and the lines after the update
    	// enable them again.
    	listener.changePanelState(IntuitiveUpdatePanel.PANEL_01, false);
    	listener.changePanelState(IntuitiveUpdatePanel.PANEL_02, false);
    	listener.changePanelState(IntuitiveUpdatePanel.PANEL_03, false);
    	// The indicators and both counters are reset so that a second run starts from "Getting
    	// versions" and from file and sequence 0. The planned totals are not reset and keep their
    	// last values.
    	progressIndicator.setText("Getting versions from device");
        progress01.setIcon(iconGrey);
        progress02.setIcon(iconGrey);
        progress03.setIcon(iconGrey);
        currentFileTransferring = 0;
        currentSequenceInstalling = 0;
        installOutput.setText("Updating a " + projectorType + " on [" + projectorIP + "]");
        // Each run builds a new UpdaterUtil and passes this panel as its callback.
        UpdaterUtil updaterUtil = new UpdaterUtil(this, listener, projectorIP, projectorType, updatePackage);
        String deviceId = updaterUtil.getDeviceIdForProjectorType(projectorType);
        // The update only starts if the package's description supports the device id mapped from
        // the projector type. Otherwise only a debug message is written, and the on-screen log
        // shows nothing.
        if (updaterUtil.checkUpdatePackageSupportsDeviceID(updatePackage.getUpdateDescription(), deviceId)) {
            logger.debug("-- OK to update");
            try {
                // This runs on the calling thread. If that is the event dispatch thread, the
                // entries queued by showLogging cannot appear until this method returns.
                updaterUtil.startUpdate();
            } catch (UpdaterException exc) {
                // An UpdaterException from the run is logged and swallowed, so the panels and
                // cursors below are still restored.
                logger.error(exc.getMessage(), exc);
            }
        } else {
            logger.debug("-- NOK to update, the projector [" + projectorType +
                    "] is not supported by install package [" + updatePackage.getName() + "]");
        }
    	listener.changePanelState(IntuitiveUpdatePanel.PANEL_01, true);
    	listener.changePanelState(IntuitiveUpdatePanel.PANEL_02, true);
    	listener.changePanelState(IntuitiveUpdatePanel.PANEL_03, true);
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        this.getLogOutput().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Shows the logging message.
     *
     * @param messageToLog
     *            the message to log
     */
    public void showLogging(String messageToLog) {
        // The Thread object is never started. invokeLater only calls its run method on the event
        // dispatch thread.
        Thread starter = new Thread() {
            @Override
            public void run() {
                // The timestamp is taken when the queued Runnable runs, not when showLogging was
                // called.
                String formattedTime = formatter.format(new Date());
                logText.append(formattedTime);
                logText.append(" ");
                logText.append(messageToLog);
                logText.append("\n");
                // The whole buffer is written back into the area for each message, so each update
                // costs more as the log grows, until clearLog resets it.
                getLogOutput().setText(logText.toString());
            }
        };
        SwingUtilities.invokeLater(starter);
    }

    /**
     * Sets the progress.
     *
     * @param progressLevel
     *            the new progress
     * @param isOK
     *            the is ok
     */
    public void setProgress(int progressLevel, boolean isOK) {
        // isOK picks the green icon; otherwise the animated waiting icon is used.
        ImageIcon tmpIcon = iconWaiting;
        if (isOK) {
            tmpIcon = iconOK;
        }

        if (progressLevel == 1) {
            progress01.setIcon(tmpIcon);
            progressIndicator.setText("Getting versions from device");
        } else if (progressLevel == 2) {
            progress02.setIcon(tmpIcon);
            progressIndicator.setText("Running dependant tasks");
        } else if (progressLevel == 3) {
            progress03.setIcon(tmpIcon);
            // Each level-3 call counts one more file before the comparison. With 2 files planned,
            // the first call shows "1/2", the second "2/2", and the third finds 3 > 2 and shows
            // plain "Transferring files". While a count is shown, the icon is forced to waiting
            // whatever isOK says.
            if (nbrOfFilesToBeTransferred >= ++currentFileTransferring) {
                progressIndicator.setText("Transferring files " + currentFileTransferring + "/" +
                        nbrOfFilesToBeTransferred);
                progress03.setIcon(iconWaiting);
            } else {
                progressIndicator.setText("Transferring files");
            }
        } else if (progressLevel == 4) {
            progress03.setIcon(tmpIcon);
            // The counter works the same way for sequences. With 3 planned, calls show "1/3" to
            // "3/3" and then "Installing files"; with 0 planned, the first call already shows
            // "Installing files".
            if (nbrOfSequencesToBeInstalled >= ++currentSequenceInstalling) {
                progressIndicator.setText("Installing Sequence " + currentSequenceInstalling + "/" +
                        nbrOfSequencesToBeInstalled);
            } else {
                progressIndicator.setText("Installing files");
            }
        } else if (progressLevel == 5) {
            // Level 5 marks the last step. A level outside 1 to 5 matches no branch and changes
            // nothing.
            progress03.setIcon(tmpIcon);
            progressIndicator.setText("Done");

        }
    }

    /**
     * Sets the nbr of sequences to be installed.
     *
     * @param nbrOfSequencesToBeInstalled
     *            the nbrOfSequencesToBeInstalled to set
     */
    public void setNbrOfSequencesToInstall(int nbrOfSequencesToBeInstalled) {
        // This value lasts across runs, since startUpdate resets only the counter, so it should be
        // set before the first level-4 call of each run.
        this.nbrOfSequencesToBeInstalled = nbrOfSequencesToBeInstalled;
    }

    /**
     * Sets the nbr of files to install.
     *
     * @param nbrOfFilesToBeInstalled the nbrOfFilesToBeInstalled to set
     */
    public void setNbrOfFilesToInstall(int nbrOfFilesToBeInstalled) {
        // This total is compared with the file counter on each level-3 call, and it also lasts
        // until set again.
        this.nbrOfFilesToBeTransferred = nbrOfFilesToBeInstalled;
    }
}
