/*
 * A drawing tool that turns left-button mouse input into point-pair gestures handled by a
 * PointPairStateMachine. The actions object carries out each gesture. Right-button presses and
 * clicks cancel the gesture in progress and return the machine to waiting for a first point. Each
 * completed gesture adds one to the count for the selected area type, and deactivate reports those
 * counts with the elapsed time when analytics is enabled for this tool. The constructor registers
 * the completion callback on the actions before it builds the state machine.
 */
package com.sellenia.ui.tool.pointpair;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.area.AreaBehaviorSupport;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.sitesurvey.ui.wall.DummyAttenuativeElementTypeSettingsView;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.UndoManager;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.NullLayerController;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.ui.tool.GenericActions;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

public class PointPairTool extends BaseTool {

    private final String localeKeyForName;
    private final GenericActions actions;
    private final String htmlDescription;
    private final AttenuativeElementTypeSettingsView<AttenuationAreaType, AttenuationArea> attenuationAreaTypeSettingsView;
    private final AreaBehaviorSupport<AttenuationArea> areaBehaviorSupport;
    private final CommandHistory commandExecutor;
    private final PointPairStateMachine eventHandler;

    public PointPairTool(String nameKey, PointPairActions actions, ReportingHooks reportingHooks, AreaBehaviorSupport<AttenuationArea> areaBehaviorSupport) {
        // Shorter constructor: it reuses the name key as the HTML description and supplies a dummy
        // settings view and a fresh UndoManager as the command history.
        this(nameKey, actions, nameKey, new DummyAttenuativeElementTypeSettingsView(reportingHooks), reportingHooks, areaBehaviorSupport, new UndoManager());
    }

    public PointPairTool(String localeKeyForName,
                         PointPairActions actions,
                         String htmlDescription,
                         AttenuativeElementTypeSettingsView<AttenuationAreaType, AttenuationArea> attenuationAreaTypeSettingsView,
                         ReportingHooks reportingHooks,
                         AreaBehaviorSupport<AttenuationArea> areaBehaviorSupport,
                         CommandHistory commandExecutor) {
        super(NullLayerController.INSTANCE, reportingHooks);
        this.localeKeyForName = localeKeyForName;
        this.actions = actions;
        // The selected type is read when a gesture completes, not here, so a type change made
        // mid-session counts toward the new type.
        this.actions.onComplete(() -> incrementComponentCount(areaBehaviorSupport.getSelectedType()));
        this.htmlDescription = htmlDescription;
        // The machine's constructor already enters the waiting-first-point state, so the tool is
        // ready for input as soon as it is built.
        this.eventHandler = new PointPairStateMachine(actions);
        this.attenuationAreaTypeSettingsView = attenuationAreaTypeSettingsView;
        this.areaBehaviorSupport = areaBehaviorSupport;
        this.commandExecutor = commandExecutor;
        setCursor(ThemeIcon.CURSOR_ATTENUATION_AREA.getCursor());
    }

    @Override
    public String getName() {
        return Messages.getString(localeKeyForName);
    }

    @Override
    public String getHTMLDescription() {
        return htmlDescription;
    }

    @Override
    public ImageView getJavaFXIcon() {
        return ThemeIcon.TOOL_ATTENUATION_AREA.getToolSizedImageView();
    }

    @Override
    public ImageView getJavaFXIconSelected() {
        return ThemeIcon.TOOL_ATTENUATION_AREA_WHITE.getToolSizedImageView();
    }

    @Override
    public void mousePressed(MouseEvent event) {
        super.mousePressed(event);
        // A press with both buttons down falls through to the right-button branch, so any press
        // that involves the right button cancels the gesture.
        if (event.isLeftMouseButton() && !event.isRightMouseButton()) {
            eventHandler.mousePressed(pointFromEvent(event));
        } else if (event.isRightMouseButton()) {
            // Actions are deactivated before the reset, so any preview (for rectangles, the
            // candidate property) is cleared before the first state starts again.
            actions.deactivate();
            eventHandler.enterWaitingFirstPointState();
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        // Releases, moves and drags are forwarded whatever the button; the current state decides
        // whether they matter.
        eventHandler.mouseReleased(pointFromEvent(event));
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.isLeftMouseButton() && !event.isRightMouseButton()) {
            eventHandler.mouseClicked(pointFromEvent(event));
        } else if (event.isRightMouseButton()) {
            actions.deactivate();
            eventHandler.enterWaitingFirstPointState();
        }
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        eventHandler.mouseMoved(pointFromEvent(event));
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        eventHandler.mouseDragged(pointFromEvent(event));
    }

    /**
     * Converts the event's coordinates to doubles for the state machine's Point type.
     */
    private Point pointFromEvent(MouseEvent event) {
        com.sellenia.commons.geometry.Point point = event.getPoint();
        return new Point((double) point.getX(), (double) point.getY());
    }

    @Override
    public void activate() {
        super.activate();
        actions.activate();
    }

    @Override
    public void deactivate() {
        // Analytics are reported only when enabled for this tool and when at least one type has
        // been counted, so an unused session sends nothing.
        if (analyticsService.isEnabled(getUntranslatedName()) && !totalByType.isEmpty()) {
            TaskParams taskParams = new TaskParams.Builder()
                    .duration(stopWatch.getTime())
                    .totalByType(totalByType)
                    .build();
            analyticsService.onTask(getUntranslatedName(), null, taskParams);
        }
        super.deactivate();
        // Actions are deactivated after the base tool, so an unfinished preview is dropped when
        // the tool is switched away.
        actions.deactivate();
    }

    @Override
    public Optional<Node> getCompactOptionsNode(SettingsPanelController spController) {
        return Optional.of(attenuationAreaTypeSettingsView.createToolbarViewWithoutSelection(commandExecutor, Optional.of(spController)));
    }

    @Override
    public Node getComprehensiveOptionsNode(UpdateListener spController) {
        return attenuationAreaTypeSettingsView.createSettingsViewWithoutSelection(commandExecutor, spController, false);
    }

    @Override
    public void refreshCursor() {
        setCursor(ThemeIcon.CURSOR_ATTENUATION_AREA.getCursor());
    }

    @Override
    public String getLocaleKeyForToolName() {
        return localeKeyForName;
    }

    @Override
    public void toolDigitSubOption(int digit) {
        // A digit key selects a tool option through the area support, which receives null as its
        // second argument.
        areaBehaviorSupport.activateToolOption(digit, null);
    }
}
