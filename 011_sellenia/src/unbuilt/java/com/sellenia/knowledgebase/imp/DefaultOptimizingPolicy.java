package com.sellenia.knowledgebase.imp;

import com.sellenia.activity.Scheduler;
import com.sellenia.activity.TimedOperation;
import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.KnowledgeBaseDocument;
import com.sellenia.knowledgebase.KnowledgeBaseOptimizingPolicy;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction;
import com.sellenia.monitor.OperationsPerSecondWatch;

import org.apache.log4j.Logger;

/**
 * <p>
 * A trivial default implementation of a knowledge base optimizing policy. The
 * policy optimizes the knowledge base in time-limited steps until it is fully
 * optimized.
 * </p>
 */
public class DefaultOptimizingPolicy extends TimedOperation 
        implements KnowledgeBaseOptimizingPolicy, KnowledgeBaseOperation {

    /*-------------------------------------------------------------------------
     * Static fields, constructors, and initializer
     *------------------------------------------------------------------------*/
    
	private KnowledgeBaseDocument   kbDoc               = null;
	private Scheduler               scheduler           = null;
    private boolean                 isScheduled         = false;
    /**
     * Defaults are 30000, 2000 and 250. The log text treats delayBetween as milliseconds, and the
     * constructor overwrites all three.
     */
    private int                     delayBefore         = 30000;
    private int                     delayBetween        = 2000;
    private int                     maxTime             = 250;
    
    /**
     * Static, so every policy instance adds to the same counter. Each optimizing step adds its
     * elapsed milliseconds.
     */
    private static OperationsPerSecondWatch 
                                    optimizingPerSecond = new OperationsPerSecondWatch("KBOptimizing (ms/sec)", 0, 1000, 1000, 30000);
    private static Logger 
                                    logger              = Logger.getLogger("com.sellenia.kb.optimize");
    
    public DefaultOptimizingPolicy(KnowledgeBaseDocument kbDoc, Scheduler scheduler, int delayBefore, int delayBetween, int maxTime) {
        super();
        this.kbDoc        = kbDoc;
        this.scheduler    = scheduler;
        this.delayBefore  = delayBefore;
        this.delayBetween = delayBetween;
        this.maxTime      = maxTime;
    }
    
    /*-------------------------------------------------------------------------
     * Implementation of KnowledgeBaseOptimizingPolicy-interface
     *------------------------------------------------------------------------*/
    
    /**
     * <p>
     * Sets the KnowledgeBaseDocument on which this policy works. This 
     * method clears scheduling in given knowledge base document. Thus 
     * you must call optimizingNeeded()-method after setting new 
     * KnowledgeBaseDocument.
     * </p>
     *
     * @param kbDoc KnowledgeBaseDocument-events are sent in.
     */
    public synchronized void setKnowledgeBaseDocument(KnowledgeBaseDocument kbDoc) {
        this.kbDoc = kbDoc;
        // Clearing the flag only allows the next optimizingNeeded to schedule again. An operation
        // already handed to the scheduler still runs.
        isScheduled = false;
    }

    /**
     * <p>
     * Schedules optimizing after the initial delay unless optimizing is
     * already scheduled.
     * </p>
     *
     * @see KnowledgeBaseOptimizingPolicy#optimizingNeeded(KnowledgeBase)
     */
    public synchronized void optimizingNeeded(KnowledgeBase knowledgeBase) {
        // The flag stays true from the first request until optimizing finishes or no document is
        // set. Requests arriving in between therefore schedule nothing extra.
        if (!isScheduled) {
            scheduler.scheduleOperationAfter(this, delayBefore);
            isScheduled = true;
        }
    }

    /**
     * <p>
     * Called by the scheduler. Schedules this operation on the knowledge base
     * document, or clears scheduling if no document is set.
     * </p>
     */
    public synchronized void perform() {
        // The scheduler callback does no optimizing itself. It hands this object to the document,
        // whose call to the two-argument perform does the work.
        if (kbDoc != null)
            kbDoc.schedule(this);
        else
            isScheduled = false;
    }

    /**
     * @see KnowledgeBaseOperation#perform(KnowledgeBase, KnowledgeBaseTransaction)
     */
    public synchronized void perform(KnowledgeBase knowledgeBase, KnowledgeBaseTransaction transaction) {
        logger.debug("DefaultOptimizingPolicy actived");
        long t1 = System.currentTimeMillis();
        // Each step is bounded by maxTime. A true result means nothing is left to optimize.
        boolean allDone = knowledgeBase.optimize(maxTime);
        long t2 = System.currentTimeMillis();
        optimizingPerSecond.addOperation((int)(t2 - t1));
        logger.debug("Optimized " + (t2 - t1) + " ms");
        if (allDone) {
            logger.debug("KnowledgeBase fully optimized!");
            isScheduled = false;
        } else { // Next optimizing after fixed delayBetween
            logger.debug("Continuing optimizing after " + delayBetween + " ms");
            scheduler.scheduleOperationAfter(this, delayBetween);
        }
    }
}
