/*
 * Draws one wall segment as two flat quads that share a single unit mesh: an outline quad at full
 * thickness and a fill quad shrunk by the inset on every side. One Affine lays the mesh's x axis
 * along the segment from A to B and its y axis across it. Per-quad Scale transforms, bound to the
 * length and thickness properties, stretch it to size. updateFrom recomputes the placement and the
 * selection flag, colors follow whatever bindColorsTo was given, and nodes compare equal by
 * segment ID.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.wall;

import com.sellenia.commons.math.Vector2D;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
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

    private final ID id;
    
    private final DoubleProperty wallInset;
    
    private final ObjectProperty<Color> lineColorUnselected;
    private final ObjectProperty<Color> lineColor;
    private final ObjectProperty<Color> fillColor;
    
    private final Affine transform = new Affine();
    private final Scale lineScale = new Scale();
    private final Scale fillScale = new Scale();
    
    private final DoubleProperty wallLength = new SimpleDoubleProperty();
    private final BooleanProperty selected = new SimpleBooleanProperty(false);
    
    /**
     * Shared by every WallNode. It is null when the platform lacks 3D support, and each quad is
     * then replaced by an empty Group.
     */
    public static TriangleMesh WALL_MESH;
    
    static {
        if (Platform.isSupported(ConditionalFeature.SCENE3D)) {
            WALL_MESH = new TriangleMesh();
            // A unit quad from x 0 to 1 and y -0.5 to 0.5, so scaling x by the length and y by the
            // thickness yields a wall centred on the A-B line.
            WALL_MESH.getPoints().addAll(new float[] {
                    0,-0.5f,0,
                    1,-0.5f,0,
                    0,0.5f,0,
                    1,0.5f,0
            });
            WALL_MESH.getTexCoords().addAll(new float[] {
                    0,0,
                    1,0,
                    0,1,
                    1,1
            });
            // Each face lists point and texture-coordinate index pairs, forming triangles (0,1,2)
            // and (1,3,2) that together cover the quad.
            WALL_MESH.getFaces().addAll(new int[] {
                    0,0,1,1,2,2,
                    1,1,3,3,2,2
            });
        } else {
            WALL_MESH = null;
        }
    }
    
    public WallNode(WallSegmentData wallSegmentData, WallPointData wallPointA,
                    WallPointData wallPointB, DoubleProperty _wallThickness, DoubleProperty _wallInset,
                    AmbientLight light) {
        super();

        this.id = wallSegmentData.getId();
        this.wallInset = _wallInset;
        // Example with thickness 0.2 and inset 0.05: the line quad is 0.2 high, or 0.4 when
        // selected; the fill is 0.2 - 0.1 = 0.1 high and its length is the wall length minus 0.1.
        lineScale.yProperty().bind(Bindings.when(selected)
            .then(_wallThickness.add(_wallInset.multiply(4)))
            .otherwise(_wallThickness)
        );
        lineScale.xProperty().bind(wallLength);
        fillScale.yProperty().bind(_wallThickness.subtract(_wallInset.multiply(2)));
        fillScale.xProperty().bind(wallLength.subtract(_wallInset.multiply(2)));
        
        lineColorUnselected = new SimpleObjectProperty<>(Color.BLACK);
        lineColor = new SimpleObjectProperty<>(Color.BLACK);
        // Selection overrides the line color, and until bindColorsTo is called the unselected line
        // and the fill stay black.
        lineColor.bind(
                Bindings.when(selected).then(JavaFXStyle.COLOR_SELECTED)
                .otherwise(lineColorUnselected)
        );
        Node lineNode = createWallMeshView(wallPointA, wallPointB, lineColor, lineScale, false);

        fillColor = new SimpleObjectProperty<>(Color.BLACK);
        Node fillNode = createWallMeshView(wallPointA, wallPointB, fillColor, fillScale, true);

        if (light != null) {
            getChildren().addAll(light, lineNode, fillNode);
        } else {
            getChildren().addAll(lineNode, fillNode);
        }

        updateFrom(wallPointA, wallPointB, false);
    }
   
    public void updateFrom(WallPointData wallPointA, WallPointData wallPointB, boolean selected) {
        double ax = wallPointA.getX();
        double ay = wallPointA.getY();
        double bx = wallPointB.getX();
        double by = wallPointB.getY();
        Vector2D wallVector = new Vector2D(bx - ax, by - ay);
        
        double length = wallVector.getLength();
        // A zero-length wall, where both points are equal, is hidden, and visibility is set only
        // when it actually changes.
        if (length == 0) {
            if(isVisible()) {
                setVisible(false);
            }
        }
        else 
            if(!isVisible()) {
                setVisible(true);
            }
           
        // Using 1 for a zero length keeps the division below defined when the two points coincide.
        if (length == 0) {
            length = 1.0;
        }
        wallLength.set(length);
 
        Vector2D norm = wallVector.divide(length);
        Vector2D normOrth = norm.rot90ccw();
        
        // Example: A = (2,3) and B = (5,7) give the vector (3,4), length 5 and direction
        // (0.6,0.8). The affine maps the mesh x axis to that direction and its y axis to the
        // perpendicular, with origin at A, so the x scale of 5 carries mesh x = 1 to B.
        transform.setToTransform(norm.x, normOrth.x, ax, norm.y, normOrth.y, ay);
        
        this.selected.set(selected);
    }
    
    private Node createWallMeshView(WallPointData wallPointA, WallPointData wallPointB, ObjectProperty<Color> colorProperty, Scale scale, boolean inset) {
        if (WALL_MESH != null) {
            MeshView meshView = new MeshView();
            // Culling is off so the quad shows whichever side faces the camera.
            meshView.setCullFace(CullFace.NONE);
            meshView.setDrawMode(DrawMode.FILL);
            PhongMaterial material = new PhongMaterial();
            material.diffuseColorProperty().bind(colorProperty);
            meshView.setMaterial(material);
            meshView.setMesh(WALL_MESH);
            
            // Transforms act on points starting from the last one: scale first, then the fill
            // shifts by the inset along the wall, then the shared affine. Since the length is
            // already reduced by two insets, this leaves an equal gap at each end.
            if (inset) {
                Translate fillInset = new Translate();
                fillInset.xProperty().bind(wallInset);
                meshView.getTransforms().addAll(transform, fillInset, scale);
            } else {
                meshView.getTransforms().addAll(transform, scale);
            }
            return meshView;
        } 
        else {
            return new Group();
        }
    }

    /**
     * Binds rather than copies, so later revalidateColors calls on the given object recolor this
     * node.
     */
    public void bindColorsTo(WallTypeObservableColors colors) {
        lineColorUnselected.bind(colors.lineColorPropery());
        fillColor.bind(colors.fillColorPropery());
    }

    @Override
    public Node getNode() {
        return this;
    }

    /**
     * Equality and hash use only the segment ID, so two nodes for the same segment are equal, and
     * two with null IDs are equal too.
     */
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
