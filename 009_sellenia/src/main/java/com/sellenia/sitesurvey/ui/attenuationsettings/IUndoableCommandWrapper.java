/*
 * Contract for applying a value change as a recorded, undoable command through the CommandHistory
 * it exposes.
 */
package com.sellenia.sitesurvey.ui.attenuationsettings;

import com.sellenia.support.CommandHistory;

import java.util.function.Consumer;

public interface IUndoableCommandWrapper {

    <V> void executeAsUndoableCommand(V newValue, V oldValue, Consumer<V> updateFunction);

    CommandHistory getCommandExecutor();
}
