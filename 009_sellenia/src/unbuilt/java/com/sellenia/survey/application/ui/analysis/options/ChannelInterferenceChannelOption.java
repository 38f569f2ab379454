/*
 * Presents the channel used for channel interference display as a combo box of Integer values.
 * ChannelInterferenceChannelModel owns the ComboBox and its items. This class sizes it, adds a
 * tooltip, and installs a cell that turns the model's special option values into localized phrases
 * and any other number into a channel label.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.channeloverlap.ChannelInterferenceChannelModel;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;

public class ChannelInterferenceChannelOption extends VisualizationOption {

    /**
     * Localized texts are looked up once, when the class initializes, and are package-visible to
     * classes in the same package.
     */
    static final String CHANNEL_PREFIX = Messages.getString("ChannelOverlapVisualization.Channel");
    static final String ASSOCIATION_CHANNEL = Messages.getString("ChannelOverlapVisualization.AssociationChannel");
    static final String ALL_CHANNELS = Messages.getString("ChannelOverlapVisualization.AllChannels");
    static final String ALL_ASSOCIATED_CHANNELS = Messages.getString("ChannelOverlapVisualization.AllAssociatedChannels");
    static final String ASSOCIATION_PRIMARY_AND_SECONDARY = Messages.getString("ChannelOverlapVisualization.AssociationPrimaryAndSecondaryChannel");

    /**
     * Items are plain Integers: real channel numbers mixed with the model's SPECIAL_OPTION_*
     * values.
     */
    private final ComboBox<Integer> channelInterferenceChannelComboBox;
    private final ChannelInterferenceChannelModel channelInterferenceChannelModel;

    public ChannelInterferenceChannelOption() {
        super();
        this.channelInterferenceChannelModel = new ChannelInterferenceChannelModel();
        this.channelInterferenceChannelComboBox = channelInterferenceChannelModel.getComboBox();
        setupComboBox();
        optionWithLabel(channelInterferenceChannelComboBox, Messages.getString("AnalysisOptionsView.channelOverlapAtChannelLabel"));
    }

    private void setupComboBox() {
        channelInterferenceChannelComboBox.setPrefWidth(325.0);
        channelInterferenceChannelComboBox.setTooltip(ToolTipUtil
                .createHtmlTooltipJfx(Messages.getString("AnalysisOptionsView.selectedChannelTooltip"), Optional.empty()));
        // The same cell type is used for the closed button and the list rows, so a special value
        // reads the same in both places.
        channelInterferenceChannelComboBox.setButtonCell(new ChannelInterferenceChannelListCell());
        channelInterferenceChannelComboBox.setCellFactory(param -> new ChannelInterferenceChannelListCell());
    }

    public ComboBox<Integer> getChannelInterferenceChannelComboBox() {
        return channelInterferenceChannelComboBox;
    }

    public ChannelInterferenceChannelModel getChannelInterferenceChannelModel() {
        return channelInterferenceChannelModel;
    }

    /**
     * Maps each Integer to display text. Special options are tested in a fixed order and the first
     * match wins.
     */
    class ChannelInterferenceChannelListCell extends ListCell<Integer> {

        @Override
        public void updateItem(Integer item, boolean empty) {
            super.updateItem(item, empty);
            // Clearing the text for empty or null cells stops a reused cell from still showing its
            // previous channel.
            if (empty || item == null) {
                setText(null);
            } else {
                // The four SPECIAL_OPTION constants are checked before the numeric fallback, so
                // any of them shows its phrase instead of "Channel" plus a number.
                if (item == ChannelInterferenceChannelModel.SPECIAL_OPTION_ASSOCIATED) {
                    setText(ASSOCIATION_CHANNEL);
                } else if (item == ChannelInterferenceChannelModel.SPECIAL_OPTION_ALL_CHANNELS) {
                    setText(ALL_CHANNELS);
                } else if (item == ChannelInterferenceChannelModel.SPECIAL_OPTION_ALL_ASSOCIATED_CHANNELS) {
                    setText(ALL_ASSOCIATED_CHANNELS);
                } else if (item == ChannelInterferenceChannelModel.SPECIAL_OPTION_ASSOCIATED_PRIMARY_AND_SECONDARY) {
                    setText(ASSOCIATION_PRIMARY_AND_SECONDARY);
                } else {
                    // Fallback for ordinary channels. Item 36 becomes CHANNEL_PREFIX, a space,
                    // then "36".
                    setText(CHANNEL_PREFIX + " " + item);
                }
            }
        }

    }

}
