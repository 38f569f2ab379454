package com.sellenia.engine;

/**
 * Declaration order sets ordinal and compareTo, so FIVE_GIGS sorts before TWO_GIGS.
 */
enum MemoryCapacity {
    FIVE_GIGS, TWO_GIGS;
}
