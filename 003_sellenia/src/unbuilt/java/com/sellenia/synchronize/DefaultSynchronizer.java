package com.sellenia.synchronize;

import com.sellenia.activity.ConcurrentWorker;
import com.sellenia.monitor.OperationsPerSecondWatch;
import com.sellenia.monitor.Spy;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

/**
 * Default implementation of the Synchronizer interface.
 *
 * <p>
 * Thread-safety: Threads other than the one starting a synchronization
 * block should not be blocked inside a synchronized block, because trigger
 * cascades might be accidentally blocked as a result. It is not necessary
 * for other threads to enter a synchronized block, if they just want to
 * add triggers to a block; this can be done directly, from outside the
 * block. Synchronized blocks are expected to be <b>short</b> and limited to
 * executing only very simple and limited functions.
 * </p>
 *
 */
public class DefaultSynchronizer
    implements Serviceable, Synchronizer
{
    /**
     * Index i holds the components to notify when block level i + 1 ends. Lists are reused and
     * never removed, so the size is the deepest nesting reached so far.
     */
    private ArrayList                   blocks;
    /**
     * Current nesting depth; 0 means no block is open.
     */
    private int                         level;
    private Thread                      blockThread = null;
    private ConcurrentWorker            worker;
    /**
     * One shared dispatcher, so block-ended events from every level are queued and delivered in
     * the order the blocks ended.
     */
    private FireBlockEnded              fireBlockEnded = new FireBlockEnded();

    private static OperationsPerSecondWatch
                                        beginBlocksPerSecond =
        new OperationsPerSecondWatch    ("Synchronizer:beginBlock/sec", 0, 1000, 1000, 2000);
    private static OperationsPerSecondWatch
                                        endBlocksPerSecond   =
        new OperationsPerSecondWatch    ("Synchronizer:endBlock/sec",   0, 1000, 1000, 2000);
    private static OperationsPerSecondWatch
                                        blockEndedRunsPerSecond =
        new OperationsPerSecondWatch    ("Synchronizer:blockEnded.run/sec",   0, 1000, 1000, 2000);
    private static OperationsPerSecondWatch
                                        blockEndedPerSecond =
        new OperationsPerSecondWatch    ("Synchronizer:blockEnded/sec",   0, 1000, 1000, 2000);


    public DefaultSynchronizer()
    {
        blocks = new ArrayList();
        level  = 0;
    }


    public void service( ServiceManager manager )
        throws ServiceException
    {
        if( manager.hasService( ConcurrentWorker.ROLE ) )
        {
            // Left unset when the manager has no ConcurrentWorker.
            worker =
            (ConcurrentWorker)  manager.lookup( ConcurrentWorker.ROLE );
        }
    }


    /**
     * Returns the number of level lists allocated so far. That is at least the new level, and
     * larger if deeper blocks were opened earlier (e.g. after nesting to 3 and unwinding, a new
     * outermost begin returns 3).
     */
    public synchronized
    int                                 beginSynchronizedBlock()
    {
        beginBlocksPerSecond.addOperation();

        if( level == 0 )    // Outermost block?
        {
            //
            //  If we are starting an outermost block,
            //  make a note of the thread which started
            //  the block.
            //
            blockThread = Thread.currentThread();
        }
        else if( Thread.currentThread() != blockThread )
        {
            //
            //  An inner block started by a different
            //  thread than the outer block is tolerated.
            //
        }

        ++level;

        // The list for a level is created only the first time that depth is reached, so get(level
        // - 1) below always finds one.
        if( blocks.size() < level )
        {
            blocks.add( new LinkedList() );
        }

        return( blocks.size() );
    }


    /**
     * Must pair with an earlier beginSynchronizedBlock. Returns the level that just ended (1 for
     * the outermost).
     */
    public synchronized
    int                                 endSynchronizedBlock()
    {

        endBlocksPerSecond.addOperation();

        int endedLevel = level;

        --level;

        List                        components =
            (List) blocks.get( endedLevel - 1 );

        if( ! components.isEmpty() )
        {
            // Snapshot, then clear, so a component registered for this level from now on belongs
            // to the next block at this depth. The snapshot is what gets delivered.
            Object[]                todo = components.toArray();

            components.clear();

            //
            //  Asynchronously forward the "this block ended event"
            //  to all listeners; they may potentially start a
            //  new synchronized block of their own.
            //
            fireBlockEnded.addEntry( todo, endedLevel );
        }

        // Forget the owning thread only when the outermost block closes, so the next outermost
        // begin records its own thread.
        if( level == 0 )
        {
            blockThread = null;
        }

        return( endedLevel );
    }


    public synchronized
    int                                 getCurrentBlockLevel()
    {
        return( level );
    }


    /**
     * Returns false and registers nothing when no block is open; the caller must then act on its
     * own.
     */
    public synchronized
    boolean                             notifyWhenOutermostBlockEnds( Synchronized component )
    {
        if( level > 0 )
        {
            notifyWhenBlockEnds( component, 1 );

            return( true );
        }
        else
        {
            return( false );
        }
    }


    public synchronized
    boolean                             notifyWhenCurrentBlockEnds( Synchronized component )
    {
        if( level > 0 )
        {
            notifyWhenBlockEnds( component, level );

            return( true );
        }
        else
        {
            return( false );
        }
    }


    /**
     * Level must be between 1 and the current depth. A component already waiting on that level is
     * not added twice.
     */
    public synchronized
    void                                notifyWhenBlockEnds( Synchronized component, int level )
    {
        if( level == 0 ||
            level >  this.level )
        {
            throw new IllegalArgumentException( "No such block (" + level + "), last level: " + this.level );
        }

        List                        components = (List) blocks.get( level - 1 );

        // contains() uses equals(), so equal components count as duplicates.
        if( components.contains( component ) == false )
        {
            components.add( component );
        }
    }


    /*----
 *
 * Private classes:
 *
 ---------*/




    static
    class BlockEndedEntry
    {
        /**
         * The components.
         *
         */
        Object[]                components;


        /**
         * The block level that ended.
         *
         */
        int                     endedLevel;


        /**
         * Components are Synchronized instances; endedLevel is 1 for the outermost block.
         */
        BlockEndedEntry( Object[] components, int endedLevel )
        {
            this.components = components;
            this.endedLevel = endedLevel;
        }
    }


    class FireBlockEnded
        implements Runnable
    {
        /**
         * True while a run is queued or running, so at most one worker task is scheduled at a
         * time.
         */
        private boolean             scheduled = false;


        /**
         * FIFO queue of ended blocks. Guarded by its own lock, not the synchronizer's, so queueing
         * does not wait on a delivery in progress.
         */
        private LinkedList          entries = new LinkedList();


        public FireBlockEnded()
        {
        }


        public void                 addEntry( Object[] listeners, int endedLevel )
        {
            boolean                     wasFirst = false;


            synchronized( entries )
            {
                wasFirst = entries.isEmpty();

                entries.add( new BlockEndedEntry( listeners, endedLevel ) );
            }


            // Scheduling is checked under this object's lock, which run() also takes to clear the
            // flag.
            synchronized( this )
            {
                if( scheduled == false )
                {
                    scheduled = true;

                    schedule();
                }
            }
        }


        private void                schedule()
        {
            if( worker != null )
            {
                worker.perform( this, 100 );
            }
            else
            {
                run();
            }
        }


        private
        BlockEndedEntry             getNextEntry()
        {
            BlockEndedEntry             entry;


            synchronized( entries )
            {
                entry = (entries.isEmpty() ? null : (BlockEndedEntry) entries.removeFirst());
            }


            return( entry );
        }


        /**
         * Each entry is delivered inside a synchronized block of this worker. Components that
         * register during delivery are collected and fired as a new entry when that block ends, so
         * cascades continue in later loop passes.
         */
        public void                 run()
        {
            BlockEndedEntry             entry;


            blockEndedRunsPerSecond.addOperation();


            //
            //  Run until we have processed all entries
            //  (== no new ones added to our list).
            //
            while( (entry = getNextEntry()) != null )
            {
                //
                //  Begin a synchronized block of our own.
                //
                beginSynchronizedBlock();


                for( int i = 0 ; i < entry.components.length ; ++i )
                {
                    Synchronized        component =
                        (Synchronized) entry.components[ i ];

                    // A failing component is reported and skipped. The rest still get their event
                    // and the block is still ended.
                    try
                    {
                        int                 spyID =
                            Spy.enter( "DefaultSynchronizer.FireBlockEnded",
                                       component.getClass().getName() );


                        //
                        //  Deliver to each component the event
                        //  that a block ends.
                        //
                        component.synchronizedBlockEnded(
                            DefaultSynchronizer.this, entry.endedLevel );

                        Spy.exit( spyID );

                        blockEndedPerSecond.addOperation();
                    }
                    catch( Exception ex )
                    {
                        ex.printStackTrace();
                    }
                }


                //
                //  End our synchronized block.
                //
                endSynchronizedBlock();
            }


            synchronized( this )
            {
                //
                //  Don't restart until new entries are added.
                //
                scheduled  = false;

                synchronized( entries )
                {
                    scheduled = ! entries.isEmpty();
                }

                if( scheduled )
                {
                    schedule();
                }
            }
        }
    }
}
