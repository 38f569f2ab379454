/*
 * A map tool that runs one crop session. activate records the active tool name and the heatmap
 * type, switches to the empty heatmap type, blocks visualization updates and notifies the
 * controller. deactivate restores the saved heatmap type, hides the layer and unblocks the
 * updates. Mouse events are turned into model coordinates and passed to the controller, which also
 * decides between a hand cursor and the default one. The options bar holds rotate, reset, cancel
 * and confirm buttons whose actions run on the AWT thread. Cancel and confirm also get a callback
 * that reselects the earlier tool, or the edit tool if none was recorded.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.map.ToolSystemProxy;
import com.sellenia.sitesurvey.ui.map.UninitialisedClassVariableException;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.accesspoint.AnalyticsHandler;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

public class CropTool extends BaseTool {

  public static final String NAME = Messages.getString("CropTool.Name");
  private static final double HBOX_SPACING = 10;
  private static final int BUTTON_PREF_WIDTH = 60;
  private static final int ICON_SIZE = 16;
  private static final int BUTTON_BOX_TRANSLATE_Y = 1;
  private final LayerController controller;
  private final CropController cropController;

  private final MapPresentationModel mapPresentationModel;
  private final Node optionPane;
  private final HeatmapSystem heatmapSystem;
  /**
   * Null until the first activate; reselectPreviousTool then falls back to the edit tool.
   */
  private String previousToolName;
  private HeatmapType previousHeatmapType;
  /**
   * Set once in the constructor to the reselect callback, and handed to cancelCrop and
   * confirmCrop.
   */
  private Optional<Runnable> runWhenDone;

  public CropTool(LayerController controller, CropController cropController,
      MapPresentationModel mapPresentationModel, HeatmapSystem heatmapSystem,
      AnalyticsHandler analyticsHandler) {
    super(controller, analyticsHandler);
    this.controller = controller;
    this.cropController = cropController;
    this.mapPresentationModel = mapPresentationModel;
    optionPane = createOptionPane();
    this.heatmapSystem = heatmapSystem;
    runWhenDone = Optional.of(this::reselectPreviousTool);
  }

  private Node createOptionPane() {
    Pane pane = new Pane();
    HBox buttonBox = new HBox(HBOX_SPACING);
    ImageView image = IconManager.getIconAsSizedImageView("rotate_32x32.png", ICON_SIZE);
    Button rotate = new Button();
    rotate.setGraphic(image);
    // Button actions run on the JavaFX thread, so the work is handed to the AWT thread before the
    // controller is called.
    rotate.setOnAction(event -> SwingUtilitiesSellenia
        .runInAwtThread(
            () -> cropController.rotate()));

    Button reset = createButton(Messages.getString("CropTool.Reset"), cropController::reset);
    Button cancel =
        createButton(Messages.getString("CancelAction.Name"), () -> cropController.cancelCrop(runWhenDone));
    Button confirm = createButton(Messages.getString("CropTool.Confirm"),
        () -> cropController.confirmCrop(runWhenDone));
    buttonBox.getChildren().addAll(rotate, new Separator(Orientation.VERTICAL), reset, cancel, confirm);
    buttonBox.setAlignment(Pos.CENTER_LEFT);
    buttonBox.setTranslateY(BUTTON_BOX_TRANSLATE_Y);
    pane.getChildren().add(buttonBox);

    // The rotating flag can change on another thread, so disabling the buttons is posted to the
    // JavaFX thread. The whole bar stays disabled while the flag is true.
    cropController.isRotatingProperty().addListener((observable, oldValue,
        newValue) -> JavaFXUtil.runLaterInJfxThread(() -> buttonBox.setDisable(newValue)));

    return pane;
  }

  /**
   * The shared preferred width and Priority.ALWAYS let the text buttons split any extra width of
   * the box.
   */
  private Button createButton(String s, Runnable runnable) {
    Button button = new Button(s);
    button.setOnAction(
        e -> SwingUtilitiesSellenia.runInAwtThread(runnable));
    button.setPrefWidth(BUTTON_PREF_WIDTH);
    HBox.setHgrow(button, Priority.ALWAYS);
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
  public void activate() {
    // Read before this tool's own activation runs, so the session can return to it later.
    previousToolName = ToolSystemProxy.retrieveActiveToolName();
    previousHeatmapType = heatmapSystem.getTypeSelection().getSelectedObject();
    // Crop runs with the empty heatmap type, and deactivate puts back the type saved on the line
    // above.
    heatmapSystem.selectEmptyHeatmapType();
    setShouldBlockVisualizationUpdates(true);
    super.activate();
    cropController.toolActivated();

  }


  @Override
  public void deactivate() {
    // If activate never ran, the saved type is still null and is passed on as null.
    heatmapSystem.getTypeSelection().selectHeatmapType(previousHeatmapType);
    super.deactivate();
    // The plugin binds this controller to the crop layer's visibility, so this call hides the
    // overlay.
    controller.setLayerVisible(false);
    setShouldBlockVisualizationUpdates(false);

  }


  @Override
  public void enableTemporaryEditTool() {
    // Disabled in this case
  }


  @Override
  public void disableTemporaryEditTool() {
    // Disabled in this case
  }

  private void reselectPreviousTool() {
    try {
      // Falls back to the edit tool when no earlier tool name was recorded.
      ToolSystemProxy.getToolSystemProxy()
          .selectToolByName(previousToolName != null ? previousToolName : EditTool.TOOL_NAME);
    } catch (UninitialisedClassVariableException e) {
      // On failure the trace is only printed, and no tool is selected.
      e.printStackTrace();
    }
  }

  @Override
  public void mousePressed(MouseEvent event) {
    super.mousePressed(event);
    // Only a left-button press selects, while a release of any button is forwarded to the
    // controller.
    if (event.isLeftMouseButton()) {
      cropController
          .select(mapPresentationModel.convertToModel(event.getPoint()));
    }

  }

  @Override
  public void mouseReleased(MouseEvent event) {
    cropController.release(mapPresentationModel.convertToModel(event.getPoint()));
  }

  @Override
  public void mouseDragged(MouseEvent event) {
    if (event.isLeftMouseButton()) {
      cropController.dragTo(mapPresentationModel
          .convertToModel(event.getPoint()));
    }
  }

  @Override
  public void mouseMoved(MouseEvent event) {
    // Shows a hand over a crop handle, and hasValidPosition applies the same test.
    if (cropController.nodeIsUnder(mapPresentationModel.convertToModel(event.getPoint()))) {
      setCursor(Cursor.HAND);
    } else {
      setCursor(Cursor.DEFAULT);
    }

  }

  @Override
  public void mouseExited(MouseEvent event) {
    setCursor(Cursor.DEFAULT);
  }

  @Override
  public Optional<Node> getOptionsNode() {
    return Optional.of(optionPane);
  }

  public boolean hasValidPosition(MouseEvent event) {
    return cropController.nodeIsUnder(mapPresentationModel.convertToModel(event.getPoint()));
  }

  @Override
  public void allowsDeactivating(Consumer<Boolean> userAllows) {
    // The answer arrives later, on the JavaFX thread, not before this method returns.
    JavaFXUtil.runLaterInJfxThread(
        () -> userAllows.accept(cropController.allowsDeactivation()));
  }

  public void setParentWindow(WindowContext parentWindow) {
    cropController.setParent(parentWindow);
  }
}
