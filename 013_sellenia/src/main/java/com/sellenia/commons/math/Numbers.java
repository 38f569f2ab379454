package com.sellenia.commons.math;

import java.util.ArrayList;
import java.util.List;

public final class Numbers {

    private Numbers() {
    }

    /** The whole numbers from first to last, both included; empty when last is below first. */
    public static List<Integer> inclusiveRange(int first, int last) {
        List<Integer> result = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            result.add(i);
        }
        return result;
    }
}
