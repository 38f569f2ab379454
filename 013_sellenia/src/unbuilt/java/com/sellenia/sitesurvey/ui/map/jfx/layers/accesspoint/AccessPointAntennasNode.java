package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.commons.graphics.ColorUtils;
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
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.transform.Translate;

/**
 * One access point's directional antenna patterns and rotatable-antenna arrows. Children are only
 * built when the platform supports 3D scenes.
 */
public class AccessPointAntennasNode extends Group implements LayerObjectNode, AccessPointLayerNode {

    private static final double ANTENNA_PATTERN_RADIUS_INCREMENT = 1.4;
    public static final double ANTENNA_RADIUS_INCREMENT = 0.45;

    private static final double ANTENNA_ARROW_SIZE_RELATIVE_TO_RADIUS = 0.4;
    private static final double ANTENNA_ARROW_BORDER_FACTOR = 1.3;
    private static final double PATTERN_PATH_DEFAULT_MIN_DBI = -35.0;
    private static final double PATTERN_PATH_DEFAULT_MAX_DBI = 5.0;

    /**
     * A single mesh shared by all arrows. It is null without 3D support, so it may only be used
     * after that check.
     */
    public static TriangleMesh ANTENNA_ARROW_MESH;

    static {
        if (Platform.isSupported(ConditionalFeature.SCENE3D)) {
            ANTENNA_ARROW_MESH = new TriangleMesh();
            // Five points in the z = 0 plane: a rectangle spanning x -0.5 to 0.25 plus a tip at x
            // 0.75. Together they form an arrow pointing along +x.
            ANTENNA_ARROW_MESH.getPoints().addAll(
                    -0.5f, -0.5f, 0, /* point 0 */
                    0.25f, -0.5f, 0, /* point 1 */
                    -0.5f, 0.5f, 0, /* point 2 */
                    0.25f, 0.5f, 0, /* point 3 */
                    0.75f, 0, 0 /* point 4 */
            );
            // Faces must still name a texture index, so every vertex refers to this single
            // coordinate 0.
            ANTENNA_ARROW_MESH.getTexCoords(). /* Single point mentioned here since we dont need any texture */
                    addAll(0, 0);
            // Each face is three point/texcoord index pairs. t1 and t2 fill the rectangle, and t3
            // is the arrow head (points 1, 3, 4).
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
    final DoubleProperty antennaPatternDistanceProperty;
    final DoubleProperty arrowDistanceProperty;
    final DoubleProperty antennaPatternStrokeWidthProperty;

    private final DefaultLayerController bluetoothLayerController;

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
        // The light is optional; with null, only the two groups are added.
        if(vectorLight!=null) {
            getChildren().add(vectorLight);
        }
        getChildren().addAll(antennaPatternGroup, arrowGroup);

    }

    @Override
    public void updateFrom(final AccessPointData apData) {
        // Position is updated before the 3D check so the translate stays correct in 2D mode as
        // well.
        translateToApPosition.setX(apData.getPosition().getX());
        translateToApPosition.setY(apData.getPosition().getY());

        // No antenna visualization in 2D mode
        if (!Platform.isSupported(ConditionalFeature.SCENE3D)) {
            return;
        }

        // With no simulated radios, existing arrows and patterns are left unchanged.
        if (!apData.getSimulatedRadioDatas().isEmpty()) {
            // Remove unnecessary arrow
            final List<SimulatedRadioData> rotatableArrowDatas = filterRadios(apData)
                    .filter(rd -> rd.isRadioEnabled() && rd.isAntennaRotatable()).sorted(getRadioIndexComparator())
                    .collect(Collectors.toList());
            for (int i = 0; i < rotatableArrowDatas.size(); i++) {
                final AntennaArrowNode antennaArrow;
                if (arrowGroup.getChildren().size() > i) {
                    // This cast relies on arrowGroup holding only AntennaArrowNode children.
                    // Existing children are reused, missing ones are appended, and surplus ones
                    // are removed from the end below.
                    antennaArrow = (AntennaArrowNode) arrowGroup.getChildren().get(i);
                } else {
                    antennaArrow = new AntennaArrowNode(rotatableArrowDatas.get(i));
                    arrowGroup.getChildren().add(antennaArrow);
                }
                antennaArrow.updateFrom(rotatableArrowDatas.get(i), i);
            }
            while (arrowGroup.getChildren().size() > rotatableArrowDatas.size()) {
                arrowGroup.getChildren().remove(arrowGroup.getChildren().size() - 1);
            }

            // Remove unnecessary antenna patterns
            final List<SimulatedRadioData> directionalAntennaDatas = filterRadios(apData)
                    .filter(rd -> rd.isRadioEnabled() && rd.getAntennaType().isDirectional())
                    .sorted(getRadioIndexComparator()).collect(Collectors.toList());
            for (int i = 0; i < directionalAntennaDatas.size(); i++) {
                final AntennaPatternNode antennaPattern;
                if (antennaPatternGroup.getChildren().size() > i) {
                    // This cast relies on antennaPatternGroup holding only AntennaPatternNode
                    // children.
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
    private static Comparator<SimulatedRadioData> getRadioIndexComparator() {
        return (r1,r2) -> r1.getIndex() - r2.getIndex();
    }

    Color getColorFor(final SimulatedRadioData radioData) {
        // Disabled radios get the disabled color whatever their band or technology.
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

    protected Stream<SimulatedRadioData> filterRadios(final AccessPointData apData) {
        // Bluetooth radios count only while the Bluetooth layer is visible. Toggling that layer
        // takes effect on the next updateFrom.
        return apData.getSimulatedRadioDatas().stream()
                .filter(rd -> !rd.isBluetooth() || bluetoothLayerController.isLayerVisible());
    }

}
