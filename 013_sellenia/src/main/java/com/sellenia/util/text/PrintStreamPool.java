/*
 * Creates and caches PrintStreams for files in one directory, keyed by name prefix plus extension,
 * so repeated getOutput calls for the same name share one stream. Each stream stacks a PrintStream
 * over a BufferedOutputStream over the inner SwitchableOutputStream over a FileOutputStream, and
 * setPrinting decides whether bytes reach the file. closeAll flushes and closes everything and
 * clears both caches.
 */
package com.sellenia.util.text;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;

public class PrintStreamPool {

    class SwitchableOutputStream extends OutputStream {

        OutputStream out;

        SwitchableOutputStream(OutputStream out) {
            this.out = out;
        }

        public void write(int b) throws IOException {
            // The flag is checked when buffered bytes are flushed down, not when text is printed,
            // so output still buffered while printing was on is dropped if the flag is off at
            // flush time.
            if (printing) this.out.write(b);
        }

        public void close() throws IOException {
            this.out.close();
        }

    }

    private File dir;
    private HashMap<String, PrintStream> outputs = new HashMap<String, PrintStream>();
    private HashMap<String, File> outputFiles = new HashMap<String, File>();
    private boolean printing = true;
    private boolean initialized = false;


    public PrintStreamPool(File dir) {
        this.dir = dir;
        initialized = false;
    }

    public PrintStreamPool(String dirName) {
        this(new File(dirName));
    }

    public void setPrinting(boolean printing) {
        this.printing = printing;
    }

    public File getDirectory() {
        return this.dir;
    }


    public PrintStream getOutput(String pre) {
    	return getOutput(pre, "txt");
    }
    
    public PrintStream getOutput(String pre, String postFix) {
        
        if (!initialized) { 
            // The directory is created only once per pool, on the first request.
            if (!dir.exists()) dir.mkdirs();
            initialized = true;            
        }
        try {
            PrintStream out = this.outputs.get(pre + "." + postFix);
            if (out == null) {
            	// A backslash, or failing that a forward slash, splits the prefix into a
            	// subdirectory and a file name, e.g. getOutput("runs/a", "csv") writes
            	// dir/runs/a.csv.
            	int pos = pre.lastIndexOf('\\');	        	
            	if (pos < 0) pos = pre.lastIndexOf('/');
            	File outDir = dir;
            	File outFile;
            	if (pos >= 0) {
        			outDir = new File(dir, pre.substring(0, pos));
        			outDir.mkdirs();
        			outFile = new File(outDir, pre.substring(pos+1) + "." + postFix);
            	} else {
            	    outFile = new File(dir, pre + "." + postFix); 
            	}
                // Autoflush is on, so println and byte-array writes push buffered output down to
                // the switchable stream.
                out = new PrintStream(new BufferedOutputStream(new SwitchableOutputStream(new FileOutputStream(outFile))), true);
                outputs.put(pre + "." + postFix, out);
                outputFiles.put(pre + "." + postFix, outFile);
            }
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing is cached on failure, so a later call for the same name tries to open the
            // file again.
            return TextUtil.NON_PRINTING_STREAM;
        }
    }

    public File getOutputFile(String prefix) {
    	return getOutputFile(prefix, "txt");
    }
    
    public File getOutputFile(String prefix, String postFix) {
    	if (!outputFiles.containsKey(prefix + "." + postFix)) {
            // create file
            getOutput(prefix, postFix);
    	}
    	// If opening failed, no file was recorded for the key and null is returned.
    	return outputFiles.get(prefix + "." + postFix);
    }

    public void closeAll() {
        Iterator<PrintStream> iter = this.outputs.values().iterator();
        while (iter.hasNext()) {
        	PrintStream out = iter.next();            
            out.flush();
            out.close();
        }
        // After clearing, asking for the same name opens a new FileOutputStream, which truncates
        // the existing file.
        this.outputs.clear();
        this.outputFiles.clear();
    }

}
