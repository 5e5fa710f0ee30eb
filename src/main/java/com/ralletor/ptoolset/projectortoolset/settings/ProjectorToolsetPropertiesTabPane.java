/*
 * Provides the projector toolset's tab in the properties dialog. The constructor hands its titles
 * to PropertiesTabPane, builds the layout, then refreshes the view.
 */
package com.ralletor.ptoolset.projectortoolset.settings;

import com.ralletor.afw.ui.MultiLingualTitledBorder;
import com.ralletor.baseapp.properties.PropertiesTabPane;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class ProjectorToolsetPropertiesTabPane extends PropertiesTabPane
{

    public ProjectorToolsetPropertiesTabPane()
    {
        super("Projector Toolset", "Projector toolset settings", 
                null);
        initUI();
        // Runs after initUI so the panel's components exist before any refresh.
        refreshUI();
    }

    private void initUI()
    {
        // BoxLayout must be given this same panel as its target, stacking children top to bottom.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        setBorder(new MultiLingualTitledBorder("Projector Toolset Settings"));



        // The glue soaks up spare height, keeping any settings rows pinned to the top.
        add(Box.createVerticalGlue());
    }
    
    @Override
    public void apply(boolean applyLater) throws Exception
    {
    }

    @Override
    public void refreshUI()
    {
    }

}
