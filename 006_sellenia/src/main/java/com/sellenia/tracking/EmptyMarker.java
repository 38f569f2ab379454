/*
 * Declares an empty public class with no fields or methods.
 */
package com.sellenia.tracking;

public class EmptyMarker
{
}
