/*
 * Declares a public class in the tracking package that has no members.
 */
package com.sellenia.tracking;

public class Constants {
}
