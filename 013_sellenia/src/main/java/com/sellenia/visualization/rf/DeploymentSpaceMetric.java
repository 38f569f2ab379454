package com.sellenia.visualization.rf;

/**
 * The engine's measure of the deployment space around a location, kept with the location's RF
 * metric. The location RF tooltip shows it as its text (toString).
 */
public interface DeploymentSpaceMetric {
}
