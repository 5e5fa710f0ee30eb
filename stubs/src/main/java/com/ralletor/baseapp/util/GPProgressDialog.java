// Stand-in for the host framework's progress dialog: run() shows it (after the start delay) and a timer
// refreshes the bar until progressFinished() closes it.
package com.ralletor.baseapp.util;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class GPProgressDialog extends JDialog implements Runnable
{
    private final JProgressBar bar = new JProgressBar();
    private final JLabel information = new JLabel(" ");
    private volatile int progress;
    private volatile String text = " ";
    private volatile boolean finished;
    private int waitTimeBeforeStart;
    private int updateInterval = 100;

    public GPProgressDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
        getContentPane().add(bar, BorderLayout.CENTER);
        getContentPane().add(information, BorderLayout.SOUTH);
        setSize(400, 90);
    }

    public void setMaximum(int max) { bar.setMaximum(max); }
    public void setWaitTimeBeforeStart(int ms) { waitTimeBeforeStart = ms; }
    public void setUpdateInterval(int ms) { updateInterval = ms; }
    public void increaseProgress(int step) { progress += step; }
    public void updateInformation(String info) { text = info; }

    public void progressFinished()
    {
        finished = true;
    }

    public void run()
    {
        try
        {
            Thread.sleep(waitTimeBeforeStart);
        }
        catch (InterruptedException e)
        {
            return;
        }
        Timer timer = new Timer(updateInterval, e -> {
            bar.setValue(progress);
            information.setText(text);
            if (finished)
            {
                ((Timer) e.getSource()).stop();
                dispose();
            }
        });
        timer.start();
        if (!finished)
            setVisible(true);
    }
}
