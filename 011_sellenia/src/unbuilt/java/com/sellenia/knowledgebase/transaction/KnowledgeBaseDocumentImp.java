/*
 * Wraps a knowledge base so that every change is queued as an operation in a transaction, while
 * reads go straight to the knowledge base. Write methods such as setProperty, add, remove and
 * optimize wrap one operation in a transaction and return without waiting for it to run.
 * getUnique, createView and forEachUnique also queue a transaction, but they block in
 * waitUntilReady and then read the result that the transaction holds. When a transaction ends,
 * transactionEnded turns the buffered undoables into an undo operation and moves the buffered
 * notifications to the notify queue, which the notify worker delivers. The bind, lookup and data
 * methods pass through to an optional Document.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.document.DataID;
import com.sellenia.document.Document;
import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.AssignmentChainOperation;
import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.FactDomain;
import com.sellenia.knowledgebase.FactListener;
import com.sellenia.knowledgebase.FactOperation;
import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.KnowledgeBaseDocument;
import com.sellenia.knowledgebase.KnowledgeBaseOptimizingPolicy;
import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.PropertyListener;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.ValueOperation;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.grouping.AdvancedValueGroupingManager;
import com.sellenia.knowledgebase.grouping.ValueGrouping;
import com.sellenia.knowledgebase.grouping.ValueGroupingManager;
import com.sellenia.knowledgebase.imp.AbstractUniqueValueManager;
import com.sellenia.knowledgebase.imp.AllInOneNotificationBuffer;
import com.sellenia.knowledgebase.imp.KnowledgeBaseImp;
import com.sellenia.knowledgebase.value.DiscreteValue;
import com.sellenia.knowledgebase.value.DiscreteValueDomain;
import com.sellenia.knowledgebase.value.DiscreteValueDomainImp;
import com.sellenia.knowledgebase.value.UniqueValue;
import com.sellenia.knowledgebase.view.PropertiesView;
import com.sellenia.synchronize.Synchronizer;

import java.io.PrintStream;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KnowledgeBaseDocumentImp extends AbstractUniqueValueManager
    implements KnowledgeBaseDocument {

    /**
     * Cast to KnowledgeBaseImp in init, so any other implementation fails with ClassCastException
     * during construction.
     */
    private KnowledgeBase kb;

    /**
     * Taken from the transaction worker in init; every transaction this class creates commits onto
     * it.
     */
    private Queue transactionQueue;

    /**
     * Taken from the notify worker; transactionEnded and scheduleNotification are the producers.
     */
    private Queue notifyQueue;
    /**
     * Stays null when built from a bare KnowledgeBase; the document pass-through methods then
     * return null or false, and bind does nothing.
     */
    private Document document = null;
    /**
     * Makes sure the notification buffer is registered with the knowledge base as a property
     * listener only once, on the first addPropertyListener call.
     */
    private boolean firstListenerAddition = true;

    /**
     * Receives fact events from the knowledge base and events from the grouping manager, and keeps
     * them, with their undoables, until transactionEnded drains them.
     */
    private AllInOneNotificationBuffer notificationBuffer;

    private TransactionWorker tworker;
    private NotifyWorker nworker;
    /**
     * Optional; when set, each transaction's batch of notifications is bracketed by begin and end
     * markers.
     */
    private Synchronizer synchronizer;

    /**
     * Wraps the knowledge base's own grouping manager so that its changes also go through the
     * transaction queue.
     */
    private AdvancedValueGroupingManager groupingManager;

    /**
     * Use this constructor to create a new knowledge base document
     * with a new knowledge base.
     */
    public KnowledgeBaseDocumentImp(KnowledgeBase kb) {
        this.kb = kb;
        init();
    }

    /**
     * Use this constructor to create a knowledge base document
     * based on a document nodegraph. The knowledge base is looked up
     * in the given nodegraph with name KnowledgeBase.
     */
    public KnowledgeBaseDocumentImp(Document document) {
        this.document = document;
        // The document must have "KnowledgeBase" bound to a KnowledgeBaseImp; a null lookup makes
        // init throw NullPointerException.
        this.kb = (KnowledgeBase)document.lookup("KnowledgeBase");
        init();
    }

    private void init() {

        ((KnowledgeBaseImp)kb).setOptimized(true);

        tworker = new TransactionWorker(this);
        nworker = new NotifyWorker(this);

        // The queues must be fetched before the grouping manager is built, because it needs the
        // transaction queue.
        transactionQueue = tworker.getQueue();
        notifyQueue = nworker.getQueue();

        groupingManager =
            new AdvancedValueGroupingManager(
                kb.getValueGroupingManager(),
                transactionQueue);

        // The buffer is wired to both the grouping manager and the knowledge base before the
        // workers start, so events from the first queued transaction already reach it.
        notificationBuffer =
            new AllInOneNotificationBuffer(this, groupingManager);
        groupingManager.setNotificationBuffer(notificationBuffer);
        ((KnowledgeBaseImp)kb).setFactListener(notificationBuffer);
        tworker.start();
        nworker.start();
    }

    /**
     * Stops both workers; transactions queued after this are not performed by them.
     */
    public void dispose() {
        tworker.stop();
        nworker.stop();
    }

    /**
     * Synchronized so that one transaction's notifications go into the notify queue as one
     * contiguous run, and so that the begin and end markers use the same synchronizer even if
     * setSynchronizer is called at the same time.
     */
    public synchronized void transactionEnded(KnowledgeBaseTransaction transaction) {
        // The undoables collected while this transaction ran become a single undo operation, which
        // KnowledgeBaseTransactionImp.undo later replays in a fresh transaction.
        List undoables = notificationBuffer.getUndoables();
        transaction.addUndoOperation(new UndoOperation(undoables));
        if (synchronizer != null)
            notifyQueue.add(new BeginSynchronizedBlock(synchronizer));
        notificationBuffer.moveNotifications(notifyQueue);
        if (synchronizer != null)
            notifyQueue.add(new EndSynchronizedBlock(synchronizer));
    }

    /**
     * Shares the lock with transactionEnded, so a change takes effect between batches, never
     * inside one.
     */
    public synchronized void setSynchronizer(Synchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    // -------------------------------------------------------------------------

    public KnowledgeBase getKnowledgeBase() {
        return kb;
    }

    public Queue getTransactionQueue() {
        return transactionQueue;
    }

    public Queue getNotifyQueue() {
        return notifyQueue;
    }

    // -------------------------------------------------------------------------

    public void setOptimized(boolean optimized) {
        requestCommit(new SetKnowledgeBaseOptimized(optimized));
    }

    public void optimize() {
        requestCommit(new OptimizeKnowledgeBase());
    }

    /**
     * Queues the optimization and returns at once, always with false, because the work has not run
     * yet.
     */
    public boolean optimize(int maxTime) {
        requestCommit(new OptimizeKnowledgeBase(maxTime));
        return false;
    }

    /**
     * Goes to the knowledge base directly, not through the transaction queue, so it applies before
     * any pending transactions run.
     */
    public void setOptimizingPolicy(KnowledgeBaseOptimizingPolicy optimizingPolicy) {
        kb.setOptimizingPolicy(optimizingPolicy);
    }

    // -------------------------------------------------------------------------

    public ValueGroupingManager getValueGroupingManager() {
        return groupingManager;
    }

    public ValueGrouping createGrouping(String name, Variable variable) {
        return groupingManager.createGrouping(name, variable);
    }

    public ValueGrouping getGrouping(String name) {
        return groupingManager.getGrouping(name);
    }

    public Map getGroupings() {
        return groupingManager.getGroupings();
    }

    // -------------------------------------------------------------------------

    @Override
    public UniqueValue createUniqueValue(boolean persistent) {
        return kb.createUniqueValue(true);
    }

    /**
     * Fire-and-forget: the change is visible to the direct read methods only after the transaction
     * worker has performed it.
     */
    private void requestCommit(KnowledgeBaseOperation operation) {
        KnowledgeBaseTransaction transaction = createTransaction();
        transaction.addOperation(operation);
        transaction.requestCommit();
    }

    @Override
    public boolean removeProperties(UniqueValue unique) {
        // The true result is returned before the removal runs, so it says nothing about whether
        // properties existed.
        requestCommit(new RemoveProperties(unique));
        return true;
    }

    @Override
    public void setProperty(UniqueValue unique, Variable variable, Value value) {
        requestCommit(new SetProperty(unique, variable, value));
    }

    // -------------------------------------------------------------------------

    /**
    * Creates a new knowledge base transaction.
    */
    public KnowledgeBaseTransaction createTransaction() {
        return new KnowledgeBaseTransactionImp(transactionQueue);
    }

    /**
     * Sends an operation to transaction queue. To send many operations, use
     * createTransaction, addOperation and requestCommit.
     */
    public KnowledgeBaseTransaction schedule(KnowledgeBaseOperation oper) {
        KnowledgeBaseTransaction tr = createTransaction();
        tr.addOperation(oper);
        tr.requestCommit();
        return tr;
    }

    /**
     * Skips the transaction path entirely; the notification is delivered by the notify worker in
     * queue order after any batches already queued.
     */
    public void scheduleNotification(NotifyOperation notification) {
        notifyQueue.add(notification);
    }

    // -------------------------------------------------------------------------

    @Override
    public void setProperties(UniqueValue unique, AssignmentChain assignments) {
        requestCommit(new SetProperties(unique, assignments));
    }

    @Override
    public boolean removeProperty(UniqueValue unique, Variable variable) {
        requestCommit(new RemoveProperty(unique, variable));
        return true;
    }

    // -------------------------------------------------------------------------

    @Override
    public Value getProperty(UniqueValue unique, Variable variable) {
        // Reads the knowledge base directly, so a value set through setProperty may not show here
        // until its transaction has run.
        return kb.getProperty(unique, variable);
    }

    @Override
    public Map getProperties(UniqueValue unique) {
        return kb.getProperties(unique);
    }

    // -------------------------------------------------------------------------

    public UniqueValue findUnique(Variable propVar) {
        return kb.findUnique(propVar);
    }

    public boolean hasUnique(UniqueValue unique) {
        return kb.hasUnique(unique);
    }

    @Override
    public UniqueValue findUnique(Variable propVar, Value propVal) {
        return kb.findUnique(propVar, propVal);
    }

    @Override
    public UniqueValue findUnique(AssignmentChain constraints) {
        return kb.findUnique(constraints);
    }

    public boolean forEachUnique(
        AssignmentChain constraints,
        ValueOperation oper) {
        return kb.forEachUnique(constraints, oper);
    }

    public UniqueValue getUnique(AssignmentChain constraints, boolean persistent) {
        return getUnique(constraints, null, true); // why always true?
    }

    // TODO: validate if should be synchronized
    public UniqueValue getUnique(AssignmentChain constraints,
                                 Variable putSelf,
                                 boolean persistent) {
        KnowledgeBaseTransaction transaction = createTransaction();
        GetUnique operation =
            new GetUnique(constraints, putSelf, persistent);
        transaction.addOperation(operation);
        transaction.requestCommit();
        transaction.waitUntilReady(); // TODO: must add timeout here!
        return (UniqueValue)transaction.getData();
    }

    public UniqueValue getUnique(
        Variable variable,
        Value value,
        boolean persistent) {
        return getUnique(variable, value, null, null, true); // why always true?
    }

    public UniqueValue getUnique(
        Variable variable,
        Value value,
        AssignmentChain setTheseProperties,
        boolean persistent) {
        return getUnique(variable, value, setTheseProperties, null, true);
    }

    public UniqueValue getUnique(
        Variable variable,
        Value value,
        Variable putSelf,
        boolean persistent) {
        return getUnique(variable, value, null, putSelf, true);
    }

    /**
     * The four shorter variable-and-value overloads all end here; the missing chain or putSelf
     * arguments are passed as null.
     */
    public UniqueValue getUnique(
        Variable variable,
        Value value,
        AssignmentChain setTheseProperties,
        Variable putSelf,
        boolean persistent) {
        KnowledgeBaseTransaction transaction = createTransaction();
        GetUnique operation =
            new GetUnique(
                variable,
                value,
                setTheseProperties,
                putSelf,
                persistent);
        transaction.addOperation(operation);
        transaction.requestCommit();
        transaction.waitUntilReady(); // TODO: must add timeout here!
        return (UniqueValue)transaction.getData();
    }

    // -------------------------------------------------------------------------

    public boolean isIndexedVariable(Variable variable) {
        return kb.isIndexedVariable(variable);
    }

    // TODO: ensure that this has meaning in optimization
    public void addIndexedVariable(Variable variable) {
        kb.addIndexedVariable(variable);
    }

    // -------------------------------------------------------------------------

    public synchronized void add(Fact fact) {
        requestCommit(new AddFact(fact));
    }

    public synchronized void add(AssignmentChain chain) {
        requestCommit(new AddChain(chain));
    }

    public synchronized void remove(AssignmentChain chain) {
        requestCommit(new RemoveChain(chain));
    }

    // -------------------------------------------------------------------------

    public Iterator chainIterator() {
        return kb.chainIterator();
    }

    public Iterator chainIterator(FactDomain domain) {
        return kb.chainIterator(domain);
    }

    // -------------------------------------------------------------------------

    public ValueDomain getValueDomain(Variable variable, FactDomain constraint) {
        // Collects the discrete values that the variable takes in the chains of the given domain.
        // For example, chains with the variable set to discrete a, to discrete b and to a
        // non-discrete value add only a and b, and chains without the variable add nothing. This
        // reads the knowledge base directly, so queued but unperformed changes are not reflected.
        DiscreteValueDomain domain = new DiscreteValueDomainImp();

        Iterator iter = chainIterator(constraint);
        while (iter.hasNext()) {
            AssignmentChain chain = (AssignmentChain)iter.next();
            Value value = chain.findValue(variable);
            if ((value != null) && (value instanceof DiscreteValue)) {
                domain.include((DiscreteValue)value);
            }
        }
        return domain;
    }

    public void addFactListener(FactDomain domain, FactListener listener) {
        kb.addFactListener(domain, listener);
    }

    public void removeFactListener(FactDomain domain, FactListener listener) {
        kb.removeFactListener(domain, listener);
    }

    // -------------------------------------------------------------------------

    public KnowledgeBaseView createView(
        FactDomain domain,
        Variable[] viewedVariables) {
        return createView(domain, viewedVariables, null);
    }

    /**
     * Runs CreateView on the transaction worker and waits, so the view is built from state that
     * includes every transaction queued before it.
     */
    public KnowledgeBaseView createView(
        FactDomain domain,
        Variable[] viewedVariables,
        Comparator comparator) {

        KnowledgeBaseOperation operation =
            new CreateView(domain, viewedVariables, comparator);
        KnowledgeBaseTransaction transaction = createTransaction();
        transaction.addOperation(operation);
        transaction.requestCommit();
        transaction.waitUntilReady();
        KnowledgeBaseView kbView = (KnowledgeBaseView)transaction.getData();
        return kbView;
    }

    public KnowledgeBaseView createView(FactDomain domain,
        Variable[] viewedVariables,
        boolean[] mandatoryVariables,
        Comparator comparator) {
        KnowledgeBaseOperation operation = new CreateView(domain,
          viewedVariables,
          mandatoryVariables,
          comparator);
        KnowledgeBaseTransaction transaction = createTransaction();
        transaction.addOperation(operation);
        transaction.requestCommit();
        transaction.waitUntilReady();
        KnowledgeBaseView kbView = (KnowledgeBaseView)transaction.getData();
        return kbView;
    }
    
    /**
     * Unlike the other views, this method does not return a default view.
     */
    public KnowledgeBaseView createPropertiesView(
        Variable[] viewedVariables) {

        return createPropertiesView(null, viewedVariables, null, null);
    }

    /**
     * Unlike the other views, this method does not return a default view.
     */
    public KnowledgeBaseView createPropertiesView(FactDomain domain,
        Variable[] viewedVariables,
        boolean[] mandatoryVariables,
        Comparator comparator) {
            // Built directly on this object rather than through a transaction, and given the
            // synchronizer that is set at the moment of creation.
            PropertiesView view = new PropertiesView(this,
                domain,
                viewedVariables,
                mandatoryVariables,
                comparator);
            view.setSynchronizer(synchronizer);
            return view;
    }


    // -------------------------------------------------------------------------

    public synchronized boolean forEachAtomicFact(FactOperation oper) {
        return kb.forEachAtomicFact(oper);
    }

    @Override
    public boolean forEachUnique(ValueOperation oper) {
        // Runs the iteration on the transaction worker and waits; the operation must leave a
        // Boolean as the transaction's data, otherwise unboxing a null throws
        // NullPointerException.
        KnowledgeBaseOperation operation = new ForEachUnique(oper);
        KnowledgeBaseTransaction transaction = createTransaction();
        transaction.addOperation(operation);
        transaction.requestCommit();
        transaction.waitUntilReady();
        Boolean returnValue = (Boolean)transaction.getData();
        return returnValue.booleanValue();
    }

    /**
     * Passes the domain through unchanged; the single-argument overload passes null.
     */
    public synchronized boolean forEachChain(
        FactDomain domain,
        AssignmentChainOperation oper) {
        boolean result = kb.forEachChain(domain, oper);
        return result;
    }

    public synchronized boolean forEachChain(AssignmentChainOperation oper) {
        return forEachChain(null, oper);
    }

    // -------------------------------------------------------------------------

    public void printSubsetGraph(PrintStream out) {
        kb.printSubsetGraph(out);
    }

    public void printDomainGraph(PrintStream out) {
        kb.printDomainGraph(out);
    }

    public void printGroupings(PrintStream out) {
        kb.printGroupings(out);
    }

    @Override
    public void printUniqueProperties(PrintStream out) {
        kb.printUniqueProperties(out);
    }

    // -------------------------------------------------------------------------
    // KnowledgeBaseDocument interface methods

    public void fixEverything() {
    }

    /**
     * Add key-node pair to this node. Node can be used to store
     * anything. For example seeds (for random number generators).
     * If node already is one, then the old node is replaced.
     */
    public void bind(String key, Object node) {
        if (document != null)
            document.bind(key, node);
    }

    /**
     * Return the node bound to key or null if nothing was found.
     */
    public Object lookup(String key) {
        if (document == null)
            return null;
        return document.lookup(key);
    }

    /**
     * Write the given array of data to this zone and return an
     * DataID for the data object.
     */
    public DataID addData(byte[] data) {
        if (document == null)
            return null;
        return document.addData(data);
    }

    /**
     * Read the array of data from this zone with the given id.
     */
    public byte[] getData(DataID dataID) {
        if (document == null)
            return null;
        return document.getData(dataID);
    }

    /**
     * Removes array of data from this zone with the given id.
     */
    public boolean removeData(DataID dataID) {
        if (document != null)
            return document.removeData(dataID);
        else
            return false;
    }

    // -------------------------------------------------------------------------

    public void setDocument(Document document) {
        this.document = document;
    }

    //-------------------------------------------------------------------------

    @Override
    public void printUniqueProperties(UniqueValue value, PrintStream out) {
        kb.printUniqueProperties(value, out);
    }

    /**
     * The superclass keeps the listener list; the knowledge base only ever feeds the shared
     * notification buffer, which then forwards property events.
     */
    @Override
    public void addPropertyListener(PropertyListener listener) {
        super.addPropertyListener(listener);
        if (firstListenerAddition) {
            kb.addPropertyListener(notificationBuffer);
            firstListenerAddition = false;
        }
    }
}
