/*
 * Turns a recorded ping session into a JFreeChart time series collection, and offers a main method
 * that parses a ping session XML file and shows it as a chart. Each ping is placed at its send
 * time in one of three series according to its status: round-trip times for answered pings, and
 * points without a value for unanswered pings or failed sends. The series keys are public so that
 * PingTimeSeriesCollection can look the series up. The collection also carries the session's
 * remote host and association intervals.
 */
package com.sellenia.sitesurvey.ui.activesurvey;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.project.reader.PingSessionXmlParser;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;

import nu.xom.Builder;
import nu.xom.Element;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

public class PingSessionTimeSeriesCollectionFactory {

	public static final String SEND_FAILED_SERIES_KEY = "SEND_FAILED";
    public static final String NO_REPLY_SERIES_KEY = "NO_REPLY";
    public static final String RTT_SERIES_KEY = "RTT";

    public static PingTimeSeriesCollection timeSeriesCollectionFrom(PingSession pingSession) {
        // A null session yields a collection with no series at all, so containsPingData reports
        // false for it; every other session gets all three series, even when they are empty.
        if (pingSession.isNull()) {
            return PingTimeSeriesCollection.createEmpty();
        }

        TimeSeries rttSeries = new TimeSeries(RTT_SERIES_KEY);
        TimeSeries noReplySeries = new TimeSeries(NO_REPLY_SERIES_KEY);
        TimeSeries sendFailedSeries = new TimeSeries(SEND_FAILED_SERIES_KEY);

        // Only three statuses are charted, and a ping with any other status is skipped. Each point
        // is keyed by its send time in milliseconds, so two pings of the same series sent in the
        // same millisecond make TimeSeries.add throw a SeriesException.
        for (Ping ping : Elements.of(pingSession.getPings())) {
            Ping.Status status = ping.getStatus();
            if (Ping.Status.REPLY_RECEIVED.equals(status)) {
                rttSeries.add(new TimeSeriesDataItem(
                        new FixedMillisecond(ping.getSendSystemTime().asJavaUtilDate()),
                        ping.getRtt().getValueInMilliseconds()));
            } else if (Ping.Status.NO_REPLY.equals(status)) {
                // A null value marks when a ping went unanswered without giving the point a height
                // on the RTT axis.
                noReplySeries.add(new TimeSeriesDataItem(
                        new FixedMillisecond(ping.getSendSystemTime().asJavaUtilDate()),
                        null));
            } else if (Ping.Status.SEND_FAILED.equals(status)) {
                sendFailedSeries.add(new TimeSeriesDataItem(
                        new FixedMillisecond(ping.getSendSystemTime().asJavaUtilDate()),
                        null));
            }
        }

        PingTimeSeriesCollection result = new PingTimeSeriesCollection(
                pingSession.getRemoteHost(), pingSession.getAssociationIntervals());

        // Added in this order, the series take indices 0, 1 and 2 in the collection.
        result.addSeries(rttSeries);
        result.addSeries(noReplySeries);
        result.addSeries(sendFailedSeries);

        return result;
    }

    /**
     * Testing locally and look at chart.
     */
    public static void main(String[] args) throws ValidityException, ParsingException, IOException {
        Builder builder = new Builder();
        PingSessionXmlParser pingSessionXmlParser = new PingSessionXmlParser();
        Element pingFileElement = builder.build(new File("c:/tmp/survey-0-ping.xml")).getRootElement();
        PingSession pingSession = pingSessionXmlParser.parse(pingFileElement);

        JFrame frame = new JFrame("test");
        // The last three flags turn the legend on and tooltips and URLs off.
        JFreeChart jFreeChart = ChartFactory.createTimeSeriesChart(
                "Ping", "Time", "RTT", timeSeriesCollectionFrom(pingSession), true, false, false);
        ChartPanel iperfChartContainer = new ChartPanel(jFreeChart);
        JLabel jLabel = new JLabel("Host: www.sample-host.example (203.0.113.10)");
        iperfChartContainer.add(jLabel);
        frame.getContentPane().add(iperfChartContainer);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
