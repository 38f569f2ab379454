/*
 * Builds an HTML debug tooltip for an airtime-utilization value. When a slot has a selected access
 * point, it writes that AP's name. Then, for each radio selected for that AP, it writes the
 * radio's channel and its contention-domain neighbors, each with its own airtime percentage.
 * Neighbors come from two model queries that differ only in the last boolean flag. Those returned
 * only by the false-flag query are listed after the others and prefixed "ignored". Any other value
 * type, a value without data, or no selected AP yields an empty string.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.capacity.network.cd.info.UIContentionDomainModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.AirtimeUtilizationDetailedVisualizationValue;
import com.google.common.collect.Sets;
import com.google.common.collect.Sets.SetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * prints the tooltip info in contention domain
 * to help debugging.
 */
public class DebugContentionDomainTooltipProducer {

    private final UUIDProvider<Radio> radioIdManager;
    /**
     * HTML line break placed after each line of output in place of a newline character.
     */
    private static final String EOL = "<br/>";
    private final AccessPointRepository apRepo;

    public DebugContentionDomainTooltipProducer(UUIDProvider<Radio> radioIdManager, AccessPointRepository repo) {
        this.radioIdManager = radioIdManager;
        this.apRepo = repo;
    }

    public String create(DetailedVisualizationValue detailedValue) {
        if (!(detailedValue instanceof AirtimeUtilizationDetailedVisualizationValue)){
            return "";
        }

        StringBuffer sb = new StringBuffer();
        AirtimeUtilizationDetailedVisualizationValue airtimeValue = (AirtimeUtilizationDetailedVisualizationValue) detailedValue;
        if (airtimeValue.hasValue()) {
            UIContentionDomainModel model = airtimeValue.getUIContentionDomainModel();
            Optional<UUID> slotSelectedAPId = airtimeValue.getSlotSelectedAPId();
            if (slotSelectedAPId.isPresent()) {
                // The selected AP's UUID is wrapped in an ID for the repository lookup, and the
                // heading shows the name from its access point note.
                sb.append("Contention domain in slot for AP:" + apRepo.get(new ID(slotSelectedAPId.get())).getAccessPointNote().getName());
                sb.append(EOL);


                // One block is written per selected radio id of this AP: a radio line followed by
                // its neighbor lines.
                airtimeValue.getSelectedRadioPssidsForAPId(slotSelectedAPId.get()).forEach(radiosId -> {
                    // The cast to WifiRadio gives access to the band channel and the channel
                    // bandwidth used in the neighbor query.
                    WifiRadio radio = (WifiRadio)radioIdManager.getObject(radiosId);
                    sb.append("Radio:" + RadioTableBuilder.getRadioName(radio) + " at " + radio.getBandChannel().getChannelDescription() + " neighbors:" );
                    sb.append(EOL);
                    // Both queries use the same slot, radio, bandwidth and raw adapter; the only
                    // difference is the final flag (true here, false below).
                    Set<UUID> neighbors = model.getNeighbors(airtimeValue.getSlotID(), radiosId, radio.getChannel().getBandwidth(), WlanAdapter.RAW_ADAPTER, true);
                    Set<UUID> cdNeighbors = model.getNeighbors(airtimeValue.getSlotID(), radiosId, radio.getChannel().getBandwidth(), WlanAdapter.RAW_ADAPTER, false);
                    // Live view of the ids in cdNeighbors that are not in neighbors; for example,
                    // cdNeighbors {A,B,C} and neighbors {A,B} give {C}, which is printed as
                    // ignored.
                    SetView<UUID> ignoresNeighbors = Sets.difference(cdNeighbors, neighbors);
                    // Regular neighbors come first and ignored ones follow; an id in both sets
                    // appears once, because the difference excludes it.
                    List<UUID> allNeighbors = new ArrayList<>();
                    allNeighbors.addAll(neighbors);
                    allNeighbors.addAll(ignoresNeighbors);

                    allNeighbors.forEach(neighbor -> {
                        WifiRadio neighborRadio = (WifiRadio) this.radioIdManager.getObject(neighbor);
                        boolean marked = ignoresNeighbors.contains(neighbor);
                        // The airtime fraction is scaled to a whole percent, so 0.347 becomes 34.7
                        // and rounds to 35; the value is then printed with no decimals.
                        double airTimeOwn = Math.round(100.0 * airtimeValue.getAPRadioTxTimeStatisticsProviderFor(neighbor).getTotalOwn(true).getTotalAirtimeWithRetries());
                        // The owner's map name is added in parentheses so neighbors on different
                        // maps can be told apart.
                        String mapName = neighborRadio.getOwner().getPosition().getMap().getName();
                        String radioName = RadioTableBuilder.getRadioName(neighborRadio) + "(" + mapName + ")";
                        sb.append((marked? "ignored ":"") + radioName + " at " + neighborRadio.getBandChannel().getChannelDescription() +
                                " airtime(own):" + TextUtil.getDecimalFormat(0).format(airTimeOwn) + "%");
                        sb.append(EOL);
                    });

                });
            }
        }

        return sb.toString();
    }
}
