/*
 * Base for one row of a device configuration view. Subclasses fill the protected properties with a
 * name label, a status node, a channels node and a combo box, and the public accessors hand out
 * either those properties or their current values. Refreshing and removal are left to subclasses,
 * and createChannelSummary gives them a shared text for supported channels.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.client.osx.OSXNetworkServiceInfoElement;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import javafx.beans.property.Property;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public abstract class AbstractDeviceRow {

	protected static final double STATEBOX_WIDTH = 130;
	protected static final double OPTIONS_BUTTON_SIZE = 18;

	/**
	 * Each row builds its own ImageView, because a JavaFX node can have only one parent and so
	 * cannot be shared between rows.
	 */
	protected final ImageView SETTINGS_ICON = ThemeIcon.TOPBAR_SETTINGS.getImageView(OPTIONS_BUTTON_SIZE);

	/**
	 * Subclass constructors must assign these properties; the getters below dereference them with
	 * no null check.
	 */
	protected Property<Label> deviceNameNode;
	protected Property<Node> deviceStatusNode;
	protected Property<Node> deviceChannelsNodeRef;
	protected DeviceConfigurationPresenter presenter;
	protected Property<ComboBox<OSXNetworkServiceInfoElement>> networkServiceInfoElements;

	public Property<Label> deviceNameProperty() {
		return deviceNameNode;
	}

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

	/**
	 * Splits the supported channels into the ISM set and the known 5G set. Each part is compressed
	 * against the channels the regulatory domain allows at 20 MHz in that same set, and the two
	 * are joined with ", ". A part that comes out empty is skipped, so if both are empty the
	 * result is an empty string.
	 */
	protected static String createChannelSummary(RegulatoryDomain regulatoryDomain, ChannelSet supportedChannels) {
		String ism = supportedChannels.keep(ChannelSet.ISM)
				.asCompressedScanChannels(ChannelSet.ISM.keep(regulatoryDomain.getAllowed20MHzChannels()));
		String fiveG = supportedChannels.keep(ChannelSet.KNOWN_5G_CHANNELS)
				.asCompressedScanChannels(
						ChannelSet.KNOWN_5G_CHANNELS.keep(regulatoryDomain.getAllowed20MHzChannels()));

		StringBuilder result = new StringBuilder();
		if (!ism.isEmpty())
			result.append(ism);
		if (!fiveG.isEmpty()) {
			// The separator goes in only when the ISM part came first, so a 5G-only summary has no
			// leading comma.
			if (result.length() != 0)
				result.append(", ");
			result.append(fiveG);
		}
		return result.toString();
	}
}
