/*
 * Writes every file of the example folder into the zip under one top-level folder entry, applying
 * text replacements only to updatedescription.xml. Separately, versions() opens a socket to a
 * device, sends one command line and returns the single reply line.
 */
package com.ralletor.ptoolset.projectortoolset.action.update;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test helper: update package zips made from the example package in stubs/packages, and the
 * versions a device stand-in reports.
 */
public class Packages
{
    /**
     * The path is relative, so it resolves against the working directory the tests run in.
     */
    public static final Path EXAMPLE = Path.of("stubs/packages/PRJ-100_2.0");

    /** The example package zipped as dir/zipName, with each pair of texts of its description replaced. */
    public static File zip(File dir, String zipName, String... fromTo) throws Exception
    {
        File zip = new File(dir, zipName);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            for (File f : EXAMPLE.toFile().listFiles())
            {
                out.putNextEntry(new ZipEntry("PRJ-100_2.0/" + f.getName()));
                byte[] data = Files.readAllBytes(f.toPath());
                if (f.getName().equals("updatedescription.xml"))
                {
                    String xml = new String(data, StandardCharsets.UTF_8);
                    // Pairs are applied in order with plain String.replace, so each pair sees the
                    // result of the earlier ones, a from-text that is absent changes nothing, and
                    // an odd count throws at fromTo[i + 1].
                    for (int i = 0; i < fromTo.length; i += 2)
                        xml = xml.replace(fromTo[i], fromTo[i + 1]);
                    data = xml.getBytes(StandardCharsets.UTF_8);
                }
                out.write(data);
            }
        }
        return zip;
    }

    public static String versions(String ip, int port) throws Exception
    {
        try (Socket s = new Socket(ip, port))
        {
            // Auto-flush makes println send the command at once; the reply is a single line such
            // as app.bin=1.0 and boot.bin=1.0 separated by a tab.
            new PrintWriter(s.getOutputStream(), true).println("VERSIONS");
            return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
        }
    }
}
