/*
 * Base for one row in the device configuration view. It holds four JavaFX properties, which
 * subclasses fill with the name label, the status node, the channels node and the network-service
 * combo box, along with the presenter. It exposes each of them through a property getter and a
 * value getter. A shared helper turns a regulatory domain and a channel set into a one-line
 * channel summary. Subclasses must handle the updated() and removed() calls.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.client.osx.OSXNetworkServiceInfoElement;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import javafx.beans.property.Property;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.Image;

public abstract class AbstractDeviceRow {

    /**
     * Shared red-cross image, built once from the icon URL and available to every row subclass.
     */
    protected static final Image X_ICON = new Image(IconManager.getIconURL("red_x.png").toExternalForm());

    protected Property<Label> deviceNameNode;
    protected Property<Node> deviceStatusNode;
    protected Property<Node> deviceChannelsNodeRef;
    protected Property<ComboBox<OSXNetworkServiceInfoElement>> networkServiceInfoElements;

    protected DeviceConfigurationPresenter presenter;

    /**
     * Builds the ISM part and the KNOWN_5G_CHANNELS part separately, each narrowed by its band set
     * and the domain's allowed channels, then joins whichever parts are non-empty. For parts X and
     * Y the result is "X, Y". If X is empty the result is just "Y", and if both are empty it is ""
     * with no stray comma.
     */
    protected static String createChannelSummary(RegulatoryDomain rd, ChannelSet channelSet) {
        String freqEnabled24 = channelSet.keep(ChannelSet.ISM)
            .asCompressedScanChannels(ChannelSet.ISM.keep(rd.getAllowedChannels()));

        String freqEnabled5 = channelSet.keep(ChannelSet.KNOWN_5G_CHANNELS)
            .asCompressedScanChannels(ChannelSet.KNOWN_5G_CHANNELS.keep(rd.getAllowedChannels()));

        StringBuilder sb = new StringBuilder();
        if (!freqEnabled24.isEmpty()) {
            sb.append(freqEnabled24);
        }
        if (!freqEnabled5.isEmpty()) {
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(freqEnabled5);
        }
        return sb.toString();
    }

    public Property<Label> deviceNameProperty() {
        return deviceNameNode;
    }

    /**
     * Value getters unwrap whatever node the subclass currently holds in the matching property, so
     * a subclass must assign these properties before anyone reads them.
     */
    public Label getDeviceName() {
        return deviceNameNode.getValue();
    }

    public Property<Node> deviceStatusProperty() {
        return deviceStatusNode;
    }

    public Node getDeviceStatus() {
        return deviceStatusNode.getValue();
    }

    public Property<Node> deviceChannelsProperty() {
        return deviceChannelsNodeRef;
    }

    public Property<ComboBox<OSXNetworkServiceInfoElement>> networkServiceInfoElementsProperty() {
        return networkServiceInfoElements;
    }

    public Node getNetworkServiceInfoElements() {
        return networkServiceInfoElements.getValue();
    }

    public abstract void updated();

    public abstract void removed();

}
