// Stand-in for the host framework's BugReportable: a module that adds its details to a bug report.
package com.ralletor.baseapp.bugrep;

public interface BugReportable
{
    BugReportAttachment[] getReportAttachments();
    String getReportInfo();
}
