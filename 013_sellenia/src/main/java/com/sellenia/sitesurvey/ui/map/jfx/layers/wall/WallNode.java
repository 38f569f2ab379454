/*
 * Draws one wall segment as two flat unit-square meshes that share one placement transform. The
 * outline is scaled to the full length and thickness. The fill is shrunk by twice the inset and
 * moved along the wall by the inset. The placement affine maps local x onto the direction from p1
 * to p2 with its origin at p1, so updateFrom only has to rewrite that affine and the length.
 * Without 3D support both parts are empty groups. Equality and hashing depend only on the segment
 * id.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.wall;

import com.sellenia.commons.math.Vector2D;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.DrawMode;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;

public class WallNode extends Group implements LayerObjectNode {

    /**
     * The mesh is shared by every node. Its four points span x from 0 to 1 and y from -0.5 to 0.5,
     * a unit square centered on the wall's axis. It is null when 3D is not supported.
     */
    public static TriangleMesh WALL_MESH;

    static {
        if (Platform.isSupported(ConditionalFeature.SCENE3D)) {
            WALL_MESH = new TriangleMesh();
            WALL_MESH.getPoints().addAll(0, -0.5f, 0, 1, -0.5f, 0, 0, 0.5f, 0, 1, 0.5f, 0);
            WALL_MESH.getTexCoords().addAll(0, 0, 1, 0, 0, 1, 1, 1);
            // Each face lists pairs of point and texture indices, which gives the two triangles
            // (0,1,2) and (1,3,2) that cover the square.
            WALL_MESH.getFaces().addAll(0, 0, 1, 1, 2, 2, 1, 1, 3, 3, 2, 2);
        } else {
            WALL_MESH = null;
        }
    }

    private final ID id;

    private final DoubleProperty wallInset;

    private final ObjectProperty<Color> lineColor;
    private final ObjectProperty<Color> fillColor;

    /**
     * Both mesh views share this affine. updateFrom changes it in place, so both parts move
     * together.
     */
    private final Affine transform = new Affine();

    private final Scale lineScale = new Scale();
    private final Scale fillScale = new Scale();

    private final DoubleProperty wallLength = new SimpleDoubleProperty();

    public WallNode(WallSegmentData data, WallPointData p1, WallPointData p2,
            DoubleProperty wallThickness, DoubleProperty wallInset, AmbientLight light) {
        super();
        this.id = data.getId();
        this.wallInset = wallInset;
        // line
        this.lineScale.yProperty().bind(wallThickness);
        this.lineScale.xProperty().bind(wallLength);
        // fill 
        this.fillScale.yProperty().bind(wallThickness.subtract(wallInset.multiply(2)));
        this.fillScale.xProperty().bind(wallLength.subtract(wallInset.multiply(2)));

        this.lineColor = new SimpleObjectProperty<>(Color.BLACK);

        Node line = createWallMeshView(p1, p2, lineColor, lineScale, false);

        this.fillColor = new SimpleObjectProperty<>(Color.BLACK);

        Node fill = createWallMeshView(p1, p2, fillColor, fillScale, true);

        if (light != null) {
            getChildren().addAll(light, line, fill);
        } else {
            getChildren().addAll(line, fill); 
        }

        // Sets the initial placement and visibility from the two endpoints.
        updateFrom(p1, p2);
    }

    public void updateFrom(WallPointData p1, WallPointData p2) {
        double x1 = p1.getX();
        double y1 = p1.getY();
        double x2 = p2.getX();
        double y2 = p2.getY();

        Vector2D v = new Vector2D(x2 - x1, y2 - y1);

        double length = v.getLength();
        // A zero-length wall is hidden. Its length is then taken as 1, so the division below
        // never gives NaN.
        if (length == 0) {
            if (isVisible()) {
                setVisible(false);
            }
        } else if (!isVisible()) {
            setVisible(true);
        }
        if (length == 0) {
            length = 1;
        }

        wallLength.set(length);

        // Dividing by the length gives a unit direction vector. Its rotated copy supplies the
        // local y axis.
        Vector2D v2 = v.divide(length);
        Vector2D v2rot = v2.rot90ccw();

        // Maps local (x, y) to direction·x + rotated·y + p1. For example, with p1 = (2,3) and p2 =
        // (6,3) the length is 4 and the direction is (1,0). Mesh x = 1 is first scaled to 4 and
        // then moved to (6,3), which is p2.
        transform.setToTransform(v2.getX(), v2rot.getX(), x1, v2.getY(), v2rot.getY(), y1);
    }

    private Node createWallMeshView(WallPointData p1, WallPointData p2, ObjectProperty<Color> colorProp, Scale scale,
            boolean withInset) {
        if (WALL_MESH != null) {

            MeshView line = new MeshView();
            line.setCullFace(CullFace.NONE);
            line.setDrawMode(DrawMode.FILL);

            PhongMaterial material = new PhongMaterial();
            material.diffuseColorProperty().bind(colorProp);
            line.setMaterial(material);

            line.setMesh(WALL_MESH);

            // JavaFX applies the list from last to first to the mesh. The mesh is scaled first,
            // then shifted along the wall by the inset, then placed. The fill needs no shift
            // across the wall because the mesh is already centered on y = 0.
            if (withInset) {
                Translate translate = new Translate();
                translate.xProperty().bind(wallInset);
                line.getTransforms().addAll(transform, translate, scale);
            } else {
                line.getTransforms().addAll(transform, scale);
            }
            return line;
        } else {
            // Without 3D support an empty group stands in for the mesh, so the child list has the
            // same shape.
            Group dummyNode = new Group();
            return dummyNode;
        }
    }

    @Override
    public Node getNode() {
        return this;
    }

    public void bindColorsTo(WallTypeObservableColors wallTypeColors) {
        // Binding replaces any earlier binding, so the node follows the newest color object bound
        // to it.
        lineColor.bind(wallTypeColors.lineColorPropery());
        fillColor.bind(wallTypeColors.fillColorPropery());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WallNode other = (WallNode) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

}
