// Stand-in for the host framework's bug report attachment: a named file sent with a report.
package com.ralletor.baseapp.bugrep;

public class BugReportAttachment
{
}
