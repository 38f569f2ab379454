/*
 * Keeps map labels for alignment axes in step with the axis repository, creating one label per map
 * position of each axis, named after the axis. Each add, update or remove first rebuilds the
 * per-axis bookkeeping on the calling thread. A runnable posted to the JavaFX thread then applies
 * the changes to the layer's per-floor label maps and revalidates only the labels on the currently
 * shown map. Updates are handled exactly like additions.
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

class AlignmentAxisRepositoryListener implements RepositoryListener<AlignmentAxis> {

    final AlignmentAxisLabelLayer layer;
    /**
     * Axis id to the labels last created for it; read and written outside the JavaFX runnables, so
     * it is the source for which labels to drop on the next change.
     */
    private final Map<ID, List<LabelData>> labelDatasByAxisId;

    public AlignmentAxisRepositoryListener(AlignmentAxisLabelLayer layer, EntityRepository repository) {
        this.layer = layer;
        this.labelDatasByAxisId = new HashMap<>();
        // Loads every axis already in the repository as one batch, run on the AWT thread rather
        // than inside the constructor.
        SwingUtilitiesSellenia.runInAwtThread(() -> elementsAdded((List) repository.stream().collect(Collectors.toList())));
    }

    /**
     * Creates the floor map on demand and puts each label under its id, replacing any earlier
     * label with the same id on that floor.
     */
    protected void datasAdded(List<LabelData> labelDatas) {
        labelDatas.forEach(labelData ->
                layer.getOrCreateFloorPlanDataByFloorId(labelData.getMapId())
                        .put(labelData.getId(), labelData)
        );
    }

    @Override
    public void elementAdded(AlignmentAxis alignmentAxis) {
        elementsAdded(Collections.singletonList(alignmentAxis));
    }

    @Override
    public void elementsAdded(List<AlignmentAxis> alignmentAxes) {
        final ArrayList<LabelData> addedDatas = new ArrayList<>();
        final ArrayList<LabelData> removedDatas = new ArrayList<>();

        alignmentAxes.forEach(axis -> {
            // Removing the old entry first means an axis that is not yet known yields null and
            // contributes no removals.
            List<LabelData> oldLabelDatas = labelDatasByAxisId.remove(axis.getId());
            List<LabelData> newLabelDatas = createDatas(axis);

            // Only old labels on maps the axis no longer appears on are removed; labels on maps it
            // still uses are overwritten by the new ones with the same id. Example: old maps {A,
            // B}, new maps {B, C} removes only the label on A.
            Set<ID> newMapIds = newLabelDatas.stream().map(data -> data.getMapId()).collect(Collectors.toSet());
            if (oldLabelDatas != null) {
                oldLabelDatas.stream()
                        .filter(labelData -> !newMapIds.contains(labelData.getMapId()))
                        .forEach(labelData -> removedDatas.add(labelData));//For axis which moved to other floor
            }
            addedDatas.addAll(newLabelDatas);
            labelDatasByAxisId.put(axis.getId(), newLabelDatas);
        });

        // The lists are fully built before posting, so the JavaFX side sees a finished snapshot of
        // this batch.
        JavaFXUtil.runLaterInJfxThread(() -> {
            datasAdded(addedDatas);
            datasRemoved(removedDatas);

            Set<LabelData> visibleAdded = new HashSet<>();
            addedDatas.forEach(data -> {
                // Labels on other floors are stored but not revalidated, as they are not on
                // screen.
                if (data.getMapId().equals(layer.getMapModel().mapIdProperty().get())) {
                    visibleAdded.add(data);
                }
            });
            Set<LabelData> visibleRemoved = new HashSet<>();
            removedDatas.forEach(data -> {
                if (data.getMapId().equals(layer.getMapModel().mapIdProperty().get())) {
                    visibleRemoved.add(data);
                }
            });

            layer.revalidateObjects(visibleAdded, visibleRemoved);
        });
    }

    protected void datasRemoved(List<LabelData> labelDatas) {
        labelDatas.forEach(labelData -> {
            Map<ID, LabelData> data = layer.getFloorPlanDataByFloorId(labelData.getMapId());
            if (data != null) {
                // The two-argument remove drops the entry only if it still maps to this label, so
                // a newer label stored under the same id is kept.
                data.remove(labelData.getId(), labelData);
                // Floors left without labels are removed from the layer entirely.
                if (data.isEmpty()) {
                    layer.removeFloorPlanDataByFloorId(labelData.getMapId());
                }
            }
        });
    }

    @Override
    public void elementRemoved(AlignmentAxis alignmentAxis) {
        elementsRemoved(Collections.singletonList(alignmentAxis));
    }

    @Override
    public void elementsRemoved(List<AlignmentAxis> alignmentAxes) {
        final ArrayList<LabelData> removedDatas = new ArrayList<>();

        alignmentAxes.forEach(axis -> {
            // Axes with no recorded labels are ignored.
            List<LabelData> labelDatas = labelDatasByAxisId.remove(axis.getId());
            if (labelDatas != null) {
                removedDatas.addAll(labelDatas);
            }
        });

        JavaFXUtil.runLaterInJfxThread(() -> {
            datasRemoved(removedDatas);

            Set<LabelData> visibleRemoved = new HashSet<>();
            removedDatas.forEach(data -> {
                if (data.getMapId().equals(layer.getMapModel().mapIdProperty().get())) {
                    visibleRemoved.add(data);
                }
            });

            layer.revalidateObjects(Collections.emptySet(), visibleRemoved);
        });
    }

    /**
     * An update recreates the axis's labels and moves them if its maps changed.
     */
    @Override
    public void elementUpdated(AlignmentAxis alignmentAxis, String s) {
        elementAdded(alignmentAxis);
    }

    @Override
    public void elementsUpdated(List<AlignmentAxis> alignmentAxes, String s) {
        elementsAdded(alignmentAxes);
    }

    /**
     * One label per map position, placed at that position's point and sharing the layer's label
     * offset property.
     */
    private List<LabelData> createDatas(AlignmentAxis axis) {
        ArrayList<LabelData> labelDatas = new ArrayList<>();

        axis.allMapPositions().forEachRemaining(pos ->
                labelDatas.add(new LabelData(
                        axis.getId(),
                        pos.getMap().getId(),
                        Optional.of(axis.getName()),
                        pos.getPoint().getX(),
                        pos.getPoint().getY(),
                        layer.labelOffsetProperty,
                        LabelData.DEFAULT_ALIGNMENT
                ))
        );
        return labelDatas;
    }
}
