/*
 * Lays out one sentence-like row: a localized text, a combo box for which strongest signal to
 * show, more text, and a channel combo box. The two models create and own their combo boxes. This
 * class only adds tooltips and channel cell rendering to them. Both the models and their boxes are
 * exposed so callers can read and react to the selections.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.NthStrongestSignalStrengthLayerOption;
import com.sellenia.sitesurvey.heatmap.options.NthStrongestSignalStrengthModel;
import com.sellenia.sitesurvey.heatmap.options.signalstrength.SignalStrengthChannelListCell;
import com.sellenia.sitesurvey.heatmap.options.signalstrength.SignalStrengthChannelModel;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

/**
 * UI component for visualization selection.
 */
public class SignalStrengthChannelOption extends VisualizationOption {

    /**
     * The only argument passed to the nth-strongest model when it is constructed.
     */
    private static final int DEFAULT_NTH_STRONGEST_AP = 0;

    private final ComboBox<NthStrongestSignalStrengthLayerOption> nthStrongestComboBox;
    private final ComboBox<Integer> signalStrengthChannelComboBox;

    private final NthStrongestSignalStrengthModel nthStrongestSignalStrengthModel;
    private final SignalStrengthChannelModel signalStrengthChannelModel;

    public SignalStrengthChannelOption() {
        HBox hBox = new HBox(5);
        hBox.setAlignment(Pos.CENTER);

        nthStrongestSignalStrengthModel = new NthStrongestSignalStrengthModel(DEFAULT_NTH_STRONGEST_AP);
        // The box is taken from the model rather than built here, so the model and the box the
        // user sees stay a matched pair that the getters return together.
        nthStrongestComboBox = nthStrongestSignalStrengthModel.getComboBox();

        signalStrengthChannelModel = new SignalStrengthChannelModel();

        signalStrengthChannelComboBox = signalStrengthChannelModel.getComboBox();

        // Needs both combo box fields, so it must run after both models have been created.
        setupComboBoxes();

        Label showTheLabel = new Label(Messages.getString("AnalysisOptionsView.showThe"));
        Label signalAtLabel = new Label(Messages.getString("AnalysisOptionsView.signalAt"));
        // Child order gives the reading order of the row: text, nth-strongest box, text, channel
        // box.
        hBox.getChildren().addAll(new Node[]{showTheLabel, nthStrongestComboBox, signalAtLabel, signalStrengthChannelComboBox});

        optionWithoutLabel(hBox);
    }

    private void setupComboBoxes() {
        nthStrongestComboBox.setTooltip(
                new Tooltip(Messages.getString("AnalysisOptionsView.nthStrongestSignalTooltip")));
        signalStrengthChannelComboBox.setTooltip(
                new Tooltip(Messages.getString("AnalysisOptionsView.signalsAtChannelTooltip")));

        // The closed box's button cell and the drop-down cells use the same cell class, so the
        // selected channel looks the same as it does in the list. The factory builds a new cell
        // for each call, because one cell node can be shown in only one place.
        signalStrengthChannelComboBox.setButtonCell(new SignalStrengthChannelListCell());
        signalStrengthChannelComboBox.setCellFactory(view -> new SignalStrengthChannelListCell());
    }

    public NthStrongestSignalStrengthModel getNthStrongestSignalStrengthModel() {
        return nthStrongestSignalStrengthModel;
    }

    public SignalStrengthChannelModel getSignalStrengthChannelModel() {
        return signalStrengthChannelModel;
    }

    public ComboBox<NthStrongestSignalStrengthLayerOption> getNthStrongestComboBox() {
        return nthStrongestComboBox;
    }

    public ComboBox<Integer> getSignalStrengthChannelComboBox() {
        return signalStrengthChannelComboBox;
    }
}
