/*
 * Ranks tooltips by weight; the composite model keeps only tips of the highest weight present.
 */
package com.sellenia.ui.tooltip;

public enum TooltipPriority {

    LOW(0),
    MEDIUM(5),
    HIGH(10)
    ;

    private final int weigth;

    private TooltipPriority(int weigth) {
        this.weigth = weigth;
    }

    public int getWeigth() {
        return weigth;
    }

}
