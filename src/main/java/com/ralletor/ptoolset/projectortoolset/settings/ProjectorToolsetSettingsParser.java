/*
 * Maps the projector toolset's settings to and from XML under one fixed tag, leaving the work to
 * DefaultSettingsParser.
 */
package com.ralletor.ptoolset.projectortoolset.settings;

import com.ralletor.baseapp.settings.DefaultSettingsParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProjectorToolsetSettingsParser extends DefaultSettingsParser
{
    private static final String PROJECTOR_TOOLSET_TAG = "projectortoolset";
    
    public ProjectorToolsetSettingsParser()
    {
        super(PROJECTOR_TOOLSET_TAG, null);
    }
    
    @Override
    public void setDefaults( )
    {
    }
    
    @Override
    public Element getSettingsXML(Document document)
    {
       // Uses the same tag given to the superclass, so saved and loaded elements match.
       return getSettingsToSaveAsXML(PROJECTOR_TOOLSET_TAG, document);
    }
}
