/*
 * Builds the HTML hover text for the throughput tests currently selected in the UI. The active
 * results are first grouped by their session, and the survey of each session is remembered. One
 * section is then written per session: a red failure notice, or a table of average throughput,
 * jitter and loss with the individual values listed beneath when there are several. A details
 * table follows, with adapter, host, association, stream type, buffer, rate limit, duration and
 * survey name. The sections are joined and prefixed with the tooltip style sheet link.
 */
package com.sellenia.sitesurvey.ui.througput;

import com.domainlanguage.time.TimePoint;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.math.series.Average;
import com.sellenia.sitesurvey.brand.StyleManager;
import com.sellenia.sitesurvey.brand.StyleManager.TooltipType;
import com.sellenia.sitesurvey.heatmap.unitformat.util.HTMLTableBuilder;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;
import com.sellenia.ui.tooltip.TooltipItem;
import com.sellenia.ui.tooltip.TooltipModel;
import com.sellenia.ui.tooltip.TooltipPriority;
import com.sellenia.wifi.UnknownScanningUnit;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThroughputTooltipModel implements TooltipModel 
{
    /**
     * Source of the results to describe; it is read anew on every tooltip request, so the text
     * follows the current selection.
     */
    private final ActiveThroughputSelection selection;

    public ThroughputTooltipModel(ActiveThroughputSelection selection)
    {
        this.selection = selection;
    }

    private static String msg(String key)
    {
        return Messages.getString(key);
    }
    
    /**
     * Returns null only when the selection is empty, because every session section appends at
     * least a line break. Otherwise it returns the combined HTML at medium priority.
     */
    @Override
    public TooltipItem getTooltip(double x, double y)
    {
        List<SurveyThroughput> activeThroughputs = selection.getActiveThroughputs();
        // Grouping relies on the session's equals and hashCode, and HashMap iteration order is not
        // defined, so the order of sections in the tooltip is not fixed.
        Map<ThroughputSession, List<Throughput>> throughputMap = new HashMap<>();
        Map<ThroughputSession, Survey> surveyMap = new HashMap<>();
        for (SurveyThroughput throughput : activeThroughputs) {
            ThroughputSession session = throughput.getThroughputSession();            
            List<Throughput> throughputList = throughputMap.get(session);
            if (throughputList == null) {
                throughputList = new ArrayList<>();
                throughputMap.put(session, throughputList);
            }
            throughputList.add(throughput.getThroughput());
            // Overwritten for each result of the session, so if results of one session came from
            // different surveys, the last one listed wins.
            surveyMap.put(session, throughput.getSurvey());
        }
        StringBuilder text = new StringBuilder();
        for (ThroughputSession session : throughputMap.keySet()) {
            List<Throughput> throughputList = throughputMap.get(session);
            boolean oneOrMoreTestSuccessful = false;
            StringBuilder bpsText = new StringBuilder();
            StringBuilder jitterText = new StringBuilder();
            StringBuilder lossText = new StringBuilder();
            Average throughputAverage = new Average();
            Average jitterAverage = new Average();
            Average lossAverage = new Average();
            // Jitter is shown in milliseconds with at most one decimal and grouping separators,
            // for example 0.0123 s becomes "12.3" followed by the localized millisecond unit.
            DecimalFormat jitterFormat = new DecimalFormat("#,##0.#", 
                    Localization.getDecimalFormatSymbols());
            // Loss is a percentage with at most one decimal and no grouping, for example 5 errors
            // out of 200 packets gives 2.5 and is shown as "2.5 %".
            DecimalFormat lossFormat = new DecimalFormat("##0.#", 
                    Localization.getDecimalFormatSymbols());
            TimePoint startTime = null;
            // The earliest start time is taken before the success check, so failed tests count
            // too. Each group holds at least one result, so startTime is set once this loop ends.
            for (Throughput throughput : throughputList) {
                if (startTime == null
                        || throughput.getStartTime().isBefore(startTime))
                    startTime = throughput.getStartTime();
                // Failed tests add nothing to the averages or lists. If every test in the session
                // failed, the failure notice is shown instead of the KPI table.
                if (!throughput.isSuccess())
                    continue;
                oneOrMoreTestSuccessful = true;
                // Negative rates are left out of both the average and the comma-separated list, so
                // a successful test may still add no throughput value.
                if (throughput.getBitsPerSecond() >= 0) {
                    throughputAverage.update(throughput.getBitsPerSecond());
                    if (bpsText.length() != 0) 
                        bpsText.append(", ");
                    bpsText.append(DataQuantityFormatter.toStringWithMultiplier(
                            throughput.getBitsPerSecond(),
                            DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT));
                }
                if (!Double.isNaN(throughput.getJitterInSeconds())) {
                    // Seconds are scaled to milliseconds before averaging, so the average is
                    // already in the unit that is displayed.
                    jitterAverage.update(1000 * throughput.getJitterInSeconds());
                    if (jitterText.length() != 0) 
                        jitterText.append(", ");
                    jitterText.append(jitterFormat.format(
                            1000 * throughput.getJitterInSeconds()) + " "
                            + msg("ThroughputTooltipModel.MillisecondsShort"));
                }
                if (throughput.getPackets() > 0) {
                    // The guard prevents division by zero. The average is kept as a fraction
                    // (0.025 for 5 of 200) and only scaled by 100 when it is formatted.
                    lossAverage.update((double) throughput.getErrors()
                            / throughput.getPackets());
                    if (lossText.length() != 0) 
                        lossText.append(", ");
                    lossText.append(lossFormat.format(100.0 * throughput.getErrors() 
                            / throughput.getPackets()) + " %");
                }
            }
            final String headingStyle = "<p style='font-size:large;font-weight:bold;'>";
            final String valueStyle1 = "<p style='font-size:large;vertical-align:baseline;'>";
            final String valueStyle2 = "<p style='font-size:large;vertical-align:baseline;'>";
            final String additionalInformationStyle = "<p style='font-size:small'>";
            // The details table below is still appended for a failed session, so host and settings
            // remain visible.
            if (!oneOrMoreTestSuccessful) {
                text.append("<p style='color:red;font-size:x-large'>");
                text.append(msg("ThroughputTooltipModel.TestFailed"));
                text.append("</p>");
            }
            else {
                HTMLTableBuilder kpiTable = new HTMLTableBuilder(1, 
                        "border=0 cellpadding=2 cellspacing=0");
                kpiTable.startRow();
                kpiTable.cell(headingStyle
                        + msg("ThroughputTooltipModel.Throughput")
                        + ": </p>");
                // The average can be empty even when tests succeeded, if all of them reported a
                // negative rate. In that case "not available" is shown.
                String avgThroughputText = throughputAverage.getCount() == 0.0 ? 
                        msg("ThroughputTooltipModel.NotAvailable") : 
                        DataQuantityFormatter.toStringWithMultiplier(
                                (long) throughputAverage.getAverage(), 
                                DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT);
                // With one value or none, only the average is shown. With two or more, the
                // individual values follow in small print, for example an average of 15 Mbit/s
                // over the values 10 and 20.
                if (throughputAverage.getCount() <= 1.0) {
                    kpiTable.cell(valueStyle1 + avgThroughputText + "</p>");
                }
                else {
                    kpiTable.cell(valueStyle2 + avgThroughputText
                            + "</p>" + additionalInformationStyle
                            + bpsText.toString() + "</p>");
                }
                kpiTable.endRow();
                // Jitter and loss rows are added only when at least one test supplied a value,
                // whereas the throughput row is always present.
                if (jitterText.length() != 0) {
                    kpiTable.startRow();
                    kpiTable.cell(headingStyle
                            + msg("ThroughputTooltipModel.Jitter")
                            + ": </p>");
                    String avgJitter = jitterFormat.format(jitterAverage.getAverage())
                            + " "
                            + msg("ThroughputTooltipModel.MillisecondsShort");                    
                    if (jitterAverage.getCount() <= 1.0) {
                        kpiTable.cell(valueStyle1 + avgJitter + "</p>");
                    }
                    else {
                        kpiTable.cell(valueStyle2 + avgJitter
                                + "</p>" + additionalInformationStyle
                                + jitterText.toString() + "</p>");
                    }
                    kpiTable.endRow();
                }
                if (lossText.length() != 0) {
                    kpiTable.startRow();
                    kpiTable.cell(headingStyle
                            + msg("ThroughputTooltipModel.Loss")
                            + ": </p>");
                    // Converts the averaged fraction to a percentage here, for example averaging
                    // 0.02 and 0.03 gives 0.025, which is shown as "2.5 %".
                    String avgLoss = lossFormat.format(100.0 * lossAverage.getAverage())
                            + " %";                    
                    if (lossAverage.getCount() <= 1.0) {
                        kpiTable.cell(valueStyle1 + avgLoss + "</p>");
                    }
                    else {
                        kpiTable.cell(valueStyle2 + avgLoss
                                + "</p>" + additionalInformationStyle
                                + lossText.toString() + "</p>");
                    }
                    kpiTable.endRow();
                }
                text.append(kpiTable.build());
            }
            // Ends every session section with a break, which also makes the whole text non-empty
            // whenever at least one session exists.
            text.append("<br>");
            Survey survey = surveyMap.get(session);
            // Take the first interval, replaced by any later one that contains the earliest start time
            AssociationInterval associationInterval = null;
            for (Iterator<AssociationInterval> it = survey.getRecording()
                    .associationIntervalIterator(); it.hasNext();) {
                AssociationInterval interval = it.next();
                // When several later intervals contain the start time, the last one in iteration
                // order is kept, because each match replaces the previous one.
                if (associationInterval != null 
                        && !interval.getTimeInterval().includes(startTime))
                    continue;
                associationInterval = interval;
            }            
            HTMLTableBuilder detailsTable = new HTMLTableBuilder(1, 
                    "border=0 cellpadding=2 cellspacing=0");
            detailsTable.startRow();
            detailsTable.cell("<b>"
                    + msg("ThroughputTooltipModel.Adapter")
                    + ": </b>");
            // Shows "not available" when no interval was found, or when the association's scanning
            // unit is the unknown-unit singleton. Otherwise the device name is shown.
            detailsTable.cell(associationInterval == null ? 
                    msg("ThroughputTooltipModel.NotAvailable") :
                        (UnknownScanningUnit.getInstance().equals(associationInterval.getAssociation().getScanningUnit())
                                ? msg("ThroughputTooltipModel.NotAvailable") 
                                : associationInterval.getAssociation().getScanningUnit().getDeviceName()));
            detailsTable.endRow();
            detailsTable.startRow();
            detailsTable.cell("<b>"
                    + msg("ThroughputTooltipModel.Host")
                    + ": </b>");
            // The port is appended only when positive, so a session with port 0 shows just the
            // host.
            detailsTable.cell(session.getHost() + (session.getPort() > 0 ? (":" + session.getPort()) : ""));
            detailsTable.endRow();
            detailsTable.startRow();
            detailsTable.cell("<b>"
                    + msg("ThroughputTooltipModel.Association")
                    + ": </b>");
            detailsTable.cell(associationInterval == null ? 
                    msg("ThroughputTooltipModel.NotAvailable") : 
                        associationInterval.getAssociation().describe());
            detailsTable.endRow();
            detailsTable.startRow();
            detailsTable.cell("<b>"
                    + msg("ThroughputTooltipModel.StreamType")
                    + ": </b>");
            // Any direction other than inbound is labelled outbound. The protocol is appended in
            // parentheses using its enum constant name.
            String throughputStreamText = (session.getDirection() == ActiveSurveyDirection.INBOUND
                            ? msg("ThroughputTooltipModel.Inbound") 
                            : msg("ThroughputTooltipModel.Outbound"))
                    + " (" + session.getProtocol().name() + ")";
            detailsTable.cell(throughputStreamText);
            detailsTable.endRow();
            detailsTable.startRow();
            detailsTable.cell("<b>"
                    + msg("ThroughputTooltipModel.BufferLength")
                    + ": </b>");
            String uploadBufferText = DataQuantityFormatter.toStringWithMultiplier(session.getBufferLength(), 
                    DataQuantityFormatter.BYTES_UNIT);
            detailsTable.cell(uploadBufferText);
            detailsTable.endRow();
            detailsTable.startRow();
            detailsTable.cell("<b>"
                    + msg("ThroughputTooltipModel.RateLimit")
                    + ": </b>");
            // A data rate of zero or below is shown as unlimited. A positive rate is truncated to
            // a whole number of bits per second before formatting.
            if (session.getDataRate() > 0) {
                String rateLimitText = DataQuantityFormatter.toStringWithMultiplier((long) session.getDataRate(), 
                        DataQuantityFormatter.BITS_PER_SECOND_UNIT);
                detailsTable.cell(rateLimitText);
            }
            else {
                String rateLimitText = msg("ThroughputTooltipModel.Unlimited");
                detailsTable.cell(rateLimitText);
            }
            detailsTable.endRow();
            detailsTable.startRow();
            detailsTable.cell("<b>"
                    + msg("ThroughputTooltipModel.Duration")
                    + ": </b>");
            // The session cycle is shown as a whole number of seconds.
            String throughputDurationText = Integer.toString(session.getCycle())
                    + " "
                    + msg("ThroughputTooltipModel.SecondsShort");
            detailsTable.cell(throughputDurationText);
            detailsTable.endRow();
            detailsTable.startRow();
            detailsTable.cell("<b>"
                    + msg("ThroughputTooltipModel.Survey")
                    + ": </b>");
            String surveyNameText = survey.getSurveyNote().getName();
            detailsTable.cell(surveyNameText);
            detailsTable.endRow();
            text.append(detailsTable.build());
        }
        // Reached with empty text only when the selection had no active throughputs.
        if (text.length() == 0)
            return null;
        return new TooltipItem(
                StyleManager.getStyleSheetLinkFor(TooltipType.VISUALIZATION) 
                        + text.toString(), TooltipPriority.MEDIUM);
    }
}
