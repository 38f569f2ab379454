/*
 * On each band or active-state change, swaps one prebuilt spectrum grid and its options box per
 * band into the content pane and the shared popup options box. All three frequency views are
 * handed one deque, which newSpectrum fills with incoming spectra, capped at MAX_FIFO_SIZE and
 * emptied whenever the active flag changes. Changes to the active flag and to the intensity colour
 * range reach all three frequency views, not only the one on screen.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.client.esp.Sidekick;
import com.sellenia.client.esp.SpectrumListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorChannelScaleView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorFrequencyView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorStyle;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorVerticalDbmScaleView;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the spectrum view for one frequency band at a time.
 */
public class InspectorSpectrumView extends InspectorSectionView implements SpectrumListener {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(InspectorSpectrumView.class);
    /**
     * Upper bound on buffered spectra; once the count goes past it, the oldest entry is dropped.
     */
    private static final int MAX_FIFO_SIZE = 50;
    
    /**
     * Copy of the popup controller's button panel, overlaid at the top right of the content.
     */
    private final HBox popupButtonPanel;
    private final StackPane contentPane;
    /**
     * Options box belonging to the popup controller; bandChanged replaces its children with the
     * options of the current band.
     */
    private final VBox spectrumPopupOptionsBox;
    private final GridPane freq24Grid;
    private final VBox freq24OptionsBox;
    private final GridPane freq5Grid;
    private final VBox freq5OptionsBox;
    private final GridPane freq6Grid;
    private final VBox freq6OptionsBox;
    private final InspectorFrequencyView freq24;
    private final InspectorFrequencyView freq5;
    private final InspectorFrequencyView freq6;
    /**
     * Shared with all three frequency views. Every access in this class synchronizes on the deque
     * itself, so the clear on an active change and the appends in newSpectrum never interleave.
     */
    private final Deque<Spectrum> spectrumFifo = new ArrayDeque<>();
    
    public InspectorSpectrumView(InspectorModel model, InspectorControls controls, boolean liveMode) {
        super(model);

        // Any switch of the active flag, either on or off, empties the buffer.
        activeProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            synchronized (spectrumFifo) {
                spectrumFifo.clear();
            }
        });

        contentPane = createContentPane();
        setContent(contentPane);
        InspectorControlsPopupController popupController = controls.getControlsPopupController();
        spectrumPopupOptionsBox = popupController.getSpectrumPopupOptionsBox();
        // Rebuilds the content through bandChanged, which also passes the new active state to each
        // frequency view.
        activeProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            bandChanged();
        });
        popupButtonPanel = popupController.getPopupButtonPanelCopy();
        StackPane.setAlignment(popupButtonPanel, Pos.TOP_RIGHT);
        
        // All three views get the same FPS toggle and the same buffer.
        BooleanProperty showFpsProperty = controls.getShowSpectrumFpsProperty();
        freq24 = new InspectorFrequencyView(this.model, FrequencyBand.TWO, spectrumFifo, showFpsProperty);
        freq24OptionsBox = freq24.getControlsBox();
        freq24Grid = createSpectrumGrid(freq24, Messages.getString("SInspectorAllFrequencyComponentsView.HeaderTwoPointFour"), liveMode);
        freq5 = new InspectorFrequencyView(this.model, FrequencyBand.FIVE, spectrumFifo, showFpsProperty);
        freq5OptionsBox = freq5.getControlsBox();
        freq5Grid = createSpectrumGrid(freq5, Messages.getString("SInspectorAllFrequencyComponentsView.HeaderFive"), liveMode);
        freq6 = new InspectorFrequencyView(this.model, FrequencyBand.SIX, spectrumFifo, showFpsProperty);
        freq6OptionsBox = freq6.getControlsBox();
        freq6Grid = createSpectrumGrid(freq6, Messages.getString("SInspectorAllFrequencyComponentsView.HeaderSix"), liveMode);
     
        Set<InspectorFrequencyView> spectrumViews = Set.of(freq24, freq5, freq6);
        for (InspectorFrequencyView view : spectrumViews) {
            view.setIsLiveComponent(liveMode);
            view.enabledProperty().bind(activeProperty());
        }
        
        // A change to the global intensity colour range redraws all three views, including those
        // that are hidden.
        InspectorStyle.INTENSITY_COLOR_RANGE.addListener((ChangeListener<ColorRange>) (observable, oldValue, newValue) -> {
            spectrumViews.forEach(InspectorFrequencyView::updateView);
        });

        bandChanged();
        
        if (liveMode) {
            // Incoming spectra are subscribed to only in live mode; this is the only place where
            // the view registers for them.
            Sidekick.SIDEKICK.addSpectrumListener(this);
        }

    }
    
    private StackPane createContentPane() {
        StackPane pane = new StackPane();
        bindToViewSize(pane);
        return pane;
    }

    @Override
    public void clear() {
        // This also removes the popup button panel; bandChanged adds it back.
        contentPane.getChildren().clear();
    }

    /**
     * Places the header across the top, the dBm scale to the left of the frequency view, and
     * branding to the left of the channel scale below it. Pane heights are the grid height minus
     * the channel scale height and the header height, both read once here, so later changes to
     * those preferred heights are not followed.
     */
    private GridPane createSpectrumGrid(InspectorFrequencyView freq, String headerText, boolean liveMode) {
    
        GridPane grid = new GridPane();
        bindToViewSize(grid);
        
        InspectorHeader header = new InspectorHeader(headerText, true);
        
        InspectorVerticalDbmScaleView dbmScale = new InspectorVerticalDbmScaleView(model, -95, -20);
        dbmScale.setIsLiveComponent(liveMode);
        
        Pane dbmPane = dbmScale.getPane();
        Pane freqPane = freq.getPane();
        
        InspectorChannelScaleView channels = new InspectorChannelScaleView(model, freq.getBand(), true, true);
        channels.setIsLiveComponent(liveMode);
        
        Pane channelPane = channels.getPane();
        
        // panes have their preferred sizes set, subtract them from the grid size
        
        header.prefWidthProperty().bind(grid.widthProperty());
        double headerHeight = header.getPrefHeight();
        
        dbmPane.prefWidthProperty().set(dbmPane.getPrefWidth());
        dbmPane.prefHeightProperty().bind(grid.heightProperty().subtract(channelPane.getPrefHeight() + headerHeight));
        // Hiding the grid also hides the scale, plot and channel panes.
        dbmPane.visibleProperty().bind(grid.visibleProperty());
        
        // The width left after the dBm scale; for example, grid 850 and scale 50 give 800.
        freqPane.prefWidthProperty().bind(grid.widthProperty().subtract(dbmPane.getPrefWidth()));
        freqPane.prefHeightProperty().bind(grid.heightProperty().subtract(channelPane.getPrefHeight() + headerHeight));
        freqPane.visibleProperty().bind(grid.visibleProperty());
        
        // The channel scale follows the frequency pane's actual width so that the two stay equally
        // wide.
        channelPane.prefWidthProperty().bind(freqPane.widthProperty());
        channelPane.visibleProperty().bind(grid.visibleProperty());
                
        grid.add(header, 0, 0, 2, 1);
        grid.add(dbmPane, 0, 1);
        grid.add(freqPane, 1, 1);
        grid.add(createBranding(), 0, 2);
        grid.add(channelPane, 1, 2);
        
        return grid;
    }

    @Override
    protected void bandChanged() {
        // Tells every frequency view the current band and active flag, not only the view on
        // screen, then rebuilds both the content pane and the popup options box from scratch. A
        // band other than the three built ones leaves only the popup button panel.
        freq24.bandChanged(currentBandProperty.get(), activeProperty.get());
        freq5.bandChanged(currentBandProperty.get(), activeProperty.get());
        freq6.bandChanged(currentBandProperty.get(), activeProperty.get());
        clear();
        spectrumPopupOptionsBox.getChildren().clear();
        FrequencyBand band = getCurrentFrequencyBand();
        if (band.equals(FrequencyBand.TWO)) {
            contentPane.getChildren().add(freq24Grid);
            spectrumPopupOptionsBox.getChildren().add(freq24OptionsBox);
        }
        else if (band.equals(FrequencyBand.FIVE)) {
            contentPane.getChildren().add(freq5Grid);
            spectrumPopupOptionsBox.getChildren().add(freq5OptionsBox);
        }
        else if (band.equals(FrequencyBand.SIX)) {
            contentPane.getChildren().add(freq6Grid);
            spectrumPopupOptionsBox.getChildren().add(freq6OptionsBox);
        }
        // A StackPane draws later children above earlier ones, so adding the panel after the grid
        // keeps the buttons on top.
        contentPane.getChildren().add(popupButtonPanel); // keep last
    }

    @Override
    public void newSpectrum(Spectrum spectrum) {
        // Appends at the tail and, once the size passes 50, removes from the head. The 51st
        // spectrum therefore evicts the first, and the buffer keeps the newest 50.
        synchronized (spectrumFifo) {
            spectrumFifo.add(spectrum);
            if (spectrumFifo.size() > MAX_FIFO_SIZE) {
                spectrumFifo.remove();
            }
        }
    }

}
