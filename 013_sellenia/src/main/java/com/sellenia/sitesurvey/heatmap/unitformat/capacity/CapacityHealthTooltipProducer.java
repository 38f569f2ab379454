/*
 * Renders the capacity health tooltip for one detailed value: it checks the value's type and
 * presence, finds the slot-selected access point and writes the header. Then, for each known
 * frequency band in order, it walks the radios selected for that access point and, for those on
 * the current band, writes a radio header and a table that sets total airtime and client count
 * against their limits. A row, and the radio header, get the fail class when a limit is exceeded.
 * The airtime limit and the highest client access category are computed once and shared by every
 * radio.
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

public class CapacityHealthTooltipProducer implements DetailedVisualizationValueTooltipProducer {
    
    /**
     * Both fields are set only by the constructor.
     */
    private AccessPointRepository accessPointRepository;
    private UUIDProvider<Radio> radioIdManager;

    public CapacityHealthTooltipProducer(AccessPointRepository accessPointRepository, UUIDProvider<Radio> radioIdManager) {
        this.accessPointRepository = accessPointRepository;
        this.radioIdManager = radioIdManager;
    }

    @Override
     public String create(
             final DetailedVisualizationValue detailedVisualizationValue) {

         // This check also turns a null value into an empty string, since instanceof is false for
         // null.
         if (!(detailedVisualizationValue instanceof CapacityDetailedVisualizationValue)) {
             return "";
         }
         

         StringBuffer content = new StringBuffer();
         final CapacityDetailedVisualizationValue capacityDetailedVisualizationValue = (CapacityDetailedVisualizationValue)detailedVisualizationValue;
         
         // These two exits return an empty string, which the unit format appends as is.
         if (!capacityDetailedVisualizationValue.hasValue()) {
             return "";
         }
         if (!capacityDetailedVisualizationValue.getSlotSelectedAPId().isPresent()) {
             return "";
         }

         UUID slotSelectedAPId = capacityDetailedVisualizationValue.getSlotSelectedAPId().get();
         // An access point id the repository doesn't know gives an empty tooltip and no header.
         AccessPoint accessPoint = accessPointRepository.get(new ID(slotSelectedAPId));
         if (accessPoint == null) {
             return "";
         }
         
         // The active limit is a fraction and is scaled to a percentage, e.g. 0.6 becomes 60; it
         // is compared with each radio's airtime percentage below.
         double airtimeLimitInPercentage = 100 * capacityDetailedVisualizationValue.getActiveCapacityRequirementsProvider().getActiveAirtimeLimit();
         
         // The highest client access category decides whether the airtime limit cell gets a voice
         // or video justification.
         Optional<IEEE80211eAccessCategory> highestClientAC = capacityDetailedVisualizationValue.getHighestClientAC();
         
         content.append(CapacityTooltipUtil.createTooltipHeader(CapacityHealthHeatmapType.NAME, accessPoint));
                      
         // The radio list is walked once per band, so the sections come out grouped in the order
         // of knownValuesInOrder; a radio whose band is not in that list is never shown.
         for (FrequencyBand frequency : FrequencyBand.knownValuesInOrder()) {
             capacityDetailedVisualizationValue.getSelectedRadioPssidsForAPId(capacityDetailedVisualizationValue.getSlotSelectedAPId().get())
             .forEach(e -> {
                 WifiRadio radioById = (WifiRadio) radioIdManager.getObject(e);
                 FrequencyBand currentRadioBand = radioById.getChannel().getFrequencyBand();
                 if (!frequency.equals(currentRadioBand)) {
                     return;
                 }
                 
                 boolean airtimeLimitExceeded = false;
                 // Exceeding means strictly above the limit, e.g. 65 % against a 60 % limit flags
                 // the row, while exactly 60 % does not.
                 double totalAirtimePercentage = capacityDetailedVisualizationValue.getTotalAirtimePercentage(e);
                 
                 airtimeLimitExceeded = totalAirtimePercentage > airtimeLimitInPercentage;
                 
                 // The client count is rounded from a double before it is compared and displayed.
                 int associationCount = (int) Math.round(capacityDetailedVisualizationValue.getUIDeviceAssocationInfoModel().getNumberOfAllClients(e));
                 
                 // The limit is looked up by the radio's band together with the frequency band of
                 // the current loop pass.
                 Optional<Integer> maximumNumberOfAssociationsLimit = capacityDetailedVisualizationValue
                         .getMaximumAccessPointRadioAssociationLimits().getMaximumNumberOfAssociationsLimit(
                                 radioById.getBandChannel().getBand(),
                                 frequency);
                 
                 boolean clientCountExceeded = false;
                 
                 if (maximumNumberOfAssociationsLimit.isPresent()) {
                     clientCountExceeded = associationCount > maximumNumberOfAssociationsLimit.get();
                 }
                 
                 
                 // The radio header is flagged when either the airtime or the client limit is
                 // exceeded.
                 content.append(CapacityTooltipUtil.createRadioFrequencyHeader(
                         radioById,
                         airtimeLimitExceeded || clientCountExceeded));
                 

                 // The header row starts with a blank column above the row labels, followed by the
                 // Value and Limit columns.
                 HTMLTableBuilder htmlTableBuilder = new HTMLTableBuilder(0);                     
                 htmlTableBuilder.startRow();
                 htmlTableBuilder.header("");
                 htmlTableBuilder.header(Messages.getString("CapacityHealthTooltipProducer.Value")); //$NON-NLS-1$
                 htmlTableBuilder.header(Messages.getString("CapacityHealthTooltipProducer.Limit")); //$NON-NLS-1$
                 htmlTableBuilder.endRow();
                 
                 // The airtime row takes the fail class only when airtime is over the limit, apart
                 // from the client row.
                 if (airtimeLimitExceeded) {
                     CapacityTooltipUtil.startRowFailed(htmlTableBuilder);
                 } else {
                     htmlTableBuilder.startRow();
                 }
                 htmlTableBuilder.cell(Messages.getString("CapacityHealthTooltipProducer.Airtime")); //$NON-NLS-1$
                 htmlTableBuilder.cell(htmlTableBuilder.getFormat().format(totalAirtimePercentage)  + " %"); //$NON-NLS-1$                 
                 
                 // For voice or video the limit cell shows the justification in parentheses
                 // directly after the percent sign; any other case shows the percentage alone.
                 Optional<String> airtimeLimitJustification = CapacityTooltipUtil.getAirtimeLimitJustification(highestClientAC);
                 if (airtimeLimitJustification.isPresent()) {
                     CapacityTooltipUtil.cellSecondary(htmlTableBuilder, htmlTableBuilder.getFormat().format(airtimeLimitInPercentage) + " %" + "(" + airtimeLimitJustification.get() + ")");             
                 } else {
                     CapacityTooltipUtil.cellSecondary(htmlTableBuilder, htmlTableBuilder.getFormat().format(airtimeLimitInPercentage) + " %");
                     
                    
                 }
                  
                 htmlTableBuilder.endRow();
                 
                 if (clientCountExceeded) {
                     CapacityTooltipUtil.startRowFailed(htmlTableBuilder);
                 } else {
                     htmlTableBuilder.startRow();
                 }
                 htmlTableBuilder.cell(Messages.getString("CapacityHealthTooltipProducer.Clients")); //$NON-NLS-1$
                 htmlTableBuilder.cell(htmlTableBuilder.getFormat().format(associationCount));                 
                 
                 // Without a limit an empty plain cell keeps the client row at three cells, like
                 // the airtime row.
                 if (maximumNumberOfAssociationsLimit.isPresent()) {                     
                     CapacityTooltipUtil.cellSecondary(htmlTableBuilder, htmlTableBuilder.getFormat().format(maximumNumberOfAssociationsLimit.get()));
                 } else {
                     htmlTableBuilder.cell("");
                 }
                 htmlTableBuilder.endRow();
                 // Each radio on the current band appends a table of its own.
                 content.append(htmlTableBuilder.build());


             });
             
         }

         return content.toString();
     }

}
