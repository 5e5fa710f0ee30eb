// Stand-in for the host framework's IP field listener.
package com.ralletor.util.ui;

public interface JIPChangeListener
{
    void dataChanged(String data);
}
