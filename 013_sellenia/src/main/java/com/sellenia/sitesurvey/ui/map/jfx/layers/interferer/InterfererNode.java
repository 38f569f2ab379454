/*
 * Renders one interferer as a Group made of a selection ring and a warning icon chosen by
 * frequency band, all placed by one Translate that updateFrom moves to the data's position. The
 * ring is a solid light circle with a dashed darker circle drawn on top of it; the radius, stroke
 * width and dash lengths all follow the layer's shared Scale through circleRadius. With 3D support
 * the icon is a textured mesh lit by the shared light; otherwise it is an ImageView shrunk to unit
 * size. Equality and hash code depend on the interferer ID only.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.interferer;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap.HeatmapUtils;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.FrequencyBand;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Circle;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;

public class InterfererNode extends Group implements LayerObjectNode {

    private static final Image ICON_24 = IconManager.getIconAsJfxImage("warning-icon-24.png");

    private static final Image ICON_5 = IconManager.getIconAsJfxImage("warning-icon-5.png");

    public static final Color INTERFERER_SELECTION_HIGHLIGHT_DASH_COLOR = Color.valueOf("#2980b9");

    public static final Color INTERFERER_SELECTION_HIGHLIGHT_BASE_COLOR = Color.valueOf("#3bb1f2");

    public static final double INTERFERER_SELECTION_HIGHLIGHT_STROKE_WIDTH_FACTOR = 0.10d;

    /**
     * Dash and gap lengths are fractions of circleRadius: the dash is 0.1 and the gap 0.2 of it.
     */
    private static final double DASH_ARRAY_FACTOR = 0.10d;

    public static final double SELECTION_SCALE_FACTOR = 0.8;

    public static final double ICON_SCALE_FACTOR = 1.2;

    private final Circle selectionCircle;

    /**
     * The listener is registered only weakly, so this field holds the strong reference; without it
     * the lambda could be collected and the dashes would stop following the radius.
     */
    private final ChangeListener<Number> changeListener;

    /**
     * Null without 3D support, and only read in the 3D branch of the constructor.
     */
    private static final TriangleMesh ICON_MESH = Platform.isSupported(ConditionalFeature.SCENE3D) ?
            HeatmapUtils.createTexturedQuad(ICON_24) :
            null;

    private final AmbientLight light;
    /**
     * Reduces the ImageView from ICON_24's pixel size to one unit per side; ICON_5 is also scaled
     * by ICON_24's dimensions.
     */
    private static final Scale ICON_INVERSE = Scale.scale(1 / ICON_24.getWidth(), 1 / ICON_24.getHeight());

    private static final Scale ICON_SCALE = Scale.scale(ICON_SCALE_FACTOR, ICON_SCALE_FACTOR);

    private final DoubleProperty circleRadius = new SimpleDoubleProperty();

    /**
     * Rotation pivot is set to the negation of this shift, (0.5, 0.6), the icon point that this
     * translate moves onto the interferer position, so icons turn about their anchor.
     */
    private static final Translate CENTER_TRANSLATE = Translate.translate(-0.5, -0.6);

    private final ObjectProperty<Image> imageProperty = new SimpleObjectProperty<>();

    private final ID id;

    private final Translate translate = new Translate();

    public InterfererNode(InterfererData interfererData,
                          Scale scale,
                          AmbientLight light,
                          Rotate iconRotate) {
        id = interfererData.getId();
        this.light = light;
        setIcon(interfererData);
        circleRadius.bind(scale.xProperty());
        // With a radius of 10, the dash array starts as [1, 2].
        ObservableList<Double> doubles = FXCollections.observableArrayList(
                circleRadius.get() * DASH_ARRAY_FACTOR, 2 * circleRadius.get() * DASH_ARRAY_FACTOR);
        this.changeListener = (observable1, oldValue1, newValue1) -> {
            doubles.set(0, newValue1.doubleValue() * DASH_ARRAY_FACTOR);
            // The gap is derived from the new dash value, so it stays twice the dash.
            doubles.set(1, doubles.get(0) * 2);
        };
        circleRadius.addListener(new WeakChangeListener<>(this.changeListener));
        selectionCircle = new Circle();
        selectionCircle.strokeWidthProperty().bind(circleRadius.multiply(INTERFERER_SELECTION_HIGHLIGHT_STROKE_WIDTH_FACTOR));
        // With a scale of 10, the ring radius is 8 and the stroke width is 1.
        selectionCircle.radiusProperty().bind(circleRadius.multiply(SELECTION_SCALE_FACTOR));
        selectionCircle.setStroke(INTERFERER_SELECTION_HIGHLIGHT_BASE_COLOR);
        selectionCircle.setFill(Color.TRANSPARENT);
        selectionCircle.getTransforms().addAll(translate);
        Circle circle = new Circle();
        circle.strokeWidthProperty().bind(circleRadius.multiply(INTERFERER_SELECTION_HIGHLIGHT_STROKE_WIDTH_FACTOR));
        circle.radiusProperty().bind(selectionCircle.radiusProperty());
        circle.setStroke(INTERFERER_SELECTION_HIGHLIGHT_DASH_COLOR);
        circle.setFill(Color.TRANSPARENT);
        Bindings.bindContent(circle.getStrokeDashArray(), doubles);
        // Visibility follows the base circle, so updateFrom toggling selectionCircle shows or
        // hides both rings.
        circle.visibleProperty().bind(selectionCircle.visibleProperty());
        circle.getTransforms().addAll(translate);
        iconRotate.setPivotX(-CENTER_TRANSLATE.getX());
        iconRotate.setPivotY(-CENTER_TRANSLATE.getY());

        if (Platform.isSupported(ConditionalFeature.SCENE3D)) {
            MeshView iconView = new MeshView(ICON_MESH);
            PhongMaterial iconMaterial = new PhongMaterial();
            iconMaterial.diffuseMapProperty().bind(imageProperty);

            iconView.setCullFace(CullFace.NONE);
            iconView.setMaterial(iconMaterial);
            // The list order matters: in JavaFX the last transform in the list is applied to the
            // node first, so the icon is rotated about its pivot, shifted, scaled, then moved to
            // the position.
            iconView.getTransforms().setAll(translate, ICON_SCALE, scale, CENTER_TRANSLATE, iconRotate);
            getChildren().add(light);
            getChildren().addAll(selectionCircle, circle, iconView);
        } else {
            ImageView icon = new ImageView();
            icon.imageProperty().bind(imageProperty);
            icon.getTransforms().setAll(translate, ICON_SCALE, scale, CENTER_TRANSLATE, iconRotate, ICON_INVERSE);
            getChildren().addAll(selectionCircle, circle, icon);
        }
        updateFrom(interfererData);
    }

    @Override
    public Node getNode() {
        return this;
    }

    /**
     * An unknown band leaves the image null; band TWO uses the 24 icon, and any other known band
     * uses the 5 icon.
     */
    private void setIcon(InterfererData interfererData) {
        FrequencyBand band = interfererData.getBand();
        Image imageToSet = null;
        if (band.isKnown()) {
            if (band.equals(FrequencyBand.TWO)) {
                imageToSet = ICON_24;
            } else {
                imageToSet = ICON_5;
            }
        }
        imageProperty.set(imageToSet);
    }

    /**
     * The Translate is shared by both circles and the icon, so one update moves all three.
     */
    public void updateFrom(InterfererData interfererData) {
        Point2D position = interfererData.getPosition();
        translate.setX(position.getX());
        translate.setY(position.getY());
        selectionCircle.setVisible(interfererData.isSelected());
        setIcon(interfererData);
    }

    /**
     * Hash uses only the ID, so it stays consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        InterfererNode other = (InterfererNode) obj;
        if (this.id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!this.id.equals(other.id)) {
            return false;
        }
        return true;
    }
}
