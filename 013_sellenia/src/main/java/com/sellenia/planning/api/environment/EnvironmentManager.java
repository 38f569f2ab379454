package com.sellenia.planning.api.environment;

/**
 * The global, non-algorithm specific environment settings a planning manager is configured with.
 */
public interface EnvironmentManager {

    TargetEnvironment getTargetEnvironment();
}
