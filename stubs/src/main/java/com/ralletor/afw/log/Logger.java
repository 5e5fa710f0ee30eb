// Stand-in for the host framework's logger: writes each line to standard error.
package com.ralletor.afw.log;

public class Logger
{
    private final String name;

    private Logger(String name)
    {
        this.name = name;
    }

    public static Logger getInstanceFor(Object owner)
    {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        return new Logger(c.getSimpleName());
    }

    private void log(String level, String msg, Throwable t)
    {
        if (level.equals("DEBUG") && !Boolean.getBoolean("log.debug"))
            return;
        System.err.println(level + " [" + name + "] " + msg);
        if (t != null)
            t.printStackTrace();
    }

    public void debug(String msg) { log("DEBUG", msg, null); }
    public void info(String msg) { log("INFO", msg, null); }
    public void error(String msg) { log("ERROR", msg, null); }
    public void error(String msg, Throwable t) { log("ERROR", msg, t); }
}
