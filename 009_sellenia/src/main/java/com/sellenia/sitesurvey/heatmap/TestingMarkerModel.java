/*
 * Implements the inspector marker model with fixed, inert behavior. The two properties and the
 * radio sets and maps are plain holders returned as they are. Cutout limits are always empty, and
 * every setter and listener method does nothing.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Position;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class TestingMarkerModel  implements InspectorMarkerModel {

  /**
   * Public and also returned by the getter, so writes through the field and through
   * getInspectingSurveyProperty reach the same property.
   */
  public SimpleBooleanProperty inspectingSurveyProperty = new SimpleBooleanProperty();
  public SimpleObjectProperty<Position> inspectPositionProperty = new SimpleObjectProperty<>();
  /**
   * These collections start empty and the getters return the same instances, so their contents
   * change only when a caller modifies a returned object.
   */
  private final Set<Radio> relevantRadioSet = new HashSet<>();
  private final Set<Radio> surveyRelevantRadioSet = new HashSet<>();
  private final Map<Radio, Long> relevantRadiosToRSSIMap = new HashMap<>();
  private final Map<Radio, Long> relevantRadiosToSNRMap = new HashMap<>();

  @Override
  public BooleanProperty getInspectingSurveyProperty() {
    return inspectingSurveyProperty;
  }

  @Override
  public ObjectProperty<Position> getInspectPositionProperty() {
    return inspectPositionProperty;
  }

  /**
   * Neither argument is stored, so inspectPositionProperty keeps whatever value it already holds.
   */
  @Override
  public void setInspectPosition(Position position, boolean doSurveyInspection) {
  }

  /**
   * Listeners passed here are dropped and never notified;
   * addInspectorSurveyPathRefreshUpdateListener behaves the same way.
   */
  @Override
  public void addInspectorRefreshUpdateListener(UpdateListener listener) {

  }

  @Override
  public Set<Radio> getRelevantRadios() {
    return relevantRadioSet;
  }

  @Override
  public Map<Radio, Long> getRelevantRadioToRSSIMap() {
    return relevantRadiosToRSSIMap;
  }

  @Override
  public Map<Radio, Long> getRelevantRadioToSNRMap() {
    return relevantRadiosToSNRMap;
  }

  @Override
  public Optional<Double> findRSSICutoutLimit() {
    // Empty means no RSSI cutout, and findSNRCutoutLimit returns the same.
    return Optional.empty();
  }

  @Override
  public Optional<Double> findSNRCutoutLimit() {
    return Optional.empty();
  }

  @Override
  public Set<Radio> getSurveyRelevantRadios() {
    return surveyRelevantRadioSet;
  }

  @Override
  public void addInspectorSurveyPathRefreshUpdateListener(UpdateListener updateListener) {
  }

  @Override
  public void surveyRelevantRadiosUpdated() {

  }
}
