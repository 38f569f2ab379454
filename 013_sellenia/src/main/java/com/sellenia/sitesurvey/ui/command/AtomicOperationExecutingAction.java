/*
 * Swing action with a display name that, when triggered, wraps the runnable in a new
 * AtomicOperationCommand and runs it through CommandHistory.executeAndRecord. A CommandException
 * is passed to ErrorReporter instead of propagating to the caller that fired the event.
 */
package com.sellenia.sitesurvey.ui.command;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.util.ErrorReporter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AtomicOperationExecutingAction
      extends AbstractAction {

   private final CommandHistory commandExecutor;
   private final Runnable runnable;

   public AtomicOperationExecutingAction(String name,
                                         CommandHistory commandExecutor,
                                         Runnable runnable) {
      super(name);
      this.commandExecutor = commandExecutor;
      this.runnable = runnable;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      try {
         // A fresh command is built for each event, so each trigger is executed and recorded as
         // its own entry.
         this.commandExecutor.executeAndRecord(new AtomicOperationCommand(this.runnable));
      } catch (CommandException ex) {
         ErrorReporter.INSTANCE.report(ex);
      }
   }
}
