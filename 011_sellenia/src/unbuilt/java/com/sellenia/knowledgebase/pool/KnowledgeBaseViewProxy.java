/*
 * Wraps a pooled view entry so each borrower appears to have a view of its own. The constructor
 * adds a reference to the entry and finalize removes it, keeping the entry's count in step with
 * live proxies. Listeners are wrapped in KnowledgeBaseViewListenerProxy objects that report this
 * proxy instead of the shared view, and a map from each original listener to its wrapper lets
 * removeListener find what was registered. Queries, sorting and change requests pass straight to
 * the shared view, while freeze does nothing.
 */
package com.sellenia.knowledgebase.pool;

import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.KnowledgeBaseViewListener;
import com.sellenia.knowledgebase.Tuple;
import com.sellenia.knowledgebase.TupleOperation;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.monitor.WatchDog;

import java.util.HashMap;
import java.util.List;

/**
 * This class takes care of maintaining a counter of instances in use, and translating
 * events so that the borrower will not notice anything. i.e. it behaves like a
 * KnowledgeBaseView.
 */
class KnowledgeBaseViewProxy implements KnowledgeBaseView {

	private KnowledgeBaseViewEntry entry;
	private KnowledgeBaseView view;
	private HashMap listeners = new HashMap();
	/**
	 * Static, so it counts proxies of all pools: plus one per constructor, minus one per finalize.
	 */
	static WatchDog proxyViewsWatch =
		new WatchDog("ViewPool: proxies", 0, 10, 10, 2000);

	public KnowledgeBaseViewProxy(KnowledgeBaseViewEntry entry) {
		if (DefaultKnowledgeBaseViewPool.logger.isDebugEnabled()) {
			DefaultKnowledgeBaseViewPool.logger.debug("Proxy to view " + entry.key + " created");
		}
		this.entry = entry;
		// Cached here, so this proxy keeps using the view even after the pool nulls entry.view.
		this.view = entry.view;
		entry.addReference();
		proxyViewsWatch.updateValue(1);
	}

	/**
	 * Decreases the reference count and, when the last proxy is gone, clears the
	 * listener map while synchronized on it.
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public void finalize() {
		if (DefaultKnowledgeBaseViewPool.logger.isDebugEnabled()) {
			DefaultKnowledgeBaseViewPool.logger.debug("Proxy of view " + entry.key + " finalized");
		}
		proxyViewsWatch.updateValue(-1);
		// Only a proxy whose removeReference returns 0 clears its map, and only when it holds
		// listeners.
		if (entry.removeReference() == 0 && !listeners.isEmpty()) {
			if (DefaultKnowledgeBaseViewPool.logger.isDebugEnabled()) {
				DefaultKnowledgeBaseViewPool.logger.debug(
					"Last proxy view finalized, removing listeners (" + listeners.size() + ")");
			}
			synchronized (listeners) {
				listeners.clear();
			}
		}
	}

	/**
	 * Adding the same listener twice replaces its map entry with the newer wrapper.
	 */
	public void addListener(KnowledgeBaseViewListener listener) {
		KnowledgeBaseViewListenerProxy proxy =
			new KnowledgeBaseViewListenerProxy(listener, this);
		synchronized (listeners) {
			listeners.put(listener, proxy);
		}
		view.addListener(proxy);
	}

	/**
	 * Same as addListener, but registers the wrapper through the view's addListenerUnsafe.
	 */
	public void addListenerUnsafe(KnowledgeBaseViewListener listener) {
		KnowledgeBaseViewListenerProxy proxy =
			new KnowledgeBaseViewListenerProxy(listener, this);
		synchronized (listeners) {
			listeners.put(listener, proxy);
		}
		view.addListenerUnsafe(proxy);
	}

	/**
	 * A warning is logged when the listener was never added through this proxy or was already
	 * removed.
	 */
	public void removeListener(KnowledgeBaseViewListener listener) {
		KnowledgeBaseViewListenerProxy proxy = null;
		synchronized (listeners) {
			proxy = (KnowledgeBaseViewListenerProxy) listeners.remove(listener);
		}
		if (proxy != null) {
			view.removeListener(proxy);
		} else {
			DefaultKnowledgeBaseViewPool.logger.warn("Proxy listener not found");
		}
	}

	public Variable[] getVariables() {
		return view.getVariables();
	}

	public List getTuples() {
		return view.getTuples();
	}

	public boolean forEachTuple(TupleOperation op) {
		return view.forEachTuple(op);
	}

	public int size() {
		return view.size();
	}

	public void sort(int variableIndex) {
		view.sort(variableIndex);
	}

	public boolean isColumnEditable(int variableIndex) {
		return view.isColumnEditable(variableIndex);
	}

	public int getVariableIndex(Variable variable) {
		return view.getVariableIndex(variable);
	}

	public Variable getVariable(String name) {
		return view.getVariable(name);
	}

	public ValueDomain getValueDomain(int variableIndex) {
		return view.getValueDomain(variableIndex);
	}

	public ValueDomain getTupleValueDomain(int variableIndex) {
		return view.getTupleValueDomain(variableIndex);
	}

	/**
	 * A borrower's freeze leaves the shared view attached; the pool freezes it when it discards
	 * the entry.
	 */
	public void freeze() {
		if (DefaultKnowledgeBaseViewPool.logger.isDebugEnabled()) {
			DefaultKnowledgeBaseViewPool.logger.debug("ViewPool: freeze ignored");
		}
	}

	public void requestChange(Tuple tuple, int variableIndex, Value newValue) {
		view.requestChange(tuple, variableIndex, newValue);
	}

}
