/*
 * Parses meta-data entries from a stream in the layout MetaEntry.serialize writes, after a header
 * checked against the same magic bytes MetaWriter writes.
 */
package com.sellenia.dump.meta;

import com.sellenia.dump.AbstractEntryReader;
import com.sellenia.dump.DumpHeader;

import java.io.IOException;
import java.io.InputStream;

public class MetaEntryReader extends AbstractEntryReader<MetaEntry> {

    private final static byte MAGIC[] = new byte[]{'E','M','D',0x00};
    
    public MetaEntryReader(InputStream pStream) {
        super(pStream);
    }
    
    public DumpHeader readHeader() throws IOException {
        return readDumpHeader(MAGIC);
    }

    /**
     * Returns null whenever a read fails, whether at the timestamp and count block or midway
     * through an element, so a truncated trailing entry is dropped rather than returned partly
     * filled.
     */
    public MetaEntry readNextEntry() throws IOException{
        
        // Read timestamp and number of elements
        if(!readBytes(12)){
            return null;
        }
        long timestamp = mBuf.getLong();
        int elementCount = mBuf.getInt();
        
        MetaEntry metaEntry = new MetaEntry(timestamp);
        
        for(int i=0;i<elementCount;i++){
            if(!readBytes(8)){
                return null;
            }
            int type = mBuf.getInt();
            int length = mBuf.getInt();
            if(!readBytes(length)){
                return null;
            }
            // Types with no registered handler are skipped by their recorded length, so files
            // holding extra types still parse; known elements are stored under the handler's own
            // type.
            MetaDataElementHandler handler = MetaTypeFactory.getHandler(type);
            if(handler!=null){
                Object element = handler.deserialize(type, length, mBuf);
                metaEntry.add(handler.getType(), element);
            }
            else{
                // Skip unknown element
                mBuf.position(mBuf.position()+length);
            }
        }
        return metaEntry;
    }


}
