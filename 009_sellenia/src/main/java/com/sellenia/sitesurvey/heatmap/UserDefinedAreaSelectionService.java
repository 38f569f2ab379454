/*
 * Declares a service for reading which user-defined areas are selected, as sets or optionals, plus
 * an observable reference to the selected area and a push-update channel carrying Boolean values.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.event.ObservableReference;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;

import java.util.Optional;
import java.util.Set;

public interface UserDefinedAreaSelectionService {

  Set<UserDefinedArea> getSelectedAreasOrLargest();

  Set<UserDefinedArea> getSelectedAreasOrAll();

  Optional<UserDefinedArea> getFirstSelectedAreaOrLargest();

  Optional<UserDefinedArea> getSingleCurrentlySelectedAreaOrLargest();

  ObservableReference<UserDefinedArea> getSelectedAreaObservable();

  PushUpdateSupport<Boolean> getSelectedAreasUpdateSupport();
}
