/*
 * Turns a value change into a recorded command. Given a new value, an old value and the setter
 * that applies them, it runs the setter with the new value and records a command whose undo
 * reapplies the old value and whose redo reapplies the new one.
 */
package com.sellenia.sitesurvey.ui.attenuationsettings;

import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.support.CommandHistory;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.function.Consumer;

public class UndoableCommandWrapper implements IUndoableCommandWrapper {

    private final CommandHistory commandExecutor;

    public UndoableCommandWrapper(CommandHistory commandExecutor) {
        this.commandExecutor = commandExecutor;
    }

    @Override
    public <V> void executeAsUndoableCommand(V newValue, V oldValue, Consumer<V> updateFunction) {

        SwingUtilitiesSellenia.runInAwtThread(() -> {

            // newValue must not be null. Equal values, such as two boxed doubles that are both
            // 2.5, record nothing, so no empty undo step appears.
            if (!newValue.equals(oldValue)) {

                try {
                    commandExecutor.executeAndRecord(new Command() {

                        @Override
                        public void execute() throws CommandException {
                            updateFunction.accept(newValue);
                        }

                        @Override
                        public void undo() {
                            updateFunction.accept(oldValue);
                        }

                        @Override
                        public void redo() {
                            updateFunction.accept(newValue);
                        }

                        @Override
                        public boolean isRedoable() {
                            return true;
                        }
                    });
                } catch (CommandException exc) {
                    // If executeAndRecord fails with CommandException, the old value is pushed
                    // back through updateFunction.
                    updateFunction.accept(oldValue);
                }
            }
        });
    }

    @Override
    public CommandHistory getCommandExecutor() {
        return commandExecutor;
    }
}
