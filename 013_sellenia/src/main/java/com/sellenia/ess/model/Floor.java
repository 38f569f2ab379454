package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): Floor.
 */
public class Floor extends Base {
}
