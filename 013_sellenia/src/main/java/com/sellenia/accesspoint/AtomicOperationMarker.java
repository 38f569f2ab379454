package com.sellenia.accesspoint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks classes whose execute(), redo() and undo() methods will be wrapped into an AtomicOperation automatically
 * by {@link DefaultCommandHistory}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AtomicOperationMarker {
}
