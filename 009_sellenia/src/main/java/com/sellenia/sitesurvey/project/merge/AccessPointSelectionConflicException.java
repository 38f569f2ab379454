/*
 * Carries the access point selection conflicts found during a project merge as an IOException,
 * together with the names of the source and target files. The conflict list is fixed at
 * construction, while the file names start empty and can be set later through the setters.
 */
package com.sellenia.sitesurvey.project.merge;

import java.io.IOException;
import java.util.List;

public class AccessPointSelectionConflicException extends IOException {
    
    private final List<AccessPointSelectionConflict> conflicts;
    
    private String sourceFileName;
    private String targetFileName;
    
    /**
     * The list is stored by reference, and both file names start as empty strings so that the
     * getters return a non-null value even if a setter is never called.
     */
    public AccessPointSelectionConflicException(List<AccessPointSelectionConflict> conflicts) {
        this.conflicts = conflicts;
        sourceFileName = "";
        targetFileName = "";
    }
    
    public List<AccessPointSelectionConflict> getConflicts() {
        return conflicts;
    }
    
    public void setSourceFileName(String sourceFileName) {
        this.sourceFileName = sourceFileName;
    }
    
    public void setTargetFileName(String targetFileName) {
        this.targetFileName = targetFileName;
    }
    
    public String getSourceFileName() {
        return sourceFileName;
    }
    
    public String getTargetFileName() {
        return targetFileName;
    }
}
