/*
 * Callback contract for quick selection updates. There is one method per criterion, each taking
 * the updated list for that criterion: networks, channels, bands, access point kinds, maps, vendor
 * models, tag keys or colors.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.accesspoint.AccessPointKind;

import java.util.List;

import javafx.scene.paint.Color;

public interface QuickSelectListener {

    void networkUpdated(List<Network> networks);

    void channelUpdated(List<Channel> channels);

    void bandUpdated(List<WlanBandOption> bands);

    void accessPointTypeUpdated(List<AccessPointKind> types);

    void mapUpdated(List<Map> maps);

    void apModelUpdated(List<AccessPointVendorModel> models);

    void apTagKeysUpdated(List<TagKey> tagKeys);

    void apColorsUpdated(List<Color> colors);
}
