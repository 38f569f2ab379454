package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.locale.Messages;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.NamedArg;
import javafx.collections.SetChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

public class MultiChannelSelectionView {

    private static final String SELECTED_CHANNEL_BACKGROUND_STYLECLASS = "channel-selected-wide";
    private static final String SELECTED_CHANNEL_ROUNDING_NARROW_STYLECLASS = "channel-rounding-narrow";
    private static final String SELECTED_CHANNEL_ROUNDING_LEFT_STYLECLASS = "channel-rounding-left";
    private static final String SELECTED_CHANNEL_ROUNDING_RIGHT_STYLECLASS = "channel-rounding-right";
    private static final String SELECTED_CHANNEL_ROUNDING_CENTER_STYLECLASS = "channel-rounding-center";
    
    private static final int CHANNELS_PER_ROW = 12;
    
    private static final double HEADER_ROW_HEIGHT = 30;
    private static final double CHANNELS_ROW_HEIGHT = 24;
    private static final double BW_ROW_HEIGHT = 40;

    private final boolean showBandTitle;
    private final boolean showBandwidths;
    private final MultiChannelSelectionModel model;

    private final VBox pane;
    private final GridPane channelsPane;

    private final VBox bandwidthSelectionContainer;
    private final HBox bandwidthSelectionPane;
    private final ToggleGroup bandWidthSelections;
    
    /** unique primary channel number -> clickable label */
    private final Map<Integer, Label> labelByUniqueChannelNumber = new HashMap<>();
    private final Map<ChannelSet, RadioButton> optionButtonsByOption = new HashMap<>();
    
    private final List<Label> toggleLabels = new ArrayList<>();
    private final ToggleGroup channelOptionSelections;

    /** true when an option is being selected */
    private boolean optionSelecting = false;

    public MultiChannelSelectionView(
            @NamedArg("showBandTitle") final boolean showBandTitle,
            @NamedArg("showBandwidths") final boolean showBandwidths,
            final MultiChannelSelectionModel model) {
        this.showBandTitle = showBandTitle;
        this.showBandwidths = showBandwidths;
        this.model = model;

        // Subnodes
        this.pane = new VBox();
        
        this.bandwidthSelectionContainer = new VBox(6);
        this.bandwidthSelectionContainer.setAlignment(Pos.CENTER);
        this.bandwidthSelectionPane = new HBox(10);
        this.bandwidthSelectionPane.setAlignment(Pos.CENTER);
        this.bandWidthSelections = new ToggleGroup();

        final Separator separator = new Separator(Orientation.HORIZONTAL);
        separator.getStyleClass().add("separator-light");
        this.bandwidthSelectionContainer.getChildren().addAll(
                separator, this.bandwidthSelectionPane);
        
        this.channelOptionSelections = new ToggleGroup();

        this.channelsPane = new GridPane();
        // Fixed width for column 0, which holds the channel-set labels.
        this.channelsPane.getColumnConstraints().add(new ColumnConstraints(90));

        // Initialize bandwidth pane structure and content.
        this.model.finalBandwidthsProperty().addListener(
                (value, oldValue, newValue) -> repopulateBandwidthsPane());
        // Runs before the channel grid is built, so the bandwidth buttons already exist when the
        // container is placed in the grid.
        repopulateBandwidthsPane();
        
        // Initialize the channel selection pane structure and content.
        this.model.finalChannelsProperty().addListener(
                (SetChangeListener.Change<? extends Channel> change) -> repopulateChannelsPane());
        repopulateChannelsPane();
        
        // Initialize bandwidth selection state.
        this.model.selectedBandwidthProperty().addListener(
                (value, oldValue, newValue) -> selectedBandwidthChanged());
        
        this.model.selectedChannelsProperty().addListener(
                (SetChangeListener.Change<? extends Channel> change) -> updateSelectionAndStyles());
        
        this.model.disabledProperty().addListener(
                (value, oldValue, newValue) -> {
                    // First, we need to process disable-style according to user-given values,
                    // then to apply the dynamic highlighting.
                    updateDisabledState();
                    updateSelectionAndStyles();
                });

        // Only the grid is added directly, because the bandwidth container is placed inside the
        // grid by repopulateChannelsPane.
        this.pane.getChildren().addAll(this.channelsPane);
    }

    private void updateDisabledState() {
        this.bandwidthSelectionPane.getChildren().forEach(child -> child.setDisable(this.model.isDisabled()));
        this.labelByUniqueChannelNumber.values().forEach(label -> label.setDisable(this.model.isDisabled()));

        // Looks up buttons built by repopulateChannelsPane, so that method must have run since the
        // options were last set.
        for (Toggle toggle : this.channelOptionSelections.getToggles()) {
            final RadioButton optionButton = (RadioButton) toggle;
            final ChannelSet option = (ChannelSet) optionButton.getUserData();
            // An option is disabled if any of its channels is not available.
            final boolean disableChannelOptions = this.model.isDisabled() ||
                    !this.model.finalChannelsProperty().containsAll(option.asCollection());
            optionButton.setDisable(disableChannelOptions);
        }
        
        this.toggleLabels.forEach(label -> {
            label.setCursor(this.model.isDisabled() ? Cursor.DEFAULT : Cursor.HAND);
            JavaFXStyle.setStyleClass(label.getStyleClass(),
                    this.model.isDisabled() ? "font-color-disabled" : "font-color-header");
        });
    }

    /**
     * Matches on user data, which repopulateBandwidthsPane sets to the button's ChannelBandwidth.
     */
    private void selectedBandwidthChanged() {
        this.bandWidthSelections.getToggles().stream()
                .filter(toggle -> toggle.getUserData().equals(this.model.getSelectedBandwidth()))
                .findAny()
                .ifPresent(toggle -> toggle.setSelected(true));
    }
    
    /**
     * Toggles are cleared before the showBandwidths check, so a hidden bandwidth pane leaves an
     * empty toggle group.
     */
    private void repopulateBandwidthsPane() {
        this.bandwidthSelectionPane.getChildren().clear();
        this.bandWidthSelections.getToggles().clear();

        if (!this.showBandwidths) {
            return;
        }

        for (ChannelBandwidth bandwidth : this.model.finalBandwidthsProperty().get()) {
            RadioButton button = createSingleBandwidthSelectionButton(bandwidth);
            button.setUserData(bandwidth);
            
            button.setOnAction(event -> this.model.setSelectedBandwidth(bandwidth));
            this.bandWidthSelections.getToggles().add(button);
            this.bandwidthSelectionPane.getChildren().add(button);
        }
        // Reselects the model's bandwidth on the new buttons. If that bandwidth is not among the
        // final ones, no button ends up selected.
        selectedBandwidthChanged();
    }

    private RadioButton createSingleBandwidthSelectionButton(final ChannelBandwidth bandwidth) {
        final RadioButton button = new RadioButton(bandwidth.getBandwidthName());
        // Ids are prefixed with the band name, so views for different bands produce distinct ids.
        button.setId(this.model.getBand().name() + "-bandwidthButton-" + bandwidth.name());
        button.setCursor(Cursor.HAND);
        JavaFXStyle.replaceWithStyleClass(button.getStyleClass(),
                "button-borderless", "radio-button", "button-toolbar-padding");
        button.setPadding(new Insets(3, 3, 3, 3));
        
        return button;
    }
    
    /**
     * Rebuilds the whole grid and all label and button lookups from scratch on every change of the
     * final channels.
     */
    private void repopulateChannelsPane() {
        // Collect the 20 MHz wide channels. Each of them will have their individual label.
        final List<Channel> bw20Channels = this.model.finalChannelsProperty().stream()
                .filter(channel -> ChannelBandwidth.BW_20 == channel.getBandwidth())
                .collect(Collectors.toList());

        // Channel set groups, one per frequency band.
        final List<NamedChannelSet> ismSets = Arrays.asList(
                NamedChannelSet.ISM
        );
        final List<NamedChannelSet> unii1To3Sets = Arrays.asList(
                NamedChannelSet.UNII_1, NamedChannelSet.UNII_2,
                NamedChannelSet.UNII_2E_WITH_144,
                NamedChannelSet.UNII_3
        );
        final List<NamedChannelSet> unii5To8Sets = Arrays.asList(
                NamedChannelSet.UNII_5,
                NamedChannelSet.UNII_6,
                NamedChannelSet.UNII_7,
                NamedChannelSet.UNII_8
        );

        final List<List<NamedChannelSet>> bandGroups = Arrays.asList(ismSets, unii1To3Sets, unii5To8Sets);

        // Clear the content of the pane.
        this.labelByUniqueChannelNumber.clear();
        this.channelsPane.getChildren().clear();
        this.channelsPane.getRowConstraints().clear();
        this.optionButtonsByOption.clear();
        this.channelOptionSelections.getToggles().clear();
        this.toggleLabels.clear();

        // Construct the frequency band titles and the channel labels. Set the labels to the grid pane.
        // The index of the CHANNELS row.
        int gridRow = 0;
        // All the content is located at the column with this index.
        int gridColumn = 0;

        for (List<NamedChannelSet> bandGroup : bandGroups) {

            // Band groups and channel-set rows with no available channel produce no grid rows at
            // all.
            if (!containsAnyChannel(this.model.finalChannelsProperty(), bandGroup)) {
                continue; // skip frequencies not in availability
            }
            
            if (showBandTitle) {
                // Place the title of a new frequency band.
                gridColumn++;

                final Label bandLabel = createFrequencyBandLabel(
                        bandGroup.get(0).channels.lowest().getFrequencyBand());
                // Integer.MAX_VALUE as column span makes the node span all remaining columns.
                this.channelsPane.add(bandLabel, gridColumn, gridRow, Integer.MAX_VALUE, 1);
                this.channelsPane.getRowConstraints().add(new RowConstraints(HEADER_ROW_HEIGHT));
                
                gridRow++;
            }
            
            // Without options, add the select all / select none toggles.
            if (this.model.getOptions() == null || this.model.getOptions().isEmpty()) {
                final HBox line = new HBox(10);
                line.getChildren().addAll(createBandToggleLabel(true), createBandToggleLabel(false));
                this.channelsPane.add(line, 1, gridRow, Integer.MAX_VALUE, 1);
                this.channelsPane.getRowConstraints().add(new RowConstraints(HEADER_ROW_HEIGHT));
                gridRow++;
            }
        
            // Reset the column index.
            gridColumn = 0;

            for (NamedChannelSet channelSet : bandGroup) {
                
                if (!containsAnyChannel(this.model.finalChannelsProperty(), Collections.singletonList(channelSet))) {
                    continue; // skip frequency not in availability
                }
                
                // Place a channel label in front of EACH channel row.
                final Label channelSetLabel = createChannelSetLabel(channelSet,
                        this.model.getOptions() == null || this.model.getOptions().isEmpty());
                this.channelsPane.add(channelSetLabel, gridColumn, gridRow);
                gridColumn++;
                
                if (this.model.getOptions() != null && !this.model.getOptions().isEmpty()) {
                    // This is a composite channel view.
                    FlowPane optionsBox = new FlowPane(5, 5);
                    
                    // Every set row gets its own button for every option, and all of them share
                    // one toggle group. The map is overwritten per row, so it keeps the button
                    // from the last row.
                    for (ChannelSet option : this.model.getOptions()) {
                        RadioButton button = new RadioButton(option.toString());
                        button.setUserData(option);
                        optionsBox.getChildren().add(button);
                        this.channelOptionSelections.getToggles().add(button);
                        this.optionButtonsByOption.put(option, button);
                        button.setOnAction(event -> optionSelected(option));
                    }
                    
                    this.channelsPane.add(optionsBox, gridColumn, gridRow, Integer.MAX_VALUE, 1);
                    
                } else {
                    // Place 13 columns on each row, counting the channel set label.
                    final Iterator<Channel> channelIterator = bw20Channels.stream()
                            .filter(channel -> channelSet.channels.contains(channel))
                            .sorted()
                            .iterator();
                    while (channelIterator.hasNext()) {
                        // Check if we should move to the next row.
                        if (gridColumn >= CHANNELS_PER_ROW + 1) {
                            // Add a new row constraint.
                            this.channelsPane.getRowConstraints().add(new RowConstraints(CHANNELS_ROW_HEIGHT));
                            // Move to the next row.
                            gridRow++;
                            // Reset the column index to the first channel column.
                            gridColumn = 1;
                        }

                        final Channel channel = channelIterator.next();
                        final Label channelLabel = createChannelLabel(channel);
                        // Keyed by unique primary number, which updateSelectionAndStyles matches
                        // against toSubChannels output.
                        this.labelByUniqueChannelNumber.put(channel.getPrimaryAsUniqueNumber(), channelLabel);

                        this.channelsPane.add(channelLabel, gridColumn, gridRow);
                        gridColumn++;
                    }
                }

                // Add a new row constraint for a new channel row.
                this.channelsPane.getRowConstraints().add(new RowConstraints(CHANNELS_ROW_HEIGHT));
                // Move to the next row.
                gridRow++;
                // Reset the column index to the first channel column.
                gridColumn = 0;
            }
                    
            // The container node is placed once, after the first shown band group's channel rows,
            // one column in from the set labels.
            if (this.showBandwidths && !this.channelsPane.getChildren().contains(this.bandwidthSelectionContainer)) {
                // Add the bandwidth selection pane to the current row to the current indentation column + 1.
                gridColumn++;
        
                this.channelsPane.add(this.bandwidthSelectionContainer, gridColumn, gridRow, Integer.MAX_VALUE, 1);
                // Reset the column index to the first channel column.
                gridColumn = 0;
        
                // Add a new row constraint for bandwidth buttons.
                this.channelsPane.getRowConstraints().add(new RowConstraints(BW_ROW_HEIGHT));
                // Move to the next row.
                gridRow++;
            }
        }
        
        // Rebuilt nodes carry no state, so the disabled state and selection styles are reapplied
        // in that order: styles set by the second call override the first.
        updateDisabledState();
        updateSelectionAndStyles();
    }

    /**
     * Sets the selection to exactly the option's channels: retainAll drops everything outside the
     * option, then addAll fills in what is missing. Each call fires the selected-channels
     * listener, and the flag stops those callbacks from re-picking the option toggle. Between the
     * two calls the set is only partial, so a re-pick there could fall back to the first option.
     * The finally block clears the flag even if the model throws.
     */
    private void optionSelected(ChannelSet option) {
        this.optionSelecting = true;
        try {
            this.model.selectedChannelsProperty().retainAll(option.asCollection());
            this.model.selectedChannelsProperty().addAll(option.channels());
        } finally {
            this.optionSelecting = false;
        }
    }

    /**
     * Returns false for an empty list, or when no channel of the listed sets is present.
     */
    private static boolean containsAnyChannel(Set<Channel> channels, List<NamedChannelSet> chSetList) {
        for (NamedChannelSet chSet : chSetList) {
            for (Channel channel : chSet.channels) {
                if (channels.contains(channel)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private Label createChannelSetLabel(NamedChannelSet channelSet, boolean enabledHighlighting) {
        Label label = new Label(channelSet.name);
        label.setId(this.model.getBand().name() + "-channelSetlLabel-" + channelSet.name);
        // Clicks are wired only when the view has no options. The label is still tracked in
        // toggleLabels so its cursor and colour follow the disabled state.
        if (enabledHighlighting) {
            label.setCursor(Cursor.HAND);
            label.setOnMouseClicked(event -> 
                this.model.channelSetToggled(channelSet.channels));
        }
        // Tracked so updateDisabledState can switch cursor and colour together with the other
        // toggle labels.
        this.toggleLabels.add(label);
        return label;
    }

    private Label createBandToggleLabel(boolean isOn) {
        final Label label = new Label(Messages.getString(isOn ? 
                "MultiChannelSelectionView.SelectAll" : "MultiChannelSelectionView.SelectNone"));
        label.setId(this.model.getBand().name() + "-bandTogglelLabel-" + (isOn ? "on" : "off"));
        label.setCursor(Cursor.HAND);

        label.setOnMouseClicked(event -> {
            if (isOn) {
                this.model.selectAll();
            } else {
                this.model.deselectAll();
            }
        });
        this.toggleLabels.add(label);
        return label;
    }
    
    private Label createFrequencyBandLabel(final FrequencyBand band) {
        final Label label = new Label(band.describe());
        label.setId(this.model.getBand().name() + "-bandLabel");
        JavaFXStyle.setStyleClass(label.getStyleClass(), "font-color-primary-accent");
        label.setPadding(new Insets(10, 10, 10, 0));
        return label;
    }

    private Label createChannelLabel(final Channel channel) {
        final Label label = new Label(Integer.toString(channel.getPrimaryNumber()));
        label.setId(this.model.getBand().name() + "-channelLabel-" + channel.getPrimaryAsUniqueNumber());
        label.setAlignment(Pos.CENTER);
        label.setPadding(new Insets(0, 3, 0, 3));
        // An unbounded max width lets the label stretch to fill its grid cell instead of stopping
        // at its preferred width.
        label.setMaxWidth(Double.MAX_VALUE);
        
        // Channel labels show only the primary channel number,
        // so they get a constant preferred width.
        label.setPrefWidth(30D);
        
        label.setOnMouseClicked(event -> checkMouseEvent(channel, event));
        return label;
    }

    /**
     * Only the channel identity is forwarded, and the mouse event itself is not inspected.
     */
    private void checkMouseEvent(final Channel channel, final MouseEvent event) {
        this.model.channelToggled(channel.getPrimaryAsUniqueNumber());
    }

    /**
     * Restyles every 20 MHz channel label from the model. Wide selections are drawn by spreading
     * them over their sub-channels. For example, a selected channel with four sub-channels styles
     * its labels left, center, center, right, so the background reads as one rounded bar.
     */
    private void updateSelectionAndStyles() {
        
        // Map of unique channel numbers --> selected channels
        final HashMap<Integer, Channel> selectedSubChannels = new HashMap<>();
        // Maps each 20 MHz unique number to the selected channel covering it. If two selected
        // channels share a sub-channel, whichever is iterated last wins.
        this.model.selectedChannelsProperty().forEach(
                channel -> model.toSubChannels(channel).forEach(sub -> 
                    selectedSubChannels.put(sub, channel)));
        
        // Gather the sub-channel unique numbers of the final channels with the selected bandwidth
        final Set<Integer> selectableSubChannels = this.model.finalChannelsProperty().stream()
                .filter(channel -> this.model.getSelectedBandwidth().equals(channel.getBandwidth()))
                .flatMap(channel -> this.model.toSubChannels(channel))
                .collect(Collectors.toSet());
        
        this.labelByUniqueChannelNumber.forEach((channelNum, label) -> {
            // Turn off style if disabled OR the channel is not among the sub-channels of the final channel list.
            if (this.model.isDisabled() || !selectableSubChannels.contains(channelNum)) {
                JavaFXStyle.setStyleClass(label.getStyleClass(),
                        "font-color-disabled");
                label.setCursor(Cursor.DEFAULT);
                return;
            }
            
            // Here the label is "enabled", so set a hand cursor for it.
            label.setCursor(Cursor.HAND);
            JavaFXStyle.setStyleClass(label.getStyleClass(), "font-color-default");

            final Channel selection = selectedSubChannels.get(channelNum);
            if (selection == null) {
                // Don't add the selected flag; the style has already been set for a non-selected element.
            } else {
                // Four cases: narrow, left, right and center.
                if (selection.getBandwidth() == ChannelBandwidth.BW_20) {
                    // A narrow channel; rounded on both sides.
                    JavaFXStyle.setStyleClass(label.getStyleClass(),
                            "font-color-selected",
                            SELECTED_CHANNEL_BACKGROUND_STYLECLASS,
                            SELECTED_CHANNEL_ROUNDING_NARROW_STYLECLASS);
                } else if (selection.lowest().getPrimaryAsUniqueNumber() == channelNum) {
                    // The left-most sub-channel of a wide channel. Rounding only left.
                    JavaFXStyle.setStyleClass(label.getStyleClass(),
                            "font-color-selected",
                            SELECTED_CHANNEL_BACKGROUND_STYLECLASS,
                            SELECTED_CHANNEL_ROUNDING_LEFT_STYLECLASS);
                } else if (selection.highest().getPrimaryAsUniqueNumber() == channelNum) {
                    // The right-most sub-channel of a wide channel. Rounding only right.
                    JavaFXStyle.setStyleClass(label.getStyleClass(),
                            "font-color-selected",
                            SELECTED_CHANNEL_BACKGROUND_STYLECLASS,
                            SELECTED_CHANNEL_ROUNDING_RIGHT_STYLECLASS);
                } else {
                    // A middle sub-channel of a wide channel.
                    JavaFXStyle.setStyleClass(label.getStyleClass(),
                            "font-color-selected",
                            SELECTED_CHANNEL_BACKGROUND_STYLECLASS,
                            SELECTED_CHANNEL_ROUNDING_CENTER_STYLECLASS);
                }
            }
        });
        
        // Skipped while optionSelected is mutating the selection, because the toggle group already
        // shows the clicked button.
        if (this.optionSelecting) {
            return; // a selection originated from options, no need to update the options

        } else if (this.model.getOptions() != null && this.model.getOptions().size() > 0) {
            // Select the first option button whose channels are all selected,
            // otherwise select the first option button.
            for (ChannelSet option : this.model.getOptions()) {
                if (this.model.selectedChannelsProperty().containsAll(option.channels())) {
                    this.channelOptionSelections.selectToggle(this.optionButtonsByOption.get(option));
                    return;
                }
            }
            // With no option fully contained in the selection, the first option is shown as
            // selected, so some option button is always toggled on.
            this.channelOptionSelections.selectToggle(this.optionButtonsByOption.get(this.model.getOptions().get(0)));
        }
    }

    public Pane getPane() {
        return this.pane;
    }
}
