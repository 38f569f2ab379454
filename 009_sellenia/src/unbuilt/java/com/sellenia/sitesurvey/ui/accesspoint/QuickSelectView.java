/*
 * View side of quick selection: it is shown with one option list per filter category and reports
 * selection changes to the listeners added to it.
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

public interface QuickSelectView {

    /**
     * Takes eight lists in a fixed order that callers must match.
     */
    void show(List<Network> networks, List<Map> maps, List<Channel> channels, List<WlanBandOption> bands, List<AccessPointType2> radioTypes,
              List<AccessPointVendorModel> vendorModels, List<TagKey> tagKeys, List<Color> colors);

    void addQuickSelectListener(QuickSelectListener resetingQuickSelectionListener);

}
