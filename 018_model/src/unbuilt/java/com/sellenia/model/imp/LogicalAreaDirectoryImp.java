/*
 * Forms a tree of named directories holding logical areas and subdirectories. findLogicalArea
 * searches this directory's own areas first, in insertion order, then each subdirectory
 * recursively, returning the first area that includes the location. iterator joins a subdirectory
 * iterator and an area iterator through MultiIterator. Adding a subdirectory does not set its
 * parent link; setParent is a separate call.
 */
package com.sellenia.model.imp;

import com.sellenia.location.Location;
import com.sellenia.model.LogicalArea;
import com.sellenia.model.LogicalAreaDirectory;
import com.sellenia.util.collections.MultiIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the <code>LogicalAreaDirectory</code> interface.
 * 
 * 
 */
public class LogicalAreaDirectoryImp implements LogicalAreaDirectory {
    /**
     * Not updated by addLogicalAreaDirectory or removeLogicalAreaDirectory.
     */
    private LogicalAreaDirectory parent;
    private String name;
    private List logicalAreaDirectories = new ArrayList();
    private List logicalAreas = new ArrayList();

    public LogicalAreaDirectory getParent() {
        return parent;
    }

    public void setParent(LogicalAreaDirectory parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addLogicalAreaDirectory(LogicalAreaDirectory directory) {
        logicalAreaDirectories.add(directory);
    }

    public void removeLogicalAreaDirectory(LogicalAreaDirectory directory) {
        logicalAreaDirectories.remove(directory);
    }

    public void addLogicalArea(LogicalArea logicalArea) {
        logicalAreas.add(logicalArea);
    }

    public void removeLogicalArea(LogicalArea logicalArea) {
        logicalAreas.remove(logicalArea);
    }

    /**
     * An own area wins over any area in a subdirectory that also includes loc; the result is null
     * when nothing matches.
     */
    public LogicalArea findLogicalArea(Location loc) {
        Iterator iter;

        for (iter = logicalAreas.iterator(); iter.hasNext();) {
            LogicalArea area = (LogicalArea)iter.next();
            if (area.includesLocation(loc)) {
                return area;
            }
        }
        
        for (iter = logicalAreaDirectories.iterator(); iter.hasNext();) {
            LogicalArea area = ((LogicalAreaDirectory)iter.next())
                                               .findLogicalArea(loc);
            if (area != null) {
                return area;
            }
        }
        
        return null;
    }

    public Iterator iterator() {
        ArrayList l = new ArrayList();
        // The subdirectory iterator is listed before the area iterator.
        l.add(logicalAreaDirectories.iterator());
        l.add(logicalAreas.iterator());
        MultiIterator mi = new MultiIterator(l);
        return mi;
    }
    
    /**
     * Returns the live list, so changes made through it bypass addLogicalArea and
     * removeLogicalArea.
     */
    public List getAreas() {
    	return logicalAreas;
    }
    
    public List getSubDirectories() {
    	return logicalAreaDirectories;
    }
    
    public String toString() {
        return name;
    }
}
