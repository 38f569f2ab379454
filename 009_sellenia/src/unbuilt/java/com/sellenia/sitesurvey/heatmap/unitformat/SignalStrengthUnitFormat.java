/*
 * Builds the HTML tooltip for a point on a signal-strength heatmap. describeDetailedByArea reads
 * the detailed and numeric values at the coordinate from the level area list's info model, then
 * writes the dBm line and a grayout note for grayed-out levels. It then adds a table of radios
 * sorted by RSSI and the adapter conversion info. When a criterion function type is set and the
 * tooltip is not compact, it also adds the area name, the requirement name and the requirement
 * limit. Requirement name and limit fall back to the global default requirement supplier when the
 * level gives none.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RssiIntegerHistogramChartImageBase64Builder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.requirements.FunctionType;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.SecondarySignalStrengthFunction;
import com.sellenia.sitesurvey.model.requirements.SignalStrengthFunction;
import com.sellenia.sitesurvey.ui.map.jfx.LayeredMapTooltipHandler;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.SignalStrengthDetailedVisualizationValue;
import com.sellenia.visualization.detailed.WifiAccessPointRadioOperation;
import com.sellenia.visualization.detailed.rf.DataStatistics;
import com.sellenia.visualization.representation.PointRepresentation;
import com.sellenia.visualization.representation.VisualizationRepresentation;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

public class SignalStrengthUnitFormat extends DefaultUnitFormat {
    private final LevelAreaList levelAreaList;
    /**
     * Resolves physical signal source ids to Radio objects; describeDetailedByArea dereferences it
     * without a check once a selected radio exists, so it must be set for tooltips that reach that
     * lookup.
     */
    final UUIDProvider<Radio> radioIdManager;
    private final WlanAdapter wlanAdapter;
    private final Supplier<Requirement> globalDefaultRequirementSupplier;
    private final Function<UUID, String> areaNameProvider;
    /**
     * When present, this enables the area and requirement section of non-compact tooltips and
     * selects which criterion of the global requirement supplies a fallback limit; the value
     * "secondary_signal_strength" also switches the limit label.
     */
    private final Optional<String> criterionFunctionType;

    /**
     * Readings below this dBm value are not shown exactly: the value line falls back to the
     * level's lower bound, and such radios are left out of the table. For example, -101.4 is below
     * the limit, while -99.6 is shown as -100 after flooring.
     */
    public final static int LIMIT_FOR_EXACT_RSSI_VALUE = -100;

    /**
     * Uses an empty level area list and the raw adapter, with no radio manager, requirement
     * supplier, area names or criterion type.
     */
    public SignalStrengthUnitFormat() {
        this(
            LevelAreaList.EMPTY,
            null,
            WlanAdapter.RAW_ADAPTER,
            null,
            null,
            Optional.empty());
    }

    public SignalStrengthUnitFormat(
            LevelAreaList levelAreaListIn,
            UUIDProvider<Radio> radioIdManagerIn,
            WlanAdapter wlanAdapter,
            Supplier<Requirement> globalDefaultRequirementSupplier,
            Function<UUID, String> areaNameProvider,
            Optional<String> criterionFunctionType) {
        super(Messages.getString("DefaultUnitFormat.DBm"));
        this.areaNameProvider = areaNameProvider;
        this.criterionFunctionType = criterionFunctionType;
        // Only the level area list is rejected when null at construction; the supplier, the name
        // provider and the adapter are null-checked where they are used.
        this.levelAreaList = Objects.requireNonNull(levelAreaListIn);
        this.globalDefaultRequirementSupplier = globalDefaultRequirementSupplier;
        this.radioIdManager = radioIdManagerIn;
        this.wlanAdapter = wlanAdapter;
    }

    /**
     * Prefers the level's own requirement name for the area, then the global default requirement's
     * name, and otherwise returns an empty string.
     */
    private String getRequirementDisplayName(Level level, UUID areaId) {
        String displayName = level.getRequirementDisplayName(areaId);
        if (displayName != null) {
            return displayName;
        } else if (globalDefaultRequirementSupplier != null) {
            return globalDefaultRequirementSupplier.get().getDisplayName();
        } else {
            return "";
        }
    }

    /**
     * A finite limit on the level is formatted through describe. Otherwise, with both a global
     * supplier and a criterion type, any criterion of the global requirement whose type matches
     * supplies its described value, but only for a grayed-out level, because that test sits inside
     * the filter. An infinite or NaN limit without such a match gives an empty string.
     */
    private String getRequirementLimit(Level level) {
        double limit = level.getRequirementLimit();
        if (Double.isFinite(limit)) {
            return describe(limit);
        } else if(globalDefaultRequirementSupplier != null && this.criterionFunctionType.isPresent()) {
           Optional<RequirementCriterion> criterionOfGlobalDefaultRequirement =
               globalDefaultRequirementSupplier.get()
                   .listCriteria()
                   .stream()
                   .filter(criterion -> criterionFunctionType.get().equals(criterion.getType()) && level.isLevelGrayedOut())
                   .findAny();

           if(criterionOfGlobalDefaultRequirement.isPresent()) {
               return criterionOfGlobalDefaultRequirement.get().getCriterionSpecification().describeValue();
           }
        }

        return "";
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> coord, UUID areaId, boolean compact) {

        // Looks up the value on the list's current map; anything other than a signal-strength
        // value yields an empty tooltip.
        DetailedVisualizationResultInfoModel.DetailedVisualizationValue detailedValue
            = levelAreaList.getDetailedInfoModel().getDetailedValueFor(levelAreaList.getMap().getId().toUuid(), coord.getX(), coord.getY());
        if (!(detailedValue instanceof SignalStrengthDetailedVisualizationValue)) {
            return "";
        }

        SignalStrengthDetailedVisualizationValue signalStrengthInfoValue = (SignalStrengthDetailedVisualizationValue) detailedValue;
        StringBuilder tooltip = new StringBuilder();

        // The numeric value is fetched separately from the detailed value. Below -100 the parent's
        // lower-bound text for the level replaces the exact number; otherwise the value is
        // floored, so -67.8 becomes -68 dBm.
        final double numericValue = levelAreaList.getDetailedInfoModel().getNumericValueFor(levelAreaList.getMap().getId().toUuid(), coord.getX(), coord.getY());
        if (numericValue < LIMIT_FOR_EXACT_RSSI_VALUE) {
            tooltip.append(super.formatValueLineForTooltip(super.describeLowerBound(level)));
        } else {
            String line = super.formatNumericValue(Math.floor(numericValue)) + " " + Messages.getString("DefaultUnitFormat.DBm");
            tooltip.append(super.formatValueLineForTooltip(line));
        }

        // The grayout note uses the "signal_strength" criterion, formats its limit in dBm and is
        // followed by its own line break.
        if (level.isLevelGrayedOut()) {

            tooltip.append(DefaultRequirementSupportingUnitFormat.formatGrayoutFor(
                level,
                areaId,
                "signal_strength",
                limit -> describe(limit.doubleValue()),
                getGlobalRequirement()));

            tooltip.append("<br/>");
        }

        SignalStrengthDetailedVisualizationValue.SelectedRadioInfo selectedRadioInfo = signalStrengthInfoValue.getSelectedRadioInfo();
        // Without a value or a selected radio, only the value and grayout lines are returned; the
        // same happens when the radio manager does not know the selected radio.
        if (!signalStrengthInfoValue.hasValue() || selectedRadioInfo == null) {
            return tooltip.toString();
        }

        if (radioIdManager.getObject(selectedRadioInfo.getPhysicalSignalSourceId()) == null) {
            return tooltip.toString();
        }

        // The row limit depends on compact mode. The nth strongest selection is read with get, so
        // that Optional must be present here.
        RadioTableBuilder radioTable = new RadioTableBuilder(true, RadioTableBuilder.getMaxNumberOfRadios(compact));
        radioTable.highlightRadioRow(signalStrengthInfoValue.getNthStrongestSelection().get());

        // Per-radio histogram images are added only in point representation, only while the
        // tooltip modifier key is held, and only when exactly one radio contributes.
        final boolean showDetailedStatsForOneRadio = isPointMode(levelAreaList.visualizationResult.representation)
            && LayeredMapTooltipHandler.isTooltipMouseSpecialKeyDown()
            && signalStrengthInfoValue.getNumberOfRadios() == 1;

        // create table
        signalStrengthInfoValue.forEachAccessPointRadioSortedByRssi(new WifiAccessPointRadioOperation() {

            @Override
            public void radio(UUID accessPointRadioPhysicalId, WlanBand band, NextGenerationRadioChannel channel, double dbm, double secondValue) {
                // Radios below the exact-value limit or unknown to the manager are skipped, so the
                // table can hold fewer rows than the value reports.
                if (dbm >= LIMIT_FOR_EXACT_RSSI_VALUE) {
                    Radio radio = radioIdManager.getObject(accessPointRadioPhysicalId);
                    if (radio == null) { return; }
                    radioTable.radio(radio, channel, Math.floor(dbm));

                    if (showDetailedStatsForOneRadio) {
                        String radioName = RadioTableBuilder.getRadioName(radio);
                        DataStatistics detailedDataStatisticsFor = signalStrengthInfoValue.getDetailedDataStatisticsFor(accessPointRadioPhysicalId);
                        // The chart is rendered on the JavaFX thread and added as an extra row
                        // spanning all of the table's columns.
                        String imageRef = createRssiDetailedInfoChartRef(radioName, detailedDataStatisticsFor);
                        radioTable.extraRow(imageRef, radioTable.getColCount());
                    }
                }
            }
        });

        // display table (if needed)
        if (radioTable.getRowCount() - 1 >= signalStrengthInfoValue.getNthStrongestSelection().get()) {
            tooltip.append(radioTable.build());
        }

        tooltip.append("<br/>");

        tooltip.append(getWlanAdapter().getViewAsAdapterWithConversionInfo());
        tooltip.append("<br/>");

        // Area name, requirement and limit are added only to full tooltips with a criterion type;
        // the area line is dropped when no name is found.
        if (!compact && criterionFunctionType.isPresent()) {
            String areaName = getAreaName(areaId);
            if (areaName != null) {
                tooltip.append(Messages.getString("CapacityRelatedAreaService.AreaNamePatternPrefix"));
                tooltip.append(": ");
                tooltip.append(areaName);
                tooltip.append("<br/>");
            }

            String requirementDisplayName = getRequirementDisplayName(level, areaId);
            tooltip.append(Messages.getString("ReportTemplateBuilder.CoverageRequirement"));
            tooltip.append(": ");
            tooltip.append(requirementDisplayName);
            tooltip.append("<br/>");

            String requirementLimit = getRequirementLimit(level);
            // The limit line appears only when a limit text was found; it is labelled with the
            // function name and the at-least wording.
            if(requirementLimit != null && !"".equals(requirementLimit)) {
                tooltip.append(getLimitStrPrefix());
                tooltip.append(" ");
                tooltip.append(FunctionType.AT_LEAST.getFriendlyName());
                tooltip.append(": ");
                tooltip.append(requirementLimit);
                tooltip.append("<br/>");
            }
        }

        return tooltip.toString();
    }

    /**
     * Picks the secondary label only for exactly "secondary_signal_strength"; an absent type gives
     * the primary signal-strength label.
     */
    private String getLimitStrPrefix() {
        return "secondary_signal_strength".equals(this.criterionFunctionType.orElse(""))
            ? SecondarySignalStrengthFunction.SECONDARY_SIGNAL_STRENGTH_FUNCTION_UI_NAME
            : SignalStrengthFunction.SIGNAL_STRENGTH_FUNCTION_UI_NAME;
    }

    private String getAreaName(UUID areaId) {
        return areaNameProvider != null ? areaNameProvider.apply(areaId) : null;
    }

    /**
     * Point mode is decided by whether the visitor returns non-null; the point case returns true,
     * and the other cases use the visitor's own defaults.
     */
    private static boolean isPointMode(VisualizationRepresentation representation) {
        return Objects.nonNull(representation.accept(new VisualizationRepresentation.Visitor<Boolean>() {
            @Override
            public Boolean visitPointRepresentation(PointRepresentation pointRepresentation) {
                return true;
            }
        }));
    }

    /**
     * Renders the histogram as a base64 PNG inside an img tag, blocking until the JavaFX thread
     * has finished; the AtomicReference carries the result out of the lambda. Null statistics or
     * any exception while rendering give an empty string.
     */
    String createRssiDetailedInfoChartRef(String radioName, DataStatistics dataStatistics) {
        if(dataStatistics == null) {
            return "";
        } else {
            AtomicReference<String> imgHtml = new AtomicReference<>(null);

            JavaFXUtil.runInJavaFXThreadAndWait(() -> {
                try {
                    imgHtml.set("<img src='data:image/png;base64, "
                        + new RssiIntegerHistogramChartImageBase64Builder(radioName, dataStatistics.getHistogram()).build()
                        + "'/>");
                } catch(Exception ignored) {
                    // failed to create chart
                }
            });

            if(imgHtml.get() != null) {
                return imgHtml.get();
            } else {
                return "";
            }
        }
    }

    /**
     * Falls back to the raw adapter when none was supplied.
     */
    public WlanAdapter getWlanAdapter() {
        return wlanAdapter != null ? wlanAdapter : WlanAdapter.RAW_ADAPTER;
    }
}
