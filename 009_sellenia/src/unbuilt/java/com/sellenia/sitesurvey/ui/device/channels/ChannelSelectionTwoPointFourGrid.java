/*
 * Builds the 2.4 GHz channel picker: it has no sub-band header buttons, a filler in column 0, and
 * toggles for channels 1 to 14 split over two flow panes in rows 2 and 3.
 */
package com.sellenia.sitesurvey.ui.device.channels;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.wifi.FrequencyBand;

import javafx.scene.control.ToggleButton;

public class ChannelSelectionTwoPointFourGrid extends ChannelSelectionGrid {

    public ChannelSelectionTwoPointFourGrid(final UpdateSupport updateSupport) {
        super(FrequencyBand.TWO, updateSupport);
    }

    @Override
    protected void createHeaderToggles() {
        // no operation on 2.4 GHz
    }

    @Override
    protected void createChannelToggles() {
        // The filler takes column 0 of row 2, where the 6 GHz grid puts a sub-band button.
        add(createFillerRegion(0), 0, 2);

        final var row1Pane = createFlowPane();
        add(row1Pane, 1, 2);

        // Labels pair each channel with its center frequency, 2407 + 5 × n MHz for channels 1 to
        // 13. Channel 14 (2484 MHz) does not follow that step.
        createChannelToggle("1", "1 (2412 MHz)", 1);
        createChannelToggle("2", "2 (2417 MHz)", 2);
        createChannelToggle("3", "3 (2422 MHz)", 3);
        createChannelToggle("4", "4 (2427 MHz)", 4);
        createChannelToggle("5", "5 (2432 MHz)", 5);
        createChannelToggle("6", "6 (2437 MHz)", 6);
        createChannelToggle("7", "7 (2442 MHz)", 7);

        final var row2Pane = createFlowPane();
        add(row2Pane, 1, 3);

        createChannelToggle("8", "8 (2447 MHz)", 8);
        createChannelToggle("9", "9 (2452 MHz)", 9);
        createChannelToggle("10", "10 (2457 MHz)", 10);
        createChannelToggle("11", "11 (2462 MHz)", 11);
        createChannelToggle("12", "12 (2467 MHz)", 12);
        createChannelToggle("13", "13 (2472 MHz)", 13);
        createChannelToggle("14", "14 (2484 MHz)", 14);

        // first half of the channels goes to the first row, the rest to the second
        int count = 0;
        // The toggles are placed only here, in channelButtons' iteration order.
        for (final ToggleButton toggleButton : channelButtons.values()) {
            count++;
            // Integer division: with 14 buttons, 14 / 2 = 7 go in each row. With 13 buttons, the
            // first row would get 6 and the second 7.
            if (count <= channelButtons.size() / 2) {
                row1Pane.getChildren().add(toggleButton);
            } else {
                row2Pane.getChildren().add(toggleButton);
            }
        }
    }

}
