package com.sellenia.positioning.system;

/**
 * The reading side of the positioning system. No code of the program reads a positioning system yet, so it
 * declares no members of its own.
 */
public interface ReadOnlyPositioningSystem {
}
