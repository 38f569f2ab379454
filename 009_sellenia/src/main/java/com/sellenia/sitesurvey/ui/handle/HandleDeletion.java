/*
 * Turns a set of selected handles into one CompositeCommand. The factory supplies a list of
 * visitors, every selected handle is visited by every visitor, and then each visitor in list order
 * appends its commands to one shared list.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CompositeCommand;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class HandleDeletion {

	private DeleteCommandPreparingHandleVisitorFactory factory;

	public HandleDeletion(DeleteCommandPreparingHandleVisitorFactory factory) {
		this.factory = factory;
	}

	public Command createCommand(Set<Handle> selectedHandles) {
		List<CommandPreparingHandleVisitor> visitors = factory.createVisitors();
		prepareHandles(selectedHandles, visitors);
		// All handles are visited before any visitor appends, so each visitor has seen the whole
		// selection first; the commands come out in visitor order, not handle order.
		return new CompositeCommand(collectCommands(visitors));
	}
	
	private List<Command> collectCommands(List<CommandPreparingHandleVisitor> visitors) {
		LinkedList<Command> commands = new LinkedList<>();
		for (CommandPreparingHandleVisitor visitor : visitors) {
			visitor.appendCommands(commands);
		}
		return commands;
	}

	private void prepareHandles(Set<Handle> selectedHandles, List<CommandPreparingHandleVisitor> visitors) {
		for (Handle handle : selectedHandles) {
			prepareHandle(handle, visitors);
		}
	}

	private void prepareHandle(Handle handle_, List<CommandPreparingHandleVisitor> visitors) {
		for (HandleVisitor visitor : visitors) {
			visitor.visit(handle_);
		}
	}
	
}
