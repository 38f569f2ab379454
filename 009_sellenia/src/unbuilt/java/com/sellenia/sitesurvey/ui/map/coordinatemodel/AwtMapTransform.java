/*
 * Holds the AWT-side copy of the map's view state: the world-to-view and view-to-world affines, a
 * rotation, the view size, and a temporary angle. bindTo registers listeners on a
 * MapTransformModel. These copy its rotation and view size onto the AWT thread, and push the
 * temporary angle back to the model's rotation on the JavaFX thread. bindTo does not copy the two
 * affines; MapCoordinateModel pairs it with DuplicateTransforms for that.
 */
package com.sellenia.sitesurvey.ui.map.coordinatemodel;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Dimension2D;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Transform;
import javafx.scene.transform.TransformChangedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwtMapTransform {

    private static final Logger LOGGER = LoggerFactory.getLogger(AwtMapTransform.class);

    /**
     * Also backs scaleTransform, so the mxx entry of this affine is the scale that callers read.
     */
    private final Affine worldToViewTransform = new Affine();
    private final Affine viewToWorldTransform = new Affine();
    private final Rotate mapRotate = new Rotate();
    private final ScaleTransform scaleTransform;

    private final AtomicInteger settingTransformCtr = new AtomicInteger(0);
    private final ReadOnlyObjectWrapper<Dimension2D> viewSize = new ReadOnlyObjectWrapper<>(new Dimension2D(0,0));

    /**
     * Once bindTo has run, each change to this property is forwarded to the JavaFX model's
     * rotation angle.
     */
    private final DoubleProperty tempMapAngle = new SimpleDoubleProperty();

    public AwtMapTransform() {
        scaleTransform = new AffineBackedScaleTransform(worldToViewTransform);
    }

    public ScaleTransform getScaleTransform() {
        return scaleTransform;
    }

    public void bindTo(final MapTransformModel jfxMapTransform) {
        final Runnable copyJfxToAwtFieldValues = () -> {
            // The rotation is cloned on the event thread, so the AWT task copies the values as
            // they were when the transform changed.
            final Rotate rotate = jfxMapTransform.getMapRotate().clone();
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                mapRotate.setAngle(rotate.getAngle());
                mapRotate.setPivotX(rotate.getPivotX());
                mapRotate.setPivotY(rotate.getPivotY());
            });
        };

        // Every world-to-view change on the JavaFX side re-copies angle and pivot, which covers
        // pivot changes that the angle listener below would miss.
        jfxMapTransform.getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED,
                event -> copyJfxToAwtFieldValues.run());

        jfxMapTransform.getViewSize().addListener((observable, oldValue, newValue) ->
                SwingUtilitiesSellenia.runInAwtThread(() -> viewSize.set(newValue)));

        jfxMapTransform.getMapRotate().angleProperty().addListener((observable, oldValue, newValue) -> {
            // Unlike the clone above, this keeps the live Rotate, so the AWT task reads its values
            // at run time.
            final Rotate mapRotate1 = jfxMapTransform.getMapRotate();
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                this.mapRotate.setAngle(mapRotate1.getAngle());
                this.mapRotate.setPivotX(mapRotate1.getPivotX());
                this.mapRotate.setPivotY(mapRotate1.getPivotY());
            });
        });

        // The listener fires only on later changes, so the current size is copied once here, on
        // the calling thread.
        viewSize.set(jfxMapTransform.getViewSize().get());
        tempMapAngle.addListener((observable, oldValue, newValue) -> {
            // The value is captured now, so the JavaFX task applies this angle even if the
            // property changes again before the task runs.
            final double tempAngle = newValue.doubleValue();
            JavaFXUtil.runLaterInJfxThread(
                    () -> jfxMapTransform.getMapRotate().setAngle(tempAngle));
        });
    }

    public Transform getWorldToViewTransform() {
        return worldToViewTransform;
    }

    public Transform getViewToWorldTransform() {
        return viewToWorldTransform;
    }

    public ReadOnlyObjectProperty<Dimension2D> viewSizeProperty() {
        return viewSize.getReadOnlyProperty();
    }

    public Dimension2D getViewSize() {
        return viewSize.get();
    }

    public Rotate getMapRotate() {
        return mapRotate;
    }

    /**
     * Post-multiplies onto the view-to-world affine. Callers must be on the AWT event thread or a
     * ProgrammingError is thrown.
     */
    public void appendViewToWorld(Transform transform){
        if (!SwingUtilitiesSellenia.isEventDispatchThread()){
            throw new ProgrammingError("Should only be called from AWT thread");
        }
        viewToWorldTransform.append(transform);
    }

    /**
     * Post-multiplies onto the world-to-view affine, which also changes the reported scale when
     * mxx moves. No thread check is made here.
     */
    public void appendWorldToView(Transform transform){
        worldToViewTransform.append(transform);
    }

    public void setTempAngle(double angle){
        // Angles at or below -360 reset to 0. For example, -360 becomes 0 while -359.5 is kept,
        // and large positive angles pass through unchanged.
        if (angle <= -360){
            angle = 0.0;
        }
        tempMapAngle.set(angle);
    }
    public double getTempAngle(){
         return tempMapAngle.doubleValue();
    }
}
