package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.wifi.channel.Channel;

import javafx.collections.SetChangeListener;

// Observe changes in channel filter
class SInspectorRadioFilterHelper$3 implements SetChangeListener<Channel> {

 SInspectorRadioFilterHelper$3( SInspectorRadioFilterHelper helper ) {
     this.helper = helper;
 }

 @Override
 public void onChanged( SetChangeListener.Change<? extends Channel> change ) {
     // Same forwarding as for SSIDs. The size is taken after the change, and 0 after a removal
     // means the channel filter is now empty.
     helper.handleFilterChange(change.wasAdded(), change.wasRemoved(), change.getSet().size());
 }

 final SInspectorRadioFilterHelper helper;

}
