/*
 * Builds a Swing panel that edits one SimulatedRadio, turning each control change into a command
 * run through the CommandExecutor. Every control listener wraps the matching radio setter in a
 * Runnable and passes it to run(), which wraps it in an AtomicOperationCommand and executes it.
 * edit() binds a radio and calls updateViewFromModel(), which copies model values into the
 * controls. While that copy runs, the updatingViewFromModel flag makes run() drop the events the
 * controls fire. The extra row of controls in nPanel is shown only for WlanBand.N, and the close
 * button notifies listeners added via addCloseActionListener.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.accesspoint.Angle;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerViewController;
import com.sellenia.sitesurvey.ui.accesspoint.antenna.DefaultAntennaTiltView;
import com.sellenia.sitesurvey.ui.length.LengthEditorUI;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.physics.Length;
import com.sellenia.survey.physics.UnknownPower;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.InvalidChannel;
import com.sellenia.wifi.UnknownChannel;
import com.sellenia.wifi.WlanBand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 *
 * Provides radio editing capabilities.
 *
 */
public class RadioEditor implements Editor<SimulatedRadio> {

    private CommandExecutor executor;
    private final  AccessPointService accessPointService;
    /**
     * Fired only by the close button; subscribers are added through addCloseActionListener.
     */
    private UpdateSupport closeUpdateSupport = new UpdateSupport();
    private JPanel editPanel;
    private JBandChannelSelection bandChannelSelection;
    private TransmitPowerViewController txPowerController;
    private LengthEditorUI antennaHeightEditor;
    private AntennaTiltViewController antennaTiltController;
    private AntennaSelectionViewController antennaController;
    private JComboBox extensionChannelComboBox;
    private JComboBox supportedSpatialStreamsComboBox;
    private JCheckBox greenFieldCheckBox;
    private JCheckBox shortGuardIntervalCheckBox;
    /**
     * Target of every setter the control listeners run; set by edit(), so controls must not fire
     * before a radio is bound.
     */
    private SimulatedRadio radio;
    /**
     * True only inside updateViewFromModel; run() returns early while it is set, so pushing model
     * values into controls never issues commands back to the model.
     */
    private boolean updatingViewFromModel;
    /**
     * Holds the extension channel, spatial stream, greenfield and short guard interval controls;
     * its visibility follows the radio's band.
     */
    private JPanel nPanel;
	private final LengthUnitSelection lengthUnitSelection;
    
    public RadioEditor(final CommandExecutor executor,
            AccessPointService accessPointService, 
            final LengthUnitSelection lengthUnitSelection) {
        this.executor = executor;
        this.accessPointService = accessPointService;
        this.lengthUnitSelection = lengthUnitSelection;
        
        init();
        // Registered after init() because antennaHeightEditor only exists once init() has run;
        // keeps the height display in the currently selected length unit.
        lengthUnitSelection.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                antennaHeightEditor.setLengthUnit(lengthUnitSelection.getLengthUnit());
            }
        });
    }

    private void init() {
        editPanel = new JPanel(new MigLayout());
        // Marks the panel's own mouse clicks, presses and releases as consumed, so listeners that
        // check isConsumed can skip them.
        editPanel.addMouseListener(createEventConsumer());
        bandChannelSelection = new JBandChannelSelection();
        bandChannelSelection.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        radio.setBandChannel(bandChannelSelection.getSelectedBandChannel());
                    }
                });
                
            }
        });
        // Starts at UnknownPower; updateViewFromModel replaces it with the radio's power.
        txPowerController = new TransmitPowerViewController(UnknownPower.INSTANCE);
        txPowerController.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                run(new Runnable() {
                    @Override
                    public void run() {
                        radio.setTransmitPower(txPowerController.getTransmitPower());
                    }
                });
                
            }
        });
        // Height input is bounded to 0..100 metres and shown in the unit selected at construction
        // time, later kept in step by the constructor's listener.
        antennaHeightEditor = new LengthEditorUI(true, Length.metres(0.0), Length.metres(100.0), lengthUnitSelection.getLengthUnit());
        antennaHeightEditor.setToolTipText(Messages.getString("RadioEditor.AntennaHeightEditorToolTip")); 
        antennaHeightEditor.addLengthUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                run(new Runnable() {
                    @Override
                    public void run() {
                        radio.setAntennaHeight(antennaHeightEditor.getLength());
                    }
                });
            }
        });
        antennaTiltController = new AntennaTiltViewController(new DefaultAntennaTiltView(Angle.degrees(0.0)));
        antennaTiltController.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                run(new Runnable() {
                    @Override
                    public void run() {
                        // The tilt angle is stored on the radio as its degree value.
                        radio.setAntennaTilt(antennaTiltController.getTiltValue().toDegreeValue());
                    }
                });
            }
        });
        antennaController = new AntennaSelectionViewController();
        antennaController.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                run(new Runnable() {
                    @Override
                    public void run() {
                        radio.setAntenna(antennaController.getAntenna());
                    }
                });
            }
        });
        // Each helper installs its own listener that routes through run(), like the listeners
        // above.
        extensionChannelComboBox = createExtensionChannelComboBox();
        supportedSpatialStreamsComboBox = createSupportedSpatialStreamsComboBox();
        greenFieldCheckBox = createGreenFieldCheckBox();
        shortGuardIntervalCheckBox = createShortGuardIntervalCheckBox();
        
        // Layout rows: band/channel across three columns; power, height and tilt together; antenna
        // selection across three columns, grown horizontally.
        editPanel.add(bandChannelSelection, "spanx 3, wrap");
        editPanel.add(txPowerController.getComponent());
        editPanel.add(antennaHeightEditor.getComponent());
        editPanel.add(antennaTiltController.getComponent(), "wrap");
        editPanel.add(antennaController.getComponent(), "spanx 3, growx, wrap");
        
        // Column constraints put a gap of 20 before the third column, where the checkboxes sit.
        nPanel = new JPanel(new MigLayout("","[][]20[]",""));
        nPanel.add(new JLabel(Messages.getString("RadioEditor.ExtensionChannelLabel")), "alignx right"); 
        nPanel.add(extensionChannelComboBox, "aligny 50%");
        nPanel.add(greenFieldCheckBox, "aligny 50%, wrap");
        
        nPanel.add(new JLabel(Messages.getString("RadioEditor.SupportedSpatialStreamsLabel")), "alignx right"); 
        nPanel.add(supportedSpatialStreamsComboBox, "aligny 50%");
        nPanel.add(shortGuardIntervalCheckBox, "aligny 50%, wrap");
        
        // MigLayout hidemode 1 gives the hidden nPanel zero size, so non-N radios leave no empty
        // block.
        editPanel.add(nPanel, "hidemode 1, spanx, growx, wrap");
        
        editPanel.setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlShadow"))); 
        
        JButton closeButton = new JButton(Messages.getString("RadioEditor.CloseButton")); 
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeUpdateSupport.stateUpdated();
            }
        });
        editPanel.add(closeButton, "alignx 100%, spanx 3");
        // Sized explicitly to its preferred size; updateViewFromModel repeats this after content
        // or visibility changes.
        editPanel.setSize(editPanel.getPreferredSize());
    }

    /**
     * Overrides only click, press and release; other mouse events are left untouched.
     */
    private MouseAdapter createEventConsumer() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                e.consume();
            }
            
            @Override
            public void mousePressed(MouseEvent e) {
                e.consume();
            }
            
            @Override
            public void mouseReleased(MouseEvent e) {
                e.consume();
            }
        };
    }

    private JCheckBox createShortGuardIntervalCheckBox() {
        final JCheckBox result = new JCheckBox();
        result.setText(Messages.getString("RadioEditor.ShortGuardIntervalCheckBox")); 
        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        radio.setShortGuardInterval(result.isSelected());
                    }
                });
            }
        });
        return result;
    }

    private JCheckBox createGreenFieldCheckBox() {
        final JCheckBox result = new JCheckBox();
        result.setText(Messages.getString("RadioEditor.GreenFieldCheckBox")); 
        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        radio.setGreenField(result.isSelected());
                    }
                });
            }
        });
        return result;
    }

    private JComboBox createSupportedSpatialStreamsComboBox() {
        // Offers Integer counts 1 to 4; the cast in the listener relies on items being Integers.
        final JComboBox result = new JComboBox(new Object[] {1, 2, 3, 4});
        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        radio.setSpatialStreamCount((Integer) result.getSelectedItem());
                    }
                });
            }
        });
        return result;
    }

    private JComboBox createExtensionChannelComboBox() {
        // Starts empty; updateViewFromModel refills it on each refresh from the radio's current
        // channel.
        final JComboBox result = new JComboBox();
        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        radio.setExtensionChannel((Channel) result.getSelectedItem());
                    }
                });
            }
        });
        return result;
    }

    @Override
    public JComponent getComponent() {
        return editPanel;
    }

    /**
     * Drops the change while the view is being filled from the model; otherwise runs it as one
     * atomic command. A CommandException is rethrown unchecked, so it surfaces in the Swing
     * listener that triggered it.
     */
    protected void run(Runnable runnable) {
        if (updatingViewFromModel) {
            return;
        }

        try {
            executor.execute(new AtomicOperationCommand(runnable));
        } catch (CommandException e) {
            throw new RuntimeException("Programming error", e);
        }
    }
    
    public void updateViewFromModel() {
        // Cleared in finally, so an exception from any setter below cannot leave the editor
        // permanently ignoring user edits.
        updatingViewFromModel = true;
        try {
            bandChannelSelection.setBandChannel(radio.getBandChannel());
            txPowerController.setTransmitPower(radio.getTransmitPower());
            antennaHeightEditor.setLength(radio.getAntennaHeight());
            antennaTiltController.setTiltAngle(radio.getAntennaTilt());
            // The antenna list is reloaded from the service on each refresh before the radio's
            // antenna is selected in it.
            antennaController.setAntennas(accessPointService.listAntennas());
            antennaController.setAntenna(radio.getAntennaType());
            nPanel.setVisible(radio.getBandChannel().getBand().equals(WlanBand.N));

            shortGuardIntervalCheckBox.setSelected(radio.isShortGuardInterval());
            supportedSpatialStreamsComboBox.setSelectedItem(radio.getSpatialStreamCount());
            greenFieldCheckBox.setSelected(radio.isGreenField());
            // Removing and adding items can change the selection and fire action events; the flag
            // set above makes run() ignore them.
            extensionChannelComboBox.removeAllItems();
            // UnknownChannel is always the first choice; neighbours follow only when valid.
            // Example: if extendAbove gives a channel and extendBelow gives InvalidChannel, the
            // box holds two items.
            extensionChannelComboBox.addItem(UnknownChannel.INSTANCE);
            Channel aboveChannel = radio.getChannel().extendAbove();
            if (!InvalidChannel.INSTANCE.equals(aboveChannel)) {
                extensionChannelComboBox.addItem(aboveChannel);
            }
            Channel belowChannel = radio.getChannel().extendBelow();
            if (!InvalidChannel.INSTANCE.equals(belowChannel)) {
                extensionChannelComboBox.addItem(belowChannel);
            }
            extensionChannelComboBox.setSelectedItem(radio.getExtensionChannel());
            // Recomputes size and layout because nPanel visibility and combo contents may have
            // changed the preferred size.
            editPanel.setSize(editPanel.getPreferredSize());
            editPanel.validate();
        } finally {
            updatingViewFromModel = false;
        }
    }

    @Override
    public void addCloseActionListener(UpdateListener updateListener) {
        closeUpdateSupport.addUpdateListener(updateListener);
    }

    @Override
    public void edit(SimulatedRadio object) {
        // Replaces the bound radio; all later control events write to this object.
        radio = object;
        updateViewFromModel();
    }

    public void update(Radio radio) {
        // Compares by identity, not equals, so only the exact radio instance being edited triggers
        // a refresh.
        if (this.radio != radio) {
            return;
        }
        
        updateViewFromModel();
    }

    @Override
    public boolean isVisible() {
        // Counts as visible when the panel is attached to any parent container, regardless of
        // Swing's own visibility flag.
        return getComponent().getParent() != null;
    }
}
