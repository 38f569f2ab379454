/*
 * Builds a JavaFX editor for an antenna tilt angle. On the right is a fixed-size scene with a
 * striped ceiling and wall backdrop, an access point box and a rotatable arrow. Beside it are a
 * numeric text field, and on the left a gain pattern graphic. updateViewFromModel copies the
 * radio's tilt and mounting into the tiltAngle field, the text field and the arrow. Dragging in
 * the scene or typing and leaving the field updates tiltAngle, then notifies update listeners on
 * mouse release or focus loss. The angle is never written back to the radio here; callers read it
 * through getTiltAngle.
 */
package com.sellenia.sitesurvey.ui.accesspoint.antenna;

import com.sellenia.antennas.swing.AntennaShapeFactory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.image.ImageUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaType.Mounting;
import com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.DoubleTextField;

import java.util.Optional;

import javafx.geometry.Dimension2D;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.text.FontWeight;
import javafx.scene.transform.Rotate;

public class AntennaTiltView {

    /**
     * The scene's pref, min and max sizes are all pinned to these values, so the drag origins
     * computed from these constants match where the arrow is actually drawn.
     */
    private static final double WIDTH = 175.0;
    private static final double HEIGHT = 120.0;
    /**
     * The pane is 166.25 by 114 and anchored bottom-left, so the striped filler shows only as a 6
     * px strip along the top (ceiling) and an 8.75 px strip down the right (wall).
     */
    private static final double BACKGROUND_PANE_WIDTH = WIDTH * 0.95; // note, this is only the pane without the ap/arrow parts
    private static final double BACKGROUND_PANE_HEIGHT = HEIGHT - 6;
    /**
     * 43.75 by 12 for ceiling and floor mounting; WALL swaps the two to stand the box on its side.
     */
    private static final double AP_PANE_WIDTH = WIDTH * 0.25;
    private static final double AP_PANE_HEIGHT = 12.0;
    private static final Color ARROW_COLOR_DISABLED = AntennaShapeFactory.DISABLED_COLOR;
    private static final Color ARROW_COLOR = JavaFXStyle.COLOR_SELECTED;
    private static final double ARROW_LENGTH = 35.0;
    private static final double ARROW_TIP_TRIANGLE_SIZE = 7.0;
    private static final double ARROW_START_TIP_CIRCLE_RADIUS = 4.0;
    private static final double ANTENNA_PATTERN_GRAPHIC_PADDING = 3;
    
    private final HBox mainPane;
    private final StackPane tiltViewPane;
    
    private final Pane ceilingAndWallPane;
    private final Pane backgroundPane;
    private final Pane apPane;
    private final Group arrowPathNode;
    private final Label antennaPatternLabel;
    private final Label mountingUnknown;
    
    private final Tooltip disableTooltip;
    private final DoubleTextField tiltTextField;
    private final Label angleUnitLabel;
    private final HBox keyboardEditComponents;
    private final UpdateSupport updateSupport = new UpdateSupport();
    
    /**
     * Replaced through updateRadio; the tilt, mounting, mounting offset and antenna type all come
     * from the current radio.
     */
    private SimulatedRadio<?, ?> radio;
    
    // current mounting, decides where the ap pane and the arrow are placed
    // and how dragging is turned into an angle
    private Mounting mounting;
    
    // tilt do not get updated on model because TextField does not know about
    // which user input and which program update and only when focus lost model gets updated
    // to avoid this we keep here tilt angle when it changes on textfield or
    // arrow updates
    private double tiltAngle;
    
    /**
     * Read when the drag handler is installed and when the pattern graphic is painted, so it must
     * be set before either runs.
     */
    private boolean enabled;
    
    public AntennaTiltView(SimulatedRadio<?, ?> radio, boolean isMapVisitAPAddingScreen) {
        this.radio = radio;
        this.enabled = true;
        
        mainPane = new HBox();
        mainPane.setAlignment(Pos.CENTER);
        mainPane.setStyle("-fx-border-radius: 5;-fx-border-width: 1;-fx-border-color: darkgray");
        GridPane.setFillWidth(mainPane, false);
        GridPane.setFillHeight(mainPane, false);

        tiltViewPane = new StackPane();
        tiltViewPane.setPrefSize(WIDTH, HEIGHT);
        tiltViewPane.setMaxSize(WIDTH, HEIGHT);
        tiltViewPane.setMinSize(WIDTH, HEIGHT);
        
        ceilingAndWallPane = new StackPane();
        ceilingAndWallPane.setStyle("-fx-background-color: #545454");
        Rectangle wallAndFloorFiller = new Rectangle(0, 0, WIDTH, HEIGHT);
        // The filler covers the whole scene, but only the edges left uncovered by the background
        // pane stay visible.
        wallAndFloorFiller.setFill(ImageUtil.createStripedPattern(ARROW_TIP_TRIANGLE_SIZE, 2.0, Color.DARKGRAY, Optional.empty()));
        ceilingAndWallPane.getChildren().add(wallAndFloorFiller);

        backgroundPane = new Pane();
        backgroundPane.getStyleClass().add("color-default");
        backgroundPane.setMaxSize(BACKGROUND_PANE_WIDTH, BACKGROUND_PANE_HEIGHT);
        
        // mounting must be set here because updateUnknownMountingLabel, called below, dereferences
        // it before updateViewFromModel runs.
        mounting = radio.getMounting();
        tiltAngle = radio.getAntennaTiltWithoutMountingOffset();
        tiltTextField = new DoubleTextField(radio.getAntennaTiltWithoutMountingOffset(), -180.0, 180.0, 1, isMapVisitAPAddingScreen);
        JavaFXStyle.styleTextField(tiltTextField);
        // Moving focus to the scene pane makes the field lose focus, which fires the commit
        // listener below, so Enter and clicking away commit the same way.
        tiltTextField.setOnKeyReleased(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                tiltViewPane.requestFocus();
            }
        });
        tiltTextField.setMaxSize(50, 25);
        
        angleUnitLabel = new Label("°");
        angleUnitLabel.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 16));
        keyboardEditComponents = new HBox(5);
        keyboardEditComponents.getChildren().setAll(tiltTextField, angleUnitLabel);
        apPane = new Pane();
        apPane.setStyle("-fx-background-color: #d6d6d6; -fx-background-radius: 5");
        antennaPatternLabel = new Label();
        HBox.setMargin(antennaPatternLabel, new Insets(3));
        
        mountingUnknown = createMountingUnknownLabel();

        disableTooltip = SimulatedRadioHelper.createWrapTextTooltip(Optional.empty());
        arrowPathNode = new Group();
        // Commits typed input only on focus loss. A non-NaN value makes the arrow visible again,
        // then the pattern is redrawn and listeners are told.
        tiltTextField.focusedProperty().addListener((observable, oldFocused, newFocused) -> {
            if (!newFocused) {
                this.tiltAngle = tiltTextField.getValue();
                rotateArrowNode(tiltAngle);
                if (!Double.isNaN(tiltAngle)) {
                    setTiltAngleDefined(true);
                }
                updateAntennaPatterns();
                updateSupport.stateUpdated();
            }
        });
        // Child order is paint order: backdrop, background, access point box, arrow, and the text
        // field on top so it stays clickable.
        tiltViewPane.getChildren().setAll(ceilingAndWallPane, backgroundPane, apPane, arrowPathNode, keyboardEditComponents);
        
        updateUnknownMountingLabel();

        // Position the background in the parent stack pane
        StackPane.setAlignment(backgroundPane, Pos.BOTTOM_LEFT);
        // Dragging only rotates the arrow and sets the field. Redrawing the pattern and notifying
        // listeners happen once per release rather than on every drag event.
        tiltViewPane.setOnMouseReleased(event -> {
            updateAntennaPatterns();
            updateSupport.stateUpdated();
        });
        
        // A vertical 120 px line separating the pattern graphic from the scene.
        Path separatorPath = new Path();
        separatorPath.setStroke(Color.DARKGRAY);
        separatorPath.getElements().addAll(new MoveTo(0, 0), new LineTo(0, HEIGHT));
        
        mainPane.getChildren().setAll(antennaPatternLabel, separatorPath, tiltViewPane);
        
        // Does the first mounting layout, builds the arrow and installs the drag handler.
        updateViewFromModel();
    }

    /**
     * The contains check keeps the label from being added twice when the mounting stays UNKNOWN
     * across updates, since JavaFX rejects duplicate children.
     */
    private void updateUnknownMountingLabel() {
        if (mounting.equals(Mounting.UNKNOWN)) {
            if (!tiltViewPane.getChildren().contains(mountingUnknown)) {
                tiltViewPane.getChildren().add(mountingUnknown);
                StackPane.setAlignment(mountingUnknown, Pos.CENTER);
            }
        } else {
            tiltViewPane.getChildren().remove(mountingUnknown);
        }
    }

    private Label createMountingUnknownLabel() {
        // Each word of the message goes on its own line so it fits inside the narrow scene.
        Label mountingUnknown = new Label(Messages.getString("AntennaTiltView.MountingUnknown").replaceAll(" ", "\n"));
        mountingUnknown.setStyle("-fx-font-style:italic");
        return mountingUnknown;
    }

    /**
     * setAll replaces the previous Rotate, so angles are absolute rather than accumulated. Pivot
     * (0,0) is the back circle's centre in the group's own coordinates.
     */
    private void rotateArrowNode(double angle) {
        arrowPathNode.getTransforms().setAll(new Rotate(angle, 0, 0));
    }
    
    /**
     * Layout must run before updateArrow, because updateArrow reads the box's translate and max
     * size to place the arrow origin.
     */
    private void updateMounting(Mounting mounting) {
        this.mounting = mounting;
        updateApPaneAndTiltTextFieldPosition();
        updateArrow();
        updateArrowDragMethod();
        updateUnknownMountingLabel();
    }

    /**
     * The handler is replaced on each mounting change and on setDisable. It reads mounting at
     * event time and rounds the angle to whole degrees.
     */
    private void updateArrowDragMethod() {
        if (enabled) {
            tiltViewPane.setOnMouseDragged(event -> {
                if (mounting.equals(AntennaType.Mounting.CEILING)) {
                    // position the origin to the lower edge of the ap pane
                    double originX = WIDTH / 2;
                    // Origin (87.5, 18) is the box's lower edge. Point2D.angle gives 0..180
                    // degrees, and clamping y at 0 treats a pointer above the origin as
                    // horizontal. Example: pointer 20 right and 20 below gives 45, then -45
                    // because it is to the right, so the downward arrow turns toward the pointer.
                    double originY = 6.0 + AP_PANE_HEIGHT;
                    // compare the angle compared to positive y-axis
                    double angle = Math.round(new Point2D(0, 1).angle(event.getX() - originX, 
                        Math.max(0, event.getY() - originY)));
                    if (event.getX() - originX > 0) {
                        angle = angle * -1.0;
                    }
                    rotateArrowNode(angle);
                    tiltTextField.setValue(angle);
                    tiltAngle = angle;
                } else if (mounting.equals(AntennaType.Mounting.WALL)) {
                    // Origin is (175 - 8.75 - 12, 60) = (154.25, 60), the box's left face. x is
                    // clamped so a pointer right of the wall counts as straight up or down.
                    // Example: pointer 30 left and 30 below gives 135 - 180 = -45, kept negative
                    // because it is below.
                    double originX = WIDTH - AP_PANE_WIDTH / 5 - AP_PANE_HEIGHT;
                    double originY = HEIGHT / 2;
                    double angle = Math.round(new Point2D(1, 0).angle(Math.min(0, event.getX() - originX),
                            event.getY() - originY) - 180);
                    if (event.getY() < originY) {
                        angle = angle * -1;
                    }
                    rotateArrowNode(angle);
                    tiltTextField.setValue(angle);
                    tiltAngle = angle;
                } else if (mounting.equals(AntennaType.Mounting.FLOOR)) {
                    // floor mounted antenna points the other way, so the
                    // sign of the angle is flipped compared to the ceiling
                    double originX = WIDTH / 2;
                    // Origin is (87.5, 108), the top edge of the box at the bottom. Example:
                    // pointer 20 left and 20 above gives 45, then -45 because it is to the left.
                    double originY = HEIGHT - (6.0 + AP_PANE_HEIGHT / 2);
                    // compare the angle compared to positive y-axis
                    double angle = Math.round(new Point2D(0, 1).angle(event.getX() - originX,
                            Math.max(0, originY - event.getY())));
                    if (event.getX() - originX < 0) {
                        angle = angle * -1.0;
                    }
                    rotateArrowNode(angle);
                    tiltTextField.setValue(angle);
                    tiltAngle = angle;
                }
            });
        } else {
            // dragging does nothing while disabled
            tiltViewPane.setOnMouseDragged(event -> {});
        }
    }

    public AntennaType.Mounting getMounting() {
        return mounting;
    }

    /**
     * UNKNOWN gets the ceiling layout so the arrow placement stays defined, but the box is hidden
     * at the end.
     */
    private void updateApPaneAndTiltTextFieldPosition() {
        if (mounting.equals(AntennaType.Mounting.CEILING) || mounting.equals(AntennaType.Mounting.UNKNOWN)) {
            apPane.setMaxSize(AP_PANE_WIDTH, AP_PANE_HEIGHT);
            apPane.setTranslateX(0);
            // The 6 px offset puts the box's top on the background's top edge, below the ceiling
            // strip.
            apPane.setTranslateY(6.0);
            // align to top so that the translation leaves a gap
            // above the ap
            StackPane.setAlignment(apPane, Pos.TOP_CENTER);
            keyboardEditComponents.setAlignment(Pos.BOTTOM_CENTER);
            // Bottom margin of 175 / 15, about 11.7 px, keeps the field clear of the scene's lower
            // border.
            StackPane.setMargin(keyboardEditComponents, new Insets(0, 0, WIDTH / 15, 0));
        } else if (mounting.equals(AntennaType.Mounting.WALL)) {
            // the ap pane is turned on its side against the wall
            apPane.setMaxSize(AP_PANE_HEIGHT, AP_PANE_WIDTH);
            // Shifting left by 8.75 puts the box's right face on the background's right edge,
            // against the wall strip.
            apPane.setTranslateX(-AP_PANE_WIDTH / 5);
            apPane.setTranslateY(0);
            StackPane.setAlignment(apPane, Pos.CENTER_RIGHT);
            keyboardEditComponents.setAlignment(Pos.BOTTOM_LEFT);
            // The field moves to the lower left, away from the box on the right.
            StackPane.setMargin(keyboardEditComponents, new Insets(0, 0, WIDTH * 0.1, WIDTH * 0.1));
        } else if (mounting.equals(AntennaType.Mounting.FLOOR)) {
            apPane.setMaxSize(AP_PANE_WIDTH, AP_PANE_HEIGHT);
            apPane.setTranslateX(0);
            apPane.setTranslateY(0);
            StackPane.setAlignment(apPane, Pos.BOTTOM_CENTER);
            keyboardEditComponents.setAlignment(Pos.TOP_CENTER);
            StackPane.setMargin(keyboardEditComponents, new Insets(WIDTH / 15, 0, 0, 0));
        }
        apPane.setVisible(!mounting.equals(AntennaType.Mounting.UNKNOWN));
    }

    /**
     * Builds new shapes on every call, always in ARROW_COLOR, for an arrow that points down, left
     * or up from its origin before rotation.
     */
    private void updateArrow() {
        Path infiniteDirectionLine = new Path();
        infiniteDirectionLine.setStrokeWidth(2.0);
        infiniteDirectionLine.setStroke(ARROW_COLOR);
        Polygon arrowHeadTriangle = new Polygon();
        arrowHeadTriangle.setFill(ARROW_COLOR);
        Circle arrowBackTipCircle = new Circle();

        arrowBackTipCircle.setCenterX(0);
        arrowBackTipCircle.setCenterY(0);
        arrowBackTipCircle.setRadius(ARROW_START_TIP_CIRCLE_RADIUS);
        arrowBackTipCircle.setFill(ARROW_COLOR);
        
        Circle innerCircle = new Circle();
        innerCircle.setCenterX(0);
        innerCircle.setCenterY(0);
        innerCircle.setRadius(1);
        // A 1 px dot in the background colour makes the back circle read as a ring.
        innerCircle.setFill(JavaFXStyle.getCurrentTheme().getBackgroundColor());
        
        if (mounting.equals(AntennaType.Mounting.CEILING) || mounting.equals(AntennaType.Mounting.UNKNOWN)) {
            // the arrow starts at the lower edge of the ap pane
            infiniteDirectionLine.getElements().setAll(new MoveTo(0, 0), new LineTo(0, ARROW_LENGTH));
            // Triangle base spans x from -7 to 7 at the shaft end, with its tip 7 px beyond.
            arrowHeadTriangle.getPoints().setAll(-ARROW_TIP_TRIANGLE_SIZE, ARROW_LENGTH, 0.0, 
                    ARROW_LENGTH + ARROW_TIP_TRIANGLE_SIZE, ARROW_TIP_TRIANGLE_SIZE, ARROW_LENGTH);
            arrowPathNode.setTranslateX(0);
            // Subtracting the 4 px radius offsets how far the back circle extends past the origin.
            // The origin lands at y = 6 + 12 = 18, the same point the ceiling drag handler
            // measures from.
            arrowPathNode.setTranslateY(apPane.getTranslateY() + apPane.getMaxHeight() - ARROW_START_TIP_CIRCLE_RADIUS);
            StackPane.setAlignment(arrowPathNode, Pos.TOP_CENTER);
        } else if (mounting.equals(AntennaType.Mounting.WALL)) {
            infiniteDirectionLine.getElements().setAll(new MoveTo(0, 0), new LineTo(-ARROW_LENGTH, 0));
            arrowHeadTriangle.getPoints().setAll(-ARROW_LENGTH, ARROW_TIP_TRIANGLE_SIZE, -ARROW_LENGTH - ARROW_TIP_TRIANGLE_SIZE, 0.0,
                    -ARROW_LENGTH, -ARROW_TIP_TRIANGLE_SIZE);
            // -8.75 - 12 + 4 = -16.75, which puts the origin at x = 154.25 to match the wall drag
            // origin.
            arrowPathNode.setTranslateX(apPane.getTranslateX() - apPane.getMaxWidth() + ARROW_START_TIP_CIRCLE_RADIUS);
            arrowPathNode.setTranslateY(0);
            StackPane.setAlignment(arrowPathNode, Pos.CENTER_RIGHT);
        } else if (mounting.equals(AntennaType.Mounting.FLOOR)) {
            infiniteDirectionLine.getElements().setAll(new MoveTo(0, 0), new LineTo(0, -ARROW_LENGTH));
            arrowHeadTriangle.getPoints().setAll(ARROW_TIP_TRIANGLE_SIZE, -ARROW_LENGTH, 0.0,
                    -ARROW_LENGTH - ARROW_TIP_TRIANGLE_SIZE, -ARROW_TIP_TRIANGLE_SIZE, -ARROW_LENGTH);
            arrowPathNode.setTranslateX(0);
            // -0 - 12 + 4 = -8 from the bottom puts the origin at y = 108 to match the floor drag
            // origin.
            arrowPathNode.setTranslateY(-apPane.getTranslateY() - apPane.getMaxHeight() + ARROW_START_TIP_CIRCLE_RADIUS);
            StackPane.setAlignment(arrowPathNode, Pos.BOTTOM_CENTER);
        }

        if (mounting.equals(AntennaType.Mounting.UNKNOWN)) {
            // With no children, later visibility and colour loops in setTiltAngleDefined and
            // setDisable have nothing to change.
            arrowPathNode.getChildren().clear();
        } else {
            arrowPathNode.getChildren().setAll(infiniteDirectionLine, arrowHeadTriangle, arrowBackTipCircle, innerCircle);
        }
    }

    /**
     * Draws the pattern at the tilt the antenna really has: the view angle plus the radio's
     * mounting offset, in a 40 by 40 box, grayed when disabled.
     */
    private void updateAntennaPatterns() {
        double arrowsBox = 40.0;
        Node arrow = AntennaShapeFactory.paintedGainsBothPlanes(new Dimension2D(arrowsBox, arrowsBox) , tiltAngle + radio.getAntennaTiltMountingOffset(),
                radio.getAntennaType(), false,
                enabled, JavaFXStyle.getCurrentTheme().getTextColor());
        antennaPatternLabel.setGraphic(arrow);
    }
    
    public Parent getNode() {
        return mainPane;
    }
    
    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }
    
    public void removeAllUpdateListeners() {
        updateSupport.removeAllListeners();
    }

    /**
     * May be ahead of the radio, because it holds the last dragged or typed value rather than the
     * model's.
     */
    public double getTiltAngle() {
        return tiltAngle;
    }
    
    /**
     * Only hides or shows the shapes and leaves the rotation as it was. Setting NaN empties the
     * field.
     */
    public void setTiltAngleDefined(boolean defined) {
        for (Node arrowNodeElements : arrowPathNode.getChildren()) {
            arrowNodeElements.setVisible(defined);
        }
        if (!defined) {
            tiltTextField.setValue(Double.NaN);
        }
    }
    
    /**
     * Makes the antenna and keyboard tilt disabled (grayed out).
     * @param disable true to disable, false to enable
     * @param tooltipIfDisabled (Optional) Tooltip if disabled.
     */
    public void setDisable(boolean disable, String tooltipIfDisabled) {
        // Set first, since the drag handler and pattern repaint at the end both read enabled.
        enabled = !disable;
        UIUtil.setDisableExcludingTooltip(getNode(), disable);
        tiltTextField.setDisable(disable);
        for (Node arrowNodeElements : arrowPathNode.getChildren()) {
            // Recolours only the shapes currently in the arrow group; a later updateArrow rebuilds
            // them in ARROW_COLOR.
            Color disabledColor = disable ? ARROW_COLOR_DISABLED : ARROW_COLOR; 
            if (arrowNodeElements instanceof Shape) {
                ((Shape)arrowNodeElements).setFill(disabledColor);
                ((Shape)arrowNodeElements).setStroke(disabledColor);
            }
        }
        // The tooltip is installed on the whole view so it shows even though the controls are
        // disabled.
        if (disable) {
            disableTooltip.setText(tooltipIfDisabled);
            Tooltip.install(getNode(), disableTooltip);
        } else {
            Tooltip.uninstall(getNode(), disableTooltip);
        }
        updateArrowDragMethod();
        updateAntennaPatterns();
    }
    
    /**
     * Overwrites any uncommitted dragged or typed angle with the radio's value, and does not
     * notify listeners.
     */
    public void updateViewFromModel() {
        
        // Make sure we update the tilt angle first,
        // so that it's updated to view when mounting updates.
        
        tiltAngle = radio.getAntennaTiltWithoutMountingOffset();
        tiltTextField.setValue(tiltAngle);
        updateMounting(radio.getMounting());
        rotateArrowNode(tiltAngle);
        updateAntennaPatterns();
    }
    
    /**
     * Registered listeners stay attached; only the data source and the displayed values change.
     */
    public void updateRadio(SimulatedRadio<?, ?> radio) {
        this.radio = radio;
        updateViewFromModel();
    }
    
    /**
     *  Sets the prompt text shown inside the tilt text field
     *  when the tilt is unknown.
     * @param promptText Prompt text to show in the text field.
     */
    public void setUnknownTiltPromptText(String promptText) {
        this.tiltTextField.setPromptText(promptText);
    }
}
