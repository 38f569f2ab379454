/*
 * Turns mouse input on the map into calls on an AreaToolBehavior that draws one area at a time,
 * and reports tool usage to the analytics hooks. A left press starts an area when none is open and
 * otherwise adds a vertex on a single click; mouse moves and left drags steer the floating last
 * vertex; a right press, a right click or a double click ends the open area. Whether the snapper
 * is used is decided by isSnapEnabled for each event. Deactivation reports the collected counts,
 * closes any open area and clears the snap indicator, while both options panels come from the
 * optional settings view.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.UndoManager;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.ui.tool.VisualizationControl;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

public class AreaTool<A> extends BaseTool {

    /**
     * Builds both options panels; when empty, the compact panel is Optional.empty() and the
     * comprehensive panel is null.
     */
    private final Optional<AttenuativeElementTypeSettingsView<?, A>> settingsPanelNodeFactory;

    private final CommandHistory commandExecutor;
    private final AreaToolBehavior<A> behavior;

    private final String localeKeyForName;
    private final String htmlDescription;
    private final ThemeIcon icon;
    private final ThemeIcon iconSelected;
    private final ThemeIcon cursor;

    public AreaTool(AreaToolBehavior<A> behavior, LayerController layerController,
                    String localeKeyForName, String htmlDescription, ThemeIcon icon, ThemeIcon iconSelected, ThemeIcon cursor, ReportingHooks analyticsService) {
        // The shorter constructor has no settings view and gives the tool its own fresh
        // UndoManager as command history.
        this(behavior, layerController, localeKeyForName, htmlDescription, icon, iconSelected, cursor, Optional.empty(), analyticsService, new UndoManager());
    }
    public AreaTool(AreaToolBehavior<A> behavior, LayerController layerController,
                    String localeKeyForName, String htmlDescription, ThemeIcon icon, ThemeIcon iconSelected, ThemeIcon cursor,
                    Optional<AttenuativeElementTypeSettingsView<?, A>> settingsPanelNodeFactory, ReportingHooks analyticsService, CommandHistory commandExecutor) {
        super(layerController, analyticsService);
        this.behavior = behavior;
        this.localeKeyForName = localeKeyForName;
        this.htmlDescription = htmlDescription;
        this.icon = icon;
        this.iconSelected = iconSelected;
        this.settingsPanelNodeFactory = settingsPanelNodeFactory;
        this.commandExecutor = commandExecutor;
        this.cursor = cursor;

        // A null cursor leaves the cursor inherited from BaseTool in place; refreshCursor applies
        // the same rule.
        if (cursor != null) {
            this.setCursor(cursor.getCursor());
        }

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
        return icon.getToolSizedImageView();
    }

    @Override
    public ImageView getJavaFXIconSelected() {
        return iconSelected.getToolSizedImageView();
    }

    @Override
    public void activate() {
        super.activate();
        // The behavior gets the visualization control after base activation, so it can block and
        // unblock visualization updates while an area is being drawn.
        this.behavior.setVisualizationControl(getVisualizationControl());
    }

    @Override
    public void deactivate() {
        // A task is reported only when analytics is enabled for this tool and at least one
        // component count was recorded, with the stopwatch time as its duration.
        if(analyticsService.isEnabled(getUntranslatedName())) {
            if (totalByType != null && !totalByType.isEmpty()) {
                TaskParams params = new TaskParams.Builder()
                        .duration(stopWatch.getTime())
                        .totalByType(totalByType)
                        .build();
                analyticsService.onTask(getUntranslatedName(), null, params);
            }
        }
        super.deactivate();
        // An area still open when the tool is switched away is ended here, so it is either
        // completed or rolled back instead of staying half drawn.
        if (behavior.isAreaStarted()) {
            behavior.endArea();
        }
        behavior.deactivate();
    }

    protected Point<Double> findClosestPointTo(MouseEvent e) {
        Point<Double> mouseLocation = e.getPoint();
        boolean snapEnabled = isSnapEnabled(e);

        return behavior.findClosestPointTo(mouseLocation, snapEnabled);
    }


    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);

        // The right button is checked first; a right press with no open area does nothing.
        if(e.isRightMouseButton() && behavior.isAreaStarted()) {
            behavior.endArea();
            trackUsage();
        }else if (e.isLeftMouseButton()) {
            Point<Double> mouseLocation = e.getPoint();
            boolean snapEnabled = isSnapEnabled(e);
            if (!behavior.isAreaStarted()) {
                behavior.addNewPoint(mouseLocation, snapEnabled);
            } else if(e.isSingleClick()) {
                behavior.continueArea(mouseLocation, snapEnabled);
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Ending is guarded by isAreaStarted, so after a right press has already ended the area in
        // mousePressed, the following click does not end it a second time.
        if((e.isRightMouseButton() || e.isDoubleClick())  && behavior.isAreaStarted()) {
            behavior.endArea();
            trackUsage();
        }
    }

    private void trackUsage() {
        if (behavior.trackUsage()) {
            // Usage is counted only after a valid area was completed. For the freeform attenuation
            // locale key, compared case-insensitively, the count goes under the support's selected
            // type; every other tool counts under its untranslated name.
            if(!"AttenuationAreaPlugin.AttenuationAreaToolNameFreeform".equalsIgnoreCase(getLocaleKeyForToolName())) {
                incrementComponentCount(getUntranslatedName());
            } else {
                incrementComponentCount(behavior.getAreaBehaviorSupport().getSelectedType());
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if(e.isLeftMouseButton()) {
            Point<Double> mouseLocation = e.getPoint();
            boolean snapEnabled = isSnapEnabled(e);

            // Only left drags move the floating vertex, whereas mouseMoved moves it on any
            // movement.
            behavior.updateLastPoint(mouseLocation, snapEnabled);
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point<Double> mouseLocation = e.getPoint();
        boolean snapEnabled = isSnapEnabled(e);

        behavior.updateLastPoint(mouseLocation, snapEnabled);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Leaving the map only clears the snap indicator through the behavior; an open area stays
        // open.
        behavior.deactivate();
    }

    @Override
    public void setVisualizationControl(VisualizationControl visualizationControl) {
        super.setVisualizationControl(visualizationControl);
        behavior.setVisualizationControl(visualizationControl);
    }

    @Override
    public Optional<Node> getCompactOptionsNode(SettingsPanelController panelController) {
        if (settingsPanelNodeFactory.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(settingsPanelNodeFactory.get().createToolbarViewWithoutSelection(
                    commandExecutor,
                    Optional.of(panelController)));
        }
    }

    @Override
    public Node getComprehensiveOptionsNode(UpdateListener sequentialUpdateExecutionRunner) {
        // Gives null rather than an empty Optional when no settings view was supplied.
        return settingsPanelNodeFactory.map(factory -> factory.createSettingsViewWithoutSelection(commandExecutor, sequentialUpdateExecutionRunner, false)).orElse(null);
    }

    @Override
    public void refreshCursor() {
        if (cursor != null) {
            this.setCursor(cursor.getCursor());
        }
    }

    @Override
    public String getLocaleKeyForToolName() {
        return localeKeyForName;
    }

    @Override
    public void toolDigitSubOption(int number) {
        // Digit keys are forwarded together with the current area, which is null when no area is
        // being drawn.
        behavior.activateToolOption(number);
    }

}
