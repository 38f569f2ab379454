/*
 * Empty package-private class with no fields or methods of its own.
 */
package com.sellenia.engine;

class OverlapRangeHolder {
}
