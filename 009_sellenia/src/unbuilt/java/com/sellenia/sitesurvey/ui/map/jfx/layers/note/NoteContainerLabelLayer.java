/*
 * Shows text labels on the map for cables, picture notes and survey bookmarks kept in a
 * NoteContainerRepository, each kind enabled by a constructor flag.
 * NoteContainerRepositoryListener turns repository changes into LabelData through the
 * createLabelDataFor methods and passes them to revalidateObjects, which moves labels with empty
 * text into the removal set. Each kind of label shares one offset property, which revalidateScale
 * recomputes from the map scale and zoom. When cables are included, all cable labels are rebuilt
 * whenever the map scale or the length unit changes, because their text holds the cable length.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.note;

import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.cabletool.CableTool;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerUtils;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.AbstractLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.LengthUnitSetting;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.transform.TransformChangedEvent;

public class NoteContainerLabelLayer extends AbstractLabelLayer {
    
    private static final double CABLE_LABEL_OFFSET_FACTOR = 2.;
    private static final double PICTURE_LABEL_OFFSET_FACTOR = 0.1;
    private static final double BOOKMARK_LABEL_OFFSET_FACTOR = 1.1;
    
    private final LengthUnitSetting lengthUnitSelection;
    private NoteContainerRepository noteContainerRepository;
    /**
     * Remembers, per cable id, the last real map id of the cable's last point. This lets a cable
     * whose last point currently has a NullID map keep its label on that map once.
     */
    private final Map<ID, ID> mapIdByCableId = new HashMap<>();

    /**
     * These three flags are package-private so that NoteContainerRepositoryListener can pick which
     * kinds of container produce labels.
     */
    final boolean includeCables;
    final boolean includePictureNotes;
    final boolean includeSurveyBookmarks;

    /**
     * Each label of a kind receives the same property object, so setting it in revalidateScale
     * reaches every label of that kind without rebuilding any label.
     */
    private final DoubleProperty labelOffsetForSurveyBookmarkProperty = new SimpleDoubleProperty();
    private final DoubleProperty labelOffsetForPictureNoteProperty = new SimpleDoubleProperty();
    private final DoubleProperty labelOffsetForCableNoteProperty = new SimpleDoubleProperty();

    public NoteContainerLabelLayer(MapModel mapModel, 
                                   NoteContainerRepository noteContainerRepository,
                                   LengthUnitSetting lengthUnitSelection,
                                   Optional<Runnable> forceLabelReloadRunnable,
                                   boolean includeCables, 
                                   boolean includePictureNotes,
                                   boolean includeSurveyBookmarks, 
                                   Optional<Double> maxZoomLevel) {
        super(mapModel, forceLabelReloadRunnable, maxZoomLevel);
        this.noteContainerRepository = noteContainerRepository;
        this.lengthUnitSelection = lengthUnitSelection;
        this.includeCables = includeCables;
        this.includePictureNotes = includePictureNotes;
        this.includeSurveyBookmarks = includeSurveyBookmarks;
        
        getMapModel().getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> {
            revalidateScale(maxZoomLevel);
        });
       
        getMapModel().mapScaleProperty().addListener((ChangeListener<? super MapScale>) (observable, oldValue, newValue) -> {
            revalidateScale(maxZoomLevel);
        });

        // The listener is registered after the include flags are set, because its construction can
        // already ask this layer for label data.
        noteContainerRepository.addListener(new NoteContainerRepositoryListener(this, noteContainerRepository));
        
        if (includeCables) {
            // This listens to the AWT-side scale property; recreateAllCables does its rebuild off
            // the JavaFX thread and passes the results back to it.
            getMapModel().mapScaleAwtProperty().addListener((ChangeListener<? super MapScale>) (observable, oldScale, newScale) -> {
                recreateAllCables();
            });
            lengthUnitSelection.addUpdateListener(() -> {
                recreateAllCables();
            });
        }
        revalidateScale(maxZoomLevel);
    }
    
    private void revalidateScale(Optional<Double> maxZoomLevel) {
        double unitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double mxx = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // If either value is not finite, nothing is updated and the offsets keep their last
        // values.
        if (!Double.isFinite(mxx) || !Double.isFinite(unitsPerMeter)) {
            return;
        }

        double scaleMultiplierForSurveyBookmark = ScalingUtils.calculateScale(34, 1.2, 15, unitsPerMeter, mxx, maxZoomLevel);
        double scaleMultiplierForCableNote = ScalingUtils.calculateScale(1.5, 0.3, .5, unitsPerMeter, mxx, maxZoomLevel);
        double scaleMultiplierForPictureNote = ScalingUtils.calculateScale(60, 1.3, 15, unitsPerMeter, mxx, maxZoomLevel);

        // Example: a bookmark multiplier of 10 with no max zoom gives 10 / 2 * 1.1 = 5.5. With a
        // max zoom of 2 it gives 2.75. Cable offsets are twice their multiplier, and picture-note
        // offsets are one tenth of theirs.
        labelOffsetForSurveyBookmarkProperty.set(scaleMultiplierForSurveyBookmark / 2. * (BOOKMARK_LABEL_OFFSET_FACTOR / (maxZoomLevel.isPresent() ? maxZoomLevel.get() : 1)));
        labelOffsetForCableNoteProperty.set(scaleMultiplierForCableNote * CABLE_LABEL_OFFSET_FACTOR);
        labelOffsetForPictureNoteProperty.set(scaleMultiplierForPictureNote * PICTURE_LABEL_OFFSET_FACTOR);
    }

    private void recreateAllCables() {
        // Labels are grouped by map id first, so the JavaFX task only merges finished maps into
        // the per-floor data.
        Map<ID, Map<ID, LabelData>> labelDataByFloorId = new HashMap<>();
        
        noteContainerRepository.stream().forEach(noteContainer -> {
            if (noteContainer instanceof Cable) {
                LabelData labelData = createLabelDataForCable((Cable) noteContainer);
                
                labelDataByFloorId.computeIfAbsent(labelData.getMapId(), k -> new HashMap<>()).put(noteContainer.getId(), labelData);
                
            }
        });
        JavaFXUtil.runLaterInJfxThread(() -> {
            labelDataByFloorId.forEach((mapId, datas) -> {
                getOrCreateFloorPlanDataByFloorId(mapId).putAll(datas);
            });
            // After the merge, only the currently shown map is redrawn.
            revalidateAllObjectsForCurrentMap();
        });
    }
    
    LabelData createLabelDataForCable(Cable cable) {
        Optional<String> text = cable.containsNotes() ? Optional.ofNullable(NoteContainerUtils.formatString(cable.getFirstText())) : Optional.empty();
        Position lastPoint = cable.getLastPointPosition();
        ID mapId;
        // The lookup entry is removed when it is used, so it covers a NullID map only once.
        // Example: a cable first seen on map M stores M. The next NullID call gets M and clears
        // the entry, and a further NullID call gets NullID.
        if (NullID.INSTANCE.equals(lastPoint.getMap().getId())) {
            mapId = mapIdByCableId.remove(cable.getId());
            if (mapId == null) {
                mapId = NullID.INSTANCE;
            }
        } else {
            mapId = lastPoint.getMap().getId();
            mapIdByCableId.put(cable.getId(), mapId);
        }
        double cableLength = CableTool.calculateCableLength(cable);
        String cableLengthText = CableTool.createCableLengthString(cableLength, lengthUnitSelection.getLengthUnit());

        // Example: note text "Tray A" with length text S gives "Tray A (S)". With no note text the
        // label is just S. If both are empty the label is "", which revalidateObjects moves to
        // removal.
        String labelText = "";
        if (text.isPresent() && !text.get().equals("")) {
            labelText = text.get() + (!cableLengthText.equals("") ? " (" + cableLengthText + ")": "");
        } else if (!cableLengthText.equals("")) {
            labelText = cableLengthText;
        }
        return new LabelData(cable.getId(), mapId, 
                Optional.of(labelText),
                lastPoint.getPoint().getX(), lastPoint.getPoint().getY(), 
                labelOffsetForCableNoteProperty, 
                Pos.BOTTOM_CENTER);
    }
    
    LabelData createLabelDataForPictureNote(MapNoteContainer noteContainer) {
        Optional<String> text = noteContainer.containsNotes() ? Optional.ofNullable(NoteContainerUtils.formatString(noteContainer.getFirstText())) : Optional.empty();
        Position position = noteContainer.getPosition();
        return new LabelData(noteContainer.getId(), position.getMap().getId(), 
                text,
                position.getPoint().getX(), position.getPoint().getY(), 
                labelOffsetForPictureNoteProperty,
                LabelData.DEFAULT_ALIGNMENT);
    }
    
    LabelData createLabelDataForSurveyBookmark(SurveyBookmark surveyBookmark) {
        Optional<String> text = surveyBookmark.containsNotes() ? Optional.ofNullable(NoteContainerUtils.formatString(surveyBookmark.getFirstText())) : Optional.empty();
        Position position = surveyBookmark.getPosition();
        return new LabelData(surveyBookmark.getId(), position.getMap().getId(),
                text,
                position.getPoint().getX(), position.getPoint().getY(),
                labelOffsetForSurveyBookmarkProperty,
                LabelData.DEFAULT_ALIGNMENT);
    }

    @Override
    public void revalidateObjects(Collection<LabelData> labelsToAdd, Collection<LabelData> labelsToRemove) {
        // An empty removal collection is replaced by a new HashSet, so the loop below has a
        // HashSet to add to.
        if (labelsToRemove.isEmpty()) {
            labelsToRemove = new HashSet<>();
        }
        if (!labelsToAdd.isEmpty()) {
            // Check for data which does not have text, those needs to be removed
            Set<LabelData> dataToRemove = labelsToAdd.stream()
                .filter(labelData -> !labelData.getText().isPresent() || labelData.getText().get().isEmpty())
                .collect(Collectors.toSet());

            for (LabelData labelData : dataToRemove) {
                labelsToAdd.remove(labelData);
                labelsToRemove.add(labelData);
            }
        }
        super.revalidateObjects(labelsToAdd, labelsToRemove);
    }
}
