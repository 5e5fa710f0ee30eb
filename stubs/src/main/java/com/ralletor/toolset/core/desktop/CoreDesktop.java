// Stand-in for the toolset's desktop: holds the configuration graph and refreshes it on a timer.
package com.ralletor.toolset.core.desktop;

import javax.swing.Timer;

public class CoreDesktop
{
    private static final CoreDesktop INSTANCE = new CoreDesktop();

    private final ConfigGraph configGraph = new ConfigGraph();
    private final Timer timer = new Timer(0, e -> refreshGraph(false));

    public static CoreDesktop getInstance() { return INSTANCE; }

    public ConfigGraph getConfigGraph() { return configGraph; }

    public void refreshGraph(boolean full)
    {
        configGraph.refresh();
    }

    /** Refreshes the graph every interval seconds; 0 never. */
    public void setRefreshInterval(int seconds)
    {
        timer.stop();
        if (seconds > 0)
        {
            timer.setDelay(seconds * 1000);
            timer.start();
        }
    }

    public int getRefreshInterval() { return timer.isRunning() ? timer.getDelay() / 1000 : 0; }
}
