/*
 * Draws one interferer marker on the map: a warning icon chosen by frequency band over a
 * two-colour dashed selection ring, all placed by one Translate set from the interferer's world
 * position. Sizes follow the x factor of the supplied world-to-view Scale through circleRadius,
 * which drives the ring radius, the stroke widths and the dash pattern. With 3D support the icon
 * is a MeshView sharing a static textured quad. Otherwise it is an ImageView with an extra inverse
 * scale. updateFrom moves the marker, shows or hides the ring and resets the icon. Equality and
 * hash code depend only on the interferer ID.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.interferer;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.sitesurvey.brand.ThemeIcon;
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

    /**
     * ICON_24 is used for FrequencyBand.TWO and also provides the dimensions for the static mesh
     * and for ICON_INVERSE. ICON_5 is used for every other known band.
     */
    private final static Image ICON_24 = ThemeIcon.WARNING_24.getImage();
    private final static Image ICON_5 = ThemeIcon.WARNING_5.getImage();
    
    public static final Color INTERFERER_SELECTION_HIGHLIGHT_DASH_COLOR = Color.valueOf("#2980b9");
    public static final Color INTERFERER_SELECTION_HIGHLIGHT_BASE_COLOR = Color.valueOf("#3bb1f2");
    
    public static final double INTERFERER_SELECTION_HIGHLIGHT_STROKE_WIDTH_FACTOR = 0.1;
    private static final double DASH_ARRAY_FACTOR = 0.1;
    public static final double SELECTION_SCALE_FACTOR = 0.8;
    public static final double ICON_SCALE_FACTOR = 1.2;
    
    private final Circle selectionCircle;
    private final ChangeListener<Number> changeListener;
    
    /**
     * Built once from ICON_24 and shared by all instances. It is null without 3D support, and in
     * that case the constructor never reads it.
     */
    private static final TriangleMesh ICON_MESH;

    static {
        if (Platform.isSupported(ConditionalFeature.SCENE3D)) {
            ICON_MESH = HeatmapUtils.createTexturedQuad(ICON_24);
        }
        else {
            ICON_MESH = null;
        }
    }

    @SuppressWarnings("unused")
    private final AmbientLight light;

    /**
     * Divides by ICON_24's pixel width and height, so an image of W by H pixels becomes a 1 by 1
     * square before the rest of the ImageView chain. ICON_5 is scaled by the same factors.
     */
    private static final Scale ICON_INVERSE = Scale.scale(1.0 / ICON_24.getWidth(), 1.0 / ICON_24.getHeight());
    private static final Scale ICON_SCALE = Scale.scale(ICON_SCALE_FACTOR, ICON_SCALE_FACTOR);
    
    /**
     * Mirrors the x factor of worldToView. For example, with a factor of 50 the ring radius is 40,
     * each stroke is 5 wide, and the dashes are 5 on and 10 off.
     */
    private final DoubleProperty circleRadius = new SimpleDoubleProperty();
    
    /**
     * Shifts the icon so its point at (0.5, 0.6) lands on the interferer position. The map
     * rotation pivot is set to that same point below.
     */
    private static final Translate CENTER_TRANSLATE = Translate.translate(-0.5, -0.6);
    private final ObjectProperty<Image> imageProperty = new SimpleObjectProperty<>();

    private final ID id;
    /**
     * Shared by both circles and the icon, so updateFrom moves all of them with one change.
     */
    private final Translate translate;

    public InterfererNode(InterfererData interfererData, Scale worldToView, AmbientLight light, Rotate rotateMap) {
        this.translate = new Translate();
        // The ID is fixed here and is all that equals and hashCode compare.
        this.id = interfererData.getId();
        this.light = light;
        
        setIcon(interfererData);
        
        circleRadius.bind(worldToView.xProperty());
        
        // create observable list for dash array and make the array follow the circleRadius
        ObservableList<Double> dashArray = FXCollections.observableArrayList(circleRadius.get() * DASH_ARRAY_FACTOR, circleRadius.get() * DASH_ARRAY_FACTOR * 2);
        // The lambda is kept in a field because the WeakChangeListener holds it only weakly.
        // Without the field it could be collected, and the dashes would stop following the radius.
        this.changeListener = (obs, oldVal, newVal) -> {
            dashArray.set(0, newVal.doubleValue() * DASH_ARRAY_FACTOR);
            // The gap is twice the dash length. A radius of 10 gives the pattern 1 on and 2 off.
            dashArray.set(1, dashArray.get(0) * 2);
        };

        circleRadius.addListener(new WeakChangeListener<>(changeListener));

        selectionCircle = new Circle();
        selectionCircle.strokeWidthProperty().bind(circleRadius.multiply(INTERFERER_SELECTION_HIGHLIGHT_STROKE_WIDTH_FACTOR));
        selectionCircle.radiusProperty().bind(circleRadius.multiply(SELECTION_SCALE_FACTOR));
        selectionCircle.setStroke(INTERFERER_SELECTION_HIGHLIGHT_BASE_COLOR);
        selectionCircle.setFill(Color.TRANSPARENT);
        selectionCircle.getTransforms().addAll(translate);

        Circle selectionCircleDash = new Circle();
        selectionCircleDash.strokeWidthProperty().bind(circleRadius.multiply(INTERFERER_SELECTION_HIGHLIGHT_STROKE_WIDTH_FACTOR));
        // The dashed circle shares radius and visibility with the solid one, so its blue dashes
        // are drawn over the base ring and hide with it.
        selectionCircleDash.radiusProperty().bind(selectionCircle.radiusProperty());
        selectionCircleDash.setStroke(INTERFERER_SELECTION_HIGHLIGHT_DASH_COLOR);
        selectionCircleDash.setFill(Color.TRANSPARENT);
        Bindings.bindContent(selectionCircleDash.getStrokeDashArray(), dashArray);
        selectionCircleDash.visibleProperty().bind(selectionCircle.visibleProperty());
        selectionCircleDash.getTransforms().addAll(translate);

        // This mutates the Rotate passed in by the caller. The pivot is the negated
        // CENTER_TRANSLATE, which is the icon's anchor point.
        rotateMap.setPivotX(-CENTER_TRANSLATE.getX());
        rotateMap.setPivotY(-CENTER_TRANSLATE.getY());

        if (Platform.isSupported(ConditionalFeature.SCENE3D)) {
            MeshView meshView = new MeshView(ICON_MESH);
            
            PhongMaterial material = new PhongMaterial();
            material.diffuseMapProperty().bind(imageProperty);

            meshView.setCullFace(CullFace.NONE);
            meshView.setMaterial(material);
            // The last list entry applies first. A quad point is rotated about the pivot, shifted
            // by CENTER_TRANSLATE, scaled by worldToView and ICON_SCALE, then moved by translate.
            meshView.getTransforms().setAll(translate, ICON_SCALE, worldToView, CENTER_TRANSLATE, rotateMap);

            getChildren().add(light);

            // The circles are added before the icon, so the icon draws over the ring.
            getChildren().addAll(selectionCircle, selectionCircleDash, meshView);
        }
        else {
            // Without 3D support the icon is drawn with an ImageView
            ImageView imageView = new ImageView();
            imageView.imageProperty().bind(imageProperty);
            // This is the same chain as the mesh, with ICON_INVERSE innermost so the image's pixel
            // coordinates shrink to a unit square first.
            imageView.getTransforms().setAll(translate,
                                             ICON_SCALE,
                                             worldToView,
                                             CENTER_TRANSLATE,
                                             rotateMap,
                                             ICON_INVERSE);
                                             
            getChildren().addAll(selectionCircle, selectionCircleDash, imageView);
        }
        // Applies the initial position, ring visibility and icon, calling setIcon a second time.
        updateFrom(interfererData);
    }

    @Override
    public Node getNode() {
        return this;
    }

    /**
     * An unknown band yields a null image, which clears the icon through the imageProperty
     * binding.
     */
    private void setIcon(InterfererData interfererData) {
        FrequencyBand band = interfererData.getBand();
        final Image image;
        if (!band.isKnown()) {
            image = null;
        }
        else {
            if (band.equals(FrequencyBand.TWO)) {
                image = ICON_24;
            }
            else {
                image = ICON_5;
            }
        }
        imageProperty.set(image);
    }

    /**
     * Can be called repeatedly to refresh the marker. The ID set at construction is not changed
     * here.
     */
    public void updateFrom(InterfererData interfererData) {
        Point2D interfererWorldPoint = interfererData.getPosition();
        translate.setX(interfererWorldPoint.getX());        
        translate.setY(interfererWorldPoint.getY());
        
        // Only the solid circle's visibility is set; the dashed circle follows through its
        // binding.
        selectionCircle.setVisible(interfererData.isSelected());
        setIcon(interfererData);
    }
    
    @Override
    public int hashCode() {
        // The hash uses only the ID, which matches equals. A null ID hashes to 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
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
        // An exact class match is required, so an instance of a subclass never equals an
        // InterfererNode.
        if (getClass() != obj.getClass()) {
            return false;
        }
        InterfererNode other = (InterfererNode) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        }
        else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

}
