/*
 * Gates a delegate HandleSource behind an active flag. While inactive, every query returns an
 * empty iterator and getPolicy returns EmptyHandlePolicy.INSTANCE; while active, the calls pass
 * straight to the delegate. Listeners are registered both on the delegate and locally, so they
 * hear the delegate's own updates and also those that setActive sends.
 */
package com.sellenia.ui.graphics.layers.handle;

import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.ui.handle.EmptyHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandlePolicy;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.handle.HandleSourceListener;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LayerHandleSource implements HandleSource {

  private final HandleSource delegate;

  private boolean active;

  /**
   * Copy-on-write, so setActive can iterate while listeners are added or removed without a
   * ConcurrentModificationException.
   */
  private final List<HandleSourceListener> listenerList = new CopyOnWriteArrayList<>();

  public LayerHandleSource(HandleSource delegate) {
    this.delegate = delegate;
  }

  /**
   * Notifies every listener on each call, even when the flag is unchanged. Listeners then query
   * again and see either the delegate's handles or none.
   */
  public void setActive(boolean active) {
    this.active = active;
    for (HandleSourceListener listener : listenerList) {
      listener.handlesUpdated();
    }
  }

  @Override
  public Iterator<Handle> find(Specification<Handle> specification) {
    if (!active) {
      return EmptyIterator.getInstance();
    }

    return delegate.find(specification);
  }

  @Override
  public Iterator<Handle> findAll() {
    if (!active) {
      return EmptyIterator.getInstance();
    }

    return delegate.findAll();
  }

  @Override
  public Iterator<Handle> findAt(Position location) {
    if (!active) {
      return EmptyIterator.getInstance();
    }

    return delegate.findAt(location);
  }

  @Override
  public HandlePolicy getPolicy() {
    if (!active) {
      return EmptyHandlePolicy.INSTANCE;
    }

    return delegate.getPolicy();
  }

  @Override
  public void addListener(HandleSourceListener listener) {
    // Registered in both places, so the listener receives the delegate's change events as well as
    // activation changes.
    delegate.addListener(listener);
    listenerList.add(listener);
  }

  @Override
  public void removeListener(HandleSourceListener listener) {
    delegate.removeListener(listener);
    listenerList.remove(listener);
  }
}
