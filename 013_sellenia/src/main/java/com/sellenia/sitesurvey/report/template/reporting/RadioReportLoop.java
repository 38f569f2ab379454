/*
 * Report loop over radios. getIterator combines an include RadioFilter, which matches by default,
 * with an exclude RadioFilter, which does not. It then asks the data context for radios matching
 * that specification and the tag segment. sort orders them for output, and updateContext puts the
 * current radio into the shared data context for nested tags.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;
import com.sellenia.wifi.channel.Channel;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RadioReportLoop
extends ReportLoop<Radio> {
    public static final String TYPE = "radios";
    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;
    private final DocxFilter filter;

    public RadioReportLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter) {
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<Radio> getIterator() {
        Map<String, String> inclMap = this.filter == null ? null : this.filter.getInclude();
        Map<String, String> exclMap = this.filter == null ? null : this.filter.getExclude();
        // Both filters use the three-argument constructor, so no heatmap name is passed and
        // channel and band settings are read as given.
        InclusionExclusionFilterSpecification<Radio> specification = new InclusionExclusionFilterSpecification<Radio>(new RadioFilter(this.dataContext, inclMap, true), new RadioFilter(this.dataContext, exclMap, false));
        return this.dataContext.getRadiosMatchingContext(this.tagSeg, specification);
    }

    @Override
    protected void sort(List<Radio> radios) {
        // Sorted by access point name, then WiFi radios before Bluetooth ones, then WiFi radios by
        // ascending primary channel. For example, radios of access point "A" on channels 36 and 1
        // plus a Bluetooth radio sort as 1, 36, Bluetooth.
        Collections.sort(radios, (r1, r2) -> {
            int nameCompare = r1.getOwner().getAccessPointNote().getName().compareTo(r2.getOwner().getAccessPointNote().getName());
            if (nameCompare != 0) {
                return nameCompare;
            }
            boolean isR1BluetoothRadio = r1.isBluetooth();
            boolean isR2BluetoothRadio = r2.isBluetooth();
            if (isR1BluetoothRadio && isR2BluetoothRadio) {
                return 0;
            }
            if (isR1BluetoothRadio) {
                return 1;
            }
            if (isR2BluetoothRadio) {
                return -1;
            }
            // Both radios are non-Bluetooth at this point, and the code casts them to WifiRadio to
            // read the channel.
            Channel r1Channel = ((WifiRadio)r1).getChannel();
            Channel r2Channel = ((WifiRadio)r2).getChannel();
            return r1Channel.getPrimaryNumber() - r2Channel.getPrimaryNumber();
        });
    }

    @Override
    protected void updateContext(Radio radio) {
        this.dataContext.setRadio(radio);
    }
}
