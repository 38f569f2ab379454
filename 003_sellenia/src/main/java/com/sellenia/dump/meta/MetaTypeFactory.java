/*
 * Keeps one static registry from type code to element handler, shared by every MetaEntry, reader
 * and writer in the process. Each factory method first registers the handlers its loader supplies
 * and only then builds the reader or writer. A handler whose getType() is already present replaces
 * the earlier one, and no method removes handlers.
 */
package com.sellenia.dump.meta;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MetaTypeFactory {

    static HashMap<Integer, MetaDataElementHandler> metaElementHandlers=new HashMap<Integer, MetaDataElementHandler>();

	public static MetaReader singleFileReader(String pFileName,  MetaTypeLoader typeLoader)
    	throws FileNotFoundException {
        
        loadHandlers(typeLoader.loadTypes());
        // Handlers are registered before the file is opened, so they stay registered even when
        // this throws FileNotFoundException.
        FileInputStream in = new FileInputStream(pFileName);
        return new MetaReader(in);
    }
    
    public static MetaReader multipleFileReader(String pFileNamePrefix, MetaTypeLoader typeLoader){
        loadHandlers(typeLoader.loadTypes());
        return new MetaReader(pFileNamePrefix);
    }
    
    public static MetaWriter createWriter(File outputFile, int epeVersion, MetaTypeLoader typeLoader) 
    	throws IOException {
    	
        loadHandlers(typeLoader.loadTypes());
        return new MetaWriter(outputFile, epeVersion);
    }
		    
    
    public static void registerMetaDataElementHandler(MetaDataElementHandler handler){
        metaElementHandlers.put(handler.getType(), handler);
    }

    public static MetaDataElementHandler getHandler(int type){
        return metaElementHandlers.get(type);
    }
	
	private static void loadHandlers(List<MetaDataElementHandler> handlers){
		if(handlers!=null){
			for (MetaDataElementHandler h : handlers) {
				registerMetaDataElementHandler(h);
			}
		}
	}
}
