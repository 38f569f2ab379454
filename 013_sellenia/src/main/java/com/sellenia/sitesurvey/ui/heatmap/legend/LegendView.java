package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits.RequirementLimitType;
import com.sellenia.sitesurvey.heatmap.type.AssociatedAccessPointHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.heatmap.unitformat.SignalStrengthUnitFormat;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.ActionMapWrapper;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.DeviceProfileDialogAction;
import com.sellenia.sitesurvey.ui.heatmap.AdapterSelectionHeatmapOptionSupport;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.sitesurvey.ui.map.ToolSystem;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteToolAuto;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteToolSampling;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Owns the legend overlay at the bottom right of the map and shows exactly one of three panes in
 * the legend bar: range, levels or empty. Refresh calls go only to the pane that is current.
 */
public class LegendView
{
    static public final Logger logger = Logger.getLogger(LegendView.class);

    /** Color value of the background rectangle that is drawn behind the legend */
    public static final Color LEGEND_BACKGROUND_RECTANGLE_COLOR = ColorUtils.setOpacity(Color.DARKGREY, 0.85);

    /** bar width in legend in pixels */
    public static final double LEGEND_BAR_WIDTH = 460;
    /** amount of padding on the left and right of the legend bar */
    public static final double LEGEND_BAR_SIDE_PADDING = 10;
    /** total width of the legend area */
    public static final double LEGEND_TOTAL_WIDTH = LEGEND_BAR_WIDTH + 2 * LEGEND_BAR_SIDE_PADDING;
    /** distance of the whole legend area from the right edge */
    public static final double LEGEND_RIGHT_MARGIN = 25;
    
    /** height of the legend bar in pixels */
    public static final double LEGEND_BAR_HEIGHT = 16;
    
    /** Height of one line (bar and label together) in legend in pixels */
    public static final double LEGEND_BAR_LINE_HEIGHT = 21;

    /** Distance between bar and window border, in pixels */
    public static final double LEGEND_BOTTOM_MARGIN = 25;
    /** Height of the space below the bar for the numeric labels */
    public static final double LEGEND_BOTTOM_LABEL_HEIGHT = 20;

    /** total height of the bar area */
    public static final double LEGEND_TOTAL_HEIGHT = LEGEND_BAR_HEIGHT + 2 * LEGEND_BAR_SIDE_PADDING;
    
    /** Size of the space between inner edge of border and borderpane/canvas, in pixels */
    public static final double LEGEND_BACKGROUND_PADDING = 5;

    final LegendModel model;

    private final CurrentDisplaySettings currentDisplaySettings;

    private final RequirementsService requirementsService;

    private final HeatmapSystem heatmapSystem;

    private final WlanAdapterService wlanAdapterService;

    private final UpdateSupport legendUpdateSupport;

    /** JFX pane containing the legend and background rectangle */
    private AnchorPane legendLayoutPane;

    private RangeLegendPane rangeLegendPane;

    private LevelsLegendPane levelsLegendPane;

    private EmptyLegendPane emptyLegendPane;

    /** Currently active AbstractLegendPane object, for which refresh calls are forwarded. */
    private AbstractLegendPane currentLegendPane;

    /**
     * Border pane holding the currently active legend pane as its center.
     */
    private BorderPane legendBar;

    /** This label will be displayed when the greyout slider is active */
    private Label greyoutSliderLabel;
    
    /** This label will be displayed when the coverage planning slider is active */
    private Label coveragePlanningSliderLabel;

    /**
     * The requirement constraint labels are wrapped in this box
     */
    public HBox rangeLegendRequirementLabelBox;

    /**
     * Matches by type name rather than by class. The type must not be null.
     */
    public static boolean isRequirementHeatmap(HeatmapType type)
    {
        return type.getName().equals(NetworkHealthHeatmapType.NAME) ||
                type.getName().equals(NetworkIssuesHeatmapType.NAME);
    }

    /**
     * Constructs the legend, registers itself into the given reference and links the legend model to the
     * services of the given application.
     */
    public LegendView( SiteSurveyApplication application, DeviceProfileDialogAction deviceProfileAction,
                       AtomicReference<LegendView> legendReference,
                       ActionMapWrapper actionMapWrapper, SiteSurveyDomainNoiseType domainNoiseType )
    {
        // Published first, so the reference already holds this view before any pane or listener
        // below is created.
        legendReference.set( this );

        model = application.getLegendModel();
        currentDisplaySettings = application.getCurrentDisplaySettings();
        requirementsService = application.getRequirementsService();
        heatmapSystem = application.getHeatmapSystem();
        wlanAdapterService = application.getWlanAdapterService();

        legendUpdateSupport = new UpdateSupport();

        // Set before the panes are created, so that they format values with it from the start.
        model.unitFormat().set( new SignalStrengthUnitFormat() );

        // Restore display settings: these must be set in the model before
        // call to createLegendPanes so that the values are immediately
        // effective when creating a legend pane accessing the model.
        final HeatmapType heatmapType = model.currentHeatmapType().get();
        // Granularity is restored only when a value is stored for the current type. An empty
        // setting leaves the model unchanged, and a non-numeric one makes Double.valueOf throw.
        if( heatmapType != null &&
                !currentDisplaySettings.getLegendGranularity( heatmapType.getName() ).isEmpty() )
        {
            final Double granularity = Double.valueOf( currentDisplaySettings.getLegendGranularity(
                    model.currentHeatmapType().get().getName() ) );
            model.granularity().set( granularity );
        }

        // Runs after the model values above are restored. It restores the stored edges and
        // granularity again, this time for the type selected in the heatmap system.
        createLegendPanes( application, legendReference, legendUpdateSupport, deviceProfileAction, actionMapWrapper,
                        application.getToolSystem(), domainNoiseType, application.getSurveyRecorder() );

        // Legend range listener
        ChangeListener<Object> legendListener = ( a, oldValue, newValue ) -> refreshLegend();
        model.rangeLimitMin().addListener( legendListener );
        model.rangeLimitMax().addListener( legendListener );
        model.absoluteRangeMin().addListener( legendListener );
        model.absoluteRangeMax().addListener( legendListener );
        model.cutoutRangeMin().addListener( legendListener );
        model.cutoutRangeMax().addListener( legendListener );
        model.requirementLimit().addListener( legendListener );
        model.alpha().addListener( legendListener );

        // Visibility is applied on the JavaFX thread by updateVisibility.
        model.isVisibleProperty().addListener( ( ChangeListener<Boolean> ) ( observable, oldValue, newValue ) ->
                updateVisibility( newValue ) );

        // With a coverage planning heatmap type the requirement limit follows the cutoff value
        model.cutoutRangeMin().addListener( ( ChangeListener<Number> ) ( observable, oldValue, newValue ) ->
        {
            // Assumes a heatmap type is set whenever the cutoff changes. Setting the requirement
            // limit also fires the legend listener, so the legend refreshes once more.
            if( model.currentHeatmapType().get().isCoveragePlanning() )
                model.requirementLimit().setValue( newValue );
        } );

        application.getHandleSystemProxy().addUpdateListener( () -> refreshLegend() );

        heatmapSystem
                .getRequirementGrayoutState()
                .getFrequencyBandFilterModel()
                .addUpdateListener( () -> refreshLegend() );

        model.alpha().addListener( ( ChangeListener<Number> ) ( observable, oldValue, newValue ) -> refreshLegend() );

        // colors
        model.colors().addListener( ( ChangeListener<ColorRange> ) ( observable, oldValue, newValue ) -> refreshLegend() );

        model.requirementType().addListener(
                ( ChangeListener<RequirementLimitType> ) ( observable, oldValue,
                        newValue ) -> refreshLegend() );

        // Adapter changes affect the legend
        model.selectedAdapter().addListener( ( ChangeListener<WlanAdapter> ) ( observable, oldValue, newValue ) -> refreshLegend() );

        // The pane choice depends on the active map (a NullMap gives the empty pane), so map
        // selection changes re-run the pane switch.
        application.getActiveMapSelection().addSelectionUpdateListener( () -> legendTypeChanged() );

        // Legend type
        model.legendType().addListener( ( ChangeListener<LegendModel.LegendType> ) ( observable, oldValue, newValue ) -> legendTypeChanged() );

        // heatmap changed, need to trigger layout update to show/hide the legend
        model.heatmap().addListener( ( ChangeListener<Heatmap> ) ( a, oldValue, newValue ) -> legendTypeChanged() );

        // Deferred so that the first pane choice and visibility are applied only after
        // construction and all listener registration are done.
        SwingUtilities.invokeLater( () ->
        {
            legendTypeChanged();
            updateVisibility( model.isVisibleProperty().get() );
        } );
    }

    /**
     * Order matters here. The model edges must be restored before the panes are built, and
     * legendLayoutPane must exist before createLegendRequirementLabelBox adds to it.
     */
    private void createLegendPanes( final SiteSurveyApplication application, final AtomicReference<LegendView> legendReference, final UpdateSupport support, final DeviceProfileDialogAction deviceProfileAction, final ActionMapWrapper actionMapWrapper, final ToolSystem toolSystem, final SiteSurveyDomainNoiseType domainNoiseType, final SurveyRecorder surveyRecorder )
    {
        // Always hide the legend while a survey route tool is active and restore it afterwards.
        toolSystem.getToolContext().addActiveToolUpdateListener( new UpdateListener()
        {
            // Marks that the legend is already hidden for a survey tool. This way switching
            // between the auto and sampling tools does not overwrite the saved visibility, and it
            // is restored only once.
            boolean surveyActive = false;
            boolean lastVisibilityStatus = false;

            @Override
            public void stateUpdated()
            {
                final String toolName = toolSystem.getToolContext().getTool().getName();
                final boolean startSurvey = SurveyRouteToolAuto.NAME.equals( toolName ) || SurveyRouteToolSampling.NAME.equals( toolName );
                if( startSurvey && !surveyActive )
                {
                    lastVisibilityStatus = model.isVisibleProperty().get();
                    model.isVisibleProperty().set( false );
                    surveyActive = true;
                }
                else if( !startSurvey && surveyActive )
                {
                    model.isVisibleProperty().set( lastVisibilityStatus );
                    surveyActive = false;
                }
                ( ( HideLegendViewAction ) actionMapWrapper.getActionMap().get( HideLegendViewAction.class ) ).update();
            }
        } );

        // initialize these values before the legend panes are created
        // because the legend panes are accessing these values
        final HeatmapType type = heatmapSystem.getTypeSelection().getSelectedObject();
        // Uses the type selected in the heatmap system, which must not be null. Each edge is
        // restored only when a value is stored for it.
        if( !currentDisplaySettings.getColorLowerEdge( type.getName() ).isEmpty() )
            model.absoluteRangeMin().set( Double.valueOf( currentDisplaySettings.getColorLowerEdge( type.getName() ) ) );
        if( !currentDisplaySettings.getColorUpperEdge( type.getName() ).isEmpty() )
            model.absoluteRangeMax().set( Double.valueOf( currentDisplaySettings.getColorUpperEdge( type.getName() ) ) );
        if( !currentDisplaySettings.getColorCutoutLowerEdge( type.getName() ).isEmpty() )
            model.cutoutRangeMin().set( Double.valueOf( currentDisplaySettings.getColorCutoutLowerEdge( type.getName() ) ) );
        if( !currentDisplaySettings.getColorCutoutUpperEdge( type.getName() ).isEmpty() )
            model.cutoutRangeMax().set( Double.valueOf( currentDisplaySettings.getColorCutoutUpperEdge( type.getName() ) ) );
        if( !currentDisplaySettings.getLegendGranularity( type.getName() ).isEmpty() )
            model.granularity().set( Double.valueOf( currentDisplaySettings.getLegendGranularity( type.getName() ) ) );

        // Saves the visibility on start and restores it on stop. A stop without an earlier start
        // sets the legend to hidden, because the saved status starts out false.
        surveyRecorder.addSurveyRecordingListener( new SurveyRecordingListener()
        {
            boolean lastVisibilityStatus = false;

            @Override
            public void recordingStopped()
            {
                model.isVisibleProperty().set( lastVisibilityStatus );
            }

            @Override
            public void recordingStarted()
            {
                lastVisibilityStatus = model.isVisibleProperty().get();
                model.isVisibleProperty().set( false );
            }
        } );

        // AnchorPane for the view and the background
        legendLayoutPane = new AnchorPane();
        // Width is 480 + 25 + 5 = 510 and height is 36 + 25 + 5 = 66.
        legendLayoutPane.setPrefSize( LEGEND_TOTAL_WIDTH + LEGEND_RIGHT_MARGIN + LEGEND_BACKGROUND_PADDING,
                LEGEND_TOTAL_HEIGHT + LEGEND_BOTTOM_MARGIN + LEGEND_BACKGROUND_PADDING );
        
        // add CSS for the background of the legend bar
        legendLayoutPane.getStylesheets().add(this.getClass().getResource("legend.css").toExternalForm());

        // filled rectangle as background of the legend
        Pane legendBackgroundRectangle = new Pane();
        // Width is 480 + 2 * 5 = 490, which leaves 5 px on each side of the bar.
        legendBackgroundRectangle.setPrefWidth( LEGEND_TOTAL_WIDTH + 2 * LEGEND_BACKGROUND_PADDING );
        // Height is 36 + 20 - 5 = 51.
        legendBackgroundRectangle.setPrefHeight( LEGEND_TOTAL_HEIGHT + LEGEND_BOTTOM_LABEL_HEIGHT - LEGEND_BACKGROUND_PADDING );
        legendBackgroundRectangle.getStyleClass().add( "legend-background" );
        
        // Anchored at 25 - 5 = 20 from the right and the bottom, so the background spans 20 to 71
        // from the bottom while the bar spans 25 to 61.
        AnchorPane.setRightAnchor( legendBackgroundRectangle, LEGEND_RIGHT_MARGIN - LEGEND_BACKGROUND_PADDING );
        AnchorPane.setBottomAnchor( legendBackgroundRectangle, LEGEND_BOTTOM_MARGIN - LEGEND_BACKGROUND_PADDING );

        legendBar = new BorderPane();
        legendBar.setPrefSize( LEGEND_TOTAL_WIDTH, LEGEND_TOTAL_HEIGHT );

        AnchorPane.setRightAnchor( legendBar, LEGEND_RIGHT_MARGIN );
        AnchorPane.setBottomAnchor( legendBar, LEGEND_BOTTOM_MARGIN );
        // Showing the empty pane removes the background, the bar and the slider labels from the
        // layout. Any other pane adds them back. The bar keeps its center property even while it
        // is detached.
        legendBar.centerProperty().addListener( ( ChangeListener<Node> ) ( observable, oldValue, newValue ) ->
                JavaFXUtil.runLaterInJfxThread( () ->
                {
                    if( emptyLegendPane.equals( newValue ) )
                    {
                        // hide background and bar
                        legendLayoutPane.getChildren().remove( legendBackgroundRectangle );
                        legendLayoutPane.getChildren().remove( legendBar );
                        
                        // no label if legend is empty
                        legendLayoutPane.getChildren().remove( greyoutSliderLabel );
                        legendLayoutPane.getChildren().remove( coveragePlanningSliderLabel );
                    }
                    else
                    {
                        // add background to show the rectangle (again)
                        if( !legendLayoutPane.getChildren().contains( legendBackgroundRectangle ) )
                            legendLayoutPane.getChildren().add( legendBackgroundRectangle );
                        // add the bar only once
                        if( !legendLayoutPane.getChildren().contains( legendBar ) )
                            legendLayoutPane.getChildren().add( legendBar );
                        
                        // restore labels
                        if( !legendLayoutPane.getChildren().contains( greyoutSliderLabel ) )
                            legendLayoutPane.getChildren().add( greyoutSliderLabel );
                        if( !legendLayoutPane.getChildren().contains( coveragePlanningSliderLabel ) )
                            legendLayoutPane.getChildren().add( coveragePlanningSliderLabel );
                    }
                } ) );
        // Starts with background and bar attached. The center listener removes them once the empty
        // pane is set.
        legendLayoutPane.getChildren().add( legendBackgroundRectangle );
        // bar is added after the background so it is drawn on top
        legendLayoutPane.getChildren().add( legendBar );

        // link all legend view things to the application
        new LegendHeatmapSystemLinker( model, heatmapSystem, requirementsService, currentDisplaySettings,
                wlanAdapterService.getWlanAdapterSelection(),
                domainNoiseType, application.getHeatmapSystem().getAreaSelectionProvider(), application.getHandleSystemProxy() );

        // Must exist before RangeLegendPane, which receives the box. It is added after the bar, so
        // it is drawn above it.
        createLegendRequirementLabelBox();

        rangeLegendPane = new RangeLegendPane( application, support, legendBar, rangeLegendRequirementLabelBox, deviceProfileAction, application.getHeatmapSystem().getAreaSelectionProvider() );

        levelsLegendPane = new LevelsLegendPane( application, support, legendBar, application.getHeatmapSystem().getAreaSelectionProvider() );
        emptyLegendPane = new EmptyLegendPane( this, application, support, legendBar );

        // Stays empty until legendTypeChanged picks a pane.
        currentLegendPane = emptyLegendPane;
        
        // add label for slider
        JavaFXUtil.runLaterInJfxThread( () ->
        {
            // Labels come from the range pane and are added last, so they are drawn on top.
            greyoutSliderLabel = rangeLegendPane.getGreyoutSliderLabel();
            legendLayoutPane.getChildren().add( greyoutSliderLabel );
            coveragePlanningSliderLabel = rangeLegendPane.getCoveragePlanningSliderLabel();
            legendLayoutPane.getChildren().add( coveragePlanningSliderLabel );
        });
    }

    private void createLegendRequirementLabelBox()
    {
        rangeLegendRequirementLabelBox = new HBox();
        rangeLegendRequirementLabelBox.setAlignment( Pos.CENTER );
        rangeLegendRequirementLabelBox.setPadding( new Insets( 5, 15, 0, 15 ) );
        rangeLegendRequirementLabelBox.getStyleClass().add( "range-requirement-label-box" );
        // Clicks on the label box are forwarded to the current legend pane
        rangeLegendRequirementLabelBox.setOnMouseClicked( event -> currentLegendPane.mouseClicked( event ) );
        rangeLegendRequirementLabelBox.setVisible( false );
        // Shown only when there are labels and the legend is visible. This is recomputed only when
        // the children change, not when the model visibility changes.
        rangeLegendRequirementLabelBox.getChildren().addListener( (ListChangeListener<Node>) c ->
                rangeLegendRequirementLabelBox.setVisible( !rangeLegendRequirementLabelBox.getChildren().isEmpty() &&
                                                           model.isVisibleProperty().get() ) );

        // placed directly on top of the legend background
        AnchorPane.setRightAnchor( rangeLegendRequirementLabelBox, 20.0 );
        // 20 + 36 + 20 - 5 = 71, the top edge of the background. The right anchor of 20 matches
        // the background's.
        AnchorPane.setBottomAnchor( rangeLegendRequirementLabelBox, 20.0 + LEGEND_TOTAL_HEIGHT + LEGEND_BOTTOM_LABEL_HEIGHT - LEGEND_BACKGROUND_PADDING );

        legendLayoutPane.getChildren().add( rangeLegendRequirementLabelBox );
    }

    public AnchorPane getLegend()
    {
        return legendLayoutPane;
    }

    private void updateVisibility( boolean isVisible )
    {
        JavaFXUtil.runLaterInJfxThread( () -> legendLayoutPane.setVisible( isVisible ) );
    }

    /**
     * Switches the current legend pane to match the legend type and the heatmap, and refreshes it.
     */
    private void legendTypeChanged()
    {
        // requirement labels are cleared on every legend type change
        JavaFXUtil.runLaterInJfxThread( () -> rangeLegendRequirementLabelBox.getChildren().clear() );

        // Reads the type selected in the heatmap system, which must not be null.
        boolean isInterferenceHeatmap = InterferenceHeatmapType.NAME.equals(
                heatmapSystem.getTypeSelection().getSelectedObject().getName() );

        boolean isAssociatedAccessPointHeatmap = AssociatedAccessPointHeatmapType.NAME.equals(
                heatmapSystem.getTypeSelection().getSelectedObject().getName() );

        // Interference heatmaps skip the empty-heatmap and missing-colors checks, so they still
        // get a range or levels pane. If no branch matches, the previous pane is kept.
        if( model.legendType().get() == LegendModel.LegendType.NONE
                || heatmapSystem.getActiveMap() instanceof NullMap // or no map
                || model.heatmap().get() == null
                || isAssociatedAccessPointHeatmap
                || (!isInterferenceHeatmap && (Heatmap.EMPTY.equals( model.heatmap().get() )
                   || model.colors().isNull().get())) )
            currentLegendPane = emptyLegendPane;
        else if( model.legendType().get() == LegendModel.LegendType.RANGE )
            currentLegendPane = rangeLegendPane;
        else if( model.legendType().get() == LegendModel.LegendType.LEVEL )
            currentLegendPane = levelsLegendPane;

        // The center is swapped later on the JavaFX thread, but the new pane is refreshed right
        // away on the calling thread.
        JavaFXUtil.runLaterInJfxThread( () -> legendBar.setCenter( currentLegendPane ) );
        refreshLegend();
    }

    private void refreshLegend()
    {
        currentLegendPane.refresh();
    }

    public void setAdapterSelectionHeatmapOptionSupport( final AdapterSelectionHeatmapOptionSupport adapterSelectionHeatmapOptionSupport )
    {
        rangeLegendPane.setAdapterSelectionHeatmapOptionSupport( adapterSelectionHeatmapOptionSupport );
    }
}
