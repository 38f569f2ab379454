/*
 * Empty package-private class with no fields or behavior.
 */
package com.sellenia.tracking;

class ReservedSlot {
}
