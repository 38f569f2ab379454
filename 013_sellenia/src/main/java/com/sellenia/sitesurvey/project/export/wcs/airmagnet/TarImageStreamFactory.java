/*
 * Copies the tar entry that is current at construction into memory. Each create call then returns
 * a new stream over those bytes, so an image can be reread after the tar has moved to later
 * entries.
 */
package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

import com.sellenia.commons.data.ByteData;
import com.sellenia.survey.image.InputStreamFactory;

import java.io.IOException;
import java.io.InputStream;

import org.xeustechnologies.jtar.TarInputStream;

class TarImageStreamFactory implements InputStreamFactory {
    
    private final ByteData data;
    final TarInputStream tarStream;

    /**
     * Reads the current tar entry completely into memory and serves it from there.
     */
    TarImageStreamFactory(TarInputStream tarStream) throws IOException {
        this.tarStream = tarStream;
        // This read consumes the entry's data from the shared tar, so only one factory can be
        // built per entry.
        this.data = ByteData.read(this.tarStream);
    }
    @Override
    public InputStream create() {
        return data.inputStream();
    }
    
    

}
