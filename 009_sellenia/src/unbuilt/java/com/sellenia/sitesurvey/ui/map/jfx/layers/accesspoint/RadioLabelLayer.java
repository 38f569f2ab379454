/*
 * Shows radio labels for access points by building one AccessPointRadiosNode per access point. All
 * nodes share a single ApRadioGraphicsPositionManager, so label geometry follows zoom and map
 * scale together. Each node registers its own listener on the shared selected-radios set; that
 * listener is stored by access point id so it can be detached when the node is removed. Changes
 * from the Bluetooth and wide-channel layer controllers, viewport confirmation, map rotation angle
 * and viewport changes all revalidate every object for the current map.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.FilteredRepositoryProxy;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.SetChangeListener;
import javafx.collections.SetChangeListener.Change;

public class RadioLabelLayer extends AbstractAccessPointLayer {
  private final DefaultLayerController bluetoothLayerController;
  private final DefaultLayerController wideChannelsLayerController;
  private final ApRadioGraphicsPositionManager positionManager;
  /**
   * Holds at most one listener per access point id; removeNodeFor uses it to detach a node's
   * selection listener from selectedRadiosSet.
   */
  private final Map<ID, SetChangeListener<Radio>> listenerByApId = new HashMap<>();

  public RadioLabelLayer(MapModel mapModel, AccessPointRepository accessPointRepository,
                         DefaultLayerController bluetoothLayerController,
                         DefaultLayerController wideChannelsLayerController,
                         RadioGroup radioGroup,
                         Optional<Runnable> refusalCallback,
                         Optional<Double> reportScaleFactor) {
    // Wraps the repository in a new FilteredRepositoryProxy and delegates to the full constructor.
    this(mapModel, new FilteredRepositoryProxy<AccessPoint>(accessPointRepository), accessPointRepository,
      bluetoothLayerController, wideChannelsLayerController, radioGroup, refusalCallback, reportScaleFactor);
  }

  public RadioLabelLayer(MapModel mapModel, FilteredRepositoryProxy<AccessPoint> repositoryProxy,
                         AccessPointRepository accessPointRepository,
                         DefaultLayerController bluetoothLayerController,
                         DefaultLayerController wideChannelsLayerController,
                         RadioGroup radioGroup,
                         Optional<Runnable> refusalCallback,
                         Optional<Double> reportScaleFactor) {
    super(mapModel, refusalCallback, Optional.of(radioGroup), reportScaleFactor);

    // Mirrors the map scale as a DoubleProperty for the position manager, starting from the
    // current value and updated on every map scale change.
    SimpleDoubleProperty mapScaleUnitsPerMeterProperty = new SimpleDoubleProperty(mapModel.getMapScaleUnitsPerMeter());
    mapModel.mapScaleProperty().addListener((observable, oldValue, newValue) -> {
      mapScaleUnitsPerMeterProperty.set(newValue.getUnitsPerMeter());
    });

    this.positionManager = new ApRadioGraphicsPositionManager(mapModel.getMapTransformModel().getWorldToViewTransform(),
      mapScaleUnitsPerMeterProperty, reportScaleFactor);
    // Begins following the view transform and scale, so all label bindings update on zoom.
    this.positionManager.followTransforms();

    repositoryProxy.addListener(
      new AccessPointRepositoryListener(accessPointRepository, mapModel, true, true, this, Optional.of(this.selectedRadiosSet))
    );

    this.bluetoothLayerController = bluetoothLayerController;
    this.wideChannelsLayerController = wideChannelsLayerController;
    bluetoothLayerController.addUpdateListener(this::revalidateAllObjectsForCurrentMap);
    wideChannelsLayerController.addUpdateListener(this::revalidateAllObjectsForCurrentMap);
    mapModel.isMapViewportConfirmedProperty().addListener((observable, oldValue, newValue) -> this.revalidateAllObjectsForCurrentMap());
    mapModel.getMapRotate().angleProperty().addListener((observable, oldValue, newValue) -> this.revalidateAllObjectsForCurrentMap());
    mapModel.addViewportChangedListener(this::revalidateAllObjectsForCurrentMap);
  }

  @Override
  protected AccessPointRadiosNode createObjectNode(AccessPointData apData) {
    AccessPointRadiosNode node = new AccessPointRadiosNode(apData, bluetoothLayerController, wideChannelsLayerController,
      positionManager, this.selectedRadiosSet, getMapModel().getMapRotate());
    // Forwards every change of the shared selection set to this node so that it can update its
    // selection display.
    SetChangeListener<Radio> listener = (Change<? extends Radio> change) -> {
      node.updateSelection(change, selectedRadiosSet);
    };
    this.selectedRadiosSet.addListener(listener);
    // Stored so that removeNodeFor can remove this exact listener later; otherwise the set would
    // keep calling removed nodes.
    listenerByApId.put(node.getAccessPointId(), listener);
    return node;
  }

  @Override
  public void removeNodeFor(Collection<AccessPointData> apDataList) {
    for (AccessPointData accessPointData : apDataList) {
      // Access points without a stored listener are skipped; listeners are detached before the
      // base class removes the nodes.
      if (listenerByApId.containsKey(accessPointData.getId())) {
        this.selectedRadiosSet.removeListener(listenerByApId.remove(accessPointData.getId()));
      }
    }
    super.removeNodeFor(apDataList);
  }

  /**
   * Left empty so this layer does not subscribe to rotation through this hook; rotation angle
   * changes still trigger revalidation through the constructor's listener.
   */
  @Override
  public void subscribeToRotate(MapModel mapModel) {
    //Ignore this elements rotation
  }
}
