/*
 * Draws, for one access point, an arrow for each enabled rotatable radio and a radiation-pattern
 * outline for each enabled directional radio. Every arrow and pattern starts its transform list
 * with the shared translateToApPosition, rotates by the antenna direction, and is pushed outward
 * by its index in the sorted radio list. updateFrom reuses child nodes by position, creates nodes
 * for extra radios, and removes surplus nodes from the end. Sizes come from DoubleProperty
 * bindings passed in by the caller, so the nodes follow zoom without another update. The 3D arrow
 * mesh exists only when SCENE3D is supported; otherwise updateFrom only moves the translate.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.antennas.swing.AntennaShapeFactory;
import com.sellenia.math.series.MinMaxCalculator;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.Gain;
import com.sellenia.sitesurvey.ui.accesspoint.WlanBandColors;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.geometry.Dimension2D;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.DrawMode;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.Path;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;

public class AccessPointAntennasNode extends Group implements LayerObjectNode, AccessPointLayerNode {

    /**
     * Pattern scale grows geometrically: the pattern at index i uses distance × 1.4^(i+1). Index 0
     * gives 1.4× the distance and index 1 gives 1.96×.
     */
    private static final double ANTENNA_PATTERN_RADIUS_INCREMENT = 1.4;
    /**
     * Arrow distance grows linearly, as d × (1 + 0.45·i). Index 2 sits at 1.9d.
     */
    public static final double ANTENNA_RADIUS_INCREMENT = 0.45;
    /**
     * The arrow is scaled to 0.4 × arrowDistance. Its border copy is 1.3 times that, so it shows
     * as a rim around the fill.
     */
    private static final double ANTENNA_ARROW_SIZE_RELATIVE_TO_RADIUS = 0.4;
    private static final double ANTENNA_ARROW_BORDER_FACTOR = 1.3;

    /**
     * These defaults are always fed into the pattern's min/max, so the dBi range used for scaling
     * spans at least -35 to 5.
     */
    private static final double PATTERN_PATH_DEFAULT_MIN_DBI = -35.0;
    private static final double PATTERN_PATH_DEFAULT_MAX_DBI = 5.0;

    /**
     * One mesh shared by every arrow view. It is null when 3D is not supported.
     */
    public static TriangleMesh ANTENNA_ARROW_MESH;

    static {
        if (Platform.isSupported(ConditionalFeature.SCENE3D)) {
            ANTENNA_ARROW_MESH = new TriangleMesh();
            // Unit-sized arrow in the z=0 plane pointing along +x. It is a body from x -0.5 to
            // 0.25, plus a tip vertex at (0.75, 0).
            ANTENNA_ARROW_MESH.getPoints().addAll(//
                    -0.5f, -0.5f, 0.0f, //
                    0.25f, -0.5f, 0.0f, //
                    -0.5f, 0.5f, 0.0f, //
                    0.25f, 0.5f, 0.0f, //
                    0.75f, 0.0f, 0.0f//
            );
            // A single texture coordinate, which every face vertex below refers to with index 0.
            // The arrow is coloured only by its material.
            ANTENNA_ARROW_MESH.getTexCoords().addAll(0f, 0f);
            // Each face is three point/texcoord pairs. Faces (1,0,2) and (1,3,2) form the body and
            // (1,3,4) forms the tip.
            ANTENNA_ARROW_MESH.getFaces().addAll(//
                    1, 0, 0, 0, 2, 0,//
                    1, 0, 3, 0, 2, 0,//
                    1, 0, 3, 0, 4, 0//
            );
        } else {
            ANTENNA_ARROW_MESH = null;
        }
    }

    private final Group antennaPatternGroup;
    private final Group arrowGroup;
    private final ID accessPointId;

    final DoubleProperty antennaPatternDistanceProperty;
    final DoubleProperty arrowDistanceProperty;
    final DoubleProperty antennaPatternStrokeWidthProperty;
    private final DefaultLayerController bluetoothLayerController;
    /**
     * Shared by every arrow and pattern child, so setting it in updateFrom moves all of them to
     * the AP position at once.
     */
    final Translate translateToApPosition = new Translate();

    public AccessPointAntennasNode(final AccessPointData apData, final AmbientLight light, final DoubleProperty antennaPatternDistance,
            final DoubleProperty arrowDistance, final DoubleProperty antennaPatternStrokeWidth, final DefaultLayerController bluetoothLayerController) {

        this.antennaPatternDistanceProperty = antennaPatternDistance;
        this.antennaPatternStrokeWidthProperty = antennaPatternStrokeWidth;
        accessPointId = apData.getId();
        this.bluetoothLayerController = bluetoothLayerController;
        this.arrowDistanceProperty = arrowDistance;

        antennaPatternGroup = new Group();
        arrowGroup = new Group();

        // The light is optional. Without it, only the two groups are added.
        if (light != null) {
            getChildren().add(light);
        }
        getChildren().addAll(antennaPatternGroup, arrowGroup);
    }

    @Override
    public void updateFrom(final AccessPointData data) {

        final AccessPointData apData = data;
        // The position is updated before the 3D check, so the translate stays current even when
        // nothing 3D is drawn.
        translateToApPosition.setX(data.getPosition().getX());
        translateToApPosition.setY(data.getPosition().getY());

        if (!Platform.isSupported(ConditionalFeature.SCENE3D)) {
            return;
        }

        // With no simulated radios the whole block is skipped, so children from an earlier update
        // are left as they are.
        if (!apData.getSimulatedRadioDatas().isEmpty()) {
            final List<SimulatedRadioData> rotatableRadios = filterRadios(apData)
                    .filter(r -> r.isRadioEnabled() && r.isAntennaRotatable()).sorted(getRadioIndexComparator()).collect(Collectors.toList());

            for (int i = 0; i < rotatableRadios.size(); i++) {
                final AntennaArrowNode arrowNode;
                // Children are reused by position. The cast relies on arrowGroup holding only
                // AntennaArrowNode instances.
                if (arrowGroup.getChildren().size() > i) {
                    arrowNode = (AntennaArrowNode) arrowGroup.getChildren().get(i);
                } else {
                    // Create new
                    arrowNode = new AntennaArrowNode(rotatableRadios.get(i));
                    arrowGroup.getChildren().add(arrowNode);
                }

                // Update
                arrowNode.updateFrom(rotatableRadios.get(i), i);
            }

            // Remove the rest
            while (arrowGroup.getChildren().size() > rotatableRadios.size()) {
                // Surplus nodes are removed from the end, one at a time, until the child count
                // matches the radio count.
                arrowGroup.getChildren().remove(arrowGroup.getChildren().size() - 1);
            }

            // Computed independently of the arrow list, so a radio that is both rotatable and
            // directional gets both an arrow and a pattern.
            final List<SimulatedRadioData> directionalRadios = filterRadios(apData)
                    .filter(r -> r.isRadioEnabled() && r.getAntennaType().isDirectional()).sorted(getRadioIndexComparator())
                    .collect(Collectors.toList());

            for (int i = 0; i < directionalRadios.size(); i++) {
                final AntennaPatternNode patternNode;
                if (antennaPatternGroup.getChildren().size() > i) {
                    patternNode = (AntennaPatternNode) antennaPatternGroup.getChildren().get(i);
                } else {
                    // Create new
                    patternNode = new AntennaPatternNode(directionalRadios.get(i));
                    antennaPatternGroup.getChildren().add(patternNode);
                }

                // Update
                patternNode.updateFrom(directionalRadios.get(i), i);
            }

            // Remove the rest
            while (antennaPatternGroup.getChildren().size() > directionalRadios.size()) {
                antennaPatternGroup.getChildren().remove(antennaPatternGroup.getChildren().size() - 1);
            }

        }
    }

    private static Comparator<SimulatedRadioData> getRadioIndexComparator() {
        // Sorts radios by ascending index. The position in this order, not the radio index itself,
        // sets each node's distance from the AP.
        return (r1, r2) -> r1.getIndex() - r2.getIndex();
    }

    @SuppressWarnings("deprecation")
    Color getColorFor(final SimulatedRadioData radio) {
        if (!radio.isRadioEnabled()) {
            return WlanBandColors.backgroundColorForDisabledRadio();
        } else {
            return WlanBandColors.backgroundColorFor(radio.getRadioTechnology(), radio.getWlanBand(), radio.getChannel().getFrequencyBand());
        }
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public ID getAccessPointId() {
        return accessPointId;
    }

    protected Stream<SimulatedRadioData> filterRadios(final AccessPointData apData) {
        final DefaultLayerController btController = bluetoothLayerController;
        // Bluetooth radios are dropped while the bluetooth layer is hidden. Visibility is read at
        // each call, so a toggle shows only after the next updateFrom.
        return apData.getSimulatedRadioDatas().stream().filter(r -> !r.isBluetooth() || btController.isLayerVisible());
    }

    /**
     * Arrow showing orientation of a rotatable radio.
     */
    class AntennaArrowNode extends Group {

        /**
         * Applied together with translateToApPosition and distanceFromCenter: the arrow is moved
         * out along its own x, rotated about the AP, then placed at the AP position.
         */
        private final Rotate rotation = new Rotate();
        private final Translate distanceFromCenter = new Translate();
        private final PhongMaterial fillMaterial = new PhongMaterial();
        private final PhongMaterial borderMaterial = new PhongMaterial();
        /**
         * Starts at -1 so the first updateFrom always binds the distance.
         */
        private int radioIndex = -1;

        @SuppressWarnings("deprecation")
        public AntennaArrowNode(final SimulatedRadioData radio) {

            // Arrow Border
            MeshView arrowBorderView = new MeshView(AccessPointAntennasNode.ANTENNA_ARROW_MESH);
            // No culling, so the flat mesh is drawn whichever way its faces point.
            arrowBorderView.setCullFace(CullFace.NONE);
            arrowBorderView.setDrawMode(DrawMode.FILL);
            arrowBorderView.setMaterial(borderMaterial);
            final Scale border = new Scale();
            border.xProperty()
                    .bind(arrowDistanceProperty.multiply(ANTENNA_ARROW_SIZE_RELATIVE_TO_RADIUS).multiply(ANTENNA_ARROW_BORDER_FACTOR));
            border.yProperty().bind(border.xProperty());
            arrowBorderView.getTransforms().add(border);

            // Arrow Fill
            MeshView arrowInnerView = new MeshView(AccessPointAntennasNode.ANTENNA_ARROW_MESH);
            arrowInnerView.setCullFace(CullFace.NONE);
            arrowInnerView.setDrawMode(DrawMode.FILL);
            arrowInnerView.setMaterial(fillMaterial);
            final Scale inner = new Scale();
            inner.xProperty().bind(arrowDistanceProperty.multiply(ANTENNA_ARROW_SIZE_RELATIVE_TO_RADIUS));
            inner.yProperty().bind(inner.xProperty());
            arrowInnerView.getTransforms().add(inner);

            // The border is added before the fill, so the fill is drawn over it and only the
            // larger border's edge shows.
            getChildren().addAll(arrowBorderView, arrowInnerView);

            getTransforms().addAll(translateToApPosition, //
                    rotation, //
                    distanceFromCenter//
            );
        }

        public void updateFrom(final SimulatedRadioData radio, final int index) {
            // The mesh points along +x, so subtracting 90 means a direction of 90 yields angle 0
            // and the arrow points along +x.
            rotation.setAngle(radio.getAntennaDirection() - 90.0);
            // The distance is rebound only when the node's position in the list changes. A new
            // bind replaces the previous binding.
            if (radioIndex != index) {
                distanceFromCenter.xProperty().bind(arrowDistanceProperty
                        .add(arrowDistanceProperty.multiply(AccessPointAntennasNode.ANTENNA_RADIUS_INCREMENT * index)));
                radioIndex = index;
            }

            final Color color = getColorFor(radio);
            fillMaterial.setDiffuseColor(color);
            // The border uses a darker shade of the fill colour.
            borderMaterial.setDiffuseColor(color.darker());

        }

    }

    class AntennaPatternNode extends Group {

        private final Rotate rotation = new Rotate();
        private final Scale size = new Scale();
        private int radioIndex = -1;

        @SuppressWarnings("deprecation")
        public AntennaPatternNode(final SimulatedRadioData radio) {

            // The pattern path is built here and rebuilt on every updateFrom.
            updateRadiationPattern(radio.getAntennaType());

            // y follows x, so the pattern is scaled uniformly.
            size.yProperty().bind(size.xProperty());

            getTransforms().addAll(translateToApPosition, rotation, size);
        }

        private double patternTiltAngleFlip(final AntennaType type) {
            // Adds 180 degrees when the antenna's default tilt is ±180, otherwise 0.
            return Math.abs(type.getDefaultTiltAngle().toDegreeValue()) == 180.0 ? 180.0 : 0.0;
        }

        private MinMaxCalculator findPatternScaleRange(final List<Gain> gains) {
            // Seeded with the default bounds, and any gain outside them widens the range. A gain
            // of 8 dBi makes the max 8.
            final MinMaxCalculator patternScale = new MinMaxCalculator();
            patternScale.update(AccessPointAntennasNode.PATTERN_PATH_DEFAULT_MIN_DBI);
            patternScale.update(AccessPointAntennasNode.PATTERN_PATH_DEFAULT_MAX_DBI);
            for (Gain gain : gains) {
                patternScale.update(gain.getDbiValue());
            }
            return patternScale;
        }

        private void updateRadiationPattern(final AntennaType antennaType) {
            final MinMaxCalculator minMaxCalculator = findPatternScaleRange(antennaType.getHorizontalPlane().getGains());
            // Path orientation is 90 − horizontal alignment + flip. Alignment 0 with no flip gives
            // 90. The path is built at unit size and enlarged by the size transform.
            final Path path = AntennaShapeFactory.createDirectedJfxPattern(antennaType.getHorizontalPlane(), 90.0 //
                    - antennaType.getHorizontalAlignmentAngle().toDegreeValue() + patternTiltAngleFlip(antennaType), //
                    minMaxCalculator.getMinValue(), //
                    minMaxCalculator.getMaxValue(), //
                    new Dimension2D(1, 1), true //
            );

            path.setStroke(Color.DIMGREY);
            // The width is divided by the scale so the on-screen stroke stays at
            // antennaPatternStrokeWidth. Width 2 at scale 40 gives 0.05 in local units, which is 2
            // after scaling.
            path.strokeWidthProperty().bind(antennaPatternStrokeWidthProperty.divide(size.xProperty()));

            // setAll replaces the previous path, so each rebuild leaves exactly one path child.
            getChildren().setAll(path);
        }

        public void updateFrom(final SimulatedRadioData radio, final int index) {
            // Rebuilt on every update even when the antenna type is unchanged.
            updateRadiationPattern(radio.getAntennaType());
            rotation.setAngle(radio.getAntennaDirection() - 90.0);
            if (radioIndex != index) {
                size.xProperty()
                        .bind(antennaPatternDistanceProperty.multiply(Math.pow(AccessPointAntennasNode.ANTENNA_PATTERN_RADIUS_INCREMENT, (index + 1))));
                radioIndex = index;
            }
        }
    }

}
