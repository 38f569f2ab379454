package com.sellenia.sitesurvey.ui.requirements;

/**
 * width is the base minimum pane width in pixels. ASSOCIATION's -1 leaves the width to JavaFX's
 * computed size.
 */
public enum Indication {
    REQUIREMENT(40, "requirement-indication-passed"),
    PING(75, "generic-indication"),
    SIGNAL(65, "generic-indication"),
    SPECTRUM(75, "generic-indication"),
    SIDEKICK_SPECTRUM(75, "sidekick-spectrum-indication"),
    SIDEKICK(67, "sidekick-indication"),
    SIDEKICK_SIGNAL(43, "sidekick-signal-indication"),
    ASSOCIATION(-1, "generic-indication"),
    ;

    private final int width;

    private String baseStyleClassName;

    Indication(int width, String baseStyleClassName) {
        this.width = width;
        this.baseStyleClassName = baseStyleClassName;
    }

    public int getWidth(String pUnit) {
        int exprienceBasedDelta = getExprienceBasedDelta(pUnit);
        return this.width + exprienceBasedDelta;
    }

    /**
     * Only REQUIREMENT is widened: 6+ characters add 15, 4 or 5 add 10, "dBm" or "ms" add 5,
     * anything else 0. A null unit throws for REQUIREMENT.
     */
    protected int getExprienceBasedDelta(String pUnit) {
        int delta = 0;
        if (REQUIREMENT.equals(this)) {
            if (6 <= pUnit.length()) {
                delta = 15;
            } else if (4 <= pUnit.length()) {
                delta = 10;
            } else if (pUnit.equals("dBm") || pUnit.equals("ms")) {
                delta = 5;
            }
        }
        return delta;
    }

    public String getStyleClassName() {
        return baseStyleClassName;
    }
}
