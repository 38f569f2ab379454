/*
 * Builds a separate grid for each of the TWO, FIVE and SIX bands in the constructor and shows the
 * grid for the current band, so a band switch swaps in ready-made content instead of rebuilding
 * it. Each grid stacks a header, a dBm scale beside the signals view, an optional channel scale
 * beside the spectrum waterfall, the association view, the active survey view with its scale, and
 * a time scale. updateComponents places these rows and splits the grid height among them by fixed
 * weights. It runs once when the grid is created and again whenever the band's focused-spectrum
 * list goes from empty to non-empty or back. The component views are created once per grid and are
 * re-added on each layout, not recreated.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorActiveSurveyScaleView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorActiveSurveyView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorAllTimeComponentsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorAssociationView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorChannelScaleView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorSignalsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorSpectrumWaterfallView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorTimeScaleView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorVerticalDbmScaleView;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashMap;
import java.util.Map;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

public class InspectorSmallWaterfallView extends InspectorSectionView {

    /**
     * Localised header texts: getHeaderPrefix picks one of the first three by band, and
     * updateComponents appends the last two after it.
     */
    private static final String HEADER_PREFIX_TWO = Messages.getString("AutoPlannerView.TwoPointFourGHzTransmitPowerTitle");
    private static final String HEADER_PREFIX_FIVE = Messages.getString("AutoPlannerView.FiveGHzTransmitPowerTitle");
    private static final String HEADER_PREFIX_SIX = Messages.getString("AutoPlannerView.SixGHzTransmitPowerTitle");
    private static final String HEADER_SIGNALS = Messages.getString("SInspectorRadioTableView.ColumnHeaderSignals");
    private static final String HEADER_SPECTRUM = Messages.getString("MiniSpectrumView.Spectrum");
    
    /**
     * Size of each blank padding region placed between rows; updateComponents reserves one such
     * gap per device row, so the reserved height and the regions it adds use the same value.
     */
    private static final double HEIGHT_PADDING = 10;
    /**
     * Relative height weights for the signals, spectrum and active survey rows. They are divided
     * by the sum of the weights of the rows actually shown, so the rows still fill the height when
     * the spectrum row is absent.
     */
    private static final double SIGNAL_HEIGHT_REL = 0.4;
    private static final double SPEC_HEIGHT_REL = 0.4;
    private static final double ACTIVE_HEIGHT_REL = 0.2;
    
    /**
     * Handed to each band's signals view. It is assigned before the grids are built because
     * createWaterFallGrid reads it.
     */
    private final ViewOffsetManager viewOffsetManager;
    private final GridPane freq24Grid;
    private final GridPane freq5Grid;
    private final GridPane freq6Grid;
        
    public InspectorSmallWaterfallView(InspectorModel model, ViewOffsetManager viewOffsetManager, boolean liveMode) {
        super(model);
        this.viewOffsetManager = viewOffsetManager;
        freq24Grid = createWaterFallGrid(FrequencyBand.TWO, liveMode);
        freq5Grid = createWaterFallGrid(FrequencyBand.FIVE, liveMode);
        freq6Grid = createWaterFallGrid(FrequencyBand.SIX, liveMode);
        // Picks the initial content from the current band once all three grids exist.
        bandChanged();
    }

    @Override
    public void clear() {
        clearContent();
    }

    /**
     * Creates every component view for one band, binds their widths to the grid width, lays them
     * out, and then keeps the layout in step with whether the band has a focused spectrum. Each
     * width binding subtracts a scale's preferred width read once here, so a later change to that
     * scale's width does not move the binding.
     */
    private GridPane createWaterFallGrid(FrequencyBand band, boolean liveMode) {
        GridPane grid = new GridPane();
        grid.getStyleClass().add("color-component");
        bindToViewSize(grid);
        
        InspectorHeader header = new InspectorHeader(getHeaderPrefix(band), true);
        header.getHeader().prefWidthProperty().bind(grid.widthProperty());
        
        // Only ever holds this band's entry. It records whether the last layout included the
        // spectrum row, and the listener below compares against it to skip needless rebuilds.
        Map<FrequencyBand, Boolean> spectrumStatuses = new HashMap<>();
        
        // The dBm axis runs from -95 to -20 and sits to the left of the signals view.
        InspectorVerticalDbmScaleView dbmScale = new InspectorVerticalDbmScaleView(model, -95, -20);
        dbmScale.setIsLiveComponent(liveMode);
        
        InspectorChannelScaleView channels = new InspectorChannelScaleView(model, band, false, true);
        channels.setIsLiveComponent(liveMode);
        
        InspectorActiveSurveyScaleView activeScale = new InspectorActiveSurveyScaleView(model, band);
        activeScale.setIsLiveComponent(liveMode);
        
        InspectorSignalsView signals = new InspectorSignalsView(model, band,
                viewOffsetManager);
        signals.setIsLiveComponent(liveMode);
        // The data views follow the section's active flag; the scales and the time axis get no
        // such binding.
        signals.enabledProperty().bind(activeProperty);
        signals.getPane().prefWidthProperty().bind(grid.widthProperty()
                .subtract(dbmScale.getPane().getPrefWidth()));
        
        InspectorSpectrumWaterfallView spectrum = new InspectorSpectrumWaterfallView(model, band, true, false, liveMode);
        spectrum.setIsLiveComponent(liveMode);
        spectrum.enabledProperty().bind(activeProperty);
        spectrum.getPane().prefWidthProperty().bind(grid.widthProperty()
                .subtract(channels.getPane().getPrefWidth()));

        InspectorAssociationView assoc = new InspectorAssociationView(model, band);
        assoc.setIsLiveComponent(liveMode);
        assoc.enabledProperty().bind(activeProperty);
        assoc.getPane().prefWidthProperty().bind(grid.widthProperty()
                .subtract(activeScale.getPane().getPrefWidth()));
        
        InspectorActiveSurveyView active = new InspectorActiveSurveyView(model, band);
        active.setIsLiveComponent(liveMode);
        active.enabledProperty().bind(activeProperty);
        active.getPane().prefWidthProperty().bind(grid.widthProperty()
                .subtract(activeScale.getPane().getPrefWidth()));
        
        InspectorTimeScaleView time = new InspectorTimeScaleView(model, band, true, false);
        time.setIsLiveComponent(liveMode);
        time.getPane().prefWidthProperty().bind(grid.widthProperty()
                .subtract(activeScale.getPane().getPrefWidth()));
       
        updateComponents(band, grid, header, spectrumStatuses, assoc, time, dbmScale, 
        channels, activeScale, signals, spectrum, active);
        
        // Add listener to make sure that component sizes are updated when spectrum component is opened/closed
        ObservableList<?> focusedSpectrums = model.focusedSpectrumsProperty(band);
        // Rebuilds only when spectrum presence flips, for example when an empty list gains its
        // first entry or its last entry is removed. Going from one focused spectrum to two leaves
        // the layout as it is, because the row already exists. A missing map entry counts as no
        // spectrum.
        focusedSpectrums.addListener((ListChangeListener<Object>) change -> {
            boolean hasSpectrum = spectrumStatuses.get(band) != null && spectrumStatuses.get(band);
            if ((hasSpectrum && focusedSpectrums.isEmpty()) || (!hasSpectrum && !focusedSpectrums.isEmpty())) {
                updateComponents(band, grid, header, spectrumStatuses, assoc, time, dbmScale, 
                        channels, activeScale, signals, spectrum, active);                
            }
        });

        return grid;        
    }


    /**
     * Sets the header text, rebinds every row height and re-adds all children in row order,
     * according to whether the band currently has focused spectrums. The method can run again on
     * the same views because each height binding is dropped before it is replaced and the grid is
     * emptied before the children are re-added.
     */
    private void updateComponents(FrequencyBand band, GridPane grid, InspectorHeader header,
            Map<FrequencyBand, Boolean> spectrumStatuses, InspectorAssociationView assoc,
            InspectorTimeScaleView time, InspectorVerticalDbmScaleView dbmScale,
            InspectorChannelScaleView channels, InspectorActiveSurveyScaleView activeScale,
            InspectorSignalsView signals, InspectorSpectrumWaterfallView spectrum,
            InspectorActiveSurveyView active) {
        int row = 0;
        // Counts the device rows: the signals row always, plus the spectrum row when any spectrum
        // is focused. It is a double because it feeds the height arithmetic directly.
        double devices = 1;
        if (!model.focusedSpectrumsProperty(band).isEmpty()) {
            devices+=1;
        }
        
        // The text becomes the band prefix and the signals label, then the spectrum label only
        // when there is a spectrum row, then the active survey label.
        StringBuilder headerText = new StringBuilder();
        headerText.append(getHeaderPrefix(band));
        headerText.append(" " + HEADER_SIGNALS);
        if (devices > 1) {
            headerText.append(", " + HEADER_SPECTRUM);
        }
        headerText.append(" & " + InspectorAllTimeComponentsView.ACTIVE_SURVEY_HEADER_TEXT);
        header.setHeaderText(headerText.toString());
        
        // Size calculations
        double headerHeight = header.getHeader().getPrefHeight();
        double devicePaddingHeight = HEIGHT_PADDING * devices;
        // Sum of the weights of the rows shown: 0.4 + 0.2 = 0.6 without the spectrum row, and 0.4
        // + 0.4 + 0.2 = 1.0 with it. Each row receives its own weight divided by this sum of the
        // height left after extraHeight.
        double reservedHeight = SIGNAL_HEIGHT_REL + SPEC_HEIGHT_REL * (devices - 1) + (ACTIVE_HEIGHT_REL);
        // Fixed-height parts: the header, one padding gap per device row, and the association and
        // time panes. With a spectrum row, a grid of 600 with header 30, gaps 20, association 40
        // and time 30 gives extra 120 and leaves 480; signals and spectrum then get 192 each and
        // active gets 96. Without it the gaps total 10 and 490 is left, so signals get about 327
        // and active about 163.
        double extraHeight = headerHeight + devicePaddingHeight + (assoc.getPane().getPrefHeight() + time.getPane().getPrefHeight()); 
        // The old binding is removed before the new one is set, so the ratio for the new layout
        // replaces the one from the previous layout.
        dbmScale.getPane().prefHeightProperty().unbind();
        dbmScale.getPane().prefHeightProperty().bind(grid.heightProperty().subtract(extraHeight)
                .multiply(SIGNAL_HEIGHT_REL / reservedHeight));
        channels.getPane().prefHeightProperty().unbind(); 
        channels.getPane().prefHeightProperty().bind(grid.heightProperty().subtract(extraHeight)
                .multiply(SIGNAL_HEIGHT_REL / reservedHeight));
        activeScale.getPane().prefHeightProperty().unbind();
        activeScale.getPane().prefHeightProperty().bind(grid.heightProperty().subtract(extraHeight)
                .multiply(ACTIVE_HEIGHT_REL / reservedHeight));
        signals.getPane().prefHeightProperty().unbind();
        signals.getPane().prefHeightProperty().bind(grid.heightProperty().subtract(extraHeight)
                .multiply(SIGNAL_HEIGHT_REL / reservedHeight));
        spectrum.getPane().prefHeightProperty().unbind();
        spectrum.getPane().prefHeightProperty().bind(grid.heightProperty()
                .subtract(extraHeight).multiply(SPEC_HEIGHT_REL / reservedHeight));
        active.getPane().prefHeightProperty().unbind();
        active.getPane().prefHeightProperty().bind(grid.heightProperty().subtract(extraHeight)
                .multiply(ACTIVE_HEIGHT_REL / reservedHeight));

        
        // Children are removed and added back in order. The row counter always holds the next free
        // row, so the optional spectrum rows push everything below them down by two.
        grid.getChildren().clear();
        
        // The header spans both columns; the scales go in column 0 and the data views in column 1.
        grid.add(header.getHeader(), 0, row++, 2, 1);
        grid.add(dbmScale.getPane(), 0, row);
        grid.add(signals.getPane(), 1, row);
        row++;
        grid.add(createPaddingRegion(), 1, row++);
        // Records which layout was built so that the focused-spectrum listener can tell when a
        // rebuild is needed.
        if (!model.focusedSpectrumsProperty(band).isEmpty()) {
            spectrumStatuses.put(band, true);
            grid.add(channels.getPane(), 0, row);
            grid.add(spectrum.getPane(), 1, row);
            row++;
            grid.add(createPaddingRegion(), 1, row++);
        }
        else {
            spectrumStatuses.put(band, false);
        }
        grid.add(assoc.getPane(), 1, row++);
        grid.add(activeScale.getPane(), 0, row);
        grid.add(active.getPane(), 1, row++);
        grid.add(time.getPane(), 1, row++);
        
    }

    /**
     * Blank square, HEIGHT_PADDING on each side, used as a vertical gap. A fresh region is made
     * for each gap because JavaFX does not allow one node to be added twice to the same parent.
     */
    private Region createPaddingRegion() {
        Region region = new Region();
        region.setPrefSize(HEIGHT_PADDING, HEIGHT_PADDING);
        return region;
    }

    @Override
    protected void bandChanged() {
        FrequencyBand band = getCurrentFrequencyBand();
        if (band.equals(FrequencyBand.TWO)) {
            setContent(freq24Grid);
        }
        else if (band.equals(FrequencyBand.FIVE)) {
            setContent(freq5Grid);
        }
        else if (band.equals(FrequencyBand.SIX)) {
            setContent(freq6Grid);
        }
        else {
            // Any band other than the three that have grids leaves the section empty.
            clear();
        }
    }

    private String getHeaderPrefix(FrequencyBand band) {
        switch(band) {
        case TWO: return HEADER_PREFIX_TWO;
        case FIVE: return HEADER_PREFIX_FIVE;
        case SIX: return HEADER_PREFIX_SIX;
        }
        // Bands outside the three named cases fall back to the TWO prefix.
        return HEADER_PREFIX_TWO;
    }

}
