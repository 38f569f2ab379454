/*
 * Draws one survey path as a JavaFX group of line segments, direction arrows and point markers,
 * whose sizes follow shared stroke-width and radius properties. updateFrom tears everything down
 * and rebuilds it. It first releases every binding recorded in boundValues and clears the
 * children, then decides visibility and, if the path is visible, creates the nodes; each create
 * method records the bindings it makes. updateVisibility rebuilds only when the visibility
 * decision changes. Removing the node from its scene releases all recorded bindings, so the shared
 * properties stop driving discarded shapes. Equality and hashing use only the path id.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.commons.math.Vector2D;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.List;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ObservableDoubleValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.DrawMode;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Line;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Scale;

public class SurveyNode extends Group implements LayerObjectNode {
    
    /**
     * Point outline width as a fraction of the radius; a radius of 5 gives an outline 2 wide.
     */
    private static final float CIRCLE_STROKE_WIDTH_RELATIVE_TO_RADIUS =
            0.4f;

    private static final float CENTER_ARROW_WIDTH_RELATIVE_TO_PATH = 1.0f;

    private static final float CENTER_ARROW_LENGTH_RELATIVE_TO_PATH = 1.4f;

    /**
     * Inner fill line width as a fraction of the outer border line, so a stroke width of 10 gives
     * a fill about 7 wide, leaving a border about 1.5 wide on each side.
     */
    private static final double LINE_FILL_STROKE_FACTOR =
            0.7f;
    
    /**
     * Triangle mesh shared by all direction arrows and built once in the static block; it is null
     * without 3D scene support, and createCenterArrow does not touch it in that case.
     */
    public static TriangleMesh ARROW_MESH;
    
    /**
     * Colors are chosen by route membership: primary, secondary, both, or neither (disabled).
     * Candidates replace the line colors but not the point colors.
     */
    public static final Color PRIMARY_ROUTE_FILL_COLOR = Color.rgb(46, 204, 113);
    public static final Color PRIMARY_ROUTE_BORDER_COLOR = Color.rgb(33, 145, 80);
    private static final Color CANDIDATE_FILL_COLOR = Color.rgb(128, 128, 128);
    private static final Color CANDIDATE_BORDER_COLOR = Color.rgb(0, 0, 0);
    private static final Color SECONDARY_ROUTE_FILL_COLOR = Color.rgb(244, 218, 137);
    private static final Color SECONDARY_ROUTE_BORDER_COLOR = Color.rgb(191, 170, 111);
    private static final Color DISABLED_ROUTE_FILL_COLOR = Color.rgb(189, 195, 199);
    private static final Color DISABLED_ROUTE_BORDER_COLOR = Color.rgb(127, 140, 141);
    private static final Color BOTH_ROUTE_FILL_COLOR = Color.rgb(193, 100, 100);
    private static final Color BOTH_ROUTE_BORDER_COLOR = Color.rgb(138, 70, 70);
    
    static {
        // The triangle's base runs from (-0.7, -0.5) to (-0.7, 0.5) and its tip sits at (0.7, 0),
        // an arrow along +x at unit scale; createCenterArrow turns it onto the segment and scales
        // it by the line width.
        if (Platform.isSupported(ConditionalFeature.SCENE3D)) {
            final float l = 0.7f;
            final float w = 0.5f; 
            ARROW_MESH = new TriangleMesh();
            ARROW_MESH.getPoints().addAll(
                    -l, -w, 0,
                    l, 0, 0,
                    -l, w, 0
                    );
            ARROW_MESH.getTexCoords().addAll(
                    0, 0,
                    1, 0,
                    0, 1
                    );
            // With the default vertex format, each face entry pairs a point index with a texture
            // coordinate index, so 0,0,1,1,2,2 is the single triangle over points 0, 1 and 2.
            ARROW_MESH.getFaces().addAll(
                    0, 0, 1, 1, 2, 2
                    );
        } else {
            ARROW_MESH = null;
        }
    }
    
    /**
     * Path id, the only state used by equals and hashCode.
     */
    private final ID id;

    /**
     * Result of the last visibility decision in updateFrom; updateVisibility compares against it
     * to skip needless rebuilds.
     */
    private boolean isVisible = false;

    /**
     * Ambient light placed into each arrow group so its Phong material is lit.
     */
    private final AmbientLight light;

    /**
     * Size properties supplied by the caller; shapes created here bind to them, so changing one
     * resizes every path drawn with it.
     */
    private final DoubleProperty strokeWidth;

    private final DoubleProperty edgePointRadius;

    private final DoubleProperty midPointRadius;

    /**
     * Every binding and listener this node has attached, released in unbindAll before each rebuild
     * and when the node leaves its scene.
     */
    private final List<BindingReference> boundValues = new ArrayList<BindingReference>();

    /**
     * Builds the children immediately, then watches the scene property for removal.
     */
    public SurveyNode(SurveyData path, AmbientLight light,
            DoubleProperty strokeWidth, DoubleProperty edgePointRadious,
            DoubleProperty midPointRadius, boolean showAll, boolean showPrimary, boolean showSecondary) {
        this.id = path.getId();
        this.light = light;
        this.strokeWidth = strokeWidth;
        this.edgePointRadius = edgePointRadious;
        this.midPointRadius = midPointRadius;
        this.updateFrom(path, showAll, showPrimary, showSecondary);

        // A null new scene means the node was removed, so all bindings are released; adding it to
        // a scene again does not restore them, and only updateFrom does.
        sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene == null) {
                unbindAll();
            }
        });
    }

    /**
     * Candidates always show; otherwise nothing shows unless showAll is set. With both filters on,
     * paths that are neither primary nor secondary also show. For example, a primary-only path
     * with showPrimary false and showSecondary true is hidden.
     */
    private boolean shouldBeVisible(SurveyData path, boolean showAll, boolean showPrimary, boolean showSecondary) {
        if (path.isCandidate()) {
            return true;
        } else if (!showAll) {
            return false;
        } else if (showPrimary && showSecondary &&
                !path.isPrimary() && !path.isSecondary()) {
            return true;
        } else if (showPrimary && path.isPrimary()) {
            return true;
        } else if (showSecondary && path.isSecondary()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Rebuilds only when visibility flips, so a path that stays visible keeps its old shapes even
     * if its data changed; use updateFrom for data changes.
     */
    public void updateVisibility(SurveyData path, boolean showAll, boolean showPrimary,
            boolean showSecondary)
    {
        boolean shouldBeVisible = this.shouldBeVisible(
                path, showAll, showPrimary, showSecondary);
        if (this.isVisible != shouldBeVisible)  {
            this.updateFrom(path, showAll, showPrimary, showSecondary);
        }
    }

    public void updateFrom(SurveyData path, boolean showAll, boolean showPrimary,
            boolean showSecondary) {
        
        // Old bindings must be released before the shapes are dropped, because the listeners on
        // the shared properties would otherwise keep updating and referencing discarded shapes.
        unbindAll();
        getChildren().clear();
                
        isVisible = shouldBeVisible(path, showAll, showPrimary, showSecondary);
        // A hidden path keeps no children and no bindings.
        if (!isVisible) {
            return;
        }

        // The inner fill width follows strokeWidth through a recorded listener that recomputes
        // width times the factor on each change.
        final SimpleDoubleProperty innerLineWidth = new SimpleDoubleProperty(strokeWidth.doubleValue() * LINE_FILL_STROKE_FACTOR);
        boundValues.add(new ChangeListenerBindingReference(this, strokeWidth, (observable, o, n) -> {
            innerLineWidth.set(n.doubleValue() * LINE_FILL_STROKE_FACTOR);
        }));
        
        // Point colors depend only on primary and secondary membership; a path that is in both
        // gets a color of its own.
        Color pointFillColor, pointBorderColor;
        
        if (path.isPrimary()) {
            if (path.isSecondary()) {
                pointFillColor = BOTH_ROUTE_FILL_COLOR;
                pointBorderColor = BOTH_ROUTE_BORDER_COLOR;
            } else {
                pointFillColor = PRIMARY_ROUTE_FILL_COLOR;
                pointBorderColor = PRIMARY_ROUTE_BORDER_COLOR;
            }
        } else if(path.isSecondary()) {
            pointFillColor = SECONDARY_ROUTE_FILL_COLOR;
            pointBorderColor = SECONDARY_ROUTE_BORDER_COLOR;
        } else {
            pointFillColor = DISABLED_ROUTE_FILL_COLOR;
            pointBorderColor = DISABLED_ROUTE_BORDER_COLOR;
        }
        
        
        ObservableList<Double> strokeDashArray;
        Color fillColor, borderColor;
        
        // Candidates are drawn dashed, in gray and black, with a dash length of twice the stroke
        // width, so width 3 gives 6. The single-entry list is shared by every line of the path, so
        // one update changes them all.
        if (path.isCandidate()) {
            strokeDashArray = FXCollections.observableArrayList(strokeWidth.get()*2.0);
            boundValues.add(new ChangeListenerBindingReference(this, strokeWidth, (observable, o, n) -> {
                strokeDashArray.set(0, strokeWidth.get()*2.0);
            }));
            fillColor = CANDIDATE_FILL_COLOR;
            borderColor = CANDIDATE_BORDER_COLOR;
        } else {
            // A null dash list makes createLine draw solid lines.
            strokeDashArray = null;
            fillColor = pointFillColor;
            borderColor = pointBorderColor;
        }

        // Markers are collected apart from the lines and added after every line and arrow, so they
        // paint on top.
        List<Node> points = new ArrayList<Node>();
        Point2D previous = null;
        // A null route entry splits the route into separate runs. ignoreNext stops a mid marker
        // from being drawn on a vertex that already received an edge marker as the start of a run.
        boolean ignoreNext = false;
        for (Point2D point : path.getRoute()) {
            if (point != null) {
                if (previous != null) {
                    if (!ignoreNext) {
                        // The marker goes on previous, the vertex shared with the prior segment.
                        // For example, route A,B,C gets edge markers on A and C and a mid marker
                        // on B.
                        points.add(createPoint(previous, midPointRadius, pointFillColor, pointBorderColor));
                    }
                    // The border line is added first and the narrower fill line on top of it with
                    // the same dashes, which gives an outlined stroke.
                    getChildren().add(createLine(previous, point, strokeWidth, borderColor, strokeDashArray));
                    getChildren().add(createLine(previous, point, innerLineWidth, fillColor, strokeDashArray));
                    
                    // Candidates get no direction arrow.
                    if (!path.isCandidate()) {
                        getChildren().add(createCenterArrow(previous, point, strokeWidth, fillColor, borderColor));
                    }

                    ignoreNext = false;
                } else {
                    points.add(createPoint(point, edgePointRadius, pointFillColor, pointBorderColor));
                    ignoreNext = true;
                }
            } else if (previous != null) {
                points.add(createPoint(previous, edgePointRadius, pointFillColor, pointBorderColor));
                ignoreNext = true;
            } else {
                // A leading null or consecutive nulls add nothing.
                ignoreNext = false;
            }
            previous = point;
        }

        // This closes the last run. If the route ends in null, previous is null here, and that
        // run's end marker was already added when the null was seen.
        if (previous != null) {
            points.add(createPoint(previous, edgePointRadius, pointFillColor, pointBorderColor));
        }
        this.getChildren().addAll(points);        
    }

    /**
     * Places the arrow mesh at the segment midpoint, pointing from previous to point and scaled by
     * the line width. Without 3D support it returns an empty group, so callers can add the result
     * unconditionally.
     */
    private Node createCenterArrow(Point2D previous, Point2D point,
            DoubleProperty lineWith, Color fillColor, Color borderColor) {
        
        if (Platform.isSupported(ConditionalFeature.SCENE3D)) {
            Group root = new Group();
            MeshView m = new MeshView(ARROW_MESH);
            m.setCullFace(CullFace.NONE);
            m.setDrawMode(DrawMode.FILL);
            m.setMaterial(new PhongMaterial(fillColor));
            
            root.getChildren().addAll(this.light, m);
            
            double x1 = previous.getX();
            double y1 = previous.getY();
            double x2 = point.getX();
            double y2 = point.getY();
            
            double x = (x1 + x2) / 2;
            double y = (y1 + y2) / 2;
            
            Vector2D direction = new Vector2D(x2 - x1, y2 - y1);
            direction = direction.normalize();
            Vector2D normal = direction.rot90ccw();

            // The affine's x column is the unit direction and its y column the rotated normal, so
            // the mesh's +x axis maps onto the segment; it also translates to the midpoint. For
            // (0,0)→(4,0) with width 2, the tip lands 1.4 past (2,0) along the segment.
            Affine a = new Affine(direction.getX(), normal.getX(), x,
                                  direction.getY(), normal.getY(), y);
            Scale scale = new Scale();
            
            // A uniform scale bound to the line width in both axes makes the arrow grow with the
            // stroke.
            boundValues.add(new DoublePropertyBindingReference(this, scale.xProperty(), lineWith));
            boundValues.add(new DoublePropertyBindingReference(this, scale.yProperty(), lineWith));

            // The scale is listed after the affine, so it acts in mesh space before the affine
            // turns and moves the arrow; reversing the order would also scale the midpoint
            // translation.
            root.getTransforms().addAll(a, scale);
            
            return root;
        } else {
            return new Group();
        }
    }
    
    /**
     * The line's width follows lineWidth through a binding recorded in boundValues. A given dash
     * list is content-bound, so changes to it reach every line sharing that list.
     */
    private Line createLine(Point2D lastPoint, Point2D point,
            ObservableDoubleValue lineWidth, Color color, ObservableList<Double> strokeDashArray) {
        Line line = new Line();
        line.setStartX(lastPoint.getX());
        line.setStartY(lastPoint.getY());
        line.setEndX(point.getX());
        line.setEndY(point.getY());
        boundValues.add(new DoublePropertyBindingReference(this, line.strokeWidthProperty(), lineWidth));
        
        line.setStroke(color);
        if (strokeDashArray != null) {
            Bindings.bindContent(line.getStrokeDashArray(), strokeDashArray);
            line.setStrokeLineCap(StrokeLineCap.ROUND);
        }
        return line;
    }
    
    /**
     * Circle marker whose radius is bound to size and whose outline width is recomputed from size
     * by a listener.
     */
    private Ellipse createPoint(Point2D point, DoubleProperty size, Color fillColor, Color strokeColor) {
        Ellipse p = new Ellipse();
        p.setCenterX(point.getX());
        p.setCenterY(point.getY());
        boundValues.add(new DoublePropertyBindingReference(this, p.radiusXProperty(), size));
        boundValues.add(new DoublePropertyBindingReference(this, p.radiusYProperty(), size));

        boundValues.add(new ChangeListenerBindingReference(this, size, (observable, o, n) -> {
            p.setStrokeWidth(n.doubleValue() * CIRCLE_STROKE_WIDTH_RELATIVE_TO_RADIUS);
        }));
        // The initial outline is set here because the listener fires only on later changes.
        p.setStrokeWidth(size.get() * CIRCLE_STROKE_WIDTH_RELATIVE_TO_RADIUS);
        p.setFill(fillColor);
        p.setStroke(strokeColor);
        return p;
    }

    /**
     * Releases every recorded binding and forgets it, so a second call does nothing; the shapes
     * keep their last values.
     */
    public void unbindAll() {
        boundValues.forEach(BindingReference::unbind);
        boundValues.clear();
    }

    @Override
    public Node getNode() {
        return this;
    }

    /**
     * The hash comes from the id only, which keeps it consistent with equals; a null id hashes to
     * 31.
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
        SurveyNode other = (SurveyNode) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

}
