/*
 * Mirrors the alignment axis repository into label data: each axis yields one LabelData per map it
 * has a position on. The listener remembers that list by axis ID, so a later update or removal
 * knows which labels to drop. On the calling thread it only rebuilds these lists; changes to the
 * layer's per-floor maps and the redraw are queued on the JavaFX thread. Updates are handled as
 * re-adds, and only labels on the map currently shown are passed to revalidateObjects.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.alignment;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

class AlignmentAxisLabelRepositoryListener implements RepositoryListener<AlignmentAxis>
{
    final AlignmentAxisLabelLayer labelLayer;

    public AlignmentAxisLabelRepositoryListener(AlignmentAxisLabelLayer labelLayer, EntityRepository repository)
    {
        this.labelLayer = labelLayer;
        // Assigned before the initial load is queued, because elementsAdded reads and writes this
        // map.
        this.labelDatasByAxisId = new HashMap<>();

        // The unchecked cast assumes the repository stream holds only AlignmentAxis elements.
        SwingUtilitiesSellenia.runInAwtThread(() -> elementsAdded((List<AlignmentAxis>) repository.stream().collect(Collectors.toList())));
    }
    
    /**
     * Per axis ID, the labels last created for it; elementsAdded and elementsRemoved use it to
     * find which labels to drop.
     */
    private final Map<ID, List<LabelData>> labelDatasByAxisId;
    
    protected void datasAdded(List<LabelData> datas)
    {
        // Labels are keyed by axis ID within their map's entry, so a newer label for the same axis
        // and map replaces the older one.
        datas.forEach(label -> labelLayer.getOrCreateFloorPlanDataByFloorId(label.getMapId()).put(label.getId(), label));
    }

    @Override
    public void elementAdded(AlignmentAxis element)
    {
        elementsAdded(Collections.singletonList(element));
    }

    public void elementsAdded(List<AlignmentAxis> added)
    {
        List<LabelData> newLabels = new ArrayList<>();
        List<LabelData> removedLabels = new ArrayList<>();
        
        added.forEach(pp ->
        {
            // Taking the old list out first means an axis seen for the first time gets null and
            // drops nothing.
            List<LabelData> old = labelDatasByAxisId.remove(pp.getId());

            List<LabelData> newList = createDatas(pp);

            // Only old labels on maps the axis has left are removed; those on maps it still has
            // are overwritten by key in datasAdded. Example: old maps {A, B}, new maps {B, C}
            // removes only the label on A.
            Set<ID> mapIds = newList.stream().map(LabelData::getMapId).collect(Collectors.toSet());
            if (old != null)
            {
                old
                    .stream()
                    .filter(data -> !mapIds.contains(data.getMapId()))
                    .forEach(removedLabels::add);
            }
            
            newLabels.addAll(newList);
            labelDatasByAxisId.put(pp.getId(), newList);
        });
        
        // Adds run before removes; a removed label is never on one of its axis's new maps, so
        // within an axis the two steps never touch the same key.
        JavaFXUtil.runLaterInJfxThread(() -> 
        {
            datasAdded(newLabels);
            datasRemoved(removedLabels);

            Set<LabelData> added2 = new HashSet<>();
            newLabels.forEach(data ->
            {
                // The shown map ID is read when this task runs on the JavaFX thread, not when the
                // change arrived.
                if (data.getMapId().equals(labelLayer.getMapModel().mapIdProperty().get()))
                {
                    added2.add(data);
                }
            });

            Set<LabelData> removed = new HashSet<>();
            removedLabels.forEach(data ->
            {
                if (data.getMapId().equals(labelLayer.getMapModel().mapIdProperty().get()))
                {
                    removed.add(data);
                }
            });
            
            labelLayer.revalidateObjects(added2, removed);
        });
    }
    
    protected void datasRemoved(List<LabelData> datas)
    {
        datas.forEach(label ->
        {
            Map<ID, LabelData> floorPlanData = labelLayer.getFloorPlanDataByFloorId(label.getMapId());

            if (floorPlanData != null)
            {
                // The two-argument remove drops the entry only if it still holds this exact label,
                // so a newer label for the same key is kept.
                floorPlanData.remove(label.getId(), label);

                // A per-floor map left empty is removed from the layer.
                if (floorPlanData.isEmpty())
                {
                    labelLayer.removeFloorPlanDataByFloorId(label.getMapId());
                }
            }
        });
    }

    @Override
    public void elementRemoved(AlignmentAxis element)
    {
        elementsRemoved(Collections.singletonList(element));
    }

    public void elementsRemoved(List<AlignmentAxis> removed)
    {
        List<LabelData> removedLabels = new ArrayList<>();
        
        removed.forEach(pp -> 
        {
            // Axes with no recorded labels contribute nothing to the removal.
            List<LabelData> old = labelDatasByAxisId.remove(pp.getId());

            if (old != null)
            {
                removedLabels.addAll(old);
            }
        });

        JavaFXUtil.runLaterInJfxThread(() -> 
        {
            datasRemoved(removedLabels);
            
            Set<LabelData> removed2 = new HashSet<>();
            removedLabels.forEach(data ->
            {
                if (data.getMapId().equals(labelLayer.getMapModel().mapIdProperty().get()))
                {
                    removed2.add(data);
                }
            });
            
            labelLayer.revalidateObjects(Collections.emptySet(), removed2);
        });
    }

    @Override
    public void elementUpdated(AlignmentAxis element, String propertyName)
    {
        // Update == replace object + update
        this.elementAdded(element);
    }

    @Override
    public void elementsUpdated(List<AlignmentAxis> elements, String propertyName)
    {
        // Update == replace object + update
        this.elementsAdded(elements);
    }

    /**
     * Builds one label per map position, placed at that position and named after the axis;
     * Optional.of requires the name to be non-null.
     */
    private List<LabelData> createDatas(AlignmentAxis pp)
    {
        List<LabelData> labels = new ArrayList<>();

        pp.allMapPositions().forEachRemaining(pos ->
                labels.add(
                    new LabelData(pp.getId(),
                                pos.getMap().getId(),
                                Optional.of(pp.getName()),
                                pos.getPoint().getX(),
                                pos.getPoint().getY(),
                                labelLayer.labelOffsetProperty,
                                LabelData.DEFAULT_ALIGNMENT
                                )));

        return labels;
    }
    
}
