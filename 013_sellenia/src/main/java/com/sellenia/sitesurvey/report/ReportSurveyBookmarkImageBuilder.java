/*
 * Turns the survey inspector's live views into still images for a survey bookmark report.
 * prepareSurveyInspector records the target resolution and sets the inspector model to one band, a
 * focus duration and a start time. paintTimeView and paintFreqView then take the inspector's
 * component panes and lay them out, sized by resize to that resolution. They snapshot the result
 * into the timeViewImage and freqViewImage fields that the getters expose. Every resize reads the
 * resolution fields, so prepareSurveyInspector should run before the paint methods.
 */
package com.sellenia.sitesurvey.report;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.report.template.reporting.SurveyBookmarkReportingSystem;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorActiveSurveyScaleView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorActiveSurveyView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorAllComponentsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorAllFrequencyComponentsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorAllTimeComponentsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorAssociationView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorChannelScaleView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorHeader;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorMode;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorSignalsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorSpectrumWaterfallView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorTimeScaleView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorUtils;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorVerticalDbmScaleView;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.FrequencyBand;

import java.util.Optional;

import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class ReportSurveyBookmarkImageBuilder {

    /**
     * This is the base layout size in pixels that the all-components grid is forced to before any
     * resolution scaling, a 16:9 frame.
     */
    private static final int SURVEY_INSPECTOR_WIDTH = 1280;
    private static final int SURVEY_INSPECTOR_HEIGHT = 720;

    /**
     * Null until a paint succeeds, and reset to null when a paint finds nothing to snapshot. A
     * paint that returns early keeps the previous image.
     */
    private WritableImage timeViewImage;
    private WritableImage freqViewImage;

    private final SurveyBookmarkReportingSystem reportingSystem;

    private Optional<Integer> resolutionWidth = Optional.empty();
    private Optional<Integer> resolutionHeight = Optional.empty();

    public ReportSurveyBookmarkImageBuilder( SurveyBookmarkReportingSystem reportingSystem){
        this.reportingSystem = reportingSystem;
    }

    public WritableImage getTimeViewImage() {
        return timeViewImage;
    }

    public void setTimeViewImage(WritableImage timeViewImage) {
        this.timeViewImage = timeViewImage;
    }

    public WritableImage getFreqViewImage() {
        return freqViewImage;
    }

    public void setFreqViewImage(WritableImage freqViewImage) {
        this.freqViewImage = freqViewImage;
    }

    public void prepareSurveyInspector(Survey survey,
                                       TimePoint startTimePoint,
                                       Duration duration,
                                       FrequencyBand frequencyBand,
                                       Position position,
                                       Optional<Integer> resolutionWidth,
                                       Optional<Integer> resolutionHeight){

        // The resolution is stored before the null checks, so it applies to later paints even when
        // the rest of the preparation is skipped.
        this.resolutionWidth = resolutionWidth;
        this.resolutionHeight = resolutionHeight;

        // Any missing input or inspector part makes the configuration a no-op, leaving the model
        // as it was.
        if(survey == null ||
                startTimePoint == null ||
                duration == null ||
                frequencyBand == null ||
                reportingSystem.getsInspectorSiteSurveyController() == null ||
                reportingSystem.getModel() == null){
            return;
        }

        reportingSystem.getModel().configuredFocusDurationProperty().set(duration);
        // The band is added first, and then every band not equal to it is removed. This leaves
        // frequencyBand as the only band in visibleBands, whatever was visible before.
        if(!reportingSystem.getModel().visibleBands().contains(frequencyBand)){
            reportingSystem.getModel().visibleBands().add(frequencyBand);
        }

        reportingSystem.getModel().visibleBands().removeIf(band -> !band.equals(frequencyBand) );

        reportingSystem.getsInspectorSiteSurveyController().toSInspector(survey, true, startTimePoint);
        reportingSystem.getModel().updateRadioSignals();
    }

    /**
     * Pins the all-components grid to the base 1280 by 720 preferred size and then lets resize
     * apply the requested resolution on top. A preferred size is set only when the current actual
     * size differs from it.
     */
    private void resizeSInspectorAllComponentsView(SInspectorAllComponentsView sinspectorAllComponentsView) {

        if(sinspectorAllComponentsView.getGridPane().getWidth() != SURVEY_INSPECTOR_WIDTH){
            sinspectorAllComponentsView.getGridPane().setPrefWidth(SURVEY_INSPECTOR_WIDTH);
        }

        if(sinspectorAllComponentsView.getGridPane().getHeight() != SURVEY_INSPECTOR_HEIGHT){
            sinspectorAllComponentsView.getGridPane().setPrefHeight(SURVEY_INSPECTOR_HEIGHT);
        }

        resize(sinspectorAllComponentsView.getGridPane());
    }

    /**
     * Puts the duration pane in column 0, spanning rowIndex and the row below, and puts the time
     * scale in column 1 of that lower row. The increment is local, so the caller's rowIndex is
     * unchanged.
     */
    private void addTimeScaleToTimeViewComponents(GridPane container,
                                                  int rowIndex,
                                                  SInspectorTimeScaleView timeScale,
                                                  Node durationPane){

        //add durationPane spanning two rows in the first column
        container.add(durationPane, 0, rowIndex, 1, 2);
        rowIndex++;

        timeScale.getPane().prefWidthProperty().unbind();
        // The time scale fills the container width minus the duration pane's maximum width, as
        // computed for a height of 1, so the two sit side by side.
        timeScale.getPane().prefWidthProperty().bind(container.widthProperty().subtract(durationPane.maxWidth(1)));

        container.add(timeScale.getPane(), 1, rowIndex);
    }


    /**
     * Rebuilds the active survey view as a new grid. The header spans both columns in row 0, the
     * scale and the view sit in row 1, and the association bar sits in row 2 column 1. The
     * duration pane starts at row 2 and the time scale is in row 3. JavaFX allows a node only one
     * parent, so adding each pane here removes it from the inspector's own layout.
     */
    private GridPane stackActiveSurveyViewGrid(SInspectorActiveSurveyScaleView activeSurveyScale,
                                               SInspectorHeader header,
                                               SInspectorActiveSurveyView activeSurvey,
                                               SInspectorAssociationView association,
                                               SInspectorTimeScaleView timeScale,
                                               Node durationPane){

        GridPane container = new GridPane();

        int rowIndex = 0;

        //add measurement details on top of active survey view
        header.getPane().prefWidthProperty().unbind();
        // Each pane's size is bound to this container so it tracks the container. Unbinding first
        // clears any earlier binding on that property.
        header.getPane().prefWidthProperty().bind(container.widthProperty());
        container.add(header.getPane(), 0, rowIndex, 2, 1);
        rowIndex++;

        //add scale on left side
        activeSurveyScale.getPane().prefHeightProperty().unbind();
        // The scale and the view share the height left after the header, the association bar and
        // the time scale. The association height is read once as a plain number, so later changes
        // to it do not update the binding. Example: a container of 720 minus a header of 40, a bar
        // of 20 and a scale of 30 gives 630.
        activeSurveyScale.getPane().prefHeightProperty().bind(container.heightProperty()
                .subtract(header.getPane().heightProperty())
                .subtract(association.getPane().getHeight())
                .subtract(timeScale.getPane().heightProperty()));
        container.add(activeSurveyScale.getPane(),0, rowIndex);

        // add active survey comp
        activeSurvey.getPane().prefHeightProperty().unbind();
        activeSurvey.getPane().prefHeightProperty().bind(container.heightProperty()
                .subtract(header.getPane().heightProperty())
                .subtract(association.getPane().getHeight())
                .subtract(timeScale.getPane().heightProperty()));

        activeSurvey.getPane().prefWidthProperty().unbind();
        activeSurvey.getPane().prefWidthProperty().bind(container.widthProperty().subtract(activeSurveyScale.getPane().widthProperty()));
        container.add(activeSurvey.getPane(), 1, rowIndex);

        rowIndex++;

        // add association bar on bottom
        container.add(association.getPane(), 1, rowIndex);

        //add time scale and duration indicator at bottom
        addTimeScaleToTimeViewComponents(container, rowIndex, timeScale, durationPane);

        // resize runs after every binding is in place. When it changes the container's size, the
        // child panes follow through their bindings.
        resize(container);
        return container;
    }

    /**
     * Uses the same layout as the active survey grid without the association bar: the header is in
     * row 0, the channel scale and the waterfall are in row 1, the duration pane starts at row 2
     * and the time scale is in row 3. The heights subtract only the header and the time scale.
     */
    private GridPane stackWaterfallViewGrid( SInspectorSpectrumWaterfallView waterfall,
                                             SInspectorHeader header,
                                             SInspectorChannelScaleView waterfallChannelScale,
                                             SInspectorTimeScaleView timeScale,
                                             Node durationPane){

        GridPane container = new GridPane();

        int rowIndex = 0;

        //add measurement details on top of waterfall view
        header.getPane().prefWidthProperty().unbind();
        header.getPane().prefWidthProperty().bind(container.widthProperty());
        container.add(header.getPane(), 0, rowIndex, 2, 1);
        rowIndex++;

        //add left scale for waterfall view
        waterfallChannelScale.getPane().prefHeightProperty().unbind();
        waterfallChannelScale.getPane().prefHeightProperty().bind(container.heightProperty()
                .subtract(header.getPane().heightProperty())
                .subtract(timeScale.getPane().heightProperty()));
        container.add(waterfallChannelScale.getPane(),0, rowIndex);

        //add waterfall view component
        waterfall.getPane().prefHeightProperty().unbind();
        waterfall.getPane().prefHeightProperty().bind(container.heightProperty()
                                .subtract(header.getPane().heightProperty())
                                .subtract(timeScale.getPane().heightProperty()));
        waterfall.getPane().prefWidthProperty().unbind();
        waterfall.getPane().prefWidthProperty().bind(container.widthProperty().subtract(waterfallChannelScale.getPane().widthProperty()));
        container.add(waterfall.getPane(), 1, rowIndex);
        rowIndex++;

        //add timescale to bottom of container
        addTimeScaleToTimeViewComponents(container, rowIndex, timeScale, durationPane);

        resize(container);
        return container;
    }

    /**
     * Has the same shape as the waterfall grid, with the dBm scale on the left and the signal
     * graph beside it in row 1. Its parameter order differs from the other two builders.
     */
    private GridPane stackSignalsViewGrid(SInspectorTimeScaleView timeScale,
                                          Node durationPane,
                                          SInspectorHeader header,
                                          SInspectorSignalsView signals,
                                          SInspectorVerticalDbmScaleView dbmScale){

        GridPane container = new GridPane();

        int rowIndex = 0;

        //add header to top of container
        header.getPane().prefWidthProperty().unbind();
        header.getPane().prefWidthProperty().bind(container.widthProperty());
        container.add(header.getPane(), 0, rowIndex, 2, 1);
        rowIndex++;

        //add left dbm scale
        dbmScale.getPane().prefHeightProperty().unbind();
        dbmScale.getPane().prefHeightProperty().bind(container.heightProperty()
                .subtract(header.getPane().heightProperty())
                .subtract(timeScale.getPane().heightProperty()));
        container.add(dbmScale.getPane(),0, rowIndex);

        //add signal graph
        signals.getPane().prefHeightProperty().unbind();
        signals.getPane().prefHeightProperty().bind(container.heightProperty()
                .subtract(header.getPane().heightProperty())
                .subtract(timeScale.getPane().heightProperty()));
        signals.getPane().prefWidthProperty().unbind();
        signals.getPane().prefWidthProperty().bind(container.widthProperty().subtract(dbmScale.getPane().widthProperty()));
        container.add(signals.getPane(), 1, rowIndex);
        rowIndex++;

        //add timescale to bottom of container
        addTimeScaleToTimeViewComponents(container, rowIndex, timeScale, durationPane);

        resize(container);
        return container;
    }

    /**
     * Add zoom time scale and measurement details to TimeView view.
     * @param viewType indicates which view in inspector want to paint
     */
    public void paintTimeView(String viewType){

        // Without the all-components view or its grid nothing is painted, and timeViewImage keeps
        // its previous value.
        if(reportingSystem.getsInspectorAllComponentsView() == null || reportingSystem.getsInspectorAllComponentsView().getGridPane() == null){
            return;
        }

        SInspectorAllComponentsView sinspectorAllComponentsView = reportingSystem.getsInspectorAllComponentsView();

        SInspectorAllTimeComponentsView tab2p4 = sinspectorAllComponentsView.getTime2p4();
        SInspectorAllTimeComponentsView tab5 = sinspectorAllComponentsView.getTime5();

        //set fixed width and height of all
        resizeSInspectorAllComponentsView(sinspectorAllComponentsView);

        GridPane timeViewComponents = null;

        // Only a tab whose pane is currently a direct child of the grid is used. tab2p4 is checked
        // first, so when both panes are in the grid tab5 is never used.
        if(tab2p4 != null && sinspectorAllComponentsView.getGridPane().getChildrenUnmodifiable().contains(tab2p4.getPane()) ) {
            tab2p4.getPane().autosize();
            tab2p4.redrawHeaders();

            // viewType must be one of the three strings handled here. Any other value leaves
            // timeViewComponents null, which clears the image below, and a null viewType throws
            // NullPointerException once a tab is found.
            if(viewType.equals("spectrum-waterfall")) {
                timeViewComponents = stackWaterfallViewGrid(tab2p4.getSpec(),tab2p4.getSpecHeader(), tab2p4.getSpecChScale(),tab2p4.getTimeScale(), tab2p4.getDurationPane());
            }
            else if (viewType.equals("signals")){
                timeViewComponents = stackSignalsViewGrid(tab2p4.getTimeScale(), tab2p4.getDurationPane(),tab2p4.getSigHeader(), tab2p4.getSig(), tab2p4.getDbmScale());
            }
            else if (viewType.equals("active-survey")){
                timeViewComponents = stackActiveSurveyViewGrid(tab2p4.getActiveScale(), tab2p4.getActiveHeader(), tab2p4.getActiveSurvey(), tab2p4.getAssociation(), tab2p4.getTimeScale(), tab2p4.getDurationPane());
            }
        }
        else if (tab5 != null && sinspectorAllComponentsView.getGridPane().getChildrenUnmodifiable().contains(tab5.getPane()) ){
            tab5.getPane().autosize();
            tab5.redrawHeaders();
            if(viewType.equals("spectrum-waterfall")) {
                timeViewComponents = stackWaterfallViewGrid(tab5.getSpec(),tab5.getSpecHeader(), tab5.getSpecChScale(),tab5.getTimeScale(), tab5.getDurationPane());
            }
            else if (viewType.equals("signals")){
                timeViewComponents = stackSignalsViewGrid( tab5.getTimeScale(), tab5.getDurationPane(),tab5.getSigHeader(), tab5.getSig(), tab5.getDbmScale());
            }
            else if (viewType.equals("active-survey")){
                timeViewComponents = stackActiveSurveyViewGrid(tab5.getActiveScale(), tab5.getActiveHeader(), tab5.getActiveSurvey(), tab5.getAssociation(), tab5.getTimeScale(), tab5.getDurationPane());
            }
        }

        // WritableImage rejects a zero width or height, so an empty layout clears the image
        // instead of being snapshotted.
        if(timeViewComponents != null
                && timeViewComponents.getWidth() > 0
                && timeViewComponents.getHeight() > 0)
        {
            // Fractional sizes are truncated, so a 1919.6 by 1080.4 grid yields a 1919 by 1080
            // image.
            WritableImage snapshot = new WritableImage(
                    (int)timeViewComponents.getWidth(),
                    (int)timeViewComponents.getHeight()
            );

            // Null parameters mean default SnapshotParameters. Node.snapshot must be called on the
            // JavaFX application thread.
            timeViewComponents.snapshot(null,snapshot);
            setTimeViewImage(snapshot);
        }
        else{
            setTimeViewImage(null);
        }
    }

    /**
     * Sizes a pane to the requested resolution. With one dimension given, the pane is first
     * autosized to get its aspect ratio, and the other dimension follows that ratio. A 1280 by 720
     * pane with only width 1920 becomes 1920 by 1080, and with only height 360 it becomes 640 by
     * 360. With both given the pane takes exactly that size and may change shape. With neither it
     * is only autosized.
     */
    public void resize(Pane pane){
        if(resolutionWidth.isPresent() && !resolutionHeight.isPresent()){
            pane.autosize();
            double ratio = pane.getWidth()/ pane.getHeight();
            // The preferred sizes are unbound first because JavaFX throws when a bound property is
            // set.
            pane.prefWidthProperty().unbind();
            pane.prefHeightProperty().unbind();
            pane.setPrefSize(resolutionWidth.get(), resolutionWidth.get()/ratio);
            pane.autosize();
        }
        else if(!resolutionWidth.isPresent() && resolutionHeight.isPresent()){
            pane.autosize();
            double ratio = pane.getWidth()/ pane.getHeight();
            pane.prefWidthProperty().unbind();
            pane.prefHeightProperty().unbind();
            pane.setPrefSize(resolutionHeight.get() * ratio, resolutionHeight.get());
            pane.autosize();
        }
        else if (resolutionWidth.isPresent() && resolutionHeight.isPresent()){

            pane.prefWidthProperty().unbind();
            pane.prefHeightProperty().unbind();
            pane.setPrefSize(resolutionWidth.get(), resolutionHeight.get());
            pane.autosize();
        }
        else{
            pane.autosize();
        }
    }

    /**
     * Sets the model's wifi and density overlay modes from the flags, sizes the shown frequency
     * tab's pane, and snapshots it without its tab area.
     */
    public void paintFreqView(boolean showWifiMode, boolean showDensity){

        // Without the all-components view or its pane nothing is painted, and freqViewImage keeps
        // its previous value. The same holds further down when neither frequency pane is in the
        // grid.
        if(reportingSystem.getsInspectorAllComponentsView() == null || reportingSystem.getsInspectorAllComponentsView().getPane() == null){
            return;
        }

        SInspectorAllComponentsView sInspectorAllComponentsView = reportingSystem.getsInspectorAllComponentsView();

        SInspectorAllFrequencyComponentsView freq2p4 = sInspectorAllComponentsView.getFreq2p4();
        SInspectorAllFrequencyComponentsView freq5 = sInspectorAllComponentsView.getFreq5();

        //set fixed width and height of all
        resizeSInspectorAllComponentsView(sInspectorAllComponentsView);

        Pane freqViewComponents;
        // This is final, and freqViewComponents is assigned once on each path that continues, so
        // both can be captured by the lambda below.
        final double tabPaneWidth;
        if(freq2p4 != null && sInspectorAllComponentsView.getGridPane().getChildrenUnmodifiable().contains(freq2p4.getPane()) ) {
            sInspectorAllComponentsView.getFreq2p4().getFreqView();
            // The modes are written into the shared model and are not restored after the snapshot.
            reportingSystem.getModel().wifiMode().set(showWifiMode ? SInspectorMode.WifiMode.SHOW : SInspectorMode.WifiMode.NONE);
            reportingSystem.getModel().spectrumOverviewMode().set(showDensity ?  SInspectorMode.SpectrumOverviewMode.DENSITY : SInspectorMode.SpectrumOverviewMode.NONE);
            freqViewComponents = freq2p4.getPane();

            resize(freqViewComponents);

            tabPaneWidth = freq2p4.getTabPaneWidth();
            freq2p4.redrawHeaders();
        }
        else if (freq5 != null && sInspectorAllComponentsView.getGridPane().getChildrenUnmodifiable().contains(freq5.getPane()) ){
            sInspectorAllComponentsView.getFreq5().getFreqView();
            reportingSystem.getModel().wifiMode().set(showWifiMode ? SInspectorMode.WifiMode.SHOW : SInspectorMode.WifiMode.NONE);
            reportingSystem.getModel().spectrumOverviewMode().set(showDensity ? SInspectorMode.SpectrumOverviewMode.DENSITY : SInspectorMode.SpectrumOverviewMode.NONE);
            freqViewComponents = freq5.getPane();

            resize(freqViewComponents);
            tabPaneWidth = freq5.getTabPaneWidth();
            freq5.redrawHeaders();
        }
        else{
            return;
        }

        // The snapshot is wrapped in a callback handed to SInspectorUtils.runWhenSuspendCtrIsZero
        // under the label ReportImageSnapshot, so freqViewImage is set only when that utility runs
        // the callback.
        SInspectorUtils.runWhenSuspendCtrIsZero(reportingSystem.getModel(), "ReportImageSnapshot", () -> {
            if(freqViewComponents != null
                    && freqViewComponents.getWidth() > 0
                    && freqViewComponents.getHeight() > 0)
            {
                // The image leaves out tabPaneWidth, and rendering into a smaller image clips the
                // node, so a strip of that width on the right of the pane is dropped. For example,
                // a 1280 wide pane with a 200 wide tab area gives a 1080 wide image.
                WritableImage snapshot = new WritableImage(
                        (int) (freqViewComponents.getWidth() - tabPaneWidth),
                        (int) freqViewComponents.getHeight()
                );

                freqViewComponents.snapshot(null, snapshot);
                setFreqViewImage(snapshot);
            }
            else{
                setFreqViewImage(null);
            }
        });
    }
}
