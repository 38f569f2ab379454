/*
 * Turns survey-inspector views into WritableImage snapshots for a bookmark report.
 * prepareSurveyInspector points the reporting system's model and controller at the bookmarked
 * survey, focus time, focus duration and band, and stores an optional output resolution.
 * paintTimeView then restacks a chosen time sub-view into a fresh grid, while paintFreqView
 * resizes the frequency pane. Each one snapshots the result into its own image field, which the
 * getters expose. A field is set to null when there is nothing to capture. Every path ends in
 * resize, which uses the resolution stored by the last prepare call, so prepare should run before
 * painting if a resolution is to apply.
 */
package com.sellenia.sitesurvey.report;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.report.template.reporting.SurveyBookmarkReportingSystem;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorActiveSurveyScaleView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorActiveSurveyView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorAllComponentsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorAllFrequencyComponentsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorAllTimeComponentsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorAssociationView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorChannelScaleView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorMode;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorSignalsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorSpectrumWaterfallView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorTimeScaleView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorUtils;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorVerticalDbmScaleView;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ReportSurveyBookmarkImageBuilder {

    /**
     * Base size forced onto the all-components grid before any view is taken out of it, so every
     * snapshot starts from a 1280x720 preferred layout.
     */
    private static final int SURVEY_INSPECTOR_WIDTH = 1280;
    private static final int SURVEY_INSPECTOR_HEIGHT = 720;

    /**
     * Latest snapshots. A paint call that reaches its snapshot step replaces its field, writing
     * null when the pane has no positive size.
     */
    private WritableImage timeViewImage;
    private WritableImage freqViewImage;

    private final SurveyBookmarkReportingSystem reportingSystem;

    /**
     * Requested output size from the last prepareSurveyInspector call. An empty value means the
     * pane keeps its own size in that dimension; resize shows how each combination is handled.
     */
    private Optional<Integer> resolutionWidth = Optional.empty();
    private Optional<Integer> resolutionHeight = Optional.empty();

    public ReportSurveyBookmarkImageBuilder(SurveyBookmarkReportingSystem reportingSystem) {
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

    /**
     * Stores both resolution values unconditionally. The rest runs only when every argument and
     * the reporting system's controller and model are non-null: it pushes the focus duration and
     * band into the model, opens the survey in the inspector at the bookmark time, and updates
     * radio signals. If any of these is null, the inspector is left as it was.
     */
    public void prepareSurveyInspector(Survey bookmarkSurvey,
                                       TimePoint bookmarkFocusTime,
                                       Duration configuredFocus,
                                       FrequencyBand visibleBand,
                                       Optional<Integer> resolutionWidth,
                                       Optional<Integer> resolutionHeight){
        this.resolutionWidth = resolutionWidth;
        this.resolutionHeight = resolutionHeight;

        if (bookmarkSurvey != null &&
                bookmarkFocusTime != null &&
                configuredFocus != null &&
                visibleBand != null &&
                this.reportingSystem.getsInspectorSiteSurveyController() != null &&
                this.reportingSystem.getModel() != null) {

            this.reportingSystem.getModel().configuredFocusDurationProperty().set(configuredFocus);
            // The band is set only when it differs from the model's current value, so an equal
            // band is not written again.
            if (!visibleBand.equals(this.reportingSystem.getModel().visibleBand().get())) {
                this.reportingSystem.getModel().visibleBand().set(visibleBand);
            }
            this.reportingSystem.getsInspectorSiteSurveyController().toSInspector(bookmarkSurvey, true, bookmarkFocusTime);
            // Runs after the survey has been opened, so the signals are updated for the bookmarked
            // survey and time.
            this.reportingSystem.getModel().updateRadioSignals();
        }
    }

    /**
     * Sets the grid's preferred size to 1280x720 only in a dimension whose current size differs,
     * then lets resize apply any requested resolution on top.
     */
    private void resizeSInspectorAllComponentsView(InspectorAllComponentsView inspectorAllComponentsView) {
        if(inspectorAllComponentsView.getGridPane().getWidth() != SURVEY_INSPECTOR_WIDTH) {
            inspectorAllComponentsView.getGridPane().setPrefWidth(SURVEY_INSPECTOR_WIDTH);
        }
        if(inspectorAllComponentsView.getGridPane().getHeight() != SURVEY_INSPECTOR_HEIGHT) {
            inspectorAllComponentsView.getGridPane().setPrefHeight(SURVEY_INSPECTOR_HEIGHT);
        }
        resize(inspectorAllComponentsView.getGridPane());
    }

    private void addTimeScaleToTimeViewComponents(GridPane gridPane,
                                                  int gridPaneRow,
                                                  InspectorTimeScaleView timeScale,
                                                  Node timeDurationPane) {
        // add time duration
        gridPane.add(timeDurationPane, 0, gridPaneRow, 1, 2);
        // The duration pane sits in column 0 and spans two rows from gridPaneRow, so the time
        // scale goes one row lower in column 1, beside the lower half of that pane.
        gridPaneRow++;

        // special width for time scale because the gridPane is stacked
        timeScale.getPane().prefWidthProperty().unbind();
        // The width tracks the grid: a 1280-wide grid with a duration pane whose max width is 60
        // gives a 1220-wide scale. maxWidth(1.0) asks for the duration pane's maximum width at a
        // height of 1.
        timeScale.getPane().prefWidthProperty()
                .bind(gridPane.widthProperty()
                        .subtract(timeDurationPane.maxWidth(1.0)));
        gridPane.add(timeScale.getPane(), 1, gridPaneRow);
    }

    private GridPane stackActiveSurveyViewGrid(InspectorActiveSurveyScaleView activeSurveyScaleView,
                                               InspectorHeader activeSurveyHeader,
                                               InspectorActiveSurveyView activeSurveyView,
                                               InspectorAssociationView associationView,
                                               InspectorTimeScaleView timeScale,
                                               Node timeDurationPane) {
        // Adding the inspector's own nodes to this new grid moves them out of their on-screen
        // parent, because a JavaFX node has only one parent at a time.
        GridPane grid = new GridPane();
        int gridPaneRow = 0;

        // add header
        activeSurveyHeader.getHeader().prefWidthProperty().unbind();
        // The header spans both columns of row 0 and follows the grid's width.
        activeSurveyHeader.getHeader().prefWidthProperty().bind(grid.widthProperty());
        grid.add(activeSurveyHeader.getHeader(), 0, gridPaneRow, 2, 1);
        gridPaneRow++;

        //add scale on left side
        activeSurveyScaleView.getPane().prefHeightProperty().unbind();
        // The height is whatever the grid has left after the header, association table and time
        // scale. For example, 720 − 30 − 100 − 40 = 550. The association pane's height is read
        // once as a number, not bound, so later changes to it do not adjust this height.
        activeSurveyScaleView.getPane().prefHeightProperty()
                .bind(grid.heightProperty()
                        .subtract(activeSurveyHeader.getHeader().heightProperty())
                        .subtract(associationView.getPane().getHeight())
                        .subtract(timeScale.getPane().heightProperty()));
        grid.add(activeSurveyScaleView.getPane(), 0, gridPaneRow);

        // add spec to grid
        activeSurveyView.getPane().prefHeightProperty().unbind();
        // Uses the same height expression as the scale, so the scale and the view line up row for
        // row.
        activeSurveyView.getPane().prefHeightProperty().
                bind(grid.heightProperty()
                        .subtract(activeSurveyHeader.getHeader().heightProperty())
                        .subtract(associationView.getPane().getHeight())
                        .subtract(timeScale.getPane().heightProperty()));

        activeSurveyView.getPane().prefWidthProperty().unbind();
        // The view's width is the grid's width minus the left scale's width, so the two together
        // fill the grid.
        activeSurveyView.getPane().prefWidthProperty().bind(grid.widthProperty()
                .subtract(activeSurveyScaleView.getPane().widthProperty()));
        grid.add(activeSurveyView.getPane(), 1, gridPaneRow);
        gridPaneRow++;

        // add associationTable
        grid.add(associationView.getPane(), 1, gridPaneRow);


        // add bottom timeScale
        addTimeScaleToTimeViewComponents(grid, gridPaneRow, timeScale,timeDurationPane);

        // Applies any requested resolution to the finished grid. With none, it only autosizes,
        // which gives the width and height that paintTimeView checks before taking the snapshot.
        resize(grid);
        return grid;
    }

    /**
     * Builds a header row, then the channel scale with the waterfall, then the duration pane and
     * time scale. This is the active-survey layout without the association table. Column 1 of row
     * 2 stays empty because the duration pane starts in that row.
     */
    private GridPane stackWaterfallViewGrid(InspectorSpectrumWaterfallView spec,
                                            InspectorHeader specHeader,
                                            InspectorChannelScaleView specChScale,
                                            InspectorTimeScaleView timeScale,
                                            Node timeDurationPane) {

        GridPane grid = new GridPane();
        int gridPaneRow = 0;

        //add header
        specHeader.getHeader().prefWidthProperty().unbind();
        specHeader.getHeader().prefWidthProperty().bind(grid.widthProperty());
        grid.add(specHeader.getHeader(),0, gridPaneRow, 2, 1);
        gridPaneRow++;

        //add scale on the left side
        specChScale.getPane().prefHeightProperty().unbind();
        // Heights subtract only the header and time scale, so with a 720 grid, a 30 header and a
        // 40 time scale, the scale and spectrum each get 650.
        specChScale.getPane().prefHeightProperty().bind(grid.heightProperty()
                .subtract(specHeader.getHeader().heightProperty())
                .subtract(timeScale.getPane().heightProperty()));
        grid.add(specChScale.getPane(), 0, gridPaneRow);

        // add spec to grid
        spec.getPane().prefHeightProperty().unbind();
        spec.getPane().prefHeightProperty().
                bind(grid.heightProperty()
                    .subtract(specHeader.getHeader().heightProperty())
                    .subtract(timeScale.getPane().heightProperty()));

        spec.getPane().prefWidthProperty().unbind();
        // The waterfall takes the width the channel scale leaves, for example 1280 − 50 = 1230.
        spec.getPane().prefWidthProperty().bind(grid.widthProperty().subtract(specChScale.getPane().widthProperty()));
        grid.add(spec.getPane(), 1, gridPaneRow);
        gridPaneRow++;

        // add time scale at the bottom
        addTimeScaleToTimeViewComponents(grid, gridPaneRow, timeScale,timeDurationPane);

        resize(grid);
        return grid;
    }

    /**
     * Mirrors the waterfall grid with a dBm scale on the left. Unlike the other stack methods,
     * this one takes the time scale and duration pane as its first parameters.
     */
    private GridPane stackSignalsViewGrid(InspectorTimeScaleView timeScale,
                                          Node timeDurationPane,
                                          InspectorHeader sigHeader,
                                          InspectorSignalsView sig,
                                          InspectorVerticalDbmScaleView dbmScale) {

        GridPane grid = new GridPane();
        int gridPaneRow = 0;

        // add header
        sigHeader.getHeader().prefWidthProperty().unbind();
        sigHeader.getHeader().prefWidthProperty().bind(grid.widthProperty());
        grid.add(sigHeader.getHeader(), 0, gridPaneRow, 2, 1);
        gridPaneRow++;

        // add dbm scale
        dbmScale.getPane().prefHeightProperty().unbind();
        // The dBm scale is bound to the same remaining height as the signals view so the two stay
        // aligned.
        dbmScale.getPane().prefHeightProperty()
                .bind(grid.heightProperty()
                        .subtract(sigHeader.getHeader().heightProperty())
                        .subtract(timeScale.getPane().heightProperty()));
        grid.add(dbmScale.getPane(), 0, gridPaneRow);

        // add signals
        sig.getPane().prefHeightProperty().unbind();
        sig.getPane().prefHeightProperty().
                bind(grid.heightProperty()
                        .subtract(sigHeader.getHeader().heightProperty())
                        .subtract(timeScale.getPane().heightProperty()));
        sig.getPane().prefWidthProperty().unbind();
        // The signals view fills the width the dBm scale leaves.
        sig.getPane().prefWidthProperty().bind(grid.widthProperty()
                .subtract(dbmScale.getPane().widthProperty()));
        grid.add(sig.getPane(), 1, gridPaneRow);
        gridPaneRow++;

        // add time scale at the bottom
        addTimeScaleToTimeViewComponents(grid, gridPaneRow, timeScale, timeDurationPane);
        resize(grid);
        return grid;
    }

    /**
     * Takes the time component for the band and, when it is present in the all-components grid,
     * restacks the sub-view named by viewType ("spectrum-waterfall", "signals" or "active-survey")
     * into its own grid. It then snapshots that grid into timeViewImage. Any other viewType, or a
     * component missing from the grid, leaves the target null, so the image becomes null. If the
     * reporting system has no all-components view or grid, the image is left unchanged.
     */
    public void paintTimeView(String viewType, FrequencyBand visibleBand) {
        // sets an empty image if timeView does not contain the requested component
        if (this.reportingSystem.getsInspectorAllComponentsView() != null &&
            this.reportingSystem.getsInspectorAllComponentsView().getGridPane() != null) {
            InspectorAllComponentsView inspectorAllComponentsView = this.reportingSystem.getsInspectorAllComponentsView();
            // Forcing the base size first gives the components a defined layout before they are
            // measured and moved.
            resizeSInspectorAllComponentsView(inspectorAllComponentsView);

            GridPane targetPaneForReport = null;
            InspectorAllTimeComponentsView inspectorAllTimeComponentsView =
                    inspectorAllComponentsView.getTimeComponentForBand(visibleBand);

            // If user has not yet switched the display mode to "Time", the
            // component might not be initialized and set as top pane, so we
            // are checking for != null and contains().
            if (inspectorAllTimeComponentsView != null &&
                    inspectorAllComponentsView
                            .getGridPane()
                            .getChildrenUnmodifiable()
                            .contains(inspectorAllTimeComponentsView.getPane())){
                // autoresize the pane
                inspectorAllTimeComponentsView.getPane().autosize();

                // viewType is the receiver of equals, so a null viewType throws
                // NullPointerException at this point.
                if (viewType.equals("spectrum-waterfall")) {
                    targetPaneForReport =
                            stackWaterfallViewGrid
                                    (inspectorAllTimeComponentsView.getSpec(),
                                    inspectorAllTimeComponentsView.getSpecHeader(),
                                    inspectorAllTimeComponentsView.getSpecChScale(),
                                    inspectorAllTimeComponentsView.getTimeScale(),
                                    inspectorAllTimeComponentsView.getDurationPane());
                }
                else if (viewType.equals("signals")) {
                    targetPaneForReport =
                            stackSignalsViewGrid
                                    (inspectorAllTimeComponentsView.getTimeScale(),
                                    inspectorAllTimeComponentsView.getDurationPane(),
                                    inspectorAllTimeComponentsView.getSigHeader(),
                                    inspectorAllTimeComponentsView.getSig(),
                                    inspectorAllTimeComponentsView.getDbmScale());
                }
                else if (viewType.equals("active-survey")) {
                    targetPaneForReport =
                            stackActiveSurveyViewGrid
                                    (inspectorAllTimeComponentsView.getActiveScale(),
                                    inspectorAllTimeComponentsView.getActiveHeader(),
                                    inspectorAllTimeComponentsView.getActiveSurvey(),
                                    inspectorAllTimeComponentsView.getAssociation(),
                                    inspectorAllTimeComponentsView.getTimeScale(),
                                    inspectorAllTimeComponentsView.getDurationPane() );
                }
            }

            // A pane with zero or negative size has nothing to capture, and a WritableImage needs
            // positive dimensions, so the image is set to null instead.
            if (targetPaneForReport == null ||
                    targetPaneForReport.getWidth() <= 0 ||
                    targetPaneForReport.getHeight() <= 0) {
                // nothing to snapshot, set empty image
                setTimeViewImage(null);
            }
            else {
                // take snapshot and create image
                WritableImage rawTimeViewSnapshot = new WritableImage(
                        (int) targetPaneForReport.getWidth(),
                        (int) targetPaneForReport.getHeight());
                // The image size truncates the pane's size, so a 1279.6-wide pane gives a
                // 1279-pixel image. The grid gets its own scene because Scene.snapshot renders
                // that scene's root.
                Scene scene = JavaFXUtil.createScene(targetPaneForReport, false);
                scene.snapshot(rawTimeViewSnapshot);
                // Replacing the root with an empty VBox detaches the grid from the temporary scene
                // once the image has been taken.
                scene.setRoot(new VBox());
                setTimeViewImage(rawTimeViewSnapshot);
            }
        }
    }

    /**
     * Sets the pane's preferred size from the stored resolution. With only a width, it autosizes
     * first to measure the current aspect ratio and derives the height, so a 1280x720 pane asked
     * for width 640 becomes 640x360. With only a height, it derives the width the same way. With
     * both, it uses them directly and ignores the aspect ratio. With neither, it only autosizes.
     * In the first three cases the size bindings are removed so that they do not override the new
     * preferred size.
     */
    public void resize(Pane target) {
        if (this.resolutionWidth.isPresent() && !this.resolutionHeight.isPresent()) {
            // resize width
            target.autosize();
            double aspectRatio = target.getWidth()/ target.getHeight();
            target.prefWidthProperty().unbind();
            target.prefHeightProperty().unbind();
            target.setPrefSize(this.resolutionWidth.get().intValue(),
                    this.resolutionWidth.get().doubleValue() / aspectRatio);
            // The second autosize applies the new preferred size, so getWidth and getHeight report
            // it afterwards.
            target.autosize();
        } else if (!this.resolutionWidth.isPresent() && this.resolutionHeight.isPresent()) {
            // resize height
            target.autosize();
            double aspectRatio = target.getWidth()/ target.getHeight();
            target.prefWidthProperty().unbind();
            target.prefHeightProperty().unbind();
            // The width is the height times the ratio, so a 1280x720 pane asked for height 360
            // gets width 640.
            target.setPrefSize(this.resolutionHeight.get().doubleValue() * aspectRatio,
                    this.resolutionHeight.get().intValue());
            target.autosize();
        } else if (this.resolutionWidth.isPresent() && this.resolutionHeight.isPresent()){
            // resize full
            target.prefWidthProperty().unbind();
            target.prefHeightProperty().unbind();
            // Both dimensions are given, so a 1280x720 pane asked for 800x800 is stretched to a
            // square.
            target.setPrefSize(this.resolutionWidth.get().intValue(), this.resolutionHeight.get().intValue());
            target.autosize();
        } else {
            // no resize, original size
            target.autosize();
        }
    }

    /**
     * Works like paintTimeView for the frequency component of the band. It sets the model's Wi-Fi
     * and spectrum-overview modes from the flags, resizes the component's pane, and hands the
     * snapshot to a callback. It returns without touching freqViewImage when the component is null
     * or not among the grid's children.
     */
    public void paintFreqView(boolean isWifiShown, boolean spectrumOverview, FrequencyBand visibleBand) {

        if (this.reportingSystem.getsInspectorAllComponentsView() != null &&
            this.reportingSystem.getsInspectorAllComponentsView().getPane() != null) {
            InspectorAllComponentsView inspectorAllComponentsView = this.reportingSystem.getsInspectorAllComponentsView();
            resizeSInspectorAllComponentsView(inspectorAllComponentsView);

            InspectorAllFrequencyComponentsView inspectorAllFrequencyComponentsView =
                    inspectorAllComponentsView.getFrequencyComponentForBand(visibleBand);

            // If user has not yet switched the display mode to "Frequency", the
            // component might not be initialized and set as top pane, so we
            // are checking for == null and contains().
            if (inspectorAllFrequencyComponentsView == null ||
                    ! inspectorAllComponentsView.getGridPane().getChildrenUnmodifiable().
                            contains(inspectorAllFrequencyComponentsView.getPane())) {
                return;
            }

            // The modes are set before resize and the snapshot so the captured pane reflects the
            // requested settings.
            this.reportingSystem.getModel().wifiMode().
                    set(isWifiShown ? InspectorMode.WifiMode.SHOW : InspectorMode.WifiMode.NONE);

            this.reportingSystem.getModel().spectrumOverviewMode().
                    set(spectrumOverview ? InspectorMode.SpectrumOverviewMode.DENSITY : InspectorMode.SpectrumOverviewMode.NONE);
            final Pane target = inspectorAllFrequencyComponentsView.getPane();
            resize(target);

            // The snapshot runs in a callback passed to InspectorUtils.runWhenSuspendCtrIsZero
            // with the model and a label, so freqViewImage is written from that callback, not
            // directly by this method.
            InspectorUtils.runWhenSuspendCtrIsZero(
                    this.reportingSystem.getModel(),
                    "ReportImageSnapshot",
                    () -> {
                        // A zero or negative size gives a null image, as in paintTimeView.
                        if (target == null || target.getWidth() <= 0 || target.getHeight() <= 0) {
                            // nothing to snapshot, set empty image
                            setFreqViewImage(null);
                        }
                        else {
                            //take snapshot and create image
                            WritableImage rawFreqViewSnapshot = new WritableImage((int) target.getWidth(), (int) target.getHeight());
                            // The scene is built on the pane's grandparent, so the pane must have
                            // two ancestors or this throws NullPointerException. The pane itself
                            // is captured with Node.snapshot using default parameters.
                            Scene scene = JavaFXUtil.createScene(target.getParent().getParent(), false);
                            target.snapshot(null, rawFreqViewSnapshot);
                            // Replacing the root with an empty VBox releases the grandparent
                            // subtree from the temporary scene after capture.
                            scene.setRoot(new VBox());
                            setFreqViewImage(rawFreqViewSnapshot);
                        }
                    });
        }
    }
}
