/*
 * Builds the HTML tooltip for one point of a signal-strength heatmap. describeDetailedByArea looks
 * up the detailed value at the focus point through the level-area list. It then writes these parts
 * in order: the RSSI line, an optional grayout note, the user-selected channel, a table of radios
 * sorted by RSSI with the nth-strongest one highlighted, the adapter conversion info and, when a
 * criterion function type is set, the area, requirement name and limit. Requirement text comes
 * from the level first and falls back to the global default requirement supplier. The single-radio
 * histogram is rendered on the JavaFX thread.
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
import com.sellenia.sitesurvey.ui.map.jfx.JfxLayeredViewTooltipHandler;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.SignalStrengthDetailedVisualizationValue;
import com.sellenia.visualization.detailed.SignalStrengthDetailedVisualizationValue.SelectedRadioInfo;
import com.sellenia.visualization.detailed.WifiAccessPointRadioOperation;
import com.sellenia.visualization.detailed.rf.DataStatistics;
import com.sellenia.visualization.representation.VisualizationRepresentation;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

public class SignalStrengthUnitFormat extends DefaultUnitFormat {

    /**
     * When empty, the area and requirement section is left out of the tooltip and
     * getRequirementLimit never consults the global requirement; the value
     * "secondary_signal_strength" switches the limit label to the secondary function name.
     */
    private final Optional<String> criterionFunctionType;
    private final Function<UUID, String> areaNameProvider;

    private final LevelAreaList levelAreaList;
    /**
     * Resolves radio ids taken from the detailed value into Radio objects; it is null when the
     * no-argument constructor is used.
     */
    final UUIDProvider<Radio> radioIdManager;
    private final Supplier<Requirement> globalDefaultRequirementSupplier;
    private final WlanAdapter wlanAdapter;

    /**
     * Points whose RSSI is below this are shown as the level's lower bound instead of a number,
     * and radios weaker than this are not listed in the radio table.
     */
    public static final int LIMIT_FOR_EXACT_RSSI_VALUE = -100;

    /**
     * Defaults to an empty level-area list, the raw adapter, no radio lookup, no requirement or
     * area-name source and no criterion type.
     */
    public SignalStrengthUnitFormat() {
        this(LevelAreaList.EMPTY, null, WlanAdapter.RAW_ADAPTER, null, null, Optional.empty());
    }

    public SignalStrengthUnitFormat(LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager,
                                    WlanAdapter wlanAdapter,
                                    Supplier<Requirement> globalDefaultRequirementSupplier,
                                    Function<UUID, String> areaNameProvider,
                                    Optional<String> criterionFunctionType) {
        super(Messages.getString("DefaultUnitFormat.DBm"));
        this.areaNameProvider = areaNameProvider;
        this.criterionFunctionType = criterionFunctionType;
        // Only the level-area list is required to be non-null; every other dependency may be null
        // and is checked or replaced where it is used.
        this.levelAreaList = Objects.requireNonNull(levelAreaList);
        this.globalDefaultRequirementSupplier = globalDefaultRequirementSupplier;
        this.radioIdManager = radioIdManager;
        this.wlanAdapter = wlanAdapter;
    }

    /**
     * The level's area-specific name wins; without one the global default requirement's display
     * name is used, or an empty string when there is no supplier.
     */
    private String getRequirementDisplayName(Level level, UUID areaId) {
        String areaSpecificDisplayName = level.getRequirementDisplayName(areaId);
        if (areaSpecificDisplayName != null) {
            return areaSpecificDisplayName;
        }
        return globalDefaultRequirementSupplier != null ? globalDefaultRequirementSupplier.get().getDisplayName() : "";
    }

    /**
     * A finite limit on the level is formatted through describe. Otherwise a criterion whose type
     * equals the criterion function type is looked up in the global requirement, but the filter
     * only matches while the level is grayed out. If several match, findAny picks one; no match
     * gives an empty string.
     */
    private String getRequirementLimit(Level level) {
        double limit = level.getRequirementLimit();
        if (Double.isFinite(limit)) {
            return describe(limit);
        }

        if (globalDefaultRequirementSupplier != null && criterionFunctionType.isPresent()) {
            Optional<RequirementCriterion<?>> limitCriteria = globalDefaultRequirementSupplier.get().listCriteria()
                    .stream()
                    .filter(c -> criterionFunctionType.get().equals(c.getType())
                            && level.isLevelGrayedOut())
                    .findAny();
            if (limitCriteria.isPresent()) {
                return limitCriteria
                        .get()
                        .getCriterionSpecification()
                        .describeValue();

            }
        }
        return "";
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> focusPoint, UUID areaId) {
        // The lookup key is the active map's UUID plus the focus coordinates; any value that is
        // not a signal-strength value yields an empty tooltip.
        DetailedVisualizationValue value = levelAreaList.getDetailedInfoModel().getDetailedValueFor(levelAreaList.getMap().getId().toUuid(), focusPoint.getX(), focusPoint.getY());
        if (!(value instanceof SignalStrengthDetailedVisualizationValue)) {
            return "";
        }

        SignalStrengthDetailedVisualizationValue rssiValue = (SignalStrengthDetailedVisualizationValue) value;

        StringBuilder b = new StringBuilder();

        // The numeric RSSI is fetched separately from the detailed value, using the same map id
        // and coordinates.
        double rssiValueInDoubleBeingFormatedDuringModification = levelAreaList.getDetailedInfoModel().getNumericValueFor(
                levelAreaList.getMap().getId().toUuid(),
                focusPoint.getX(),
                focusPoint.getY());
        // For example, -105 is shown as the level's lower bound, while -72.4 is shown as the
        // formatted number followed by the dBm unit.
        if (rssiValueInDoubleBeingFormatedDuringModification < LIMIT_FOR_EXACT_RSSI_VALUE) {
            b.append(super.formatValueLineForTooltip(super.describeLowerBound(level)));
        } else {
            b.append(super.formatValueLineForTooltip((super.formatNumericValue(rssiValueInDoubleBeingFormatedDuringModification) + " " + Messages.getString(
                    "DefaultUnitFormat.DBm"))));
        }

        // The grayout text is built with the "signal_strength" key, and its limit is formatted
        // with this class's describe; two line breaks separate it from the radio section.
        if (level.isLevelGrayedOut()) {

            String grayout = DefaultRequirementSupportingUnitFormat.formatGrayoutFor(
                            level,
                            areaId,
                            "signal_strength",
                            limitValue -> describe(limitValue.doubleValue()),
                            getGlobalRequirement());
            b.append(grayout);
            b.append("<br/>");
            b.append("<br/>");

        }

        SelectedRadioInfo selectedRadio = rssiValue.getSelectedRadioInfo();
        // The radio section appears only when the point has a value, a selected radio is recorded,
        // and that radio's id resolves to a known Radio.
        if (rssiValue.hasValue() && selectedRadio != null) {

            Radio highlightedRadio = radioIdManager.getObject(selectedRadio.getPhysicalSignalSourceId());
            if (highlightedRadio != null) {
                // The channel table is opened and closed even when no channel was selected, which
                // leaves it without rows.
                b.append("<TABLE cellpadding='0'>");

                Optional<Integer> selectedChannel = rssiValue.getUserSelectedChannelNumber();
                if (selectedChannel.isPresent()) {
                    Channel selected = Channel.fromNumber(selectedChannel.get());
                    b.append("<TR>");
                    b.append("<TD>");
                    b.append(Messages.getString("SignalStrenghtUnitFormat.SelectedChannelLabel"));
                    b.append("</TD>");
                    b.append("<TD>");
                    b.append(selected.describe());
                    b.append("</TR>");
                }

                b.append("</TABLE>");

                RadioTableBuilder radioTableBuilder = new RadioTableBuilder(true, 10);
                // The row picked by the nth-strongest selection is highlighted, so it must index a
                // row that the loop below actually adds.
                radioTableBuilder.highlightRadioRow(rssiValue.getNthStrongestSelection().get());
                // Computed once before the loop, so every radio row uses the same decision: point
                // mode, the tooltip special key held, and exactly one radio at the point.
                boolean showDetailedStatsForOneRadio = isPointMode(levelAreaList.visualizationResult.representation)
                        && JfxLayeredViewTooltipHandler.isTooltipMouseSpecialKeyDown()
                        && rssiValue.getNumberOfRadios() == 1;

                rssiValue.forEachAccessPointRadioSortedByRssi(new WifiAccessPointRadioOperation() {

                    @Override
                    public void radio(UUID radioId, WlanBand band, NextGenerationRadioChannel extendedChannel, double rssi, double snr) {

                        // Written as a negated comparison so that a NaN RSSI is skipped as well as
                        // any value below -100.
                        if (!(rssi >= LIMIT_FOR_EXACT_RSSI_VALUE)) {
                            return;
                        }

                        Radio radio = radioIdManager.getObject(radioId);
                        radioTableBuilder.radio(radio, extendedChannel, rssi);
                        if (showDetailedStatsForOneRadio) {
                            String radioDisplayName = RadioTableBuilder.getRadioName(radio);
                            DataStatistics dataStatistics = rssiValue.getDetailedDataStatisticsFor(radioId);
                            String diagram = createRssiDetailedInfoChartRef(radioDisplayName, dataStatistics);
                            // The histogram image goes into an extra row that spans every column
                            // of the table.
                            radioTableBuilder.extraRow(diagram, radioTableBuilder.getColCount());
                        }
                    }

                });

                // The row count includes the header, so nRowCount - 1 is the number of radio rows.
                // The table is appended only if the highlighted index fits: with a header and one
                // radio row and a selection of 2, 1 < 2 and the table is left out.
                int nRowCount = radioTableBuilder.getRowCount(); // accounting for header!
                if (nRowCount - 1 >= rssiValue.getNthStrongestSelection().get()) {
                    b.append(radioTableBuilder.build());
                }

                // The adapter conversion info is appended whenever the highlighted radio resolves,
                // even when the table itself was left out.
                String wlanAdapterInfo = getWlanAdapter().getViewAsAdapterWithConversionInfo();
                b.append(wlanAdapterInfo);
                b.append("<br/><br/>");

                if (criterionFunctionType.isPresent()) {
                    String areaName = getAreaName(areaId);
                    if (areaName != null) {
                        b.append(Messages.getString("CapacityRelatedAreaService.AreaNamePatternPrefix"));
                        b.append(": ");
                        b.append(areaName);
                        b.append("<br/>");
                    }

                    b.append(Messages.getString("ReportTemplateBuilder.CoverageRequirement"));
                    b.append(": ");
                    b.append(getRequirementDisplayName(level, areaId));
                    b.append("<br/>");

                    // The limit line appears only for a non-empty limit and reads as the function
                    // label, then the "at least" name, then the limit.
                    String requirementLimit = getRequirementLimit(level);
                    if (requirementLimit != null && !"".equals(requirementLimit)) {
                        b.append(getLimitStrPrefix());
                        b.append(" ");
                        b.append(FunctionType.AT_LEAST.getFriendlyName());
                        b.append(": ");
                        b.append(requirementLimit);
                        b.append("<br/>");
                    }
                }

            }
        }

        return b.toString();
    }

    /**
     * An empty criterion type falls through to the primary signal-strength label.
     */
    private String getLimitStrPrefix() {
        return "secondary_signal_strength".equals(criterionFunctionType.orElse("")) ?
                SecondarySignalStrengthFunction.SECONDARY_SIGNAL_STRENGTH_FUNCTION_UI_NAME :
                SignalStrengthFunction.SIGNAL_STRENGTH_FUNCTION_UI_NAME;
    }

    /**
     * Returns null without a provider, and the caller then leaves out the area line.
     */
    private String getAreaName(UUID areaId) {
        if (areaNameProvider != null) {
            return areaNameProvider.apply(areaId);
        }
        return null;
    }

    /**
     * Only visitPointMode is overridden, returning true; any non-null visitor result is treated as
     * point mode.
     */
    private static boolean isPointMode(VisualizationRepresentation representation) {
        return Objects.nonNull(representation.accept(new VisualizationRepresentationVisitorAdapter<Boolean>() {

            @Override
            public Boolean visitPointMode() {
                return true;
            }
        }));
    }

    /**
     * Null statistics give an empty string without touching the JavaFX thread.
     */
    String createRssiDetailedInfoChartRef(String radioDisplayName, DataStatistics stats) {
        if (stats == null) {
            return "";
        }
        // An AtomicReference carries the image markup out of the lambda that runs on the JavaFX
        // thread.
        AtomicReference<String> diagram = new AtomicReference<>(null);
        // The caller blocks until the chart has been built on the JavaFX thread. Any exception
        // while building is swallowed, so a failed chart becomes an empty string instead of
        // breaking the tooltip.
        JavaFXUtil.runInJavaFXThreadAndWait(() -> {
            try {
                diagram.set("<img src='data:image/png;base64, " + new RssiIntegerHistogramChartImageBase64Builder(
                        radioDisplayName,
                        stats.getHistogram()).build() + "'/>");
            } catch (Exception ignored) {
            }
        });
        return diagram.get() != null ? diagram.get() : "";
    }

    public WlanAdapter getWlanAdapter() {
        // Falls back to the raw adapter whenever the field is null.
        return wlanAdapter != null ? wlanAdapter : WlanAdapter.RAW_ADAPTER;
    }
}
