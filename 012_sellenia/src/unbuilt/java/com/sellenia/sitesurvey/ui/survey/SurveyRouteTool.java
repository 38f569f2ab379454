/*
 * Lets the user record a survey route on a map layer while a scanning device is active. Left
 * clicks add route points, mouse movement updates a candidate point, and a right click, Enter or
 * Space ends recording through the shared SurveyRouteBehavior. A listener on ScanningStatus stops
 * recording and the route graphics when scanning stops during a recording; any other status update
 * starts the graphics mapper. Activation shows the layer and starts the mapper. Deactivation stops
 * recording and the mapper, then turns off GPS observation collecting.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.scanning.ScanningStatus;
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

    /**
     * Display name from the message bundle, also returned by getName.
     */
    public static final String NAME = Messages.getString("SurveyRouteTool.Name");

    private         SurveyRouteBehavior                 behavior;
    private final   ActiveRecordingRouteGraphicsMapper  activeRecordingRouteGraphicsMapper;
    private final   ScanningStatus                      scanningStatus;
    private final   LayerController                     layerController;
    private         SurveyToolOptionsController         surveyToolOptionsController;


    public SurveyRouteTool(SurveyRouteBehavior behavior,
            ActiveRecordingRouteGraphicsMapper activeRecordingRouteGraphicsMapper,
            ScanningStatus scanningStatus, LayerController layerController,
            AccessPointPositionEstimator accessPointPositionEstimator,
            GpsSurveyController gpsSurveyController) {
        this.behavior = behavior;
        this.activeRecordingRouteGraphicsMapper = activeRecordingRouteGraphicsMapper;
        this.scanningStatus = scanningStatus;
        this.layerController = layerController;
        // The estimator and GPS controller are used only to build this options panel and are not
        // kept as fields.
        this.surveyToolOptionsController = new SurveyToolOptionsController(
                accessPointPositionEstimator, gpsSurveyController);


        // Registered at construction, so scanning status changes affect recording even while the
        // tool is not active.
        scanningStatus.addUpdateListener(createScanningStatusListener(activeRecordingRouteGraphicsMapper, scanningStatus));
    }

    private UpdateListener createScanningStatusListener(final ActiveRecordingRouteGraphicsMapper activeRecordingRouteGraphicsMapper, final ScanningStatus scanningStatus) {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Only "scanning ended while recording" stops things. Scanning starting, or any
                // update while not recording, calls start() on the mapper again.
                if (!scanningStatus.isScanning() && behavior.getSurveyRecorder().isRecording()) {
                    stopRecording();
                } else {
                    activeRecordingRouteGraphicsMapper.start();
                }
            }
        };
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // This check runs before the scanning check, so an expired feature shows its dialog even
        // when no device is scanning.
        if (FeatureManager.getInstance().isDisabled("Survey Tool")) {
            EvaluationMode.openTimedoutFeatureDialog(Messages.getString("SurveyRouteTool.EvaluationTimeoutMessage"));
            return;
        }

        if (!scanningStatus.isScanning()) {
            return;
        }

        // Double-click presses neither add a point nor stop recording.
        if (e.isDoubleClick()) {
            return;
        }

        // While GPS observations are being collected, mouse presses do not place route points.
        if (behavior.getSurveyRecorder().isGpsObservationCollectingEnabled()) {
            return;
        }

        // Forces the route layer on so the point added below is visible.
        if (!layerController.isLayerVisible()) {
            layerController.setLayerVisible(true);
        }

        if (e.isLeftMouseButton()) {
            behavior.addRoutePoint(e.getPoint());
        } else if (e.isRightMouseButton()) {
            // Stops only the recorder; unlike stopRecording, the graphics mapper keeps running.
            behavior.stopSurveyRecording();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (!scanningStatus.isScanning()) {
            return;
        }

        // The candidate point is tracked only during an active recording with no GPS collecting.
        if (!behavior.getSurveyRecorder().isRecording()) {
            return;
        }

        if (behavior.getSurveyRecorder().isGpsObservationCollectingEnabled()) {
            return;
        }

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
        if (!scanningStatus.isScanning()) {
            // A new cursor image is built on every call while not scanning. The icon is drawn into
            // the top-left of a 32x32 ARGB buffer with the hotspot at 0,0.
            Image cursor = IconManager.getIconAsImage("no_device_cursor_24x24.png");
            BufferedImage bufferedImage = new BufferedImage(32, 32, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D g2 = bufferedImage.createGraphics();
            g2.drawImage(cursor, 0, 0, null);
            g2.dispose();
            return Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(0,0), "No device");
        }
        return Cursor.getDefaultCursor();
    }

    @Override
    public Component getOptionsComponent() {
        return surveyToolOptionsController.getComponent();
    }

    @Override
    public void activate() {
        super.activate();

        layerController.setLayerVisible(true);
        activeRecordingRouteGraphicsMapper.start();
    }

    @Override
    public void deactivate() {
        super.deactivate();

        // Stops both the recorder and the mapper before GPS collecting is disabled, so no
        // recording survives a tool switch.
        stopRecording();
        behavior.getSurveyRecorder().setGpsObservationCollectingEnabled(false);
    }

    private void stopRecording() {
        behavior.stopSurveyRecording();
        activeRecordingRouteGraphicsMapper.stop();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Keyboard counterpart of the right click; other keys are ignored.
        if (e.getKeyCode() == KeyEvent.VK_ENTER ||
                e.getKeyCode() == KeyEvent.VK_SPACE) {
            behavior.stopSurveyRecording();
        }
    }

    @Override
    public SelectToolAction createSelectAction(ToolContext toolContext) {
        SelectToolAction selectToolAction = super.createSelectAction(toolContext);
        // The animator is bound to the recorder and this action and is started before the action
        // is handed out.
        SurveyActionAnimator animator = new SurveyActionAnimator(behavior.getSurveyRecorder(), selectToolAction);
        animator.start();
        return selectToolAction;
    }

}
