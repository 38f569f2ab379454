/*
 * Exposes the channel-interference channel choice as a labelled combo box whose items are channel
 * numbers or sentinel values. The model owns the combo box. The constructor pulls it out, sets
 * width, tooltip and cells, then passes it to optionWithLabel. The localized label strings live
 * here and are read by ChannelInterferenceChannelListCell in the same package.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.channeloverlap.ChannelInterferenceChannelModel;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.scene.control.ComboBox;

public class ChannelInterferenceChannelOption extends VisualizationOption {

    /**
     * These four labels are fetched from Messages once, when the class initializes, and are
     * package-private so the list cell can read them.
     */
    static final String CHANNEL_PREFIX = Messages.getString("ChannelOverlapVisualization.Channel");
    static final String ASSOCIATION_CHANNEL = Messages.getString("ChannelOverlapVisualization.AssociationChannel");
    static final String ALL_CHANNELS = Messages.getString("ChannelOverlapVisualization.AllChannels");
    static final String ALL_ASSOCIATED_CHANNELS = Messages.getString("ChannelOverlapVisualization.AllAssociatedChannels");
    
    private final ComboBox<Integer> channelInterferenceChannelComboBox;
    /**
     * Field initializers run before the constructor body, so the model exists by the time the
     * constructor asks it for its combo box.
     */
    private final ChannelInterferenceChannelModel channelInterferenceChannelModel = new ChannelInterferenceChannelModel();

    public ChannelInterferenceChannelOption() {
        channelInterferenceChannelComboBox = channelInterferenceChannelModel.getComboBox();
        setupComboBox();
        optionWithLabel(channelInterferenceChannelComboBox, Messages.getString("AnalysisOptionsView.channelOverlapAtChannelLabel"));
    }

    private void setupComboBox() {
        channelInterferenceChannelComboBox.setPrefWidth(315.0);
        channelInterferenceChannelComboBox.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("AnalysisOptionsView.selectedChannelTooltip"), Optional.empty()));
        // The closed box and the dropdown rows use the same cell class, so sentinel values read
        // the same in both places.
        channelInterferenceChannelComboBox.setButtonCell(new ChannelInterferenceChannelListCell(this));
        channelInterferenceChannelComboBox.setCellFactory(listView -> new ChannelInterferenceChannelListCell(this));
    }
    
    public ComboBox<Integer> getChannelInterferenceChannelComboBox() {
        return channelInterferenceChannelComboBox;
    }
    
    public ChannelInterferenceChannelModel getChannelInterferenceChannelModel() {
        return channelInterferenceChannelModel;
    }
}
