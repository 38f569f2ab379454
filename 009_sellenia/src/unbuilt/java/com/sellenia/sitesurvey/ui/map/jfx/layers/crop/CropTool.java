/*
 * A map tool for cropping. On activation it records the active tool and heatmap type, switches to
 * the empty heatmap and blocks visualization updates. It then converts mouse points to map model
 * coordinates and forwards presses, drags and releases to a CropController. A toolbar box offers
 * rotate, reset, cancel and confirm, and it is disabled while the controller reports rotation.
 * Cancel and confirm give the controller a callback that reselects the recorded tool, and
 * deactivation restores the heatmap type, hides the layer and unblocks updates.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.map.ToolSystemProxy;
import com.sellenia.sitesurvey.ui.map.UninitialisedClassVariableException;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.support.ReportingHooks;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.BaseTool;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

public class CropTool extends BaseTool {

    private static final double HBOX_SPACING = 10.0;
    private static final double PADDING_REGION_WIDTH = 15.0;
    private static final int BUTTON_PREF_WIDTH = 70;
    private static final int ICON_SIZE = 16;
    private static final int BUTTON_BOX_TRANSLATE_Y = 1;

    private static final String CROP_TOOL_NAME_LOCALE_KEY = "CropTool.Name";
    public static final String NAME = Messages.getString(CROP_TOOL_NAME_LOCALE_KEY);
    private final LayerController controller;
    private final CropController cropController;
    private final MapPresentationModel mapPresentationModel;
    private final HBox optionBox;
    private final HeatmapSystem heatmapSystem;
    /**
     * Always holds reselectPreviousTool; the controller receives it on cancel or confirm and
     * decides when to run it.
     */
    private final Optional<Runnable> runWhenDone;
    /**
     * Both fields stay null until activate fills them; deactivate and reselectPreviousTool read
     * them afterwards.
     */
    private String previousToolName;
    private HeatmapType previousHeatmapType;

    public CropTool(
        LayerController controller,
        CropController cropController,
        MapPresentationModel mapPresentationModel,
        HeatmapSystem heatmapSystem,
        ReportingHooks reportingHooks) {

        super(controller, reportingHooks);
        this.controller = controller;
        this.cropController = cropController;
        this.mapPresentationModel = mapPresentationModel;
        // Runs before runWhenDone is assigned. This is harmless because the button lambdas read
        // the field only when clicked, and by then the constructor has finished.
        optionBox = createOptionPane();
        this.heatmapSystem = heatmapSystem;
        runWhenDone = Optional.of(this::reselectPreviousTool);
    }

    private HBox createOptionPane() {
        HBox box = new HBox(HBOX_SPACING);
        box.setMaxHeight(38.0);
        box.setAlignment(Pos.CENTER);
        box.setTranslateY(BUTTON_BOX_TRANSLATE_Y);

        ImageView icon = ThemeIcon.MAP_ROTATE.getImageView(ICON_SIZE);
        Button rotateButton = new Button();
        rotateButton.setPrefWidth(BUTTON_PREF_WIDTH);
        JavaFXStyle.styleButton(rotateButton, true, "button-toolbar-opaque");
        rotateButton.setGraphic(icon);
        rotateButton.setOnAction(e -> cropController.rotate());

        Button resetButton = createButton(Messages.getString("CropTool.Reset"), cropController::reset);
        Button cancelButton = createButton(Messages.getString("CancelAction.Name"), () -> cropController.cancelCrop(runWhenDone));
        Button confirmButton = createButton(Messages.getString("CropTool.Confirm"), () -> cropController.confirmCrop(runWhenDone));

        box.getChildren().addAll(rotateButton, createPaddingRegion(), resetButton, cancelButton, createPaddingRegion(), confirmButton);

        // The disable is posted through runLaterInJfxThread, so the box is only changed on the
        // JavaFX thread whichever thread flips the property.
        cropController.isRotatingProperty()
            .addListener((observable, oldValue, newValue) ->
                JavaFXUtil.runLaterInJfxThread(() -> box.setDisable(newValue))
            );

        return box;
    }

    private Node createPaddingRegion() {
        Region padding = new Region();
        // Acts as a gap: with the box spacing of 10 on each side, the visible distance between
        // neighbouring buttons becomes 10 + 15 + 10 = 35.
        padding.setPrefSize(PADDING_REGION_WIDTH, 1);
        return padding;
    }

    private Button createButton(String buttonText, Runnable buttonAction) {
        Button button = new Button(buttonText);
        JavaFXStyle.styleButton(button, true);
        button.setOnAction(e -> buttonAction.run());
        button.setPrefWidth(BUTTON_PREF_WIDTH);

        return button;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void refreshCursor() {
        setCursor(Cursor.DEFAULT);
    }

    @Override
    public ImageView getJavaFXIconSelected() {
        return null;
    }

    @Override
    public void activate() {
        // Both values must be captured before selectEmptyHeatmapType; otherwise the stored type
        // would be the empty one and deactivate would restore that.
        previousToolName = ToolSystemProxy.retrieveActiveToolName();
        previousHeatmapType = heatmapSystem.getTypeSelection().getSelectedObject();
        heatmapSystem.selectEmptyHeatmapType();
        setShouldBlockVisualizationUpdates(true);
        super.activate();
        cropController.toolActivated();
    }

    @Override
    public void deactivate() {
        // Puts back the type saved in activate, before the base deactivation hides the layer and
        // updates are unblocked again.
        heatmapSystem.getTypeSelection().selectHeatmapType(previousHeatmapType);
        super.deactivate();
        controller.setLayerVisible(false);
        setShouldBlockVisualizationUpdates(false);
    }

    private void reselectPreviousTool() {
        try {
            // Falls back to the edit tool when no tool name was recorded. A missing proxy is only
            // printed, so the crop tool then stays selected.
            ToolSystemProxy.getToolSystemProxy().selectToolByName(previousToolName != null ? previousToolName : EditTool.TOOL_NAME);
        } catch (UninitialisedClassVariableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        // Only the left button starts a selection, while mouseReleased forwards a release for any
        // button.
        if (e.isLeftMouseButton()) {
            cropController.select(mapPresentationModel.convertToModel(e.getPoint()));
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        cropController.release(mapPresentationModel.convertToModel(e.getPoint()));
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (e.isLeftMouseButton()) {
            cropController.dragTo(mapPresentationModel.convertToModel(e.getPoint()));
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        var positionInMap = mapPresentationModel.convertToModel(e.getPoint());
        // Shows the hand cursor only when a crop node lies under the pointer, using the same test
        // as hasValidPosition.
        if (cropController.nodeIsUnder(positionInMap)) {
            setCursor(Cursor.HAND);
        } else {
            setCursor(Cursor.DEFAULT);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        setCursor(Cursor.DEFAULT);
    }

    @Override
    public Optional<Node> getCompactOptionsNode(SettingsPanelController settingsPanelController) {
        return Optional.of(optionBox);
    }

    /**
     * Returns the same box instance as the overriding method, without needing a settings panel.
     */
    public Node getCompactOptionsNode() {
        return optionBox;
    }

    public boolean hasValidPosition(MouseEvent e) {
        return cropController.nodeIsUnder(mapPresentationModel.convertToModel(e.getPoint()));
    }

    @Override
    public void allowsDeactivating(Consumer<Boolean> allowCallback) {
        // The answer is delivered later on the JavaFX thread, so callers must act inside the
        // callback and not expect a result on return.
        JavaFXUtil.runLaterInJfxThread(() -> allowCallback.accept(cropController.allowsDeactivation()));
    }

    public void setParentWindow(WindowContext parentWindow) {
        cropController.setParent(parentWindow);
    }

    @Override
    public String getLocaleKeyForToolName() {
        return CROP_TOOL_NAME_LOCALE_KEY;
    }

}
