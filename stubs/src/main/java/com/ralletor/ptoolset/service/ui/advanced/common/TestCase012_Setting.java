// Stand-in for the host's registered boolean setting: label, key, default, category and description.
package com.ralletor.ptoolset.service.ui.advanced.common;

public class TestCase012_Setting
{
    public final String label;
    public final String key;
    public final boolean defaultValue;
    public String category = "";
    public String description = "";

    TestCase012_Setting(String label, String key, boolean defaultValue)
    {
        this.label = label;
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
