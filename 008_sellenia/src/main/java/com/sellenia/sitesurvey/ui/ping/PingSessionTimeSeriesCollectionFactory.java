/*
 * Turns a recorded ping session into a JFreeChart time-series collection with one series per ping
 * outcome. Answered pings give RTT points, while unanswered and failed sends give value-less
 * points, all placed at their send time. The result also carries the session's remote host and
 * association intervals for PingTimeSeriesCollection users. The main method parses one session
 * from XML and shows the collection in a time-series chart window.
 */
package com.sellenia.sitesurvey.ui.ping;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.project.reader.PingSessionXmlParser;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import nu.xom.Builder;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

public class PingSessionTimeSeriesCollectionFactory {

	/**
	 * Series keys; PingTimeSeriesCollection finds its no-reply and send-failed series by these
	 * same strings, so renaming one changes what those getters find.
	 */
	public static final String SEND_FAILED_SERIES_KEY = "SEND_FAILED";
	public static final String NO_REPLY_SERIES_KEY = "NO_REPLY";
	public static final String RTT_SERIES_KEY = "RTT";

	public static PingTimeSeriesCollection timeSeriesCollectionFrom(PingSession pingSession) {
		// A null session gives a collection with no series at all, which containsPingData reports
		// as false.
		if (pingSession.isNull()) {
			return PingTimeSeriesCollection.createEmpty();
		}
		TimeSeries successSeries = new TimeSeries(RTT_SERIES_KEY);
		TimeSeries noAckSeries = new TimeSeries(NO_REPLY_SERIES_KEY);
		TimeSeries sendFailedSeries = new TimeSeries(SEND_FAILED_SERIES_KEY);
		// Each ping goes into at most one series, chosen by status; any other status is skipped.
		for (Ping each : Elements.of(pingSession.getPings())) {
			Ping.Status status = each.getStatus();
			if (Ping.Status.REPLY_RECEIVED.equals(status)) {
				// x is the send time as a fixed millisecond, y the RTT in milliseconds, so a ping
				// sent at 12:00:00.250 with a 30 ms RTT plots at that instant with height 30; two
				// answered pings sent in the same millisecond would make TimeSeries.add throw, as
				// duplicate periods are rejected.
				successSeries.add(new TimeSeriesDataItem(new FixedMillisecond(each.getSendSystemTime()
						.asJavaUtilDate()), each.getRtt().getValueInMilliseconds()));
			} else if (Ping.Status.NO_REPLY.equals(status)) {
				// A null y marks when the event happened without giving it a height.
				noAckSeries.add(new TimeSeriesDataItem(new FixedMillisecond(each.getSendSystemTime()
						.asJavaUtilDate()), null));
			} else if (Ping.Status.SEND_FAILED.equals(status)) {
				sendFailedSeries.add(new TimeSeriesDataItem(new FixedMillisecond(each.getSendSystemTime()
						.asJavaUtilDate()), null));
			}
		}
		PingTimeSeriesCollection result = new PingTimeSeriesCollection(pingSession.getRemoteHost(),
				pingSession.getAssociationIntervals());
		// All three series are added even when empty, so any non-null session yields three series
		// and containsPingData is true even with no pings; RTT is series 0, no-reply 1,
		// send-failed 2.
		result.addSeries(successSeries);
		result.addSeries(noAckSeries);
		result.addSeries(sendFailedSeries);
		return result;
	}

	/**
	 * Demo entry point: reads one session from a local XML file, builds a chart with a legend but
	 * no tooltips or URLs, and exits the JVM when the window closes.
	 */
	public static void main(String[] args) throws ValidityException, ParsingException, IOException {
		Builder builder = new Builder();
		PingSessionXmlParser parser = new PingSessionXmlParser();
		PingSession pingSession = parser.parse(builder.build(new File("c:/tmp/survey-0-ping.xml")).getRootElement());

		JFrame frame = new JFrame("test");
		JFreeChart chart = ChartFactory.createTimeSeriesChart("Ping", "Time", "RTT",
				timeSeriesCollectionFrom(pingSession), true, false, false);
		ChartPanel chartPanel = new ChartPanel(chart);
		// This label text is fixed, not read from the parsed session.
		chartPanel.add(new JLabel("Host: ping.example (203.0.113.73)"));
		frame.getContentPane().add(chartPanel);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

}
