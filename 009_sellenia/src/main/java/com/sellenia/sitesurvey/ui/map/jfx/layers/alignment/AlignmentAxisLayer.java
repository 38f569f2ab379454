/*
 * Draws one AlignmentAxisNode per alignment axis in a pane, all sized through a shared radius
 * property that follows the zoom and map scale. AlignmentAxisLayerRepositoryListener fills
 * aligmnentAxisByMapId, where every axis sits under NullID. revalidateAlignmentPoints then runs on
 * the JavaFX thread: it drops nodes whose axis is gone, creates missing ones and updates each for
 * the current map ID. The repository listener is registered when the layer becomes visible, and a
 * hidden layer only hides its nodes.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.alignment;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.transform.TransformChangedEvent;

public class AlignmentAxisLayer extends AbstractMapDependentPaneLayer
{
    public static final double POINT_RADIUS_PIXELS = 16;
    /**
     * Upper bound in world meters, passed to ScalingUtils.calculateScale together with the pixel
     * radius and the pixel floor.
     */
    public static final double MAX_POINT_RADIUS_METERS = 0.26666666;
    public static final double MIN_POINT_RADIUS_PIXELS = 2;
    
    /**
     * Nodes currently in the pane, keyed by axis ID; entries are added and removed together with
     * the pane's children.
     */
    private final Map<ID, AlignmentAxisNode> aligmnentAxisNodeById = new HashMap<>();
    /**
     * Filled through the repository listener; keyed by map ID, but every AlignmentAxisData reports
     * NullID, so all axes share that one key.
     */
    final Map<ID, Map<ID, AlignmentAxisData>> aligmnentAxisByMapId = new HashMap<>();

    /**
     * Radius for points when created
     */

    private final DoubleProperty alignmentPointRadius = new SimpleDoubleProperty();
    
    private final AlignmentAxisRepository alignmentAxisRepository;
    private final AlignmentAxisLayerRepositoryListener repositoryListener;

    public AlignmentAxisLayer(MapModel mapModel, AlignmentAxisRepository repository)
    {
        super(mapModel, true);

        this.alignmentAxisRepository = repository;
        this.repositoryListener  = new AlignmentAxisLayerRepositoryListener(this, repository);
        
        getMapModel().mapIdProperty().addListener((s, o, n) -> 
                revalidateAlignmentPoints());

        getMapModel().getMapTransformModel().getViewToWorldTransform()
                .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> 
                    revalidateScales());

        getMapModel().mapScaleProperty().addListener((s, o, n) -> revalidateScales());
    }
    
    private void revalidateScales()
    {
        double viewScale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        double metersPerUnit = getMapModel().mapScaleProperty().getValue().getUnitsPerMeter();

        // Non-finite zoom or scale leaves the radius at its last value.
        if (Double.isFinite(viewScale) && Double.isFinite(metersPerUnit))
        {
            double scale = ScalingUtils.calculateScale(POINT_RADIUS_PIXELS, MAX_POINT_RADIUS_METERS, MIN_POINT_RADIUS_PIXELS, metersPerUnit, viewScale);
            alignmentPointRadius.set(scale);
        }
    }
    
    void revalidateAlignmentPoints()
    {
        JavaFXUtil.runLaterInJfxThread(() -> 
        {
            // Axes are all stored under NullID, whatever map they appear on.
            Map<ID, AlignmentAxisData> alignmentPointsMap = aligmnentAxisByMapId.get(NullID.INSTANCE);
            
            if (isLayerVisible() && alignmentPointsMap != null)
            {
                Set<ID> visilbeIds = alignmentPointsMap.keySet();
                // Collected into a new set first, so entries are not removed from the node map
                // while its key set is being streamed.
                Set<ID> removedIdSet = aligmnentAxisNodeById.keySet().stream().filter(key -> !visilbeIds.contains(key)).collect(Collectors.toSet());
                removedIdSet.forEach(id -> getPane().getChildren().remove(aligmnentAxisNodeById.remove(id)));
                
                alignmentPointsMap.values().forEach(alignmentPointData ->
                {
                    // A node is created and added to the pane only the first time an axis ID is
                    // seen; later passes reuse it.
                    AlignmentAxisNode alignmentPointNode = aligmnentAxisNodeById.computeIfAbsent(alignmentPointData.getId(), key -> 
                    {
                        AlignmentAxisNode node = new AlignmentAxisNode(alignmentPointData, this.alignmentPointRadius);
                        getPane().getChildren().add(node);
                        return node;
                    });
                    
                    // Every node, new or reused, is given the current data and the current map ID
                    // on each pass.
                    alignmentPointNode.updateFrom(alignmentPointData, getMapModel().getMapId());
                });
            }
            else
            {
                // Nodes stay in the pane and in the node map; they are only hidden.
                aligmnentAxisNodeById.values().forEach(node -> node.setVisible(false));
            }
        });
    }

    @Override
    public void layerVisibilityChanged()
    {
        if (isLayerVisible())
        {
            // Registration happens on becoming visible; the redraw below runs for both visible and
            // hidden states.
            alignmentAxisRepository.addListener(repositoryListener);
        }
        
        revalidateAlignmentPoints();
    }
}
