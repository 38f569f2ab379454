package com.sellenia.monitor;

import java.io.PrintStream;
import java.util.Date;
import java.util.Random;

import org.apache.avalon.framework.activity.Startable;

/**
 * <p>
 * Spy is used to detect and report threads that are stuck in a long
 * operation. Spy is like a watchdog timer in the computer's CPU, or
 * like a police officer who watches drivers and calls an ambulance
 * when a driver doesn't come through the next intersection quickly
 * enough.
 * </p>
 * <p>
 * In more detail, Spy is an implementation of Monitor pattern to
 * detect long waiting. A thread calls Spy.enter() to notify Spy that
 * the thread is about entering a potential long operation such as
 * i/o. After the operation, the thread calls Spy.exit() with the id
 * returned by Spy.enter(). An optional timeout handler given to
 * Spy.enter() is run if the operation times out.
 * </p>
 * <pre>
 * <b>Usage</b>
 *  
 *   int spyId = Spy.enter(operation);
 *   try
 *   {
 *     // long operation
 *   }
 *   finally
 *   {
 *     Spy.exit(spyId);
 *   }
 *
 * </pre>
 */
public class Spy implements Runnable, Startable
{
    			    /** Enable/Disable Spy. */
    public static final boolean ENABLED = true;

    public static boolean HEAVY_DEBUG = false;
    
    /**
     * Milliseconds from enter() until an operation counts as timed out.
     */
    public long SPY_TIMEOUT = 30000;
    
    private static final OperationsPerSecondWatch enterWatch =
	new OperationsPerSecondWatch("Spy.enter", 0, 10000, 10000, 2000);
    
    private static final OperationsPerSecondWatch exitWatch =
	new OperationsPerSecondWatch("Spy.exit", 0, 10000, 10000, 2000);
    
    public static int enter(Object operation){
      return enter(operation, null);
    }
	
	  public static int enter(Object operation, Object target){
	return enter(operation, target, null);
    }

    /**
     * Returns -1 when no Spy is started, 0 when the operation was not tracked, and otherwise its
     * slot. Pass the value to exit() in every case so the concurrency count stays balanced.
     */
    public static int enter(Object operation, Object target, Runnable timeoutHandler)
    {
	if (instance != null) {
	    int spyId = instance.doEnter(operation, target, timeoutHandler);
	    if(Spy.HEAVY_DEBUG) {
		System.err.println("SPY-ENTER #"+spyId+": "+new Date()+"\t"+
				   Thread.currentThread().getName()+"/"+operation+
				   "("+target+")");
	    }
	    return spyId;
	}else {
	    return -1;
	}
    }
    
    public static long exit(int enterID)
    {
	// Negative ids are ignored. Id 0 still reaches doExit, which undoes the count taken by a
	// rejected enter.
	if (instance != null && enterID >= 0) {
	    long ret = instance.doExit(enterID);
	    if(Spy.HEAVY_DEBUG) {	
		System.err.println("SPY-EXIT  #"+enterID+": "+ret);
	    }
	    return ret;
	}
	else {
	    return -1;
	}
    }

    public static void printReport(PrintStream out)
    {
	if (instance != null) instance.doPrintReport(out);
    }
    
    //---------------------------------------------------------------------
    
    private static Spy instance = null;
    
    /**
     * Slot 0 is the used-list sentinel and slot 1 the free-list sentinel, so only slots 2 to
     * size-1 hold operations.
     */
    private int size = 1000;
    
    private long [] times; // times[i] is the planned timeout time
    private Object [] operations; // operations[i] is the description
				  // of the incomplete operation
    private Object [] targets; // targets[i] is the target of the
			       // operation 
    private Thread [] threads; // threads[i] is entering Thread

    private Runnable [] timeoutHandlers; // timeoutHandlers[i] is run when operation i times out

    private int [] next; // next[i] is the next position in next[]

    private int [] prev; // prev[i] is the previous position
    
    // next[used] is the first item and prev[used] is the last in the
    // used-list, next[free] is the first and prev[free] is the last
    // in the free-list
    private int used = 0;
    private int free = 1;
    
    private int concurrentOperations = 0; // Current concurrent operations
    /**
     * The two sentinels leave size-2 usable slots, which is 998 with size 1000. The check in
     * doEnter keeps next[free] from ever being the free sentinel.
     */
    private int maxConcurrent = size-2;
    
    // Operations in the next expire check are between queue[first] and
    // queue[last], and they are in increasing order, i.e., the first
    // item has the smallest time.
    private int [] queuePos;
    private int [] queue;
    private int first = 0;
    private int last = 0;
    
    private Object lock = new Object();
    private boolean active = true;
    private String UNKNOWN_TARGET = "";
    public Spy() {
      this(30000L);
    }

    public Spy(long timeout) {
	times = new long[size];
	operations = new Object[size];
	targets = new Object[size];
	threads = new Thread[size];
	
    timeoutHandlers = new Runnable[size];
    
	next = new int[size];
	prev = new int[size];
	used = 0;
	free = 1;


   //Set Spy's Timeout
   SPY_TIMEOUT = timeout;
	// initially the used-list is empty, containing only the sentinel item 0.
	next[used] = used;
	prev[used] = used;
	
	// Link all other items to the free list.
	for (int i=1; i < size; i++) {
	    int j = i==1 ? size-1 : i-1;
	    next[j] = i;
	    prev[i] = j;
	}

	queuePos = new int[size];
	queue = new int[size];	
    }

    private int doEnter(Object operation
			,Object target, Runnable timeoutHandler)
    {
	Spy.enterWatch.addOperation();
	
	synchronized (lock) {
            // The count rises even for rejected calls, and the matching exit(0) lowers it again.
            if (++concurrentOperations > maxConcurrent) {
		// Too many concurrent operations; this one is not tracked.
               return 0;
            }
	    int index = next[free];
	    
	    // Remember the planned time out in the list
	    long t = System.currentTimeMillis();
	    // Protected by lock
	    times[index] = t + SPY_TIMEOUT;
	    operations[index] = operation;
	    targets[index] = target != null ? target : UNKNOWN_TARGET;
	    threads[index] = Thread.currentThread();

	    timeoutHandlers[index] = timeoutHandler;

	    
	    // Unlinks the slot from the free list and appends it at the tail of the used list.
	    moveBefore(index, used);
	    
	    // Move to the next expire check
	    schedule(index);
	    // Return position of the Thread in the shared Thread list
	    return index;
	}
    }

    private long doExit(int index)
    {
	Spy.exitWatch.addOperation();

	synchronized (lock) {
	    concurrentOperations--;
	    if (index == 0) return 0;
	    // Cancel the call if it has not yet expired
	    cancel(index);
	    // Return to the list of free Threads
	    moveBefore(index, free);
	    queuePos[index] = -1;
	    operations[index] = null;
	    targets[index] = null;

	    // Make sure timeout handler is unhooked.
	    timeoutHandlers[index] = null;
	    
	    threads[index] = null;
	    // The result is negative while the operation is within the timeout. With 30000 ms and a
	    // 1000 ms operation this returns -29000.
	    return System.currentTimeMillis() - times[index];
	}
    }
    
    /**
     * Unlinks index from whichever ring holds it and inserts it just before node, at the tail of
     * node's ring. index must differ from node.
     */
    private void moveBefore(int index, int node){
	next[prev[index]] = next[index];
	prev[next[index]] = prev[index];
	next[prev[node]] = index;
	prev[index] = prev[node];
	prev[node] = index;
	next[index] = node;
    }
    
    /**
     * Entries are appended in enter order. With one SPY_TIMEOUT for all entries that is also
     * expiry order, which run() relies on by checking only queue[first].
     */
    private void schedule(int index){
	synchronized (lock) {
	    long t = times[index];
	    int j = last;
	    queue[j] = index;
	    queuePos[index] = j;
	    if (++last >= size) last = 0;
	    // The queue was empty, so run() may be waiting without a time limit.
	    if (j == first) lock.notify();
	}
    }

    private void cancel(int index){
	synchronized (lock) {
	    int pos = queuePos[index];

	    // A negative position means run() already reported the timeout. The logged time is now
	    // minus the enter time.
	    if (pos < 0) {
		System.err.println("SPY: "+new Date() +
				   "\tSorry, false alarm! "
				   +threads[index].getName()+
				   "/"+operations[index]+"("
				   +targets[index]
				   +") finished in "
				   +(System.currentTimeMillis()-
				     times[index]+SPY_TIMEOUT)+" ms.");
		return;
	    }
	    
	    if (pos == first) {
		boolean moveLast = first == last;
		if (++first >= size) first = 0;
		if (moveLast) last = first;
		// Wakes run() so it waits for the new head's time instead of the removed one.
		lock.notify();
	    } else {
		// Shifts the later entries one place toward the front and updates queuePos, so the order
		// stays sorted.
		int j = pos;
		for (int k = j+1>=size ? 0 : j+1; k != last; ) {
		    queue[j] = queue[k];
		    queuePos[queue[j]] = j;
		    j = k;
		    k = j+1>=size ? 0 : j+1;
		}
		if (--last < 0) last = size-1;
	    }
	}
    }
    
    public void doPrintReport(PrintStream out)
    {
	synchronized (lock) {
	    int index = next[used];
	    out.println("Active:");
	    while (index != used) {
		out.print(" "+operations[index]);
		if (prev[next[index]] != index || next[prev[index]] != index) {
		    System.err.println("Ring list broken!");
		}
		index = next[index];
	    }
	    out.println();
	    out.print("Queue "+first+"-"+last+":");
	    long t0 = times[queue[first]];
	    for (int i = first; i != last; ) {
		out.print(" "+queuePos[queue[i]]+"/"+queue[i]+"/"+
			  operations[queue[i]]+"/"+(times[queue[i]]-t0));
		i = i+1>=size ? 0 : i+1;
	    }
	    out.println();
	}
    }
    
    public void run()
    {
	try {
	    while(active) {
		int pos = -1;
		long nextTime = 0;
		long now = System.currentTimeMillis();
		
		synchronized (lock) {
		    if (first != last) {
			pos = first;
			nextTime = times[queue[pos]];
			if (nextTime > now) {
			    // Wait the required time
			    try {
				// schedule() or cancel() may wake this early, and the loop then reads the head
				// again.
				lock.wait(nextTime-now);
			    } catch (Exception e) {
			    }
			} else {
			    if (++first >= size) first = 0;
			    int index = queue[pos];
			    if (queuePos[index] != pos) {
				// Something is wrong
				System.err.println("ERROR: queue pos mismatch, pos="+pos+" qpos="+queuePos[index]+" index="+index);
				printReport(System.err);
			    } else {
				// Marks the slot as no longer queued, so the later exit() logs a false alarm
				// instead of searching the queue.
				queuePos[index] = -1;
				int operIndex=queue[pos];
				System.err.println("SPY: "+new Date()+
						   "\t"+threads[operIndex].getName()+"/"+
						   operations[operIndex]+"("+targets[index]+
						   ") TIMEOUT");

				// The handler runs on the Spy thread with the lock held, so every enter() and
				// exit() waits until it returns.
				if (timeoutHandlers[operIndex] != null)
				    timeoutHandlers[operIndex].run();
			    }
			}
		    } else {
			try {
			    lock.wait();
			} catch (Exception e) {
			}
		    }
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    doPrintReport(System.err);
	}
    }
    
    //-----------------------------------------------------------------

    public static final void main(String [] args)
    {
	try {
	    Spy spy = new Spy();
	    spy.start();
	    
	    Random random = new Random();
	    
	    int MAXOPER = 50;
	    String [] opers = new String[MAXOPER];
	    int [] codes = new int[MAXOPER];
	    int [] used = new int[MAXOPER];
	    int [] idle = new int[MAXOPER];
	    
	    int usedCount = 0;
	    int idleCount = 0;
	    
	    for (int i=0; i<MAXOPER; i++) {
		opers[i] = "A"+i;
		idle[idleCount++] = i;
	    }
	    
	    int rounds = 10000000;
	    
	    long t1 = System.currentTimeMillis();
	    for (int r=0; r<rounds; r++) {
		// Entering is as likely as the idle share, which keeps about half of the 50 operations
		// open.
		double probMore = idleCount/(double)MAXOPER;
		if (random.nextDouble() < probMore) {
		    int pos = random.nextInt(idleCount);
		    int index = idle[pos];
		    idleCount--;
		    idle[pos] = idle[idleCount];
		    used[usedCount++] = index;
		    codes[index] = Spy.enter(opers[index]);

		} else {
		    int pos = random.nextInt(usedCount);
		    int index = used[pos];
		    usedCount--;
		    used[pos] = used[usedCount];
		    idle[idleCount++] = index;
		    Spy.exit(codes[index]);
		}
	    }
	    long t2 = System.currentTimeMillis();

	    printReport(System.err);
	    System.err.println("Doing "+rounds+" rounds took "+(t2-t1)+
			       " ms, i.e., "+rounds/((t2-t1)+1)+
			       " opers/ms");
	    System.err.println("The following operations should have TIMEOUT:");
	    printOperations(used, usedCount, opers);
	    
	    Thread.sleep(10000);
	    spy.stop();
	    
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private static void printOperations(int [] used, int count, String [] opers)
    {
	for (int i = 0; i < count; i++) {
	    System.err.print(opers[used[i]]+" ");
	    if (((i+1) % 10) == 0 || i == count-1) {
		System.err.println();
	    }
	}
    }
    
    /**
     * The static entry points use this instance only once it is published here, and a later
     * start() replaces it.
     */
    public void start() {
	this.active = true;
	Thread spyThread = new Thread(this,Spy.class.getName());
	spyThread.start();
	this.instance = this;
    }

    /**
     * Clears the instance first so new enter() calls return -1, then wakes run() so it sees that
     * active is false.
     */
    public void stop() {
	this.instance = null;
	this.active = false;
	synchronized(lock) {
	    this.lock.notifyAll();
	}
    }

    public static void createSpy() {
	Spy sp = new Spy();
	sp.start();
    }
};
