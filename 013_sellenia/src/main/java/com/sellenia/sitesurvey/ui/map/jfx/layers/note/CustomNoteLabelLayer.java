/*
 * Builds text labels for cables, picture notes and survey bookmarks from a custom-note repository
 * and keeps their offsets in step with the map zoom. The constructor registers a
 * CustomNoteRepositoryListener, which calls the createLabelDataFor methods and revalidateObjects.
 * View transform and map-scale changes rerun revalidateScale. Each label of a kind is given one
 * shared DoubleProperty, so updating an offset needs no new label objects. When cables are
 * included, AWT scale and length-unit changes rebuild all cable labels, because their text holds
 * the cable length.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.note;

import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.cabletool.CableTool;
import com.sellenia.sitesurvey.ui.customnote.CustomNoteUtils;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.AbstractLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.accesspoint.LengthUnitSetting;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Pos;
import javafx.scene.transform.TransformChangedEvent;

/**
 * Layer for cable, picture note and survey bookmark labels.
 */
public class CustomNoteLabelLayer extends AbstractLabelLayer {
  /**
   * Offsets are multiples of the computed icon size: cable labels sit two cable widths away,
   * picture note labels a tenth of the icon size.
   */
  private static final double CABLE_LABEL_OFFSET_FACTOR = 2.0;
  private static final double PICTURE_LABEL_OFFSET_FACTOR = 0.1;
  private static final double BOOKMARK_LABEL_OFFSET_FACTOR = 1.1;

  private final LengthUnitSetting lengthUnitSelection;
  /**
   * Package-visible so CustomNoteRepositoryListener can decide which note kinds get labels.
   */
  final boolean includeCables;
  final boolean includePictureNotes;
  final boolean includeSurveyBookmarks;

  /**
   * These hold zero until the constructor's final revalidateScale call sets them. Each LabelData
   * receives the property object itself, not its current value.
   */
  private final DoubleProperty labelOffsetForSurveyBookmarkProperty = new SimpleDoubleProperty();
  private final DoubleProperty labelOffsetForPictureNoteProperty = new SimpleDoubleProperty();
  private final DoubleProperty labelOffsetForCableNoteProperty = new SimpleDoubleProperty();

  private CustomNoteRepository customNoteRepository;

  public CustomNoteLabelLayer(
      final MapModel mapModel,
      final CustomNoteRepository customNoteRepository,
      final LengthUnitSetting lengthUnitSelection,
      final Optional<Runnable> onChanged,
      final boolean includeCables,
      final boolean includePictureNotes,
      final boolean includeSurveyBookmarks,
      final Optional<Double> fixedScale) {
    super(mapModel, onChanged, fixedScale);
    this.customNoteRepository = customNoteRepository;
    this.lengthUnitSelection = lengthUnitSelection;
    this.includeCables = includeCables;
    this.includePictureNotes = includePictureNotes;
    this.includeSurveyBookmarks = includeSurveyBookmarks;

    // Both the view transform and the map scale feed revalidateScale, so a change to either
    // recomputes all three offsets.
    getMapModel()
        .getMapTransformModel()
        .getWorldToViewTransform()
        .addEventHandler(
            TransformChangedEvent.TRANSFORM_CHANGED,
            (e) -> revalidateScale(fixedScale));

    getMapModel().mapScaleProperty().addListener((obs, oldScale, newScale) -> revalidateScale(fixedScale));
    customNoteRepository.addListener(new CustomNoteRepositoryListener(this, customNoteRepository));
    if (includeCables) {
      // Registered only when cables are shown, because recreateAllCables rebuilds cable labels
      // without checking the include flags.
      getMapModel().mapScaleAwtProperty().addListener((obs, oldScale, newScale) -> recreateAllCables());
      lengthUnitSelection.addUpdateListener(() -> recreateAllCables());
    }
    revalidateScale(fixedScale);
  }

  private void revalidateScale(Optional<Double> fixedScale) {
    final double metersToPixels = getMapModel().getMapScaleUnitsPerMeter();
    final double worldToScreenRatio = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();

    // When either factor is NaN or infinite, the previous offsets are kept.
    if (Double.isFinite(worldToScreenRatio) && Double.isFinite(metersToPixels)) {
      final double surveyBookmarkIconSizeInPixels =
          ScalingUtils.calculateScale(34.0, 1.2, 15.0,
              metersToPixels, worldToScreenRatio, fixedScale);

      final double cableIconSizeInPixels =
          ScalingUtils.calculateScale(1.5, 0.3, 0.5,
              metersToPixels, worldToScreenRatio, fixedScale);

      // These arguments match PictureNoteLayer's icon constants, so picture labels are offset by
      // the same size that layer computes for its icon.
      final double pictureIconSizeInPixels =
          ScalingUtils.calculateScale(60.0, 1.3, 15.0,
              metersToPixels, worldToScreenRatio, fixedScale);

      // Half the icon size times 1.1, divided by the fixed scale when one is given. A 20 px icon
      // gives 10 * 1.1 = 11 px, or 5.5 px with a fixed scale of 2.
      final double labelOffsetForSurveyBookmarks =
          ((surveyBookmarkIconSizeInPixels / 2.0) * (BOOKMARK_LABEL_OFFSET_FACTOR / (fixedScale.isPresent() ? fixedScale.get() : 1.0)));

      labelOffsetForSurveyBookmarkProperty.set(labelOffsetForSurveyBookmarks);
      labelOffsetForCableNoteProperty.set(cableIconSizeInPixels * CABLE_LABEL_OFFSET_FACTOR);
      labelOffsetForPictureNoteProperty.set(pictureIconSizeInPixels * PICTURE_LABEL_OFFSET_FACTOR);
    }
  }

  private void recreateAllCables() {
    Map<ID, Map<ID, LabelData>> cableDataByMapId = new HashMap<>();

    customNoteRepository
        .stream()
        .forEach(cn -> {
          if (cn instanceof Cable) {
            LabelData labelData = createLabelDataForCable((Cable) cn);
            cableDataByMapId
                .computeIfAbsent(labelData.getMapId(), mapId -> new HashMap<>())
                .put(cn.getId(), labelData);
          }
        });

    // Labels are built on the calling thread, but the per-floor maps are written and revalidated
    // on the JavaFX thread. putAll replaces any existing label with the same cable id.
    JavaFXUtil.runLaterInJfxThread(
        () -> {
          cableDataByMapId.forEach((mapId, cableDataById) ->
              getOrCreateFloorPlanDataByFloorId(mapId).putAll(cableDataById));

          revalidateAllObjectsForCurrentMap();
        });
  }

  /**
   * Last known map id per cable, used when a cable's last point carries no map.
   */
  private final Map<ID, ID> mapIdByCableId = new HashMap<>();

  LabelData createLabelDataForCable(final Cable c) {
    Optional<String> text =
        c.containsNotes()
            ? Optional.ofNullable(CustomNoteUtils.formatString(c.getFirstNote().getText()))
            : Optional.empty();

    final Position position = c.getLastPointPosition();
    ID mapId;

    // A NullID map falls back to the remembered id and removes it, so a second such call yields
    // NullID. A real map id is stored for that later case.
    if (NullID.INSTANCE.equals(position.getMap().getId())) {
      mapId = mapIdByCableId.remove(c.getId());
      if (mapId == null) {
        mapId = NullID.INSTANCE;
      }
    } else {
      mapId = position.getMap().getId();
      mapIdByCableId.put(c.getId(), mapId);
    }

    String cableLengthStr = CableTool.createCableLengthString(
        CableTool.calculateCableLength(c), lengthUnitSelection.getLengthUnit());

    // Note text Rack A with length string 12 m gives Rack A (12 m). An empty note gives just 12 m,
    // and if both are empty the label is empty.
    String labelText = "";
    if (text.isPresent() && !text.get().equals("")) {
      labelText = text.get() + (!cableLengthStr.equals("") ? " (" + cableLengthStr + ")" : "");
    } else if (!cableLengthStr.equals("")) {
      labelText = cableLengthStr;
    }
    return new LabelData(
        c.getId(),
        mapId,
        Optional.of(labelText),
        position.getPoint().getX(),
        position.getPoint().getY(),
        labelOffsetForCableNoteProperty,
        Pos.BOTTOM_CENTER);
  }

  /**
   * Picture notes and bookmarks anchor at their single position. The text stays empty when the
   * note has no notes or formatString returns null.
   */
  LabelData createLabelDataForPictureNote(final PictureNote pictureNote) {
    final Optional<String> text =
        pictureNote.containsNotes()
            ? Optional.ofNullable(CustomNoteUtils.formatString(pictureNote.getFirstNote().getText()))
            : Optional.empty();

    final Position position = pictureNote.getPosition();
    return new LabelData(
        pictureNote.getId(),
        position.getMap().getId(),
        text,
        position.getPoint().getX(),
        position.getPoint().getY(),
        labelOffsetForPictureNoteProperty,
        LabelData.DEFAULT_ALIGNMENT);
  }

  LabelData createLabelDataForSurveyBookmark(final SurveyBookmark surveyBookmark) {
    final Optional<String> text =
        surveyBookmark.containsNotes()
            ? Optional.ofNullable(CustomNoteUtils.formatString(surveyBookmark.getFirstNote().getText()))
            : Optional.empty();

    final Position position = surveyBookmark.getPosition();
    return new LabelData(
        surveyBookmark.getId(),
        position.getMap().getId(),
        text,
        position.getPoint().getX(),
        position.getPoint().getY(),
        labelOffsetForSurveyBookmarkProperty,
        LabelData.DEFAULT_ALIGNMENT);
  }

  @Override
  public void revalidateObjects(Collection<LabelData> toAdd, Collection<LabelData> toRemove) {
    // An empty removal collection is replaced with a fresh HashSet so the labels moved below can
    // be added to it.
    if (toRemove.isEmpty()) {
      toRemove = new HashSet<>();
    }

    // Matching labels are collected into a separate set first, so toAdd is not changed while it is
    // streamed. Each one then goes to toRemove, so a label with no text is removed rather than
    // shown blank.
    if (!toAdd.isEmpty()) {
      // Do not include those texts that have not been set.
      for (LabelData label : toAdd.stream()
          .filter(label -> (!label.getText().isPresent() || label.getText().get().isEmpty()))
          .collect(Collectors.toSet())) {
        toAdd.remove(label);
        toRemove.add(label);
      }
    }

    super.revalidateObjects(toAdd, toRemove);
  }
}
