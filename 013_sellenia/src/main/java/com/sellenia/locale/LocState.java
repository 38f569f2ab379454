package com.sellenia.locale;

/**
 * How far a translation has come, from the least to the most trusted.
 */
public enum LocState {
    /** Needs checking: the text it translates has changed, or it was imported without a state. */
    FUZZY,
    /** Made by a machine. */
    AUTO,
    /** Made by a translator. */
    TRANSLATED,
    /** Checked by quality assurance. */
    QAD
}
