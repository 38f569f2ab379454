/*
 * Shared base for map tools. It keeps the active flag with change listeners, the cursor and the
 * disabled flag, tracks usage for analytics, and gives empty defaults for most mouse and key
 * callbacks. activate() starts usage tracking (except for the edit tool), marks the tool active,
 * makes its layer visible and refreshes the cursor. deactivate() clears the flag and ends
 * tracking. Holding E switches temporarily to the edit tool through ToolSystemProxy, and releasing
 * E switches back. Subclasses supply refreshCursor() and getName().
 */
package com.sellenia.ui.tool;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.map.ToolSystemProxy;
import com.sellenia.sitesurvey.ui.map.UninitialisedClassVariableException;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.log4j.Logger;

public abstract class BaseTool implements Tool {

    private static final Logger LOG = Logger.getLogger(BaseTool.class);

    private final LayerController layerController;
    private final UpdateSupport activeStateEvent = new UpdateSupport();
    private boolean active;
    /**
     * Starts as the null-object control, so setShouldBlockVisualizationUpdates works before a real
     * control is set. The getter's null check trips only if null is set explicitly.
     */
    private VisualizationControl visualizationControl = NullVisualizationControl.INSTANCE;
    private final SimpleObjectProperty<Cursor> cursor = new SimpleObjectProperty<>(Cursor.DEFAULT);
    protected final AnalyticsHandler analyticsService;
    protected final String taskId;
    /**
     * Per-type counts filled by incrementComponentCount and cleared whenever usage stops.
     */
    protected final Map<String, Integer> totalByType = new HashMap<>();
    protected final StopWatch stopWatch = new StopWatch();
    private final SimpleBooleanProperty disabled = new SimpleBooleanProperty(false);

    /**
     * getName() is called during construction here, so a subclass's getName must not depend on its
     * own fields, which are not yet assigned.
     */
    public BaseTool(LayerController layerController, AnalyticsHandler analyticsService) {
        this.layerController = layerController;
        this.analyticsService = analyticsService;
        taskId = this.getName();
    }

    public BaseTool(LayerController layerController, AnalyticsHandler analyticsService, String taskId) {
        this.layerController = layerController;
        this.analyticsService = analyticsService;
        this.taskId = taskId;
    }

    protected boolean isLayerVisible() {
        return layerController.isLayerVisible();
    }

    public void setVisualizationControl(VisualizationControl visualizationControl) {
        this.visualizationControl = visualizationControl;
    }

    public VisualizationControl getVisualizationControl() {
        if (visualizationControl == null) {
            throw new IllegalStateException("visualization control not yet set, tool not added to plugin manager");
        }
        return visualizationControl;
    }

    @Override
    public ImageView getJavaFXIcon() {
        return IconManager.getIconAsImageView("no_device_cursor_24x24.png");
    }

    protected void setCursor(Cursor newCursor) {
        cursor.set(newCursor);
    }

    @Override
    public final Cursor getCursor() {
        return cursor.get();
    }

    @Override
    public ObservableValue<Cursor> getCursorObservable() {
        return cursor;
    }

    @Override
    public String getHTMLDescription() {
        return getName();
    }

    @Override
    public Optional<Node> getOptionsNode() {
        return Optional.empty();
    }

    /**
     * Listeners fire only on a real change, so repeated activate or deactivate calls notify once.
     */
    protected final void setActive(boolean active) {
        if (this.active == active)
            return;
        this.active = active;
        activeStateEvent.stateUpdated();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void addActivityStateListener(UpdateListener activityListener) {
        activeStateEvent.addUpdateListener(activityListener);
    }

    @Override
    public void removeActivityStateListener(UpdateListener activityListener) {
        activeStateEvent.removeUpdateListener(activityListener);
    }

    @Override
    public void activate() {
        // The edit tool skips starting the timer. deactivate still calls stopToolUsage for it,
        // which stops the watch only if it is running.
        if (!EditTool.TOOL_NAME.equals(this.getName())) {
            startToolUsage();
        }
        setActive(true);
        ensureLayerVisible();
        refreshCursor();
    }

    protected void startToolUsage() {
        // Timing and the selection notice happen only when isSupported returns false for this task
        // id.
        if (!analyticsService.isSupported(taskId)) {
            // Reset comes first because a commons-lang StopWatch that was stopped cannot be
            // started again without a reset.
            stopWatch.reset();
            stopWatch.start();
            analyticsService.onSelectionChanged(taskId);
        }
    }

    protected void stopToolUsage() {
        // StopWatch.stop throws unless the watch is running, hence the guard.
        if (stopWatch.isStarted()) {
            stopWatch.stop();
        }
        analyticsService.onLabelChanged(taskId);
        resetUsageMap();
    }

    @Override
    public void deactivate() {
        setActive(false);
        stopToolUsage();
    }

    public void setShouldBlockVisualizationUpdates(boolean shouldBlock) {
        this.visualizationControl.setShouldBlockVisualizationUpdates(shouldBlock);
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    /**
     * A press on the map shows the tool's layer again if it was hidden after activation.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        ensureLayerVisible();
    }

    @Override
    public void mouseClickedOutsideToolContext(MouseEvent event){
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    @Override
    public void mouseDragged(MouseEvent event) {
    }

    @Override
    public void mouseMoved(MouseEvent event) {
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        refreshCursor();
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public SelectToolController createSelectToolController(ToolContext toolContext) {
        return new SelectToolController(toolContext, this);
    }

    @Override
    public List<Button> getSideButtons() {
        return Collections.emptyList();
    }

    public void ensureLayerVisible() {
        // TODO: figure out a better way to do this. E.g., some indication to
        // the user that we are making a layer visible.
        if (!layerController.isLayerVisible()) {
            layerController.setLayerVisible(true);
        }
    }

    @Override
    public void keyPressed(KeyEvent event) {
        // The toggled flag ensures only the first of repeated presses while E is held does the
        // switch. The matching release then reaches the temporary edit tool, which restores the
        // stored tool.
        if( event.getCode() == KeyCode.E && !ToolSystemProxy.isToolToggled()){
            enableTemporaryEditTool();
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {
        if( event.getCode() == KeyCode.E && ToolSystemProxy.isToolToggled()){
            disableTemporaryEditTool();
        }
    }

    protected void enableTemporaryEditTool() {
        try {
            // This tool's name is stored before switching so disableTemporaryEditTool can reselect
            // it.
            ToolSystemProxy.storeActiveToolName(getName());
            ToolSystemProxy.getToolSystemProxy().selectToolByName(EditTool.TOOL_NAME);
            ToolSystemProxy.toggleTool();
        } catch (Exception ex) {
            // Any failure is logged, and the key press has no further effect.
            LOG.error("ToolSystemProxy object not initialised", ex);
        }
    }

    protected void disableTemporaryEditTool() {
        try {
            var activeToolName = ToolSystemProxy.retrieveActiveToolName();
            ToolSystemProxy.getToolSystemProxy().selectToolByName(activeToolName);
            ToolSystemProxy.toggleTool();
        } catch (UninitialisedClassVariableException ex) {
            LOG.error("ToolSystemProxy object not initialised",ex);
        }
    }

    protected boolean isSnapEnabled(MouseEvent event) {
        // Snapping is on unless the platform modifier is held: Command on macOS, Control
        // elsewhere.
        return OS.isMacOS() ? !event.isCommandDown() : !event.isControlDown();
    }

    protected abstract void refreshCursor();

    @Override
    public void allowsDeactivating(Consumer<Boolean> returnValueConsumer) {
        // The answer goes through a consumer, so an overriding tool may reply later; the base tool
        // always permits deactivation.
        returnValueConsumer.accept(true);
    }

    public void incrementComponentCount(final String key) {
        // A null key is counted under "Other". For example, three calls with "Door" leave
        // {"Door"=3}.
        final String visualizationInfoKey = key == null ? "Other" : key;
        if (!totalByType.containsKey(visualizationInfoKey)) {
            totalByType.put(visualizationInfoKey, 1);
        } else {
            totalByType.put(visualizationInfoKey, totalByType.get(visualizationInfoKey) + 1);
        }
    }

    protected void resetUsageMap(){
        totalByType.clear();
    }

    public void setDisabled(boolean isDisabled) {
        disabled.set(isDisabled);
    }

    @Override
    public ReadOnlyBooleanProperty disabledProperty() {
        return disabled;
    }
}
