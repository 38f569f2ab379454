/*
 * Writes a meta-data dump file: a 14-byte header on construction, then each MetaEntry's serialized
 * bytes in call order. Every write is flushed at once, so complete entries reach the file while
 * writing continues. Handlers for all written types must already be registered with
 * MetaTypeFactory.
 */
package com.sellenia.dump.meta;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Set;

public class MetaWriter {

    private BufferedOutputStream stream;
    
	private static final byte MAGIC[] = new byte[]{'E','M','D',0x00};

	private static final short VERSION = 2;

	/**
	 * 4 + 2 + 4 + 4 gives 14 bytes, matching the puts in writeHeader.
	 */
	private static final int HEADER_SIZE = 4 /* magic */ + 2 /* file version */ + 4 /* epeVersion */ + 4 /* order */;
    
    MetaWriter(File outputFile, int epeVersion)
    	throws IOException {
        // The order field defaults to 0.
        this(outputFile, epeVersion,0);
    }
    
    MetaWriter(File outputFile, int epeVersion, int fileNumber) throws IOException{
        
        stream = new BufferedOutputStream(new FileOutputStream(outputFile));
        stream.write(writeHeader(epeVersion, fileNumber).array());
        stream.flush();
    }
    
    public void write(MetaEntry entry) throws IOException{
        // Passes the empty set, so no element types are dropped.
        write(entry, Collections.EMPTY_SET);
    }
    
    public void write(MetaEntry entry, Set<Integer> removedElementTypes) throws IOException {
        stream.write(entry.serialize(removedElementTypes));
        stream.flush();
    }
    
    public void close() throws IOException {
        if(stream!=null){
            stream.close();
        }
    }
	
	
    
	public static void writeHeader(ByteBuffer toBuf, int pEpeVersion, int pOrder) {
        toBuf.put(MAGIC);
        toBuf.putShort(VERSION);
        toBuf.putInt(pEpeVersion);
        toBuf.putInt(pOrder);
	}
	
    /**
     * The buffer is exactly HEADER_SIZE bytes, so its backing array holds precisely the header the
     * constructor writes.
     */
    public static ByteBuffer writeHeader(int pEpeVersion, int pOrder) {
        ByteBuffer ret = ByteBuffer.allocate(HEADER_SIZE);
        writeHeader(ret,pEpeVersion,pOrder);
        ret.flip();
        return ret;
    }
}
