// Stand-in for the toolset's serial scan listener.
package com.ralletor.ptoolset.core.scan;

public interface ProjectorSerialScanListener
{
    void onScanFinished(Exception error);
}
