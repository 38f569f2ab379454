/*
 * Map tool for recording a survey route with mouse and keyboard. While scanning is active, left
 * clicks add route points and pass the click to surveyView, right clicks stop recording, and mouse
 * moves during a recording update the route point candidate. Enter or Space also stop recording,
 * and every route action goes through the shared SurveyRouteBehavior. A scanning-status listener,
 * together with activate and deactivate, starts and stops the active-route mapper, and the cursor
 * shows a custom no-device image while scanning is off.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.scanning.ScanningStatus;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.EvaluationMode;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.ui.tool.SelectToolAction;
import com.sellenia.ui.tool.ToolContext;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public class SurveyRouteTool extends BaseTool {

    public static final String NAME = Messages.getString("SurveyRouteTool.Name");

    private final SurveyRouteBehavior behavior;
    private final ActiveRecordingRouteGraphicsMapper activeRecordingRouteGraphicsMapper;
    private final ScanningStatus scanningStatus;
    private final LayerController layerController;
    private final SurveyToolOptionsController surveyToolOptionsController;
    private final SurveyRecorder surveyRecorder;
    private final SurveyView surveyView;

    public SurveyRouteTool(SurveyRouteBehavior behavior, ActiveRecordingRouteGraphicsMapper activeRecordingRouteGraphicsMapper,
            ScanningStatus scanningStatus, LayerController layerController, AccessPointPositionEstimator accessPointPositionEstimator,
            GpsSurveyController gpsSurveyController, SurveyRecorder surveyRecorder, SurveyView surveyView) {
        this.behavior = behavior;
        this.activeRecordingRouteGraphicsMapper = activeRecordingRouteGraphicsMapper;
        this.scanningStatus = scanningStatus;
        this.layerController = layerController;
        this.surveyRecorder = surveyRecorder;
        // The options controller is built here from the estimator and the GPS controller, neither
        // of which is kept as a field.
        this.surveyToolOptionsController = new SurveyToolOptionsController(accessPointPositionEstimator, gpsSurveyController);

        // Registered in the constructor, so scanning changes are handled from construction on,
        // even while the tool is not active.
        scanningStatus.addUpdateListener(createScanningStatusListener(activeRecordingRouteGraphicsMapper, scanningStatus));
        this.surveyView = surveyView;
    }

    private UpdateListener createScanningStatusListener(final ActiveRecordingRouteGraphicsMapper activeRecordingRouteGraphicsMapper,
            final ScanningStatus scanningStatus) {
        return new UpdateListener() {

            // A recording in progress is stopped when scanning stops
            @Override
            public void stateUpdated() {
                // Example: scanning off with a recording running stops the recording; scanning off
                // with nothing recording, or scanning on, starts the active-route mapper.
                if (scanningStatus.isScanning() || !surveyRecorder.isRecording()) {
                    activeRecordingRouteGraphicsMapper.start();
                } else {
                    stopRecording();
                }
            }
        };
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Checked first, so a disabled feature shows the timeout dialog even when scanning is off.
        if (FeatureManager.getInstance().isDisabled("Survey Tool")) {
            EvaluationMode.openTimedoutFeatureDialog(Messages.getString("SurveyRouteTool.EvaluationTimeoutMessage"));
            return;
        }

        if (!scanningStatus.isScanning())
            return;

        // Double clicks return early and add no point.
        if (e.isDoubleClick()) {
            return;
        }

        // While GPS observation collecting is enabled, mouse clicks do not change the route.
        if (surveyRecorder.isGpsObservationCollectingEnabled())
            return;

        // A click makes a hidden survey layer visible before the route changes.
        if (!layerController.isLayerVisible()) {
            layerController.setLayerVisible(true);
        }

        // Left click adds a point at the event's map point; right click stops recording; other
        // buttons change nothing.
        if (e.isLeftMouseButton()) {
            behavior.addRoutePoint(e.getPoint());
        } else if (e.isRightMouseButton()) {
            behavior.stopSurveyRecording();
        }
        // surveyView gets the AWT point rather than the point given to the behavior, and only for
        // left clicks.
        if (e.isLeftMouseButton()) {
            surveyView.maintainVisible(e.getAwtMouseEventPoint());
        }

    }

    @Override
    public void mouseMoved(MouseEvent e) {

        // Candidate updates need scanning on, a recording in progress and GPS collecting off.
        if (!scanningStatus.isScanning())
            return;

        if (!surveyRecorder.isRecording())
            return;

        if (surveyRecorder.isGpsObservationCollectingEnabled())
            return;

        behavior.updateRoutePointCandidate(e.getPoint());
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("SurveyRouteTool.Description");
    }

    @Override
    public Icon getIcon() {
        return IconManager.getIcon("record_off.gif");
    }

    @Override
    public Cursor getCursor() {

        // Each call while not scanning builds a new 32x32 cursor with the icon drawn at the
        // top-left and the hotspot at (0, 0).
        if (!scanningStatus.isScanning()) {
            Image cursor = IconManager.getIconAsImage("no_device_cursor_24x24.png");

            BufferedImage bufferedImage = new BufferedImage(32, 32, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D g2 = bufferedImage.createGraphics();
            g2.drawImage(cursor, 0, 0, null);
            g2.dispose();
            return Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(0, 0), "No device");
        }
        return Cursor.getDefaultCursor();
    }

    @Override
    public Component getOptionsComponent() {
        return surveyToolOptionsController.getComponent();
    }

    @Override
    public void activate() {
        // Activation shows the survey layer and starts the active-route mapper.
        super.activate();
        layerController.setLayerVisible(true);
        activeRecordingRouteGraphicsMapper.start();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // After the recording and the mapper are stopped, GPS observation collecting is switched
        // off so it does not stay on after the tool is left.
        stopRecording();
        surveyRecorder.setGpsObservationCollectingEnabled(false);
    }

    /**
     * Shared by deactivate and the scanning listener: ends the recording through the behavior,
     * then stops the active-route mapper.
     */
    private void stopRecording() {
        behavior.stopSurveyRecording();
        activeRecordingRouteGraphicsMapper.stop();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Enter and Space stop recording without the scanning and GPS checks that the mouse
        // handlers apply.
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
            behavior.stopSurveyRecording();
        }
    }

    @Override
    public SelectToolAction createSelectAction(ToolContext toolContext) {
        SelectToolAction selectToolAction = super.createSelectAction(toolContext);

        // The animator gets the recorder and the select action, and it is started before the
        // action is returned.
        SurveyActionAnimator animator = new SurveyActionAnimator(surveyRecorder, selectToolAction);
        animator.start();

        return selectToolAction;
    }

}
