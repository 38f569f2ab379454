package com.sellenia.support;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks command classes whose {@link com.sellenia.survey.command.Command#execute()}, {@link com.sellenia.survey.command.Command#undo()},
 * and {@link com.sellenia.survey.command.Command#redo()} get wrapped in an atomic operation when none is already active.
 * <p>
 * @see com.sellenia.support.UndoManager#shouldWrapInAtomicOperation
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NonAtomicCommand {
}
