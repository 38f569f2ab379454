package com.sellenia.locale;

/**
 * Marks on a string to translate.
 */
public enum LocTag {
    /** The translation must be kept short (it is shown in little room). */
    SHORT,
    /** The key is put together at run time, so it is not found as a literal in the code. */
    ASSEMBLED
}
