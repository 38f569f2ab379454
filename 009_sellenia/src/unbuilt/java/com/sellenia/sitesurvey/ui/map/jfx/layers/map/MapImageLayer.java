/*
 * Keeps the layer pane in step with the model's map image. Each change of image resource, view
 * size or layer visibility disposes the current MapImage, clears the pane and, if the layer is
 * visible and an image is set, builds an SvgMapImage or a RasterMapImage. The optional callback
 * signals that the layer has finished updating. A raster image signals at once. An SVG signals
 * only after both its own ready notice and its addition to the pane, tracked by AtomicState. A
 * visible layer that ends up with no view also signals from the finally block, while a hidden
 * layer never does.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.map;

import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.survey.image.SvgImageResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Dimension2D;
import javafx.scene.image.Image;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapImageLayer extends AbstractMapDependentPaneLayer {

    private static final Logger LOGGER = LoggerFactory.getLogger(MapImageLayer.class);
    /**
     * This is null while hidden, when no image is set, or after a failed load.
     */
    private MapImage view = null;
    private final Optional<Runnable> updatedCallback;
    private final boolean isOffscreenRender;
    
    public MapImageLayer(MapModel mapModel, boolean isOffscreenRender, Optional<Runnable> updatedCallback) {
        super(mapModel, false);
        
        this.updatedCallback = updatedCallback;
        this.isOffscreenRender = isOffscreenRender;

        // View size changes also rebuild, since RasterMapImage reads the view size only once.
        mapModel.mapImageProperty().addListener((ChangeListener<ImageResource>) (observable, oldValue, newValue) -> revalidateImage());

        mapModel.getMapTransformModel().getViewSize().addListener((ChangeListener<Dimension2D>) (observable, oldValue, newValue) -> revalidateImage());

        // The first build runs here, so the callback may fire before the constructor returns.
        revalidateImage();
    }

    @Override
    public void layerVisibilityChanged() {
        revalidateImage();
    }
    
    public void revalidateImage() {
        ImageResource imageResource = getMapModel().mapImageProperty().get();
        try {
            // Disposing and nulling first lets the finally block treat a null view as a rebuild
            // that produced nothing.
            if (view != null) {
                view.dispose();
                view = null;
            }
            // The pane is cleared even when hidden, so hiding the layer removes the image.
            getPane().getChildren().clear();

            // The image is only loaded while the layer is visible.
            if (!isLayerVisible()) {
                return;
            }
            
            // This return leaves view null, so a visible layer still runs the callback in finally.
            if (NullImageResource.getInstance().equals(imageResource)) {
                return;
            }
            
            // The choice is made by format suffix only: "svg" is cast to SvgImageResource, and
            // anything else is decoded as a raster image.
            if ("svg".equals(getMapModel().mapImageProperty().get().getImageFormatSuffix())) {
                SvgImageResource svgMapImageResource = (SvgImageResource) getMapModel().mapImageProperty().get();
                // A fresh state per rebuild keeps readiness from an earlier SVG view from carrying
                // over.
                AtomicState state = new AtomicState();
                view = new SvgMapImage(
                        getMapModel().getMapTransformModel(),
                        getMapModel().mapWidthProperty(), 
                        getMapModel().mapHeightProperty(), 
                        getMapModel().viewportWidthProperty(), 
                        getMapModel().viewportHeightProperty(), 
                        getMapModel().invertedMapViewPortTransformProperty(),
                        svgMapImageResource,
                        false,
                        isOffscreenRender,
                        () -> {
                            // Each setter returns the other flag under the same lock. The first of
                            // the two events sees false and the second sees true, so the callback
                            // runs once, whichever comes first.
                            if (state.setMapImageReadyAndCheckReadiness()) {
                                updatedCallback.ifPresent(Runnable::run);
                            }
                        });
                getPane().getChildren().add(view.getNode());
                if (state.setSceneReadyAndCheckReadiness()) {
                    updatedCallback.ifPresent(Runnable::run);
                }
            }
            else {
                final Image image;
                // try-with-resources closes the stream once the Image constructor returns, and
                // also when it throws.
                try (InputStream imageStream = imageResource.openInputStream()) {
                    image = new Image(imageStream);
                }
                view = new RasterMapImage(getMapModel(), image);
                getPane().getChildren().add(view.getNode());
                
                updatedCallback.ifPresent(Runnable::run);
            }
        }
        catch (IOException e) {
            // A failed load leaves view null, so the finally block still signals completion when
            // the layer is visible.
            LOGGER.error("Failed to load map image", e);
        } finally {
            // This covers visible outcomes without a view: the null resource and the IOException
            // path.
            if (view == null && isLayerVisible()) {
                updatedCallback.ifPresent(runnable -> runnable.run());
            }
        }
    }

    /**
     * Holds two flags guarded by the object's monitor. Each setter records its own event and
     * reports whether the other has already happened.
     */
    static class AtomicState {
        private boolean mapImageReady = false;
        private boolean sceneReady = false;

        synchronized boolean setSceneReadyAndCheckReadiness() {
            sceneReady = true;
            return mapImageReady;
        }   

        synchronized boolean setMapImageReadyAndCheckReadiness() {
            mapImageReady = true;
            return sceneReady;
        }
    }

}
