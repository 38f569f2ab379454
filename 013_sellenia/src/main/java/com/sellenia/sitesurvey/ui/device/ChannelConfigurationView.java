/*
 * Shows a dialog where the user picks which Wi-Fi channels one scanner interface should scan, and
 * writes that choice back through the configuration controller. The enabled channels are those the
 * selected regulatory domain allows, narrowed to those the scanner reports it supports. Every
 * channel toggle is stored in channelButtons by channel number. The band, preset and U-NII group
 * toggles only read and write those channel toggles, and firing buttonsUpdated makes one listener
 * recompute every group toggle and the Apply button. Apply and Cancel both end in hide, which
 * unregisters the configuration listener and fires closeEvent so the window is disposed on the
 * JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.client.constants.ChipSet;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import javax.swing.SwingUtilities;

public class ChannelConfigurationView {

    /**
     * Supplies the scanner's current channel configuration when the pane is built, takes the new
     * channel list on Apply, and provides the configurations-changed event that show subscribes to
     * and hide unsubscribes from.
     */
    final ScannerConfigurationController confController;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    /**
     * Channel number to toggle button, filled by createChannelToggleButton while the pane is
     * built. Every group helper and collectEnabledChannels reads only this map. A later build puts
     * new buttons under the same keys, which replaces the earlier ones. A HashMap does not define
     * its iteration order, so code that needs an order must not depend on it.
     */
    private final ObservableMap<Integer, ToggleButton> channelButtons = FXCollections.observableHashMap();
    /**
     * Fired after any channel or group toggle changes and once before the window appears. The
     * listener added in getChannelConfigurationPane handles it by recomputing every group toggle
     * from the channel buttons.
     */
    final UpdateSupport buttonsUpdated = new UpdateSupport();
    /**
     * Passes the controller's configurations-changed notifications on to listeners registered
     * through addUpdateListener.
     */
    private final UpdateSupport channelSetUpdated = new UpdateSupport();
    /**
     * Fired by hide. The listener that show registers for each window disposes that window.
     */
    private final UpdateSupport closeEvent = new UpdateSupport();
    /**
     * Kept in a field so that hide removes the same listener object that show added.
     */
    private final UpdateListener configAppliedListener;


    public ChannelConfigurationView(ScannerConfigurationController confController,
            RegulatoryDomainSelection regulatoryDomainSelection) {
        this.confController = confController;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        // The listener re-fires channelSetUpdated on the Swing event thread, whichever thread the
        // controller notifies from, so outside listeners always run on that thread.
        configAppliedListener = () -> SwingUtilities.invokeLater(() -> channelSetUpdated.stateUpdated());
    }

    /**
     * The configuration listener is registered at once on the calling thread. The window itself is
     * built and shown later on the JavaFX thread, so this method returns before the dialog is
     * visible.
     */
    public void show(WindowContext context, CardScanner scanner) {
        confController.getConfigurationsChangedEvent().addUpdateListener(configAppliedListener);
        JavaFXUtil.runLaterInJfxThread(() -> {
            WindowContext window = context.createWindow(Optional.of(Messages.getString("ChannelConfigurationView.DialogTitle") +
                    ": " + scanner.getScanningInterface().getScanningUnit().getFormattedDeviceName()), true, true);
            // closeEvent fires on whatever thread calls hide, so disposal is scheduled on the
            // JavaFX thread again instead of running inline.
            UpdateListener listener = () -> JavaFXUtil.runLaterInJfxThread(() -> window.dispose());
            closeEvent.addUpdateListener(listener);
            // When the window stops being visible, however it was closed, its close listener is
            // removed so that later closeEvent firings do not touch a disposed window.
            window.visible().addListener((ObservableValue<? extends Boolean> observableValue, Boolean old, Boolean newValue) -> {
                if (!newValue) {
                    closeEvent.removeUpdateListener(listener);
                }
            });
            window.setWidth(660);
            window.setHeight(670);
            window.setResizable(false);
            window.setLocationRelativeToParent();
            // The stylesheet is looked up next to this class. Class.getResource returns null for a
            // missing resource, and toExternalForm then throws, so the dialog would not open.
            window.setRootNode(getChannelConfigurationPane(scanner), true, getClass().getResource("device-configuration-view.css").toExternalForm());
            // hide is passed as the second default action, so that path also unregisters the
            // configuration listener and fires closeEvent.
            window.registerDefaultActions(Optional.empty(), Optional.of(() -> hide()));
            // This must come after setRootNode, which registers the buttonsUpdated listener. Fired
            // now, it sets the group toggles and the Apply button to match the initial channel
            // selection before the user sees them.
            buttonsUpdated.stateUpdated();
            window.show(Optional.empty());
        });
    }

    public void hide() {
        confController.getConfigurationsChangedEvent().removeUpdateListener(configAppliedListener);
        closeEvent.stateUpdated();
    }

    /**
     * Builds the grid. Columns 0–1 hold 2.4 GHz controls and columns 2–3 hold 5 GHz controls. Row
     * 0 has the band headers, row 1 All/None, rows 3–4 the preset or U-NII groups, rows 6–18 the
     * channels, and row 19 the domain label and the Apply and Cancel buttons. Rows 2 and 5 stay
     * empty as spacing.
     */
    private ScrollPane getChannelConfigurationPane(CardScanner scanner) {
        // The interface's current configuration supplies the channels that start selected.
        ChannelSet configuredChannels = confController.getScannerConfigurationForBlocking
                (scanner.getScanningInterface()).getChannelsSet();
        RegulatoryDomain selection = regulatoryDomainSelection.getSelection();
        ChannelSet allowedChannels = selection.getAllowedChannels();
        ChannelSet supportedChannels = scanner.getScanningInterface().getSupportedChannels();
        // Selectable channels are the domain's allowed channels intersected with the supported
        // ones. If the supported set is not known, every allowed channel stays selectable.
        // Example: the domain allows 1–13 and the scanner supports 1–11, so the buttons for 12 and
        // 13 are disabled.
        Set<Channel> allowedSet = new HashSet<>(allowedChannels.asCollection());
        if (supportedChannels.isKnown()) {
            allowedSet.retainAll(supportedChannels.asCollection());
        }
        ChannelSet selectableChannels = new ChannelSet(allowedSet);

        GridPane grid = new GridPane();

        // 2.4GH header
        Text band24Label = new Text("2.4 GHz");
        band24Label.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.BLACK, 14));
        grid.add(band24Label, 0, 0);


        // 5GH header
        Text band5Label = new Text("5 GHz");
        band5Label.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.BLACK, 14));
        grid.add(band5Label, 2, 0);

        // "All" 2.4Ghz button
        final ToggleButton tbAllLeft = new ToggleButton();
        tbAllLeft.setText(Messages.getString("DeviceChannelConfigurationView.All"));
        tbAllLeft.setPrefSize(130, 35);
        tbAllLeft.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                set24GhzButtonsSelected(tbAllLeft.isSelected());
            }
        });
        grid.add(tbAllLeft, 0, 1);

        // "None" 2.4Ghz button
        final ToggleButton tbNoneLeft = new ToggleButton();
        tbNoneLeft.setText(Messages.getString("DeviceChannelConfigurationView.None"));
        tbNoneLeft.setPrefSize(130, 35);
        tbNoneLeft.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // reversal compared to above because the
                // meaning of the "selected" state is opposite
                set24GhzButtonsSelected(!tbNoneLeft.isSelected());
            }
        });
        grid.add(tbNoneLeft, 1, 1);

        // "1,6,11" 2.4Ghz button
        final ToggleButton tb1611 = new ToggleButton();
        tb1611.setText("1,6,11");
        tb1611.setPrefSize(130, 30);
        tb1611.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                set1611ButtonsSelected(tb1611.isSelected());
            }
        });
        grid.add(tb1611, 0, 3);

        // "1,4,8,11" 2.4Ghz button
        final ToggleButton tb14811 = new ToggleButton();
        tb14811.setText("1,4,8,11");
        tb14811.setPrefSize(130, 30);
        tb14811.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                set14811ButtonsSelected(tb14811.isSelected());
            }
        });
        grid.add(tb14811, 1, 3);

        // "1,7,13" 2.4Ghz button
        final ToggleButton tb1713 = new ToggleButton();
        tb1713.setText("1,7,13");
        tb1713.setPrefSize(130, 30);
        tb1713.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                set1713ButtonsSelected(tb1713.isSelected());
            }
        });
        grid.add(tb1713, 0, 4);

        // "1,5,9,13" 2.4Ghz button
        final ToggleButton tb15913 = new ToggleButton();
        tb15913.setText("1,5,9,13");
        tb15913.setPrefSize(130, 30);
        tb15913.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                set15913ButtonsSelected(tb15913.isSelected());
            }
        });
        grid.add(tb15913, 1, 4);

        // 2.4 Ghz channel buttons
        grid.add(createChannelToggleButton("1 (2412 MHz)", 1, selectableChannels,
                configuredChannels), 0, 6);
        grid.add(createChannelToggleButton("2 (2417 MHz)", 2, selectableChannels,
                configuredChannels), 1, 6);
        grid.add(createChannelToggleButton("3 (2422 MHz)", 3, selectableChannels,
                configuredChannels), 0, 7);
        grid.add(createChannelToggleButton("4 (2427 MHz)", 4, selectableChannels,
                configuredChannels), 1, 7);
        grid.add(createChannelToggleButton("5 (2432 MHz)", 5, selectableChannels,
                configuredChannels), 0, 8);
        grid.add(createChannelToggleButton("6 (2437 MHz)", 6, selectableChannels,
                configuredChannels), 1, 8);
        grid.add(createChannelToggleButton("7 (2442 MHz)", 7, selectableChannels,
                configuredChannels), 0, 9);
        grid.add(createChannelToggleButton("8 (2447 MHz)", 8, selectableChannels,
                configuredChannels), 1, 9);
        grid.add(createChannelToggleButton("9 (2452 MHz)", 9, selectableChannels,
                configuredChannels), 0, 10);
        grid.add(createChannelToggleButton("10 (2457 MHz)", 10, selectableChannels,
                configuredChannels), 1, 10);
        grid.add(createChannelToggleButton("11 (2462 MHz)", 11, selectableChannels,
                configuredChannels), 0, 11);
        grid.add(createChannelToggleButton("12 (2467 MHz)", 12, selectableChannels,
                configuredChannels), 1, 11);
        grid.add(createChannelToggleButton("13 (2472 MHz)", 13, selectableChannels,
                configuredChannels), 0, 12);
        grid.add(createChannelToggleButton("14 (2484 MHz)", 14, selectableChannels,
                configuredChannels), 1, 12);


        // "All" 5Ghz button
        final ToggleButton tbAllRight = new ToggleButton();
        tbAllRight.setText(Messages.getString("DeviceChannelConfigurationView.All"));
        tbAllRight.setPrefSize(130, 35);
        tbAllRight.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                set5GhzButtonsSelected(tbAllRight.isSelected());
            }
        });
        grid.add(tbAllRight, 2, 1);

        // "None" 5Ghz button
        final ToggleButton tbNoneRight = new ToggleButton();
        tbNoneRight.setText(Messages.getString("DeviceChannelConfigurationView.None"));
        tbNoneRight.setPrefSize(130, 35);
        tbNoneRight.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // reversal compared to above because the
                // meaning of the "selected" state is opposite
                set5GhzButtonsSelected(!tbNoneRight.isSelected());
            }
        });
        grid.add(tbNoneRight, 3, 1);

        // "U-NII 1" 5Ghz button
        final ToggleButton tbUnii1 = new ToggleButton();
        // Unlike the other three U-NII toggles, this one is never disabled. If none of its
        // channels is enabled, its setter changes nothing and its getter reports it as selected.
        tbUnii1.setText("U-NII 1");

        tbUnii1.setPrefSize(130, 30);
        tbUnii1.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                setUnii1ButtonsSelected(tbUnii1.isSelected());
            }
        });
        grid.add(tbUnii1, 2, 3);

        // "U-NII 2" 5Ghz button, enabled only if there is selectable channel from UNII2 range
        final ToggleButton tbUnii2 = new ToggleButton();
        tbUnii2.setText("U-NII 2");
        tbUnii2.setPrefSize(130, 30);
        // A disabled group toggle is skipped by the buttonsUpdated listener, so its selected state
        // is never recomputed.
        tbUnii2.setDisable(selectableChannels.containsNone(ChannelSet.UNII_2));
        tbUnii2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                setUnii2ButtonsSelected(tbUnii2.isSelected());
            }
        });
        grid.add(tbUnii2, 3, 3);

        // "U-NII-2E" 5Ghz button
        final ToggleButton tbUnii2e = new ToggleButton();
        tbUnii2e.setText("U-NII-2E");
        tbUnii2e.setPrefSize(130, 30);
        // Enabled only when at least one channel of UNII_2E_WITH_144 is selectable. That same set
        // is used by the setter and the getter for this toggle.
        tbUnii2e.setDisable(selectableChannels.containsNone(ChannelSet.UNII_2E_WITH_144));
        tbUnii2e.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                setUnii2EButtonsSelected(tbUnii2e.isSelected());
            }
        });
        grid.add(tbUnii2e, 2, 4);

        // "U-NII-3" 5Ghz button
        final ToggleButton tbUnii3 = new ToggleButton();
        tbUnii3.setText("U-NII-3");
        tbUnii3.setPrefSize(130, 30);
        tbUnii3.setDisable(selectableChannels.containsNone(ChannelSet.UNII_3));
        tbUnii3.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                setUnii3ButtonsSelected(tbUnii3.isSelected());
            }
        });
        grid.add(tbUnii3, 3, 4);

        // 5 Ghz channel buttons
        grid.add(createChannelToggleButton("36 (5180 MHz)", 36, selectableChannels,
                configuredChannels), 2, 6);
        grid.add(createChannelToggleButton("40 (5200 MHz)", 40, selectableChannels,
                configuredChannels), 3, 6);
        grid.add(createChannelToggleButton("44 (5220 MHz)", 44, selectableChannels,
                configuredChannels), 2, 7);
        grid.add(createChannelToggleButton("48 (5240 MHz)", 48, selectableChannels,
                configuredChannels), 3, 7);
        grid.add(createChannelToggleButton("52 (5260 MHz)", 52, selectableChannels,
                configuredChannels), 2, 8);
        grid.add(createChannelToggleButton("56 (5280 MHz)", 56, selectableChannels,
                configuredChannels), 3, 8);
        grid.add(createChannelToggleButton("60 (5300 MHz)", 60, selectableChannels,
                configuredChannels), 2, 9);
        grid.add(createChannelToggleButton("64 (5320 MHz)", 64, selectableChannels,
                configuredChannels), 3, 9);
        grid.add(createChannelToggleButton("100 (5500 MHz)", 100, selectableChannels,
                configuredChannels), 2, 10);
        grid.add(createChannelToggleButton("104 (5520 MHz)", 104, selectableChannels,
                configuredChannels), 3, 10);
        grid.add(createChannelToggleButton("108 (5540 MHz)", 108, selectableChannels,
                configuredChannels), 2, 11);
        grid.add(createChannelToggleButton("112 (5560 MHz)", 112, selectableChannels,
                configuredChannels), 3, 11);
        grid.add(createChannelToggleButton("116 (5580 MHz)", 116, selectableChannels,
                configuredChannels), 2, 12);
        grid.add(createChannelToggleButton("120 (5600 MHz)", 120, selectableChannels,
                configuredChannels), 3, 12);
        grid.add(createChannelToggleButton("124 (5620 MHz)", 124, selectableChannels,
                configuredChannels), 2, 13);
        grid.add(createChannelToggleButton("128 (5640 MHz)", 128, selectableChannels,
                configuredChannels), 3, 13);
        grid.add(createChannelToggleButton("132 (5660 MHz)", 132, selectableChannels,
                configuredChannels), 2, 14);
        grid.add(createChannelToggleButton("136 (5680 MHz)", 136, selectableChannels,
                configuredChannels), 3, 14);
        grid.add(createChannelToggleButton("140 (5700 MHz)", 140, selectableChannels,
                configuredChannels), 2, 15);
        grid.add(createChannelToggleButton("144 (5720 MHz)", 144, selectableChannels,
                configuredChannels), 3, 15);
        grid.add(createChannelToggleButton("149 (5745 MHz)", 149, selectableChannels,
                configuredChannels), 2, 16);
        grid.add(createChannelToggleButton("153 (5765 MHz)", 153, selectableChannels,
                configuredChannels), 3, 16);
        grid.add(createChannelToggleButton("157 (5785 MHz)", 157, selectableChannels,
                configuredChannels), 2, 17);
        grid.add(createChannelToggleButton("161 (5805 MHz)", 161, selectableChannels,
                configuredChannels), 3, 17);
        grid.add(createChannelToggleButton("165 (5825 MHz)", 165, selectableChannels,
                configuredChannels), 2, 18);


        // Regulatory Domain
        grid.add(new Label(Messages.getString("DeviceChannelConfigurationView.RegulatoryDomain") +
                                   selection.getName()), 0, 19, 2, 1);

        // Apply button
        final Button applyButton = new Button(Messages.getString("DeviceChannelConfigurationView.Apply"));
        applyButton.setPrefSize(130, 30);
        applyButton.setDefaultButton(true);
        applyButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // The channel update is bracketed by startConfigurationChange and
                // endConfigurationChange, and the finally block runs the end call even if
                // setChannels throws. In that case the exception propagates past hide, so the
                // dialog stays open and the configuration listener stays registered.
                confController.startConfigurationChange();
                try {
                    confController.setChannels(scanner.getScanningInterface(),
                            collectEnabledChannels(ChipSet.ESP2.equals(scanner.getScanningInterface().getChipset())));
                } finally {
                    confController.endConfigurationChange();
                }
                hide();
            }
        });
        grid.add(applyButton, 2, 19);

        // Cancel button
        Button cancelButton = new Button(Messages.getString("DeviceChannelConfigurationView.Cancel"));
        cancelButton.setPrefSize(130, 30);
        cancelButton.setCancelButton(true);
        cancelButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                hide();
            }
        });
        grid.add(cancelButton, 3, 19);

        // The only listener this class adds to buttonsUpdated. It derives every group toggle from
        // the channel buttons, so group toggles hold no state of their own. Example: clearing
        // channel 6 by hand turns off 1,6,11 and the 2.4 GHz All toggle, and leaves None off as
        // long as another enabled 2.4 GHz channel is still on.
        buttonsUpdated.addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                if (!tbUnii1.isDisabled()) {
                    tbUnii1.setSelected(isUnii1ButtonsSelected());
                }
                if (!tbUnii2.isDisabled()) {
                    tbUnii2.setSelected(isUnii2ButtonsSelected());
                }
                if (!tbUnii2e.isDisabled()) {
                    tbUnii2e.setSelected(isUnii2EButtonsSelected());
                }
                if (!tbUnii3.isDisabled()) {
                    tbUnii3.setSelected(isUnii3ButtonsSelected());
                }
                tb1611.setSelected(is1611ButtonsSelected());
                tb14811.setSelected(is14811ButtonsSelected());
                tb1713.setSelected(is1713ButtonsSelected());
                tb15913.setSelected(is15913ButtonsSelected());
                tbAllLeft.setSelected(isAll24GhzButtonsSelected());
                tbNoneLeft.setSelected(isNone24GhzButtonsSelected());
                tbAllRight.setSelected(isAll5GhzButtonsSelected());
                tbNoneRight.setSelected(isNone5GhzButtonsSelected());
                // Both checks ignore disabled buttons, so the Apply button is disabled exactly
                // when no enabled channel is selected. This keeps an empty channel list from being
                // applied.
                applyButton.setDisable(isNone24GhzButtonsSelected() && isNone5GhzButtonsSelected());
            }
        });
        grid.getStyleClass().add("grid");
        // Horizontal scrolling is turned off and vertical scrolling appears only when needed. The
        // grid is stretched to fit the viewport.
        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setFitToHeight(true);
        scrollPane.setFitToWidth(true);
        scrollPane.setHbarPolicy(ScrollBarPolicy.NEVER);
        scrollPane.setVbarPolicy(ScrollBarPolicy.AS_NEEDED);
        scrollPane.setPrefSize(650, 670);
        scrollPane.setContent(grid);
        return scrollPane;
    }

    /**
     * Registers the button in channelButtons under its number. The button is disabled when the
     * channel is not selectable, and it starts selected only if the channel is configured and
     * enabled. Example: configured {1,6,11,13} with 13 not allowed gives 13 disabled and
     * unselected, so Apply then sends only 1, 6 and 11.
     */
    private ToggleButton createChannelToggleButton(String text, int channelNumber,
            ChannelSet selectableChannels, ChannelSet configuredChannels) {
        ToggleButton button = new ToggleButton(text);
        button.setId(String.valueOf(channelNumber));
        button.setPrefSize(130, 25);
        button.setDisable(!selectableChannels.contains(Channel.fromNumber(channelNumber)));
        // This uses isDisabled from the line above, so the order of the two lines matters. Because
        // every group setter skips disabled buttons, a disabled channel can never be selected
        // later either.
        button.setSelected(configuredChannels.containsAll(ChannelSet.fromNumbers(channelNumber)) && !button.isDisabled());
        button.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // Clicking a single channel only re-syncs the group toggles. The selection itself
                // is stored only in the toggle button.
                buttonsUpdated.stateUpdated();
            }
        });
        channelButtons.put(channelNumber, button);
        return button;
    }

    /**
     * Collects the numbers of the selected channel buttons through a ChannelSet. Without
     * interleaving, the order is whatever that set's collection yields. With interleaving, the two
     * bands are split and merged one channel at a time, starting with 5 GHz. With no selection the
     * result is an empty array.
     */
    public int[] collectEnabledChannels(boolean interleaveBands) {
        List<Channel> selected = new ArrayList<>();
        for (Map.Entry<Integer, ToggleButton> entry : channelButtons.entrySet()) {
            if (entry.getValue().isSelected()) {
                selected.add(Channel.fromNumber(entry.getKey()));
            }
        }

        ChannelSet selectedChannels = new ChannelSet(selected);
        if (interleaveBands) {
            int[] channels24;
            // Each band keeps the order of the filtered ChannelSet's collection, and each channel
            // is reduced to its primary number.
            channels24 = selectedChannels.filter(ch -> FrequencyBand.TWO.equals(ch.getFrequencyBand())).asCollection().stream().mapToInt(ch -> ch.getPrimaryNumber()).toArray();
            int[] channels5 = selectedChannels.filter(ch -> FrequencyBand.FIVE.equals(ch.getFrequencyBand())).asCollection().stream().mapToInt(ch -> ch.getPrimaryNumber()).toArray();
            int c24 = 0;
            int c5 = 0;
            int result = 0;
            // The array is sized for both bands together, so every slot is filled when the loop
            // ends.
            int[] arr = new int[channels24.length + channels5.length];
            // alternate 5 GHz and 2.4 GHz channels, starting with 5 GHz
            while (c24 < channels24.length || c5 < channels5.length) {
                if (c5 < channels5.length) arr[result++] = channels5[c5++];
                if (c24 < channels24.length) arr[result++] = channels24[c24++];
            }
            return arr;
        }
        return selectedChannels.asCollection().stream().mapToInt(ch -> ch.getPrimaryNumber()).toArray();
    }

    /**
     * Sets every enabled button whose number is a known 2 GHz channel, then fires buttonsUpdated
     * so All and None flip to match. The None toggle calls this with its state inverted.
     */
    void set24GhzButtonsSelected(boolean selected) {
        for (Map.Entry<Integer, ToggleButton> entry : channelButtons.entrySet()) {
            if (Channel.known2GHzChannels().contains(Channel.fromNumber(entry.getKey())) &&
                    !entry.getValue().isDisabled()) {
                entry.getValue().setSelected(selected);
            }

        }
        buttonsUpdated.stateUpdated();
    }

    /**
     * Works like set24GhzButtonsSelected, but on buttons whose number is a known 5 GHz channel. It
     * serves both the 5 GHz All and None toggles.
     */
    void set5GhzButtonsSelected(boolean selected) {
        for (Map.Entry<Integer, ToggleButton> entry : channelButtons.entrySet()) {
            if (Channel.known5GHzChannels().contains(Channel.fromNumber(entry.getKey())) &&
                    !entry.getValue().isDisabled()) {
                entry.getValue().setSelected(selected);
            }

        }
        buttonsUpdated.stateUpdated();
    }

    /**
     * Returns false at the first enabled 2.4 GHz button that is not selected. If no 2.4 GHz button
     * is enabled, the result is true, and isNone24GhzButtonsSelected is also true, so All and None
     * both show as selected.
     */
    boolean isAll24GhzButtonsSelected() {
        for (Map.Entry<Integer, ToggleButton> entry : channelButtons.entrySet()) {
            if (Channel.known2GHzChannels().contains(Channel.fromNumber(entry.getKey())) &&
                    !entry.getValue().isDisabled() && !entry.getValue().isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same rule as the 2.4 GHz check, but on known 5 GHz channels. Disabled buttons never
     * count against the result.
     */
    boolean isAll5GhzButtonsSelected() {
        for (Map.Entry<Integer, ToggleButton> entry : channelButtons.entrySet()) {
            if (Channel.known5GHzChannels().contains(Channel.fromNumber(entry.getKey())) &&
                    !entry.getValue().isDisabled() && !entry.getValue().isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false at the first enabled 2.4 GHz button that is selected. Disabled buttons are
     * ignored, and they cannot be selected anyway.
     */
    boolean isNone24GhzButtonsSelected() {
        for (Map.Entry<Integer, ToggleButton> entry : channelButtons.entrySet()) {
            if (Channel.known2GHzChannels().contains(Channel.fromNumber(entry.getKey())) &&
                    !entry.getValue().isDisabled() && entry.getValue().isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The 5 GHz counterpart of isNone24GhzButtonsSelected. Together with it, this decides whether
     * Apply is disabled.
     */
    boolean isNone5GhzButtonsSelected() {
        for (Map.Entry<Integer, ToggleButton> entry : channelButtons.entrySet()) {
            if (Channel.known5GHzChannels().contains(Channel.fromNumber(entry.getKey())) &&
                    !entry.getValue().isDisabled() && entry.getValue().isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The keySet check keeps get from returning null before the pane has been built. In that case
     * only buttonsUpdated fires. Disabled channels are skipped, so in a domain without 11 this
     * sets just 1 and 6.
     */
    void set1611ButtonsSelected(boolean selected) {
        if (channelButtons.keySet().contains(1) && !channelButtons.get(1).isDisabled()) {
            channelButtons.get(1).setSelected(selected);
        }
        if (channelButtons.keySet().contains(6) && !channelButtons.get(6).isDisabled()) {
            channelButtons.get(6).setSelected(selected);
        }
        if (channelButtons.keySet().contains(11) && !channelButtons.get(11).isDisabled()) {
            channelButtons.get(11).setSelected(selected);
        }
        buttonsUpdated.stateUpdated();
    }

    /**
     * Sets channels 1, 4, 8 and 11 under the same rules as set1611ButtonsSelected, then re-syncs
     * the group toggles.
     */
    void set14811ButtonsSelected(boolean selected) {
        if (channelButtons.keySet().contains(1) && !channelButtons.get(1).isDisabled()) {
            channelButtons.get(1).setSelected(selected);
        }
        if (channelButtons.keySet().contains(4) && !channelButtons.get(4).isDisabled()) {
            channelButtons.get(4).setSelected(selected);
        }
        if (channelButtons.keySet().contains(8) && !channelButtons.get(8).isDisabled()) {
            channelButtons.get(8).setSelected(selected);
        }
        if (channelButtons.keySet().contains(11) && !channelButtons.get(11).isDisabled()) {
            channelButtons.get(11).setSelected(selected);
        }
        buttonsUpdated.stateUpdated();
    }

    /**
     * Sets channels 1, 7 and 13. When 13 is not selectable, only 1 and 7 change.
     */
    void set1713ButtonsSelected(boolean selected) {
        if (channelButtons.keySet().contains(1) && !channelButtons.get(1).isDisabled()) {
            channelButtons.get(1).setSelected(selected);
        }
        if (channelButtons.keySet().contains(7) && !channelButtons.get(7).isDisabled()) {
            channelButtons.get(7).setSelected(selected);
        }
        if (channelButtons.keySet().contains(13) && !channelButtons.get(13).isDisabled()) {
            channelButtons.get(13).setSelected(selected);
        }
        buttonsUpdated.stateUpdated();
    }

    /**
     * Sets channels 1, 5, 9 and 13 under the same missing-key and disabled-button rules as the
     * other presets.
     */
    void set15913ButtonsSelected(boolean selected) {
        if (channelButtons.keySet().contains(1) && !channelButtons.get(1).isDisabled()) {
            channelButtons.get(1).setSelected(selected);
        }
        if (channelButtons.keySet().contains(5) && !channelButtons.get(5).isDisabled()) {
            channelButtons.get(5).setSelected(selected);
        }
        if (channelButtons.keySet().contains(9) && !channelButtons.get(9).isDisabled()) {
            channelButtons.get(9).setSelected(selected);
        }
        if (channelButtons.keySet().contains(13) && !channelButtons.get(13).isDisabled()) {
            channelButtons.get(13).setSelected(selected);
        }
        buttonsUpdated.stateUpdated();
    }

    /**
     * Returns false at the first preset channel that is present, enabled and unselected. Disabled
     * or missing channels are ignored, so a preset counts as selected once all of its enabled
     * channels are on.
     */
    boolean is1611ButtonsSelected() {
        if (channelButtons.keySet().contains(1) && !channelButtons.get(1).isSelected() &&
                !channelButtons.get(1).isDisabled()) {
            return false;
        }
        if (channelButtons.keySet().contains(6) && !channelButtons.get(6).isSelected() &&
                !channelButtons.get(6).isDisabled()) {
            return false;
        }
        if (channelButtons.keySet().contains(11) && !channelButtons.get(11).isSelected() &&
                !channelButtons.get(11).isDisabled()) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same rule for channels 1, 4, 8 and 11.
     */
    boolean is14811ButtonsSelected() {
        if (channelButtons.keySet().contains(1) && !channelButtons.get(1).isSelected() &&
                !channelButtons.get(1).isDisabled()) {
            return false;
        }
        if (channelButtons.keySet().contains(4) && !channelButtons.get(4).isSelected() &&
                !channelButtons.get(4).isDisabled()) {
            return false;
        }
        if (channelButtons.keySet().contains(8) && !channelButtons.get(8).isSelected() &&
                !channelButtons.get(8).isDisabled()) {
            return false;
        }
        if (channelButtons.keySet().contains(11) && !channelButtons.get(11).isSelected() &&
                !channelButtons.get(11).isDisabled()) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same rule for channels 1, 7 and 13. If 13 is disabled, having 1 and 7 on is enough.
     */
    boolean is1713ButtonsSelected() {
        if (channelButtons.keySet().contains(1) && !channelButtons.get(1).isSelected() &&
                !channelButtons.get(1).isDisabled()) {
            return false;
        }
        if (channelButtons.keySet().contains(7) && !channelButtons.get(7).isSelected() &&
                !channelButtons.get(7).isDisabled()) {
            return false;
        }
        if (channelButtons.keySet().contains(13) && !channelButtons.get(13).isSelected() &&
                !channelButtons.get(13).isDisabled()) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same rule for channels 1, 5, 9 and 13. If no channel here is enabled, the result is
     * true.
     */
    boolean is15913ButtonsSelected() {
        if (channelButtons.keySet().contains(1) && !channelButtons.get(1).isSelected() &&
                !channelButtons.get(1).isDisabled()) {
            return false;
        }
        if (channelButtons.keySet().contains(5) && !channelButtons.get(5).isSelected() &&
                !channelButtons.get(5).isDisabled()) {
            return false;
        }
        if (channelButtons.keySet().contains(9) && !channelButtons.get(9).isSelected() &&
                !channelButtons.get(9).isDisabled()) {
            return false;
        }
        if (channelButtons.keySet().contains(13) && !channelButtons.get(13).isSelected() &&
                !channelButtons.get(13).isDisabled()) {
            return false;
        }
        return true;
    }

    /**
     * Walks the predefined UNII_1 set and finds each button by the channel's primary number.
     * Channels without a button or with a disabled button are skipped before buttonsUpdated
     * re-syncs the toggles.
     */
    void setUnii1ButtonsSelected(boolean selected) {
        for (Channel channel : ChannelSet.UNII_1.asCollection()) {
            if (channelButtons.keySet().contains(channel.getPrimaryNumber()) &&
                    !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                channelButtons.get(channel.getPrimaryNumber()).setSelected(selected);
            }
        }
        buttonsUpdated.stateUpdated();
    }

    /**
     * Uses the same walk over UNII_2. Its toggle is disabled when none of these channels is
     * selectable.
     */
    void setUnii2ButtonsSelected(boolean selected) {
        for (Channel channel : ChannelSet.UNII_2.asCollection()) {
            if (channelButtons.keySet().contains(channel.getPrimaryNumber()) &&
                    !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                channelButtons.get(channel.getPrimaryNumber()).setSelected(selected);
            }
        }
        buttonsUpdated.stateUpdated();
    }

    /**
     * Uses the same walk over UNII_2E_WITH_144, the same set that decides whether its toggle is
     * enabled.
     */
    void setUnii2EButtonsSelected(boolean selected) {
        for (Channel channel : ChannelSet.UNII_2E_WITH_144.asCollection()) {
            if (channelButtons.keySet().contains(channel.getPrimaryNumber()) &&
                    !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                channelButtons.get(channel.getPrimaryNumber()).setSelected(selected);
            }
        }
        buttonsUpdated.stateUpdated();
    }

    /**
     * Uses the same walk over UNII_3.
     */
    void setUnii3ButtonsSelected(boolean selected) {
        for (Channel channel : ChannelSet.UNII_3.asCollection()) {
            if (channelButtons.keySet().contains(channel.getPrimaryNumber()) &&
                    !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                channelButtons.get(channel.getPrimaryNumber()).setSelected(selected);
            }
        }
        buttonsUpdated.stateUpdated();
    }

    /**
     * ANDs together the selected state of every present, enabled UNII_1 button rather than
     * returning early, with the same result. It is true when no such button exists.
     */
    boolean isUnii1ButtonsSelected() {
        boolean allSelected = true;
        for (Channel channel : ChannelSet.UNII_1.asCollection()) {
            if (channelButtons.keySet().contains(channel.getPrimaryNumber()) &&
                    !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                allSelected &= channelButtons.get(channel.getPrimaryNumber()).isSelected();
            }
        }
        return allSelected;
    }

    /**
     * Uses the same accumulation over UNII_2. It is only consulted while that toggle is enabled.
     */
    boolean isUnii2ButtonsSelected() {
        boolean allSelected = true;
        for (Channel channel : ChannelSet.UNII_2.asCollection()) {
            if (channelButtons.keySet().contains(channel.getPrimaryNumber()) &&
                    !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                allSelected &= channelButtons.get(channel.getPrimaryNumber()).isSelected();
            }
        }
        return allSelected;
    }

    /**
     * Uses the same accumulation over UNII_2E_WITH_144.
     */
    boolean isUnii2EButtonsSelected() {
        boolean allSelected = true;
        for (Channel channel : ChannelSet.UNII_2E_WITH_144.asCollection()) {
            if (channelButtons.keySet().contains(channel.getPrimaryNumber()) &&
                    !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                allSelected &= channelButtons.get(channel.getPrimaryNumber()).isSelected();
            }
        }
        return allSelected;
    }

    /**
     * Uses the same accumulation over UNII_3.
     */
    boolean isUnii3ButtonsSelected() {
        boolean allSelected = true;
        for (Channel channel : ChannelSet.UNII_3.asCollection()) {
            if (channelButtons.keySet().contains(channel.getPrimaryNumber()) &&
                    !channelButtons.get(channel.getPrimaryNumber()).isDisabled()) {
                allSelected &= channelButtons.get(channel.getPrimaryNumber()).isSelected();
            }
        }
        return allSelected;
    }

    /**
     * A listener added here is called on the Swing event thread for each configuration change the
     * controller reports. That only happens between show and hide, while configAppliedListener is
     * registered.
     */
    public void addUpdateListener(UpdateListener listener) {
        channelSetUpdated.addUpdateListener(listener);
    }
}
