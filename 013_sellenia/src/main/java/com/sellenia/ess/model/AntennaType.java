package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): AntennaType.
 */
public class AntennaType extends Base {
}
