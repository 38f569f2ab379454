/*
 * Receives filter changes from the quick-select view, with one callback per category: networks,
 * channels, bands, access point types, maps, vendor models, tag keys and colors. Each call carries
 * the complete list now selected in that category.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.support.AccessPointType2;

import java.util.List;

import javafx.scene.paint.Color;

public interface QuickSelectListener {
    void networkUpdated(List<Network> selectedNetworks);

    void channelUpdated(List<Channel> selectedChannels);

    void bandUpdated(List<WlanBandOption> selectedBands);

    void accessPointTypeUpdated(List<AccessPointType2> selectedAccessPointTypes);

    void mapUpdated(List<Map> selectedMaps);

    void apModelUpdated(List<AccessPointVendorModel> selectedApModels);

    void apTagKeysUpdated(List<TagKey> selectedApTagKeys);

    void apColorsUpdated(List<Color> selectedApcolors);
}
