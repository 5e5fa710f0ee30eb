// Stand-in for the toolset's network scan listener.
package com.ralletor.toolset.core.scan;

public interface DeviceScanListener
{
    void onScanEstimatedEffort(int totalEffort);
    void onScanEstimatedDone(int done);
    void onScanIntermediate(DeviceScanner scanner, Exception error);
    void onScanFinished(DeviceScanner scanner, Exception error);
}
