package com.sellenia.positioning.system;

/**
 * Control of the optional modules a positioning system hands out by name. No code of the program calls it yet,
 * so it declares no members of its own.
 */
public interface OptionalModuleControl {
}
