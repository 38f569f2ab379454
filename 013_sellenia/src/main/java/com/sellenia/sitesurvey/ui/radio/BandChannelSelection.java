/*
 * Shows a band button and a channel button for one radio inside a single HBox and keeps them in
 * step with the current RadioBandChannelState. Clicking a button opens a popup or closes it if
 * already open. A choice made in the popup comes back through a PushUpdateListener, replaces
 * selectedBandChannel, repaints the buttons on the JavaFX thread and calls the registered
 * UpdateListener. Channel options come from the regulatory domain selection. For non-simulated
 * radios they are narrowed to the bands the radio was measured on, and then to the selected band.
 * Bluetooth radios get no channel button. An UpdateListener must be registered through
 * addUpdateListener before a popup choice is made, because selectionUpdated calls it directly.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.accesspoint.WlanBandColors;
import com.sellenia.sitesurvey.ui.accesspoint.list.ColoredLabelPainter;
import com.sellenia.sitesurvey.ui.accesspoint.list.RadioBandChannelState;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannel;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Tooltip;
import javafx.scene.control.skin.ButtonSkin;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.PopupWindow;

/**
 * A GUI component for selecting WLAN Band and Channel.
 */
public class BandChannelSelection {

    /**
     * Used as button text when nothing is selected, unless overrideNoSelectionText has supplied
     * other text.
     */
    private static final String DEFAULT_NO_SELECTION_TEXT = "";
    private static final double BAND_BUTTON_PREF_HEIGHT = 23;
    private static final double BAND_BUTTON_PREF_WIDTH = 23;
    private static final double CHANNEL_BUTTON_PREF_WIDTH = 45;
    private final Radio radio;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final HBox mainPane;
    private final boolean useMenuButton;
    private final ButtonBase bandButton;
    private final Optional<ButtonBase> channelButton;
    /**
     * True only for simulated radios; otherwise showBandSelectionPopup returns null and clicking
     * the band button opens nothing.
     */
    private final boolean bandSelectionEnabled;
    /**
     * When false and the current channel is unknown, choosing a band keeps the channel unknown
     * instead of deriving one for the new band.
     */
    private final boolean updateUnknownChannelOnBandSelection;
    /**
     * While false, the band button shows the no-selection text and the Bluetooth icon is not
     * drawn; the constructor sets it true only after the buttons exist.
     */
    private boolean bandSelectionMade;
    /**
     * Consulted by getChannelOptions only while the selected band is WlanBand.UNKNOWN.
     */
    private Optional<ChannelSet> overrideNoBandSelectionChannelOptions = Optional.empty();
    private Optional<String> overrideNoSelectionText = Optional.empty();
    /**
     * Starts as an 802.11 state with unknown band and channel until setBandChannel or a popup
     * choice replaces it.
     */
    private RadioBandChannelState selectedBandChannel = RadioBandChannelState.create(RadioTechnology.IEEE802_11, BandChannel.UNKNOWN);
    /**
     * Holds a single listener; a later addUpdateListener call replaces the earlier one.
     */
    private UpdateListener updateListener;
    /**
     * Non-null only while the popup is open, which lets a second click on the button close it.
     */
    private PopupWindow bandPopup;
    private PopupWindow channelPopup;


    public BandChannelSelection(Radio radio, RegulatoryDomainSelection regulatoryDomainSelection, boolean useMenuButton, boolean updateUnknownChannelOnBandSelection)
    {
        this.radio = radio;
        this.bandSelectionEnabled = radio.isSimulated();
        this.updateUnknownChannelOnBandSelection = updateUnknownChannelOnBandSelection;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.useMenuButton = useMenuButton;
        // Field initializers have already run and bandSelectionMade is still false here, so both
        // buttons get their first text from the unknown state.
        bandButton = createBandButton(useMenuButton);
        channelButton = createChannelButton(useMenuButton);

        mainPane = new HBox();
        if (useMenuButton) {
            mainPane.setSpacing(10.0);
        }
        List<Node> list = new ArrayList<>();
        list.add(bandButton);
        if (channelButton.isPresent()) {
            list.add(channelButton.get());
        } else {
            // Empty pane with the channel button's width, so the band button keeps the same place
            // when the channel button is absent.
            Pane pane = new Pane();
            pane.setPrefWidth(CHANNEL_BUTTON_PREF_WIDTH);
            list.add(pane);
        }
        mainPane.getChildren().setAll(list);
        bandSelectionMade = true;
    }

    /**
     * Existing button text is not changed; the new text appears at the next updateButtons call,
     * for example through setBandChannel.
     */
    public void overrideNoSelectionText(String text)
    {
        this.overrideNoSelectionText = Optional.of(text);
    }

    public void overrideNoBandSelectionChannelOptions(ChannelSet channels)
    {
        this.overrideNoBandSelectionChannelOptions = Optional.of(channels);
    }

    /**
     * Simulated Bluetooth radios get every known Bluetooth channel, and simulated WLAN radios get
     * every channel the regulatory domain allows. Measured radios keep only the allowed channels
     * that lie in a band where the radio has at least one measurement. For example, if every
     * measurement is on one band, only that band's allowed channels remain.
     */
    private ChannelSet getAllowedChannels()
    {
        if (radio.isSimulated()) {
            if (radio.getRadioTechnology().isBluetooth()) {
                return ChannelSet.KNOWN_BLUETOOTH_CHANNELS;
            } else {
                return regulatoryDomainSelection.getSelection().getAllAllowedChannels();
            }
        } else {
            // If the radio has no measurements this set is empty and the filter keeps no channel.
            Set<FrequencyBand> measuredFrequencyBands = measuredFrequencyBands(radio);
            return regulatoryDomainSelection.getSelection()
                                            .getAllAllowedChannels()
                                            .filter(new Specification<Channel>()
                                            {
                                                @Override
                                                public boolean matches(Channel channel)
                                                {
                                                    return Iterables.any(measuredFrequencyBands, new Predicate<FrequencyBand>()
                                                    {
                                                        public boolean apply(FrequencyBand frequencyBand)
                                                        {
                                                            return frequencyBand.contains(channel);
                                                        }
                                                    });
                                                }
                                            });
        }
    }

    /**
     * Each WLAN measurement's channel is tested against every known band, so a channel lying in
     * two bands adds both. Any Bluetooth measurement adds FrequencyBand.TWO whatever its channel.
     * A radio that is neither WLAN nor Bluetooth, or has no measurements, yields an empty set.
     */
    private static Set<FrequencyBand> measuredFrequencyBands(Radio radio)
    {
        Set<FrequencyBand> bands = new HashSet<>();
        if (radio.isWlanRadio()) {
            WifiRadio wifiRadio = (WifiRadio) radio;
            wifiRadio.accessPointMeasurements().forEach(measurement -> {
                for (FrequencyBand frequencyBand : FrequencyBand.KNOWN_VALUES) {
                    if (frequencyBand.contains(measurement.getChannel())) {
                        bands.add(frequencyBand);
                    }
                }
            });
        } else if (radio.isBluetooth()) {
            BleRadio bleRadio = (BleRadio) radio;
            bleRadio.accessPointMeasurements().forEach(measurement -> {
                bands.add(FrequencyBand.TWO);
            });

        }
        return bands;
    }

    /**
     * Every non-simulated radio is cast to MeasuredWifiRadio here; the result is passed to the
     * channel popup next to the current channel.
     */
    private Optional<Channel> getOriginalChannel()
    {
        if (radio.isSimulated())
            return Optional.empty();
        else
            return Optional.of(((MeasuredWifiRadio) radio).getOriginalBandChannel().getChannel());

    }

    private ButtonBase createBandButton(boolean useMenuButton)
    {
        final ButtonBase result;

        if (useMenuButton) {
            result = new javafx.scene.control.MenuButton();
            // The menu-button variant is wider and never gets the band-colour background that
            // updateButtons paints on the compact button.
            result.setPrefWidth(50.0);
        } else {
            Button button = new Button();
            button.setStyle("-fx-padding: 0.333333em 0em 0.333333em 0em;");
            button.setPrefWidth(BAND_BUTTON_PREF_WIDTH);
            button.setPrefHeight(BAND_BUTTON_PREF_HEIGHT);
            button.setTextFill(javafx.scene.paint.Color.WHITE);
            // let mouse clicks reach the button's own click handler
            button.setSkin(new ButtonSkin(button)
            {
                {
                    consumeMouseEvents(false);
                }
            });
            result = button;
        }
        result.setText(bandButtonText());
        result.setCursor(Cursor.HAND);
        // The first click opens the popup and stores it, and the next click hides it. The onHiding
        // handler clears the reference when the popup closes any other way, so the next click
        // opens it again.
        result.setOnMouseClicked(mouseEvent -> {
            if (bandPopup == null) {
                bandPopup = BandChannelSelection.this.showBandSelectionPopup(radio.getRadioTechnology());
                // Null means band selection is disabled, so bandPopup stays null and later clicks
                // just try again.
                if (bandPopup != null) {
                    bandPopup.setOnHiding(windowEvent -> bandPopup = null);
                }
            } else {
                bandPopup.hide();
                bandPopup = null;
            }
        });
        return result;
    }

    private Optional<ButtonBase> createChannelButton(boolean useMenuButton)
    {
        // The constructor puts a placeholder pane where the missing channel button would go.
        if (radio.isBluetooth()) {
            return Optional.empty();
        }
        ButtonBase button;
        if (useMenuButton) {
            button = new javafx.scene.control.MenuButton();
            button.setPrefWidth(75.0);
        } else {
            button = new Button();
            button.setPrefWidth(CHANNEL_BUTTON_PREF_WIDTH);
            button.setStyle("-fx-background-color: transparent;-fx-padding: 0.333333em 0em 0.333333em 0em;");
            ((Button) button).setSkin(new ButtonSkin((Button) button)
            {
                {
                    consumeMouseEvents(false);
                }
            });
        }

        button.setFont(ESSFont.CONDENSED.getJFXFont(12));
        // At construction the channel is unknown, so this always yields the no-selection text.
        button.setText(channelButtonText(selectedBandChannel.getBandChannel().getChannel(), selectedBandChannel.isRadioEnabled(), isBluetooth()));
        button.setCursor(Cursor.HAND);
        // Same open/close toggle as the band button, using channelPopup.
        button.setOnMouseClicked(mouseEvent -> {
            if (channelPopup == null) {
                channelPopup = BandChannelSelection.this.showChannelSelectionPopup();
                if (channelPopup != null) {
                    channelPopup.setOnHiding(windowEvent -> channelPopup = null);
                }
            } else {
                channelPopup.hide();
                channelPopup = null;
            }
        });
        return Optional.of(button);
    }

    public Node getNode()
    {
        return mainPane;
    }

    public void setTooltip(Supplier<Tooltip> tooltip)
    {
        // The tooltip is built anew each time the mouse enters, so the supplier can reflect the
        // state at that moment.
        bandButton.setOnMouseEntered(mouseEvent -> bandButton.setTooltip(tooltip.get()));
        channelButton.ifPresent(button -> button.setOnMouseEntered(mouseEvent -> button.setTooltip(tooltip.get())));
    }

    /**
     * Checks the radio's own technology, not the selected state's, and treats a null technology as
     * not Bluetooth.
     */
    private boolean isBluetooth()
    {
        RadioTechnology radioTechnology = radio.getRadioTechnology();
        return radioTechnology == null ? false : radioTechnology.isBluetooth();
    }

    /**
     * Only repaints; unlike a popup choice, it does not call the update listener.
     */
    public void setBandChannel(RadioBandChannelState state)
    {
        selectedBandChannel = state;
        updateButtons();
    }

    public RadioBandChannelState getSelectedBandChannel()
    {
        return selectedBandChannel;
    }

    private String noSelectionText()
    {
        return overrideNoSelectionText.orElse(DEFAULT_NO_SELECTION_TEXT);
    }

    /**
     * A disabled radio shows the disabled name. An enabled radio shows the no-selection text when
     * the band is unknown or no band selection is marked as made; otherwise it shows the band's
     * short string.
     */
    private String bandButtonText()
    {
        if (selectedBandChannel.isRadioEnabled()) {
            WlanBand band = selectedBandChannel.getBandChannel().getBand();
            if (band.equals(WlanBand.UNKNOWN) || !bandSelectionMade) {
                return noSelectionText();
            } else {
                return band.getShortBandString();
            }
        } else {
            return RadioWlanBandState.getDisabledName();
        }
    }

    private void updateButtons()
    {
        // Runs later on the JavaFX thread and reads selectedBandChannel only when it runs, so
        // several quick calls all paint the latest state.
        JavaFXUtil.runLaterInJfxThread(() -> {
            final javafx.scene.paint.Color tintColor;
            final javafx.scene.paint.Color rimColor;
            if (selectedBandChannel.isRadioEnabled()) {
                tintColor = ColorUtils.convertAwtColorToJavaFXColor(WlanBandColors.backgroundColorFor(selectedBandChannel.getRadioTechnology(), selectedBandChannel.getBandChannel().getBand()));
                rimColor = ColorUtils.convertAwtColorToJavaFXColor(WlanBandColors.channelBackgroundColorFor(selectedBandChannel.getRadioTechnology(), selectedBandChannel.getBandChannel().getBand()));
            } else {
                // A disabled radio gets the disabled background and no rim colour, whatever its
                // band.
                tintColor = ColorUtils.convertAwtColorToJavaFXColor(WlanBandColors.backgroundColorForDisabledRadio());
                rimColor = javafx.scene.paint.Color.TRANSPARENT;
            }
            if (useMenuButton) {
                // In menu mode nothing is tinted; the channel button is shown only for an enabled
                // WLAN state.
                channelButton.ifPresent(button -> button.setVisible(selectedBandChannel.isRadioEnabled() && selectedBandChannel.getRadioTechnology().isWlan()));
            } else {
                bandButton.setBackground(new Background(new BackgroundFill(tintColor, new CornerRadii(5.0), null)));
                mainPane.setBackground(new Background(new BackgroundFill(rimColor, new CornerRadii(5.0), null)));
            }
            // The branch follows the selected state's technology, while channel text below uses
            // the radio's technology through isBluetooth().
            if (selectedBandChannel.getRadioTechnology().isBluetooth()) {
                if (!useMenuButton) {
                    mainPane.setBackground(new Background(new BackgroundFill(javafx.scene.paint.Color.TRANSPARENT, new CornerRadii(5.0), null)));
                }
                // The Bluetooth icon replaces the band text only for an enabled radio after a band
                // selection; otherwise the text is restored and the graphic removed.
                if (selectedBandChannel.isRadioEnabled() && bandSelectionMade) {
                    bandButton.setText(null);
                    javafx.scene.paint.Color iconColor = useMenuButton ? javafx.scene.paint.Color.BLACK : javafx.scene.paint.Color.WHITE;
                    bandButton.setGraphic(ColoredLabelPainter.createBluetoothIconShape(5.75, iconColor));
                } else {
                    bandButton.setText(bandButtonText());
                    bandButton.setGraphic(null);
                }
                channelButton.ifPresent(button -> button.setText(channelButtonText(selectedBandChannel.getBandChannel().getChannel(), selectedBandChannel.isRadioEnabled(), isBluetooth())));
            } else {
                bandButton.setText(bandButtonText());
                channelButton.ifPresent(button -> button.setText(channelButtonText(selectedBandChannel.getBandChannel().getChannel(), selectedBandChannel.isRadioEnabled(), isBluetooth())));
            }
        });
    }

    private String channelButtonText(Channel channel, boolean radioEnabled, boolean isBluetooth)
    {
        // For example, a known channel on an enabled WLAN radio shows channel.describe(); if any
        // of the three conditions fails, the no-selection text is shown instead.
        if (channel.isKnown() && radioEnabled && !isBluetooth) {
            return channel.describe();
        } else {
            return noSelectionText();
        }
    }

    private PopupWindow showChannelSelectionPopup()
    {
        PushUpdateListener pushListener = new PushUpdateListener()
        {
            @Override
            public void updated(Object updateObject)
            {
                channelSelected((Channel) updateObject);
            }
        };
        // The channel button is present here because this is reached only from its own click
        // handler. The selected band's maximum channel bandwidth goes to the popup.
        return ChannelView.showAsPopup(WindowContext.getWindowParentForNode(channelButton.get()), selectedBandChannel.getBandChannel().getChannel(), getOriginalChannel(),
                                       getChannelOptions(), selectedBandChannel.getBandChannel().getBand().getMaximumChannelBandwidth(), pushListener, channelButton.get());
    }

    /**
     * The override is checked first, for any technology, while the band is unknown. For 802.11, a
     * known band filters the allowed channels to that band. With an unknown band but a known
     * channel, primary number 11 (at most 14) filters by WlanBand.B, and 36 filters by WlanBand.A.
     * All other cases, including Bluetooth, return an empty set.
     */
    public ChannelSet getChannelOptions()
    {
        if (selectedBandChannel.getBandChannel().getBand().equals(WlanBand.UNKNOWN)&& overrideNoBandSelectionChannelOptions.isPresent()) {
            return overrideNoBandSelectionChannelOptions.get();
        }
        final ChannelSet channelOptions = getAllowedChannels();
        if (RadioTechnology.IEEE802_11.equals(selectedBandChannel.getRadioTechnology())) {
            if (selectedBandChannel.getBandChannel().getBand().isKnown()) {
                return channelOptions.filter(selectedBandChannel.getBandChannel().getBand().allowedChannels());
            } else if (selectedBandChannel.getBandChannel().getChannel().isKnown()) {
                if (selectedBandChannel.getBandChannel().getChannel().getPrimaryNumber() <= 14) {
                    return channelOptions.filter(WlanBand.B.allowedChannels());
                } else {
                    return channelOptions.filter(WlanBand.A.allowedChannels());
                }
            }
        } else if (isBluetooth()) {
            return ChannelSet.EMPTY;
        }
        return ChannelSet.EMPTY;
    }

    private void channelSelected(Channel channel)
    {
        // Technology and band stay as they were; only the channel is replaced through onChannel.
        selectedBandChannel = RadioBandChannelState.create(selectedBandChannel.getRadioTechnology(), selectedBandChannel.getBandChannel().onChannel(channel));
        updateButtons();
        selectionUpdated();
    }

    private PopupWindow showBandSelectionPopup(RadioTechnology radioTechnology)
    {
        // Non-simulated radios cannot change band, so no popup is shown and the caller keeps
        // bandPopup null.
        if (!bandSelectionEnabled) {
            return null;
        }
        PushUpdateListener pushListener = new PushUpdateListener()
        {
            @Override
            public void updated(Object updateObject)
            {
                // radioTechnology was captured from the radio when the popup opened and is used
                // only when the choice disables the radio.
                bandSelected((RadioWlanBandState) updateObject, radioTechnology);
            }
        };
        return BandView.showPopup(selectedBandChannel.toBandState(), WindowContext.getWindowParentForNode(bandButton), pushListener, bandButton);
    }

    private void bandSelected(RadioWlanBandState radioWlanBandState, RadioTechnology radioTechnology)
    {
        if (!radioWlanBandState.isEnabled()) {
            // A disabled choice keeps the previous band and channel, so enabling the radio again
            // can start from them.
            selectedBandChannel = RadioBandChannelState.disabled(radioTechnology, selectedBandChannel.getBandChannel());
        } else {
            // onBand derives a channel for the new band from getAllowedChannels. This happens
            // unless updateUnknownChannelOnBandSelection is off and the channel is still unknown,
            // in which case the new band is paired with the unknown channel.
            if (updateUnknownChannelOnBandSelection || !selectedBandChannel.getBandChannel().getChannel().equals(UnknownChannel.getInstance())) {
                selectedBandChannel = RadioBandChannelState.create(radioWlanBandState.getRadioTechnology(), selectedBandChannel.getBandChannel().onBand(radioWlanBandState.getTechnology(), Optional.empty(), getAllowedChannels()));
            } else {
                selectedBandChannel = RadioBandChannelState.create(radioWlanBandState.getRadioTechnology(), new BandChannel(radioWlanBandState.getTechnology(), UnknownChannel.getInstance()));
            }
        }
        updateButtons();
        selectionUpdated();
    }

    public void addUpdateListener(UpdateListener updateListener)
    {
        this.updateListener = updateListener;
    }

    public void selectionUpdated()
    {
        // Public so callers can fire the notification themselves; it also runs after each popup
        // choice.
        updateListener.stateUpdated();
    }

    public void setButtonFontColor(javafx.scene.paint.Color color)
    {
        // The compact band button starts with white text, so this is the only way to change it
        // later.
        bandButton.setTextFill(color);
        channelButton.ifPresent(button -> button.setTextFill(color));
    }

    public void setBandSelectionMade(boolean bandSelectionMade)
    {
        // Repaints so the band text or Bluetooth icon reflects the new flag at once.
        this.bandSelectionMade = bandSelectionMade;
        updateButtons();
    }
}
