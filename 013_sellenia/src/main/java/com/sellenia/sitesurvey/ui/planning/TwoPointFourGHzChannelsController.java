/*
 * Keeps a pane of 2.4 GHz radio buttons in step with an ObjectSelection of NamedChannelSet
 * options. Each refresh disables every radio button, then re-enables and wires those whose text
 * matches an offered option. initTwoPointFourGHzChannels does one refresh at once and another on
 * the JavaFX thread whenever the options change. A tooltip on the pane lists the disabled
 * single-channel buttons.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.NamedChannelSet;

import java.text.MessageFormat;
import java.util.Optional;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;

public class TwoPointFourGHzChannelsController {
    private Logger LOGGER = Logger.getLogger(TwoPointFourGHzChannelsController.class);
    private static final String CHANNELS_TEXT_SEPARATOR = ",";

    @FXML
    private RadioButton channelSet_1_6_11;
    @FXML
    private RadioButton channelSet_1_4_8_11;
    @FXML
    private RadioButton channelSet_1_7_13;
    @FXML
    private RadioButton channelSet_1_5_9_13;

    @FXML
    private RadioButton channel1;
    @FXML
    private RadioButton channel2;
    @FXML
    private RadioButton channel3;
    @FXML
    private RadioButton channel4;
    @FXML
    private RadioButton channel5;
    @FXML
    private RadioButton channel6;
    @FXML
    private RadioButton channel7;
    @FXML
    private RadioButton channel8;
    @FXML
    private RadioButton channel9;
    @FXML
    private RadioButton channel10;
    @FXML
    private RadioButton channel11;
    @FXML
    private RadioButton channel12;
    @FXML
    private RadioButton channel13;
    @FXML
    private RadioButton channel14;

    @FXML
    private AnchorPane mainPane;

    /**
     * When false, a refresh stops after disabling everything, so no button is enabled and no new
     * tooltip is installed.
     */
    private boolean active = true;

    public void initTwoPointFourGHzChannels(ObjectSelection<NamedChannelSet> availableChannelsSelection) {
        updateChannelButtons(availableChannelsSelection);
        availableChannelsSelection.addOptionsUpdateListener(() -> {
            JavaFXUtil.runLaterInJfxThread(() -> updateChannelButtons(availableChannelsSelection));
        });
    }

    private void disableRadioButton(Node node) {
        if (node instanceof RadioButton) {
            node.setDisable(true);
        }
    }

    public void updateChannelButtons(ObjectSelection<NamedChannelSet> selection) {
        // Disabling everything first ensures that buttons for channel sets no longer offered stay
        // off; only RadioButton children are touched.
        mainPane.getChildren().forEach(n -> disableRadioButton(n));
        Tooltip.uninstall(mainPane, null);
        if (!active) {
            return;
        }
        // Each offered option re-enables its button and mirrors the selection state. It replaces
        // the click handler, so clicks always go to the selection object from the latest refresh.
        selection.getOptions().forEach(option -> {
            Optional<RadioButton> button = findRadioButtonForChannelSet(option);
            if (button.isPresent()) {
                button.get().setDisable(false);
                button.get().setSelected(selection.isSelected(option));
                button.get().setOnMouseClicked(e -> selection.select(option));
            } else {
                // Options with no button whose text matches are logged and skipped; the rest are
                // still processed.
                LOGGER.warn("2.4 GHz channel option does not have corresponding RadioButton");
            }
        });
        updateMainPaneTooltip();
    }

    private void updateMainPaneTooltip() {
        String disabledChannels = readDisabledChannels();
        // An empty string means no single-channel button is disabled, so no tooltip is installed.
        if (disabledChannels.length() > 0) {
            String tooltipContent;
            // A comma means more than one channel was collected, which picks the plural message.
            // For example, "12,13" uses DisabledChannels and "14" uses DisabledChannel.
            if (disabledChannels.contains(CHANNELS_TEXT_SEPARATOR)) {
                tooltipContent = MessageFormat
                        .format(Messages.getString("DefaultChannelPlanningView.DisabledChannels"), disabledChannels);
            } else {
                tooltipContent = MessageFormat
                        .format(Messages.getString("DefaultChannelPlanningView.DisabledChannel"), disabledChannels);
            }
            final Tooltip tooltip = ToolTipUtil.createHtmlTooltipJfx(tooltipContent, ToolTipUtil.TOOLTIP_WIDTH_300);
            Tooltip.install(mainPane, tooltip);
        }
    }

    private String readDisabledChannels() {
        StringBuilder disabledChannels = new StringBuilder();

        // Buttons whose text contains a comma are left out, so only buttons naming a single
        // channel are listed.
        mainPane.getChildren().stream()
                .filter(e -> e.isDisable() && (e instanceof RadioButton) && !((RadioButton) e).getText()
                        .contains(CHANNELS_TEXT_SEPARATOR))
                .map(e -> (RadioButton) e)
                .forEach(e -> {
                    // The separator goes only between entries: disabled buttons "12" and "13" give
                    // "12,13" with no trailing comma.
                    if (disabledChannels.length() > 0) {
                        disabledChannels.append(CHANNELS_TEXT_SEPARATOR);
                    }
                    disabledChannels.append(e.getText());
                });

        return disabledChannels.toString();
    }

    private Optional<RadioButton> findRadioButtonForChannelSet(NamedChannelSet channelSet) {
        for (Node node : mainPane.getChildren()) {
            if (node instanceof RadioButton) {
                RadioButton button = (RadioButton) node;
                // The match needs the button text to equal the string form of the set's channels
                // exactly; the first matching child wins.
                if (button.getText().equals(channelSet.channels.toString())) {
                    return Optional.of(button);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Takes effect only on the next updateChannelButtons call; the buttons already shown are not
     * changed.
     */
    public void setActive(boolean active) {
        this.active = active;
    }
}
