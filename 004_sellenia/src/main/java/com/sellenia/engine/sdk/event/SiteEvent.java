package com.sellenia.engine.sdk.event;

/**
 * Device entered or left the site.
 */
public interface SiteEvent extends EngineEvent {
}
