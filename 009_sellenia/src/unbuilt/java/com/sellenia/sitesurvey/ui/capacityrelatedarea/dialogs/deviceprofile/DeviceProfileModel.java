/*
 * Holds the data that a device profile dialog reads and edits: the caller's profile list, the
 * optional area item being edited, and the selected profile in an observable property that
 * controls can bind to. The constructor fills three choice lists once. Technologies come from
 * DeviceProfileTechnology.knownValues() with BE removed, bandwidths come from all known channel
 * bandwidths, and MIMO definitions for one to eight spatial streams are built by the service.
 * After that, the getters hand out the live observable lists and the property, so any edit a
 * caller makes shows up in every control bound to them.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile;

import com.sellenia.core.wifi.mimo.MimoDefinition;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileTechnology;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class DeviceProfileModel {

    // FeatureFlag: Disable 802.11ax clients
    public static final boolean DISABLE_802_11_AX_CLIENTS = false;

    private final ObservableList<DeviceProfile> deviceProfileList;
    private final ObservableList<DeviceProfileTechnology> deviceProfileTechnologyList = FXCollections.observableArrayList();
    private final ObservableList<ChannelBandwidth> channelBandwidthList = FXCollections.observableArrayList();
    private final ObservableList<MimoDefinition> mimoList = FXCollections.observableArrayList();
    /**
     * Empty when the dialog is opened without a specific area item; it is kept as given and never
     * replaced.
     */
    private final Optional<UserDefinedAreaItem> currentUserDefinedAreaItem;
    /**
     * Starts as null and is then set to the constructor argument, which may itself be null.
     */
    private final ObjectProperty<DeviceProfile> currentDeviceProfile = new SimpleObjectProperty<>(null);
    private final CapacityRelatedAreaService capacityRelatedAreaService;

    public DeviceProfileModel(
            CapacityRelatedAreaService capacityRelatedAreaService,
            ObservableList<DeviceProfile> deviceProfileList,
            Optional<UserDefinedAreaItem> currentUserDefinedAreaItem,
            DeviceProfile currentDeviceProfile) {

        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.deviceProfileList = deviceProfileList;
        this.currentUserDefinedAreaItem = currentUserDefinedAreaItem;
        this.currentDeviceProfile.setValue(currentDeviceProfile);

        deviceProfileTechnologyList.addAll(DeviceProfileTechnology.knownValues());
        // Keeps BE out of the offered technologies; if knownValues() does not contain it, remove
        // leaves the list unchanged.
        deviceProfileTechnologyList.remove(DeviceProfileTechnology.BE);

        channelBandwidthList.addAll(ChannelBandwidth.KNOWN_VALUES);
        initializeMimoList();
    }

    private void initializeMimoList() {
        // Eight is the upper bound offered, so the list holds eight entries, for stream counts 1
        // through 8 in order.
        mimoList.addAll(createMimoDefinitions(8));
    }

    /**
     * Builds one definition per stream count, from 1 up to maxSpatialStreams inclusive, in
     * ascending order; zero or a negative value gives an empty list. Each call asks the service
     * again and returns a new list.
     */
    public List<MimoDefinition> createMimoDefinitions(int maxSpatialStreams) {
        List<MimoDefinition> mimoDefinitions = new ArrayList<>();
        for (int i = 1; i <= maxSpatialStreams; ++i) {
            mimoDefinitions.add(capacityRelatedAreaService.createMimoDefinition(i));
        }
        return mimoDefinitions;
    }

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

    public Optional<UserDefinedAreaItem> getCurrentUserDefinedAreaItem() {
        return currentUserDefinedAreaItem;
    }

    public CapacityRelatedAreaService getCapacityRelatedAreaService() {
        return capacityRelatedAreaService;
    }

    public ObjectProperty<DeviceProfile> getCurrentDeviceProfile() {
        return currentDeviceProfile;
    }
}
