/*
 * Builds the five sub-views of the full-screen spectrum inspector once, at construction, and keeps
 * each pane keyed by a VIEWS constant so callers can fetch it later with getView. All sub-views
 * share the same model, style and frequency band. The radio and channel tables are wrapped in
 * plain panes whose preferred size drives the table size. The channel table model is enabled only
 * while its tab pane is visible, so visibility switching on that pane also starts and stops the
 * channel table.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.fullscreen;

import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorAllTimeComponentsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorChannelTableModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorChannelTableView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorRadioTableView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorStyle;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.accesspoint.PowerUnitSetting;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.scene.layout.Pane;
import com.sellenia.locale.Messages;

class SInspectorFullScreenSubViewsProvider {
    private final SInspectorModel model;
    private final SInspectorStyle style;
    private final FrequencyBand band;
    /**
     * Filled completely in the constructor, one entry per VIEWS constant, and never changed
     * afterwards.
     */
    private final Map<VIEWS, Pane> viewMap = new HashMap<>();

    SInspectorFullScreenSubViewsProvider(SInspectorModel model, SInspectorStyle sInspectorStyle, FrequencyBand band,
            PowerUnitSetting powerUnit, ViewOffsetManager viewOffsetManager) {
        this.model = model;
        this.style = sInspectorStyle;
        this.band = band;
        // The true flag given here is the only difference from the non-full-screen use visible in
        // this code; the waterfall below gets false for both reverseAxes and bandLabelOnLeft, so
        // time runs on the left and channels along the bottom.
        SInspectorAllTimeComponentsView allTimeView = new SInspectorAllTimeComponentsView(this.model, this.style, band, true,
                viewOffsetManager);
        SInspectorFrequencyComponentsFullScreenView densityView = new SInspectorFrequencyComponentsFullScreenView(this.model,
                this.style, band);
        SInspectorWaterfallComponentsFullScreenView waterfallView = new SInspectorWaterfallComponentsFullScreenView(
                this.model, this.style, band, false, false);
        SInspectorRadioTableView radioView = new SInspectorRadioTableView(this.model, this.style, band, powerUnit);
        SInspectorChannelTableModel channelTableModel = new SInspectorChannelTableModel(model, band);
        SInspectorChannelTableView channelTableView = new SInspectorChannelTableView(this.style, channelTableModel);

        Pane radiosTab = new Pane(radioView.getTable());
        Pane channelTab = new Pane(channelTableView.getTable());
        // Starts hidden so the channel table model, bound just below, begins disabled until this
        // tab is made visible.
        channelTab.setVisible(false);
        // One-way binding: the model's enabled state follows the tab's visibility and must not be
        // set directly, or binding throws.
        channelTableModel.enabledProperty().bind(channelTab.visibleProperty());
        // The tables are children of plain Panes, which do not resize children, so their preferred
        // sizes are tied to the wrapper's preferred size instead.
        radioView.getTable().prefHeightProperty().bind(radiosTab.prefHeightProperty());
        radioView.getTable().prefWidthProperty().bind(radiosTab.prefWidthProperty());
        channelTableView.getTable().prefHeightProperty().bind(channelTab.prefHeightProperty());
        channelTableView.getTable().prefWidthProperty().bind(channelTab.prefWidthProperty());

        viewMap.put(VIEWS.DENSITY, densityView.getPane());
        viewMap.put(VIEWS.WATERFALL, waterfallView.getPane());
        viewMap.put(VIEWS.TIMELINE, allTimeView.getPane());
        viewMap.put(VIEWS.RADIOS, radiosTab);
        viewMap.put(VIEWS.CHANNEL, channelTab);
    }

    /**
     * Because every VIEWS constant is put in the map by the constructor, the result is empty only
     * when view is null (HashMap.containsKey(null) is false here).
     */
    Optional<Pane> getView(VIEWS view) {
        Optional<Pane> value = Optional.empty();
        if (viewMap.containsKey(view)) {
            value = Optional.of(viewMap.get(view));
        }
        return value;
    }

    /**
     * Display names are looked up in Messages once, when the enum class is first initialised, so a
     * locale change after that is not reflected.
     */
    enum VIEWS {
        DENSITY(Messages.getString("SInspectorAllFrequencyComponentsView.DensityTab")), //$NON-NLS-1$
        WATERFALL(Messages.getString("SInspectorAllFrequencyComponentsView.WaterfallTab")), //$NON-NLS-1$
        TIMELINE(Messages.getString("SInspectorAllFrequencyComponentsView.TimelineTab")), //$NON-NLS-1$
        RADIOS(Messages.getString("SInspectorAllFrequencyComponentsView.RadiosTab")), //$NON-NLS-1$
        CHANNEL(Messages.getString("SInspectorAllFrequencyComponentsView.ChannelsTab")); //$NON-NLS-1$

        private final String displayName;

        VIEWS(String displayName) {
            this.displayName = displayName;
        }

        String getDisplayName() {
            return this.displayName;
        }
    }
}
