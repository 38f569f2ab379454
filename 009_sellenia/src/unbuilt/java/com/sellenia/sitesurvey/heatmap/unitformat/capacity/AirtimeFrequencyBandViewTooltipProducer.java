/*
 * Renders the per-radio airtime tooltip as HTML for the access point selected in a heatmap slot.
 * create walks the known frequency bands in order and handles each selected radio of that access
 * point on the current band. For each such radio it appends a header, flagged when the radio's
 * airtime exceeds the band limit, followed by a summary table. With exactly one selected radio in
 * the normal view mode it adds device, application and MAC frame type tables, plus an access
 * category table when debug data is requested. The breakdown tables share helpers that sort
 * entries in descending order and fold entries that fail a filter into a single Other row.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.util.DoubleCounter;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.capacity.ApplicationProfile;
import com.sellenia.visualization.capacity.CapacityRequirementItemType;
import com.sellenia.visualization.capacity.IEEE80211MacFrameTypeAndSubType;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.AirtimeUtilizationDetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.AirtimeUtilizationViewMode;
import com.sellenia.visualization.detailed.capacity.AirtimeValue;
import com.sellenia.visualization.detailed.capacity.AirtimeValueCounter;
import com.sellenia.visualization.detailed.capacity.CapacityStatisticsProvider;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.DoubleSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AirtimeFrequencyBandViewTooltipProducer {

    /**
     * Value columns use the narrow width and the first, label column uses the wider one, so every
     * table lines up the same way.
     */
    private static final String COLUMN_WIDTH = "max-width: 75px; min-width: 75px;";
    private static final String WIDER_COLUMN_WIDTH = "max-width: 150px; min-width: 150px;";
    private static final String STYLE_ATTRIBUTE = "style";
    /**
     * Passed to every HTMLTableBuilder; the fixed table layout makes the column widths above take
     * effect instead of sizing columns to their content.
     */
    private static final String TABLE_WIDTH = "table-layout: fixed; max-width: 501px";

    /**
     * Resolves the radio UUIDs held by the detailed value into radio objects; create casts them to
     * WifiRadio to read the channel's frequency band.
     */
    private final UUIDProvider<Radio> radioIdManager;
    /**
     * Fixed at construction; only the normal mode lets the detailed breakdown tables be added.
     */
    private final AirtimeUtilizationViewMode airtimeUtilizationViewMode;

    public AirtimeFrequencyBandViewTooltipProducer(UUIDProvider<Radio> radioIdManager, AirtimeUtilizationViewMode airtimeUtilizationViewMode) {
        this.radioIdManager = radioIdManager;
        this.airtimeUtilizationViewMode = airtimeUtilizationViewMode;
    }

    /**
     * Returns an empty string for other value types or when no access point is selected in the
     * slot, and null when the value has no data. addDebugData adds the access category table and
     * is passed to each breakdown table so value cells render in their debug form.
     */
    public String create(DetailedVisualizationValue value, boolean addDebugData) {
        if (!(value instanceof AirtimeUtilizationDetailedVisualizationValue)) {
            return "";
        }

        StringBuffer sb = new StringBuffer();

        AirtimeUtilizationDetailedVisualizationValue airtimeValue = (AirtimeUtilizationDetailedVisualizationValue) value;
        if (airtimeValue.hasValue()) {
            airtimeValue.getSlotSelectedAPId().ifPresent(apId -> {
                List<FrequencyBand> knownBands = FrequencyBand.knownValuesInOrder();
                // Counts all selected radios of the access point across every band. With one radio
                // on each of two bands, neither panel gets the detailed tables.
                boolean moreThanOneRadio = airtimeValue.getSelectedRadioPssidsForAPId(apId).size() > 1;

                // Radios are listed grouped by frequency band, in the bands' known order
                for (FrequencyBand frequencyBand : knownBands) {
                    // The radio list is read again for each band and radios of other bands are
                    // skipped, so each radio is written once under its own band. A radio whose
                    // band is not among the known values never gets a panel.
                    airtimeValue.getSelectedRadioPssidsForAPId(apId).forEach(uuid -> {
                        // The cast requires each selected radio to be a WifiRadio; another Radio
                        // subtype would throw ClassCastException here.
                        WifiRadio radio = (WifiRadio) radioIdManager.getObject(uuid);
                        FrequencyBand freqBand = radio.getChannel().getFrequencyBand();

                        if (!frequencyBand.equals(freqBand)) {
                            return;
                        }

                        // Both values arrive already rounded from CapacityTooltipUtil, and the
                        // second one holds the band's airtime limit taken from the association
                        // info model. The header is flagged only when airtime is strictly above
                        // the limit, e.g. 71 against 70 but not 70 against 70.
                        double airtimePercentage = CapacityTooltipUtil
                                .getRoundedTotalAirtimePercentage(airtimeValue.getAPRadioTxTimeStatisticsProviderFor(uuid));

                        double totalAirtimePercentage = CapacityTooltipUtil
                                .getRoundedAirtimeLimitPercentage(airtimeValue.getUIDeviceAssocationInfoModel(),
                                        freqBand);

                        // panel header
                        sb.append(
                                CapacityTooltipUtil.createRadioFrequencyHeader(
                                        radio,
                                        airtimePercentage > totalAirtimePercentage));

                        sb.append(
                                createSummaryTable(
                                        airtimeValue,
                                        airtimeValue.getAPRadioTxTimeStatisticsProviderFor(uuid),
                                        frequencyBand));

                        // Detailed tables only for a single selected radio in the normal view mode
                        if (!moreThanOneRadio && airtimeUtilizationViewMode.isNormal()) {
                            // The access category table is produced only with debug data, and it
                            // is placed before the device table.
                            if (addDebugData) {
                                sb.append(
                                        createAccessCategoryTable(
                                                airtimeValue.getAPRadioTxTimeStatisticsProviderFor(uuid),
                                                addDebugData));
                            }

                            sb.append(
                                    createDeviceTable(
                                            airtimeValue.getAPRadioTxTimeStatisticsProviderFor(uuid),
                                            addDebugData));
                            sb.append(
                                    createApplicationsTable(
                                            airtimeValue.getAPRadioTxTimeStatisticsProviderFor(uuid),
                                            addDebugData));
                            sb.append(
                                    createMacFrameTypeTable(
                                            airtimeValue.getAPRadioTxTimeStatisticsProviderFor(uuid),
                                            addDebugData));
                        }
                    });
                }
            });

            return sb.toString();
        }

        return null;
    }

    /**
     * Builds the four-row summary for one radio. Example: a rounded total of 45 and an own airtime
     * with retries of 0.123 give round(12.3) = 12 for this AP, 45 - 12 = 33 for other APs and 100
     * - 45 = 55 free. Nothing is clamped, so a total above 100 produces a negative free value.
     */
    private String createSummaryTable(
            AirtimeUtilizationDetailedVisualizationValue airtimeValue,
            CapacityStatisticsProvider capacityStatisticsProvider,
            FrequencyBand frequencyBand) {
        // The highest client access category on this band is used only to choose the justification
        // text shown next to the limit.
        Optional<IEEE80211eAccessCategory> apAc =
                airtimeValue.getUIDeviceAssocationInfoModel().getHighestClientAC(frequencyBand);

        AirtimeValue airtimeValueWhole = capacityStatisticsProvider.getTotalOwn(true);
        double airtime = CapacityTooltipUtil.getRoundedTotalAirtimePercentage(capacityStatisticsProvider);
        double maxAirtime =
                CapacityTooltipUtil.getRoundedAirtimeLimitPercentage(airtimeValue.getUIDeviceAssocationInfoModel(),
                frequencyBand);

        // Built from the same provider and band as the panel header's comparison, so the Total row
        // is marked failed whenever the header is flagged.
        boolean tooMuchAirTime = airtime > maxAirtime;

        double freePercentage = 100.0 - airtime;

        // The own total airtime is treated as a fraction, so it is scaled by 100 before rounding
        // to match the percentage scale of airtime.
        double percentageThisAP = Math.round(100.0 * airtimeValueWhole.getTotalAirtimeWithRetries());
        double percentageOtherAps = airtime - percentageThisAP;

        HTMLTableBuilder builderTable = new HTMLTableBuilder(0, TABLE_WIDTH);

        // Header: Type | Airtime | Limit
        // Row 1: This AP | xx %
        // Row 2: Other APs | yy %
        // Row 3: Total | zz % | limit % (justification)
        // Row 4: Free | ww %
        builderTable.startRow();
        builderTable.header(
                Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Type"),
                STYLE_ATTRIBUTE,
                WIDER_COLUMN_WIDTH);
        builderTable.header(
                Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Airtime"),
                STYLE_ATTRIBUTE,
                COLUMN_WIDTH);
        builderTable.header(
                Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Limit"),
                STYLE_ATTRIBUTE,
                COLUMN_WIDTH);
        builderTable.endRow();

        // This AP (don't fail)
        builderTable.startRow();
        CapacityTooltipUtil.cellSecondary(builderTable,
                Messages.getString("AirtimeFrequencyBandViewTooltipProducer.ThisAP"));
        CapacityTooltipUtil.cellSecondary(builderTable,
                builderTable.getFormat().format(percentageThisAP) + " %");

        builderTable.endRow();

        // All other APs (don't fail)
        builderTable.startRow();
        CapacityTooltipUtil.cellSecondary(builderTable,
                Messages.getString("AirtimeFrequencyBandViewTooltipProducer.OtherAPs"));
        CapacityTooltipUtil.cellSecondary(builderTable,
                builderTable.getFormat().format(percentageOtherAps) + " %");
        builderTable.endRow();

        // Total: xx % | limit (fail if too much)
        if (tooMuchAirTime) {
            CapacityTooltipUtil.startRowFailed(builderTable);
        } else {
            builderTable.startRow();
        }

        builderTable.cell(Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Total"));
        builderTable.cell(builderTable.getFormat().format(airtime) + " %");
        // When a justification exists it is appended in parentheses right after the limit text,
        // giving for example 70 %(reason).
        Optional<String> limitReason = CapacityTooltipUtil.getAirtimeLimitJustification(apAc);
        if (limitReason.isPresent()) {
            CapacityTooltipUtil.cellSecondary(builderTable,
                    builderTable.getFormat().format(maxAirtime) + " %("
                            + limitReason.get() + ")");
        } else {
            CapacityTooltipUtil.cellSecondary(builderTable,
                    builderTable.getFormat().format(maxAirtime) + " %");
        }
        builderTable.endRow();

        // FREE: xx % (don't fail)
        builderTable.startRow();
        builderTable.cell(Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Free"));
        // Unlike the other value cells, this one uses the builder's numeric cell overload with a
        // separate suffix instead of a preformatted string.
        builderTable.cell(freePercentage, " %");
        builderTable.endRow();
        return builderTable.build();
    }


    /**
     * Lists one row per access category, ordered by each statistic's getAsDouble value from
     * highest to lowest. With a minimum of 0, every category whose value is non-negative gets its
     * own row, and only negative values reach the Other branch. When addDebugData is set, retry
     * and packet error columns are added both to the header and to each category row.
     */
    private String createAccessCategoryTable(CapacityStatisticsProvider capacityStatisticsProvider, boolean addDebugData) {
        Map<IEEE80211eAccessCategory, CapacityStatisticsProvider.AccessCategoryStatistics> accessCategoriesOwn =
                capacityStatisticsProvider.getAccessCategoryStatistics(true);

        HTMLTableBuilder builderTable = new HTMLTableBuilder(0, TABLE_WIDTH);

        // Header: AC | Airtime [| Retry % | Packet Error %]
        // AC | 42 / 69 % [| 1 % | 33 %]
        // AC | 42 / 69 % [| 1 % | 33 %]

        builderTable.startRow();
        builderTable.header(
                Messages.getString("AirtimeFrequencyBandViewTooltipProducer.AccessCategory"),
                STYLE_ATTRIBUTE,
                WIDER_COLUMN_WIDTH);
        builderTable.header(
                Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Airtime"),
                STYLE_ATTRIBUTE,
                COLUMN_WIDTH);


        if (addDebugData) {
            builderTable.header(Messages.getString("AirtimeFrequencyBandViewTooltipProducer.RetryPercentageAvg"));
            builderTable.header(Messages.getString("AirtimeFrequencyBandViewTooltipProducer.PacketErrorRatePercentageAvg"));
        }

        builderTable.endRow();


        // Fill in the lines

        forEachStatisticEntry(accessCategoriesOwn, 0, (accessCategory, value) -> {
            builderTable.startRow();
            builderTable.cell(accessCategory.getName());
            builderTable.cell(value.getShare().toPercentage(addDebugData));
            if (addDebugData) {
                // Retransmit factor and packet error rate are ratios rendered through percentage,
                // so null shows 0% and unusable values show ? instead of a number.
                builderTable.cell(percentage(value.getRetransmitFactor()));
                builderTable.cell(percentage(value.getPacketErrorRate()));
            }
            builderTable.endRow();
        }, otherValue -> {
            builderTable.startRow();
            builderTable.cell(Messages.getString("NoteTreeBox.Other"));
            builderTable.cell(percentage(otherValue));
            builderTable.endRow();
        });

        return builderTable.build();
    }

    /**
     * Writes one row per MAC frame type, largest airtime first, with title-cased labels and an
     * Other row last when one is produced.
     */
    private String createMacFrameTypeTable(
            CapacityStatisticsProvider capacityStatisticsProvider, boolean addDebugData) {
        Map<IEEE80211MacFrameTypeAndSubType.MacFrameType, AirtimeValue> macFrameTypes =
                capacityStatisticsProvider.getMacFrameTypeStatistics(true);

        HTMLTableBuilder builderTable = new HTMLTableBuilder(0, TABLE_WIDTH);

        // Row 1: Management | 20/3.5/34.2 %
        // Row 2: Other | 32 %

        builderTable.startRow();
        builderTable.header(
                Messages.getString("AirtimeFrequencyBandViewTooltipProducer.MacFrameType"),
                STYLE_ATTRIBUTE,
                WIDER_COLUMN_WIDTH);
        builderTable.header(
                Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Airtime"),
                STYLE_ATTRIBUTE,
                COLUMN_WIDTH);
        builderTable.endRow();

        forEachEntry(macFrameTypes,
                0,
                (macFrameType, value) -> {
                    builderTable.startRow();
                    builderTable.cell(toTitleCase(macFrameType));
                    builderTable.cell(value.toPercentage(addDebugData));
                    builderTable.endRow();
                },
                value -> {
                    builderTable.startRow();
                    builderTable.cell(Messages.getString("NoteTreeBox.Other"));
                    builderTable.cell(value.toPercentage(addDebugData));
                    builderTable.endRow();
                }
        );

        return builderTable.build();

    }

    /**
     * Upper-cases the enum name, then lower-cases everything after the first character, so a name
     * such as MANAGEMENT becomes Management; underscores are kept.
     */
    private String toTitleCase(IEEE80211MacFrameTypeAndSubType.MacFrameType macFrameType) {
        String value = macFrameType.name().toUpperCase();
        return value.substring(0, 1).concat(value.substring(1).toLowerCase());
    }

    /**
     * Writes one row per capacity requirement item type, largest airtime first. A present key
     * shows its device type name and user-defined profile name. An empty Optional key is labelled
     * with the AP message and gets an empty usage cell.
     */
    private String createDeviceTable(CapacityStatisticsProvider capacityStatisticsProvider, boolean addDebugData) {
        Map<Optional<CapacityRequirementItemType>, AirtimeValue> requirements =
                capacityStatisticsProvider.getCapacityRequirementItemTypeStatistics(true);

        HTMLTableBuilder builderTable = new HTMLTableBuilder(0, TABLE_WIDTH);

        // Row 1: Client | Airtime | Usage (user defined profile)
        // Row 2: Laptop | 20/3.5/34.2 % | Profile name
        // Row 3: AP | 20/3.5/34.2 %
        // Row 4: Other | 32 %

        builderTable.startRow();
        builderTable.header(
                Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Client"),
                STYLE_ATTRIBUTE,
                WIDER_COLUMN_WIDTH);
        builderTable.header(
                Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Airtime"),
                STYLE_ATTRIBUTE,
                COLUMN_WIDTH);
        builderTable.header(
                Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Usage"),
                STYLE_ATTRIBUTE,
                COLUMN_WIDTH);
        builderTable.endRow();

        forEachEntry(requirements,
                0,
                (crit, value) -> {
                    builderTable.startRow();
                    builderTable.cell(
                            crit.isPresent() ? crit.get().getDeviceType().getName() :
                                    Messages.getString("AirtimeFrequencyBandViewTooltipProducer.AP"));
                    builderTable.cell(value.toPercentage(addDebugData));
                    builderTable.cell(crit.isPresent() ? crit.get().getUserDefinedProfile().getName() : "");
                    builderTable.endRow();
                },
                value -> {
                    builderTable.startRow();
                    builderTable.cell(Messages.getString("NoteTreeBox.Other"));
                    builderTable.cell(value.toPercentage(addDebugData));
                    builderTable.endRow();
                });

        return builderTable.build();
    }

    private String createApplicationsTable(
            CapacityStatisticsProvider capacityStatisticsProvider,
            boolean addDebugData) {
        Map<ApplicationProfile, AirtimeValue> usage =
                capacityStatisticsProvider.getApplicationStatistics(true);

        HTMLTableBuilder builderTable = new HTMLTableBuilder(0, TABLE_WIDTH);

        // Row 1: Application | Airtime
        // Row 2: Application name | 22.5 %
        // Row 3: Other | 26 %

        // Background applications are summed into "Other" unless debug data is shown.

        builderTable.startRow();
        builderTable.header(
                Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Application"),
                STYLE_ATTRIBUTE,
                WIDER_COLUMN_WIDTH);
        builderTable.header(
                Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Airtime"),
                STYLE_ATTRIBUTE,
                COLUMN_WIDTH);
        builderTable.endRow();

        // This filter ignores airtime entirely, so every non-background application gets its own
        // row even with zero airtime.
        forEachEntry(usage,
                valueEntry -> addDebugData || !valueEntry.getKey().isBackgroundApplication(),
                (application, value) -> {
                    builderTable.startRow();
                    builderTable.cell(application.getName());
                    builderTable.cell(value.toPercentage(addDebugData));
                    builderTable.endRow();
                },
                value -> {
                    builderTable.startRow();
                    builderTable.cell(Messages.getString("NoteTreeBox.Other"));
                    builderTable.cell(value.toPercentage(addDebugData));
                    builderTable.endRow();
                });

        return builderTable.build();
    }


    /**
     * Threshold variant: entries whose total airtime with retries is at least minimalUsage get
     * their own row, and the rest go to Other. Both callers here pass 0, so only entries with
     * negative airtime would be folded.
     */
    private <TYPE> void forEachEntry(Map<TYPE, AirtimeValue> map,
                                     double minimalUsage,
                                     BiConsumer<TYPE, AirtimeValue> eachEntryConsumer,
                                     Consumer<AirtimeValue> otherConsumer) {
        forEachEntry(map, entryValue -> entryValue.getValue().getTotalAirtimeWithRetries() >= minimalUsage,
                eachEntryConsumer,
                otherConsumer);
    }

    private <TYPE> void forEachEntry(Map<TYPE, AirtimeValue> map,
                                     Predicate<Map.Entry<TYPE, AirtimeValue>> entryFilter,
                                     BiConsumer<TYPE, AirtimeValue> eachEntryConsumer,
                                     Consumer<AirtimeValue> otherConsumer) {
        // Negating AirtimeValue's natural comparison sorts in descending order. Rows are then
        // written in that order, and Other always comes last.
        List<Map.Entry<TYPE, AirtimeValue>> entries = map.entrySet().stream().sorted(
                (entryA, entryB) ->
                        -entryA.getValue().compareTo(entryB.getValue())
        ).collect(Collectors.toList());

        // Collects the airtime with and without retries and the packets per second of every
        // filtered-out entry into one AIRTIME_SHARE value.
        AirtimeValueCounter otherValue = new AirtimeValueCounter(AirtimeValue.SEMANTIC_TYPE.AIRTIME_SHARE);

        for (int i = 0; i < entries.size(); i++) {
            Map.Entry<TYPE, AirtimeValue> entry = entries.get(i);
            if (entryFilter.test(entry)) {
                eachEntryConsumer.accept(entry.getKey(), entry.getValue());
            } else {
                otherValue.update(entry.getValue().getTotalAirtimeWithRetries(),
                        entry.getValue().getTotalAirtimeWithoutRetries(),
                        entry.getValue().getTotalPacketsPerSecond());
            }
        }

        // The Other row is written only when the collected airtime with retries is above zero.
        if (otherValue.get().getTotalAirtimeWithRetries() > 0) {
            otherConsumer.accept(otherValue.get());
        }
    }


    /**
     * Same sort-then-split scheme for statistics that are DoubleSuppliers. Entries at or above
     * minimalValue are passed on in descending order, and the rest feed a DoubleCounter whose
     * value, if positive, is reported as the Other amount.
     */
    private <TYPE, STATISTIC_TYPE extends DoubleSupplier> void forEachStatisticEntry(
            Map<TYPE, STATISTIC_TYPE> map,
            double minimalValue,
            BiConsumer<TYPE, STATISTIC_TYPE> eachEntryConsumer,
            Consumer<Double> otherConsumer) {
        // Double.compare places NaN above every number, so after negation NaN entries sort first;
        // they then fail the minimum check and go to the counter.
        List<Map.Entry<TYPE, STATISTIC_TYPE>> entries =
                map.entrySet().stream()
                        .sorted((entryA, entryB) ->
                                -Double.compare(entryA.getValue().getAsDouble(), entryB.getValue().getAsDouble())
                        ).collect(Collectors.toList());

        DoubleCounter otherValue = new DoubleCounter();

        for (int i = 0; i < entries.size(); i++) {
            Map.Entry<TYPE, STATISTIC_TYPE> entry = entries.get(i);
            if (entry.getValue().getAsDouble() >= minimalValue) {
                eachEntryConsumer.accept(entry.getKey(), entry.getValue());
            } else {
                otherValue.update(entry.getValue().getAsDouble());
            }
        }

        if (otherValue.getValue() > 0) {
            otherConsumer.accept(otherValue.getValue());
        }
    }

    /**
     * Turns a ratio into a percentage string. Null gives 0%, and a NaN, infinite or negative ratio
     * gives ?. Otherwise the ratio is multiplied by 100 and formatted with
     * TextUtil.getDecimalFormat(1), so 0.25 is formatted as 25 followed by %.
     */
    private static String percentage(Double value) {
        if (value == null) {
            return "0%";
        }
        if (!Double.isFinite(value) || value < 0) {
            return "?";
        }
        return TextUtil.getDecimalFormat(1).format(100.0 * value) + "%";
    }
}
