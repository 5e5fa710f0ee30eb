// Stand-in for the host framework's About dialog base: system settings table, child dialogs, and
// onShow/onHide hooks around setVisible.
package com.ralletor.afw.ui;

import com.ralletor.afw.Framework;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class AboutDialog extends DefaultKeyTrappingDialog
{
    protected SystemSettingsTableModel systemSettingsModel;
    protected JPanel systemPanel;

    public AboutDialog(String title)
    {
        super(Framework.getParentFrame(), title);
    }

    protected void createPanels()
    {
        systemPanel = new JPanel(new BorderLayout());
        systemPanel.add(new JScrollPane(new JTable(systemSettingsModel)), BorderLayout.CENTER);
    }

    protected void addSystemSetting(String name, String value)
    {
        systemSettingsModel.rows.add(new String[] {name, value});
        systemSettingsModel.fireTableDataChanged();
    }

    protected DefaultKeyTrappingDialog createChildDialog(String title, JPanel panel)
    {
        DefaultKeyTrappingDialog dlg = new DefaultKeyTrappingDialog(this, title);
        dlg.setModal(true);
        dlg.getContentPane().add(panel, BorderLayout.CENTER);
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        return dlg;
    }

    @Override
    public void setVisible(boolean visible)
    {
        if (visible)
            onShow();
        else
            onHide();
        super.setVisible(visible);
    }

    protected void onShow() {}
    protected void onHide() {}
    protected void onTranslate() {}

    public static class SystemSettingsTableModel extends AbstractTableModel
    {
        private final List<String[]> rows = new ArrayList<>();

        public SystemSettingsTableModel(AboutDialog owner) {}

        public int getRowCount() { return rows.size(); }
        public int getColumnCount() { return 2; }
        public String getColumnName(int col) { return col == 0 ? "Setting" : "Value"; }
        public Object getValueAt(int row, int col) { return rows.get(row)[col]; }
    }
}
