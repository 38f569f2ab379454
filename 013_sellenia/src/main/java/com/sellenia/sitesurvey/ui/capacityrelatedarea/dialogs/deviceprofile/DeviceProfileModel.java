/*
 * Holds the state a device profile dialog binds to: the caller's list of device profiles and the
 * selected profile, an optional area item, and two frequency offsets that start at zero. The
 * constructor fills three choice lists once: known technologies, known channel bandwidths, and
 * MIMO definitions for one through eight streams, each built by the capacity service. There are no
 * setters, so callers change state through the live lists and properties that the getters return.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile;

import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileTechnology;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.sellenia.accesspoint.CapacityRelatedAreaService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class DeviceProfileModel {
    public static final boolean DISABLE_802_11_AX_CLIENTS = false;
    private final ObservableList<DeviceProfile> deviceProfileList;
    private final ObservableList<DeviceProfileTechnology> deviceProfileTechnologyList;
    private final ObservableList<ChannelBandwidth> channelBandwidthList;
    private final ObservableList<MimoDefinition> mimoList;
    private final ObjectProperty<Double> offset24GHz;
    private final ObjectProperty<Double> offset5GHz;
    private final Optional<UserDefinedAreaItem> currentUserDefinedAreaItem;
    private final ObjectProperty<DeviceProfile> currentDeviceProfile;
    private final CapacityRelatedAreaService capacityRelatedAreaService;

    public DeviceProfileModel(CapacityRelatedAreaService capacityRelatedAreaService,
            ObservableList<DeviceProfile> deviceProfileList,
            Optional<UserDefinedAreaItem> currentUserDefinedAreaItem,
            DeviceProfile currentDeviceProfile) {
        
        this.deviceProfileTechnologyList = FXCollections.observableArrayList();
        this.channelBandwidthList = FXCollections.observableArrayList();
        this.mimoList = FXCollections.observableArrayList();
        this.offset24GHz = new SimpleObjectProperty<Double>();
        this.offset5GHz = new SimpleObjectProperty<Double>();
        // Starts empty and then receives the constructor argument below, so a null argument leaves
        // the property holding null.
        this.currentDeviceProfile = new SimpleObjectProperty<>(null);
        
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.deviceProfileList = deviceProfileList;
        this.currentUserDefinedAreaItem = currentUserDefinedAreaItem;
        this.currentDeviceProfile.setValue(currentDeviceProfile);
        
        // The choice lists are filled here once, and nothing else in this class adds to them.
        deviceProfileTechnologyList.addAll(getTechnologyValues());
            
        channelBandwidthList.addAll(ChannelBandwidth.KNOWN_VALUES);
        
        // Must run after capacityRelatedAreaService is assigned above, because each MIMO
        // definition is requested from that service; while the field is still null the call would
        // throw NullPointerException.
        initializeMimoList();
        
        // Offsets begin at 0 rather than null, so readers get a number before the user enters one.
        this.offset24GHz.setValue(0d);
        this.offset5GHz.setValue(0d);
    }

    private List<DeviceProfileTechnology> getTechnologyValues() {
        return DeviceProfileTechnology.knownValues();
    }
    
    private void initializeMimoList() {
        // Eight gives definitions for 1, 2, ... 8 streams, in that order.
        List<MimoDefinition> mimoDefinitions = createMimoDefinitions(8);
        mimoList.addAll(mimoDefinitions);
    }
    
    /**
     * Asks the service for one definition per stream count, from 1 up to maxTxStreams inclusive,
     * and returns them in a new list that is not added to mimoList. For example, 3 yields
     * definitions for 1, 2 and 3 streams, while 0 or a negative count yields an empty list.
     */
    public List<MimoDefinition> createMimoDefinitions(int maxTxStreams) {
        List<MimoDefinition> definitions = new ArrayList<>();
        for (int streams = 1; streams <= maxTxStreams; streams++) {
            definitions.add(capacityRelatedAreaService.createMimoDefinition(streams));
        }
        return definitions;
    }
    
    /**
     * Returns the list passed to the constructor, not a copy, so the caller that owns it sees
     * additions and removals.
     */
    public ObservableList<DeviceProfile> getDeviceProfileList() {
        return deviceProfileList;
    }

    public ObservableList<DeviceProfileTechnology> getDeviceProfileTechnologyList() {
        return deviceProfileTechnologyList;
    }

    public ObservableList<ChannelBandwidth> getChannelBandwidthList() {
        return channelBandwidthList;
    }

    public ObservableList<MimoDefinition> getMimoList() {
        return mimoList;
    }

    public ObjectProperty<Double> getOffset24GHz() {
        return offset24GHz;
    }

    public ObjectProperty<Double> getOffset5GHz() {
        return offset5GHz;
    }

    public Optional<UserDefinedAreaItem> getCurrentUserDefinedAreaItem() {
        return currentUserDefinedAreaItem;
    }
    
    public CapacityRelatedAreaService getCapacityRelatedAreaService() {
        return capacityRelatedAreaService;
    }

    public ObjectProperty<DeviceProfile> getCurrentDeviceProfile() {
        return currentDeviceProfile;
    }
    
    private static boolean isNot80211axTechnology(DeviceProfileTechnology technology) {
        return !technology.is80211ax();
    }
}
