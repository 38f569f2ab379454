/*
 * Provides a map tool that inspects survey data at the clicked point. A plain left click opens the
 * inspector on a survey bookmark or interferer under the cursor, or else inspects the bare map
 * point. A right click either shows the bookmark popup menu or clears the selection and the
 * inspector. A Ctrl/Cmd click is handed to the edit tool. The cursor tracks the modifier key and
 * whether any handle lies under the last mouse position, which mouseMoved stores for keyPressed.
 * The tool stays disabled while the survey repository is empty.
 */
package com.sellenia.sitesurvey.ui.inspection;

import com.domainlanguage.time.Duration;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.handle.EditToolPopupMenu;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.interferer.InterfererHandle;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkHandle;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.NullLayerController;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.support.ReportingHooks;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.application.Platform;
import javafx.scene.Cursor;
import javafx.scene.ImageCursor;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class MarkerTool extends BaseTool {

    /**
     * Cursor shown while Ctrl/Cmd is not held; it is also the starting value of selectedCursor.
     */
    private static final ImageCursor MARKER_CURSOR = ThemeIcon.CURSOR_POINTER.getCursor(6, 1);

    /**
     * Selection cursors are used while Ctrl/Cmd is held. The hover variant is used when a handle
     * lies under the mouse.
     */
    private static final ImageCursor SELECTION_CURSOR = ThemeIcon.CURSOR_ARROW.getCursor();
    private static final ImageCursor SELECTION_CURSOR_HOVER = ThemeIcon.CURSOR_ARROW_HOVER.getCursor();

    public static final String TOOL_NAME_LOCALE_KEY = "InspectorPlugin.ToolName";
    /**
     * Resolved once, when the class loads, from the locale key above.
     */
    public static final String TOOL_NAME = Messages.getString(TOOL_NAME_LOCALE_KEY);

    private final SurveyInspector inspector;
    private final MapCoordinateModel mapCoordinateModel;
    private final String tooltip;
    private final HandleSystem handleSystem;
    private final EditToolPopupMenu surveyBookMarkEditToolPopupMenu;
    private final EditTool editTool;

    /**
     * Last map position seen by mouseMoved. It stays null until the first move, and in that case
     * hasSelectable returns false.
     */
    private Position mousePosition;

    /**
     * Cached so that setCursor runs only when the cursor actually changes. It starts equal to the
     * cursor set in the constructor.
     */
    private Cursor selectedCursor;

    public MarkerTool(SurveyInspector inspector, MapCoordinateModel mapCoordinateModel, String tooltip, HandleSystem handleSystem, EditToolPopupMenu surveyBookMarkEditToolPopupMenu, ReportingHooks analyticsService, SurveyRepository surveyRepository, EditTool editTool) {
        super(NullLayerController.INSTANCE, analyticsService);
        this.inspector = inspector;
        this.mapCoordinateModel = mapCoordinateModel;
        this.tooltip = tooltip;
        this.handleSystem = handleSystem;
        this.surveyBookMarkEditToolPopupMenu = surveyBookMarkEditToolPopupMenu;
        this.editTool = editTool; //Use edit tool to select and edit/move markers
        this.selectedCursor = MARKER_CURSOR;
        setCursor(MARKER_CURSOR);

        // Adding any survey enables the tool. Removing one disables it only if the repository is
        // empty at that moment. Both changes are applied on the JavaFX thread.
        surveyRepository.addListener(new BaseRepositoryListener<>() {
            @Override
            public void elementAdded(Survey element) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    if (disabledProperty().get()) {
                        setDisabled(false);
                    }
                });
            }

            // Batch adds reuse the single-add path; the null is harmless because elementAdded
            // never reads its argument.
            public void elementsAdded(List<Survey> elements) {
                elementAdded(null);
            }

            @Override
            public void elementRemoved(Survey element) {
                // Emptiness is read before the hop to the JavaFX thread, so the queued task acts
                // on the state at removal time. For example, removing the last survey gives true,
                // and the tool becomes disabled.
                final boolean currentlyEmpty = surveyRepository.isEmpty();
                JavaFXUtil.runLaterInJfxThread(() -> {
                    if (currentlyEmpty && !disabledProperty().get()) {
                        setDisabled(true);
                    }
                });
            }

            // Batch removes reuse the single-remove path with null; elementRemoved ignores the
            // element and only checks the repository.
            public void elementsRemoved(List<Survey> elements) {
                elementRemoved(null);
            }
        });

        // Sets the initial enabled state, because the listener only sees changes made after it was
        // registered.
        setDisabled(surveyRepository.isEmpty());
        // On each activity change, an event tagged with the marker type string is reported:
        // onWarning when the tool becomes active and onInfo when it becomes inactive.
        addActivityStateListener(() -> {
            String prefix = AnalyticsToolUsage.MARKER.getTypeAsString();
            if (isActive()) {
                analyticsService.onWarning(prefix);
            } else {
                analyticsService.onInfo(prefix);
            }
        });
    }

    @Override
    public String getName() {
        return TOOL_NAME;
    }

    @Override
    public String getLocaleKeyForToolName() {
        return TOOL_NAME_LOCALE_KEY;
    }

    @Override
    public String getHTMLDescription() {
        return tooltip;
    }

    @Override
    public ImageView getJavaFXIcon() {
        return ThemeIcon.TOOL_SURVEY_INSPECTOR.getToolSizedImageView();
    }

    @Override
    public ImageView getJavaFXIconSelected() {
        return ThemeIcon.TOOL_SURVEY_INSPECTOR.getToolSizedImageView();
    }



    @Override
    public void keyReleased(KeyEvent keyEvent) {
        // Escape clears the inspector and returns early, so the superclass never receives the
        // Escape release.
        if (keyEvent.getCode() == KeyCode.ESCAPE) {
            inspector.clear();
            return;
        }

        // Once Ctrl/Cmd is no longer held, the cursor goes back to the marker cursor.
        if (!ShortcutKeyUtility.isCtrlOrCmdKeyDown(keyEvent)) {
            setCursorIfChanged(MARKER_CURSOR);
        }
        super.keyReleased(keyEvent);
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        // This does not call super. The hover check relies on mousePosition from the last
        // mouseMoved.
        if (ShortcutKeyUtility.isCtrlOrCmdKeyDown(keyEvent)) {
            chooseSelectionCursor();
        }
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        super.mousePressed(mouseEvent);

        Position position = positionFrom(mouseEvent);
        // Only single clicks act here; other clicks reach only the superclass handling above.
        if (mouseEvent.isSingleClick()) {
            if (ShortcutKeyUtility.isCtrlOrCmdKeyDown(mouseEvent)) {
                clickAsSelectionEdit(position);
            } else {
                clickAsInspect(mouseEvent, position);
            }
        }
    }

    private void clickAsSelectionEdit(Position position) {
        // With no edit tool, Ctrl/Cmd clicks do nothing.
        if (editTool == null) {
            return;
        }

        // Visualization updates are blocked while the edit tool handles the click. The finally
        // block lifts the block even if that call throws.
        setShouldBlockVisualizationUpdates(true);
        try {
            editTool.markerToolSelectionClick(position);
        } finally {
            setShouldBlockVisualizationUpdates(false);
        }
    }

    /**
     * The empty override means the superclass release handling never runs for this tool.
     */
    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseMoved(MouseEvent mouseEvent) {
        // The position is stored so that a later Ctrl/Cmd key press can pick the hover cursor
        // without a new mouse event.
        mousePosition = positionFrom(mouseEvent);
        if (mouseEvent.isCtrlOrCmdKeyDown()) {
            chooseSelectionCursor();
        } else {
            setCursorIfChanged(MARKER_CURSOR);
        }
    }

    private void chooseSelectionCursor() {
        if (hasSelectable(mousePosition)) {
            setCursorIfChanged(SELECTION_CURSOR_HOVER);
        } else {
            setCursorIfChanged(SELECTION_CURSOR);
        }
    }

    private void setCursorIfChanged(ImageCursor newCursor) {
        // The equality check prevents setCursor from being called again on every mouse move when
        // nothing has changed.
        if (!this.selectedCursor.equals(newCursor)) {
            this.selectedCursor = newCursor;
            setCursor(newCursor);
        }
    }

    private boolean hasSelectable(Position position) {
        if (position == null) {
            return false;
        }

        // True when the handle system reports at least one handle at the position.
        return handleSystem.findHandlesByPosition(position).hasNext();
    }

    private void clickAsInspect(MouseEvent mouseEvent, Position position) {
        // Any button other than left or right is ignored before anything else happens, including
        // closing the settings panel.
        if (!(mouseEvent.isLeftMouseButton() || mouseEvent.isRightMouseButton())) {
            return;
        }

        SettingsPanelController.INSTANCE.closeSettings();

        // found handles are used to determine what kind of inspection we should do
        Set<Handle> selectedHandles = CollectionUtils.hashSetFrom(handleSystem.findHandlesByPosition(position));
        // The handle set feeds both lookups. If several bookmarks share the spot, which one
        // findAny returns is unspecified. On a left click, a bookmark takes priority over an
        // interferer.
        Optional<SurveyBookmarkHandle> surveyBookMark = checkIfSurveyBookmarkForPosition(selectedHandles);
        Optional<InterfererHandle> interferer = checkIfInterfererForPosition(selectedHandles);
        String analyticsInfo;

        if (mouseEvent.isLeftMouseButton()) {
            if (surveyBookMark.isPresent()) {
                handleSystem.select(surveyBookMark.get());
                openSurveyInspector(surveyBookMark.get(), inspector);
                analyticsInfo = "Bookmark";
            } else if (interferer.isPresent()) {
                handleSystem.select(interferer.get());
                openSurveyInspector(interferer.get(), inspector);
                analyticsInfo = "Interferer";
            } else {
                // A true result from inspect is recorded as a survey route point; false is
                // recorded as a plain map point.
                boolean inspectionExecuted = inspector.inspect(position);
                analyticsInfo = inspectionExecuted ?
                        "Inspect Survey Route Point" : "Inspect Map Point";
            }

            analyticsService.onPair(AnalyticsToolUsage.MARKER.getTypeAsString(), analyticsInfo);
        } else {// right mouse button
            // On a right click over a bookmark, the popup opens at the click point and the
            // selection and inspector are kept. A right click anywhere else, including over an
            // interferer, clears both.
            boolean shouldClear = true;
            if (surveyBookMark.isPresent()) {
                shouldClear = false;
                mouseEvent.showPopupMenu(surveyBookMarkEditToolPopupMenu, position.getPoint());
            }
            if (shouldClear) {
                handleSystem.getHandleSelection().clear();
                inspector.clear();
            }
        }
    }

    /**
     * Returns some bookmark handle among the found handles, or an empty Optional if there is none.
     */
    private Optional<SurveyBookmarkHandle> checkIfSurveyBookmarkForPosition(Set<Handle> selectedHandles) {
        return selectedHandles.stream()
                .filter(SurveyBookmarkHandle.class::isInstance)
                .map(SurveyBookmarkHandle.class::cast)
                .findAny();
    }

    private Optional<InterfererHandle> checkIfInterfererForPosition(Set<Handle> selectedHandles) {
        return selectedHandles.stream()
                .filter(InterfererHandle.class::isInstance)
                .map(InterfererHandle.class::cast)
                .findAny();
    }

    /**
     * Does nothing when the handle has no bookmark. Otherwise, it queues work on the JavaFX thread
     * that sets the bookmark's band and duration before inspecting its position and showing the
     * inspector.
     */
    public static void openSurveyInspector(SurveyBookmarkHandle surveyBookmarkHandle, SurveyInspector inspector) {
        SurveyBookmark surveyBookmark = surveyBookmarkHandle.getSurveyBookmark();
        if (surveyBookmark == null) {
            return;
        }

        Platform.runLater(() -> {
            inspector.setBookmarkProperties(surveyBookmark.getFrequencyBandSelection(), surveyBookmark.getDurationSelection());
            inspector.inspect(surveyBookmark.getPosition());
            inspector.show();
        });
    }

    /**
     * Works the same way for an interferer, but uses the interferer's band and a fixed five-second
     * duration.
     */
    public static void openSurveyInspector(InterfererHandle interfererHandle, SurveyInspector inspector) {
        Interferer interferer = interfererHandle.getInterferer();
        if (interferer == null) {
            return;
        }

        Platform.runLater(() -> {
            inspector.setInterfererProperties(interferer.getBand(), Duration.seconds(5));
            inspector.inspect(interferer.getPosition());
            inspector.show();
        });
    }

    @Override
    public void activate() {
        super.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
    }

    /**
     * Converts the event's screen point into a map position through the coordinate model's
     * presentation model.
     */
    private Position positionFrom(MouseEvent mouseEvent) {
        return mapCoordinateModel.getMapPresentationModel().createPosition(mouseEvent.getPoint());
    }

    @Override
    public void refreshCursor() {
        // do nothing
    }

}
