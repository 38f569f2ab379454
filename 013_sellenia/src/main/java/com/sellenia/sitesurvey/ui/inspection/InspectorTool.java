/*
 * Map tool that drives the survey inspector from mouse clicks. A left click on a bookmark or
 * interferer handle opens the inspector with that item's settings, and a left click elsewhere
 * inspects the clicked position. A right click on a bookmark shows the bookmark edit menu. The
 * tool is disabled while the survey repository is empty and tracks it through a repository
 * listener. Activating the tool also activates the inspector and turns on the track layers when
 * neither kind is on.
 */
package com.sellenia.sitesurvey.ui.inspection;

import com.domainlanguage.time.Duration;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.LayerVisibilityState;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.handle.EditToolPopupMenu;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.interferer.InterfererHandle;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkHandle;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.NullLayerController;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.BaseTool;

import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.image.ImageView;

import javax.swing.SwingUtilities;

public class InspectorTool extends BaseTool {

    /**
     * Resolved once when the class loads; getName returns it whatever tooltip the tool was given.
     */
    public static final String TOOL_NAME = Messages.getString("InspectorPlugin.ToolName");

    private final SurveyInspector inspector;
    private final MapCoordinateModel mapCoordinateModel;
    private final String tooltip;
    private final HandleSystem handleSystem;
    private final EditToolPopupMenu surveyBookMarkEditToolPopupMenu;
    private final LayerVisibilityState surveyVisibilityModel;

    public InspectorTool(SurveyInspector inspector, MapCoordinateModel mapCoordinateModel, HandleSystem handleSystem, EditToolPopupMenu surveyBookMarkEditToolPopupMenu, AnalyticsHandler analyticsHandler, SurveyRepository surveyRepository) {
        // Uses the tool name as the tooltip and creates a new visibility state of its own.
        this(inspector, mapCoordinateModel, TOOL_NAME, handleSystem, surveyBookMarkEditToolPopupMenu, new LayerVisibilityState(), analyticsHandler, surveyRepository);
    }

    public InspectorTool(SurveyInspector inspector, MapCoordinateModel mapCoordinateModel, String toolTip, HandleSystem handleSystem, EditToolPopupMenu surveyBookMarkEditToolPopupMenu, LayerVisibilityState surveyVisibilityModel, AnalyticsHandler analyticsHandler, SurveyRepository surveyRepository){
        super(NullLayerController.INSTANCE, analyticsHandler);
        this.inspector = inspector;
        this.mapCoordinateModel = mapCoordinateModel;
        this.tooltip = toolTip;
        this.handleSystem = handleSystem;
        this.surveyBookMarkEditToolPopupMenu = surveyBookMarkEditToolPopupMenu;
        this.surveyVisibilityModel = surveyVisibilityModel;

        surveyRepository.addListener(new BaseRepositoryListener<Survey>(){
            @Override
            public void elementAdded(Survey survey) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    // Any added survey enables the tool; the check skips setting a state the tool
                    // already has.
                    if(disabledProperty().get()){
                        setDisabled(false);
                    }
                });
            }

            @Override
            public void elementsAdded(List<Survey> elements) {
                // Batch events reuse the single-element logic, which ignores its survey argument,
                // so null is passed.
                elementAdded(null);
            }

            @Override
            public void elementRemoved(Survey survey) {
                // Emptiness is read on the calling thread when the event arrives, before the UI
                // update is queued.
                boolean repositoryIsEmpty = surveyRepository.isEmpty();
                JavaFXUtil.runLaterInJfxThread(() -> {
                    if(repositoryIsEmpty && !disabledProperty().get()){
                        setDisabled(true);
                    }
                });
            }

            @Override
            public void elementsRemoved(List<Survey> elements) {
                elementRemoved(null);
            }
        });

        // Initial state: a tool created over an empty repository starts disabled until a survey is
        // added.
        setDisabled(surveyRepository.isEmpty());
    }

    @Override
    public String getName() {
        return TOOL_NAME;
    }

    @Override
    public String getHTMLDescription() {
        return tooltip;
    }

    @Override
    public ImageView getJavaFXIcon() {
        return IconManager.getIconImageViewForToolBar("icon-survey-inspector.png");
    }

    @Override
    public void mousePressed(MouseEvent event) {
        super.mousePressed(event);

        Position position = positionFrom(event);

        // Double clicks and middle-button presses do nothing beyond the base handling.
        if (event.isSingleClick() && (event.isLeftMouseButton() || event.isRightMouseButton())) {

            boolean openBookmarkErrorPropertyEditor = true;

            // Both lookups run for either button. Each one selects handles at the click position
            // before reading the selection.
            Optional<SurveyBookmarkHandle> selectedSurveyBookmarkHandle = checkIfSurveyBookmarkHandleIsSelected(position);
            Optional<InterfererHandle> selectedInterfererHandle = checkIfInterfererHandleIsSelected(position);
            if (event.isLeftMouseButton()) {
                openBookmarkErrorPropertyEditor = false;
                if(selectedSurveyBookmarkHandle.isPresent()){
                    openSurveyInspector(selectedSurveyBookmarkHandle.get(), inspector);
                } else if(selectedInterfererHandle.isPresent()){
                    openSurveyInspector(selectedInterfererHandle.get(), inspector);
                }else{
                    inspector.inspect(position);
                }
            } else {
                if (selectedSurveyBookmarkHandle.isPresent()) {
                    openBookmarkErrorPropertyEditor = false;
                    event.showPopupMenu(surveyBookMarkEditToolPopupMenu, position.getPoint());
                }
            }
            // Left clicks, and right clicks on a bookmark, keep the handle selection made by the
            // lookups; a right click anywhere else clears it.
            if(openBookmarkErrorPropertyEditor){
                handleSystem.getHandleSelection().clear();
            }
        }
    }

    private Optional<SurveyBookmarkHandle> checkIfSurveyBookmarkHandleIsSelected(Position position) {
        // Selecting changes the handle system's selection as a side effect, and the right-click
        // menu and the clearing in mousePressed rely on that selection.
        handleSystem.selectByPosition(position);
        return handleSystem.selectedHandles()
                .filter(SurveyBookmarkHandle.class::isInstance)
                .map(SurveyBookmarkHandle.class::cast)
                .findAny();
    }

    private Optional<InterfererHandle> checkIfInterfererHandleIsSelected(Position position) {
        handleSystem.selectByPosition(position);
        return handleSystem.selectedHandles()
                .filter(InterfererHandle.class::isInstance)
                .map(InterfererHandle.class::cast)
                .findAny();
    }

    /**
     * Returns at once when the handle has no bookmark. Activation is posted to the Swing thread.
     * From there the bookmark's band and duration selection and its position are posted to the
     * JavaFX thread, so they are applied after the activate call has finished.
     */
    public static void openSurveyInspector(SurveyBookmarkHandle surveyBookmarkHandle, SurveyInspector inspector) {
        final SurveyBookmark surveyBookmark = surveyBookmarkHandle.getSurveyBookmark();
        if (surveyBookmark == null) {
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (!inspector.activeProperty().get()) {
                    inspector.activate();
                }
                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {
                        inspector.setBookmarkProperties(surveyBookmark.getFrequencyBandSelection(),
                                surveyBookmark.getDurationSelection());
                        inspector.inspect(surveyBookmark.getPosition());
                    }
                });
            }
        });
    }

    /**
     * Unlike the bookmark variant, activation runs on the calling thread, and only the inspect
     * step is posted to the JavaFX thread. That step uses the interferer's band with a fixed
     * 5-second duration.
     */
    public static void openSurveyInspector(InterfererHandle interfererHandle, SurveyInspector inspector) {
        final Interferer interferer = interfererHandle.getInterferer();
        if (interferer == null) {
            return;
        }

        if (!inspector.activeProperty().get()) {
            inspector.activate();
        }
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                inspector.setInterfererProperties(interferer.getBand(),
                        Duration.seconds(5));
                inspector.inspect(interferer.getPosition());
            }
        });
    }

    @Override
    public void activate() {
        super.activate();
        inspector.activate();
        // if user haven't selected track layers - select them
        if(!(surveyVisibilityModel.isTestingTracksEnabled() )
                && !(surveyVisibilityModel.isCalibrationTracksEnabled())){
            // Reached only when both track kinds are off. If either kind is on, the user's choice
            // stands and the survey layer state is left untouched.
            surveyVisibilityModel.setEnabled(true);
            surveyVisibilityModel.setTestingTracksEnabled(true);
            surveyVisibilityModel.setCalibrationTracksEnabled(true);

        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
        inspector.deactivate();
    }

    /**
     * Left empty, so the tool keeps whatever cursor is current.
     */
    @Override
    public void refreshCursor() {
    }

    private Position positionFrom(MouseEvent event) {
        // Converts the event's screen point into a map Position through the current presentation
        // model.
        return mapCoordinateModel.getMapPresentationModel().createPosition(event.getPoint());
    }
}
