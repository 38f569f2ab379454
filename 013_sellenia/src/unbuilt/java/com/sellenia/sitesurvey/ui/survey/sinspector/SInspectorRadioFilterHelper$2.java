package com.sellenia.sitesurvey.ui.survey.sinspector;

import javafx.collections.SetChangeListener;

// Observe changes in SSID filter
class SInspectorRadioFilterHelper$2 implements SetChangeListener<String> {

 SInspectorRadioFilterHelper$2( SInspectorRadioFilterHelper helper ) {
     this.helper = helper;
 }

 @Override
 public void onChanged( SetChangeListener.Change<? extends String> change ) {
     // getSet().size() is the size after the change, so an add with size 1 means the SSID filter
     // was empty before.
     helper.handleFilterChange(change.wasAdded(), change.wasRemoved(), change.getSet().size());
 }

 final SInspectorRadioFilterHelper helper;

}
