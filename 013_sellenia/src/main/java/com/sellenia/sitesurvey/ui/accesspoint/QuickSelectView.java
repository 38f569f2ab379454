/*
 * Contract for a view offering quick selection of access points. show takes the option list for
 * each of eight criteria, and listeners are attached through addQuickSelectListener.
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

public interface QuickSelectView {

    /**
     * Callers pass these lists by position, so the order must match exactly.
     */
    void show(List<Network> networks,
              List<Map> maps,
              List<Channel> channels,
              List<WlanBandOption> bands,
              List<AccessPointKind> types,
              List<AccessPointVendorModel> models,
              List<TagKey> tagKeys,
              List<Color> colors);

    void addQuickSelectListener(QuickSelectListener quickSelectListener);
}
