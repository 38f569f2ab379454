/*
 * Shows a radio's antenna tilt as a rotatable arrow drawn against a ceiling, wall or floor mount,
 * next to a painted gain-pattern graphic, and lets the user change the tilt by dragging or typing.
 * The constructor reads mounting and tilt from the SimulatedRadio, stacks hatched, floor,
 * access-point, arrow and text-field layers, then calls updateViewFromModel to place them for the
 * mounting. Dragging rotates the arrow and writes the angle into tiltAngle and the text field.
 * Mouse release or the text field losing focus repaints the pattern and notifies update listeners.
 * tiltAngle excludes the mounting offset, which is added back only when the pattern is painted.
 */
package com.sellenia.sitesurvey.ui.accesspoint.antenna;

import com.sellenia.antennas.swing.AntennaShapeFactory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityAreaLayer;
import com.sellenia.ui.util.DoubleTextField;

import java.util.Optional;

import javafx.beans.value.ChangeListener;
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
import javafx.scene.transform.Transform;

public class AntennaTiltView {

    /**
     * Pixel size of the tilt area; the constructor pins the tilt pane's min, pref and max size to
     * it so the drag math can work in fixed coordinates.
     */
    private static final double WIDTH = 175;
    private static final double HEIGHT = 120;

    /**
     * The floor area is 95% of the view and aligned bottom-left, so a hatched strip 6 px tall
     * along the top and 8.75 px wide along the right stays visible as ceiling and wall.
     */
    private static final double BACKGROUND_PANE_WIDTH = WIDTH * 0.95;
    private static final double BACKGROUND_PANE_HEIGHT = HEIGHT * 0.95;
    /**
     * Long side of the access-point bar, 166.25 / 3.8 ≈ 43.75 px; for wall mounting it becomes the
     * height and AP_PANE_HEIGHT the width.
     */
    private static final double AP_PANE_WIDTH = BACKGROUND_PANE_WIDTH / 3.8;
    /**
     * Thickness of the access-point bar; the wall and floor drag math also uses it as an offset
     * from the mount edge.
     */
    private static final double AP_PANE_HEIGHT = 12;

    // Colors
    private static final Color ARROW_COLOR_DISABLED = AntennaShapeFactory.DISABLED_COLOR;
    private static final Color ARROW_COLOR = Color.MEDIUMSEAGREEN;

    /**
     * Distance from the arrow start dot to its tip; the text field margins are also derived from
     * it.
     */
    private static final double ARROW_LENGTH = 35;

    /**
     * Half-width of the arrow head triangle, whose base sits at 80% of ARROW_LENGTH (28 px).
     */
    private static final double ARROW_TIP_TRIANGLE_SIZE = 7;
    private static final double ARROW_START_TIP_CIRCLE_RADIUS = 4;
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

    /**
     * Listeners are notified only when an edit is committed: mouse release or text field focus
     * loss.
     */
    private final UpdateSupport updateSupport = new UpdateSupport();
    /**
     * Copies of the radio's mounting and tilt; updateViewFromModel overwrites both, and drag and
     * typed edits change tiltAngle without writing back to the radio.
     */
    private AntennaType.Mounting mounting;
    private SimulatedRadio radio;
    private double tiltAngle;
    /**
     * Set by setDisable; read when installing the drag handler and when painting the pattern.
     */
    private boolean enabled;

    /**
     * Reads mounting and tilt from radio right away, so radio must not be null; editable is passed
     * only to the text field.
     */
    public AntennaTiltView(SimulatedRadio radio, boolean editable) {
        this.radio = radio;
        this.enabled = true;

        mainPane = new HBox();
        mainPane.setStyle("-fx-border-radius: 5;-fx-border-width: 1;-fx-border-color: darkgray");
        // Keeps the bordered box at its preferred size when it is placed in a GridPane.
        GridPane.setFillWidth(mainPane, false);
        GridPane.setFillHeight(mainPane, false);

        // Root pane
        tiltViewPane = new StackPane();
        tiltViewPane.setPrefSize(WIDTH, HEIGHT);
        tiltViewPane.setMaxSize(WIDTH, HEIGHT);
        tiltViewPane.setMinSize(WIDTH, HEIGHT);

        ceilingAndWallPane = new StackPane();
        ceilingAndWallPane.setStyle("-fx-background-color: lightgray");

        Rectangle ceilingAndWall = new Rectangle(0, 0, WIDTH, HEIGHT);
        ceilingAndWall.setFill(CapacityAreaLayer.createHorizontalLinesPattern(Color.DARKGRAY));
        ceilingAndWallPane.getChildren().add(ceilingAndWall);

        // Main floor area
        backgroundPane = new Pane();
        backgroundPane.setStyle("-fx-background-color: whitesmoke");
        backgroundPane.setMaxSize(BACKGROUND_PANE_WIDTH, BACKGROUND_PANE_HEIGHT);

        mounting = radio.getMounting();
        tiltAngle = radio.getAntennaTiltWithoutMountingOffset();

        tiltTextField = new DoubleTextField(radio.getAntennaTiltWithoutMountingOffset(), -180, 180, 1, editable);
        // Enter moves focus to the tilt pane, which makes the text field lose focus and fires the
        // focus listener below that commits the typed value.
        tiltTextField.setOnKeyReleased(event -> {
            if(event.getCode().equals(KeyCode.ENTER)){
                tiltViewPane.requestFocus();
            }
        });
        tiltTextField.setMaxSize(50, 25);

        angleUnitLabel = new Label("°");
        angleUnitLabel.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 16));

        keyboardEditComponents = new HBox(5);
        keyboardEditComponents.getChildren().setAll(tiltTextField, angleUnitLabel);

        apPane = new Pane();
        apPane.setStyle("-fx-background-color: #333333; -fx-background-radius: 5");

        antennaPatternLabel = new Label();
        // Margin around the pattern graphic inside the main HBox.
        HBox.setMargin(antennaPatternLabel, new Insets(3));

        mountingUnknown = createMountingUnknownLabel();
        // Created with no text; setDisable fills in the reason before installing it.
        disableTooltip = SimulatedRadioHelper.createWrapTextTooltip(Optional.empty());
        // Holds the arrow shapes rebuilt by updateArrow; the whole group is rotated about its
        // local origin, the arrow start.
        arrowPathNode = new Group();

        // Commits a typed tilt on focus loss. A non-NaN value re-shows an arrow hidden by
        // setTiltAngleDefined(false); a NaN value leaves visibility as it is.
        tiltTextField.focusedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if(!newValue){
                tiltAngle = tiltTextField.getValue();
                rotateArrowNode(tiltAngle);

                if(!Double.isNaN(tiltAngle)){
                    setTiltAngleDefined(true);
                }

                updateAntennaPatterns();
                updateSupport.stateUpdated();
            }
        });

        // StackPane paints later children on top, so the text field stays above the arrow, and the
        // arrow above the access-point bar and floor.
        tiltViewPane.getChildren().setAll(ceilingAndWallPane, backgroundPane, apPane, arrowPathNode, keyboardEditComponents);

        updateUnknownMountingLabel();
        StackPane.setAlignment(backgroundPane, Pos.BOTTOM_LEFT);

        // Drags only move the arrow; the pattern repaint and listener notification wait until the
        // button is released.
        tiltViewPane.setOnMouseReleased(event -> {
            updateAntennaPatterns();
            updateSupport.stateUpdated();
        });

        // Vertical separator from 0 to HEIGHT between the pattern graphic and the tilt area.
        Path leftSideMountingAreaBorder = new Path();
        leftSideMountingAreaBorder.setStroke(Color.DARKGRAY);
        leftSideMountingAreaBorder.getElements().addAll(new MoveTo(0, 0), new LineTo(0, HEIGHT));

        mainPane.getChildren().setAll(antennaPatternLabel, leftSideMountingAreaBorder, tiltViewPane);

        // Runs last because it lays out every layer built above and installs the drag handler.
        updateViewFromModel();
    }

    /**
     * The contains check keeps the label from being added twice, which a JavaFX children list
     * rejects.
     */
    private void updateUnknownMountingLabel() {
        if(!mounting.equals(AntennaType.Mounting.UNKNOWN)){
            tiltViewPane.getChildren().remove(mountingUnknown);
        }else if(!tiltViewPane.getChildren().contains(mountingUnknown)) {
            tiltViewPane.getChildren().add(mountingUnknown);
            StackPane.setAlignment(mountingUnknown, Pos.CENTER);
        }
    }

    private Label createMountingUnknownLabel() {
        // Each space becomes a line break so the words stack and fit in the narrow pane.
        Label updateReportLabel = new Label(Messages.getString("AntennaTiltView.MountingUnknown").replaceAll(" ", "\n"));
        updateReportLabel.setStyle("-fx-font-style:italic");
        return updateReportLabel;
    }

    /**
     * Positive degrees turn clockwise on screen: a ceiling arrow pointing down, rotated by 30,
     * swings its tip to the left.
     */
    private void rotateArrowNode(double degrees){
        Transform rotationTransform = new Rotate(degrees, 0, 0);
        arrowPathNode.getTransforms().setAll(rotationTransform);
    }

    /**
     * Order matters: updateArrow reads the access-point pane's translate and max size, so the pane
     * must be positioned first.
     */
    private void updateMounting(AntennaType.Mounting mounting){
        this.mounting = mounting;
        updateApPaneAndTiltTextFieldPosition();
        updateArrow();
        updateArrowDragMethod();
        updateUnknownMountingLabel();
    }

    /**
     * Replaces the drag handler on each call; when disabled a no-op handler is installed so
     * dragging does nothing.
     */
    private void updateArrowDragMethod() {
        if(enabled) {
            tiltViewPane.setOnMouseDragged(event -> {
                if (mounting.equals(AntennaType.Mounting.CEILING)) {
                    double ceilingAngleCenter = WIDTH / 2;
                    // Angle between straight down and the vector from (87.5, 18) to the cursor;
                    // negative y is clamped to 0. Example: a cursor at (117.5, 48) gives (30, 30),
                    // 45°, negated to -45 because it is right of center, so the tip swings right
                    // toward the cursor.
                    double angle = Math.round(new Point2D(0, 1).angle(event.getX() - ceilingAngleCenter, Math.max(0, event.getY() - 18)));
                    if (event.getX() - ceilingAngleCenter > 0) {
                        angle *= -1;
                    }
                    rotateArrowNode(angle);
                    tiltTextField.setValue(angle);
                    tiltAngle = angle;
                } else if (mounting.equals(AntennaType.Mounting.WALL)) {
                    // 166.25 - 12 = 154.25; the x offset is clamped to at most 0, so a cursor
                    // right of this line counts as straight up or down.
                    double leftWallRightLine = BACKGROUND_PANE_WIDTH - AP_PANE_HEIGHT; // Left wall line
                    // Subtracting 180 makes pointing straight left zero. Example: cursor (124.25,
                    // 30) gives vector (-30, -30), 135° - 180 = -45, flipped to 45 above
                    // mid-height, which turns the left-pointing arrow up and left.
                    double angle = Math.round(new Point2D(1, 0).angle(Math.min(0, event.getX() - leftWallRightLine), event.getY() - (HEIGHT / 2)) - 180);
                    if (event.getY() < (HEIGHT / 2)) {
                        angle *= -1;
                    }
                    rotateArrowNode(angle);
                    tiltTextField.setValue(angle);
                    tiltAngle = angle;
                } else if (mounting.equals(AntennaType.Mounting.FLOOR)) {
                    double floorAngleCenter = WIDTH / 2;
                    // The y component is measured upward from 108 (120 - 12), so straight up is
                    // zero. Example: cursor (117.5, 78) gives (30, 30), 45°; cursors left of
                    // center are negated so the tip follows them.
                    double angle = Math.round(new Point2D(0, 1).angle(event.getX() - floorAngleCenter, Math.max(0, (HEIGHT - AP_PANE_HEIGHT) - event.getY())));
                    if (event.getX() - floorAngleCenter < 0) {
                        angle *= -1;
                    }
                    rotateArrowNode(angle);
                    tiltTextField.setValue(angle);
                    tiltAngle = angle;
                }
            });
        }else{
            tiltViewPane.setOnMouseDragged(event -> { });
        }
    }

    public AntennaType.Mounting getMounting(){
        return this.mounting;
    }

    /**
     * Ceiling and unknown put the bar at top center, pushed down 6 px onto the floor area's top
     * edge. Wall turns it vertical at the right, shifted left 8.75 px. Floor puts it at bottom
     * center.
     */
    private void updateApPaneAndTiltTextFieldPosition() {
        if (mounting.equals(AntennaType.Mounting.CEILING) || mounting.equals(AntennaType.Mounting.UNKNOWN)) {
            apPane.setMaxSize(AP_PANE_WIDTH, AP_PANE_HEIGHT);
            apPane.setTranslateX(0);
            apPane.setTranslateY(HEIGHT - BACKGROUND_PANE_HEIGHT);
            StackPane.setAlignment(apPane, Pos.TOP_CENTER);

            keyboardEditComponents.setAlignment(Pos.BOTTOM_CENTER);
            StackPane.setMargin(keyboardEditComponents, new Insets(0, 0, ARROW_LENGTH / 3, 0));

        } else if (mounting.equals(AntennaType.Mounting.WALL)) {
            apPane.setMaxSize(AP_PANE_HEIGHT, AP_PANE_WIDTH);
            apPane.setTranslateX(-(WIDTH - BACKGROUND_PANE_WIDTH));
            apPane.setTranslateY(0);
            StackPane.setAlignment(apPane, Pos.CENTER_RIGHT);

            keyboardEditComponents.setAlignment(Pos.BOTTOM_LEFT);
            StackPane.setMargin(keyboardEditComponents, new Insets(0, 0, ARROW_LENGTH / 2, ARROW_LENGTH / 2));

        } else if (mounting.equals(AntennaType.Mounting.FLOOR)) {
            apPane.setMaxSize(AP_PANE_WIDTH, AP_PANE_HEIGHT);
            apPane.setTranslateX(0);
            apPane.setTranslateY(0);
            StackPane.setAlignment(apPane, Pos.BOTTOM_CENTER);

            keyboardEditComponents.setAlignment(Pos.TOP_CENTER);
            StackPane.setMargin(keyboardEditComponents, new Insets(ARROW_LENGTH / 3, 0, 0, 0));
        }
        // Unknown mounting keeps the ceiling layout but hides the bar.
        apPane.setVisible(!mounting.equals(AntennaType.Mounting.UNKNOWN));
    }

    /**
     * Builds new shapes on every call, all centered on the arrow's start point, (0, 0).
     */
    private void updateArrow() {

        Path arrowPath = new Path();
        arrowPath.setStrokeWidth(2);
        arrowPath.setStroke(ARROW_COLOR);

        Polygon arrowHeadPolygon = new Polygon();
        arrowHeadPolygon.setFill(ARROW_COLOR);

        Circle arrowStartTipCircle = new Circle();
        arrowStartTipCircle.setCenterX(0);
        arrowStartTipCircle.setCenterY(0);
        arrowStartTipCircle.setRadius(ARROW_START_TIP_CIRCLE_RADIUS);
        arrowStartTipCircle.setFill(ARROW_COLOR);

        Circle arrowStartDot = new Circle();
        arrowStartDot.setCenterX(0);
        arrowStartDot.setCenterY(0);
        arrowStartDot.setRadius(1);
        arrowStartDot.setFill(Color.WHITE);

        if(mounting.equals(AntennaType.Mounting.CEILING) || mounting.equals(AntennaType.Mounting.UNKNOWN)) {
            arrowPath.getElements().setAll(
                    new MoveTo(0, 0),
                    new LineTo(0, ARROW_LENGTH));

            arrowHeadPolygon.getPoints().setAll(
                    -ARROW_TIP_TRIANGLE_SIZE,  (ARROW_LENGTH * 0.8),
                    0.0, ARROW_LENGTH,
                    ARROW_TIP_TRIANGLE_SIZE, (ARROW_LENGTH * 0.8));

            arrowPathNode.setTranslateX(0);
            // 6 + 12 - 4 = 14, which puts the start circle at the lower edge of the ceiling bar.
            arrowPathNode.setTranslateY(apPane.getTranslateY() + apPane.getMaxHeight() - ARROW_START_TIP_CIRCLE_RADIUS);
            StackPane.setAlignment(arrowPathNode, Pos.TOP_CENTER);

        } else if (mounting.equals(AntennaType.Mounting.WALL)) {
            arrowPath.getElements().setAll(
                    new MoveTo(0, 0),
                    new LineTo(-ARROW_LENGTH, 0));

            arrowHeadPolygon.getPoints().setAll(
                    -(ARROW_LENGTH * 0.8),  ARROW_TIP_TRIANGLE_SIZE,
                    -ARROW_LENGTH, 0.0,
                    -(ARROW_LENGTH * 0.8), -ARROW_TIP_TRIANGLE_SIZE);

            // -8.75 - 12 + 4 = -16.75, which puts the start circle at the left edge of the wall
            // bar.
            arrowPathNode.setTranslateX(apPane.getTranslateX() - apPane.getMaxWidth() + ARROW_START_TIP_CIRCLE_RADIUS);
            arrowPathNode.setTranslateY(0);
            StackPane.setAlignment(arrowPathNode, Pos.CENTER_RIGHT);

        } else if (mounting.equals(AntennaType.Mounting.FLOOR)) {
            arrowPath.getElements().setAll(
                    new MoveTo(0, 0),
                    new LineTo(0, -ARROW_LENGTH));

            arrowHeadPolygon.getPoints().setAll(
                    ARROW_TIP_TRIANGLE_SIZE,  -(ARROW_LENGTH * 0.8),
                    0.0, -ARROW_LENGTH,
                    -ARROW_TIP_TRIANGLE_SIZE, -(ARROW_LENGTH * 0.8));

            arrowPathNode.setTranslateX(0);
            // -0 - 12 + 4 = -8, which puts the start circle at the top of the floor bar.
            arrowPathNode.setTranslateY(-apPane.getTranslateY() - apPane.getMaxHeight() + ARROW_START_TIP_CIRCLE_RADIUS);
            StackPane.setAlignment(arrowPathNode, Pos.BOTTOM_CENTER);
        }

        // With no children for unknown mounting, setTiltAngleDefined and setDisable find nothing
        // to show or recolor.
        if(mounting.equals(AntennaType.Mounting.UNKNOWN)){
            arrowPathNode.getChildren().clear();

        }else{
            arrowPathNode.getChildren().setAll(arrowPath, arrowHeadPolygon, arrowStartTipCircle, arrowStartDot);
        }
    }

    private void updateAntennaPatterns() {
        // (int)(60 - 6) = 54 px square graphic, half the view height less padding on both sides.
        int antennaPatternGraphicSize = (int) (HEIGHT / 2 - ANTENNA_PATTERN_GRAPHIC_PADDING * 2);
        antennaPatternLabel.setGraphic(AntennaShapeFactory.paintedGainsBothPlanes(
                new Dimension2D(antennaPatternGraphicSize, antennaPatternGraphicSize),
                tiltAngle + radio.getAntennaTiltMountingOffset(), radio.getAntennaType(), false, enabled)
        );
    }

    /**
     * Root node to place in a scene; the text field and arrow live inside it.
     */
    public Parent getNode(){
        return this.mainPane;
    };

    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    public void removeAllUpdateListeners() {
        updateSupport.removeAllListeners();
    }

    /**
     * Excludes the mounting offset, and holds whatever the last drag, commit or model reload
     * produced.
     */
    public double getTiltAngle() {
        return this.tiltAngle;
    }
    
    /**
     * Hides or shows only the current arrow shapes; clearing the field to NaN leaves tiltAngle
     * unchanged until the next focus loss.
     */
    public void setTiltAngleDefined(boolean defined){
        for(Node n : arrowPathNode.getChildren()){
            n.setVisible(defined);
        }
        if(!defined){
            tiltTextField.setValue(Double.NaN);
        }
    }

    /**
     * enabled is set first because updateArrowDragMethod and updateAntennaPatterns read it at the
     * end.
     */
    public void setDisable(boolean disable, String disableReason) {
        enabled = !disable;

        UIUtil.setDisableExcludingTooltip(getNode(),disable);

        tiltTextField.setDisable(disable);

        // Recolors only the arrow shapes that exist now; the text field and AP bar are not
        // recolored.
        for(Node node : arrowPathNode.getChildren()){
            Color drawColor = disable ? ARROW_COLOR_DISABLED : ARROW_COLOR;
            if(node instanceof Shape){
                ((Shape) node).setFill(drawColor);
                ((Shape) node).setStroke(drawColor);
            }
        }

        // The tooltip goes on the root node so hovering anywhere shows the reason.
        if(disable){
            disableTooltip.setText(disableReason);
            Tooltip.install(getNode(),disableTooltip);
        }else{
            Tooltip.uninstall(getNode(), disableTooltip);
        }

        updateArrowDragMethod();
        updateAntennaPatterns();
    }


    /**
     * Reloads tilt and mounting from the radio and drops unsaved drag or typed values; it repaints
     * but does not notify listeners.
     */
    public void updateViewFromModel() {
        tiltAngle = radio.getAntennaTiltWithoutMountingOffset();
        tiltTextField.setValue(tiltAngle);
        updateMounting(radio.getMounting());
        // Rotation sits on the group rather than its children, so it survives the shape rebuild in
        // updateMounting.
        rotateArrowNode(tiltAngle);
        updateAntennaPatterns();
    }


    /**
     * Later pattern painting uses the new radio's type and mounting offset.
     */
    public void updateRadio(SimulatedRadio radio) {
        this.radio = radio;
        updateViewFromModel();
    }
    
    /**
     * Hint text for the tilt field; setTiltAngleDefined(false) clears the field to NaN.
     */
    public void setUnknownTiltPromptText(String unknownTiltText){
        tiltTextField.setPromptText(unknownTiltText);
    }
}
