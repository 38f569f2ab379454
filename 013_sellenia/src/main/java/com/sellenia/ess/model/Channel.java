package com.sellenia.ess.model;

import java.util.ArrayList;

/**
 * Project file model (JSON component of an .esx project): Channel.
 */
public class Channel extends ArrayList<Integer> {
    private static final long serialVersionUID = 1L;
}
