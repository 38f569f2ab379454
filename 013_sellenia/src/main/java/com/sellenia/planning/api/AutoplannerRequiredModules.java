package com.sellenia.planning.api;

/**
 * The modules (model services and lookups) an automatic planning operation needs, built by an
 * AutoplannerModuleInitializer and handed to the world loader, the target environment builder and the
 * planning manager.
 */
public interface AutoplannerRequiredModules {
}
