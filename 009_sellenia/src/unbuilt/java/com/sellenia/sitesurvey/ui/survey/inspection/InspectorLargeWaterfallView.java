/*
 * Shows a large spectrum waterfall for one frequency band at a time under a shared header. The
 * constructor builds one grid for each of TWO, FIVE and SIX, each holding a time scale, the
 * waterfall, a branding cell and a channel scale, all sized from the view. bandChanged then swaps
 * which grid follows the header and sets the matching title. addTimeIntervalOptions adds a
 * duration combo box to the header and keeps it in two-way sync with the controller's long view
 * duration property.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.Duration;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorChannelScaleView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorControllerFromLiveData;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorSpectrumWaterfallView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorTimeScaleView;
import com.sellenia.wifi.FrequencyBand;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/**
 * Waterfall view containing three synchronised views:
 * Channel scale, Spectrum and time scale.
 *
 */
public class InspectorLargeWaterfallView extends InspectorSectionView {

    /**
     * Message keys for the header title of each band; the texts are looked up once, when the view
     * is built.
     */
    private static final String FREQ_TWO_FOUR_HEADER_HISTORY = "SInspectorAllTimeComponentsView.TwoPointFourSpectrumHeaderHistory"; //$NON-NLS-1$
    private static final String FREQ_FIVE_HEADER_HISTORY = "SInspectorAllTimeComponentsView.FiveSpectrumHeaderHistory"; //$NON-NLS-1$
    private static final String FREQ_SIX_HEADER_HISTORY = "SInspectorAllTimeComponentsView.SixSpectrumHeaderHistory"; //$NON-NLS-1$

    private final GridPane freq24Grid;
    private final GridPane freq5Grid;
    private final GridPane freq6Grid;
    private final VBox contentBox;
    private final InspectorHeader header;
    private final String freqTwoFourHeaderText = Messages.getString(FREQ_TWO_FOUR_HEADER_HISTORY);
    private final String freqFiveHeaderText = Messages.getString(FREQ_FIVE_HEADER_HISTORY);
    private final String freqSixHeaderText = Messages.getString(FREQ_SIX_HEADER_HISTORY);

    /**
     * The header is created and added before the grids because each grid's height is bound to the
     * view height minus the header height. bandChanged runs last so that the grid for the current
     * band is shown.
     */
    public InspectorLargeWaterfallView(InspectorModel model, boolean isLiveSpectrumView) {
        super(model);

        this.contentBox = new VBox();
        this.header = new InspectorHeader("", true);
        this.header.prefWidthProperty().bind(getView().widthProperty());
        this.contentBox.getChildren().add(this.header);
        setContent(this.contentBox);

        freq24Grid = createWaterFallGrid(FrequencyBand.TWO, isLiveSpectrumView);
        freq5Grid = createWaterFallGrid(FrequencyBand.FIVE, isLiveSpectrumView);
        freq6Grid = createWaterFallGrid(FrequencyBand.SIX, isLiveSpectrumView);
        bandChanged();
    }

    /**
     * Each side writes only when its value differs from the other side's. A change therefore
     * crosses over once instead of echoing back and forth.
     */
    public void addTimeIntervalOptions(InspectorControllerFromLiveData inspectorController) {
        SpectrumTimeIntervalModel spectrumTimeIntervalModel = new SpectrumTimeIntervalModel();
        ComboBox<Duration> timeIntervalComboBox = spectrumTimeIntervalModel.getComboBox();
        spectrumTimeIntervalModel.addUpdateListener(() -> {
            if (!inspectorController.getLongViewPreDurationProperty().get().equals(spectrumTimeIntervalModel.getSelectedItem())) {
                inspectorController.getLongViewPreDurationProperty().set(spectrumTimeIntervalModel.getSelectedInterval());
            }
        });
        inspectorController.getLongViewPreDurationProperty().addListener((observable, oldvalue, newvalue) -> {
            if (!spectrumTimeIntervalModel.getSelectedItem().equals(newvalue)) {
                spectrumTimeIntervalModel.select(newvalue);
            }
        });
        this.header.addToControlsBox(timeIntervalComboBox);
    }

    /**
     * Removes whichever band grid is shown; the header stays in the content box.
     */
    @Override
    public void clear() {
        this.contentBox.getChildren().removeAll(freq24Grid, freq5Grid, freq6Grid);
    }


    /**
     * Column 0 holds the time scale above the branding cell, and column 1 holds the waterfall
     * above the channel scale. For example, a 600-high view with a 40-high header gives a 560-high
     * grid, and with a 30-high channel scale the waterfall and time scale get 530.
     */
    private GridPane createWaterFallGrid(FrequencyBand band, boolean isLiveSpectrumView) {
        GridPane grid = new GridPane();
        grid.getStyleClass().add("color-component");
        grid.prefWidthProperty().unbind();
        LayoutUtil.bindPaneWidth(grid, this.view.widthProperty());
        // Negative infinity is Region.USE_PREF_SIZE, so the grid's height is pinned to its bound
        // preferred height.
        grid.setMinHeight(Double.NEGATIVE_INFINITY);
        grid.setMaxHeight(Double.NEGATIVE_INFINITY);
        grid.prefHeightProperty().bind(this.view.heightProperty().subtract(header.heightProperty()));
        InspectorTimeScaleView timeScale = new InspectorTimeScaleView(this.model, band, false, true);
        timeScale.setIsLiveComponent(isLiveSpectrumView);
        Pane timeScalePane = timeScale.getPane();

        InspectorChannelScaleView channelScaleView = new InspectorChannelScaleView(this.model, band, true, true);
        channelScaleView.setIsLiveComponent(isLiveSpectrumView);
        Pane channelScalePane = channelScaleView.getPane();

        InspectorSpectrumWaterfallView spectrumWaterfallView = new InspectorSpectrumWaterfallView(this.model,
                                                                                                  band,
                                                                                                  false,
                                                                                                  true,
                                                                                                  isLiveSpectrumView);
        spectrumWaterfallView.setIsLiveComponent(isLiveSpectrumView);
        // The waterfall is enabled only while this section's active property is true.
        spectrumWaterfallView.enabledProperty().bind(this.activeProperty);
        // The channel scale's preferred height and the time scale's preferred width are read once
        // here as plain numbers, so later changes to them do not move these bindings. The right
        // column's width is the grid width minus the time scale's width, and the top row's height
        // is the grid height minus the channel scale's height.
        timeScalePane.prefHeightProperty().bind(grid.heightProperty().subtract(channelScalePane.getPrefHeight()));
        spectrumWaterfallView.getPane().prefWidthProperty().bind(grid.widthProperty().subtract(timeScalePane.getPrefWidth()));
        spectrumWaterfallView.getPane().prefHeightProperty().bind(grid.heightProperty().subtract(channelScalePane.getPrefHeight()));
        channelScalePane.prefWidthProperty().bind(grid.widthProperty().subtract(timeScalePane.getPrefWidth()));
        grid.add(timeScalePane, 0, 0);
        grid.add(spectrumWaterfallView.getPane(), 1, 0);
        grid.add(createBranding(), 0, 1);
        grid.add(channelScalePane, 1, 1);
        return grid;
    }

    /**
     * Clears first so that no more than one grid is ever under the header; the header text and the
     * grid are chosen together from the current band.
     */
    @Override
    protected void bandChanged() {
        clear();
        FrequencyBand band = getCurrentFrequencyBand();
        if (band.equals(FrequencyBand.TWO)) {
            this.header.setHeaderText(this.freqTwoFourHeaderText);
            this.contentBox.getChildren().add(freq24Grid);
        } else if (band.equals(FrequencyBand.FIVE)) {
            this.header.setHeaderText(this.freqFiveHeaderText);
            this.contentBox.getChildren().add(freq5Grid);
        } else if (band.equals(FrequencyBand.SIX)) {
            this.header.setHeaderText(this.freqSixHeaderText);
            this.contentBox.getChildren().add(freq6Grid);
        } else {
            clear();
        }
    }

    /**
     * Releases the bindings on the view's preferred width and height; unbinding a property that is
     * not bound has no effect.
     */
    public void unbind() {
        this.view.prefWidthProperty().unbind();
        this.view.prefHeightProperty().unbind();
    }

}
