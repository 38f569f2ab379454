/*
 * Searches depth-first for the first component of a given class that a Specification accepts,
 * including Swing content embedded in a JavaFX scene through SwingNode. The Parent overload walks
 * the JavaFX tree and passes each SwingNode's content to the Container overload, which does the
 * actual matching. Both overloads return null when nothing matches. The nested Button class
 * supplies specifications on AbstractButton text, tooltip or name, plus helpers that invoke action
 * listeners directly.
 */
package com.sellenia.ui.util;

import com.sellenia.commons.specification.Specification;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.Objects;

import javafx.embed.swing.SwingNode;
import javafx.scene.Node;
import javafx.scene.Parent;

import javax.swing.AbstractButton;

public class Search {
	
	public static <T> T findFirst(Parent parent, Specification<T> specification, Class<T> clazz) {
		
		// JavaFX nodes themselves are never tested. Only Swing components reached through a
		// SwingNode can match.
		for(Node child : parent.getChildrenUnmodifiable()) {
			
			if (child instanceof SwingNode) {
				T firstNodeMatch = findFirst(((SwingNode) child).getContent(), specification, clazz);
				if(firstNodeMatch != null) {
					return firstNodeMatch;
				}
			}
			else if (child instanceof Parent) {
				T firstNodeMatch = findFirst((Parent) child, specification, clazz);
				if(firstNodeMatch != null) {
					return firstNodeMatch;
				}
			}
		}
		
		return null;
	}

	public static <T> T findFirst(Container parent, Specification<T> specification, Class<T> clazz) {
		
		// The container is tested first, then each child is tested and searched in turn. A match
		// deep under child 0 therefore wins over child 1.
		if (clazz.isAssignableFrom(parent.getClass())) {
			if (specification.matches(clazz.cast(parent))) {
				return clazz.cast(parent);
			}
		}
		for (int i = 0; i < parent.getComponentCount(); i++) {
			
			Component component = parent.getComponent(i);
			
			if (clazz.isAssignableFrom(component.getClass())) {
				if (specification.matches(clazz.cast(component))) {
					return clazz.cast(component);
				}
			}
			
			if (component instanceof Container) {
				T firstNodeMatch = findFirst((Container) component, specification, clazz);
				if (firstNodeMatch != null) {
					return firstNodeMatch;
				}
			}
		}
		return null;
	}

	public static class Button {
	
		public static <T extends AbstractButton> Specification<T> text(String text) {
			return new Specification<T>() {
				@Override public boolean matches(T button) {
					// This calls getText().equals, while tooltip uses Objects.equals, which lets a
					// null tooltip match a null argument.
					return button.getText().equals(text);
				}
			};
		}

		public static <T extends AbstractButton> Specification<T> tooltip(String tooltip) {
			return new Specification<T>() {
				@Override public boolean matches(T button) {
					return Objects.equals(button.getToolTipText(), tooltip);
				}
			};
		}
		
		public static <T extends AbstractButton> Specification<T> name(String name) {
			return new Specification<T>() {
				@Override public boolean matches(T button) {
					return name.equals(button.getName());
				}
			};
		}
		
		public static void sendActionEvent(AbstractButton button) {
			// Each listener is called directly with a null event. The button's enabled state and
			// its click handling are not consulted.
			for (ActionListener listener : button.getActionListeners()) {
				listener.actionPerformed(null);
			}
		}
		
		public static void setSelected(AbstractButton button, boolean selected) {
			// The selection is set before the listeners run, so they read the new state.
			button.setSelected(selected);
			for (ActionListener listener : button.getActionListeners()) {
				listener.actionPerformed(null);
			}
		}
	}

}
