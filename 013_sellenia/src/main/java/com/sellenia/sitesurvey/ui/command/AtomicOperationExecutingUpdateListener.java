/*
 * UpdateListener that, on each stateUpdated call, wraps the runnable in a new
 * AtomicOperationCommand and runs it through CommandHistory.executeAndRecord. A CommandException
 * is reported through ErrorReporter rather than thrown back to the code that fired the update.
 */
package com.sellenia.sitesurvey.ui.command;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.util.ErrorReporter;

public final class AtomicOperationExecutingUpdateListener implements UpdateListener {

   private final CommandHistory commandExecutor;
   private final Runnable runnable;

   public AtomicOperationExecutingUpdateListener(CommandHistory commandExecutor,
                                                 Runnable runnable) {
      this.commandExecutor = commandExecutor;
      this.runnable = runnable;
   }

   @Override
   public void stateUpdated() {
      try {
         this.commandExecutor.executeAndRecord(new AtomicOperationCommand(this.runnable));
      } catch (CommandException ex) {
         ErrorReporter.INSTANCE.report(ex);
      }
   }
}
