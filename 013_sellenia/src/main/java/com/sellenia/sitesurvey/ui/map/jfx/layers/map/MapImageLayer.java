/*
 * Shows the map model's current image in this layer's pane and rebuilds the display whenever the
 * image, the view size or the layer's visibility changes. revalidateImage disposes the previous
 * view, clears the pane and, while the layer is visible, creates either a vector view for
 * resources with the "svg" suffix or a raster view decoded from the resource's stream. The
 * optional callback reports that the new view is in place. For vector images it waits until the
 * node is in the pane and the image has reported a finished render, which AtomicState tracks.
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

import javafx.scene.image.Image;

import org.apache.log4j.Logger;

public class MapImageLayer extends AbstractMapDependentPaneLayer {

  private static final Logger LOGGER = Logger.getLogger(MapImageLayer.class);

  private MapImage view = null;
  private final boolean isOffscreenRender;

  private final Optional<Runnable> updatedCallback;

  public MapImageLayer(
    MapModel mapModel,
    boolean isOffscreenRender,
    Optional<Runnable> updatedCallback) {

    super(mapModel, false);
    this.updatedCallback = updatedCallback;
    this.isOffscreenRender = isOffscreenRender;

    mapModel.mapImageProperty().addListener((observable, oldValue, newValue) -> revalidateImage());
    mapModel.getMapTransformModel().getViewSize().addListener((observable, oldValue, newValue) -> {
      revalidateImage();
    });
    // Initial build, so the layer shows the current image before any listener fires.
    revalidateImage();
  }
  
  @Override
  public void layerVisibilityChanged() {
    revalidateImage();
  }

  public void revalidateImage() {
    final ImageResource imageResource = getMapModel().mapImageProperty().get();

    try {
      if (view != null) {
        // The old view is disposed before it is replaced, and the pane is cleared even when the
        // layer is hidden, so a hidden layer shows nothing.
        view.dispose();
        view = null;
      }

      getPane().getChildren().clear();

      if (!isLayerVisible()) {
        return;
      }

      if (!NullImageResource.getInstance().equals(imageResource)) {
        final boolean isVectorImage = "svg".equals(getMapModel().mapImageProperty().get().getImageFormatSuffix());
        if (isVectorImage) {
          final SvgImageResource svgImageResource = (SvgImageResource)getMapModel().mapImageProperty().get();
          AtomicState atomicState = new AtomicState();
          // A render may report ready before or after the node is added below. Each step marks its
          // own half, and the callback runs only when the other half is already set.
          Runnable refreshCallback = () -> {
            if (atomicState.setMapImageReadyAndCheckReadiness()) {
              updatedCallback.ifPresent(Runnable::run);
            }
          };

          view = new SvgMapImage(
            getMapModel().getMapTransformModel(),
            getMapModel().mapWidthProperty(),
            getMapModel().mapHeightProperty(),
            getMapModel().viewportWidthProperty(),
            getMapModel().viewportHeightProperty(),
            getMapModel().invertedMapViewPortTransformProperty(),
            svgImageResource,
            false,
            this.isOffscreenRender,
            refreshCallback
          );
          getPane().getChildren().add(view.getNode());

          // Covers the case where the image already reported a finished render before its node was
          // added.
          if (atomicState.setSceneReadyAndCheckReadiness()) {
            updatedCallback.ifPresent(Runnable::run);
          }

        } else {
          final Image image;
          try (InputStream imageStream = imageResource.openInputStream()) {
            image = new Image(imageStream);
          }
          view = new RasterMapImage(getMapModel(), image);
          getPane().getChildren().add(view.getNode());
          // A raster image is decoded synchronously above, so it is ready as soon as it is added.
          updatedCallback.ifPresent(Runnable::run);
        }
      }
    } catch (IOException e) {
      LOGGER.error("Failed to load map image", e);
    } finally {
      // Covers the null resource and a failed load while visible, so the callback still runs when
      // nothing is shown.
      if (this.view == null && isLayerVisible()) {
        updatedCallback.ifPresent(Runnable::run);
      }
    }

  }

  /**
   * Tracks whether both the scene and the map image are ready; each setter reports
   * whether the other part is ready as well.
   */
  private static class AtomicState {
    /**
     * Both flags are read and written only inside the synchronized setters, so the two readiness
     * checks cannot interleave.
     */
    private boolean sceneReady = false;
    private boolean mapImageReady = false;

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
