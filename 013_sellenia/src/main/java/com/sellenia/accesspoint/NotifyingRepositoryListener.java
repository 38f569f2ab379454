/*
 * Adapts a raw RepositoryListener to a single UpdateListener. Every add, remove and update
 * callback, single or batch, ends in one stateUpdated call, and no event details are passed on.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

/**
 * Notify the given listener on every repository event.
 */
class NotifyingRepositoryListener implements RepositoryListener {
  
  /**
   * Callback run for each event; CoverageUpdateController passes its clear or refresh listener
   * here.
   */
  final UpdateListener notifier;
  final CoverageUpdateController owner;
  
  NotifyingRepositoryListener(final CoverageUpdateController owner, final UpdateListener notifier) {
    this.owner = owner;
    this.notifier = notifier;
  }
  
  public void handleAdded(Entity entity)
  {
    notifier.stateUpdated();
  }
  
  @Override
  public void elementsAdded(List elements)
  {
    notifier.stateUpdated();
  }
  
  public void handleRemoved(Entity entity)
  {
    notifier.stateUpdated();
  }
  
  @Override
  public void elementsRemoved(List elements)
  {
    notifier.stateUpdated();
  }
  
  public void handleUpdated(Entity entity, String propertyName)
  {
    notifier.stateUpdated();
  }
  
  @Override
  public void elementsUpdated(List elements,
      String propertyName)
  {
    notifier.stateUpdated();
  }

  @Override
  public void elementUpdated(Object element, String propertyName)
  {
    // Casts to Entity, so a non-Entity element raises ClassCastException before the notifier runs.
    handleUpdated((Entity) element, propertyName);
  }

  @Override
  public void elementRemoved(Object element)
  {
    handleRemoved((Entity) element);
  }

  @Override
  public void elementAdded(Object element)
  {
    handleAdded((Entity) element);
  }

}
