/*
 * Defines the choices for four inspector display settings (spectrum overview, spectrum graph,
 * Wi-Fi and interference) as enums that share one interface, so a control can label any of them
 * through getDisplayName. Each enum starts with a NONE constant, and every constant carries a
 * localized label fetched from Messages by key. The four string constants are headings for those
 * settings. WIFI_MODE_LABEL and INTERFERENCE_MODE_LABEL use the same keys as WifiMode.SHOW and
 * InterferenceMode.SHOW, so each heading reads the same as its SHOW option.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.locale.Messages;

public interface InspectorMode {
    /**
     * Each enum below implements this by returning the string it looked up once in its
     * constructor, so repeated calls never go back to Messages.
     */
    public String getDisplayName();

    // @formatter:off

    public static final String SPECTRUM_OVERVIEW_MODE_LABEL =   Messages.getString("SInspectorAllFrequencyComponentsView.DensityTab");
    public static final String SPECTRUM_GRAPH_MODE_LABEL =      Messages.getString("SInspectorMode.SpectrumGraphMode.Sweep");
    public static final String WIFI_MODE_LABEL =                Messages.getString("SInspectorMode.WifiMode.Show");
    public static final String INTERFERENCE_MODE_LABEL =        Messages.getString("SInspectorMode.InterferenceMode.Show");

    // @formatter:on

    public static enum SpectrumOverviewMode implements InspectorMode {
        // @formatter:off

        NONE    (Messages.getString("SInspectorMode.SpectrumOverviewMode.None")),
        DENSITY (Messages.getString("SInspectorMode.SpectrumOverviewMode.Density")),
        HOTSPOT (Messages.getString("SInspectorMode.SpectrumOverviewMode.Hotspot"));

        // @formatter:on

        private final String displayName;

        /**
         * Runs once per constant while the enum class loads, so each constant's label is fixed for
         * the rest of the program's run.
         */
        private SpectrumOverviewMode(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String getDisplayName() {
            return this.displayName;
        }
    }

    public static enum SpectrumGraphMode implements InspectorMode {
        // @formatter:off

        NONE    (Messages.getString("SInspectorMode.SpectrumGraphMode.None")),
        /**
         * Declaration order sets ordinal() and values() order: NONE is 0, CURRENT 1, MAX 2 and
         * AVERAGE 3.
         */
        CURRENT (Messages.getString("SInspectorMode.SpectrumGraphMode.Current")),
        MAX     (Messages.getString("SInspectorMode.SpectrumGraphMode.Max")),
        AVERAGE (Messages.getString("SInspectorMode.SpectrumGraphMode.Average"));

        // @formatter:on

        private final String displayName;

        private SpectrumGraphMode(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String getDisplayName() {
            return this.displayName;
        }
    }

    public static enum WifiMode implements InspectorMode {
        // @formatter:off

        NONE  (Messages.getString("SInspectorMode.WifiMode.None")),
        /**
         * WifiMode and InterferenceMode are two-valued on/off choices, NONE at ordinal 0 and SHOW
         * at 1.
         */
        SHOW  (Messages.getString("SInspectorMode.WifiMode.Show"));

        // @formatter:on

        private final String displayName;

        private WifiMode(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String getDisplayName() {
            return this.displayName;
        }
    }

    public static enum InterferenceMode implements InspectorMode {
        // @formatter:off

        NONE  (Messages.getString("SInspectorMode.InterferenceMode.None")),
        SHOW  (Messages.getString("SInspectorMode.InterferenceMode.Show"));

        // @formatter:on

        private final String displayName;

        private InterferenceMode(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String getDisplayName() {
            return this.displayName;
        }
    }
}
