/*
 * A tooltip model that never offers a tooltip: getTooltip returns null at every position, shared
 * through INSTANCE.
 */
package com.sellenia.ui.tooltip;

public class NullTooltipModel implements TooltipModel {

    public static final TooltipModel INSTANCE = new NullTooltipModel();

    @Override
    public TooltipItem getTooltip(double mouseXInModelCoordinates, double mouseYInModelCoordinates) {
        return null;
    }

}
