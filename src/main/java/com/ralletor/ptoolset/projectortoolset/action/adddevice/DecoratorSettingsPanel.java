/*
 * Builds a Swing panel where the user picks where a decorator sits (one of four compass positions)
 * and which items it shows (five check boxes), backed by the shared Settings store. The
 * constructor creates the widgets first and then loads stored values into them. getDecoratorFilter
 * copies the live widget state into a new DecoratorFilter for callers. The Save button writes that
 * same state under the decorator.* keys and persists it. Both paths turn the selected radio button
 * into one of the strings north, east, west or south, and getPreviousSettings turns the stored
 * string back into a selection.
 */
package com.ralletor.ptoolset.projectortoolset.action.adddevice;

import com.ralletor.afw.log.Logger;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.baseapp.settings.Settings;
import com.ralletor.ptoolset.core.util.DecoratorFilter;
import com.ralletor.ptoolset.projectortoolset.ProjectorToolsetModule;
import com.ralletor.util.ui.ImageLoader;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DecoratorSettingsPanel extends JPanel {
	/**
	 * One translator shared by all instances and keyed on the module class; every border title and
	 * check box or radio label is looked up through it.
	 */
	private static final Translator translationCore = Translator.getInstanceFor( ProjectorToolsetModule.class );

	private Logger logger = Logger.getInstanceFor( this );

	/**
	 * The four position buttons join one ButtonGroup in createDecoratorPositionPanel, so at most
	 * one of them is selected at a time.
	 */
	private JRadioButton decoratorPositionNorthInput;
	private JRadioButton decoratorPositionSouthInput;
	private JRadioButton decoratorPositionEastInput;
	private JRadioButton decoratorPositionWestInput;

	/**
	 * Each content check box maps to exactly one decorator.show.* setting and one DecoratorFilter
	 * display flag.
	 */
	private JCheckBox decoratorContentNameInput;
	private JCheckBox decoratorContentConnectionInput;
	private JCheckBox decoratorContentLampPowerInput;
	private JCheckBox decoratorContentActiveFilesInput;
	private JCheckBox decoratorContentDeviceTypeInput;

	public DecoratorSettingsPanel() {
		super();
		// initUI must run before getPreviousSettings, because loading dereferences the widget
		// fields that initUI creates; in the other order those fields would still be null.
		this.initUI();

		// get previous settings to show in UI
		this.getPreviousSettings();
	}

	private void initUI() {
		// row starts at 0 and is pre-incremented, so the position panel lands in grid row 1 and
		// the content panel in row 2.
		int row = 0;
		this.setLayout( new GridBagLayout() );

		JPanel positionPanel = this.createDecoratorPositionPanel();
		this.add( positionPanel, new GridBagConstraints( 1, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		JPanel contentPanel = this.createDecoratorContentPanel();
		// Only the content panel has weights of 1.0, so it absorbs all extra space when the panel
		// grows, while the position panel keeps its preferred height.
		this.add( contentPanel, new GridBagConstraints( 1, ++row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	}

	private JPanel createDecoratorPositionPanel() {
		JPanel panel = new JPanel();
		panel.setLayout( new GridBagLayout() );
		panel.setBorder( BorderFactory.createTitledBorder( translationCore.translate( "decorator.position" ) ) );

		this.decoratorPositionNorthInput = new JRadioButton( translationCore.translate( "decorator.position.north" ) );
		this.decoratorPositionSouthInput = new JRadioButton( translationCore.translate( "decorator.position.south" ) );
		this.decoratorPositionEastInput = new JRadioButton( translationCore.translate( "decorator.position.east" ) );
		this.decoratorPositionWestInput = new JRadioButton( translationCore.translate( "decorator.position.west" ) );

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add( this.decoratorPositionNorthInput );
		buttonGroup.add( this.decoratorPositionSouthInput );
		buttonGroup.add( this.decoratorPositionEastInput );
		buttonGroup.add( this.decoratorPositionWestInput );

		// East stays selected when the stored position matches none of the four names.
		this.decoratorPositionEastInput.setSelected( true );

		// The buttons form a cross: north at column 1 row 1, west and east at columns 0 and 2 of
		// row 2, and south at column 1 row 3.
		int row = 0;
		panel.add( this.decoratorPositionNorthInput, new GridBagConstraints( 1, ++row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		// A plain increment here, because west and east are both placed on this same row.
		row++;
		panel.add( this.decoratorPositionWestInput, new GridBagConstraints( 0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		panel.add( this.decoratorPositionEastInput, new GridBagConstraints( 2, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		panel.add( this.decoratorPositionSouthInput, new GridBagConstraints( 1, ++row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		return panel;
	}

	private JPanel createDecoratorContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout( new GridBagLayout() );
		panel.setBorder( BorderFactory.createTitledBorder( translationCore.translate( "decorator.content" ) ) );

		this.decoratorContentNameInput = new JCheckBox( translationCore.translate( "decorator.content.device.name" ) );
		this.decoratorContentConnectionInput = new JCheckBox(
				translationCore.translate( "decorator.content.connection.settings" ) );
		this.decoratorContentLampPowerInput = new JCheckBox(
				translationCore.translate( "decorator.content.lamp.status" ) );
		this.decoratorContentActiveFilesInput = new JCheckBox(
				translationCore.translate( "decorator.content.active.files" ) );
		this.decoratorContentDeviceTypeInput = new JCheckBox(
				translationCore.translate( "decorator.content.device.type" ) );

		// Clicking Save only persists the current choices through doSaveSettings.
		// getDecoratorFilter reads the live widgets either way, so saving does not change what it
		// returns.
		AbstractAction doSave = new AbstractAction( "Save settings", ImageLoader.getImageIcon(
				"/images/general/save.png", 12, 12 ) ) {
			public void actionPerformed( ActionEvent ae ) {
				doSaveSettings();
			}
		};

		JButton save = new JButton( doSave );
		save.setToolTipText( "Saves the decorator settings" );

		int row = 0;
		panel.add( this.decoratorContentNameInput, new GridBagConstraints( 1, ++row, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		panel.add( this.decoratorContentConnectionInput, new GridBagConstraints( 1, ++row, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		panel.add( this.decoratorContentLampPowerInput, new GridBagConstraints( 1, ++row, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		panel.add( this.decoratorContentActiveFilesInput, new GridBagConstraints( 1, ++row, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		panel.add( this.decoratorContentDeviceTypeInput, new GridBagConstraints( 1, ++row, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		// The button takes row 6, below the five check boxes. Its weights of 1.0 with a CENTER
		// anchor centre it in any leftover space, while the boxes stay pinned to the top left.
		panel.add( save, new GridBagConstraints( 1, ++row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets( 10, 0, 0, 0 ), 0, 0 ) );
		return panel;
	}

	/**
	 * Builds a fresh filter from the widgets on each call, whether or not the choices were saved.
	 * The position is taken from the first selected button, checked in the order north, east,
	 * west, south; if none is selected it stays "". For example, with west selected the filter
	 * gets "west".
	 */
	public DecoratorFilter getDecoratorFilter() {
		DecoratorFilter decoratorFilter = new DecoratorFilter();

		String position = "";

		if ( this.decoratorPositionNorthInput.isSelected() ) {
			position = "north";
		} else if ( this.decoratorPositionEastInput.isSelected() ) {
			position = "east";
		} else if ( this.decoratorPositionWestInput.isSelected() ) {
			position = "west";
		} else if ( this.decoratorPositionSouthInput.isSelected() ) {
			position = "south";
		}

		decoratorFilter.setDisplayPosition( position );
		decoratorFilter.setDisplayActiveFiles( this.decoratorContentActiveFilesInput.isSelected() );
		decoratorFilter.setDisplayConnection( this.decoratorContentConnectionInput.isSelected() );
		decoratorFilter.setDisplayLampPower( this.decoratorContentLampPowerInput.isSelected() );
		decoratorFilter.setDisplayName( this.decoratorContentNameInput.isSelected() );
		decoratorFilter.setDisplayType( this.decoratorContentDeviceTypeInput.isSelected() );

		return decoratorFilter;
	}

	/**
	 * Uses the same button-to-string mapping as getDecoratorFilter, then stores each check box as
	 * an on/off flag under its decorator.show.* key.
	 */
	private void doSaveSettings() {
		String position = "";

		if ( this.decoratorPositionNorthInput.isSelected() ) {
			position = "north";
		} else if ( this.decoratorPositionEastInput.isSelected() ) {
			position = "east";
		} else if ( this.decoratorPositionWestInput.isSelected() ) {
			position = "west";
		} else if ( this.decoratorPositionSouthInput.isSelected() ) {
			position = "south";
		}

		Settings.getInstance().setSetting( "decorator.position", position );

		Settings.getInstance().setSettingAsOnOff( "decorator.show.active.files",
				this.decoratorContentActiveFilesInput.isSelected() );
		Settings.getInstance().setSettingAsOnOff( "decorator.show.connection.settings",
				this.decoratorContentConnectionInput.isSelected() );
		Settings.getInstance().setSettingAsOnOff( "decorator.show.device.name",
				this.decoratorContentNameInput.isSelected() );
		Settings.getInstance().setSettingAsOnOff( "decorator.show.device.type",
				this.decoratorContentDeviceTypeInput.isSelected() );
		Settings.getInstance().setSettingAsOnOff( "decorator.show.lamp.status",
				this.decoratorContentLampPowerInput.isSelected() );

		// A failure to persist is logged and not rethrown, so the Save action shows the user no
		// error. The values set above are not undone here.
		try {
			Settings.getInstance().save();
		} catch ( Exception e ) {
			this.logger.error( "Could not save settings.", e );
		}
	}

	private void getPreviousSettings() {
		// Calls equals on the returned value, so this expects getSetting to give a non-null
		// string. Any value other than the four position names leaves the east default from
		// createDecoratorPositionPanel.
		String storedPosition = Settings.getInstance().getSetting( "decorator.position" );
		if ( storedPosition.equals( "north" ) ) {
			this.decoratorPositionNorthInput.setSelected( true );
		} else if ( storedPosition.equals( "east" ) ) {
			this.decoratorPositionEastInput.setSelected( true );
		} else if ( storedPosition.equals( "south" ) ) {
			this.decoratorPositionSouthInput.setSelected( true );
		} else if ( storedPosition.equals( "west" ) ) {
			this.decoratorPositionWestInput.setSelected( true );
		}

		// Each box is restored from the same key that doSaveSettings writes, so saving and then
		// building a new panel shows the same ticks.
		this.decoratorContentActiveFilesInput.setSelected( Settings.getInstance()
				.getSettingAsBoolean( "decorator.show.active.files" ) );
		this.decoratorContentConnectionInput.setSelected( Settings.getInstance()
				.getSettingAsBoolean( "decorator.show.connection.settings" ) );
		this.decoratorContentNameInput.setSelected( Settings.getInstance().getSettingAsBoolean(
				"decorator.show.device.name" ) );
		this.decoratorContentDeviceTypeInput.setSelected( Settings.getInstance().getSettingAsBoolean(
				"decorator.show.device.type" ) );
		this.decoratorContentLampPowerInput.setSelected( Settings.getInstance().getSettingAsBoolean(
				"decorator.show.lamp.status" ) );
	}
}
