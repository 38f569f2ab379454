/*
 * Declares no members; implementing it only tags a type.
 */
package com.sellenia.tracking;

public interface ParameterMarker {

}
