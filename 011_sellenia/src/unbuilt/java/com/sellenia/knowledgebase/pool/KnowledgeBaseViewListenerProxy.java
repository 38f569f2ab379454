package com.sellenia.knowledgebase.pool;

import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.KnowledgeBaseViewListener;
import com.sellenia.knowledgebase.Tuple;
import com.sellenia.knowledgebase.Value;
import com.sellenia.monitor.Spy;

/**
 * This is a proxy class for KnowledgeBaseViewListener. It works like a basic listener
 * object, but it always replaces the views with a given object. This instance is hidden
 * inside the shared view implementation.
 */
class KnowledgeBaseViewListenerProxy implements KnowledgeBaseViewListener {

	private KnowledgeBaseView proxyView;
	private KnowledgeBaseViewListener realListener;

	public KnowledgeBaseViewListenerProxy(
		KnowledgeBaseViewListener realListener,
		KnowledgeBaseView proxyView) {
		this.proxyView = proxyView;
		this.realListener = realListener;
	}

	/**
	 * The shared view passed in is ignored, and the listener sees the borrower's proxy view
	 * instead, so sharing stays hidden.
	 */
	public void tupleAdded(KnowledgeBaseView kbView, Tuple tuple) {
		int spyID = Spy.enter("KBViewListenerProxy.tupleAdded", this.realListener.getClass().getName());
		realListener.tupleAdded(proxyView, tuple);
		Spy.exit(spyID);
	}

	public void tupleRemoved(KnowledgeBaseView kbView, Tuple tuple) {
		int spyID = Spy.enter("KBViewListenerProxy.tupleRemoved", this.realListener.getClass().getName());
		realListener.tupleRemoved(proxyView, tuple);
		Spy.exit(spyID);
	}

	public void tupleChanged(
		KnowledgeBaseView kbView,
		Tuple tuple,
		Value[] oldValues) {
		int spyID = Spy.enter("KBViewListenerProxy.tupleChanged", this.realListener.getClass().getName());
		realListener.tupleChanged(proxyView, tuple, oldValues);
		Spy.exit(spyID);
	}

}
