// Stand-in for the host framework's Preferences dialog: a tab per category of the registered boolean
// settings (a checkbox each) and a tab per registered PropertiesTabPane. OK writes and saves them.
package com.ralletor.baseapp.properties;

import com.ralletor.afw.Framework;
import com.ralletor.baseapp.BaseApplication;
import com.ralletor.baseapp.settings.Settings;
import com.ralletor.baseapp.util.CustomizableButtonDialog;
import com.ralletor.ptoolset.service.ui.advanced.common.TestCase012;
import com.ralletor.ptoolset.service.ui.advanced.common.TestCase012_Setting;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PreferencesDialog extends CustomizableButtonDialog
{
    private final Map<TestCase012_Setting, JCheckBox> boxes = new LinkedHashMap<>();

    public PreferencesDialog()
    {
        super(Framework.getParentFrame(), "Preferences", true);
        JTabbedPane tabs = new JTabbedPane();
        Map<String, JPanel> categories = new LinkedHashMap<>();
        for (TestCase012_Setting setting : TestCase012.getSettings())
        {
            JPanel panel = categories.computeIfAbsent(setting.category, c -> {
                JPanel p = new JPanel();
                p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
                tabs.add(c, p);
                return p;
            });
            JCheckBox box = new JCheckBox(setting.label, TestCase012.getValue(setting));
            box.setToolTipText(setting.description);
            panel.add(box);
            boxes.put(setting, box);
        }
        for (PropertiesTabPane pane : BaseApplication.getPropertiesTabPanes())
        {
            pane.refreshUI();
            tabs.add(pane.getTitle(), pane);
        }
        getContentPane().add(tabs, BorderLayout.CENTER);
        setButtons(9);
        pack();
        Framework.getMainWindow().center(this);
    }

    @Override
    protected void onButtonPressed(int button)
    {
        if (button == 1)
        {
            for (Map.Entry<TestCase012_Setting, JCheckBox> e : boxes.entrySet())
                Settings.getInstance().setSettingAsOnOff(e.getKey().key, e.getValue().isSelected());
            try
            {
                for (PropertiesTabPane pane : BaseApplication.getPropertiesTabPanes())
                    pane.apply(false);
                Settings.getInstance().save();
            }
            catch (Exception ex)
            {
                getLogger().error("Could not apply the preferences", ex);
            }
        }
        closeDialog();
    }

    @Override
    protected void onKeyPressed(int key)
    {
    }
}
