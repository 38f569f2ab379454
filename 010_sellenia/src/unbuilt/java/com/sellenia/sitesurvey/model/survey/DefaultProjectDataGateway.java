/*
 * Implements the gateway over a BinaryStore, wrapping each survey id in an ID. The algorithm
 * version is the leading UTF string of the stored statistics stream.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.entity.ID;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultProjectDataGateway implements ProjectDataGateway {
    
    private final BinaryStore binaryStore;

    public DefaultProjectDataGateway(BinaryStore binaryStore) {
        this.binaryStore = binaryStore;
    }

    @Override
    public boolean hasValidSignalStatistics(long surveyId, String version) {
        // Calling equals on the argument makes an unreadable or missing stored version (null) give
        // false; the argument itself must be non-null.
        return version.equals(getSignalStatisticsAlgorithmVersion(surveyId));
    }

    @Override
    public String getSignalStatisticsAlgorithmVersion(long surveyId) {
        String version = null;
        try {
            DataInputStream inputStream = new DataInputStream(openSignalStatisticsInputStream(surveyId));
            try {
                // readUTF expects a two-byte length followed by modified UTF-8, so writers must
                // start the stream with writeUTF.
                version = inputStream.readUTF();
            }
            finally {
                // Closing in finally releases the store stream even when readUTF throws.
                inputStream.close();
            }
        }
        catch (IOException exceptionIgnored) {
            // Any read failure or missing record collapses to null, indistinguishable to callers.
            return null;
        } catch (RecordNotFoundException exceptionIgnored) {
            return null;
        }
        return version;
    }

    @Override
    public OutputStream openSignalStatisticsOutputStream(long surveyId) throws IOException {
        return binaryStore.openSignalStatisticsOutputStream(new ID(surveyId));
    }

    @Override
    public InputStream openSignalStatisticsInputStream(long surveyId) throws IOException, RecordNotFoundException {
        return this.binaryStore.openSignalStatisticsInputStream(new ID(surveyId));
    }
    
}
