// Stand-in for the host framework's older About box base: the same hooks as AboutDialog.
package com.ralletor.afw.ui;

public class AboutBox extends AboutDialog
{
    public AboutBox(String title)
    {
        super(title);
    }
}
