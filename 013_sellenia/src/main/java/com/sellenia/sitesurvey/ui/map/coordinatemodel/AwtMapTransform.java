/*
 * Holds the map's world-to-view affine, its inverse, a rotation and a view size for the AWT side,
 * and mirrors them with a JavaFX MapTransformModel. After bindTo, changes on the JavaFX side are
 * cloned and applied on the AWT thread, and local transform changes are cloned and pushed back on
 * the JavaFX thread. Two counters keep updates from echoing back: one guards the cross-thread
 * transform copies, and the other guards scale syncing between the ScaleTransform and the affine's
 * diagonal.
 */
package com.sellenia.sitesurvey.ui.map.coordinatemodel;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.ui.map.jfx.BindingsUtil;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Dimension2D;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Transform;
import javafx.scene.transform.TransformChangedEvent;

import javax.swing.SwingUtilities;

public class AwtMapTransform {

    private final Affine worldToViewTransform = new Affine();
    private final Affine viewToWorldTransform = new Affine();
    private final Rotate mapRotate = new Rotate();
    private final ScaleTransform scaleTransform = new ScaleTransform();
    /**
     * Counts transform copies in flight between the two threads; while it is nonzero, a change on
     * either side is not forwarded, so a copied transform does not bounce back.
     */
    private final AtomicInteger settingTransformCtr = new AtomicInteger( 0 );
    private final ReadOnlyObjectWrapper<Dimension2D> viewSize = new ReadOnlyObjectWrapper<>( new Dimension2D( 0, 0 ) );
    /**
     * Angle set through setTempAngle; the listener added in bindTo forwards each value to the
     * JavaFX model's rotation.
     */
    private final DoubleProperty tempMapAngle = new SimpleDoubleProperty();
    /**
     * Reentrancy guard for bindScalesBidirectional, nonzero while one side is writing to the
     * other.
     */
    private final AtomicInteger scaleChangingCtr = new AtomicInteger();

    public AwtMapTransform() {
        // Couples the two affines through BindingsUtil before any listener is added;
        // getPointConverter in MapCoordinateModel reads viewToWorld to map view points to world
        // points.
        BindingsUtil.bindBidirectionalInversely( worldToViewTransform, viewToWorldTransform );
        bindScalesBidirectional();
    }

    public ScaleTransform getScaleTransform() {
        return scaleTransform;
    }

    // keeps the scale transform and the x/y scale of the world-to-view transform in sync
    private void bindScalesBidirectional() {
        getWorldToViewTransform().addEventHandler( TransformChangedEvent.TRANSFORM_CHANGED,
            event -> {
                try {
                    // Skips events caused by the scale listener below; the scale is taken from Mxx
                    // alone.
                    if( scaleChangingCtr.getAndIncrement() == 0 ) {
                        scaleTransform.setScale( getWorldToViewTransform().getMxx() );
                    }
                }
                finally {
                    scaleChangingCtr.decrementAndGet();
                }
            } );

        scaleTransform.addListener( () -> {
            try {
                // Example: setting scale 2 raises the counter to 1 and writes 2 into Mxx and Myy.
                // The two change events each see 1, skip, and bring it back to 1, and then the
                // finally drops it to 0.
                if( scaleChangingCtr.getAndIncrement() == 0 ) {
                    worldToViewTransform.setMxx( scaleTransform.getScale() );
                    worldToViewTransform.setMyy( scaleTransform.getScale() );
                }
            }
            finally {
                scaleChangingCtr.decrementAndGet();
            }
        } );
    }

    public void bindTo( MapTransformModel mapTransform ) {
        Runnable runnable = () -> {
            // Snapshots are cloned on the calling thread, so the AWT task applies the values from
            // the moment of the change.
            Transform transform = mapTransform.getWorldToViewTransform().clone();
            Rotate rotate = mapTransform.getMapRotate().clone();
            // Each increment is paired with exactly one decrement: in the posted task's finally,
            // or right away in the else branch when a copy is already pending.
            if( settingTransformCtr.getAndIncrement() == 0 ) {
                SwingUtilitiesSellenia.runInAwtThread( () -> {
                    try {
                        worldToViewTransform.setToTransform( transform );
                        mapRotate.setAngle( rotate.getAngle() );
                        mapRotate.setPivotX( rotate.getPivotX() );
                        mapRotate.setPivotY( rotate.getPivotY() );
                    }
                    finally {
                        settingTransformCtr.decrementAndGet();
                    }
                } );
            }
            else {
                settingTransformCtr.decrementAndGet();
            }
        };

        mapTransform.getWorldToViewTransform().addEventHandler( TransformChangedEvent.TRANSFORM_CHANGED, event -> {
            runnable.run();
        } );

        // Reverse direction: local changes, such as appendWorldToView or the scale listener, are
        // copied to the JavaFX model on its thread under the same counter.
        worldToViewTransform.addEventHandler( TransformChangedEvent.TRANSFORM_CHANGED, event -> {
            Affine affine = worldToViewTransform.clone();
            Rotate rotate = getMapRotate().clone();

            if( settingTransformCtr.getAndIncrement() == 0 ) {
                JavaFXUtil.runLaterInJfxThread( () -> {
                    try {
                        mapTransform.setWorldToView( affine );
                        mapTransform.setMapRotate( rotate );
                    }
                    finally {
                        settingTransformCtr.decrementAndGet();
                    }
                } );
            }
            else {
                settingTransformCtr.decrementAndGet();
            }
        } );

        // Initial copy from the JavaFX model, posted to the JavaFX thread.
        JavaFXUtil.runLaterInJfxThread( runnable );

        mapTransform.getViewSize().addListener( (ObservableValue<? extends Dimension2D> observableValue, Dimension2D old, Dimension2D newValue) ->
            SwingUtilitiesSellenia.runInAwtThread( () -> viewSize.set( newValue ) ) );

        // Angle changes are mirrored to the local rotation without the counter; the angle and
        // pivots are read from the live JavaFX rotation when the AWT task runs.
        mapTransform.getMapRotate().angleProperty().addListener( (observable, oldValue, newValue) -> {
            Rotate mapRotate = mapTransform.getMapRotate();
            SwingUtilitiesSellenia.runInAwtThread( () -> {
                this.mapRotate.setAngle( mapRotate.getAngle() );
                this.mapRotate.setPivotX( mapRotate.getPivotX() );
                this.mapRotate.setPivotY( mapRotate.getPivotY() );
            } );
        } );

        // Seeds the view size on the caller's thread; later sizes arrive through the listener
        // above.
        viewSize.set( mapTransform.getViewSize().get() );

        tempMapAngle.addListener( (observable, oldValue, newValue) -> {
            double angle = (Double) newValue;
            JavaFXUtil.runLaterInJfxThread( () -> mapTransform.getMapRotate().setAngle( angle ) );
        } );

        // Once the viewport is confirmed, the JavaFX transform is copied over again.
        mapTransform.isViewportConfirmedProperty().addListener( (observable, oldValue, newValue) -> {
            if( newValue ) {
                JavaFXUtil.runLaterInJfxThread( runnable );
            }
        } );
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

    public void appendViewToWorld( Transform awtTransform ) {
        // Callers off the AWT event thread get a ProgrammingError; the append goes to the inverse
        // affine, not to worldToView.
        if( !SwingUtilities.isEventDispatchThread() ) {
            throw new ProgrammingError( "Should only be called from AWT thread" );
        }
        viewToWorldTransform.append( awtTransform );
    }

    public void appendWorldToView( Transform transform ) {
        worldToViewTransform.append( transform );
    }

    public void setTempAngle( double tempMapAngle ) {
        // Angles at or below -360 reset to 0, so -360 becomes 0 while -359.5 is kept; no upper
        // bound is applied.
        if( tempMapAngle <= -360 ) {
            tempMapAngle = 0;
        }
        this.tempMapAngle.set( tempMapAngle );
    }

    public double getTempAngle() {
        return tempMapAngle.doubleValue();
    }
}
