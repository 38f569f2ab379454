/*
 * Stand-in for the capacity engine's configuration manager (com.sellenia.x.Dr, in no part; asked of the
 * visualization factory as "CapacityConfigurationManager"). Nothing is read from it here.
 */
package com.sellenia.x;

public interface Dr {
}
