/*
 * Opens meta-data for reading, either from a given stream or from files found by a name prefix,
 * and hands out an iterator over their entries. With a prefix, the name is built from the prefix
 * and the "meta" appendix and read through the multi-file iterator; otherwise the single stream is
 * read. readEpeVersion reads only the header of one file.
 */
package com.sellenia.dump.meta;

import com.sellenia.dump.DumpHeader;
import com.sellenia.dump.MultipleFileEntryReaderIterator;
import com.sellenia.dump.SingleStreamEntryReaderIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MetaReader{

    private final String mFileNamePrefix;
    private InputStream mMetaStream;

    static final String METADATA_FILE_NAME_APPENDIX="meta";

    MetaReader(String pFileNamePrefix){
        mFileNamePrefix=pFileNamePrefix;
        mMetaStream=null;
    }

    MetaReader(InputStream pMetaStream){
        mFileNamePrefix=null;
        mMetaStream=pMetaStream;
    }

    /**
     * With prefix "dump/run1" and "/" as separator the result is "dump/run1.meta"; a prefix that
     * is empty or ends in the separator gets no dot, and a null prefix yields just "meta".
     */
    private static String appendTypeToPrefix(String pPrefix, String pType){
        // pType is one of METADATA_FILE_NAME_APPENDIX etc.
        if(pPrefix==null){
            return pType;
        } else if(pPrefix.equals("")||pPrefix.endsWith(File.separator)){
            return pPrefix+pType;
        } else {
            return pPrefix+"."+pType;
        }
    }

    public MetaEntryIterator metaIterator() 
    	throws IOException {
        if (mFileNamePrefix!=null) {
            return new MetaEntryIterator(new MultipleFileEntryReaderIterator<MetaEntry, MetaEntryReader>(MetaEntryReader.class,
                    appendTypeToPrefix(mFileNamePrefix,METADATA_FILE_NAME_APPENDIX)));
        } else {
            return new MetaEntryIterator(new SingleStreamEntryReaderIterator<MetaEntry,MetaEntryReader>(MetaEntryReader.class,mMetaStream));
        }
    }
    
    static int readEpeVersion(String fileName)
        throws IOException
    {   int version = 0;

        if (fileName!=null) {
            FileInputStream in = new FileInputStream(fileName);
            DumpHeader header = new MetaEntryReader(in).readHeader();
            version = header.getEpeVersion();
            in.close();
        }

        return version;
    }
}
