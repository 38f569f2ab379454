/*
 * Builds the band/channel picker for one radio as an HBox holding a band button plus either a
 * channel button or, for Bluetooth radios, a transparent placeholder of the same width. Clicking a
 * button toggles a popup (BandView for bands, ChannelView for channels), and a pick replaces
 * selectedBandChannel, the state every method reads. updateButtons then redraws text, colours and
 * the Bluetooth icon on the JavaFX thread, and the single registered UpdateListener is told.
 * getRadioAllowedChannels narrows the regulatory domain's channels to the selected band, or to the
 * measured bands for radios that are not simulated. A listener must be added with
 * addUpdateListener before any pick, because selectionUpdated calls it without a check.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.accesspoint.WlanBandColors;
import com.sellenia.sitesurvey.ui.accesspoint.list.RadioBandChannelState;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.MenuButton;
import javafx.scene.control.Tooltip;
import javafx.scene.control.skin.ButtonSkin;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Shape;
import javafx.stage.PopupWindow;

/**
 * UI Brains to handle the band and channel radio selection
 */
public class BandChannelSelection {

    /**
     * Empty by default, so an unselected band or channel button shows no text unless
     * overrideNoSelectionText replaces it.
     */
    private static final String DEFAULT_NO_SELECTION_TEXT = "";
    private static final String ROUNDED_NODE_STYLECLASS = "ap-list-node-rounded"; //$NON-NLS-1$
    /**
     * Also the width of the placeholder pane that stands in for the channel button.
     */
    public static final double CHANNEL_BUTTON_PREF_WIDTH = 45;
    private static final double BAND_BUTTON_PREF_HEIGHT = 23;
    private static final double BAND_BUTTON_PREF_WIDTH = 23;

    private final Radio radio;
    private final boolean useMenuButton;
    private final ButtonBase bandButton;
    private final Optional<ButtonBase> channelButton;
    /**
     * Fixed at construction from radio.isSimulated(); when false, showBandSelectionPopup returns
     * null, so no band popup opens.
     */
    private final boolean bandSelectionEnabled;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    /**
     * When false, a band pick leaves an unknown channel unknown instead of moving it onto a
     * channel allowed on the new band.
     */
    private final boolean updateUnknownChannelOnBandSelection;

    /**
     * Band text and the Bluetooth icon show only while this is true; it is still false while the
     * buttons are created and becomes true at the end of the constructor.
     */
    private boolean bandSelectionMade;
    /**
     * Channels offered to a simulated non-Bluetooth radio when neither its band nor its channel is
     * known; without an override that case yields ChannelSet.EMPTY.
     */
    private Optional<ChannelSet> overrideNoBandSelectionChannelOptions = Optional.empty();
    private Optional<String> overrideNoSelectionText = Optional.empty();
    /**
     * Current selection, starting with an unknown band and channel; setBandChannel and the popup
     * callbacks replace it with a new object rather than changing it.
     */
    private RadioBandChannelState selectedBandChannel = RadioBandChannelState.create(RadioTechnology.IEEE802_11,
            BandChannel.UNKNOWN);
    private final HBox mainPane;
    private com.sellenia.commons.event.UpdateListener updateListener;
    /**
     * Non-null while the band popup is showing, so a second click can close it; the popup's hiding
     * handler clears it.
     */
    private PopupWindow bandPopup;
    private PopupWindow channelPopup;

    /**
     * @param radio the selected radio - cannot be null, some checks depend on it.
     */
    public BandChannelSelection(Radio radio,
            RegulatoryDomainSelection regulatoryDomainSelection,
            boolean useMenuButton,
            boolean updateUnknownChannelOnBandSelection) {
        this.radio = radio;
        this.bandSelectionEnabled = radio.isSimulated();
        this.updateUnknownChannelOnBandSelection = updateUnknownChannelOnBandSelection;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.useMenuButton = useMenuButton;
        bandButton = createBandButton(useMenuButton);
        channelButton = createChannelButton(useMenuButton);

        {
            mainPane = new HBox();
            // Menu-button mode lays the two controls out with a gap; plain-button mode joins them
            // into one rounded strip whose background updateButtons colours.
            if (useMenuButton) {
                mainPane.setSpacing(10);
            }
            else {
                mainPane.getStyleClass().add(ROUNDED_NODE_STYLECLASS);
                mainPane.setMaxHeight(BAND_BUTTON_PREF_HEIGHT);
            }
            List<Node> children = new ArrayList<>(); 
            children.add(bandButton);
            if (channelButton.isPresent()) {
                children.add(channelButton.get());
            }
            else {
                // Keeps the strip the same width for Bluetooth radios, which have no channel
                // button.
                Pane pane = new Pane();
                pane.getStyleClass().add("color-transparent");
                pane.setPrefWidth(BandChannelSelection.CHANNEL_BUTTON_PREF_WIDTH);
                children.add(pane);
            }
            mainPane.getChildren().setAll(children);
        }
        bandSelectionMade = true;
    }
    
    public void overrideNoSelectionText(String overrideNoSelectionText) {
        this.overrideNoSelectionText = Optional.of(overrideNoSelectionText);
    }

    public void overrideNoBandSelectionChannelOptions(ChannelSet overrideNoBandSelectionChannelOptions) {
        this.overrideNoBandSelectionChannelOptions = Optional.of(overrideNoBandSelectionChannelOptions);
    }

    /**
     * Returns the allowed channels for this radio.
     *
     * @return the channels allowed for the radio
     */
    public ChannelSet getRadioAllowedChannels() {
        // Simulated radios are limited by the current selection: a known band gives the regulatory
        // channels allowed on that band, an unknown band with a known channel gives the regulatory
        // channels in that channel's frequency band, and neither gives the override set.
        if (radio.isSimulated()) {
            // Bluetooth radios allow all known Bluetooth channels
            if (radio.getRadioTechnology().isBluetooth()) {
                return ChannelSet.KNOWN_BLUETOOTH_CHANNELS;
            }

            ChannelSet allChannels = regulatoryDomainSelection.getSelection().getAllAllowedChannels();
            // Band takes precedence over channel: a known band filters by its own allowed channels
            // even when a channel is also set.
            if (selectedBandChannel.getBandChannel().getBand().isKnown()) {
                return allChannels.filter(selectedBandChannel.getBandChannel().getBand().allowedChannels());
            }
            else if (selectedBandChannel.getBandChannel().getChannel().isKnown()) {
                return allChannels.filter(
                        ch -> ch.getFrequencyBand().equals(selectedBandChannel.getBandChannel().getChannel().getFrequencyBand()));
            }
            return overrideNoBandSelectionChannelOptions.orElse(ChannelSet.EMPTY);
        }

        // Radios that are not simulated are limited to bands they have measurements in; e.g. a
        // WLAN radio measured only on 2.4 GHz channels yields {TWO}, so only the regulatory 2.4
        // GHz channels pass.
        Set<FrequencyBand> measuredFrequencyBands = measuredFrequencyBands(radio);
        return regulatoryDomainSelection.getSelection().getAllAllowedChannels().filter(
                ch -> measuredFrequencyBands.contains(ch.getFrequencyBand()));
    }

    /**
     * Collects the distinct frequency bands of a WLAN radio's access point measurements; with no
     * measurements the set is empty, and getRadioAllowedChannels then filters out every channel.
     */
    public static Set<FrequencyBand> measuredFrequencyBands(Radio radio) {
        if (radio.isWlanRadio()) {
            return ((WifiRadio)radio).accessPointMeasurements()
                    .map(m -> m.getChannel().getFrequencyBand()).collect(Collectors.toSet());
        }
        else {
            // Non-WLAN radios default to the 2.4 GHz band
            return Set.of(FrequencyBand.TWO);
        }
    }

    /**
     * Builds the band button in either style; its click handler toggles the band popup and does
     * nothing for radios that are not simulated.
     */
    private ButtonBase createBandButton(boolean useMenuButton) {
        ButtonBase bandButton;
        if (useMenuButton) {
            bandButton = new MenuButton();
            JavaFXStyle.styleButton(bandButton, "narrowed-menu-button");
            bandButton.setPrefWidth(50);
        }
        else {
            bandButton = new Button();
            // Dropping the default "button" style class lets the rounded, band-coloured style
            // classes replace the standard button look.
            bandButton.getStyleClass().remove("button");
            bandButton.setPrefWidth(BAND_BUTTON_PREF_WIDTH);
            // Let mouse events pass through the skin so the click handler below receives them.
            bandButton.setSkin(new ButtonSkin(((Button) bandButton)) {
                {
                    this.consumeMouseEvents(false);
                }
            });
            bandButton.getStyleClass().addAll(ROUNDED_NODE_STYLECLASS, "band-button");
        }
        bandButton.setFont(ESSFont.REGULAR.getJFXFont(12));
        // Evaluated while bandSelectionMade is still false, so this is always the no-selection
        // text.
        bandButton.setText(bandButtonText());
        bandButton.setCursor(Cursor.HAND);
        bandButton.setOnMouseClicked(event -> {
            if (radio.isSimulated()) {
                // The first click opens the popup. The hiding handler clears the field when the
                // popup closes by itself (auto-hide, Escape or a pick), so the next click opens a
                // new popup instead of hiding a closed one.
                if (bandPopup == null) {
                    bandPopup = showBandSelectionPopup(radio.getRadioTechnology());
                    if (bandPopup != null) {
                        bandPopup.setOnHiding(e -> bandPopup = null);
                    }
                } 
                else {
                    // A click while the popup is open closes it.
                    bandPopup.hide();
                    bandPopup = null;
                }
            }
        });
        
        return bandButton;
    }

    /**
     * Creates the channel button; Bluetooth radios have none.
     */
    private Optional<ButtonBase> createChannelButton(boolean useMenuButton) {
        // Bluetooth radios get no channel button, so every later use of it goes through the
        // Optional.
        if (radio.isBluetooth()) {
            return Optional.empty();
        }
        ButtonBase channelButton;
        if (useMenuButton) {
            MenuButton menuButtom = new MenuButton();
            channelButton = menuButtom;
            JavaFXStyle.styleButton(menuButtom);
            channelButton.setPrefWidth(75);
        }
        else {
           Button button = new Button();
           channelButton = button;
           button.getStyleClass().remove("button");
           button.setPrefWidth(CHANNEL_BUTTON_PREF_WIDTH);
           // Same pass-through skin as the band button, so clicks on the skin reach the
           // mouse-click handler.
           button.setSkin(new ButtonSkin(((Button) button)) {
               {
                   this.consumeMouseEvents(false);
               }
           });
           channelButton.getStyleClass().addAll("color-transparent", "channel-button");
        }
        channelButton.setFont(ESSFont.CONDENSED.getJFXFont(12));
        // Set from the initial selection; updateButtons rewrites it whenever the selection
        // changes.
        channelButton.setText(channelButtonText(selectedBandChannel.getBandChannel().getChannel(),
                selectedBandChannel.isRadioEnabled(), isBluetooth()));
        channelButton.setCursor(Cursor.HAND);
        channelButton.setOnMouseClicked(event -> {
            // Same open/close toggle as the band button, but without the simulated check, so
            // radios that are not simulated can still pick a channel.
            if (channelPopup == null) {
                channelPopup = showChannelSelectionPopup();
                if (channelPopup != null) {
                    channelPopup.setOnHiding(e -> channelPopup = null);
                }
            } 
            else {
                channelPopup.hide();
                channelPopup = null;
            }
        });

        return Optional.of(channelButton);
    }

    /**
     * The supplier is called on every mouse entry, so a fresh tooltip is built each time the
     * pointer enters either button.
     */
    public void setTooltip(Supplier<Tooltip> tooltip) {
        bandButton.setOnMouseEntered(event -> bandButton.setTooltip(tooltip.get()));
        channelButton.ifPresent(button -> button.setOnMouseEntered(event -> button.setTooltip(tooltip.get())));
    }
    
    private boolean isBluetooth() {
        RadioTechnology radioTechnology = radio.getRadioTechnology();
        // A radio with no technology counts as not Bluetooth, so its channel text follows the WLAN
        // rule.
        return radioTechnology == null ? false : radioTechnology.isBluetooth();
    }

    /**
     * Replaces the selection from outside and redraws, but does not notify the update listener;
     * only popup picks call selectionUpdated.
     */
    public void setBandChannel(RadioBandChannelState bandChannel) {
        selectedBandChannel = bandChannel;
        updateButtons();
    }

    public RadioBandChannelState getSelectedBandChannel() {
        return selectedBandChannel;
    }

    private String noSelectionText() {
        return overrideNoSelectionText.orElse(DEFAULT_NO_SELECTION_TEXT);
    }

    /**
     * A disabled radio shows the disabled name. An enabled one shows the short band string only
     * for a known band after a band selection was made, and otherwise shows the no-selection text.
     */
    private String bandButtonText() {
        if (selectedBandChannel.isRadioEnabled()) {
            WlanBand wlanBand = selectedBandChannel.getBandChannel().getBand();
            if (!wlanBand.equals(WlanBand.UNKNOWN) && bandSelectionMade) {
                return wlanBand.getShortBandString();
            }
            else {
                return noSelectionText();
            }
        }
        else {
            return RadioWlanBandState.getDisabledName();
        }
    }

    /**
     * Queued on the JavaFX thread, so it draws selectedBandChannel as it is when the task runs,
     * not as it was when this was called.
     */
    private void updateButtons() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (useMenuButton) {
                // Menu-button mode uses no colours; it only hides the channel button unless the
                // radio is enabled and WLAN.
                channelButton.ifPresent(button -> {
                    button.setVisible(selectedBandChannel.isRadioEnabled() && selectedBandChannel.getRadioTechnology().isWlan());
                });
            }
            else {
                // Plain mode colours the band button by technology, band and channel frequency
                // band, and colours the strip behind the channel by technology and band. A
                // disabled radio gets the disabled band colour and a transparent strip.
                Color bandColor = null;
                Color channelColor = null;
                if (selectedBandChannel.isRadioEnabled()) {
                    bandColor = WlanBandColors.backgroundColorFor(
                            selectedBandChannel.getRadioTechnology(),
                            selectedBandChannel.getBandChannel().getBand(),
                            selectedBandChannel.getBandChannel().getChannel().getFrequencyBand());
                    channelColor = WlanBandColors.channelBackgroundColorFor(selectedBandChannel.getRadioTechnology(),
                            selectedBandChannel.getBandChannel().getBand());
                }
                else {
                    bandColor = WlanBandColors.backgroundColorForDisabledRadio();
                    channelColor = Color.TRANSPARENT;
                }
                
                bandButton.setStyle("-fx-background-color: " + ColorUtils.toRGBHexString(bandColor) + ";");
                // A transparent colour is written as the CSS keyword transparent instead of a hex
                // string.
                mainPane.setStyle("-fx-background-color: " + 
                        (channelColor.equals(Color.TRANSPARENT) ? "transparent" : ColorUtils.toRGBHexString(channelColor)) + ";");
            }
            
            // An enabled Bluetooth radio with a band selection made shows a drawn icon instead of
            // text; otherwise the band button falls back to bandButtonText and its graphic is
            // removed.
            if (selectedBandChannel.getRadioTechnology().isBluetooth()) {
                if (selectedBandChannel.isRadioEnabled() && bandSelectionMade) {
                    Color color = JavaFXStyle.getCurrentTheme().getTextColor();
                    bandButton.setText(null);
                    bandButton.setGraphic(createBluetoothIconShape(5.75, color));
                }
                else {
                    bandButton.setText(bandButtonText());
                    bandButton.setGraphic(null);
                }
                
                // Whenever the radio's technology is Bluetooth, channelButtonText yields the
                // no-selection text, because isBluetooth() makes its condition false.
                channelButton.ifPresent(button -> {
                    button.setText(channelButtonText(selectedBandChannel.getBandChannel().getChannel(),
                            selectedBandChannel.isRadioEnabled(), isBluetooth()));
                });
            }
            else {
                bandButton.setText(bandButtonText());
                channelButton.ifPresent(button -> {
                    button.setText(channelButtonText(selectedBandChannel.getBandChannel().getChannel(),
                            selectedBandChannel.isRadioEnabled(), isBluetooth()));
                });
            }
        });
    }

    /**
     * Draws a Bluetooth rune centred on the origin: a vertical stroke from -size to +size, two
     * triangular loops to the right and two diagonals to the left. For example, size 5.75 gives dx
     * 3.45 and hs 2.875, so the shape is 11.5 tall and 6.9 wide.
     */
    private static Shape createBluetoothIconShape(double size, Color color) {
        // Origin of the icon.
        double x = 0;
        double y = 0;
        Path path = new Path();
        path.setStroke(color);
        path.getElements().add(new MoveTo(x, y));
        path.getElements().add(new LineTo(x, y + size));
        double hs = size / 2.0;
        double dx = size * 0.6;
        path.getElements().add(new LineTo(x + dx, y + hs));
        path.getElements().add(new LineTo(x, y));
        path.getElements().add(new LineTo(x, y - size));
        path.getElements().add(new LineTo(x + dx, y - hs));
        path.getElements().add(new LineTo(x, y));
        path.getElements().add(new LineTo(x - dx, y - hs));
        // Moves back to the centre without drawing, so the last diagonal also starts at the
        // origin.
        path.getElements().add(new MoveTo(x, y));
        path.getElements().add(new LineTo(x - dx, y + hs));

        return path;
    }

    /**
     * Shows the channel only when it is known and the radio is enabled and not Bluetooth; every
     * other case gives the no-selection text (empty unless overridden).
     */
    private String channelButtonText(Channel channel, boolean radioEnabled, boolean isBluetooth) {
        return (channel.isKnown() && radioEnabled && !isBluetooth) ?
                channel.describeWithoutSixGHzSuffix() : noSelectionText();
    }

    /**
     * Reached only from the channel button's handler, so channelButton is present here. The popup
     * gets the full regulatory channel set plus the narrower set the radio allows.
     */
    private PopupWindow showChannelSelectionPopup() {
        PushUpdateListener<Channel> selected = this::channelSelected;
        return ChannelView.showAsPopup(
                WindowContext.getWindowParentForNode(channelButton.get()),
                selectedBandChannel.getBandChannel().getChannel(), 
                regulatoryDomainSelection.getSelection().getAllAllowedChannels(),
                getRadioAllowedChannels(),
                selected, 
                channelButton.get());
    }

    /**
     * Keeps the radio technology, moves the current band/channel onto the picked channel, then
     * redraws and notifies.
     */
    private void channelSelected(Channel channel) {
        this.selectedBandChannel = RadioBandChannelState.create(selectedBandChannel.getRadioTechnology(),
                selectedBandChannel.getBandChannel().onChannel(channel));
        updateButtons();
        selectionUpdated();
    }

    /**
     * Returns null for radios that were not simulated at construction, which the click handler
     * treats as no popup opened.
     */
    private PopupWindow showBandSelectionPopup(RadioTechnology radioTechnology) {
        if (!bandSelectionEnabled) {
            return null;
        }
        PushUpdateListener<RadioWlanBandState> listener = b -> bandSelected(b, radioTechnology);
        // The popup starts from the current selection reduced to its band state.
        return BandView.showPopup(this.selectedBandChannel.toBandState(), 
                WindowContext.getWindowParentForNode(bandButton), listener, bandButton);
    }

    private void bandSelected(RadioWlanBandState band, RadioTechnology radioTechnology) {
        // Turning the radio off keeps the previous band and channel inside the disabled state,
        // using the technology passed in from the click rather than the picked row's.
        if (!band.isEnabled()) {
            this.selectedBandChannel = RadioBandChannelState.disabled(radioTechnology, selectedBandChannel.getBandChannel());
        }
        else if (!updateUnknownChannelOnBandSelection &&
                selectedBandChannel.getBandChannel().getChannel().equals(UnknownChannel.getInstance())) {
            // Do not assign a valid channel when the channel is unknown.
            this.selectedBandChannel = RadioBandChannelState.create(
                    band.getRadioTechnology(),
                    new BandChannel(band.getTechnology(), UnknownChannel.getInstance()));
        }
        else {
            // Move the channel onto the selected band, using the channels allowed on that band.
            RadioBandChannelState previous = selectedBandChannel;
            // selectedBandChannel is first set to the new band with no channel because
            // getRadioAllowedChannels reads it. With that band known, the allowed set becomes the
            // regulatory channels of the new band instead of the old one.
            this.selectedBandChannel = RadioBandChannelState.create(
                    band.getRadioTechnology(),
                    new BandChannel(band.getTechnology(), UnknownChannel.getInstance()));
            ChannelSet allowedOnNewBand = getRadioAllowedChannels();
            // Then the previous band/channel is moved onto the new band through onBand, limited to
            // that allowed set.
            this.selectedBandChannel = RadioBandChannelState.create(
                    band.getRadioTechnology(),
                    previous.getBandChannel().onBand(
                            band.getTechnology(),
                            Optional.empty(),
                            allowedOnNewBand));
        }
        // Every branch, including disabling, redraws and notifies the listener.
        updateButtons();
        selectionUpdated();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addUpdateListener(com.sellenia.commons.event.UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void selectionUpdated() {
        updateListener.stateUpdated();
    }

    /**
     * Applies or removes the changed-value styling on the band button, and on the channel button
     * when the radio has one.
     */
    public void setButtonAsChanged(boolean changed) {
        JavaFXStyle.styleValueChanged(bandButton, changed);
        channelButton.ifPresent(button -> JavaFXStyle.styleValueChanged(button, changed));
    }

    /**
     * Redraws because the band text and the Bluetooth icon depend on this flag.
     */
    public void setBandSelectionMade(boolean bandSelectionMade) {
        this.bandSelectionMade = bandSelectionMade;
        updateButtons();
    }

    public Node getNode() {
        return mainPane;
    }

    public Node getBandNode() {
        return bandButton;
    }

    /**
     * Null for Bluetooth radios, which have no channel button.
     */
    public Node getChannelNode() {
        return channelButton.orElse(null);
    }

}
