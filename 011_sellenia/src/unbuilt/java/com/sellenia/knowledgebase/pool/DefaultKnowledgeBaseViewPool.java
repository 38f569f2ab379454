/*
 * Keeps one shared KnowledgeBaseView per key, built on demand by registered factories against the
 * current knowledge base document, and gives every caller its own KnowledgeBaseViewProxy over it.
 * The Avalon lifecycle needs service first (scheduler, provider, synchronizer lookups), then
 * initialize, which registers the pool with the provider that supplies setKnowledgeBase; start and
 * stop switch the periodic sweep on and off. While views exist, a timed DeadViewRemoval forces a
 * garbage collection at most once per gcInterval, then freezes and drops entries reporting isDead.
 * Replacing the knowledge base freezes and discards every pooled view.
 */
package com.sellenia.knowledgebase.pool;

import com.sellenia.activity.Scheduler;
import com.sellenia.activity.TimedOperation;
import com.sellenia.knowledgebase.KnowledgeBaseDocument;
import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.KnowledgeBaseViewFactory;
import com.sellenia.knowledgebase.provider.KnowledgeBaseDependent;
import com.sellenia.knowledgebase.provider.KnowledgeBaseProvider;
import com.sellenia.knowledgebase.view.AbstractKnowledgeBaseView;
import com.sellenia.monitor.WatchDog;
import com.sellenia.synchronize.Synchronizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;
import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;

/**
 * Default knowledge base view pool implementation.
 */
public class DefaultKnowledgeBaseViewPool implements KnowledgeBaseViewPool,
		Serviceable, Initializable, KnowledgeBaseDependent, Startable {

	private KnowledgeBaseProvider kbProvider;
	private Scheduler scheduler;
	private Synchronizer synchronizer;

	private KnowledgeBaseDocument kb;
	private ArrayList factories = new ArrayList();
	private HashMap views = new HashMap();

	/**
	 * Delay handed to the scheduler between sweeps.
	 */
	private int sweepInterval = 10 * 1000;
	/**
	 * Milliseconds, since it is compared with differences of System.currentTimeMillis.
	 */
	private int gcInterval = 60 * 1000;
	private DeadViewRemoval butcher = new DeadViewRemoval();
	/**
	 * Set by start; while false, scheduleButcher schedules nothing, so no sweep runs before start
	 * or after stop.
	 */
	private boolean active = false;

	static Logger logger = Logger.getLogger("com.sellenia.knowledgebase.pool");

	WatchDog createdViewsWatch =
		new WatchDog("ViewPool: created", 0, 10, 10, 2000);
	WatchDog viewCountWatch =
		new WatchDog("ViewPool: views", 0, 10, 10, 2000);
	WatchDog destroyedViewsWatch =
		new WatchDog("ViewPool: destroyed", 0, 10, 10, 2000);

	/**
	 * With gcInterval at 60000, a sweep 30 s after the last collection skips gc, and one 70 s
	 * after runs it and resets lastGC. Each run reschedules itself through scheduleButcher, so the
	 * cycle ends once no views remain or the pool is stopped.
	 */
	class DeadViewRemoval extends TimedOperation {
		long lastGC = System.currentTimeMillis();
		public void perform() {
			long now = System.currentTimeMillis();
			if (now - lastGC > gcInterval) {
				if (logger.isDebugEnabled()) {
					logger.debug("Collecting garbages");
				}
				Runtime.getRuntime().gc();
				lastGC = now;
			}
			removeDeadViews();
			scheduleButcher();
		}
	}

	/**
	 * Removes all views that are unused.
	 */
	private synchronized void removeDeadViews() {
		if (logger.isDebugEnabled()) {
			logger.debug("Removing dead views (total: " + views.size() + ")");
		}
		// The map is copied on the first dead entry and the copy replaces views afterwards, so the
		// iterated map is never modified and no copy is made when nothing is dead.
		HashMap alive = null;
		for (Iterator iter = views.values().iterator(); iter.hasNext();) {
			KnowledgeBaseViewEntry entry =
				(KnowledgeBaseViewEntry) iter.next();
			if (entry.isDead()) {
				if (logger.isDebugEnabled()) {
					logger.debug("Removing unused view " + entry.key);
				}
				destroyedViewsWatch.updateValue(1);
				// Freezing and nulling the view happen before the entry leaves the map.
				entry.view.freeze();
				entry.view = null;
				if (alive == null) {
					alive = new HashMap(views);
				}
				alive.remove(entry.key);
			}
		}
		if (alive != null) {
			views = alive;
		}
		viewCountWatch.setValue(views.size());
	}

	/**
	 * Make sure the garbage removal is scheduled.
	 */
	private void scheduleButcher() {
		// The isScheduled check keeps createView and perform from queuing a second sweep.
		if (active && views.size() > 0 && !butcher.isScheduled()) {
			scheduler.scheduleOperationAfter(butcher, sweepInterval);
		}
	}

	public void service(ServiceManager manager) throws ServiceException {
		scheduler = (Scheduler) manager.lookup(Scheduler.ROLE);
		kbProvider =
			(KnowledgeBaseProvider) manager.lookup(KnowledgeBaseProvider.ROLE);
		synchronizer =
			(Synchronizer) manager.lookup(Synchronizer.ROLE);
	}

	public void initialize() throws Exception {
		kbProvider.register(this);
	}

	public synchronized void setKnowledgeBase(KnowledgeBaseDocument knowledgeBase) {
		// ObjectUtils.equals treats two nulls as equal, so passing the same document, or null
		// twice, keeps the existing views.
		if (!ObjectUtils.equals(kb, knowledgeBase)) {
			destroyViews();
			kb = knowledgeBase;
		} else if (logger.isDebugEnabled()) {
			logger.debug("Same KB given to viewPool twice");
		}
	}

	/**
	 * Not synchronized itself; setKnowledgeBase calls it while holding the pool's lock.
	 */
	void destroyViews() {
		for (Iterator iter = views.values().iterator(); iter.hasNext();) {
			KnowledgeBaseViewEntry entry =
				(KnowledgeBaseViewEntry) iter.next();
			destroyedViewsWatch.updateValue(1);
			entry.view.freeze();
			entry.view = null;
		}
		views.clear();
		// Reset to zero rather than decremented, since the whole map was cleared.
		viewCountWatch.setValue(0);
	}

	public void start() throws Exception {
		active = true;
	}

	public void stop() throws Exception {
		active = false;
	}

	public synchronized KnowledgeBaseView createView(Object key) {

		KnowledgeBaseViewEntry entry =
			(KnowledgeBaseViewEntry) views.get(key);

		// create a new view if one does not exist already
		if (entry == null) {

			if (logger.isDebugEnabled()) {
				logger.debug(
					"View for key " + key + " not found, creating one");
			}

			// Offer construction of a view to all registered factories.
			for (int i = 0; i < factories.size(); i++) {
				KnowledgeBaseViewFactory factory =
					(KnowledgeBaseViewFactory) factories.get(i);
				// Factories are asked in registration order and the first non-null view wins;
				// later factories are not consulted.
				KnowledgeBaseView view = factory.createView(key, kb);
				if (view != null) {
					// Only AbstractKnowledgeBaseView instances get the pool's synchronizer.
					if (view instanceof AbstractKnowledgeBaseView) {
						if (logger.isDebugEnabled()) {
							logger.debug(
									"Setting synchronizer for view " + key);
						}
						((AbstractKnowledgeBaseView) view).setSynchronizer(synchronizer);
					}
					entry = new KnowledgeBaseViewEntry(key, view);
					views.put(key, entry);
					createdViewsWatch.updateValue(1);
					viewCountWatch.updateValue(1);
					// At least one view now exists, so the sweep can be started if it is not
					// already pending.
					scheduleButcher();
					break;
				}
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug(
					"View for key " + key + " existed, sharing it");
			}
		}

		// Reached when no factory returned a view, including when none are registered.
		if (entry == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Creating view " + key + " failed");
			}
			return null;
		} else {
			// A new proxy for every call, even for a shared view; its constructor adds a reference
			// to the entry.
			KnowledgeBaseViewProxy proxy = new KnowledgeBaseViewProxy(entry);
			if (logger.isDebugEnabled()) {
				logger.debug("Created proxy " + proxy + " for view " + key);
			}
			return proxy;
		}
	}

	public void register(KnowledgeBaseViewFactory factory) {
		// Guarded by the list's own monitor, not the pool's; createView reads the list under the
		// pool's lock only.
		synchronized (factories) {
			factories.add(factory);
		}
	}

}
