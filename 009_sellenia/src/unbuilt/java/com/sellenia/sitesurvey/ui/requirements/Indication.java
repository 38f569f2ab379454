package com.sellenia.sitesurvey.ui.requirements;

/**
 * Each type carries a base pane width in pixels and a base style class. A width of -1 marks a type
 * without a fixed width.
 */
public enum Indication {

        REQUIREMENT(35, "indication-requirement-passed"),
        PING(140),
        SIGNAL(90),
        SPECTRUM(120),
        SIDEKICK_SPECTRUM(140, IndicationBase.INDICATION_STYLECLASS_BAND_VALUE),
        SIDEKICK_INFO(100),
        SIDEKICK_SIGNAL(140, IndicationBase.INDICATION_STYLECLASS_BAND_VALUE),
        ASSOCIATION(-1);

        private static final int DB_DELTA = 10;
        private static final int LONG_DATA_UNIT_DELTA = 0;
        private static final int SHORT_DATA_UNIT_DELTA = 24;
        private static final int NEGATIVE_VALUE_OR_NOT_APPLICABLE_DELTA = 20;
        private final int width;
        private String baseStyleClassName;

        Indication(int width) {
                this(width, IndicationBase.INDICATION_STYLECLASS_GENERIC);
        }

        Indication(int width, String baseStyleClassName) {
                this.width = width;
                this.baseStyleClassName = baseStyleClassName;
        }

        /**
         * -1 is passed through unchanged, with no unit delta added.
         */
        public double getWidth(String unit) {
                if (width == -1) {
                        return -1;
                }
                int experienceBasedDelta = getExperienceBasedDelta(unit);
                return width + experienceBasedDelta;
        }

        /**
         * Only REQUIREMENT gets a delta, and the unit must not be null. The length checks come
         * first: 6 or more characters add 0, and 4–5 characters add 24. Among shorter units, "dBm"
         * or "ms" add 20 and "dB" adds 10. For example, "dBm" gives 35 + 20 = 55 and "Mbps" gives
         * 35 + 24 = 59.
         */
        protected int getExperienceBasedDelta(String unit) {
                int customDelta = 0;
                if (REQUIREMENT.equals(this) && !unit.isEmpty()) {
                        if (6 <= unit.length()) {
                                customDelta = LONG_DATA_UNIT_DELTA;
                        } else if (4 <= unit.length()) {
                                customDelta = SHORT_DATA_UNIT_DELTA;
                        } else if (unit.equals("dBm") || unit.equals("ms")) {
                                customDelta = NEGATIVE_VALUE_OR_NOT_APPLICABLE_DELTA;
                        } else if (unit.equals("dB")) {
                                customDelta = DB_DELTA;
                        }
                }
                return customDelta;
        }

        public String getStyleClassName() {
                return baseStyleClassName;
        }
}
