/*
 * Produces the header part of the airtime utilization tooltip. Given a detailed visualization
 * value, it resolves the access point selected in the slot through the repository. It then passes
 * that access point and the production name of the uniform application medium usage heatmap type
 * to CapacityTooltipUtil.createTooltipHeader, which builds the markup.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.sitesurvey.heatmap.type.capacity.UniformApplMediumUsageHeatmapType;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.AirtimeUtilizationDetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.AirtimeValue;

import java.util.Optional;
import java.util.UUID;

public class AirtimeUtilizationTooltipProducer {


    private AccessPointRepository accessPointRepository;

    public AirtimeUtilizationTooltipProducer(AccessPointRepository accessPointRepository) {
        this.accessPointRepository = accessPointRepository;
    }

    /**
     * Returns an empty string in these cases: another value type, a missing access point id, a
     * missing total airtime summary, or an id the repository does not know. Returns null only when
     * the value reports no data.
     */
    public String create(DetailedVisualizationValue detailedValue) {
        if (!(detailedValue instanceof AirtimeUtilizationDetailedVisualizationValue)) {
            return "";
        }

        StringBuffer sb = new StringBuffer();

        AirtimeUtilizationDetailedVisualizationValue airtimeUtilizationDetailedValue =
                (AirtimeUtilizationDetailedVisualizationValue) detailedValue;

        if (airtimeUtilizationDetailedValue.hasValue()) {
            Optional<AirtimeValue> whole = airtimeUtilizationDetailedValue.getTotalAirtimeSummaryValue();
            Optional<UUID> apId = airtimeUtilizationDetailedValue.getSlotSelectedAPId();
            // Both optionals must be present, but the summary itself only gates whether the header
            // is written.
            if (apId.isPresent() && whole.isPresent()) {
                AccessPoint ap = accessPointRepository.get(new ID(apId.get()));
                if (ap == null) {
                    return "";
                }
                sb.append(
                        CapacityTooltipUtil.createTooltipHeader(
                                UniformApplMediumUsageHeatmapType.PRODUCTION_NAME, ap));
                return sb.toString();
            }
        } else {
            return null;
        }
        return sb.toString();
    }



}
