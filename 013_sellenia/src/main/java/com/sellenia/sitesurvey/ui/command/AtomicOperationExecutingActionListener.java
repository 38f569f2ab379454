/*
 * ActionListener that, on each event, wraps the runnable in a new AtomicOperationCommand and
 * executes and records it through the CommandHistory. A CommandException is reported through
 * ErrorReporter and is not rethrown to the event source. It carries no name, so it can be attached
 * to any component that takes ActionListeners.
 */
package com.sellenia.sitesurvey.ui.command;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class AtomicOperationExecutingActionListener implements ActionListener {

   private final CommandHistory commandExecutor;
   private final Runnable runnable;

   public AtomicOperationExecutingActionListener(CommandHistory commandExecutor,
                                                 Runnable runnable) {
      this.commandExecutor = commandExecutor;
      this.runnable = runnable;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      try {
         this.commandExecutor.executeAndRecord(new AtomicOperationCommand(this.runnable));
      } catch (CommandException ex) {
         ErrorReporter.INSTANCE.report(ex);
      }
   }
}
