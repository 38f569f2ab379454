/*
 * Builds the property bar of the access point tool, a left-aligned row of selectors for antenna
 * type, band, channel, an optional extension channel and transmit power. Every controller listener
 * writes its new value into the accessPoint field, and band changes also limit the selectable
 * channels and enable the extension channel controller. The listeners read the field when they
 * fire, so after setAccessPoint they edit the newly given radio. setAccessPoint copies that
 * radio's values back into the controllers.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.accesspoint.DefaultSimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.selection.SelectionComboBoxController;
import com.sellenia.survey.physics.UnknownPower;
import com.sellenia.wifi.UnknownChannel;
import com.sellenia.wifi.WlanBand;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class DefaultAccessPointToolPropertiesView implements AccessPointToolPropertiesView {

    private JPanel panel;
    
    /**
     * A fresh default radio is edited until setAccessPoint supplies another one.
     */
    private SimulatedRadio accessPoint = new DefaultSimulatedRadio();
    
    private ChannelSelectionViewController channelController;
    private TransmitPowerViewController transmitPowerController;
    private WlanBandSelectionViewController bandController;
    private ExtensionChannelController extensionChannelController;
    
    
    public DefaultAccessPointToolPropertiesView(ObjectSelection<AntennaType> antennaTypeSelection) {
        
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        SelectionComboBoxController<AntennaType> antennaSelectionController = new SelectionComboBoxController<AntennaType>(antennaTypeSelection);
        JComboBox antennaTypeComponent = antennaSelectionController.getComponent();
        antennaTypeComponent.setToolTipText(Messages.getString("DefaultAccessPointToolPropertiesView.ToolTipText")); //$NON-NLS-1$
        panel.add(antennaTypeComponent);
        
        panel.add(componentGap());
        
        // The channel starts as unknown, limited by the default radio's band.
        channelController = new ChannelSelectionViewController(UnknownChannel.INSTANCE, accessPoint.getWlanBand());
        channelController.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                DefaultAccessPointToolPropertiesView.this.accessPoint.setChannel(channelController.getChannel());
            }
        });
        
        

        // Starts from the current channel selection and the default radio's extension channel.
        extensionChannelController = new ExtensionChannelController(channelController.getChannel(), accessPoint.getExtensionChannel());
        
        // A second listener on the channel selector keeps the extension controller's control
        // channel in line with each new channel.
        channelController.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                extensionChannelController.setControlChannel(channelController.getChannel());
            }
        });
        
        extensionChannelController.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                accessPoint.setExtensionChannel(extensionChannelController.getExtensionChannel());
            }
        });
        
        
        // The band selector starts as UNKNOWN, whatever the band of the default radio.
        bandController = new WlanBandSelectionViewController(WlanBand.UNKNOWN);
        bandController.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                accessPoint.setWlanBand(bandController.getWlanband());
                channelController.setSelectableChannelsFrom(bandController.getWlanband());
            }
        });
        bandController.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                extensionChannelController.enableFromBand(bandController.getWlanband());
            }
        });
        // Called once by hand because the listeners above fire only on later changes, so the
        // extension controller would otherwise not reflect the initial UNKNOWN band.
        extensionChannelController.enableFromBand(bandController.getWlanband());
        
        panel.add(bandController.getComponent());
        panel.add(componentGap());
        
        panel.add(channelController.getComponent());
        panel.add(componentGap());
        
        // The extension channel selector is added to the panel only when the "802.11n" feature is
        // enabled. Its controller and listeners are built and wired either way.
        if(FeatureManager.getInstance().isEnabled("802.11n")) {
            panel.add(extensionChannelController.getComponent());
            panel.add(componentGap());
        }
        
        transmitPowerController = new TransmitPowerViewController(UnknownPower.INSTANCE);
        transmitPowerController.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                accessPoint.setTransmitPower(transmitPowerController.getTransmitPower());
            }
        });
        panel.add(transmitPowerController.getComponent());

    }


    /**
     * A fixed 6-pixel horizontal spacer, made fresh for each use because a component can have only
     * one parent.
     */
    private Component componentGap() {
        return Box.createRigidArea(new Dimension(6, 0));
    }

    @Override
    public JPanel getComponent() {
        return panel;
    }
    
    @Override
    public void setAccessPoint(SimulatedRadio accessPoint) {
        this.accessPoint = accessPoint;
        channelController.setChannel(accessPoint.getChannel());
        transmitPowerController.setTransmitPower(accessPoint.getTransmitPower());
        bandController.setWlanBand(accessPoint.getWlanBand());
        
        // The control channel is set before the extension channel, the same order the channel
        // listener uses.
        extensionChannelController.setControlChannel(accessPoint.getChannel());

        extensionChannelController.setExtensionChannel(accessPoint.getExtensionChannel());
    }

}
