package com.sellenia.commons.cache;

import com.sellenia.commons.iterator.WeakReferenceIterator;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class realizes a special cache that contain garbage-collectible elements. It keeps the information of all instances
 * that are (i)currently accessible or (ii)not already garbage collected. It will be called Flyweight Cache.
 *
 * @param <T> The type of elements.
 */
public class FlyweightCache<T> {

  /**
   * Entries are weak references, so elements listed here can still be garbage collected. Cleared
   * references stay in the list until expunge() runs.
   */
  private List<WeakReference<T>> cache;

  public FlyweightCache() {
    this.cache = new LinkedList();
  }

  /**
   * Here we add a new element to the cache.
   *
   * @param t The newly added element.
   */
  public void add(T t) {
    this.cache.add(new WeakReference<>(t));
  }

  /**
   * Returns an iterator which shows all the elements NOT yet garbage collected. It means it only returns instances that are
   * alive at the moment of its call.
   *
   * @return An iterator instance.
   */
  public Iterator<T> iterator() {
    return new WeakReferenceIterator<>(this.cache.iterator());
  }

  /**
   * It removes all the entries that have been already garbage collected.
   */
  public void expunge() {
    // Cleared references are gathered first and removed afterwards, because removing from the list
    // inside the for-each loop would throw ConcurrentModificationException.
    List<WeakReference<T>> toBeRemoved = new LinkedList<>();
    for (WeakReference<T> ref : this.cache) {
      if (ref.get() == null) {
        toBeRemoved.add(ref);
      }
    }
    this.cache.removeAll(toBeRemoved);
  }

}
