/*
 * Stand-in for the visualization engine's propagation/obstacle model (com.sellenia.accesspoint.SolidObstacle, in
 * no part; the engine's obfuscated classes are its internals). An obstacle with volume (an attenuation area).
 */
package com.sellenia.accesspoint;

public interface SolidObstacle extends Obstacle {
}
