/*
 * Keeps each band's visible radio list in the model in step with the unfiltered per-band lists and
 * with the model's SSID and channel filter sets. Listeners on the unfiltered lists copy over added
 * radios that pass the filter and drop removed ones. Listeners on the two filter sets call
 * handleFilterChange, which either prunes the visible lists or refills them from the unfiltered
 * ones and then refreshes radio signals. The constructor needs the map to hold a list for every
 * band in SInspectorModel.FREQUENCY_BANDS, since it calls addListener on each map.get result.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.collections.ListChangeListener;
import javafx.collections.SetChangeListener;

public class SInspectorRadioFilterHelper {

    
    private final SInspectorModel model;
    /**
     * Source lists that are read here to refill the visible lists; this class never modifies them.
     */
    private final Map<FrequencyBand, ObservableList<SInspectorRadio>> unfilteredRadiosByBandMap;
    private boolean hadSsidFilter = false, hadChannelFilter = false;
    
    
    public SInspectorRadioFilterHelper( SInspectorModel model, Map<FrequencyBand, ObservableList<SInspectorRadio>> unfilteredRadiosByBandMap ) {
        this.model = model;
        this.unfilteredRadiosByBandMap = unfilteredRadiosByBandMap;
        
        // Observe radio changes
        for( FrequencyBand band : SInspectorModel.FREQUENCY_BANDS ) {
            unfilteredRadiosByBandMap.get(band).addListener(new ListChangeListener<SInspectorRadio>() {

                @Override
                public void onChanged( ListChangeListener.Change<? extends SInspectorRadio> c ) {
                    // One change event can carry several sub-changes, and next() must be called
                    // before each wasAdded or getAddedSubList query.
                    while( c.next() ) {
                        if( c.wasAdded() ) {
                            // If the added radios pass the filter, add them to the radios
                            // property observable list.
                            for( SInspectorRadio radio : c.getAddedSubList() ) {
                                // Each added radio is checked on its own, so a filtered-out radio
                                // never reaches the visible list.
                                if( radioPassesFilter(radio) ) {
                                    model.radiosProperty(band).add(radio);
                                }
                            }
                        }
                        if( c.wasRemoved() ) {
                            for( SInspectorRadio radio : c.getRemoved() ) {
                                // Removal is unconditional; removing a radio that was filtered out
                                // and never added leaves the list unchanged.
                                model.radiosProperty(band).remove(radio);
                            }
                        }
                    }
                }
            });
        }
        
        // Observe changes in SSID filter
        model.filteredSsidsProperty().addListener(new SetChangeListener<String>() {
            @Override
            public void onChanged( SetChangeListener.Change<? extends String> change ) {
                // The size is taken after the change, so a size of 1 after an add means the set
                // was empty before it.
                handleFilterChange(change.wasAdded(), change.wasRemoved(), change.getSet().size());
            }
        });

        // Observe changes in channel filter
        model.filteredChannelsProperty().addListener(new SetChangeListener<Channel>() {
            @Override
            public void onChanged( SetChangeListener.Change<? extends Channel> change ) {
                handleFilterChange(change.wasAdded(), change.wasRemoved(), change.getSet().size());
            }
        });

    }

    
    /**
     * Adding the first value turns a filter on, which narrows the result, so radios are pruned;
     * adding a further value widens it, since a match on any value passes, so radios are added.
     * Removing a value narrows the result while others remain, and removing the last one disables
     * the filter. Example: {} to {"a"} gives added with size 1, so prune; {"a"} to {"a","b"} gives
     * size 2, so add; {"a","b"} to {"a"} gives removed with size 1, so prune; {"a"} to {} gives
     * size 0, so add.
     */
    void handleFilterChange( boolean wasAdded, boolean wasRemoved, int size ) {
        if( (wasAdded && size == 1) || (wasRemoved && size != 0) ) {
            // If the first value was added to the filter, or a value was removed
            // from the filter and there is still some left,
            // remove all radios that do not fit the filter
            for( FrequencyBand band : SInspectorModel.FREQUENCY_BANDS ) {
                // Failing radios are collected first and removed in one call, so the observable
                // list is not changed while it is being iterated.
                Set<SInspectorRadio> radiosToRemove = new HashSet<>();
                for( SInspectorRadio radio : model.radiosProperty(band) ) {
                    if( !radioPassesFilter(radio) ) {
                        radiosToRemove.add(radio);
                    }
                }
                model.radiosProperty(band).removeAll(radiosToRemove);
            }
        }
        if( (wasAdded && size != 1) || (wasRemoved && size == 0) ) {
            // If a further value was added to the filter, or the last value was removed
            // from the filter, add all radios that fit the filter
            for( FrequencyBand band : SInspectorModel.FREQUENCY_BANDS ) {
                // The snapshot gives fast membership checks and is updated as radios are queued,
                // so a radio listed twice in the unfiltered list is added only once.
                Set<SInspectorRadio> current = new HashSet<>(model.radiosProperty(band));
                Set<SInspectorRadio> radiosToAdd = new HashSet<>();
                for( SInspectorRadio radio : unfilteredRadiosByBandMap.get(band) ) {
                    if( radioPassesFilter(radio) && !current.contains(radio) ) {
                        radiosToAdd.add(radio);
                        current.add(radio);
                    }
                }
                model.radiosProperty(band).addAll(radiosToAdd);
            }
        }

        // Make sure the "current" radio signals are up-to-date with new radios
        model.updateRadioSignals();
    }

    
    /**
     * A radio passes when every non-empty filter set has a match: one of its SSIDs is in the SSID
     * set, and its channel's primary number equals that of some filtered channel. An empty set
     * switches that filter off.
     */
    boolean radioPassesFilter( SInspectorRadio radio ) {
        // Check SSID filter
        if( !model.filteredSsidsProperty().isEmpty() ) {
            boolean hadFilterSsid = false;
            for( String ssid : radio.ssidsProperty().get() ) {
                if( model.filteredSsidsProperty().contains(ssid) ) {
                    hadFilterSsid = true;
                }
            }
            if( !hadFilterSsid ) {
                return false;
            }
        }
        // Check channel filter
        if( !model.filteredChannelsProperty().isEmpty() ) {
            boolean hadFilterChannel = false;
            for(Channel channel : model.filteredChannelsProperty()) {
                // Channels are compared only by primary number, so any channel sharing that number
                // matches.
                if (radio.getChannel().getPrimaryNumber() == channel.getPrimaryNumber()) {
                    hadFilterChannel = true;
                }
            }
            if( !hadFilterChannel ) {
                return false;
            }
        }
        
        // OK
        return true;
    }


    /**
     * Re-checks one radio after its data changed, working on the visible list of the band derived
     * from its channel. It adds the radio if it now passes and no equal entry is present, and
     * otherwise removes the first equal entry.
     */
    public void radioUpdated( SInspectorRadio radio ) {
        if( radioPassesFilter(radio) ) {
            boolean included = false;
            for( SInspectorRadio curr : model.radiosProperty(FrequencyBand.forChannel(radio.getChannel())) ) {
                if( curr.equals(radio) ) {
                    included = true;
                    break;
                }
            }
            if( !included ) {
                model.radiosProperty(FrequencyBand.forChannel(radio.getChannel())).add(radio);
            }
        }
        else {
            for( Iterator<SInspectorRadio> it = model.radiosProperty(FrequencyBand.forChannel(radio.getChannel())).iterator();
                    it.hasNext(); ) {
                SInspectorRadio curr = it.next();
                if( curr.equals(radio) ) {
                    // Removing through the iterator keeps the loop valid, and the break stops
                    // after the first match.
                    it.remove();
                    break;
                }
            }
        }
    }
    
    
}
