/*
 * Launches the application once per JVM into a fresh temp folder and gives tests helpers that run
 * code on the Swing event thread and search its windows. launch sets the settings.file and
 * user.dir system properties before calling BaseApplication.main, so the program reads and saves
 * its settings in that folder. A static flag makes later launch calls do nothing, so the first
 * caller's settings are the ones used. edt and waitUntil must be called off the event thread; all,
 * find and button walk live components, which the tests do inside edt.
 */
package com.ralletor.ptoolset.projectortoolset;

import com.ralletor.baseapp.BaseApplication;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program once through the host launcher, as a user does, and drives its
 * windows on the event thread.
 */
public class Gui
{
    private static boolean started;

    public static synchronized void launch() throws Exception
    {
        launch(null);
    }

    /** Starts the program once, with that settings file content when given. */
    public static synchronized void launch(String settingsXml) throws Exception
    {
        if (started)
            return;
        File dir = Files.createTempDirectory("ptoolset").toFile();
        // The settings path is set even when no content is given.
        System.setProperty("settings.file", new File(dir, "settings.xml").getPath());
        if (settingsXml != null)
            Files.writeString(new File(dir, "settings.xml").toPath(), settingsXml);
        System.setProperty("user.dir", dir.getPath());
        BaseApplication.main(new String[] {ProjectorToolsetModule.class.getName()});
        // The flag is set only after main returns, so a launch that throws can be tried again.
        started = true;
    }

    /**
     * Runs the call with invokeAndWait and returns its result, or rethrows its Exception on the
     * caller. An Error such as a failed assertion is not captured here; it comes out of
     * invokeAndWait wrapped in an InvocationTargetException. Calling this on the event thread
     * itself makes invokeAndWait throw.
     */
    public static <T> T edt(Callable<T> call) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                result.set(call.call());
            }
            catch (Exception e)
            {
                error.set(e);
            }
        });
        if (error.get() != null)
            throw error.get();
        return result.get();
    }

    public static void later(Runnable r)
    {
        SwingUtilities.invokeLater(r);
    }

    public static void waitUntil(String what, BooleanSupplier condition) throws Exception
    {
        // Checks the condition on the event thread up to 200 times, 50 ms apart, so it gives up
        // after about 10 s with an AssertionError naming what it waited for.
        for (int i = 0; i < 200; i++)
        {
            if (edt(condition::getAsBoolean))
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /** The showing window of that type, waited for. */
    public static <T extends Window> T window(Class<T> type) throws Exception
    {
        AtomicReference<T> found = new AtomicReference<>();
        waitUntil(type.getSimpleName(), () -> {
            // Takes the first showing window of the type in Window.getWindows order; hidden
            // windows are passed over.
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                {
                    found.set(type.cast(w));
                    return true;
                }
            return false;
        });
        return found.get();
    }

    public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> filter)
    {
        List<T> result = new ArrayList<>();
        // Depth-first: each component is tested before its children, and the children of a match
        // are searched too; root itself is never tested.
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c) && filter.test(type.cast(c)))
                result.add(type.cast(c));
            if (c instanceof Container)
                result.addAll(all((Container) c, type, filter));
        }
        return result;
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> filter)
    {
        List<T> found = all(root, type, filter);
        // Returns the first match in that order and fails the test when there is none.
        if (found.isEmpty())
            throw new AssertionError("No " + type.getSimpleName() + " found");
        return found.get(0);
    }

    public static AbstractButton button(Container root, String text)
    {
        // Exact text match; a button with null text never matches.
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }
}
