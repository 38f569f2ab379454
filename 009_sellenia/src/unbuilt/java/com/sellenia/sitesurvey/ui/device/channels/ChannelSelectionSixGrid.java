/*
 * Builds the 6 GHz channel picker: U-NII 5 to 8 buttons down column 0, one flow pane of channel
 * toggles per matching row in column 1, and a non-PSC switch with "all PSC" and "all non-PSC"
 * buttons in the inherited header panes. The switch drives nonPSCChannelsActive, and its listener
 * plus isBandSpecificDisable keep non-PSC toggles disabled and unselected while it is off.
 * updateChannelToggles rebuilds the allowed channel numbers, sets the switch from the current
 * selection and then sets every toggle and sub-band button from those. Each sub-band button flips
 * all of its enabled toggles at once.
 */
package com.sellenia.sitesurvey.ui.device.channels;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

public class ChannelSelectionSixGrid extends ChannelSelectionGrid {

    private static final String ALL_PSC_TEXT = Messages.getString("ChannelConfigurationController.AllPsc");
    private static final String ALL_TEXT = Messages.getString("ChannelConfigurationController.All");
    private static final String NON_PSC_TEXT = Messages.getString("ChannelConfigurationController.NonPsc");
    /**
     * Joins the localized "All" and non-PSC texts with a single space between them.
     */
    private static final String ALL_NON_PSC_TEXT = String.format("%s %s", ALL_TEXT, NON_PSC_TEXT);

    /**
     * Computed once at class load and used by the switch listener to pick which channelButtons
     * keys it changes.
     */
    private static final List<Integer> NON_PSC_CHANNEL_INTEGERS = ChannelSet.SIX_GHZ_NON_PSC_CHANNELS
            .asCollection()
            .stream()
            .map(Channel::getPrimaryNumber)
            .toList();

    /**
     * Mirrors the switch one way. It starts false, so isBandSpecificDisable treats every non-PSC
     * channel as disabled until the switch is turned on.
     */
    private final SimpleBooleanProperty nonPSCChannelsActive = new SimpleBooleanProperty(false);

    /**
     * Assigned in add6GHzHeaderItems; updateChannelToggles dereferences it, so that method must
     * run first.
     */
    private SwitchButton nonPSCChannelsSwitch;
    /**
     * These four are assigned in createHeaderToggles and disabled or enabled by
     * updateChannelToggles.
     */
    private Button tbUnii5;
    private Button tbUnii6;
    private Button tbUnii7;
    private Button tbUnii8;

    public ChannelSelectionSixGrid(final UpdateSupport updateSupport) {
        super(FrequencyBand.SIX, updateSupport);
        // Uses headerBandPane and headerToggleBox, so it relies on the parent constructor having
        // created them.
        add6GHzHeaderItems();
        // A JavaFX change listener runs only when the value actually changes. Turning the switch
        // on re-enables only the non-PSC toggles that are also allowed and leaves their selection
        // alone.
        nonPSCChannelsActive.addListener((observable, oldValue, newValue) ->
                channelButtons.forEach((key, channelTbn) -> {
                    if (NON_PSC_CHANNEL_INTEGERS.contains(key)) {
                        // Deselects before disabling, so a hidden non-PSC channel never stays
                        // selected once the switch is off.
                        if (!newValue) {
                            channelTbn.setSelected(false);
                        }
                        // For example, if non-PSC channel 5 is not in allowedChannelNumbers, it
                        // stays disabled even while the switch is on.
                        channelTbn.setDisable(!newValue || !allowedChannelNumbers.contains(key));
                    }
                })
        );
    }

    /**
     * Adds a right-aligned row with the switch to the band header, and adds the two PSC buttons to
     * the header toggle box.
     */
    private void add6GHzHeaderItems() {
        final HBox nonPSCContainer = new HBox();
        nonPSCContainer.setAlignment(Pos.CENTER_RIGHT);
        headerBandPane.getChildren().add(nonPSCContainer);

        // A fixed 120 by 10 spacer goes before the label.
        final var tempRegion = new Region();
        LayoutUtil.usePrefSize(tempRegion);
        tempRegion.setPrefSize(120, 10);
        nonPSCContainer.getChildren().add(tempRegion);

        final Label nonPSCLabel = new Label(NON_PSC_TEXT);
        JavaFXStyle.styleLabel(nonPSCLabel);
        nonPSCContainer.getChildren().add(nonPSCLabel);

        nonPSCChannelsSwitch = new SwitchButton(false);
        nonPSCContainer.getChildren().add(nonPSCChannelsSwitch);
        // Only the switch writes the property. Nothing writes the property back to the switch.
        nonPSCChannelsSwitch.selectedProperty().addListener((observable, oldValue, newValue) -> nonPSCChannelsActive.set(newValue));

        Button tbAllNonPsc = createHeaderToggle(ALL_NON_PSC_TEXT);
        // Because disableProperty is bound, calling setDisable on this button would throw. Change
        // its enablement through nonPSCChannelsActive instead.
        tbAllNonPsc.disableProperty().bind(nonPSCChannelsActive.not());
        // This button only ever selects channels. Unlike the U-NII buttons, it never clears them.
        tbAllNonPsc.setOnAction(event -> setChannelsSelected(true, Channel.SET_6GHZ_NON_PSC_CHANNELS));
        // Both buttons are inserted at index 2, so "all PSC" ends up at 2 and "all non-PSC" at 3.
        // The box needs at least two children already, or add throws IndexOutOfBoundsException.
        headerToggleBox.getChildren().add(2, tbAllNonPsc);

        Button tbAllPsc = createHeaderToggle(ALL_PSC_TEXT);
        tbAllPsc.setOnAction(event -> setChannelsSelected(true, Channel.SET_6GHZ_PSC_CHANNELS));
        headerToggleBox.getChildren().add(2, tbAllPsc);
    }

    @Override
    protected void createHeaderToggles() {
        tbUnii5 = createHeaderToggle("U-NII 5");
        // Each click toggles the whole sub-band through its matching set method.
        tbUnii5.setOnAction(event -> setUnii5ButtonsSelected());
        add(tbUnii5, 0, 2);

        tbUnii6 = createHeaderToggle("U-NII 6");
        tbUnii6.setOnAction(event -> setUnii6ButtonsSelected());
        add(tbUnii6, 0, 3);

        tbUnii7 = createHeaderToggle("U-NII-7");
        tbUnii7.setOnAction(event -> setUnii7ButtonsSelected());
        add(tbUnii7, 0, 4);

        tbUnii8 = createHeaderToggle("U-NII-8");
        tbUnii8.setOnAction(event -> setUnii8ButtonsSelected());
        add(tbUnii8, 0, 5);
    }

    @Override
    protected void createChannelToggles() {
        // Label text pairs each channel number with its center frequency, 5950 + 5 × n MHz. For
        // example, channel 37 gives 5950 + 185 = 6135.
        final var row2Pane = createFlowPane();
        add(row2Pane, 1, 2);

        ToggleButton toggle1 = createChannelToggle("1", "1 (5955 MHz)", 1);
        ToggleButton toggle5 = createChannelToggle("5", "5 (5975 MHz)", 5);
        ToggleButton toggle9 = createChannelToggle("9", "9 (5995 MHz)", 9);
        ToggleButton toggle13 = createChannelToggle("13", "13 (6015 MHz)", 13);
        ToggleButton toggle17 = createChannelToggle("17", "17 (6035 MHz)", 17);

        ToggleButton toggle21 = createChannelToggle("21", "21 (6055 MHz)", 21);
        ToggleButton toggle25 = createChannelToggle("25", "25 (6075 MHz)", 25);
        ToggleButton toggle29 = createChannelToggle("29", "29 (6095 MHz)", 29);
        ToggleButton toggle33 = createChannelToggle("33", "33 (6115 MHz)", 33);
        ToggleButton toggle37 = createChannelToggle("37", "37 (6135 MHz)", 37);

        ToggleButton toggle41 = createChannelToggle("41", "41 (6155 MHz)", 41);
        ToggleButton toggle45 = createChannelToggle("45", "45 (6175 MHz)", 45);
        ToggleButton toggle49 = createChannelToggle("49", "49 (6195 MHz)", 49);
        ToggleButton toggle53 = createChannelToggle("53", "53 (6215 MHz)", 53);
        ToggleButton toggle57 = createChannelToggle("57", "57 (6235 MHz)", 57);

        ToggleButton toggle61 = createChannelToggle("61", "61 (6255 MHz)", 61);
        ToggleButton toggle65 = createChannelToggle("65", "65 (6275 MHz)", 65);
        ToggleButton toggle69 = createChannelToggle("69", "69 (6295 MHz)", 69);
        ToggleButton toggle73 = createChannelToggle("73", "73 (6315 MHz)", 73);
        ToggleButton toggle77 = createChannelToggle("77", "77 (6335 MHz)", 77);

        ToggleButton toggle81 = createChannelToggle("81", "81 (6355 MHz)", 81);
        ToggleButton toggle85 = createChannelToggle("85", "85 (6375 MHz)", 85);
        ToggleButton toggle89 = createChannelToggle("89", "89 (6395 MHz)", 89);
        ToggleButton toggle93 = createChannelToggle("93", "93 (6415 MHz)", 93);

        // The order in addAll is the display order: 24 toggles here, then 5, 18 and 12 in the rows
        // below.
        row2Pane.getChildren().addAll(
            toggle1,
            toggle5,
            toggle9,
            toggle13,
            toggle17,

            toggle21,
            toggle25,
            toggle29,
            toggle33,
            toggle37,

            toggle41,
            toggle45,
            toggle49,
            toggle53,
            toggle57,

            toggle61,
            toggle65,
            toggle69,
            toggle73,
            toggle77,

            toggle81,
            toggle85,
            toggle89,
            toggle93
        );


        // Row 3 holds channels 97 to 113, next to the U-NII 6 button.
        final var row3Pane = createFlowPane();
        add(row3Pane, 1, 3);

        ToggleButton toggle97 = createChannelToggle("97", "97 (6435 MHz)", 97);
        ToggleButton toggle101 = createChannelToggle("101", "101 (6455 MHz)", 101);
        ToggleButton toggle105 = createChannelToggle("105", "105 (6475 MHz)", 105);
        ToggleButton toggle109 = createChannelToggle("109", "109 (6495 MHz)", 109);
        ToggleButton toggle113 = createChannelToggle("113", "113 (6515 MHz)", 113);

        row3Pane.getChildren().addAll(
            toggle97,
            toggle101,
            toggle105,
            toggle109,
            toggle113
        );


        // Row 4 holds channels 117 to 185, next to the U-NII-7 button.
        final var row4Pane = createFlowPane();
        add(row4Pane, 1, 4);

        ToggleButton toggle117 = createChannelToggle("117", "117 (6535 MHz)", 117);
        ToggleButton toggle121 = createChannelToggle("121", "121 (6555 MHz)", 121);
        ToggleButton toggle125 = createChannelToggle("125", "125 (6575 MHz)", 125);
        ToggleButton toggle129 = createChannelToggle("129", "129 (6595 MHz)", 129);
        ToggleButton toggle133 = createChannelToggle("133", "133 (6615 MHz)", 133);
        ToggleButton toggle137 = createChannelToggle("137", "137 (6635 MHz)", 137);

        ToggleButton toggle141 = createChannelToggle("141", "141 (6655 MHz)", 141);
        ToggleButton toggle145 = createChannelToggle("145", "145 (6675 MHz)", 145);
        ToggleButton toggle149 = createChannelToggle("149", "149 (6695 MHz)", 149);
        ToggleButton toggle153 = createChannelToggle("153", "153 (6715 MHz)", 153);
        ToggleButton toggle157 = createChannelToggle("157", "157 (6735 MHz)", 157);
        ToggleButton toggle161 = createChannelToggle("161", "161 (6755 MHz)", 161);

        ToggleButton toggle165 = createChannelToggle("165", "165 (6775 MHz)", 165);
        ToggleButton toggle169 = createChannelToggle("169", "169 (6795 MHz)", 169);
        ToggleButton toggle173 = createChannelToggle("173", "173 (6815 MHz)", 173);
        ToggleButton toggle177 = createChannelToggle("177", "177 (6835 MHz)", 177);
        ToggleButton toggle181 = createChannelToggle("181", "181 (6855 MHz)", 181);
        ToggleButton toggle185 = createChannelToggle("185", "185 (6875 MHz)", 185);

        row4Pane.getChildren().addAll(
            toggle117,
            toggle121,
            toggle125,
            toggle129,
            toggle133,
            toggle137,

            toggle141,
            toggle145,
            toggle149,
            toggle153,
            toggle157,
            toggle161,

            toggle165,
            toggle169,
            toggle173,
            toggle177,
            toggle181,
            toggle185
        );

        // Row 5 holds channels 189 to 233, next to the U-NII-8 button.
        final var row5Pane = createFlowPane();
        add(row5Pane, 1, 5);

        ToggleButton toggle189 = createChannelToggle("189", "189 (6895 MHz)", 189);
        ToggleButton toggle193 = createChannelToggle("193", "193 (6915 MHz)", 193);
        ToggleButton toggle197 = createChannelToggle("197", "197 (6935 MHz)", 197);
        ToggleButton toggle201 = createChannelToggle("201", "201 (6955 MHz)", 201);
        ToggleButton toggle205 = createChannelToggle("205", "205 (6975 MHz)", 205);
        ToggleButton toggle209 = createChannelToggle("209", "209 (6995 MHz)", 209);

        ToggleButton toggle213 = createChannelToggle("213", "213 (7015 MHz)", 213);
        ToggleButton toggle217 = createChannelToggle("217", "217 (7035 MHz)", 217);
        ToggleButton toggle221 = createChannelToggle("221", "221 (7055 MHz)", 221);
        ToggleButton toggle225 = createChannelToggle("225", "225 (7075 MHz)", 225);
        ToggleButton toggle229 = createChannelToggle("229", "229 (7095 MHz)", 229);
        ToggleButton toggle233 = createChannelToggle("233", "233 (7115 MHz)", 233);

        row5Pane.getChildren().addAll(
            toggle189,
            toggle193,
            toggle197,
            toggle201,
            toggle205,
            toggle209,

            toggle213,
            toggle217,
            toggle221,
            toggle225,
            toggle229,
            toggle233
        );
    }

    @Override
    public void updateChannelToggles(ChannelSet channelSet, ChannelSet selections) {
        // Only channels of this grid's band count. A channel 1 from another band does not enable 6
        // GHz channel 1.
        this.allowedChannelNumbers = channelSet.channels()
                .stream()
                .filter(channel -> frequencyBand.equals(channel.getFrequencyBand()))
                .map(Channel::getPrimaryNumber)
                .collect(Collectors.toSet());

        final boolean containsNonPSC = selections.containsSome(ChannelSet.SIX_GHZ_NON_PSC_CHANNELS);
        // Set before the loop so that isBandSpecificDisable sees the new switch state. If the
        // value changes, the property listener also runs first. The switch turns on whenever any
        // non-PSC channel is selected.
        nonPSCChannelsSwitch.setSelected(containsNonPSC);

        for (Map.Entry<Integer, ToggleButton> entry : channelButtons.entrySet()) {
            int channelNumber = entry.getKey();
            ToggleButton channelButton = entry.getValue();
            // A toggle is disabled if it is non-PSC while the switch is off, or if it is not among
            // the allowed numbers.
            channelButton.setDisable(isBandSpecificDisable(channelNumber) || !allowedChannelNumbers.contains(channelNumber));
            // A disabled toggle is never selected. Membership is tested by checking selections
            // against a one-channel set for this number.
            channelButton.setSelected(!channelButton.isDisabled() && !isBandSpecificDisable(channelNumber) && selections.containsAll(ChannelSet.fromNumbers(frequencyBand, channelNumber)));
        }


        // A sub-band button is disabled when channelSet shares no channel with that sub-band.
        tbUnii5.setDisable(channelSet.containsNone(ChannelSet.UNII_5));
        tbUnii6.setDisable(channelSet.containsNone(ChannelSet.UNII_6));
        tbUnii7.setDisable(channelSet.containsNone(ChannelSet.UNII_7));
        tbUnii8.setDisable(channelSet.containsNone(ChannelSet.UNII_8));
    }

    @Override
    protected boolean isBandSpecificDisable(final int channelNumber) {
        // Returns false for every PSC channel, whatever the switch says.
        return Channel.SET_6GHZ_NON_PSC_CHANNELS.contains(channelNumber) && !nonPSCChannelsActive.get();
    }

    /**
     * If every enabled toggle of the sub-band is already selected, they are all cleared; otherwise
     * they are all selected. Absent or disabled buttons are skipped. Example: 3 enabled with 2
     * selected, so all 3 become selected, and the next click clears all 3.
     */
    private void setUnii5ButtonsSelected() {
        boolean select = !isUnii5ButtonsSelected();
        for (Channel channel : ChannelSet.UNII_5.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())
                    && !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                channelButtons.get(channel.getPrimaryNumber()).setSelected(select);
            }
        }
    }

    /**
     * Same toggle as setUnii5ButtonsSelected, applied to ChannelSet.UNII_6.
     */
    private void setUnii6ButtonsSelected() {
        boolean select = !isUnii6ButtonsSelected();
        for (Channel channel : ChannelSet.UNII_6.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())
                    && !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                channelButtons.get(channel.getPrimaryNumber()).setSelected(select);
            }
        }
    }

    /**
     * Same toggle as setUnii5ButtonsSelected, applied to ChannelSet.UNII_7.
     */
    private void setUnii7ButtonsSelected() {
        boolean select = !isUnii7ButtonsSelected();
        for (Channel channel : ChannelSet.UNII_7.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())
                    && !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                channelButtons.get(channel.getPrimaryNumber()).setSelected(select);
            }
        }
    }

    /**
     * Same toggle as setUnii5ButtonsSelected, applied to ChannelSet.UNII_8.
     */
    private void setUnii8ButtonsSelected() {
        boolean select = !isUnii8ButtonsSelected();
        for (Channel channel : ChannelSet.UNII_8.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())
                    && !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                channelButtons.get(channel.getPrimaryNumber()).setSelected(select);
            }
        }
    }

    /**
     * Returns true when every present, enabled toggle of the sub-band is selected. With none
     * enabled it returns true, so the next click computes select as false and changes nothing.
     */
    private boolean isUnii5ButtonsSelected() {
        boolean selected = true;
        for (Channel channel : ChannelSet.UNII_5.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())
                    && !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                // Once the result is false it stays false. The loop does not stop early.
                selected = selected && channelButtons.get(channel.getPrimaryNumber()).isSelected();
            }
        }
        return selected;
    }

    /**
     * Same test as isUnii5ButtonsSelected, applied to ChannelSet.UNII_6.
     */
    private boolean isUnii6ButtonsSelected() {
        boolean selected = true;
        for (Channel channel : ChannelSet.UNII_6.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())
                    && !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                selected = selected && channelButtons.get(channel.getPrimaryNumber()).isSelected();
            }
        }
        return selected;
    }

    /**
     * Same test as isUnii5ButtonsSelected, applied to ChannelSet.UNII_7.
     */
    private boolean isUnii7ButtonsSelected() {
        boolean selected = true;
        for (Channel channel : ChannelSet.UNII_7.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())
                    && !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                selected = selected && channelButtons.get(channel.getPrimaryNumber()).isSelected();
            }
        }
        return selected;
    }

    /**
     * Same test as isUnii5ButtonsSelected, applied to ChannelSet.UNII_8.
     */
    private boolean isUnii8ButtonsSelected() {
        boolean selected = true;
        for (Channel channel : ChannelSet.UNII_8.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())
                    && !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                selected = selected && channelButtons.get(channel.getPrimaryNumber()).isSelected();
            }
        }
        return selected;
    }
}
