/*
 * Hands out one PrintStreamPool per subdirectory of a base directory, creating each pool lazily
 * and caching it by name, with the ROOT key standing for the base directory itself; closeAll
 * closes the streams of every pool created so far.
 */
package com.sellenia.util.text;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MultiDirPrintStreamPool {

    private static final String ROOT = "__root__";

    private File dir;
    private Map<String, PrintStreamPool> poolMap = new HashMap<String, PrintStreamPool>();


    public MultiDirPrintStreamPool(File dir) {
        this.dir = dir;
    }


    public File getDir() {
        return this.dir;
    }

    public MultiDirPrintStreamPool(String dirName) {
        this(new File(dirName));
    }

    public PrintStreamPool getPool() {
        return getPool(ROOT);
    }

    public PrintStreamPool getPool(String subDir) {
        // A null name yields null instead of a pool, and the literal name __root__ also maps to
        // the base directory.
        if (subDir == null) return null;
        PrintStreamPool pool = this.poolMap.get(subDir);
        if (pool != null) return pool;
        File subDirFile = null;
        if (ROOT.equals(subDir)) {
            subDirFile = this.dir;
        } else {
            subDirFile = new File(this.dir, subDir);
        }
        pool = new PrintStreamPool(subDirFile);
        this.poolMap.put(subDir, pool);
        return pool;
    }


    public void closeAll() {
        for (PrintStreamPool pool : this.poolMap.values()) {
            pool.closeAll();
        }
    }

}
