/*
 * Builds JavaFX pickers for a Wi-Fi channel, all driven by one ObjectProperty<Channel> that holds
 * the current selection. The channel grids show only 20 MHz channels as clickable labels. A wider
 * selection is drawn by styling every 20 MHz label that lies within its lowest..highest range, and
 * a click asks the current channel for its counterpart on the clicked primary. Listeners on the
 * property rebuild the grid and resync the bandwidth radio buttons whenever the selection changes.
 * showAsPopup wraps the combined grid-and-bandwidth pane in a PopOver and forwards each change to
 * a PushUpdateListener.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.WritableObjectValue;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.PopupWindow;

import org.controlsfx.control.PopOver;

public class ChannelView {
    /**
     * Shown on its own, instead of any grid, when the available channel set is empty.
     */
    private static final String NO_CHANNELS_TO_CHOOSE_FROM_TEXT = Messages.getString("ChannelView.NoChannelsToChooseErrorText");

    /**
     * CSS classes for channel labels: exactly one of the first three is added to each label, then
     * at most one rounding class marks where the label sits within the selected range.
     */
    private static final String CHANNEL_STYLECLASS = "channel";
    private static final String SELECTED_PRIMARY_CHANNEL_STYLECLASS = "channel-selected-primary";
    private static final String SELECTED_SECONDARY_CHANNEL_STYLECLASS = "channel-selected";
    private static final String SELECTED_CHANNEL_ROUNDING_NARROW_STYLECLASS = "channel-rounding-narrow";
    private static final String SELECTED_CHANNEL_ROUNDING_LEFT_STYLECLASS = "channel-rounding-left";
    private static final String SELECTED_CHANNEL_ROUNDING_RIGHT_STYLECLASS = "channel-rounding-right";
    private static final String SELECTED_CHANNEL_ROUNDING_CENTER_STYLECLASS = "channel-rounding-center";

    /**
     * addChannelLabels puts 8 channels per row, in columns 1 to 8, after the set name in column 0;
     * addFrequencyBandChannelLabels has no name column and fits CHANNELS_PER_ROW + 2, that is 10,
     * per row.
     */
    private static final int CHANNELS_PER_ROW = 8;
    /**
     * Keeps each channel column at least this wide, whatever the number of digits in the label.
     */
    private static final double CHANNEL_LABEL_MIN_WIDTH = 26;

    /**
     * Opens a popover below ownerNode with the full channel grid and the bandwidth options,
     * starting at selectedChannel, and returns it already shown. ownerNode must be in a scene that
     * has a window, since both are dereferenced here.
     */
    public static PopupWindow showAsPopup(WindowContext windowContext, Channel selectedChannel, ChannelSet availableChannels, ChannelSet selectableChannels, PushUpdateListener<Channel> channelListener,
                                                               Node ownerNode) {
        StackPane graphicStackPane = new StackPane();
        PopOver popOver = UIUtil.createNonDraggablePopOver();

        popOver.setContentNode(graphicStackPane);

        // Auto-hide is off; closing is handled below instead, by Escape and by a mouse press in
        // the owner's scene.
        popOver.setAnimated(false);
        popOver.setAutoHide(false);

        int padding = 5;
        graphicStackPane.setPadding(new Insets(padding));

        // Selection shared by the grid and the bandwidth toggles; its listener is the only route
        // by which changes reach channelListener.
        ObjectProperty<Channel>  selectedChannelProperty = new SimpleObjectProperty<>(selectedChannel);
        Parent bandSelectionNode = ChannelView.createAllChannelsAndBandwidthSelectionPane(selectedChannelProperty, availableChannels, selectableChannels);

        graphicStackPane.getChildren().add(bandSelectionNode);

        // Called once per actual change, since ObjectProperty compares with equals; a click that
        // resolves to an equal channel does not notify channelListener.
        selectedChannelProperty.addListener((observable, oldValue, newValue) -> channelListener.updated(newValue));

        // Escape hides the popover; consuming the event keeps it from reaching handlers further
        // up.
        bandSelectionNode.setOnKeyPressed(e -> {
            if (KeyCode.ESCAPE.equals(e.getCode())) {
                popOver.hide();
                e.consume();
            }
        });

        // Lays out the content once, so its children are already positioned before the popover is
        // shown.
        bandSelectionNode.layout();

        popOver.setArrowLocation(PopOver.ArrowLocation.TOP_LEFT);
        // Owner bounds in screen coordinates; the anchor goes at their bottom centre, e.g. x
        // 100..140 with maxY 300 gives the anchor (120, 300).
        Bounds bounds = ownerNode.localToScreen(ownerNode.getBoundsInLocal());

        popOver.show(ownerNode.getScene().getWindow());
        popOver.setAnchorX((bounds.getMinX() + bounds.getMaxX()) / 2);
        popOver.setAnchorY(bounds.getMaxY());
        // Any mouse press in the owner's scene hides the popover, taking the place of auto-hide.
        EventHandler<MouseEvent> mouseEventEventHandler = event -> popOver.hide();
        ownerNode.getScene().addEventFilter(MouseEvent.MOUSE_PRESSED, mouseEventEventHandler);

        // Removes the filter whenever the popover hides, by any route, so repeated shows do not
        // pile up filters on the scene.
        popOver.setOnHidden(we -> ownerNode.getScene().removeEventFilter(MouseEvent.MOUSE_PRESSED, mouseEventEventHandler));
        return popOver;
    }

    /**
     * Builds the grid of every band's 20 MHz channels above a row of bandwidth toggles. Channels
     * outside selectableChannels appear disabled, and the bandwidth row only switches among
     * selectableChannels.
     */
    public static Region createAllChannelsAndBandwidthSelectionPane(ObjectProperty<Channel> selectedChannelProperty, ChannelSet availableChannels, ChannelSet selectableChannels) {
        if (availableChannels.isEmpty()) {
            return new Pane(new Label(NO_CHANNELS_TO_CHOOSE_FROM_TEXT));
        }

        GridPane channelButtons = new GridPane();
        addChannelLabels(availableChannels, selectableChannels, selectedChannelProperty, channelButtons);

        // Rebuilds the whole grid on every selection change, because each label's style depends on
        // the current selection.
        selectedChannelProperty.addListener((observable, oldValue, newValue) -> addChannelLabels(availableChannels, selectableChannels, selectedChannelProperty, channelButtons));

        VBox container = new VBox(5);
        container.setAlignment(Pos.CENTER);
        container.getChildren().addAll(channelButtons, createBandWidthOptions(selectedChannelProperty, selectableChannels));
        return container;
    }

    //Per band a label row, then each channel set on its own rows with CHANNELS_PER_ROW channels after the set label
    private static void addChannelLabels(ChannelSet availableChannels, ChannelSet selectableChannels, WritableObjectValue<Channel> selectedChange, GridPane channelSelector) {
        // Only 20 MHz channels become cells; a wider selection shows as a highlighted run of these
        // cells. An empty result leaves the grid cleared and blank.
        ChannelSet allUserDisplayableChannels = availableChannels.filter(Channel.withBandwidth(ChannelBandwidth.BW_20));

        List<NamedChannelSet> ism = Arrays.asList(NamedChannelSet.ISM);
        List<NamedChannelSet> channelSetsIn6GhLowerBand = Arrays.asList(NamedChannelSet.UNII_1, NamedChannelSet.UNII_2, NamedChannelSet.UNII_2E_WITH_144, NamedChannelSet.UNII_3);
        List<NamedChannelSet> channelSetsIn6GhUpperBand = Arrays.asList(NamedChannelSet.UNII_5, NamedChannelSet.UNII_6, NamedChannelSet.UNII_7, NamedChannelSet.UNII_8);
        // Three groups, drawn in this order; a group appears only if availableChannels holds at
        // least one channel of one of its sets.
        List<List<NamedChannelSet>> channelSetsToShow = Arrays.asList(ism, channelSetsIn6GhLowerBand, channelSetsIn6GhUpperBand);

        int channelsOnThisRow = 0;
        int currentRow = 0;

        // Cleared first, because this method runs again on each selection change and would
        // otherwise stack labels.
        channelSelector.getChildren().clear();
        if ( ! allUserDisplayableChannels.isEmpty()) {
            for (List<NamedChannelSet> channelSetsForBand : channelSetsToShow) {
                if (containsAnyChannel(availableChannels, channelSetsForBand)) {
                    channelsOnThisRow++;
                    // The band title comes from the lowest channel of the group's first set and
                    // spans the rest of the row; the increment just above places it in column 1.
                    channelSelector.add(createFrequencyBandLabel(channelSetsForBand.get(0).channels.lowest().getFrequencyBand()), channelsOnThisRow, currentRow, Integer.MAX_VALUE, 1);
                    currentRow++;
                    channelsOnThisRow = 0;
                    for (NamedChannelSet channelSet : channelSetsForBand) {
                        // Each named set starts its own row, with its name in column 0.
                        channelSelector.add(createChannelSetLabel(channelSet), channelsOnThisRow, currentRow);
                        channelsOnThisRow++;
                        // The displayable channels narrowed with keep to this named set; if that
                        // leaves nothing, the set name still takes a row of its own.
                        ChannelSet channelSetToLookAt = allUserDisplayableChannels.keep(channelSet.channels);
                        for (Channel channel : channelSetToLookAt) {
                            Label channelLabel = createChannelLabel(channel, selectedChange, selectableChannels);
                            channelLabel.setMinWidth(CHANNEL_LABEL_MIN_WIDTH);
                            channelSelector.add(channelLabel, channelsOnThisRow, currentRow);
                            channelsOnThisRow++;
                            // Wraps after column 8: 10 channels fill columns 1 to 8 of one row,
                            // then columns 1 and 2 of the next, keeping column 0 free for the set
                            // name.
                            if (channelsOnThisRow >= CHANNELS_PER_ROW + 1) {
                                currentRow++;
                                channelsOnThisRow = 1;
                            }
                        }
                        // The next set starts on a fresh row at column 0.
                        currentRow++;
                        channelsOnThisRow = 0;
                    }
                }
            }
        }
    }

    /**
     * Single-band variant: shows only the 20 MHz channels of the band that holds the current
     * selection, in a VBox that is refilled on each change. The property must hold a channel,
     * since the band is read from it.
     */
    public static Region createChannelSelectionPane(ObjectProperty<Channel> selectedChange, ChannelSet availableChannels, ChannelSet selectableChannels) {
        if(availableChannels.isEmpty()){
            Label noChannelsLabel = new Label(NO_CHANNELS_TO_CHOOSE_FROM_TEXT);
            JavaFXStyle.styleLabel(noChannelsLabel);
            return new Pane(noChannelsLabel);
        }
        VBox layout = new VBox(6);
        layout.setAlignment(Pos.CENTER_LEFT);

        addFrequencyBandChannelLabels(availableChannels, selectableChannels, selectedChange, layout);

        //The selectedChange property may change, which might cause the list of available channels to change
        selectedChange.addListener((observable, oldValue, newValue) -> addFrequencyBandChannelLabels(availableChannels, selectableChannels, selectedChange, layout));
        return layout;
    }

    private static void addFrequencyBandChannelLabels(ChannelSet availableChannels, ChannelSet selectableChannels, WritableObjectValue<Channel> selectedChange, VBox layout) {
        // The band follows the selection, so when another writer of the property moves it to a
        // different band, the next rebuild switches the whole grid to that band.
        FrequencyBand frequencyBandOfCurrentChannel = selectedChange.get().getFrequencyBand();
        ChannelSet allUserDisplayableChannels = availableChannels.filter(channel -> channel.getFrequencyBand().equals(frequencyBandOfCurrentChannel))
                                                                 .filter(Channel.withBandwidth(ChannelBandwidth.BW_20));

        // Named sets for the band, in the order NamedChannelSet returns them.
        List<NamedChannelSet> channelSetsToShow = NamedChannelSet.channelSetsForFrequencyBand(frequencyBandOfCurrentChannel);

        List<Label> channelSetLabels = new ArrayList<>();
        // A new grid on each call; the previous one leaves the scene when layout is cleared below.
        GridPane channelButtons = new GridPane();
        channelButtons.setVgap(5);
        int channelsOnThisRow = 0;
        int currentRow = 0;

        if ( ! allUserDisplayableChannels.isEmpty()) {
            if (containsAnyChannel(availableChannels, channelSetsToShow)) {
                for (NamedChannelSet channelSet : channelSetsToShow) {
                    ChannelSet channelSetToLookAt = allUserDisplayableChannels.keep(channelSet.channels);
                    Iterator<Channel> channelIterator = channelSetToLookAt.iterator();
                    if (channelIterator.hasNext()) {
                        channelSetLabels.add(createChannelSetLabel(channelSet));
                    }
                    while (channelIterator.hasNext()) {
                        Channel channel = channelIterator.next();
                        Label channelLabel = createChannelLabel(channel, selectedChange, selectableChannels);
                        // Channels from successive sets continue on the same row, because the
                        // column counter is not reset between sets.
                        channelButtons.add(channelLabel, channelsOnThisRow++, currentRow);

                        // Wraps after 10 columns: 12 channels fill columns 0 to 9 of row 0, then
                        // columns 0 and 1 of row 1.
                        if (channelsOnThisRow >= CHANNELS_PER_ROW + 2) {
                            channelsOnThisRow = 0;
                            currentRow++;
                        }
                    }
                }
            }
        }

        FlowPane channelSetsLayout = new FlowPane();
        channelSetsLayout.setOpacity(0.5);
        channelSetsLayout.setHgap(5);
        channelSetsLayout.setMaxWidth(250);
        for (Label label : channelSetLabels) {
            channelSetsLayout.getChildren().add(label);
        }
        // Replaces whatever the previous call put in layout with the new grid.
        layout.getChildren().clear();
        layout.getChildren().add(channelButtons);
    }

    /**
     * True as soon as one channel of any listed set is in availableChannels; an empty list, or
     * sets with no channels, give false.
     */
    private static boolean containsAnyChannel(ChannelSet availableChannels, List<NamedChannelSet> channelSetsForBand) {
        for (NamedChannelSet channelSet : channelSetsForBand) {
            for (Channel channel : channelSet.channels) {
                if (availableChannels.contains(channel)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Label createChannelSetLabel(NamedChannelSet channelSet) {
        Label label = new Label(channelSet.name);
        // Right-aligned in its grid cell, so set names sit flush against the first channel column.
        GridPane.setHalignment(label, HPos.RIGHT);
        label.getStyleClass().add("font-color-secondary-accent");
        label.setPadding(new Insets(5));
        return label;
    }

    private static Label createFrequencyBandLabel(FrequencyBand frequencyBand) {
        Label label = new Label(frequencyBand.describe());
        JavaFXStyle.styleLabel(label, "font-color-primary-accent");
        label.setPadding(new Insets(10, 10, 10, 0));
        return label;
    }

    /**
     * Builds one label for a 20 MHz channel, styled by where it falls relative to the current
     * selection, which must be non-null.
     */
    private static Label createChannelLabel(Channel channel, WritableObjectValue<Channel> selectedChange, ChannelSet selectableChannels) {
        Label label = new Label(Integer.toString(channel.getPrimaryNumber()));
        label.setBorder(new Border(new BorderStroke(Color.TRANSPARENT, null, null, null)));
        label.setAlignment(Pos.CENTER);
        label.setCursor(Cursor.HAND);
        label.setPadding(new Insets(0, 3, 0, 3));
        label.setMinWidth(CHANNEL_LABEL_MIN_WIDTH);
        label.setMaxWidth(Double.MAX_VALUE);

        // Channels outside selectableChannels stay visible but disabled and get no click handler
        // below.
        boolean disableChannel = !selectableChannels.contains(channel);
        label.setDisable(disableChannel);

        // Bounds are the selected channel's lowest and highest channels: in a two-channel
        // selection, the lower one is on the lower boundary and the upper one on the upper
        // boundary, while a single-channel selection has the same channel as both.
        boolean isOnLowerBoundary = selectedChange.get().lowest().equals(channel);
        boolean isOnUpperBoundary = selectedChange.get().highest().equals(channel);
        boolean isBetweenBounds = channel.isAbove(selectedChange.get().lowest()) && channel.isBelow(selectedChange.get().highest());
        // The primary is matched by unique number and checked first, so it gets the primary class
        // even though it also lies in the range; the other channels in the range get the secondary
        // class.
        if (selectedChange.get().getPrimaryAsUniqueNumber() == channel.getPrimaryAsUniqueNumber()) {
            label.getStyleClass().add(SELECTED_PRIMARY_CHANNEL_STYLECLASS);
        }
        else if (isOnLowerBoundary || isBetweenBounds || isOnUpperBoundary) {
            label.getStyleClass().add(SELECTED_SECONDARY_CHANNEL_STYLECLASS);
        }
        else {
            label.getStyleClass().add(CHANNEL_STYLECLASS);
        }
        // Rounding depends only on position in the range: a channel that is both bounds means a
        // one-channel-wide selection and gets the narrow class; a channel outside the range gets
        // none.
        if (isOnLowerBoundary && isOnUpperBoundary) {
            label.getStyleClass().add(SELECTED_CHANNEL_ROUNDING_NARROW_STYLECLASS);
        }
        else if (isOnLowerBoundary) {
            label.getStyleClass().add(SELECTED_CHANNEL_ROUNDING_LEFT_STYLECLASS);
        }
        else if (isOnUpperBoundary) {
            label.getStyleClass().add(SELECTED_CHANNEL_ROUNDING_RIGHT_STYLECLASS);
        }
        else if (isBetweenBounds) {
            label.getStyleClass().add(SELECTED_CHANNEL_ROUNDING_CENTER_STYLECLASS);
        }
        // Id built from the unique primary number, e.g. channel-N for unique number N.
        label.setId(String.format("channel-%d", channel.getPrimaryAsUniqueNumber()));
        if ( ! label.isDisable()) {
            label.setOnMouseClicked(event -> {
                // Asks the current channel for its counterpart on the clicked primary, among
                // selectableChannels in that band; setting it fires the listeners that rebuild the
                // grid and resync the bandwidth toggles.
                selectedChange.set(selectedChange.get().onPrimary(channel.getPrimaryNumber(), selectableChannels, channel.getFrequencyBand()));
            });
        }
        return label;
    }

    /**
     * One radio button per bandwidth in ChannelBandwidth.KNOWN_VALUES order; choosing one moves
     * the property to a channel of that width that overlaps the current one.
     */
    public static HBox createBandWidthOptions(ObjectProperty<Channel> channelObjectProperty, ChannelSet availableChannels) {
        HBox bandwidthSelection = new HBox(10);
        bandwidthSelection.setAlignment(Pos.CENTER);

        ToggleGroup toggleGroup = new ToggleGroup();

        for (ChannelBandwidth bandwidth : ChannelBandwidth.KNOWN_VALUES) {
            RadioButton bandwidthOption = createSelectionRadioButton(bandwidth.getBandwidthMHz() + "");
            // User data carries the bandwidth, so updateBandwidthSelectionComponents can match
            // toggles to the current channel.
            bandwidthOption.setUserData(bandwidth);
            bandwidthOption.setOnAction(event -> {

                //Switch to a channel of the chosen bandwidth whose primary lies within the current channel's range
                for (Channel availableChannel : availableChannels) {
                    if (availableChannel.getBandwidth().equals(bandwidth)) {
                        // Compares unique primary numbers: the first channel in set iteration
                        // order with the chosen width and a primary between the current lowest and
                        // highest is taken. If none qualifies, the property keeps its value.
                        if (availableChannel.getPrimaryAsUniqueNumber() >= channelObjectProperty.get().lowest().getPrimaryAsUniqueNumber() &&
                            availableChannel.getPrimaryAsUniqueNumber() <= channelObjectProperty.get().highest().getPrimaryAsUniqueNumber()) {
                            channelObjectProperty.set(availableChannel);
                            break;
                        }
                    }
                }

                // Called directly because, when no channel qualified, the property is unchanged
                // and its listener stays silent; this reselects the current width's toggle,
                // undoing the click.
                updateBandwidthSelectionComponents(availableChannels, toggleGroup, channelObjectProperty.get());
            });
            toggleGroup.getToggles().add(bandwidthOption);
            bandwidthSelection.getChildren().add(bandwidthOption);
        }
        // Initial sync with the starting channel.
        updateBandwidthSelectionComponents(availableChannels, toggleGroup, channelObjectProperty.get());

        // Keeps the toggles in step when the grid or any other writer changes the property.
        channelObjectProperty.addListener((observable, oldValue, newValue) -> updateBandwidthSelectionComponents(availableChannels, toggleGroup, newValue));
        return bandwidthSelection;
    }

    /**
     * Selects the toggle matching the channel's width, which through the ToggleGroup deselects the
     * others. A toggle is enabled only if its width occurs in availableChannels within the
     * channel's band, and BW_320 is always disabled.
     */
    private static void updateBandwidthSelectionComponents(ChannelSet availableChannels, ToggleGroup toggleGroup, Channel channel) {
        Set<ChannelBandwidth> availableChannelWidths = availableChannels.asCollection().stream().filter(availableChannel -> availableChannel.getFrequencyBand().equals(channel.getFrequencyBand()))
                                                                        .map(Channel::getBandwidth)
                                                                        .collect(Collectors.toSet());
        for (Toggle toggle : toggleGroup.getToggles()) {
            ChannelBandwidth value = (ChannelBandwidth) toggle.getUserData();
            if (channel.getBandwidth().equals(value)) {
                toggle.setSelected(true);
            }
            ((RadioButton) toggle).setDisable( ! availableChannelWidths.contains(value) || ChannelBandwidth.BW_320.equals(value));
        }
    }

    /**
     * Shared styling for the bandwidth and band option buttons.
     */
    private static RadioButton createSelectionRadioButton(String description) {
        RadioButton button = new RadioButton(description);
        button.setCursor(Cursor.HAND);
        JavaFXStyle.replaceWithStyleClass(button.getStyleClass(), "button-borderless", "radio-button");
        button.getStyleClass().add("button-toolbar-padding");
        return button;
    }

    /**
     * One radio button per band in FrequencyBand.knownValuesInOrder(); bands with no available
     * channel are disabled and get no action. Choosing a band sets the property to the first
     * channel of that band in set iteration order, whatever its width.
     */
    public static HBox createBandOptions(ObjectProperty<Channel> channelObjectProperty, ChannelSet availableChannels) {
        HBox bandOption = new HBox(10);
        bandOption.setAlignment(Pos.CENTER_LEFT);

        ToggleGroup toggleGroup = new ToggleGroup();

        Set<FrequencyBand> availableBands = availableChannels.asCollection().stream().map(channel -> channel.getFrequencyBand())
                                                             .collect(Collectors.toSet());
        for (FrequencyBand band : FrequencyBand.knownValuesInOrder()) {
            RadioButton bandOptionButton = createSelectionRadioButton(band.getName());
            bandOptionButton.setUserData(band);

            if (availableBands.contains(band)) {
                // Marks the band of the channel selected when the row is built.
                if (channelObjectProperty.get().getFrequencyBand().equals(band)) {
                    bandOptionButton.setSelected(true);
                }
                bandOptionButton.setOnAction(event -> {
                    for (Channel channel : availableChannels) {
                        if (channel.getFrequencyBand().equals(band)) {
                            channelObjectProperty.set(channel);
                            break;
                        }
                    }
                });
            }
            else {
                bandOptionButton.setDisable(true);
            }
            toggleGroup.getToggles().add(bandOptionButton);
            bandOption.getChildren().add(bandOptionButton);
        }
        return bandOption;
    }
}
