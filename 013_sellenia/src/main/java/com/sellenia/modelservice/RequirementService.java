package com.sellenia.modelservice;

/**
 * Location requirements given as coverage specifications. The model service of the program hands
 * requirements to the visualizations directly, so this service has no queries of its own.
 */
public interface RequirementService {
}
