/*
 * Sorts survey signal samples into correlation buckets and then reports on them. The constructor
 * builds three summary buckets (all channels, the 2.4 GHz band and the 5 GHz band), one bucket per
 * channel in ascending order, and one bucket per named reference quantity. It registers each
 * bucket in allStats and also in the band or radio list it belongs to. Each bucket's filter is a
 * set of four predicates: channel, quantity ID, radio and a fourth argument. Once the buckets hold
 * data, publishResults passes the non-empty ones to a consumer, prints summaries to stderr and, if
 * a stream pool is given, writes plot data and load scripts.
 */
package com.sellenia.survey.signal.analysis;

import com.sellenia.modelservice.ScanningDevice;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.util.text.TextUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.x.ec;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

class StatisticsWorkspace {
	/**
	 * allStats is a HashSet, so the print and file loop in publishResults visits buckets in no
	 * fixed order; only the lists below fix the publish order.
	 */
	Set<EsxSurveyDataStatisticsWorkspaceImp> allStats = new HashSet<EsxSurveyDataStatisticsWorkspaceImp>();
	List<EsxSurveyDataStatisticsWorkspaceImp> chStats2G = new ArrayList<EsxSurveyDataStatisticsWorkspaceImp>();
	List<EsxSurveyDataStatisticsWorkspaceImp> chStats5G = new ArrayList<EsxSurveyDataStatisticsWorkspaceImp>();
	List<EsxSurveyDataStatisticsWorkspaceImp> radioStats = new ArrayList<EsxSurveyDataStatisticsWorkspaceImp>();
	/**
	 * Every one of its predicates accepts anything, so every sample counts toward this bucket.
	 */
	EsxSurveyDataStatisticsWorkspaceImp summaryStats = new EsxSurveyDataStatisticsWorkspaceImp("all",
			i->true, qid->true, wr->true,
			px->true);
	/**
	 * The channel number is mapped with Channel.fromNumber and tested against the 2.4 GHz band;
	 * the 5 GHz summary below works the same way.
	 */
	EsxSurveyDataStatisticsWorkspaceImp summaryStats2G = new EsxSurveyDataStatisticsWorkspaceImp("all2G",
			i->FrequencyBand.TWO.contains(Channel.fromNumber(i)), qid->true, wr->true,
			px->true);
	EsxSurveyDataStatisticsWorkspaceImp summaryStats5G = new EsxSurveyDataStatisticsWorkspaceImp("all5G",
			i->FrequencyBand.FIVE.contains(Channel.fromNumber(i)), qid->true, wr->true,
			px->true);

	public StatisticsWorkspace(Set<Integer> channels,
			Map<QuantityID, Integer> quantityIds,
			Map<QuantityID, WifiRadio> radiosByQuantity,
			EsxSurveyDataCorrelationAnalyzerImp.QuantityIdMapper quantityIdMapper,
			AccessPointRepository repository) {
		allStats.add(summaryStats);
		allStats.add(summaryStats2G);
		allStats.add(summaryStats5G);
		// Copying and sorting creates per-channel buckets in ascending order, so they are
		// published in that order; for example {36, 1, 6} gives ch1, ch6, ch36.
		List<Integer> chs = new ArrayList<>(channels);
		Collections.sort(chs);
		for(Integer i:chs) {
			EsxSurveyDataStatisticsWorkspaceImp newStats = new EsxSurveyDataStatisticsWorkspaceImp("ch" + i,
					c->c.equals(i), qid->true, wr->true,
					px->true);
			allStats.add(newStats);
			// A channel in neither band still gets a bucket in allStats, but it is never published
			// on its own and never appears in the channel summary scripts.
			if(FrequencyBand.TWO.contains(Channel.fromNumber(i))) {
				chStats2G.add(newStats);
			} else if(FrequencyBand.FIVE.contains(Channel.fromNumber(i))) {
				chStats5G.add(newStats);
			}
		}

		for(Map.Entry<QuantityID,Integer> qid:quantityIds.entrySet()) {
			// Only reference quantities that also have a radio name get a per-radio bucket.
			if(!quantityIdMapper.isReferenceQuantity(qid.getKey())) {
				continue;
			}
			String radioName = quantityIdMapper.getNameRadioQid(qid.getKey());
			WifiRadio radio = radiosByQuantity.get(qid.getKey());
			if(radioName == null) {
				continue;
			}
			// The identifier joins the radio name and the quantity's integer from the map, e.g.
			// "ap1" and 3 give "ap1-3"; the bucket matches only this quantity ID and this radio.
			EsxSurveyDataStatisticsWorkspaceImp newStats = new EsxSurveyDataStatisticsWorkspaceImp(radioName + "-" + qid.getValue(),
					i->true, qidLambda->qidLambda.equals(qid.getKey()), wr->wr.equals(radio),
					px->true);
			allStats.add(newStats);
			radioStats.add(newStats);
		}
		System.err.println("We have " + allStats.size() + " statistics");
	}

	/**
	 * The result labels every printed line and output file name; an absent device yields
	 * "simulated".
	 */
	public static String mac(Optional<ScanningDevice> optDev) {
		if(optDev.isPresent()) {
			return optDev.get().getMac();
		} else {
			return "simulated";
		}
	}
	
	/**
	 * Publishes the overall summary first, even when it is empty, then the non-empty band
	 * summaries, 2.4 GHz channels, 5 GHz channels and radio buckets. It then prints and writes
	 * files per bucket, writes the band summary scripts and clears lastVisualized last.
	 */
	public void publishResults(Consumer<EsxSurveyDataStatisticsWorkspace> publisher, ec refData, Optional<ScanningDevice> testDevice,
			String quantityName, AtomicReference<String> lastVisualized, Optional<PrintStreamPool> streamPool) {
		publisher.accept(summaryStats);
		if(!summaryStats2G.isEmpty()) {
			publisher.accept(summaryStats2G);
		}
		if(!summaryStats5G.isEmpty()) {
			publisher.accept(summaryStats5G);
		}
		for(EsxSurveyDataStatisticsWorkspaceImp ws:chStats2G) {
			if(ws.isEmpty()) {
				continue;
			}
			publisher.accept(ws);
		}
		for(EsxSurveyDataStatisticsWorkspaceImp ws:chStats5G) {
			if(ws.isEmpty()) {
				continue;
			}
			publisher.accept(ws);
		}
		for(EsxSurveyDataStatisticsWorkspaceImp ws:radioStats) {
			if(ws.isEmpty()) {
				continue;
			}
			publisher.accept(ws);
		}
		//Then print everything
		for(EsxSurveyDataStatisticsWorkspaceImp ws:allStats) {
			if(ws.isEmpty()) {
				continue;
			}
			// Only buckets whose isAll() returns true get the console summary; file output below
			// applies to every non-empty bucket.
			if(ws.isAll()) {
				DecimalFormat df = TextUtil.getDecimalFormat(2);
				System.err.println( ws.ident + ":" + mac(testDevice) + " r:" + ws.getCorrelation() + " rms:" + ws.getRMS());
				// The percentages are relative to the total signal count; e.g. 150 samples seen by
				// both of 200 in total prints 75.00.
				double bothP = 100.0 * ws.getNumberOfSignalsBoth() / ws.getTotalSignalCount();
				double refNAP = 100.0 * ws.getNumberOfNAReference() / ws.getTotalSignalCount();
				double dutNAP = 100.0 * ws.getNumberOfNADevice() / ws.getTotalSignalCount();
				System.err.println( "Total:" + ws.getTotalSignalCount() + 
						" both:" + ws.getNumberOfSignalsBoth() + "(" + df.format(bothP) + "%)" +
						" Not Available " + mac(testDevice) + ":" + ws.getNumberOfNADevice() + "(" + df.format(dutNAP) + "%)" +
						" reference:" + ws.getNumberOfNAReference() + "(" + df.format(refNAP) + "%)");
				System.err.print("Function:");
				// Prints one percentile=value pair per histogram point, comma-separated, each with
				// two decimals.
				ws.forEachHistogramPercentile((p,v)->System.err.print(df.format(p)+"="+df.format(v)+","));
				System.err.println();
			}
			streamPool.ifPresent(str->{
				//Draw scatter plot
				String fOut1 = TextUtil.makeValidFilename("correlation-graph-" + mac(testDevice) + "-" + ws.ident);
				ws.toScatterPlot(str.getOutput(fOut1));
				//Draw histogram function
				String fOut2 = TextUtil.makeValidFilename("correlation-function-" + mac(testDevice) + "-" + ws.ident);
				ws.toFunctionPlot(str.getOutput(fOut2));
				
				//Draw scatter plots missing signals
				String na1 = TextUtil.makeValidFilename("reference-na-" + mac(testDevice) + "-" + ws.ident);
				// -100.0 matches the lower bound of the axis ranges written into the load script.
				ws.toReferenceNAScatterPlot(str.getOutput(na1),-100.0);
				String na2 = TextUtil.makeValidFilename("test-na-" + mac(testDevice) + "-" + ws.ident);
				ws.toDeviceNAScatterPlot(str.getOutput(na2),-100.0);
				
				//Script load
				PrintStream loadScript = str.getOutput("load-" + fOut1);
				loadScript.println("set title 'Signal correlation'");
				loadScript.println("set xlabel 'Signal " + quantityName.toString() + "'");
				loadScript.println("set ylabel 'Signal " + mac(testDevice) + "'");
				loadScript.println("set xrange [-100.0:0.0]");
				loadScript.println("set yrange [-100.0:0.0]");
				loadScript.println("set grid");
				// "plot x" draws the identity line y = x as the line of perfect agreement; each
				// replot then overlays one data file on it.
				loadScript.println("plot x");
				loadScript.println("replot '" + fOut1 + ".txt'");
				loadScript.println("replot '" + fOut2 + ".txt' w lp");
				loadScript.println("replot '" + na1 + ".txt'");
				loadScript.println("replot '" + na2 + ".txt'");
				
				//Draw signal value map for devices
				ws.toMapPlot(str.getOutput(TextUtil.makeValidFilename("signal-value-" + mac(testDevice) + "-" + ws.ident)));
				// The reference map is written only while lastVisualized holds a name; this method
				// resets it to null at the end.
				if(lastVisualized.get()!=null) {
					ws.toMapPlotReference(str.getOutput(TextUtil.makeValidFilename("signal-value-" + lastVisualized.get() + "-" + ws.ident)));
				}
				
				//Pr(NA) vs X
				String refNA = TextUtil.makeValidFilename("reference-naprob-xref-" + mac(testDevice) + "-" + ws.ident);
				// Scales the histogram in place by 1 / refData.a_3().size(); e.g. a size of 50
				// multiplies each count by 0.02. The same factor is used for all four histograms.
				ws.xRefReferenceNAProbBothHist.scale(1.0/refData.a_3().size());
				ws.xRefReferenceNAProbBothHist.printCounts(str.getOutput(refNA));
				String devNA = TextUtil.makeValidFilename("test-naprob-xref-" + mac(testDevice) + "-" + ws.ident);
				ws.xRefTestNAProbBothHist.scale(1.0/refData.a_3().size());
				ws.xRefTestNAProbBothHist.printCounts(str.getOutput(devNA));
				
				//Pr(NA) vs X
				String refNA2 = TextUtil.makeValidFilename("reference-naprob-xtest-" + mac(testDevice) + "-" + ws.ident);
				ws.xTestReferenceNAProbBothHist.scale(1.0/refData.a_3().size());
				ws.xTestReferenceNAProbBothHist.printCounts(str.getOutput(refNA2));
				String devNA2 = TextUtil.makeValidFilename("test-naprob-xtest-" + mac(testDevice) + "-" + ws.ident);
				ws.xTestTestNAProbBothHist.scale(1.0/refData.a_3().size());
				ws.xTestTestNAProbBothHist.printCounts(str.getOutput(devNA2));
				
			});
		}
		// Writes one script per band: the band summary function drawn as a thick line, then each
		// non-empty channel's function. Both scripts are written whenever a pool is present, even
		// for an empty band.
		streamPool.ifPresent(str->{
			//Channel summary load scripts
			PrintStream groupLoad2G = str.getOutput("load-ch-summary2G-" + TextUtil.makeValidFilename(mac(testDevice)));
			groupLoad2G.println("set title 'Signal correlation channel summary 2.4GHz'");
			groupLoad2G.println("set xlabel 'Signal " + quantityName.toString() + "'");
			groupLoad2G.println("set ylabel 'Signal " + mac(testDevice) + "'");
			groupLoad2G.println("set xrange [-100.0:0.0]");
			groupLoad2G.println("set yrange [-100.0:0.0]");
			groupLoad2G.println("set grid");
			groupLoad2G.println("plot x");
			groupLoad2G.println("replot '" + TextUtil.makeValidFilename("correlation-function-" + mac(testDevice) + "-" + summaryStats2G.ident) + ".txt' lw 5 w l");
			for(EsxSurveyDataStatisticsWorkspaceImp ws:chStats2G) {
				if(ws.isEmpty()) {
					continue;
				}
				groupLoad2G.println("replot '" + TextUtil.makeValidFilename("correlation-function-" + mac(testDevice) + "-" + ws.ident) + ".txt' w lp");
			}
			PrintStream groupLoad5G = str.getOutput("load-ch-summary5G-" + TextUtil.makeValidFilename(mac(testDevice)));
			groupLoad5G.println("set title 'Signal correlation channel summary 5GHz'");
			groupLoad5G.println("set xlabel 'Signal " + quantityName.toString() + "'");
			groupLoad5G.println("set ylabel 'Signal " + mac(testDevice) + "'");
			groupLoad5G.println("set xrange [-100.0:0.0]");
			groupLoad5G.println("set yrange [-100.0:0.0]");
			groupLoad5G.println("set grid");
			groupLoad5G.println("plot x");
			groupLoad5G.println("replot '" + TextUtil.makeValidFilename("correlation-function-" + mac(testDevice) + "-" + summaryStats5G.ident) + ".txt' lw 5 w l");
			for(EsxSurveyDataStatisticsWorkspaceImp ws:chStats5G) {
				if(ws.isEmpty()) {
					continue;
				}
				groupLoad5G.println("replot '" + TextUtil.makeValidFilename("correlation-function-" + mac(testDevice) + "-" + ws.ident) + ".txt' w lp");
			}
		});
		// Clearing it after all output means a stored name is used for at most one round of
		// reference map plots.
		lastVisualized.set(null);
	}
}
