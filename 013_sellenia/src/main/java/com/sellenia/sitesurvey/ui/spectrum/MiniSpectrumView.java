/*
 * Shows a small live spectrum indicator and keeps its HTML tooltip in step with the analyzer, its
 * frequency configuration and the selected regulatory domain. The constructor adds a sink to the
 * model that hands each spectrum to SpectrumCurrentView on the JavaFX thread. When that view
 * reports a change, the indicator is repainted and the tooltip rebuilt. Configuration and
 * regulatory-domain listeners are attached only while the pane is part of a scene and are removed
 * when it leaves. If the analyzer allows configuration, pressing the pane opens a configuration
 * dialog.
 */
package com.sellenia.sitesurvey.ui.spectrum;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.device.generic.GenericDeviceConfigurationChangeListener;
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.unitformat.util.HTMLTableBuilder;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase.Indication;
import com.sellenia.sitesurvey.ui.scanning.overview.ScannedChannelsInfo;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;

public class MiniSpectrumView implements ScannedChannelsInfo {

    static final String PLAIN_SPECTRUM_NAME = Messages.getString("MiniSpectrumView.Spectrum");

    private final static int PADDING = 4;
    /**
     * Derived from the SPECTRUM indication's width for empty text, minus the 4-pixel padding. The
     * same value is used for painting in update.
     */
    static final int SPECTRUM_WIDTH = IndicationBase.Indication.SPECTRUM.getWidth("") - PADDING;
    private final static int SPECTRUM_HEIGHT = 14;

    private final MiniSpectrumModel model;
    final SpectrumCurrentView spectrumView;
    final MiniSpectrumIndication indication;

    /**
     * Order matters here. The indication must exist before getPane is called, because getPane
     * delegates to it. spectrumView must exist before the sink is added, because the sink callback
     * uses it.
     */
    public MiniSpectrumView(MiniSpectrumModel model, Indication indication) {
        this.model = model;
        this.indication = new MiniSpectrumIndication(this, indication);
        this.spectrumView = new SpectrumCurrentView(model.getTimeSource());

        if (SpectrumConfigurationModel.allowConfiguration(model.getSpectrumAnalyzer())) {
            getPane().setCursor(Cursor.HAND);
            getPane().setOnMousePressed(event -> {
                // Non-primary presses do nothing, and so do presses while the survey recorder
                // reports that it is recording.
                if (event.isPrimaryButtonDown() && model.getSurveyRecorder().isRecording() == false) {
                    // A new configuration model is built for each press, so every dialog starts
                    // from the manager's current state.
                    SpectrumConfigurationModel model2 = new SpectrumConfigurationModel(
                            model.getSpectrumAnalyzerConfigurationManager(), model.getSpectrumAnalyzer());
                    SpectrumConfigurationView
                            .openAsDialog(WindowContext.getWindowParentForNode(getPane()), model2);
                }
            });
        }

        // Both listeners pass updateTooltip through runLaterInJfxThread, so the rebuild runs on
        // the JavaFX thread whatever thread sends the notification.
        GenericDeviceConfigurationChangeListener<SpectrumAnalyzer> configurationChangeListener = (device) -> {
            JavaFXUtil.runLaterInJfxThread(() -> {
                updateTooltip();
            });
        };
        PushUpdateListener<RegulatoryDomain> regulatoryDomainListener = r -> {
            JavaFXUtil.runLaterInJfxThread(() -> {
                updateTooltip();
            });
        };
        // Scene changes act as the attach and detach points. A null scene unregisters both
        // listeners, and a new scene registers them again. The immediate updateTooltip on attach
        // catches changes made while the pane was detached.
        getPane().sceneProperty().addListener((ChangeListener<Scene>) (value, oldScene, scene) -> {

            if (scene == null) {
                model.getRegulatoryDomainSelection().removeListener(regulatoryDomainListener);
                model.getSpectrumAnalyzerConfigurationManager()
                        .removeConfigurationChangeListener(configurationChangeListener);
            } else {
                model.getSpectrumAnalyzerConfigurationManager().addConfigurationChangeListener(configurationChangeListener);
                model.getRegulatoryDomainSelection().addListener(regulatoryDomainListener);

                updateTooltip();
            }
        });

        // This view never removes the sink. It stays in the model until MiniSpectrumModel.destroy
        // clears all sinks.
        model.addSink(new GenericDeviceMeasurementSink<>() {
            @Override
            public void newMeasurementSet(SpectrumAnalyzer device, Spectrum measuredItem) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    // The view repaints and rebuilds the tooltip only when newSpectrum returns
                    // true. Otherwise the spectrum is absorbed without any UI work.
                    if (spectrumView.newSpectrum(measuredItem)) {
                        MiniSpectrumView.this.indication.update();
                        updateTooltip();
                    }
                });
            }
        });
        // Paints once at construction so the indicator shows its name and an empty spectrum before
        // the first measurement arrives.
        this.indication.update();
    }

    /**
     * Builds an HTML tooltip with a heading and a two-row table, one row for the device name and
     * one for the channel summary. It then installs the result on the indication pane. It reads
     * the configuration and regulatory domain fresh on each call.
     */
    void updateTooltip() {
        StringBuilder content = new StringBuilder();
        content.append("<html>"); //$NON-NLS-1$

        content.append("<h2>").append(Messages.getString("MiniSpectrumView.SpectrumSurvey")).append("</h2>"); //$NON-NLS-1$ //$NON-NLS-2$
        content.append("</br>"); //$NON-NLS-1$

        HTMLTableBuilder table = new HTMLTableBuilder(0, "border=0");
        table.startRow();
        table.cell(
            "<b>" + Messages.getString("MiniSpectrumView.UsedDevice") + ":</b>"); //$NON-NLS-1$ //$NON-NLS-2$
        table.cell(model.getSpectrumAnalyzer().getInformation().getFormattedDeviceName());
        table.endRow();

        Set<FrequencyInterval> frequencyIntervals =
                model.getSpectrumAnalyzerConfigurationManager().getFrequencyIntervals(model.getSpectrumAnalyzer());

        String channelScan = Messages.getString("MiniSpectrumView.UnknownChannels");
        Set<Channel> channelSet = new HashSet<>();
        // When the configuration manager returns null intervals, the channel row keeps the
        // UnknownChannels text.
        if (frequencyIntervals != null) {
            Collection<FrequencyInterval> intervals = FrequencyInterval.joinIntervals(frequencyIntervals);
            // Only channels that the current regulatory domain allows at 20 MHz bandwidth are
            // considered.
            ChannelSet channels = model.getRegulatoryDomainSelection().getSelection().getAllowedChannels(ChannelBandwidth.BW_20);
            for (Channel channel : channels) {
                // A channel is kept only if a single joined interval includes its whole frequency
                // interval. The break stops the search at the first match.
                for (FrequencyInterval interval : intervals) {
                    if (interval.includes(channel.getFrequencyInterval())) {
                        channelSet.add(channel);
                        break;
                    }
                }
            }
            ChannelSet set = new ChannelSet(channelSet);
            channelScan = createChannelSummary(model.getRegulatoryDomainSelection().getSelection(), set);
            // An empty summary, for example when no allowed channel falls inside any interval, is
            // shown as the NoChannels text instead of a blank cell.
            if (channelScan.isEmpty()) {
                channelScan = Messages.getString("MiniSpectrumView.NoChannels");
            }
        }

        table.startRow();
        table.cell(
                "<b>" + Messages.getString("MiniSpectrumView.ScanningChannels") + ":</b>"); //$NON-NLS-1$ //$NON-NLS-2$
        table.cell(channelScan);
        table.endRow();

        content.append(table.build());

        content.append("</html>"); //$NON-NLS-1$

        indication.installTooltip(content.toString(), indication.getIndicationPane(), Optional.of(250));
    }

    public MiniSpectrumModel getModel() {
        return model;
    }

    public Pane getPane() {
        return indication.getIndicationPane();
    }

    /**
     * Inner class, so it could reach the outer view directly. It still holds an explicit reference
     * to that view, used for spectrumView.
     */
    class MiniSpectrumIndication extends IndicationBase {

        final MiniSpectrumView view;

        MiniSpectrumIndication(MiniSpectrumView view, Indication indicationName) {
            super(indicationName);
            this.view = view;
        }

        /**
         * The name is computed on the calling thread, and the drawing is deferred to the JavaFX
         * thread. Each call redraws the current live spectrum at SPECTRUM_WIDTH by 14 pixels.
         */
        public void update() {
            String spectrumName = getSpectrumName();
            JavaFXUtil.runLaterInJfxThread(() -> {
                IndicationShow indicationItem = showName(spectrumName, null);
                GraphicsContext gc =
                        indicationItem.getOrMakeGraphicsContext(SPECTRUM_WIDTH, SPECTRUM_HEIGHT);
                SpectrumCurrentView.LiveSpectrum liveSpectrum = view.spectrumView.getLiveSpectrum();
                liveSpectrum.paint(gc, SPECTRUM_WIDTH, SPECTRUM_HEIGHT);
            });
        }

        /**
         * Appends band labels for up-to-date bands. For example, {TWO} gives "<name> 2.4", {FIVE}
         * gives "<name> 5", {TWO, FIVE} gives "<name> 2.4 & 5", and an empty set gives the plain
         * name.
         */
        private String getSpectrumName() {
            StringBuilder name = new StringBuilder();
            name.append(PLAIN_SPECTRUM_NAME);

            Set<FrequencyBand> upToDateBands = view.spectrumView.getUpToDateBands();
            if (!upToDateBands.isEmpty()) {
                if (upToDateBands.contains(FrequencyBand.TWO))
                    name.append(" 2.4"); //$NON-NLS-1$
                if (upToDateBands.contains(FrequencyBand.FIVE)) {
                    if (upToDateBands.size() > 1)
                        name.append(" &"); //$NON-NLS-1$
                    name.append(" 5"); //$NON-NLS-1$
                }
            }
            return name.toString();
        }
    }
}
