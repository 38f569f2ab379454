/*
 * Abstract GridPane base for one band's channel picker. The constructor fixes the band, picks that
 * band's known channel list, and lays out row 0 (title) and row 1 (All and None). It then calls
 * the subclass hooks that add band rows and channel toggles. Each toggle is kept in channelButtons
 * by channel number, and every selection change recomputes noChannelsSelectedProperty, whose
 * changes are passed to the UpdateSupport listener. Callers push allowed and selected channels in
 * with updateChannelToggles and read the result back with collectEnabledChannels.
 */
package com.sellenia.sitesurvey.ui.device.channels;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.FontManager;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

public abstract class ChannelSelectionGrid extends GridPane {

    private static final int TOGGLE_WIDTH_HEADER = 75;
    private static final int TOGGLE_HEIGHT_HEADER = 35;
    private static final int TOGGLE_WIDTH_CHANNEL = 40;
    private static final int TOGGLE_HEIGHT_CHANNEL = 25;
    private static final int HEADER_GAP = 30;
    public static final int GRID_GAP = 10;
    protected static final int CHANNEL_FLOW_SPACING = 5;
    /**
     * Used as both the preferred wrap length and the maximum width of each channel flow pane, so
     * rows wrap rather than widen the grid.
     */
    public static final int CHANNEL_FLOW_MAX_WIDTH = 360;

    protected final FrequencyBand frequencyBand;
    /**
     * Starts false even though no toggle is selected yet. It only changes when some toggle's
     * selection changes.
     */
    protected final SimpleBooleanProperty noChannelsSelectedProperty = new SimpleBooleanProperty(false);
    protected final ObservableMap<Integer, ToggleButton> channelButtons = FXCollections.observableHashMap();
    /**
     * Rebuilt on every updateChannelToggles call, and it holds only channel numbers of this grid's
     * band.
     */
    protected Set<Integer> allowedChannelNumbers = Set.of();

    /**
     * setChannelsSelected uses this list to refuse channels that are not known for the band.
     */
    private final List<Channel> knownChannels;

    protected HBox headerBandPane;
    protected HBox headerToggleBox;
    protected Label titleLabel;
    protected Button tbAll;
    protected Button tbNone;

    public ChannelSelectionGrid(FrequencyBand frequencyBand, UpdateSupport stateUpdateListener) {
        this.frequencyBand = frequencyBand;
        // getKnownChannels switches on frequencyBand, so the band must be assigned first.
        this.knownChannels = getKnownChannels();

        setAlignment(Pos.CENTER_LEFT);
        setHgap(GRID_GAP);
        setVgap(GRID_GAP);

        // The two header rows are built before the subclass hooks, which add rows from 2 on. The
        // hooks run before subclass field initializers, so they must not depend on those.
        createHeaderRow();
        createHeaderToggles();
        createChannelToggles();

        // A property listener fires only on an actual change, for example false to true when the
        // last toggle is switched off, not on every click.
        noChannelsSelectedProperty.addListener((observable, oldValue, newValue) -> stateUpdateListener.stateUpdated());
    }

    protected void createHeaderRow() {
        headerBandPane = new HBox(HEADER_GAP);
        headerBandPane.setAlignment(Pos.CENTER_LEFT);
        add(headerBandPane, 0, 0, 2, 1);

        // The filler is as wide as the measured text of a sample band label plus 22. This pushes
        // the title and the All and None buttons past the band-header column.
        Region filler = createFillerRegion(22);
        headerBandPane.getChildren().add(filler);

        titleLabel = createTitleLabel();
        headerBandPane.getChildren().add(titleLabel);

        headerToggleBox = new HBox(HEADER_GAP);
        headerToggleBox.setAlignment(Pos.CENTER_LEFT);
        add(headerToggleBox, 0, 1, 2, 1);

        Region fillToggleBox = createFillerRegion(22);
        headerToggleBox.getChildren().add(fillToggleBox);

        tbAll = createHeaderToggle(Messages.getString("DeviceChannelConfigurationView.All"));
        tbAll.setOnAction(event -> setAllChannelsSelected(true));
        headerToggleBox.getChildren().add(tbAll);

        tbNone = createHeaderToggle(Messages.getString("DeviceChannelConfigurationView.None"));
        tbNone.setOnAction(event -> setAllChannelsSelected(false));
        headerToggleBox.getChildren().add(tbNone);
    }

    protected Region createFillerRegion(int otherWidth) {
        double width = FontManager.getTextWidth("U-NII-8");

        Region filler = new Region();
        // Pinning the minimum to the preferred size stops the HBox from shrinking the filler and
        // breaking the alignment.
        filler.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        filler.setPrefSize(width + otherWidth, TOGGLE_HEIGHT_HEADER);
        return filler;
    }

    private List<Channel> getKnownChannels() {
        // Any band other than SIX or FIVE falls back to the 2.4 GHz list. The title switch below
        // follows the same rule.
        return switch (frequencyBand) {
            case SIX -> Channel.KNOWN_6GHZ_CHANNELS;
            case FIVE -> Channel.KNOWN_5GHZ_CHANNELS;
            default -> Channel.KNOWN_2_4GHZ_CHANNELS;
        };
    }

    private Label createTitleLabel() {
        String title = switch (frequencyBand) {
            case SIX -> "6 GHz";
            case FIVE -> "5 GHz";
            default -> "2.4 GHz";
        };

        Label titleLabel = new Label(title);
        JavaFXStyle.styleLabel(titleLabel, "font-size-14");
        titleLabel.setAlignment(Pos.CENTER_LEFT);
        return titleLabel;
    }

    protected FlowPane createFlowPane() {
        return createFlowPane(CHANNEL_FLOW_SPACING);
    }

    /**
     * The horizontal gap can be chosen per pane, while the vertical gap is always
     * CHANNEL_FLOW_SPACING.
     */
    protected FlowPane createFlowPane(int hgap) {
        FlowPane flowPane = new FlowPane();
        flowPane.setHgap(hgap);
        flowPane.setVgap(CHANNEL_FLOW_SPACING);
        flowPane.setAlignment(Pos.CENTER_LEFT);
        flowPane.setPrefWrapLength(CHANNEL_FLOW_MAX_WIDTH);
        flowPane.setMaxWidth(CHANNEL_FLOW_MAX_WIDTH);
        return flowPane;
    }

    protected abstract void createHeaderToggles();

    protected abstract void createChannelToggles();

    protected Button createHeaderToggle(String text) {
        Button button = new Button(text);
        // Dropping the default "button" class leaves only the link styles to shape the header.
        button.getStyleClass().remove("button");
        button.getStyleClass().addAll("link-default", "font-size-14");
        button.setPrefHeight(TOGGLE_HEIGHT_HEADER);
        return button;
    }

    protected ToggleButton createChannelToggle(String text, String tooltip, int channel) {
        ToggleButton button = new ToggleButton(text);
        button.setTooltip(new Tooltip(tooltip));

        button.setId(String.valueOf(channel));
        // put replaces any earlier button with the same number, but that earlier button stays
        // wherever it was placed.
        channelButtons.put(channel, button);

        button.getStyleClass().remove("toggle-button");
        button.getStyleClass().add("channel-toggle");

        button.setPrefSize(TOGGLE_WIDTH_CHANNEL, TOGGLE_HEIGHT_CHANNEL);
        // Fires on programmatic changes too, such as those from updateChannelToggles and
        // setChannelsSelected, not only on user clicks.
        button.selectedProperty().addListener((ChangeListener<Boolean>) (ov, oldValue, newValue) -> {
            updateNoTogglesSelectedState();
        });
        return button;
    }

    private void updateNoTogglesSelectedState() {
        // Over an empty map noneMatch returns true.
        boolean noChannelsSelected = channelButtons.values().stream().noneMatch(ToggleButton::isSelected);
        noChannelsSelectedProperty.set(noChannelsSelected);
    }

    public void updateChannelToggles(ChannelSet allowedChannels, ChannelSet selectedChannels) {
        // Channels of other bands are dropped, so a mixed set only affects this band's buttons.
        allowedChannelNumbers = allowedChannels.channels().stream()
                .filter(channel -> frequencyBand.equals(channel.getFrequencyBand()))
                .map(Channel::getPrimaryNumber)
                .collect(Collectors.toSet());

        for (Map.Entry<Integer, ToggleButton> entry : channelButtons.entrySet()) {
            int channel = entry.getKey();
            ToggleButton button = entry.getValue();

            // The button is disabled when its number is not allowed or when the subclass hook
            // claims it.
            button.setDisable(!allowedChannelNumbers.contains(channel) || isBandSpecificDisable(channel));
            // Disabling runs first, so isDisabled already reflects the new state. A selected but
            // now disallowed channel therefore ends up unselected.
            button.setSelected(selectedChannels.containsAll(ChannelSet.fromNumbers(frequencyBand, channel)) && !button.isDisabled());
        }
    }

    /**
     * Hook that returns false by default, so subclasses can override it to disable more channels.
     */
    protected boolean isBandSpecificDisable(int channel) {
        return false;
    }

    protected void setAllChannelsSelected(boolean selected) {
        setChannelsSelected(selected, channelButtons.keySet());
    }

    /**
     * Every button is written, not only the listed ones. A button is set to selected only when it
     * is enabled, listed and known and selected is true. For example, setChannelsSelected(true,
     * {36}) leaves 36 on and switches every other button off.
     */
    protected void setChannelsSelected(boolean selected, Collection<Integer> channelNumbers) {
        for (Map.Entry<Integer, ToggleButton> entry : channelButtons.entrySet()) {
            int channel = entry.getKey();
            boolean shouldSelect = !entry.getValue().isDisabled() && channelNumbers.contains(channel)
                    && knownChannels.contains(Channel.fromNumber(frequencyBand, channel));
            entry.getValue().setSelected(shouldSelect && selected);
        }
    }

    /**
     * Appends to the caller's list without clearing it, in the map's iteration order. Only buttons
     * that are enabled and selected are added.
     */
    public void collectEnabledChannels(List<Channel> selectedChannels) {
        for (Map.Entry<Integer, ToggleButton> entry : channelButtons.entrySet()) {
            if (!entry.getValue().isDisabled() && entry.getValue().isSelected()) {
                int channel = entry.getKey();
                selectedChannels.add(Channel.fromNumber(frequencyBand, channel));
            }
        }
    }

    public SimpleBooleanProperty noChannelsSelectedProperty() {
        return noChannelsSelectedProperty;
    }
}
