/*
 * Registry holding one action per action class, so that an action group's classes can be resolved
 * to the actions currently registered.
 */
package com.sellenia.support;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.controlsfx.control.action.Action;

public class ActionRegistry {

    /**
     * Keyed by class object; putting the same class again replaces the earlier action.
     */
    private final Map<Object, Action> actionsByClass = new HashMap<>();

    public void putAction(Class<? extends Action> actionClass, Action action) {
        actionsByClass.put(actionClass, action);
    }

    public Action getAction(Class<? extends Action> actionClass) {
        return actionsByClass.get(actionClass);
    }

    public Set<Action> getActionsFor(ActionGroup actionGroup) {
        return getActionsForClasses(actionGroup.getActionClasses());
    }

    public final Set<Action> getActionsForClasses(Set<Class<? extends Action>> actionClasses) {
        // A LinkedHashSet keeps the iteration order of the given classes, skips classes with
        // nothing registered and lists an action registered under two classes once.
        Set<Action> actions = new LinkedHashSet<>();
        for (Class<? extends Action> actionClass : actionClasses) {
            Action action = getAction(actionClass);
            if (action != null) {
                actions.add(action);
            }
        }
        return actions;
    }
}
