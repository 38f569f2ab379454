/*
 * Empty package-private class with no members or behavior.
 */
package com.sellenia.engine;

class PlaceholderHolder
{
}
