/*
 * Builds the 5 GHz channel picker under the base grid's two header rows, with band rows 2 to 5
 * each holding a clickable U-NII header in column 0 and a flow pane of channel toggles in column
 * 1. The base constructor calls createHeaderToggles and then createChannelToggles, and the second
 * registers every toggle in channelButtons by channel number. A header click flips its whole band:
 * if every enabled toggle of that band is on, they are all turned off, otherwise they are all
 * turned on. updateChannelToggles adds disabling of the band headers whose channel set has no
 * allowed channel.
 */
package com.sellenia.sitesurvey.ui.device.channels;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;

import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.FlowPane;

public class ChannelSelectionFiveGrid extends ChannelSelectionGrid {

    /**
     * These are assigned while the superclass constructor runs createHeaderToggles, before this
     * class's field initializers would run. They have no initializer, so the values survive.
     * Writing "= null" here would wipe them once construction returns.
     */
    private Button tbUnii1;
    private Button tbUnii2;
    private Button tbUnii2e;
    private Button tbUnii3;

    public ChannelSelectionFiveGrid(UpdateSupport stateListener) {
        super(FrequencyBand.FIVE, stateListener);
    }

    @Override
    protected void createHeaderToggles() {
        // Each header is a plain Button from createHeaderToggle, so it carries no selected state
        // of its own. Its row index matches the row of the flow pane that createChannelToggles
        // puts in column 1.
        tbUnii1 = createHeaderToggle("U-NII 1");
        tbUnii1.setOnAction(event -> {
            setUnii1ButtonsSelected();
        });
        add(tbUnii1, 0, 2);

        tbUnii2 = createHeaderToggle("U-NII 2");
        tbUnii2.setOnAction(event -> {
            setUnii2ButtonsSelected();
        });
        add(tbUnii2, 0, 3);

        tbUnii2e = createHeaderToggle("U-NII-2E");
        tbUnii2e.setOnAction(event -> {
            setUnii2EButtonsSelected();
        });
        add(tbUnii2e, 0, 4);

        tbUnii3 = createHeaderToggle("U-NII-3");
        tbUnii3.setOnAction(event -> {
            setUnii3ButtonsSelected();
        });
        add(tbUnii3, 0, 5);
    }

    @Override
    protected void createChannelToggles() {
        // Every createChannelToggle call also puts the button into channelButtons under its
        // number. The band helpers below look channels up there, so a channel with no toggle here
        // is simply skipped by them.
        FlowPane unii1Pane = createFlowPane();
        add(unii1Pane, 1, 2);

        // Arguments are the button text, the tooltip with the centre frequency, and the map key.
        // For example, 36 gives 5000 + 5 × 36 = 5180 MHz.
        ToggleButton b36 = createChannelToggle("36", "36 (5180 MHz)", 36);
        ToggleButton b40 = createChannelToggle("40", "40 (5200 MHz)", 40);
        ToggleButton b44 = createChannelToggle("44", "44 (5220 MHz)", 44);
        ToggleButton b48 = createChannelToggle("48", "48 (5240 MHz)", 48);
        unii1Pane.getChildren().addAll(b36, b40, b44, b48);

        FlowPane unii2Pane = createFlowPane();
        add(unii2Pane, 1, 3);
        ToggleButton b52 = createChannelToggle("52", "52 (5260 MHz)", 52);
        ToggleButton b56 = createChannelToggle("56", "56 (5280 MHz)", 56);
        ToggleButton b60 = createChannelToggle("60", "60 (5300 MHz)", 60);
        ToggleButton b64 = createChannelToggle("64", "64 (5320 MHz)", 64);
        unii2Pane.getChildren().addAll(b52, b56, b60, b64);

        FlowPane unii2ePane = createFlowPane();
        add(unii2ePane, 1, 4);
        // This row's header works on ChannelSet.UNII_2E_WITH_144, and this pane holds the twelve
        // channels 100 to 144.
        ToggleButton b100 = createChannelToggle("100", "100 (5500 MHz)", 100);
        ToggleButton b104 = createChannelToggle("104", "104 (5520 MHz)", 104);
        ToggleButton b108 = createChannelToggle("108", "108 (5540 MHz)", 108);
        ToggleButton b112 = createChannelToggle("112", "112 (5560 MHz)", 112);
        ToggleButton b116 = createChannelToggle("116", "116 (5580 MHz)", 116);
        ToggleButton b120 = createChannelToggle("120", "120 (5600 MHz)", 120);
        ToggleButton b124 = createChannelToggle("124", "124 (5620 MHz)", 124);
        ToggleButton b128 = createChannelToggle("128", "128 (5640 MHz)", 128);
        ToggleButton b132 = createChannelToggle("132", "132 (5660 MHz)", 132);
        ToggleButton b136 = createChannelToggle("136", "136 (5680 MHz)", 136);
        ToggleButton b140 = createChannelToggle("140", "140 (5700 MHz)", 140);
        ToggleButton b144 = createChannelToggle("144", "144 (5720 MHz)", 144);
        unii2ePane.getChildren().addAll(b100, b104, b108, b112, b116, b120, b124, b128, b132, b136, b140, b144);

        FlowPane unii3Pane = createFlowPane();
        add(unii3Pane, 1, 5);

        ToggleButton b149 = createChannelToggle("149", "149 (5745 MHz)", 149);
        ToggleButton b153 = createChannelToggle("153", "153 (5765 MHz)", 153);
        ToggleButton b157 = createChannelToggle("157", "157 (5785 MHz)", 157);
        ToggleButton b161 = createChannelToggle("161", "161 (5805 MHz)", 161);
        ToggleButton b165 = createChannelToggle("165", "165 (5825 MHz)", 165);
        unii3Pane.getChildren().addAll(b149, b153, b157, b161, b165);
    }

    @Override
    public void updateChannelToggles(ChannelSet allowedChannels, ChannelSet selectedChannels) {
        // The superclass pass comes first, so every channel toggle already has its new disabled
        // and selected state. The header checks then work only from allowedChannels.
        super.updateChannelToggles(allowedChannels, selectedChannels);

        // A header is disabled when none of the allowed channels falls in its set, so clicking it
        // could change nothing anyway.
        tbUnii2.setDisable(allowedChannels.containsNone(ChannelSet.UNII_2));
        tbUnii2e.setDisable(allowedChannels.containsNone(ChannelSet.UNII_2E_WITH_144));
        tbUnii3.setDisable(allowedChannels.containsNone(ChannelSet.UNII_3));
    }

    /**
     * Computes the target as the inverse of "all enabled U-NII 1 toggles are on." For example,
     * with 36 and 40 on, 44 off and 48 disabled, the check is false. The target becomes true, so
     * 36, 40 and 44 end up on and 48 is left as it was. A second click finds them all on and turns
     * them off.
     */
    private void setUnii1ButtonsSelected() {
        boolean selected = !isUnii1ButtonsSelected();
        for (Channel channel : ChannelSet.UNII_1.asCollection()) {
            // Channels of the set with no button are skipped. Disabled buttons keep their current
            // state and are never changed here.
            if (channelButtons.containsKey(channel.getPrimaryNumber())) {
                if (!channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                    channelButtons.get(channel.getPrimaryNumber()).setSelected(selected);
                }
            }
        }
    }

    /**
     * Same flip as the U-NII 1 header, over ChannelSet.UNII_2.
     */
    private void setUnii2ButtonsSelected() {
        boolean selected = !isUnii2ButtonsSelected();
        for (Channel channel : ChannelSet.UNII_2.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())) {
                if (!channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                    channelButtons.get(channel.getPrimaryNumber()).setSelected(selected);
                }
            }
        }
    }

    /**
     * Same flip over ChannelSet.UNII_2E_WITH_144, which the U-NII-2E row's buttons are drawn from.
     */
    private void setUnii2EButtonsSelected() {
        boolean selected = !isUnii2EButtonsSelected();
        for (Channel channel : ChannelSet.UNII_2E_WITH_144.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())) {
                if (!channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                    channelButtons.get(channel.getPrimaryNumber()).setSelected(selected);
                }
            }
        }
    }

    /**
     * Same flip over ChannelSet.UNII_3.
     */
    private void setUnii3ButtonsSelected() {
        boolean selected = !isUnii3ButtonsSelected();
        for (Channel channel : ChannelSet.UNII_3.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())) {
                if (!channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                    channelButtons.get(channel.getPrimaryNumber()).setSelected(selected);
                }
            }
        }
    }

    /**
     * Returns true only when every present, enabled toggle of the band is selected. Disabled or
     * missing ones are ignored. If none are enabled the result is true, so the matching header
     * click aims to deselect, but with nothing enabled it changes nothing.
     */
    private boolean isUnii1ButtonsSelected() {
        boolean selected = true;
        for (Channel channel : ChannelSet.UNII_1.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())) {
                if (!channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                    selected = selected && channelButtons.get(channel.getPrimaryNumber()).isSelected();
                }
            }
        }
        return selected;
    }

    /**
     * Same check as isUnii1ButtonsSelected, over ChannelSet.UNII_2.
     */
    private boolean isUnii2ButtonsSelected() {
        boolean selected = true;
        for (Channel channel : ChannelSet.UNII_2.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())) {
                if (!channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                    selected = selected && channelButtons.get(channel.getPrimaryNumber()).isSelected();
                }
            }
        }
        return selected;
    }

    /**
     * Same check over ChannelSet.UNII_2E_WITH_144.
     */
    private boolean isUnii2EButtonsSelected() {
        boolean selected = true;
        for (Channel channel : ChannelSet.UNII_2E_WITH_144.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())) {
                if (!channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                    selected = selected && channelButtons.get(channel.getPrimaryNumber()).isSelected();
                }
            }
        }
        return selected;
    }

    /**
     * Same check over ChannelSet.UNII_3.
     */
    private boolean isUnii3ButtonsSelected() {
        boolean selected = true;
        for (Channel channel : ChannelSet.UNII_3.asCollection()) {
            if (channelButtons.containsKey(channel.getPrimaryNumber())) {
                if (!channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                    selected = selected && channelButtons.get(channel.getPrimaryNumber()).isSelected();
                }
            }
        }
        return selected;
    }
}
