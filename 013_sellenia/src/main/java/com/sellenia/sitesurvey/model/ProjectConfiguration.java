/*
 * Holds two undoable project settings as a context-aware entity: the enabled grouping logic names
 * and the visualization properties. Each property reports edits through a delegating context that
 * forwards to the parent context, tells the entity context the property changed and marks the
 * entity updated in its repository status. Setters skip the write when the new value is equal.
 * Otherwise they also fire this object's own update listeners, separately from the context chain.
 * Copies are built through the setters, so each copy starts in added state and holds its own
 * copies of both values.
 */
package com.sellenia.sitesurvey.model;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.project.properties.VisualizationProperties;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.entity.StatusUtil;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Contains possible project configuration settings. They live in their own entity.
 *
 * @see ProjectInformation
 */
public class ProjectConfiguration extends ContextAwareBaseEntity<ProjectConfiguration> {
  /**
   * The listener context.
   */
  private EventContext                      eventContext        = NullEventContext.INSTANCE;
  /**
   * A delegating proxy context implementation.
   */
  private EventContext                      delegatingEntityContext;
  /**
   * Held as a whole value that is replaced on change, never mutated in place; the initial value is
   * the immutable empty set.
   */
  private final UndoableValueProperty<Set<String>> enabledGroupingLogics;
  private final UndoableValueProperty<VisualizationProperties>   visualizationProperties;

  /**
   * Stuff to notify about updated content.
   */
  private final UpdateSupport               updateSupport       = new UpdateSupport();

  public ProjectConfiguration(ID id) {
    super(id);
    // Must be assigned before the properties are built, because each property receives
    // eventContext(), which returns this field; built later, they would get null.
    this.delegatingEntityContext = new EventContext() {
      @Override
      public void partUpdated() {
        // Reads the eventContext field at call time, so a parent set later by setEventContext
        // takes effect without rebuilding the properties.
        eventContext.partUpdated();
        getContext().propertyChanged(ProjectConfiguration.this);
        StatusUtil.entityUpdatedInRepo(ProjectConfiguration.this);
      }
    };
    enabledGroupingLogics = new UndoableValueProperty<>(eventContext(), Collections.emptySet());
    visualizationProperties = new UndoableValueProperty<>(eventContext(), new VisualizationProperties());
    // Marks the new entity as added, so copies made through the constructor also start in that
    // status.
    StatusUtil.entityAddedToRepo(this);
  }

  public Set<String> getEnabledGroupingLogics() {
    // An unmodifiable view, so callers cannot change the stored set behind the undoable property.
    return Collections.unmodifiableSet(enabledGroupingLogics.getValue());
  }

  public void setEnabledGroupingLogics(Set<String> enabledGroupingLogics) {
    if (!this.enabledGroupingLogics.getValue().equals(enabledGroupingLogics)) {
      this.enabledGroupingLogics.setValue(enabledGroupingLogics);
      broadcastUpdate();
    }
  }

  public VisualizationProperties getVisualizationProperties() {
    // Returns a copy so a caller's edits cannot change the stored value without going through the
    // setter.
    return new VisualizationProperties(visualizationProperties.getValue());
  }

  public void setVisualizationProperties(VisualizationProperties visualizationProperties) {
    if (!this.visualizationProperties.getValue().equals(visualizationProperties)) {
      this.visualizationProperties.setValue(visualizationProperties);
      broadcastUpdate();
    }
  }

  /**
   * Sets the parent context.
   *
   * @param ctxt is the parent context.
   */
  public void setEventContext(EventContext ctxt) {
    eventContext = ctxt;
  }

  protected EventContext eventContext() {
    return delegatingEntityContext;
  }

  /**
   * Notifies the update listeners.
   */
  private void broadcastUpdate() {
    updateSupport.stateUpdated();
  }

  /**
   * Adds the listener to the update support.
   *
   * @param listener to add.
   */
  public void addUpdateListener(UpdateListener listener) {
    updateSupport.addUpdateListener(listener);
  }

  /**
   * Removes the listener from the update support.
   *
   * @param listener to remove.
   */
  public void removeUpdateListener(UpdateListener listener) {
    updateSupport.removeUpdateListener(listener);
  }

  @Override
  public ProjectConfiguration copy() {
    // The copy gets a fresh ID, and new containers keep it from sharing mutable state with this
    // instance.
    ProjectConfiguration copy = new ProjectConfiguration(new ID());
    copy.setEnabledGroupingLogics(new HashSet<>(getEnabledGroupingLogics()));
    copy.setVisualizationProperties(new VisualizationProperties(getVisualizationProperties()));
    return copy;
  }

  public ProjectConfiguration copyWithId(ID id) {
    // Same as copy(), but keeps the given ID, for example to rebuild a configuration under its
    // existing identity.
    ProjectConfiguration copy = new ProjectConfiguration(id);
    copy.setEnabledGroupingLogics(new HashSet<>(getEnabledGroupingLogics()));
    copy.setVisualizationProperties(new VisualizationProperties(getVisualizationProperties()));
    return copy;
  }

  /**
   * Bypasses the setters, so there is no equality check and no update listener is notified.
   */
  public void clear() {
    enabledGroupingLogics.setValue(Collections.emptySet());
    visualizationProperties.setValue(new VisualizationProperties());
  }
}
