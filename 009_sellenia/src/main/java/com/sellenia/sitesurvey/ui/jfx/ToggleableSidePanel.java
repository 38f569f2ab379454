/*
 * Builds a collapsible, drag-resizable side panel: an outer pane holds a clipped row of a thin
 * resize handle, a toggle strip and the caller's content. The open width lives in one property,
 * and its listener writes the outer pane width, the row width and the width events. Opening or
 * closing flips a flag whose listeners swap the outer width between that stored width and the
 * toggle strip width, and update the arrow and vertical label. Mouse handlers on the handle and
 * the toggle share drag state, so a drag on the handle changes the width and a plain click on the
 * toggle opens or closes the panel.
 */
package com.sellenia.sitesurvey.ui.jfx;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.ThemeIcon;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.transform.Transform;

public class ToggleableSidePanel {

    /**
     * Bounds that setWidth clamps every requested width to, including widths reached by dragging.
     */
    private static final double PANEL_WIDTH_MAX = 800;
    private static final double PANEL_WIDTH_MIN = 250;

    private static final double RESIZE_HANDLE_WIDTH = 2;
    private static final double TOGGLE_PANEL_WIDTH = 14;
    private static final double TOGGLE_PANEL_HEIGHT = 45;
    private static final double CONTENT_WIDTH_DEFAULT = 480;
    /**
     * The open width covers content, handle and toggle strip: 480 + 2 + 14 = 496.
     */
    private static final double PANEL_WIDTH_DEFAULT = CONTENT_WIDTH_DEFAULT + RESIZE_HANDLE_WIDTH + TOGGLE_PANEL_WIDTH;

    public static final Font TOGGLE_BAR_FONT = ESSFont.REGULAR.getJFXFont(11);

    private static final Image ARROW = ThemeIcon.TOGGLE_ARROW.getImage();
    private static final int ARROW_GAP = 8;
    private static final double ARROW_SCALE = 0.25;

    private final ImageView toggleImageView = new ImageView(ARROW);

    private final SimpleBooleanProperty panelOpenProperty = new SimpleBooleanProperty(true);

    /**
     * Width of the open panel; it is kept while closed so that reopening restores it.
     */
    private final SimpleDoubleProperty currentWidthProperty = new SimpleDoubleProperty(PANEL_WIDTH_DEFAULT);

    private final UpdateSupport panelWidthChangedSupport = new UpdateSupport();
    private final UpdateSupport contentWidthChangedSupport = new UpdateSupport();

    private final HBox box;
    private final Pane panel;
    private final Pane resizeHandle;
    private final Pane toggle;

    /**
     * Set by any drag on the handle and cleared on release; it stops a release on the toggle from
     * toggling after a drag.
     */
    private boolean isDragging = false;
    private double dragOriginX = Double.NaN;
    /**
     * True only while togglePanel flips the open state, so setPanelOpen calls made by toggle
     * listeners are ignored.
     */
    private boolean toggling = false;

    private Text toggleText;

    public ToggleableSidePanel() {
        panel = new Pane();
        usePrefSize(panel);
        panel.setPrefSize(PANEL_WIDTH_DEFAULT, 400);

        // Handle and toggle must exist before createPanelBox adds them to the row, and the row
        // before setupClip clips it.
        resizeHandle = createResizeHandle();
        toggle = createPanelToggle();

        setupPanelToggleAndResize();
        box = createPanelBox();
        setupClip();

        setupListeners();
    }

    private Pane createResizeHandle() {
        Pane resizeHandle = new Pane();
        resizeHandle.getStyleClass().add("panel-resize-handle");
        usePrefSize(resizeHandle);
        resizeHandle.setPrefSize(RESIZE_HANDLE_WIDTH, TOGGLE_PANEL_HEIGHT);
        return resizeHandle;
    }

    private Pane createPanelToggle() {
        toggleImageView.setScaleX(ARROW_SCALE);
        toggleImageView.setScaleY(ARROW_SCALE);

        // The arrow is drawn as is while open and mirrored while closed.
        toggleImageView.setNodeOrientation(panelOpenProperty.get()?
                NodeOrientation.LEFT_TO_RIGHT: NodeOrientation.RIGHT_TO_LEFT);
        panelOpenProperty.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            toggleImageView.setNodeOrientation(newValue?
                    NodeOrientation.LEFT_TO_RIGHT: NodeOrientation.RIGHT_TO_LEFT);
            toggleText.setVisible(!newValue);
        });

        // Unmanaged, so the VBox does not place the arrow and text; their layout positions are set
        // by hand below.
        toggleImageView.setManaged(false);
        // Scaling works about the image centre, so x = 7 - w/2 centres it on the 14-wide strip,
        // and the y below puts the scaled image's top 8 px down.
        toggleImageView.setLayoutX(TOGGLE_PANEL_WIDTH / 2.0 - ARROW.getWidth() / 2.0);
        // Scaling keeps the image centered, so shift up by the part of the half height lost to scaling
        toggleImageView.setLayoutY(ARROW_GAP + ARROW.getHeight() / 2.0 * (ARROW_SCALE - 1.0));

        toggleText = new Text();
        toggleText.setVisible(!panelOpenProperty.get());
        toggleText.getStyleClass().add("panel-toggle");
        toggleText.setFont(TOGGLE_BAR_FONT);
        toggleText.setTextOrigin(VPos.BOTTOM);
        toggleText.setManaged(false);
        toggleText.setLayoutX(TOGGLE_PANEL_WIDTH);
        // Places the label's bottom origin one gap (8 px) below the quarter-size arrow.
        toggleText.setLayoutY(ARROW_GAP*2 + ARROW.getHeight() * ARROW_SCALE);

        VBox toggle = new VBox(toggleImageView, toggleText);
        toggle.getStyleClass().add("panel-toggle");
        toggle.setPrefSize(TOGGLE_PANEL_WIDTH, TOGGLE_PANEL_HEIGHT);

        return toggle;
    }

    private void setupPanelToggleAndResize() {
        resizeHandle.setOnMousePressed(e -> controlMousePressed(e));
        resizeHandle.setOnMouseDragged(e -> controlMouseDragged(e));
        resizeHandle.setOnMouseReleased(e -> controlMouseReleased(e));

        toggle.setOnMousePressed(e -> controlMousePressed(e));
        // A click toggles the panel only if no drag was recorded since the press; the shared
        // release handler then clears the drag state.
        toggle.setOnMouseReleased(e -> {
            if (!isDragging) {
                togglePanel();
            }
            controlMouseReleased(e);
        });
    }

    private void controlMousePressed(MouseEvent e) {
        if (MouseButton.PRIMARY.equals(e.getButton())) {
            if (e.getSource() instanceof Node) {
                ((Node) e.getSource()).requestFocus();
            }
            // Scene coordinates are used so the origin stays valid while the handle itself moves
            // with the width.
            dragOriginX = e.getSceneX();
        }
    }

    private void controlMouseDragged(MouseEvent e) {
        isDragging = true;

        if (isPanelOpen() && dragOriginX != Double.NaN) {
            double currentX = e.getSceneX();
            // The handle sits on the panel's left edge, so dragging left widens it: origin 1000,
            // cursor 990, width 480 gives 490.
            double diffX = dragOriginX - currentX;
            double newWidth = currentWidthProperty.get() + diffX;
            // A step past the limits is dropped and the origin is kept, so the next step is
            // measured from the last accepted position.
            if (newWidth <= PANEL_WIDTH_MAX && newWidth >= PANEL_WIDTH_MIN) {
                dragOriginX = currentX;
                setWidth(newWidth);
            }
        }
    }

    private void controlMouseReleased(MouseEvent e) {
        dragOriginX = Double.NaN;
        isDragging = false;
    }

    private HBox createPanelBox() {
        HBox box = new HBox();
        // The row keeps the full open width even while closed; the clip shows only the part inside
        // the outer pane.
        box.setStyle("-fx-background-color: -background-color;");
        usePrefSize(box);
        followRegionHeight(box, panel);
        box.setPrefWidth(PANEL_WIDTH_DEFAULT);
        box.setAlignment(Pos.CENTER_LEFT);

        followRegionHeight(resizeHandle, box);
        followRegionHeight(toggle, box);

        box.getChildren().add(resizeHandle);
        box.getChildren().add(toggle);
        panel.getChildren().add(box);
        box.relocate(0.0, 0.0);

        return box;
    }

    /**
     * Clipping to the outer pane's pref size hides the content when the pane shrinks to the toggle
     * strip width.
     */
    private void setupClip() {
        Rectangle clipRect = new Rectangle();
        clipRect.heightProperty().bind(panel.prefHeightProperty());
        clipRect.widthProperty().bind(panel.prefWidthProperty());
        box.setClip(clipRect);
    }

    public Pane getPanel() {
        return panel;
    }

    /**
     * Adding content already in the row does nothing; otherwise the row is rebuilt so it holds
     * only the handle, the toggle and this one content pane.
     */
    public void setContent(Pane content) {
        if (box.getChildren().contains(content)) {
            return;
        }

        box.getChildren().clear();
        box.getChildren().add(resizeHandle);
        box.getChildren().add(toggle);

        box.getChildren().add(content);
        usePrefSize(content);
        followRegionHeight(content, box);
        // Content height follows the row, and its width is the row width less the toggle strip.
        content.prefWidthProperty().bind(box.widthProperty().subtract(TOGGLE_PANEL_WIDTH));
    }

    /**
     * Min and max follow the pref size, so parent layouts can't stretch or shrink these regions.
     */
    private void usePrefSize(Region region) {
        region.setMinSize(Region.USE_PREF_SIZE,
                          Region.USE_PREF_SIZE);
        region.setMaxSize(Region.USE_PREF_SIZE,
                          Region.USE_PREF_SIZE);
    }
    
    /**
     * The follower's pref height is bound, so it can no longer be set directly.
     */
    private void followRegionHeight(Region follower, Region source) {
        follower.prefHeightProperty().bind(source.heightProperty());
    }

    private void setupListeners() {
        // Opening restores the stored width; closing shrinks the outer pane to the 14 px toggle
        // strip.
        panelOpenProperty.addListener((ChangeListener<Boolean>)
                (observable, oldValue, newValue) ->
                        setPanelWidth(newValue? currentWidthProperty.doubleValue(): TOGGLE_PANEL_WIDTH));

        // Content width events fire on every width change, but the outer pane only follows while
        // open; the row width always follows so reopening shows it at full size.
        currentWidthProperty.addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
            contentWidthChangedSupport.stateUpdated();
            if (isPanelOpen()) {
                setPanelWidth(newValue.doubleValue());
            }
            box.setPrefWidth(newValue.doubleValue());
        });
    }

    public void addPanelWidthChangedListener(UpdateListener listener) {
        panelWidthChangedSupport.addUpdateListener(listener);
    }

    public void addContentWidthChangedListener(UpdateListener listener) {
        contentWidthChangedSupport.addUpdateListener(listener);
    }

    private void setPanelWidth(double width) {
        panel.setPrefWidth(width);
        panelWidthChangedSupport.stateUpdated();
    }

    public double setWidth(double proposedWidth) {
        // Clamps to the limits, so 900 gives 800 and 100 gives 250; the clamped value is returned.
        double newWidth = Math.max(Math.min(proposedWidth, PANEL_WIDTH_MAX), PANEL_WIDTH_MIN);
        if (currentWidthProperty.get() != newWidth) {
            currentWidthProperty.set(newWidth);
        }
        return newWidth;
    }

    /**
     * Width the panel takes in its parent, which is only the toggle strip while closed.
     */
    public double getWidth() {
        return isPanelOpen() ? currentWidthProperty.doubleValue() :
                TOGGLE_PANEL_WIDTH;
    }

    public double getContentWidth() {
        return currentWidthProperty.doubleValue();
    }

    private void togglePanel() {
        toggling = true;
        panelOpenProperty.set(!isPanelOpen());
        toggling = false;
    }

    public void setPanelOpen(boolean open) {
        if (!toggling) {
            panelOpenProperty.set(open);
        }
    }

    public boolean isPanelOpen() {
        return panelOpenProperty.get();
    }

    public void addPanelToggledListener(ChangeListener<Boolean> listener) {
        panelOpenProperty.addListener(listener);
    }

    /**
     * Text that was closed gets a vertical label on the toggle strip; hidden while open.
     */
    public void setText(String text) {
        toggleText.setText(text);
        // Rotating -90 degrees about (w/2, w/2) maps a point (x, y) to (y, w - x), so the label
        // reads upward over 0..w below its layout point with its bottom on the strip's right edge.
        double width = toggleText.getLayoutBounds().getMaxX();
        // Cleared first so repeated calls don't stack rotations.
        toggleText.getTransforms().clear();
        toggleText.getTransforms().add(Transform.rotate(-90.0, width/2.0, width/2.0));
    }
}
