/*
 * Controller for a measured Wi-Fi radio row in the access-point list. It shows the primary channel
 * number, adds the bandwidth in parentheses for channels of 40 MHz or wider, and recolors the
 * labels and technology icon when selection changes. The edit popup offers band, width and channel
 * choices taken from the regulatory domain's allowed channels. A chosen channel is wrapped in an
 * OverridingChannelConfiguration and set on the domain radio. update stores the new radio,
 * rebuilds the row's node tree and refreshes the labels.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.radio.BandChannelSelection;
import com.sellenia.sitesurvey.ui.radio.ChannelView;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class MeasuredRadioController extends RadioController {

    private MeasuredWifiRadio measuredRadio;
    private final Label channelPrimaryNumberLabel;
    private final Label wideChannelDescriptionLabel;

    public MeasuredRadioController(CommandHistory commandHistory, AccessPointEditor accessPointEditor,
            MeasuredWifiRadio radio, RegulatoryDomainSelection regulatoryDomainSelection, LengthUnitSetting lengthUnitSetting,
            PowerUnitSetting powerUnitSetting) {
        super(radio, commandHistory, regulatoryDomainSelection, accessPointEditor, lengthUnitSetting, powerUnitSetting);
        this.measuredRadio = radio;
        this.channelPrimaryNumberLabel = createChannelPrimaryNumberLabel();
        this.wideChannelDescriptionLabel = createSmallLabel();
        wideChannelDescriptionLabel.setPadding(new Insets(0, 0, 1, 2));
        // Both labels must be created before this call, because it styles them.
        updateComponentsBasedOnSelectionAndHiddenStatus(radioSelectionProperty.get());
        radioSelectionProperty.addListener((o, oldValue, newValue) -> {
            updateComponentsBasedOnSelectionAndHiddenStatus(Boolean.valueOf(newValue));
        });
        // Fills the labels and lays out the row; it also reassigns radio and measuredRadio from
        // the argument.
        update(radio);
    }

    private void updateComponentsBasedOnSelectionAndHiddenStatus(boolean anApSelected) {
        boolean isHidden = radio.getOwner().isHiddenAccessPoint();
        setFontColorBasedOnSelectedAndHiddenStatus(channelPrimaryNumberLabel, anApSelected, isHidden,
                Optional.of("radio-channel-primary-number-label-text-fill"));
        setFontColorBasedOnSelectedAndHiddenStatus(wideChannelDescriptionLabel, anApSelected, isHidden, Optional.empty());
        updateTechnologyIcon(anApSelected, isHidden);
    }

    @Override
    protected void showRadioEditPopup() {
        updateRadioSettingsContent();
        createAndShowPopup(radioSettingsPane);
    }

    @Override
    protected void updateRadioSettingsContent() {
        // Cleared on every call, so reopening the popup does not stack option panes.
        radioSettingsPane.getChildren().clear();

        // The band, width and channel views all receive this one property, seeded with the radio's
        // current channel.
        final ObjectProperty<Channel> channelProperty = new SimpleObjectProperty<>(measuredRadio.getChannel());

        ChannelSet allChannels = regulatoryDomainSelection.getSelection().getAllAllowedChannels();
        // Keeps only the allowed channels whose frequency band was measured by this radio. The
        // channel pane also receives the full allowed set.
        ChannelSet measuredFrequencyBands = allChannels.filter(
                c -> BandChannelSelection.measuredFrequencyBands(measuredRadio).contains(c.getFrequencyBand()));
        HBox freqBandConfiguration = ChannelView.createBandOptions(channelProperty, measuredFrequencyBands);
        VBox popupOption = createPopupOption(BAND_CONFIGURATION_TEXT, freqBandConfiguration);
        // A column span of Integer.MAX_VALUE lets each option fill the whole row; the three
        // options go in rows 0, 1 and 2.
        radioSettingsPane.add(popupOption, 0, 0, Integer.MAX_VALUE, 1);

        HBox chWidthConfiguration = ChannelView.createBandWidthOptions(channelProperty, measuredFrequencyBands);
        chWidthConfiguration.setAlignment(Pos.CENTER_LEFT);
        VBox popupOption2 = createPopupOption(BANDWIDTH_CONFIGURATION_TEXT, chWidthConfiguration);
        radioSettingsPane.add(popupOption2, 0, 1, Integer.MAX_VALUE, 1);

        Region channelConfiguration = ChannelView.createChannelSelectionPane(channelProperty, allChannels,
                measuredFrequencyBands);
        VBox popupOption3 = createPopupOption(CHANNEL_CONFIGURATION_TEXT, channelConfiguration);
        radioSettingsPane.add(popupOption3, 0, 2, Integer.MAX_VALUE, 1);

        // Attached after the views are built. Each new channel value is passed to updateChannel.
        channelProperty.addListener((o, oldValue, newValue) -> {
            runActionOnDomainRadio(r -> {
                updateChannel(newValue);
            });
        });
    }

    @Override
    public void removeFrom(BorderPane container) {
        super.removeFrom(container);        
    }

    @Override
    protected void updateRadioInfoContainer() {
        // Radios that are not WLAN show "BT", and the wide-channel label is not touched.
        if (measuredRadio.isWlanRadio()) {
            Channel channel = ((MeasuredWifiRadio) radio).getChannel();
            channelPrimaryNumberLabel.setText(Integer.toString(channel.getPrimaryNumber()));

            // Example: an 80 MHz channel shows "(80)" with a color class resolved from 80
            // replacing "font-color-default", while a 20 MHz channel clears the text.
            if (channel.getBandwidth().getBandwidthMHz() >= 40) {
                wideChannelDescriptionLabel.setText("(" + channel.getBandwidth().getBandwidthMHz() + ")");
                JavaFXStyle.replaceWithStyleClass(wideChannelDescriptionLabel.getStyleClass(),
                        JavaFXStyle.resolveLabelColor(channel.getBandwidth().getBandwidthMHz()), "font-color-default");
            } else {
                wideChannelDescriptionLabel.setText(null);
            }

        } else {
            channelPrimaryNumberLabel.setText("BT");
        }
        // setAll replaces the children, so repeated updates do not duplicate the labels.
        radioInfoContainer.getChildren().setAll(channelPrimaryNumberLabel, wideChannelDescriptionLabel);
    }

    @Override
    protected void updateBandChannelSelectionFromView() {
        // Skipped while the view is being set from the model, so a programmatic selection is not
        // written back as an override.
        if (updatingFromModel) {
            return;
        }
        updateChannel(bandChannelSelection.getSelectedBandChannel().getBandChannel().getChannel());
    }

    private void updateChannel(Channel channel) {

        // The chosen channel is wrapped in an overriding configuration and set on the domain
        // measured radio.
        OverridingChannelConfiguration aChannelConfiguration = new OverridingChannelConfiguration(channel);
        runActionOnDomainRadio(r -> ((MeasuredWifiRadio) r).setChannelConfiguration(aChannelConfiguration));
    }

    @Override
    public void update(Radio radio) {
        this.radio = radio;
        this.measuredRadio = (MeasuredWifiRadio) radio;

        // Order matters: band selection first, then the node tree, then the label texts.
        updateBandChannelSelection();

        childContainer.getChildren().setAll(technologyIcon, radioInfoContainer);
        // The inner container copies the outer container's alignment.
        childContainer.setAlignment(container.getAlignment());
        container.getChildren().setAll(childContainer);
        updateRadioInfoContainer();

    }

    @Override
    protected void runActionOnDomainRadio(Consumer<Radio> aContext) {
        runActionOnDomainRadio(getDomainMeasuredRadio(radio), aContext);
    }

}
