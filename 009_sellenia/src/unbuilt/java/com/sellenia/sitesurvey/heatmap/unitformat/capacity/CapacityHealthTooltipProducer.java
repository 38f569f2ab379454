/*
 * Builds the HTML tooltip for one capacity-health heatmap point. It resolves the access point
 * selected at that point and writes a title naming the heatmap type and the AP. Then, band by band
 * in FrequencyBand.knownValuesInOrder, it writes a section for each selected radio of that AP: a
 * radio heading and a Value/Limit table for airtime and client count. Rows and headings whose
 * limit is exceeded get the "fail" styling from CapacityTooltipUtil. Each call builds its text in
 * a fresh buffer.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.unitformat.util.DetailedVisualizationValueTooltipProducer;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.CapacityDetailedVisualizationValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Optional;
import java.util.UUID;

/**
 *
 * Tooltip content looks like this:
 *
 * <pre>
 *  ┌─── Capacity Health Low For Guest AP ────────────────────────────────┐
 *  ├─── 2.4 GHz CH6 1x20 MHz ───────────────────────────────────────────┤
 *  │                       Value       Limit                            │
 *  │  Airtime            20.4 %        50 % (Voice)                     │
 *  │  Clients               12             20                            │
 *  └────────────────────────────────────────────────────────────────────┘
 * </pre>
 */
public class CapacityHealthTooltipProducer implements DetailedVisualizationValueTooltipProducer {
    private AccessPointRepository accessPointRepository;
    /**
     * Maps the radio pssids held by the capacity value back to radio objects; the cast in create
     * needs every pssid of the selected AP to resolve to a WifiRadio.
     */
    private UUIDProvider<Radio> radioIdManager;

    public CapacityHealthTooltipProducer(AccessPointRepository accessPointRepository, UUIDProvider<Radio> radioIdManager) {
        this.accessPointRepository = accessPointRepository;
        this.radioIdManager = radioIdManager;
    }

    /**
     * Returns an empty string, not a partial tooltip, in three cases: the value is not a
     * CapacityDetailedVisualizationValue, it has no value or no slot-selected AP id, or the
     * repository has no AP for that id.
     */
    @Override
    public String create(DetailedVisualizationValue detailedVisualizationValue) {
        StringBuffer sb = new StringBuffer();

        if ((detailedVisualizationValue instanceof CapacityDetailedVisualizationValue) == false) {
            return "";
        }
        CapacityDetailedVisualizationValue capacityValue =
                (CapacityDetailedVisualizationValue) detailedVisualizationValue;
        if (!capacityValue.hasValue() || !capacityValue.getSlotSelectedAPId().isPresent()) {
            return "";
        }
        UUID uuid = capacityValue.getSlotSelectedAPId().get();
        AccessPoint accessPoint = accessPointRepository.get(new ID(uuid));
        if (accessPoint == null) {
            return "";
        }
        sb.append(CapacityTooltipUtil.createTooltipHeader(CapacityHealthHeatmapType.NAME, accessPoint));
        // The outer band loop and the inner band filter put the radio sections in band order,
        // whatever order the pssids come in, so a 2.4 GHz section comes before a 5 GHz one.
        for (FrequencyBand frequencyBand : FrequencyBand.knownValuesInOrder()) {
            capacityValue.getSelectedRadioPssidsForAPId(capacityValue.getSlotSelectedAPId().get()).forEach(rpssid -> {

                WifiRadio radio = (WifiRadio) radioIdManager.getObject(rpssid);
                final FrequencyBand radioFrequencyBand = radio.getChannel().getFrequencyBand();
                // Returning from the lambda skips only this radio, like continue in a loop.
                if (!frequencyBand.equals(radioFrequencyBand)) {
                    return;
                }

                // The band's active airtime limit is a fraction scaled to percent, so 0.5 gives
                // 50.0, and it is compared and shown at that value.
                final double roundedAirtimeLimitPercentage = 100
                        * capacityValue.getUIDeviceAssocationInfoModel().getActiveAirtimeLimit()
                                .get(frequencyBand);

                final Optional<IEEE80211eAccessCategory> highestAccessCategoryAmongDeviceClasses =
                        capacityValue.getUIDeviceAssocationInfoModel()
                                .getHighestClientAC(frequencyBand);

                double airtimePercentage = capacityValue.getTotalAirtimePercentage(rpssid);
                // Strictly greater, so 20.4 % against a 50 % limit passes and exactly 50.0 % still
                // passes.
                boolean airtimeLimitHit = (airtimePercentage > roundedAirtimeLimitPercentage);

                // The associated-client figure is rounded to a whole count, so 11.6 becomes 12.
                int totalClientBits = (int) Math.round(capacityValue.getUIDeviceAssocationInfoModel()
                        .getAssociatedClients(rpssid));
                Optional<Integer> clientLimitHitOpt = capacityValue
                        .getMaximumAccessPointRadioAssociationLimits()
                        .getMaximumNumberOfAssociationsLimit(radio.getBandChannel().getBand(),
                                radioFrequencyBand);
                // A missing limit means the client row cannot fail; 12 clients against a limit of
                // 20 gives false, and 21 against 20 gives true.
                boolean clientLimitHit = clientLimitHitOpt.map((i) -> totalClientBits > i).orElse(false);

                // The heading is marked failed if either check failed, even when the other row
                // passes.
                sb.append(CapacityTooltipUtil.createRadioFrequencyHeader(radio, airtimeLimitHit || clientLimitHit));

                // The header row has a blank corner cell above the row labels, then the Value and
                // Limit headings.
                HTMLTableBuilder t = new HTMLTableBuilder(0);
                t.startRow();
                t.header("");
                t.header(Messages.getString("CapacityHealthTooltipProducer.Value"));
                t.header(Messages.getString("CapacityHealthTooltipProducer.Limit"));
                t.endRow();

                if (airtimeLimitHit) {
                    CapacityTooltipUtil.startRowFailed(t);
                } else {
                    t.startRow();
                }
                t.cell(Messages.getString("CapacityHealthTooltipProducer.Airtime"));
                t.cell(t.getFormat().format(airtimePercentage) + " %");
                // Voice or video as the band's highest client access category adds its name after
                // the limit, as in "50 %(Voice)"; any other category shows just the percentage.
                final Optional<String> justification = CapacityTooltipUtil
                        .getAirtimeLimitJustification(highestAccessCategoryAmongDeviceClasses);
                if (justification.isPresent()) {
                    CapacityTooltipUtil.cellSecondary(t,
                            (t.getFormat().format(roundedAirtimeLimitPercentage) + " %(" + justification.get() + ")"));
                } else {
                    CapacityTooltipUtil.cellSecondary(t,
                            (t.getFormat().format(roundedAirtimeLimitPercentage) + " %"));
                }
                t.endRow();

                if (clientLimitHit) {
                    CapacityTooltipUtil.startRowFailed(t);
                } else {
                    t.startRow();
                }
                t.cell(Messages.getString("CapacityHealthTooltipProducer.Clients"));
                t.cell((t.getFormat().format(totalClientBits)));
                if (clientLimitHitOpt.isPresent()) {
                    CapacityTooltipUtil.cellSecondary(t, (t.getFormat().format(clientLimitHitOpt.get())));
                } else {
                    // An empty plain cell keeps this row at three cells to match the header row.
                    t.cell(("")); // fill table
                }
                t.endRow();
                sb.append(t.build());

            });
        }

        return sb.toString();
    }
}
