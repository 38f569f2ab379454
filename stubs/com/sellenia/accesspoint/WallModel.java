/*
 * Stand-in for the visualization engine's propagation/obstacle model (com.sellenia.accesspoint.WallModel, in no
 * part; the engine's obfuscated classes are its internals). The walls, floors and attenuation areas the engine
 * predicts through. Not rebuilt: a model holds no obstacles.
 */
package com.sellenia.accesspoint;

public interface WallModel {
}
