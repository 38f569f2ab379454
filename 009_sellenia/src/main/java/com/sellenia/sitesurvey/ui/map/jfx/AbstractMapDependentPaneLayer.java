/*
 * Gives a map layer its own mouse-transparent pane sized to the map. Visibility is redefined as
 * the base flag combined with the pane being attached to a scene. When rotating is set, the pane
 * also carries the world-to-view transform and the map rotation. Subclasses react to changes
 * through layerVisibilityChanged.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

public abstract class AbstractMapDependentPaneLayer extends AbstractMapDependentLayer {

    private final Pane pane;
    private final ReadOnlyBooleanWrapper layerVisibleAndOnScene = new ReadOnlyBooleanWrapper(true);

    public AbstractMapDependentPaneLayer(MapModel mapModel, boolean rotating) {
        super(mapModel);

        pane = new Pane();
        pane.setMouseTransparent(true);
        pane.prefWidthProperty().bind(mapModel.mapWidthProperty());
        pane.prefHeightProperty().bind(mapModel.mapHeightProperty());
        
        // layerVisibleProperty returns this combined value, so the listener below also fires when
        // the pane enters or leaves a scene.
        layerVisibleAndOnScene.bind(super.layerVisibleProperty().and(pane.sceneProperty().isNotNull()));
        if (rotating) {
            pane.getTransforms().add(mapModel.getMapTransformModel().getWorldToViewTransform());
            // This runs during construction, so an override executes before the subclass's own
            // fields are initialised.
            subscribeToRotate(mapModel);
        }

        layerVisibleProperty().addListener((ob, oldV, newV) -> layerVisibilityChanged());
    }

    protected void subscribeToRotate(MapModel mapModel) {
        pane.getTransforms().add(mapModel.getMapRotate());
    }

    @Override
    public Node getNode() {
        return pane;
    }

    protected Pane getPane() {
        return pane;
    }

    protected abstract void layerVisibilityChanged();

    @Override
    public ReadOnlyBooleanProperty layerVisibleProperty() {
        return layerVisibleAndOnScene;
    }

    @Override
    public boolean isLayerVisible() {
        return layerVisibleAndOnScene.get();
    }
}
