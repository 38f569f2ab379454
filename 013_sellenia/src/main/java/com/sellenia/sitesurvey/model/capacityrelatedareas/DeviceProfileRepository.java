/*
 * Stores device profiles with undo support and builds one from a legacy device class on demand.
 * getForLegacy returns a stored profile whose display name equals the class name. Otherwise it
 * derives the values from the class's WLAN adapter and adds the new profile, so a later call with
 * that name finds it.
 */
package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;

import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import org.apache.log4j.Logger;

public class DeviceProfileRepository extends UndoableBaseEntityRepository<DeviceProfile> {

    private static final Logger LOGGER = Logger.getLogger(DeviceProfileRepository.class);

    /**
     * @param deviceClass Device Class
     * @return Device profile for legacy
     */
    public DeviceProfile getForLegacy(DeviceClass deviceClass) {
        String name = deviceClass.getName();
        // If several profiles share the name, the first one findAll yields is returned.
        Iterator<DeviceProfile> existingIter = findAll(entity -> entity.getDisplayName().equals(name));
        if (existingIter.hasNext()) {
            return existingIter.next();
        }

        WlanAdapter adapter = deviceClass.getWlanAdapter();
        Set<WlanBand> technologySet = adapter.getAdapterTechnologies();
        // The reversed comparator puts first the band that WlanBand's comparator ranks highest. An
        // empty set leaves the Optional empty, which selects BW_20 and UNKNOWN below.
        Optional<WlanBand> higestTechnology = technologySet.stream().sorted(WlanBand.getComparator().reversed())
                .findFirst();
        ChannelBandwidth bandwith;
        DeviceProfileTechnology technology;
        if (higestTechnology.isPresent()) {
            bandwith = adapter.getDataRateSettings().getMaxSupportedBandwidthFor(higestTechnology.get());
            technology = DeviceProfileTechnology.getDeviceProfileTechnologyFor(higestTechnology.get(),
                    adapter.getAdapterBands());
        } else {
            bandwith = ChannelBandwidth.BW_20;
            technology = DeviceProfileTechnology.UNKNOWN;
        }

        MimoDefinition mimo = adapter.getDataRateSettings().getMimoDefinition();
        // An invalid definition is replaced by a default chosen from the adapter name.
        if (!mimo.isValid()) {
            mimo = selectDefaultMimoConfiguration(adapter);
        }

        double offset24 = 0;
        double offset5 = 0;
        DeviceProfile deviceProfile = new DeviceProfile(name, technology, bandwith, mimo, true, offset24, offset5);
        add(deviceProfile);
        return deviceProfile;
    }

    /**
     * For 'laptop' devices, choose 3x3x3 and for tablet use 2x2x2 otherwise use
     * 1x1x1.
     *
     * @param adapter The adapter
     * @return MimoDefinition
     */
    private MimoDefinition selectDefaultMimoConfiguration(WlanAdapter adapter) {
        // The match is case-insensitive and 'laptop' is tested first, so a name containing both
        // words gets the laptop values; other names get all ones.
        if (adapter.getName().toLowerCase().contains("laptop")) {
            return new MimoDefinition(3, 3, 3, 3);
        } else if (adapter.getName().toLowerCase().contains("tablet")) {
            return new MimoDefinition(2, 2, 2, 2);
        }
        return new MimoDefinition(1, 1, 1, 1);
    }

}
