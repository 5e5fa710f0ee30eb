// Stand-in for the host framework's bug report attachment: a named file sent with a report.
package com.ralletor.baseapp.bugrep;

import java.io.File;

public class BugReportAttachment
{
    private final File file;

    public BugReportAttachment(File file) { this.file = file; }

    public File getFile() { return file; }
}
