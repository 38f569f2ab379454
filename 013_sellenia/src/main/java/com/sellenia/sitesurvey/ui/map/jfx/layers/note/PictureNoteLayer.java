/*
 * Draws picture note icons on the map, sized to the current zoom and placed according to the map
 * rotation. A PictureNoteRepositoryListener fills floorPlanDataByMapId with one entry per
 * positioned picture note. The base layer turns those entries into PictureNoteNode objects through
 * createObjectNode and updateObjectNode. All nodes share the two Scale objects, so one
 * revalidateScale call resizes every icon and number indicator at once.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.note;

import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.survey.model.entity.ID;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

/**
 *  Layer for picture notes icon.
 */
public class PictureNoteLayer extends AbstractFloorPlanObjectLayer<PictureNoteNode, PictureNoteData> {
  public static final double ICON_SIZE_IN_PIXELS = 60.0;
  public static final double MAX_ICON_SIZE_IN_METERS = 1.3;
  public static final double MIN_ICON_SIZE_IN_PIXELS = 15.0;

  /**
   * Picture note data keyed by note id, grouped per map id. The repository listener fills it
   * lazily.
   */
  final Map<ID, Map<ID, PictureNoteData>> floorPlanDataByMapId = new HashMap<>();

  private final Scale iconScale = new Scale();
  private final Scale numberIndicatorScale = new Scale();
  private final Optional<ObjectNumberLabelLayer<ID>> numberLayer;
  private final Rotate mapRotate;

  public PictureNoteLayer(
      final MapModel model,
      final Optional<Runnable> onChanged,
      CustomNoteRepository repos,
      final Optional<ObjectNumberLabelLayer<ID>> numberLayer,
      Optional<Double> fixedScale) {
    super(model, onChanged);

    this.numberLayer = numberLayer;
    repos.addListener(new PictureNoteRepositoryListener(this, repos));

    model
        .getMapTransformModel()
        .getWorldToViewTransform()
        .addEventHandler(
            TransformChangedEvent.TRANSFORM_CHANGED,
            (e) -> revalidateScale(fixedScale));

    getMapModel().mapScaleProperty().addListener((obs, oldScale, newScale) -> revalidateScale(fixedScale));

    mapRotate = model.getMapRotate();

    // Rotation, viewport and viewport-confirmation changes revalidate the current map's objects,
    // because each node's position comes from the rotated note point.
    mapRotate.angleProperty().addListener((obs, oldAngle, newAngle) -> revalidateAllObjectsForCurrentMap());
    model.addViewportChangedListener(this::revalidateAllObjectsForCurrentMap);
    model.isMapViewportConfirmedProperty().addListener((obs, wasConfirmed, isConfirmed) -> revalidateAllObjectsForCurrentMap());

    revalidateScale(fixedScale);
  }

  private void revalidateScale(Optional<Double> fixedScale) {
    final double metersToPixels = getMapModel().getMapScaleUnitsPerMeter();
    final double worldToScreenRatio = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();

    // NaN or infinite factors leave both scales at their last values.
    if (Double.isFinite(worldToScreenRatio) && Double.isFinite(metersToPixels)) {
      final double iconSizeInPixels =
          ScalingUtils.calculateScale(ICON_SIZE_IN_PIXELS, MAX_ICON_SIZE_IN_METERS, MIN_ICON_SIZE_IN_PIXELS,
              metersToPixels, worldToScreenRatio, fixedScale);
      iconScale.setX(iconSizeInPixels);
      iconScale.setY(iconSizeInPixels);

      // The result is normalised to the 12 px base and enlarged by 1.4. A calculateScale result of
      // 12 gives 1.4; a result of 9 gives 1.05.
      final double scaleForNumberIndicator =
          (ScalingUtils.calculateScale(12.0, 1.0, 9.0,
              metersToPixels, worldToScreenRatio, fixedScale) / 12.0) *
              1.4;
      numberIndicatorScale.setX(scaleForNumberIndicator);
      numberIndicatorScale.setY(scaleForNumberIndicator);
    }
  }

  @Override
  protected PictureNoteNode createObjectNode(PictureNoteData data) {
    return new PictureNoteNode(data, iconScale, numberIndicatorScale, numberLayer, mapRotate);
  }

  @Override
  protected void updateObjectNode(PictureNoteNode node, PictureNoteData data) {
    node.updateFrom(data);
  }

  @Override
  public Map<ID, PictureNoteData> getFloorPlanDataByFloorId(ID floorId) {
    // Returns null for a map with no picture notes yet, because only the listener creates entries.
    return floorPlanDataByMapId.get(floorId);
  }

  @Override
  public void subscribeToRotate(MapModel map) {
    // no operation as rotation is already subscribed in constructor
  }
}
