// Stand-in for the host's advanced-service registry of boolean settings shown in the Preferences dialog.
package com.ralletor.ptoolset.service.ui.advanced.common;

import com.ralletor.baseapp.settings.Settings;

import java.util.ArrayList;
import java.util.List;

public class TestCase012
{
    private static final List<TestCase012_Setting> SETTINGS = new ArrayList<>();

    public static TestCase012_Setting addSetting(String label, String key, boolean defaultValue)
    {
        TestCase012_Setting setting = new TestCase012_Setting(label, key, defaultValue);
        SETTINGS.add(setting);
        return setting;
    }

    public static List<TestCase012_Setting> getSettings()
    {
        return SETTINGS;
    }

    /** The stored value, or the default while the key is unset. */
    public static boolean getValue(TestCase012_Setting setting)
    {
        String value = Settings.getInstance().getSetting(setting.key);
        return value.isEmpty() ? setting.defaultValue : Settings.getInstance().getSettingAsBoolean(setting.key);
    }
}
