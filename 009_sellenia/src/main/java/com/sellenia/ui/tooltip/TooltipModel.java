/*
 * Supplies the tooltip at a mouse position in model coordinates; callers treat null as none.
 */
package com.sellenia.ui.tooltip;

public interface TooltipModel {

    public TooltipItem getTooltip(double mouseXInModelCoordinates, double mouseYInModelCoordinates);

}
