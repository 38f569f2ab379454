/*
 * Benchmarks prediction normalization providers by pushing the same random RSSI samples through
 * each provider's normalize and reverse-normalize functions. main builds 10000 samples on random
 * known channels. For each of four providers it then runs an untimed warmup, a timed run and a
 * round-trip check, in that order, all sharing the same sample arrays. Timings and error counts go
 * to standard error, followed by how many samples landed on each known channel.
 */
package com.sellenia.rssinormalization.prediction;

import com.sellenia.util.Counter;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

public class PredictionNormalizationPerformanceTester {
    private PredictionNormalizationProvider provider;
    /**
     * Holds the round-trip result for each sample index from the most recent pass; it is sized to
     * inputValues.
     */
    private final double[] testResult;
    private final int numWarmupWrites;
    private final int numTestWrites;
    /**
     * channels and inputValues are parallel arrays where index i of each describes one sample, so
     * channels must be at least as long as inputValues.
     */
    private NextGenerationRadioChannel[] channels;
    private double[] inputValues;
    private String name;

    private PredictionNormalizationPerformanceTester(String name,
                                                     PredictionNormalizationProvider provider,
                                                     int numWarmupWrites,
                                                     int numTestWrites,
                                                     NextGenerationRadioChannel[] channels,
                                                     double[] inputValues) {
        this.name = name;
        this.provider = provider;
        this.numWarmupWrites = numWarmupWrites;
        this.numTestWrites = numTestWrites;
        this.channels = channels;
        this.inputValues = inputValues;
        this.testResult = new double[inputValues.length];
    }


    /**
     * Does the same work as the timed run without measuring it, so one-time costs fall outside the
     * measurement; runTest overwrites its results.
     */
    public void runWarmup() {
        runTest(numWarmupWrites);
    }

    public void runTest() {
        // Clears the results before timing so that checkResults sees only values written by this
        // run.
        Arrays.fill(testResult, Double.NaN);
        long t1 = System.nanoTime();
        runTest(numTestWrites);
        long t2 = System.nanoTime();
        double timeSec = (t2 - t1) / 1e9;
        // Each pass handles every sample once, so the defaults give 1000 * 10000 = 10,000,000
        // operations, and operPerSec divides that by the elapsed seconds.
        double numberOfWrites = numTestWrites * this.inputValues.length;
        double operPerSec = numberOfWrites / timeSec;
        System.err.println(name + " test took " + timeSec + " sec speed:" + operPerSec + "oper/s");

    }

    private void runTest(int numWrites) {
        // The provider is asked for fresh functions on every call, so building the function set is
        // part of the timed cost.
        RssiConversionFunctionSet functions = provider.getPredictionNormalizationFunctions();
        RssiConversionFunctionSet.RssiNormalizationFunction normFunc = functions.getNormalizationFunction();
        RssiConversionFunctionSet.RssiReverseNormalizationFunction reverseFunc = functions.getReverseNormalizationFunction();
        // The outer loop repeats the whole sample set numWrites times; each pass overwrites
        // testResult, so only the last pass is kept.
        for (int index = 0; index < numWrites; index++)
            for (int i = 0; i < inputValues.length; i++) {
                double inputRssi = inputValues[i];
                NextGenerationRadioChannel channel = channels[i];
                double normalizedValue = normFunc.normalizeRssi(channel, inputRssi);
                double reverseNormalizedValue = reverseFunc.reverseNormalizeRssi(channel, normalizedValue);
                testResult[i] = reverseNormalizedValue;
            }
    }

    /**
     * Counts samples whose reverse-normalized value differs from the input by more than 0.001; a
     * provider that round-trips every sample exactly returns 0.
     */
    private int checkResults() {
        Counter errorCounter = new Counter();
        for (int i = 0; i < inputValues.length; i++) {
            double inputRssi = inputValues[i];
            double outputRssi = testResult[i];
            double delta = Math.abs(outputRssi - inputRssi);
            // The tolerance absorbs floating-point drift from adding and then removing an offset.
            if (delta > 1e-3) {
                errorCounter.update(1);
            }
        }
        System.err.println("errors:" + errorCounter.getValue());

        return errorCounter.getValue();
    }

    public static void main(String[] args) {
        FileBasedChannelPredictionNormalizationProvider fileChannelBasedProvider = new FileBasedChannelPredictionNormalizationProvider();
        PredictionNormalizationProvider fileBasedRangeProvider = new FileBasedRangePredictionNormalizationProvider();
        PredictionNormalizationProvider threeOffsetProvider = new ThreeOffsetPredictionNormalizationProvider();
        PredictionNormalizationProvider noProvider = new NoPredictionNormalizationProvider();

        // These set the number of samples, the timed passes and the untimed warmup passes used for
        // every provider.
        int dataSize = 10000;
        int numTestWrites = 1000;
        int numWarmupWrites = 5;

        List<NextGenerationRadioChannel> channelList =
                ChannelSet.KNOWN_CHANNELS
                        .asCollection()
                        .stream()
                        .map(ch -> new NextGenerationRadioChannel(ch))
                        .collect(Collectors.toList());
        int numChannels = channelList.size();
        double minSignal = -100.0;
        double maxSignal = -20.0;
        double signalDelta = maxSignal - minSignal;
        // The generator is unseeded, so samples and channel picks differ between runs.
        Random random = new Random();
        double[] testData = new double[dataSize];
        NextGenerationRadioChannel[] testChannels = new NextGenerationRadioChannel[dataSize];
        for (int i = 0; i < testData.length; i++) {
            NextGenerationRadioChannel channel = channelList.get(random.nextInt(numChannels));
            // nextDouble lies in [0, 1), so each RSSI falls in [-100, -20).
            double rssi = minSignal + random.nextDouble() * signalDelta;
            testData[i] = rssi;
            testChannels[i] = channel;
        }
        List<PredictionNormalizationPerformanceTester> testerList =
                Arrays.asList(
                        new PredictionNormalizationPerformanceTester("identity",
                                                                     noProvider,
                                                                     numWarmupWrites,
                                                                     numTestWrites,
                                                                     testChannels,
                                                                     testData),
                        new PredictionNormalizationPerformanceTester("threeOffset",
                                                                     threeOffsetProvider,
                                                                     numWarmupWrites,
                                                                     numTestWrites,
                                                                     testChannels,
                                                                     testData),
                        new PredictionNormalizationPerformanceTester("fileBasedRange",
                                                                     fileBasedRangeProvider,
                                                                     numWarmupWrites,
                                                                     numTestWrites,
                                                                     testChannels,
                                                                     testData),
                        new PredictionNormalizationPerformanceTester("fileChannelBased",
                                                                     fileChannelBasedProvider,
                                                                     numWarmupWrites,
                                                                     numTestWrites,
                                                                     testChannels,
                                                                     testData));
        // Each tester finishes its warmup, timing and check before the next one starts, and all of
        // them reuse the same samples.
        testerList.forEach(tester -> {
            tester.runWarmup();
            tester.runTest();
            tester.checkResults();
        });

        // Tallies how many samples used each channel to show how the random picks spread.
        Map<NextGenerationRadioChannel, Counter> chCounterMap = new HashMap<>();
        for (int i = 0; i < testChannels.length; i++) {
            NextGenerationRadioChannel ch = testChannels[i];
            chCounterMap.computeIfAbsent(ch, t -> new Counter()).update(1);
        }

        Channel.KNOWN_CHANNELS.forEach(ch -> {
            NextGenerationRadioChannel ngChannel = new NextGenerationRadioChannel(ch);
            // The lookup uses a new wrapper object, so it finds the tally only through the
            // wrapper's equals and hashCode.
            System.err.println("ch:"+ ch + " count:"+ chCounterMap.get(ngChannel).getValue());
        });


    }
}
