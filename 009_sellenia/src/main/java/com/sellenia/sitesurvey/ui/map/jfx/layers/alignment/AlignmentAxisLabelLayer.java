/*
 * Keeps the offset of alignment axis labels in step with the on-screen radius of the axis markers,
 * and registers a listener that fills this layer with one label per axis per map. The offset is
 * recomputed whenever the world-to-view transform or the map scale changes. It uses the same pixel
 * and meter limits as AlignmentAxisLayer, so labels scale with the markers they annotate.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.alignment;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.AbstractLabelLayer;
import com.sellenia.survey.repository.EntityRepository;

import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.transform.TransformChangedEvent;

public class AlignmentAxisLabelLayer extends AbstractLabelLayer
{
    /**
     * Every LabelData built by AlignmentAxisLabelRepositoryListener holds this same property, so
     * one set moves all labels at once.
     */
    final DoubleProperty labelOffsetProperty = new SimpleDoubleProperty();

    public AlignmentAxisLabelLayer(MapModel mapModel, AlignmentAxisRepository repository)
    {
        super(mapModel, Optional.empty());
        
        getMapModel().getMapTransformModel().getWorldToViewTransform()
                .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateScale());

        getMapModel().mapScaleProperty().addListener((s, o, n) -> revalidateScale());
        
        // The cast requires the repository to also be an EntityRepository; the listener loads the
        // repository's current axes on the AWT thread.
        repository.addListener(new AlignmentAxisLabelRepositoryListener(this, (EntityRepository) repository));
    }
    
    private void revalidateScale()
    {
        double metersPerUnit = getMapModel().getMapScaleUnitsPerMeter();
        var worldToViewTransform = getMapModel().getMapTransformModel().getWorldToViewTransform();
        // Mxx is the x scale factor of the transform, used here as the current zoom.
        double viewScale = worldToViewTransform.getMxx();

        // While either value is NaN or infinite the offset is left at its last value.
        if (Double.isFinite(viewScale) && Double.isFinite(metersPerUnit))
        {
            double scale = ScalingUtils.calculateScale(AlignmentAxisLayer.POINT_RADIUS_PIXELS, AlignmentAxisLayer.MAX_POINT_RADIUS_METERS, AlignmentAxisLayer.MIN_POINT_RADIUS_PIXELS, metersPerUnit, viewScale);
            // Example: a computed radius of 10 gives an offset of 10 × 1.5 × 1.2 = 18.
            labelOffsetProperty.set(scale * 1.5 * ALIGNMENT_LABEL_OFFSET_FACTOR);
        }
    }
    
    private static final double ALIGNMENT_LABEL_OFFSET_FACTOR = 1.2;

}
