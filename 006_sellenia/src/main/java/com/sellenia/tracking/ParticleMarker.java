/*
 * Declares no members, so implementing it only tags a type.
 */
package com.sellenia.tracking;

public interface ParticleMarker {

}
