/*
 * Lists twelve popup placements around an invoker. The first word names the side and the second
 * the alignment along it.
 */
package com.sellenia.ui.dialog;

import com.google.common.collect.ImmutableSet;

/**
 * Defines where the popup will be placed relative to the {@link PopupInvoker} it was invoked from.
 */
public enum PopupAlignment {
    BELOW_CENTER,
    BELOW_LEFT,
    BELOW_RIGHT,
    ABOVE_CENTER,
    ABOVE_LEFT,
    ABOVE_RIGHT,
    LEFT_CENTER,
    LEFT_ABOVE,
    LEFT_BELOW,
    RIGHT_CENTER,
    RIGHT_ABOVE,
    RIGHT_BELOW;

    /**
     * Each set holds five values, so LEFT_CENTER and RIGHT_CENTER belong to no vertical set.
     */
    public static ImmutableSet<PopupAlignment> ABOVE_ALIGNMENTS = ImmutableSet.of(ABOVE_LEFT, LEFT_ABOVE, ABOVE_CENTER, ABOVE_RIGHT, RIGHT_ABOVE);
    public static ImmutableSet<PopupAlignment> BELOW_ALIGNMENTS = ImmutableSet.of(BELOW_LEFT, LEFT_BELOW, BELOW_CENTER, BELOW_RIGHT, RIGHT_BELOW);
    public static ImmutableSet<PopupAlignment> LEFT_ALIGNMENTS = ImmutableSet.of(LEFT_ABOVE, ABOVE_LEFT, LEFT_CENTER, LEFT_BELOW, BELOW_LEFT);
    public static ImmutableSet<PopupAlignment> RIGHT_ALIGNMENTS = ImmutableSet.of(RIGHT_ABOVE, ABOVE_RIGHT, RIGHT_CENTER, RIGHT_BELOW, BELOW_RIGHT);
}
