/*
 * Empty package-private class that declares no fields, constructors or methods.
 */
package com.sellenia.engine;

class UnusedHolder
{

}
