/*
 * Draws, for one access point in 3D-capable scenes, an arrow for each enabled rotatable radio and
 * a radiation-pattern outline for each enabled directional antenna. updateFrom moves the shared
 * translateToApPosition, then reconciles two child groups with the radio lists sorted by index:
 * existing children are reused in order, missing ones created and extras trimmed from the end.
 * Sizes are not set directly; each arrow and pattern binds its Scale or Translate to the distance
 * and stroke-width properties passed in, so changing those properties resizes every child without
 * another updateFrom. Bluetooth radios are included only while the Bluetooth layer is visible.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.antennas.swing.AntennaShapeFactory;
import com.sellenia.commons.graphics.ColorUtils;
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
     * Each later pattern is this factor larger: position i uses the pattern distance times
     * 1.4^(i+1), so positions 0, 1, 2 get 1.4, 1.96 and 2.744.
     */
    private static final double ANTENNA_PATTERN_RADIUS_INCREMENT = 1.4;
    /**
     * Arrow ring spacing: position i sits at the arrow distance times (1 + 0.45·i), so positions
     * 0, 1, 2 get 1.0, 1.45 and 1.9.
     */
    public static final double ANTENNA_RADIUS_INCREMENT = 0.45;

    /**
     * Arrow mesh scale relative to arrowDistanceProperty; the border uses this times 1.3 so it
     * shows around the fill.
     */
    private static final double ANTENNA_ARROW_SIZE_RELATIVE_TO_RADIUS = 0.4;
    private static final double ANTENNA_ARROW_BORDER_FACTOR = 1.3;
    /**
     * The pattern's dBi range always spans at least these two values and widens only when a gain
     * falls outside them.
     */
    private static final double PATTERN_PATH_DEFAULT_MIN_DBI = -35.0;
    private static final double PATTERN_PATH_DEFAULT_MAX_DBI = 5.0;

    /**
     * One mesh used by every arrow MeshView; it stays null without 3D support, and updateFrom then
     * returns before any arrow is built.
     */
    public static TriangleMesh ANTENNA_ARROW_MESH;

    static {
        if (Platform.isSupported(ConditionalFeature.SCENE3D)) {
            ANTENNA_ARROW_MESH = new TriangleMesh();
            // Five vertices in the z=0 plane: a rectangle from x -0.5 to 0.25 plus a tip at x
            // 0.75, so the arrow points along +x.
            ANTENNA_ARROW_MESH.getPoints().addAll(
                    -0.5f, -0.5f, 0, /* point 0 */
                    0.25f, -0.5f, 0, /* point 1 */
                    -0.5f, 0.5f, 0, /* point 2 */
                    0.25f, 0.5f, 0, /* point 3 */
                    0.75f, 0, 0 /* point 4 */
            );
            ANTENNA_ARROW_MESH.getTexCoords(). /* Single point mentioned here since we dont need any texture */
                    addAll(0, 0);
            // Each face lists three point/texcoord index pairs, all using texcoord 0; the first
            // two triangles form the body and the third the tip.
            ANTENNA_ARROW_MESH.getFaces().addAll(
                    1, 0, 0, 0, 2, 0, /* t1 */
                    1, 0, 3, 0, 2, 0, /* t2 */
                    1, 0, 3, 0, 4, 0 /* t3 */
            );
        } else {
            ANTENNA_ARROW_MESH = null;
        }
    }

    private final Group antennaPatternGroup;
    private final Group arrowGroup;
    private final ID accessPointId;
    /**
     * Passed in by the caller; arrows and patterns bind to these, so their current values are
     * always used rather than a copy taken at build time.
     */
    final DoubleProperty antennaPatternDistanceProperty;
    final DoubleProperty arrowDistanceProperty;
    final DoubleProperty antennaPatternStrokeWidthProperty;

    private final DefaultLayerController bluetoothLayerController;

    /**
     * A single Translate set as the first transform of every child arrow and pattern, so setting
     * it in updateFrom moves them all.
     */
    final Translate translateToApPosition = new Translate();

    public AccessPointAntennasNode(final AccessPointData apData, final AmbientLight vectorLight,
            final DoubleProperty antennaPatternDistanceProperty, final DoubleProperty arrowDistanceProperty,
            final DoubleProperty antennaPatternStrokeWidthProperty,
            final DefaultLayerController bluetoothLayerController) {
        super();
        this.antennaPatternDistanceProperty = antennaPatternDistanceProperty;
        this.antennaPatternStrokeWidthProperty = antennaPatternStrokeWidthProperty;
        accessPointId = apData.getId();

        this.bluetoothLayerController = bluetoothLayerController;
        this.arrowDistanceProperty = arrowDistanceProperty;
        antennaPatternGroup = new Group();
        arrowGroup = new Group();
        // The light is optional; when given it is added as a child ahead of the two groups.
        if(vectorLight!=null) {
            getChildren().add(vectorLight);
        }
        getChildren().addAll(antennaPatternGroup, arrowGroup);

    }

    @Override
    public void updateFrom(final AccessPointData apData) {
        // Position is updated even in 2D mode, before the early return below.
        translateToApPosition.setX(apData.getPosition().getX());
        translateToApPosition.setY(apData.getPosition().getY());

        // No antenna visualization in 2D mode
        if (!Platform.isSupported(ConditionalFeature.SCENE3D)) {
            return;
        }

        // With no simulated radios the existing arrows and patterns are left as they are.
        if (!apData.getSimulatedRadioDatas().isEmpty()) {
            // Remove unnecessary arrow
            final List<SimulatedRadioData> rotatableArrowDatas = filterRadios(apData)
                    .filter(rd -> rd.isRadioEnabled() && rd.isAntennaRotatable()).sorted(getRadioIndexComparator())
                    .collect(Collectors.toList());
            // Child i is reused for radio i in sorted order, so the cast relies on arrowGroup
            // holding only AntennaArrowNode instances.
            for (int i = 0; i < rotatableArrowDatas.size(); i++) {
                final AntennaArrowNode antennaArrow;
                if (arrowGroup.getChildren().size() > i) {
                    antennaArrow = (AntennaArrowNode) arrowGroup.getChildren().get(i);
                } else {
                    antennaArrow = new AntennaArrowNode(rotatableArrowDatas.get(i));
                    arrowGroup.getChildren().add(antennaArrow);
                }
                antennaArrow.updateFrom(rotatableArrowDatas.get(i), i);
            }
            // Trims surplus arrows from the end; e.g. 3 children and 1 radio removes position 2,
            // then position 1.
            while (arrowGroup.getChildren().size() > rotatableArrowDatas.size()) {
                arrowGroup.getChildren().remove(arrowGroup.getChildren().size() - 1);
            }

            // Remove unnecessary antenna patterns
            final List<SimulatedRadioData> directionalAntennaDatas = filterRadios(apData)
                    .filter(rd -> rd.isRadioEnabled() && rd.getAntennaType().isDirectional())
                    .sorted(getRadioIndexComparator()).collect(Collectors.toList());
            // Same reuse-by-position scheme as the arrows, with antennaPatternGroup holding only
            // AntennaPatternNode instances.
            for (int i = 0; i < directionalAntennaDatas.size(); i++) {
                final AntennaPatternNode antennaPattern;
                if (antennaPatternGroup.getChildren().size() > i) {
                    antennaPattern = (AntennaPatternNode) antennaPatternGroup.getChildren().get(i);
                } else {
                    antennaPattern = new AntennaPatternNode(directionalAntennaDatas.get(i));
                    antennaPatternGroup.getChildren().add(antennaPattern);
                }
                antennaPattern.updateFrom(directionalAntennaDatas.get(i), i);
            }
            while (antennaPatternGroup.getChildren().size() > directionalAntennaDatas.size()) {
                antennaPatternGroup.getChildren().remove(antennaPatternGroup.getChildren().size() - 1);
            }
        }
    }
    /**
     * Orders radios by ascending index, so each child's ring position follows the radio index, not
     * the list order.
     */
    private static Comparator<SimulatedRadioData> getRadioIndexComparator() {
        return (r1,r2) -> r1.getIndex() - r2.getIndex();
    }

    /**
     * Disabled radios get one fixed colour; enabled ones get a colour by technology and WLAN band,
     * converted from AWT to JavaFX.
     */
    Color getColorFor(final SimulatedRadioData radioData) {
        if(!radioData.isRadioEnabled()) {
            return ColorUtils.convertAwtColorToJavaFXColor(WlanBandColors.backgroundColorForDisabledRadio());
        }
        return ColorUtils.convertAwtColorToJavaFXColor(
                WlanBandColors.backgroundColorFor(radioData.getRadioTechnology(), radioData.getWlanBand()));
    }
    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public ID getAccessPointId() {
        return accessPointId;
    }

    /**
     * Drops Bluetooth radios while the Bluetooth layer is hidden; non-Bluetooth radios always
     * pass. Both lists built in updateFrom go through this filter.
     */
    protected Stream<SimulatedRadioData> filterRadios(final AccessPointData apData) {
        return apData.getSimulatedRadioDatas().stream()
                .filter(rd -> !rd.isBluetooth() || bluetoothLayerController.isLayerVisible());
    }

    /**
     * Arrow showing orientation of a rotatable radio.
     */
    class AntennaArrowNode extends Group {

        private final Rotate rotation = new Rotate();
        private final Translate distanceFromCenter = new Translate();
        private final PhongMaterial fillMaterial = new PhongMaterial();
        private final PhongMaterial borderMaterial = new PhongMaterial();
        /**
         * -1 means no binding yet, so the first updateFrom always binds distanceFromCenter.
         */
        private int radioIndex = -1;

        /**
         * Builds two MeshViews on the shared mesh: the border, scaled 1.3 times larger with a
         * darker material, is added first and the fill second. Culling is off so the flat arrow
         * shows from either side.
         */
        @SuppressWarnings("deprecation")
        public AntennaArrowNode(final SimulatedRadioData radio) {

            // Arrow Border
            MeshView arrowBorderView = new MeshView(AccessPointAntennasNode.ANTENNA_ARROW_MESH);
            arrowBorderView.setCullFace(CullFace.NONE);
            arrowBorderView.setDrawMode(DrawMode.FILL);
            arrowBorderView.setMaterial(borderMaterial);
            final Scale border = new Scale();
            border.xProperty()
                    .bind(arrowDistanceProperty.multiply(ANTENNA_ARROW_SIZE_RELATIVE_TO_RADIUS).multiply(ANTENNA_ARROW_BORDER_FACTOR));
            // Y follows X so the arrow scales uniformly.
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

            getChildren().addAll(arrowBorderView, arrowInnerView);

            // The geometry is pushed out along x by distanceFromCenter, then rotated by the radio
            // direction, then moved to the AP position, so the arrow sits on a circle around the
            // AP.
            getTransforms().addAll(translateToApPosition, //
                    rotation, //
                    distanceFromCenter//
            );
        }

        public void updateFrom(final SimulatedRadioData radio, final int index) {
            // Subtracting 90 offsets the direction onto the rotation axis; e.g. direction 90 gives
            // 0°, leaving the arrow along +x.
            rotation.setAngle(radio.getAntennaDirection() - 90.0);
            // Rebinds only when the radio's sorted position changes; a new bind replaces the
            // earlier binding.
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

    /**
     * Outline of one directional antenna's horizontal pattern, built at unit size and scaled by
     * size so it grows with antennaPatternDistanceProperty and with the radio's position.
     */
    class AntennaPatternNode extends Group {

        private final Rotate rotation = new Rotate();
        private final Scale size = new Scale();
        private int radioIndex = -1;

        /**
         * Builds the path first, then ties Y scale to X scale and stacks AP translation, rotation
         * and scale, which act on the path in reverse order.
         */
        @SuppressWarnings("deprecation")
        public AntennaPatternNode(final SimulatedRadioData radio) {

            updateRadiationPattern(radio.getAntennaType());

            size.yProperty().bind(size.xProperty());

            getTransforms().addAll(translateToApPosition, rotation, size);
        }

        /**
         * Adds 180° when the antenna type's default tilt is ±180°, otherwise 0; e.g. a tilt of
         * -180 gives 180.
         */
        private double patternTiltAngleFlip(final AntennaType type) {
            return Math.abs(type.getDefaultTiltAngle().toDegreeValue()) == 180.0 ? 180.0 : 0.0;
        }

        /**
         * The range starts at -35..5 dBi and widens to any gain outside it; e.g. gains from -40 to
         * 3 give -40..5.
         */
        private MinMaxCalculator findPatternScaleRange(final List<Gain> gains) {
            final MinMaxCalculator patternScale = new MinMaxCalculator();
            patternScale.update(AccessPointAntennasNode.PATTERN_PATH_DEFAULT_MIN_DBI);
            patternScale.update(AccessPointAntennasNode.PATTERN_PATH_DEFAULT_MAX_DBI);
            for (Gain gain : gains) {
                patternScale.update(gain.getDbiValue());
            }
            return patternScale;
        }

        /**
         * Rebuilds the path from the horizontal plane inside a 1×1 box, rotated by 90 minus the
         * horizontal alignment angle plus the tilt flip (alignment 0 with no flip gives 90), and
         * replaces all children with it.
         */
        private void updateRadiationPattern(final AntennaType antennaType) {
            final MinMaxCalculator minMaxCalculator = findPatternScaleRange(antennaType.getHorizontalPlane().getGains());
            final Path path = AntennaShapeFactory.createDirectedJfxPattern(antennaType.getHorizontalPlane(), 90.0 //
                    - antennaType.getHorizontalAlignmentAngle().toDegreeValue() + patternTiltAngleFlip(antennaType), //
                    minMaxCalculator.getMinValue(), //
                    minMaxCalculator.getMaxValue(), //
                    new Dimension2D(1, 1), true //
            );

            path.setStroke(Color.DIMGREY);
            // The path sits inside the scaled group, so dividing by the scale keeps the drawn
            // width at antennaPatternStrokeWidthProperty; e.g. width 2 at scale 40 gives 0.05
            // before scaling.
            path.strokeWidthProperty().bind(antennaPatternStrokeWidthProperty.divide(size.xProperty()));

            getChildren().setAll(path);
        }

        public void updateFrom(final SimulatedRadioData radio, final int index) {
            // The path is rebuilt on every update, while the scale binding changes only when the
            // position changes.
            updateRadiationPattern(radio.getAntennaType());
            rotation.setAngle(radio.getAntennaDirection() - 90.0);
            if (radioIndex != index) {
                // Position 0 uses the distance times 1.4 and position 1 times 1.96, so later
                // positions are drawn larger.
                size.xProperty()
                        .bind(antennaPatternDistanceProperty.multiply(Math.pow(AccessPointAntennasNode.ANTENNA_PATTERN_RADIUS_INCREMENT, (index + 1))));
                radioIndex = index;
            }
        }
    }

}
