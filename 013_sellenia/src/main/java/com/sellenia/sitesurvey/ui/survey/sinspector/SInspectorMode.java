/*
 * Groups the display options of several inspector views under one interface that only supplies a
 * localized label. Each nested enum is one option set, and every set begins with NONE. Each
 * constant fetches its label from Messages by key once, when its enum class is initialized, so a
 * later locale change does not update the stored names.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.locale.Messages;

public interface SInspectorMode {
    public String getDisplayName();
    
    /**
     * Graph choices; the constant order here is the order values() returns.
     */
    public enum SpectrumGraphMode implements SInspectorMode {
        NONE(Messages.getString("SInspectorMode.SpectrumGraphMode.None")), 
        CURRENT(Messages.getString("SInspectorMode.SpectrumGraphMode.Current")), 
        MAX(Messages.getString("SInspectorMode.SpectrumGraphMode.Max")), 
        AVERAGE(Messages.getString("SInspectorMode.SpectrumGraphMode.Average"));
        
        /**
         * Set in the constructor from the looked-up label and returned unchanged by
         * getDisplayName.
         */
        private final String displayName;

        private SpectrumGraphMode(String displayName) {
            this.displayName = displayName;
        }
        
        @Override
        public String getDisplayName() {
            return displayName;
        }
    }
    
    public enum SpectrumOverviewMode implements SInspectorMode {
        NONE(Messages.getString("SInspectorMode.SpectrumOverviewMode.None")), 
        DENSITY(Messages.getString("SInspectorMode.SpectrumOverviewMode.Density")), 
        HOTSPOT(Messages.getString("SInspectorMode.SpectrumOverviewMode.Hotspot"));
        
        private final String displayName;

        private SpectrumOverviewMode(String displayName) {
            this.displayName = displayName;
        }
        
        @Override
        public String getDisplayName() {
            return displayName;
        }
    }
    
    /**
     * Two-state switch: NONE or SHOW.
     */
    public enum WifiMode implements SInspectorMode {
        NONE(Messages.getString("SInspectorMode.WifiMode.None")), 
        SHOW(Messages.getString("SInspectorMode.WifiMode.Show"));
        
        private final String displayName;

        private WifiMode(String displayName) {
            this.displayName = displayName;
        }
        
        @Override
        public String getDisplayName() {
            return displayName;
        }
    }
    
    /**
     * Two-state switch with the same shape as WifiMode, but with its own message keys.
     */
    public enum InterferenceMode implements SInspectorMode {
        NONE(Messages.getString("SInspectorMode.InterferenceMode.None")), 
        SHOW(Messages.getString("SInspectorMode.InterferenceMode.Show"));
        
        private final String displayName;

        private InterferenceMode(String displayName) {
            this.displayName = displayName;
        }
        
        @Override
        public String getDisplayName() {
            return displayName;
        }
    }
}
