/*
 * Builds the HTML tooltip text for one airtime utilization value. For the AP selected in the slot,
 * it walks the known frequency bands in order and handles every selected radio whose channel is on
 * that band. For each such radio it appends a header and a summary table. When exactly one radio
 * is selected and the view mode is normal, it also appends breakdown tables. Each breakdown table
 * sorts its statistics from largest to smallest and writes one row per entry that passes a
 * threshold or filter. Entries that fail are merged into a single "Other" row by forEachEntry or
 * forEachStatisticEntry.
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
import com.sellenia.visualization.detailed.capacity.CapacityStatisticsProvider.AccessCategoryStatistics;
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
	 * The type column is twice as wide as each value column, and the whole table is fixed-layout
	 * and capped by TABLE_WIDTH.
	 */
	private static final String COLUMN_WIDTH = "max-width: 75px; min-width: 75px;";
	private static final String WIDER_COLUMN_WIDTH = "max-width: 150px; min-width: 150px;";
	private static final String STYLE_ATTRIBUTE = "style";
	private static final String TABLE_WIDTH = "table-layout: fixed; max-width: 501px";

	private final UUIDProvider<Radio> radioIdManager;
	private final AirtimeUtilizationViewMode airtimeUtilizationViewMode;

	public AirtimeFrequencyBandViewTooltipProducer(UUIDProvider<Radio> radioIdManager,
	                                               AirtimeUtilizationViewMode airtimeUtilizationViewMode) {
		this.radioIdManager = radioIdManager;
		this.airtimeUtilizationViewMode = airtimeUtilizationViewMode;
	}

	/**
	 * Returns "" when the value is not an airtime value. Returns null when it is one but has no
	 * value. Otherwise it returns the concatenated HTML, which is "" when no AP is selected in the
	 * slot.
	 */
	public String create(DetailedVisualizationValue detailedValue, boolean tooltipDebugMode) {
		if (!(detailedValue instanceof AirtimeUtilizationDetailedVisualizationValue)) {
			return "";
		}

		StringBuffer stringBuffer = new StringBuffer();
		AirtimeUtilizationDetailedVisualizationValue value = (AirtimeUtilizationDetailedVisualizationValue) detailedValue;
		if (value.hasValue()) {
			value.getSlotSelectedAPId().ifPresent(apId -> {
				List<FrequencyBand> orderedKnownFrequencyBands =
						FrequencyBand.knownValuesInOrder();

				// This is decided once for the AP, not per band. Selecting two radios on different
				// bands therefore still suppresses every breakdown table.
				boolean multipleRadios = value.getSelectedRadioPssidsForAPId(apId).size() > 1;
				// Bands form the outer loop, so radios come out grouped in band order. A radio
				// whose band is not in knownValuesInOrder never passes the equality check and is
				// never shown.
				for (FrequencyBand frequencyBand : orderedKnownFrequencyBands) {
					value.getSelectedRadioPssidsForAPId(apId).forEach(pssid -> {
						// Every selected pssid must resolve to a WifiRadio, otherwise the cast
						// throws.
						WifiRadio radio = (WifiRadio) radioIdManager.getObject(pssid);
						if (!frequencyBand.equals(radio.getChannel().getFrequencyBand())) {
							return;
						}
						// This is the same total-versus-limit comparison that createSummaryTable
						// uses to mark its Total row, so the header and that row agree.
						double percentageTotal = CapacityTooltipUtil.getRoundedTotalAirtimePercentage(
								value.getAPRadioTxTimeStatisticsProviderFor(pssid));
						double airtimeLimit = CapacityTooltipUtil.getRoundedAirtimeLimitPercentage(
								value);
						stringBuffer.append(CapacityTooltipUtil.createRadioFrequencyHeader(radio,
								percentageTotal > airtimeLimit));
						stringBuffer.append(createSummaryTable(value,
								value.getAPRadioTxTimeStatisticsProviderFor(pssid)));
						if (!multipleRadios && airtimeUtilizationViewMode.isNormal()) {
							// Table order is access categories (debug only), devices,
							// applications, then MAC frame types.
							if (tooltipDebugMode) {
								stringBuffer.append(createAccessCategoryTable(
										value.getAPRadioTxTimeStatisticsProviderFor(pssid),
										tooltipDebugMode));
							}
							stringBuffer.append(createDeviceTable(
									value.getAPRadioTxTimeStatisticsProviderFor(pssid),
									tooltipDebugMode));
							stringBuffer.append(createApplicationsTable(
									value.getAPRadioTxTimeStatisticsProviderFor(pssid),
									tooltipDebugMode));
							stringBuffer.append(createMacFrameTypeTable(
									value.getAPRadioTxTimeStatisticsProviderFor(pssid),
									tooltipDebugMode));
						}
					});
				}
			});
			return stringBuffer.toString();
		}
		return null;
	}

	/**
	 * Builds rows for this AP, other APs, total with limit, and free airtime. The this-AP and
	 * other-AP rows leave the limit column empty.
	 */
	private String createSummaryTable(AirtimeUtilizationDetailedVisualizationValue value,
			CapacityStatisticsProvider summary) {
		Optional<IEEE80211eAccessCategory> highestAC = value.getHighestClientAC();
		AirtimeValue totalOwn = summary.getTotalOwn(true);

		double percentageTotal = CapacityTooltipUtil.getRoundedTotalAirtimePercentage(summary);
		double airtimeLimit = CapacityTooltipUtil.getRoundedAirtimeLimitPercentage(value);
		boolean airtimeLimitExceeded = percentageTotal > airtimeLimit;
		double percentageFree = 100 - percentageTotal;

		// The own airtime is scaled by 100 and rounded. For example, 0.234 becomes 23; with a
		// rounded total of 40 the other APs get 17 and free is 60.
		double thisAPPercentage = Math.round(100.0 * totalOwn.getTotalAirtimeWithRetries());
		double otherAPsPercentage = percentageTotal - thisAPPercentage;

		HTMLTableBuilder builder = new HTMLTableBuilder(0, TABLE_WIDTH);
		builder.startRow();
		//Type is 150px and values are 75px wide
		builder.header(
				Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Type"), STYLE_ATTRIBUTE,
				WIDER_COLUMN_WIDTH);
		builder.header(
				Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Airtime"),
				STYLE_ATTRIBUTE,
				COLUMN_WIDTH);
		builder.header(
				Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Limit"),
				STYLE_ATTRIBUTE,
				COLUMN_WIDTH);
		builder.endRow();

		builder.startRow();
		CapacityTooltipUtil.cellSecondary(builder,
				Messages.getString("AirtimeFrequencyBandViewTooltipProducer.ThisAP"));
		CapacityTooltipUtil.cellSecondary(builder,
				builder.getFormat().format(thisAPPercentage) + " %");
		builder.endRow();

		builder.startRow();
		CapacityTooltipUtil.cellSecondary(builder,
				Messages.getString("AirtimeFrequencyBandViewTooltipProducer.OtherAPs"));
		CapacityTooltipUtil.cellSecondary(builder,
				builder.getFormat().format(otherAPsPercentage) + " %");
		builder.endRow();

		// Only the Total row is highlighted as failed, and only when the rounded total is strictly
		// above the rounded limit.
		if (airtimeLimitExceeded) {
			CapacityTooltipUtil.startRowFailed(builder);
		} else {
			builder.startRow();
		}
		builder.cell(Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Total"));
		builder.cell(builder.getFormat().format(percentageTotal) + " %");

		Optional<String> airtimeLimitJustification =
				CapacityTooltipUtil.getAirtimeLimitJustification(highestAC);
		// With a justification the cell reads, for example, "30 %(" followed by the text and ")".
		// There is no space before the parenthesis.
		if (airtimeLimitJustification.isPresent()) {
			CapacityTooltipUtil.cellSecondary(builder,
					builder.getFormat().format(airtimeLimit)
							+ " %"
							+ "("
							+ airtimeLimitJustification.get()
							+ ")");
		} else {
			CapacityTooltipUtil.cellSecondary(builder,
					builder.getFormat().format(airtimeLimit) + " %");
		}
		builder.endRow();

		builder.startRow();
		builder.cell(Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Free"));
		builder.cell(percentageFree, " %");
		builder.endRow();
		return builder.build();
	}

	/**
	 * With limit 0.0, every category whose share is non-negative gets its own row.
	 */
	private String createAccessCategoryTable(CapacityStatisticsProvider summary,
			boolean tooltipDebugMode) {
		Map<IEEE80211eAccessCategory, AccessCategoryStatistics> stats =
				summary.getAccessCategoryStatistics(true);
		HTMLTableBuilder builder = new HTMLTableBuilder(0, TABLE_WIDTH);
		builder.startRow();
		builder.header(
				Messages.getString("AirtimeFrequencyBandViewTooltipProducer.AccessCategory"),
				STYLE_ATTRIBUTE,
				WIDER_COLUMN_WIDTH);
		builder.header(
				Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Airtime"),
				STYLE_ATTRIBUTE,
				COLUMN_WIDTH);
		if (tooltipDebugMode) {
			builder.header(Messages.getString(
					"AirtimeFrequencyBandViewTooltipProducer.RetryPercentageAvg"));
			builder.header(Messages.getString(
					"AirtimeFrequencyBandViewTooltipProducer.PacketErrorRatePercentageAvg"));
		}
		builder.endRow();

		forEachStatisticEntry(stats, 0.0,
				(accessCategory, statistics) -> {
					builder.startRow();
					builder.cell(accessCategory.getName());
					// The share is shown through its own toPercentage. Retry factor and packet
					// error rate go through percentage() and so can show "0%" or "?".
					builder.cell(statistics.getShare().toPercentage(tooltipDebugMode));
					if (tooltipDebugMode) {
						builder.cell(percentage(statistics.getRetransmitFactor()));
						builder.cell(percentage(statistics.getPacketErrorRate()));
					}
					builder.endRow();
				},
				otherShare -> {
					builder.startRow();
					builder.cell(Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Other"));
					builder.cell(percentage(otherShare));
					builder.endRow();
				}
		);

		return builder.build();
	}

	/**
	 * Lists MAC frame types whose total airtime with retries is at least 0.0, largest first.
	 */
	private String createMacFrameTypeTable(CapacityStatisticsProvider summary,
			boolean tooltipDebugMode) {
		Map<IEEE80211MacFrameTypeAndSubType.MacFrameType, AirtimeValue> stats =
				summary.getMacFrameTypeStatistics(true);
		HTMLTableBuilder builder = new HTMLTableBuilder(0, TABLE_WIDTH);
		builder.startRow();
		builder.header(Messages.getString("AirtimeFrequencyBandViewTooltipProducer.MacFrameType"),
				STYLE_ATTRIBUTE,
				WIDER_COLUMN_WIDTH);
		builder.header(
				Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Airtime"),
				STYLE_ATTRIBUTE,
				COLUMN_WIDTH);
		builder.endRow();

		forEachEntry(stats, 0.0,
				(macFrameType, value) -> {
					builder.startRow();
					builder.cell(toTitleCase(macFrameType));
					builder.cell(value.toPercentage(tooltipDebugMode));
					builder.endRow();
				},
				value -> {
					builder.startRow();
					builder.cell(Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Other"));
					builder.cell(value.toPercentage(tooltipDebugMode));
					builder.endRow();
				});
		return builder.build();
	}

	/**
	 * Keeps the first character of the enum name and lowercases the rest. For example, "ABC_DEF"
	 * gives "Abc_def"; underscores are kept.
	 */
	private String toTitleCase(IEEE80211MacFrameTypeAndSubType.MacFrameType macFrameType) {
		String frameTypeString = macFrameType.name().toUpperCase();
		String firstLetterUppercase = frameTypeString.substring(0, 1);
		String remainingLowerCase = frameTypeString.substring(1).toLowerCase();
		return firstLetterUppercase.concat(remainingLowerCase);
	}

	/**
	 * Keys are optional requirement items. An empty key stands for the AP's own airtime: it is
	 * labelled with the AP message and has an empty usage cell.
	 */
	private String createDeviceTable(CapacityStatisticsProvider summary, boolean tooltipDebugMode) {
		Map<Optional<CapacityRequirementItemType>, AirtimeValue> stats =
				summary.getCapacityRequirementItemTypeStatistics(true);

		HTMLTableBuilder builder = new HTMLTableBuilder(0, TABLE_WIDTH);
		builder.startRow();
		builder.header(Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Client"),
				STYLE_ATTRIBUTE,
				WIDER_COLUMN_WIDTH);
		builder.header(
				Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Airtime"),
				STYLE_ATTRIBUTE,
				COLUMN_WIDTH);
		builder.header(Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Usage"),
				STYLE_ATTRIBUTE,
				COLUMN_WIDTH);
		builder.endRow();

		forEachEntry(stats, 0.0,
				(item, value) -> {
					builder.startRow();
					builder.cell(item.isPresent()
							? item.get().getDeviceType().getName()
							: Messages.getString(
									"AirtimeFrequencyBandViewTooltipProducer.AP"));
					builder.cell(value.toPercentage(tooltipDebugMode));
					builder.cell(item.isPresent() ? item.get().getUserDefinedProfile().getName() : "");
					builder.endRow();
				},
				value -> {
					builder.startRow();
					builder.cell(Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Other"));
					builder.cell(value.toPercentage(tooltipDebugMode));
					builder.endRow();
				});

		return builder.build();
	}

	/**
	 * Uses a predicate instead of a numeric threshold, so the filtering depends on the debug flag
	 * rather than on airtime size.
	 */
	private String createApplicationsTable(CapacityStatisticsProvider summary,
			boolean tooltipDebugMode) {
		Map<ApplicationProfile, AirtimeValue> stats = summary.getApplicationStatistics(true);

		HTMLTableBuilder builder = new HTMLTableBuilder(0, TABLE_WIDTH);
		builder.startRow();
		builder.header(
				Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Application"),
				STYLE_ATTRIBUTE,
				WIDER_COLUMN_WIDTH);
		builder.header(
				Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Airtime"),
				STYLE_ATTRIBUTE,
				COLUMN_WIDTH);
		builder.endRow();

		forEachEntry(
				stats,
				entry -> {
					// Show every application in debug mode
					if (tooltipDebugMode) {
						return true;
					}
					// Otherwise background applications are summed into "Other"
					return !entry.getKey().isBackgroundApplication();
				},
				(application, value) -> {
					builder.startRow();
					builder.cell(application.getName());
					builder.cell(value.toPercentage(tooltipDebugMode));
					builder.endRow();
				},
				value -> {
					builder.startRow();
					builder.cell(Messages.getString("AirtimeFrequencyBandViewTooltipProducer.Other"));
					builder.cell(value.toPercentage(tooltipDebugMode));
					builder.endRow();
				});

		return builder.build();
	}


	/**
	 * Threshold form: an entry gets its own row when its total airtime with retries is at least
	 * the limit. All other entries go to the "Other" handler.
	 */
	private <TYPE> void forEachEntry(
			Map<TYPE, AirtimeValue> map,
			double limit,
			BiConsumer<TYPE, AirtimeValue> consumer,
			Consumer<AirtimeValue> otherHandler) {

		forEachEntry(
				map,
				entry -> entry.getValue().getTotalAirtimeWithRetries() >= limit,
				consumer,
				otherHandler);
	}

	private <TYPE> void forEachEntry(
			Map<TYPE, AirtimeValue> map,
			Predicate<Map.Entry<TYPE, AirtimeValue>> predicate,
			BiConsumer<TYPE, AirtimeValue> consumer,
			Consumer<AirtimeValue> otherHandler) {

		// Negating compareTo sorts entries in descending AirtimeValue order, so the largest
		// consumers are written first.
		List<Map.Entry<TYPE, AirtimeValue>> entries = map.entrySet()
				.stream()
				.sorted((e1, e2) -> -e1.getValue().compareTo(e2.getValue()))
				.collect(Collectors.toList());

		// Collects airtime with and without retries and packets per second of every rejected
		// entry, typed as an airtime share.
		AirtimeValueCounter otherAirtime = new AirtimeValueCounter(AirtimeValue.SEMANTIC_TYPE.AIRTIME_SHARE);
		for (int i = 0; i < entries.size(); i++) {
			Map.Entry<TYPE, AirtimeValue> entry = entries.get(i);
			if (predicate.test(entry)) {
				consumer.accept(entry.getKey(), entry.getValue());
			}
			else {
				otherAirtime.update(
						entry.getValue().getTotalAirtimeWithRetries(),
						entry.getValue().getTotalAirtimeWithoutRetries(),
						entry.getValue().getTotalPacketsPerSecond());
			}
		}

		// The "Other" row is written only when the collected airtime with retries is positive.
		// Rows written by the consumer always come before it.
		if (otherAirtime.get().getTotalAirtimeWithRetries() > 0) {
			otherHandler.accept(otherAirtime.get());
		}
	}

	/**
	 * Same sort-and-split scheme as forEachEntry, applied to DoubleSupplier statistics ordered by
	 * getAsDouble in descending order.
	 */
	private <TYPE, STATISTIC_TYPE extends DoubleSupplier> void forEachStatisticEntry(
			Map<TYPE, STATISTIC_TYPE> map,
			double limit,
			BiConsumer<TYPE, STATISTIC_TYPE> consumer,
			Consumer<Double> otherHandler) {

		List<Map.Entry<TYPE, STATISTIC_TYPE>> entries = map.entrySet()
				.stream()
				.sorted((e1, e2) -> -Double.compare(e1.getValue().getAsDouble(),
						e2.getValue().getAsDouble()))
				.collect(Collectors.toList());

		DoubleCounter otherAirtime = new DoubleCounter();
		for (int i = 0; i < entries.size(); i++) {
			Map.Entry<TYPE, STATISTIC_TYPE> entry = entries.get(i);
			if (entry.getValue().getAsDouble() >= limit) {
				consumer.accept(entry.getKey(), entry.getValue());
			}
			else {
				otherAirtime.update(entry.getValue().getAsDouble());
			}
		}

		// No "Other" row is written unless the collected value is positive.
		if (otherAirtime.getValue() > 0) {
			otherHandler.accept(otherAirtime.getValue());
		}
	}

	/**
	 * null gives "0%". Negative, NaN or infinite values give "?". Otherwise the fraction is scaled
	 * to percent, so 0.125 becomes 12.5, which is formatted with TextUtil.getDecimalFormat(1) and
	 * suffixed with "%" without a space.
	 */
	private static String percentage(Double value) {
		if (value == null) {
			return "0%";
		}
		if (Double.isFinite(value) && value >= 0) {
			double percentage = value * 100;
			return TextUtil.getDecimalFormat(1).format(percentage) + "%";
		}
		return "?";
	}
}
