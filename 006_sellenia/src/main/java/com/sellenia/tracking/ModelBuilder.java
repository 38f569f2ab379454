package com.sellenia.tracking;

/**
 * A module that builds a positioning model from the model service (ContinuousTopologyBuilder).
 * Nothing calls members through this type.
 */
public interface ModelBuilder {
}
