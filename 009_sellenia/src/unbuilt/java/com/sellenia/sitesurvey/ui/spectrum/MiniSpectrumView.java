/*
 * Builds a small clickable indicator with one colored circle per band in BANDS and keeps it in
 * step with incoming spectra. Each spectrum from the model's sink goes to CurrentSpectrumStatus on
 * the JavaFX thread. When that call returns true, the circles are recolored: green for up-to-date
 * bands, red otherwise, while band SIX stays gray when the device does not report
 * isSidekickTwoDevice. While the pane is in a scene, Sidekick state changes that leave it not
 * scanning schedule a delayed recolor.
 */
package com.sellenia.sitesurvey.ui.spectrum;

import static com.sellenia.client.esp.Sidekick.SIDEKICK;
import static com.sellenia.sitesurvey.ui.spectrum.CurrentSpectrumStatus.BANDS;
import static com.sellenia.sitesurvey.util.DefaultUiScheduler.getJfxInstance;
import static com.sellenia.ui.javafx.JavaFXUtil.runLaterInJfxThread;

import com.sellenia.client.esp.Sidekick.StateListener;
import com.sellenia.client.esp.SpectrumListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase.Indication;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase.IndicationRepresentation;
import com.sellenia.sitesurvey.ui.scanning.overview.ScannedChannelsInfo;
import com.sellenia.sitesurvey.ui.scandevice.BandValuePair;
import com.sellenia.wifi.FrequencyBand;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiniSpectrumView implements ScannedChannelsInfo {
    private static final Logger LOGGER = LoggerFactory.getLogger(MiniSpectrumView.class);
    /**
     * Written by each recolor: true when none of the recolored bands is up to date, false as soon
     * as one is.
     */
    public static boolean ALL_BANDS_OFF = false;

    static final String SPECTRUM_TITLE = Messages.getString("MiniSpectrumView.Title");

    /**
     * Delay before the recolor that follows a Sidekick state change into not scanning; the terms
     * add up to 3100 ms.
     */
    public static final int ADAPTER_DISABLE_UPDATE_DELAY_IN_MILLIS = 2_500 + 600;

    final MiniSpectrumModel model;
    final CurrentSpectrumStatus spectrumView;
    final MiniSpectrumIndication indication;

    public MiniSpectrumView(final MiniSpectrumModel model, final Indication indicationLevel, Consumer<MouseEvent> onClick) {
        // Must be assigned before the indication is built, because the inner
        // MiniSpectrumIndication constructor reads model to learn the device type.
        this.model = model;
        this.indication = new MiniSpectrumIndication(indicationLevel);
        this.spectrumView = new CurrentSpectrumStatus(model.getTimeSource());

        Pane pane = getPane();
        pane.setCursor(Cursor.HAND);
        // Only presses made with the primary button down reach onClick.
        pane.setOnMousePressed(event -> {
            if (event.isPrimaryButtonDown()) {
                onClick.accept(event);
            }
        });

        StateListener sidekickStateListener = (oldState, newState) -> {
            if (!SIDEKICK.isScanning()) {
                // The schedule call is made on the JavaFX thread and hands the scheduler the
                // recolor with the 3100 ms delay.
                runLaterInJfxThread(() -> {
                    getJfxInstance().schedule("MiniSpectrumView", indication::update, ADAPTER_DISABLE_UPDATE_DELAY_IN_MILLIS);
                });
            }
        };

        // Listen to Sidekick state changes only while the pane is attached to a scene
        pane.sceneProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                SIDEKICK.removeStateChangeListener(sidekickStateListener);
            } else {
                SIDEKICK.addStateChangeListener(sidekickStateListener);
            }
        });

        SpectrumListener listener = new SpectrumListener() {
            @Override
            public void newSpectrum(Spectrum spectrum) {
                runLaterInJfxThread(() -> {
                    // Circles are recolored only when newSpectrum returns true.
                    if (spectrumView.newSpectrum(spectrum)) {
                        indication.update();
                    }
                });
            }
        };
        model.addSink(listener);
        // First recolor, so the circles show the current status before any spectrum arrives;
        // spectrumView is already assigned here.
        indication.update();
    }

    public MiniSpectrumModel getModel() {
        return model;
    }

    /**
     * The pane is the indication's own box, so it exists only once the indication field is set.
     */
    public Pane getPane() {
        return indication.getIndicationBox();
    }

    class MiniSpectrumIndication extends IndicationBase {
        private static final int BAND_GAP = 10;
        private static final String TITLE_STYLE = "band-title";
        private static final int CIRCLE_RADIUS = 5;
        private final Color GREEN = Color.rgb(94, 172, 38);
        private final Color RED = Color.rgb(251, 2, 2);
        private final Color GRAY = Color.rgb(150, 150, 150);
        private final Map<FrequencyBand, BandValuePair> bandValues;
        /**
         * Fixed at construction; true only when scan device information is present and reports
         * isSidekickTwoDevice. When false, band SIX is drawn gray and skipped by update.
         */
        private final boolean isSidekickTwo;

        MiniSpectrumIndication(Indication indicationLevel) {
            super(indicationLevel);
            isSidekickTwo = model.getSpectrumAnalyzer().getInformation()
                    .getScanDeviceInformation().isPresent() &&
                    ((SidekickDeviceInformation) model.getSpectrumAnalyzer().getInformation()
                            .getScanDeviceInformation().get())
                            .isSidekickTwoDevice();
            bandValues = new EnumMap<>(FrequencyBand.class);

            IndicationRepresentation indication = showName(SPECTRUM_TITLE, "indication-band-value");
            indication.setNameLabelStyle(TITLE_STYLE);

            getIndicationBox().setPrefHeight(INDICATION_TOTAL_HEIGHT + 3);
            GridPane unitGrid = indication.getOrMakeValueUnitGrid();
            GridPane.setMargin(unitGrid, new Insets(0, 5, 0, 5));
            unitGrid.setHgap(BAND_GAP);

            int column = 0;
            BandValuePair bandValuePair;
            // Each band takes the next column of row 0, so circles run left to right in BANDS
            // order. Each starts red, or gray for SIX when isSidekickTwo is false, and its pair is
            // kept in bandValues for update.
            for (FrequencyBand frequencyBand : BANDS) {
                bandValuePair = new BandValuePair(frequencyBand);

                unitGrid.add(bandValuePair.getNode(), column, 0);
                if (!isSidekickTwo && frequencyBand.equals(FrequencyBand.SIX)) {
                    bandValuePair.setValueGraphic(new Circle(CIRCLE_RADIUS, GRAY));
                } else {
                    bandValuePair.setValueGraphic(new Circle(CIRCLE_RADIUS, RED));
                }
                column++;
                bandValues.put(frequencyBand,  bandValuePair);
            }

        }

        /**
         * Example on a device without isSidekickTwoDevice, with SIX and two other bands of which
         * one is up to date: that one turns green, the other red, SIX stays gray, and
         * ALL_BANDS_OFF becomes false. With no band up to date it becomes true.
         */
        public void update() {
            boolean disableAdapter = true;
            Set<FrequencyBand> upToDateBands = spectrumView.getUpToDateBands();
            Circle circle;
            for (FrequencyBand frequencyBand : BANDS) {
                if (!isSidekickTwo && frequencyBand.equals(FrequencyBand.SIX)) continue;
                // The cast holds because the constructor gave each pair a Circle as its graphic.
                circle = (Circle) bandValues.get(frequencyBand).getValueGraphic();
                if (upToDateBands.contains(frequencyBand)) {
                    circle.setFill(GREEN);
                    disableAdapter = false;
                } else {
                    circle.setFill(RED);
                }
            }
            ALL_BANDS_OFF = disableAdapter;
        }

    }
}
