/*
 * Loads the prediction offsets lazily. get parses the resource on its first call and keeps the
 * result for the life of the class, and every later call returns the same
 * PredictionNormalizationData.
 */
package com.sellenia.rssinormalization.prediction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Reads the prediction offsets from the classpath resource {@value #RESOURCE}: one line per channel,
 * {@code <band> <channel number> <offset dB>} (band as in FrequencyBand, "2.4" or "5"); '#' starts a
 * comment. Read once; a missing or broken file gives no offsets.
 */
public final class PredictionNormalizationLoader {

    static final String RESOURCE = "/prediction_normalization.txt";

    private static final Logger logger = Logger.getLogger(PredictionNormalizationLoader.class);

    /**
     * Null until the first get; an empty result is kept as well, so a missing file is not looked
     * for again.
     */
    private static PredictionNormalizationData data;

    private PredictionNormalizationLoader() {
    }

    public static synchronized PredictionNormalizationData get() {
        if (data == null) {
            data = load();
        }
        return data;
    }

    private static PredictionNormalizationData load() {
        PredictionNormalizationData result = new PredictionNormalizationData();
        // try-with-resources closes the stream on every path, including the early return and the
        // exception.
        try (InputStream in = PredictionNormalizationLoader.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                logger.warn("No prediction normalization data " + RESOURCE);
                return result;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                int comment = line.indexOf('#');
                // Example: "5 36 -2.5 # UNII-1" is cut at '#', trimmed and split on whitespace
                // into {"5", "36", "-2.5"}; a blank line gives {""}.
                String[] fields = (comment >= 0 ? line.substring(0, comment) : line).trim().split("\\s+");
                // Lines with any other field count, such as blank or comment-only lines, are
                // skipped without a warning.
                if (fields.length == 3) {
                    result.add(fields[0], Integer.parseInt(fields[1]), Double.parseDouble(fields[2]));
                }
            }
        } catch (IOException | NumberFormatException e) {
            logger.warn("Cannot read prediction normalization data " + RESOURCE, e);
            // One unparsable number discards the whole file, so offsets already read from earlier
            // lines are not used.
            return new PredictionNormalizationData();
        }
        return result;
    }
}
