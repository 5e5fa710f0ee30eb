/*
 * Starts the main class standin.ProjectorStandIn in a separate JVM, using this JVM's java binary
 * and class path plus the given arguments, and blocks until the process reports that it is
 * listening. close destroys the process and waits for it to end.
 */
package com.ralletor.ptoolset.projectortoolset;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: runs the device stand-in as its own process, as the README starts it.
 */
public class StandIn implements AutoCloseable
{
    private final Process process;

    public StandIn(String... args) throws Exception
    {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "standin.ProjectorStandIn"));
        cmd.addAll(Arrays.asList(args));
        process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // The first output line must start with "listening", otherwise the constructor throws;
        // with both --serial-port and --ip given, one more start line is read and discarded.
        String line = out.readLine();
        if (line == null || !line.startsWith("listening"))
            throw new IllegalStateException("stand-in did not start: " + line);
        if (Arrays.asList(args).contains("--serial-port") && Arrays.asList(args).contains("--ip"))
            out.readLine();
        // The rest of the output is drained on a background thread so that a full output pipe
        // cannot stall the process.
        new Thread(() -> out.lines().forEach(l -> {})).start();
    }

    @Override
    public void close() throws Exception
    {
        process.destroy();
        process.waitFor();
    }
}
