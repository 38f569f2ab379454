package com.sellenia.memory;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.LinkedList;
import java.util.List;

/**
 * Provide basic system info for debugging & in-field inspection needs.
 */
public class SystemInfo {

	/**
	 * Returns a dump of thread states.
	 */
	public ThreadDump[] getThreads() {

		// we need to convert these to our own struct ThreadDump
		// since the underlying objects do not hold their info
		// but instead hold a pointer back to the MXBean ...
		// must get the fresh snapshot of threads before going thru threads

		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		long[] tids = bean.getAllThreadIds();
		// The info array is in the same order as tids, so index i describes thread tids[i].
		ThreadInfo[] tinfos = bean.getThreadInfo(tids);
		List<ThreadDump> dump = new LinkedList<ThreadDump>();
		for (int i = 0; i < tids.length; i++)
			if (tinfos[i] != null)
				dump.add(convertToStruct(bean, tinfos[i]));

		return dump.toArray(new ThreadDump[dump.size()]);
	}

	/**
	 * Dumps only deadlocked threads, if any.
	 */
	public ThreadDump[] getDeadLockedThreads() {
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		// Only threads deadlocked on object monitors are found, not those blocked on
		// java.util.concurrent locks.
		long[] tids = bean.findMonitorDeadlockedThreads();
		// null if not deadlocks
		if (tids == null)
			return null;
		ThreadInfo[] tinfos = bean.getThreadInfo(tids);
		ThreadDump dump[] = new ThreadDump[tids.length];
		for (int i = 0; i < tids.length; i++)
			dump[i] = convertToStruct(bean, tinfos[i]);
		return dump;
	}

	/**
	 * Enable CPU counting, and return true for success.
	 */
	public boolean enableThreadCPUCounting() {
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		if (bean.isThreadCpuTimeSupported()) {
			// Already-enabled counting also returns true, so repeated calls are harmless.
			if (bean.isThreadCpuTimeEnabled() == false)
				bean.setThreadCpuTimeEnabled(true);
			return true;
		} else {
			System.out.println("cpu time counting not supported!");
			return false;
		}
	}

	/**
	 * Returns the version of the JVM.
	 */
	public String getJVMVersion() {
		RuntimeMXBean bean = ManagementFactory.getRuntimeMXBean();
		return bean.getVmVersion();
	}

	/**
	 * Returns the length of time that the JVM has been up. This returns a readable string, not just seconds.
	 *
	 * @return the length of time that the JVM has been up
	 */
	public String getJVMUpTime() {
		RuntimeMXBean bean = ManagementFactory.getRuntimeMXBean();
		// Whole seconds. Each unit is used until the value reaches 3 of the next unit, with
		// truncation. For example, 7,200 s gives "120 mins" and 10,800 s gives "3 hours".
		long t = bean.getUptime() / 1000;
		String s;
		if (t < 3 * 60) {
			s = t + " secs";
		} else if (t < 3 * 60 * 60) {
			s = t / 60 + " mins";
		} else if (t < 3 * 24 * 60 * 60) {
			s = t / 60 / 60 + " hours";
		} else {
			s = t / 60 / 60 / 24 + " days";
		}
		return s;
	}

	/**
	 * Returns the number of available processors.
	 */
	public int getCPUCount() {
		OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
		return bean.getAvailableProcessors();
	}

	/** Returns the OS name and version. */
	public String getOS() {
		OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
		return bean.getName() + " " + bean.getVersion();
	}

	/** Returns the number of live threads. */
	public int getThreadCount() {
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		return bean.getThreadCount();
	}

	/** Returns the peak number of live threads. */
	public int getPeakThreadCount() {
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		return bean.getPeakThreadCount();
	}

	/** Returns the count of garbage collections since JVM start. */
	public long getGCCount() {
		List<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans();
		long total = 0;
		for (GarbageCollectorMXBean gc : beans) {
			// Sums all collectors, for example young and old generation.
			total += gc.getCollectionCount();
		}
		return total;
	} // end garbage collection count

	/**
	 * Returns the accumulated amount of time spent in garbage collection since JVM start, in milliseconds.
	 */
	public long getGCTime() {
		List<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans();
		long total = 0;
		for (GarbageCollectorMXBean gc : beans) {
			total += gc.getCollectionTime();
		} // next gc
		return total;
	} // end garbage collection time

	/** Returns the memory used. */
	public MemDump getMem() {
		MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
		MemoryUsage heap = bean.getHeapMemoryUsage();
		MemoryUsage nonheap = bean.getNonHeapMemoryUsage();
		MemDump m = new MemDump();
		m.heapinit = heap.getInit();
		// getMax is -1 when the JVM defines no maximum.
		m.heapmax = heap.getMax();
		m.heapused = heap.getUsed();
		m.nonheapinit = nonheap.getInit();
		m.nonheapmax = nonheap.getMax();
		m.nonheapused = nonheap.getUsed();
		return m;
	} // end mem

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("SystemInfo: ");
		b.append("OS: " + this.getOS() + ", ");
		b.append("JVM: " + this.getJVMVersion() + ", ");
		b.append("JVM uptime: " + this.getJVMUpTime() + ", ");
		b.append("CPUs: " + this.getCPUCount() + ", ");
		b.append("Threads: " + this.getThreadCount() + ", ");
		b.append("Peak: " + this.getPeakThreadCount() + ", ");
		b.append("GCs: " + this.getGCCount() + ", ");
		b.append("GC time: " + this.getGCTime() + ", ");
		MemDump m = this.getMem();
		// Heap usage is labelled Datamem and non-heap usage Codemem, matching MemDump.toString.
		b.append("Datamem: " + m.heapused + ", ");
		b.append("Codemem: " + m.nonheapused);
		return b.toString();
	}

	private ThreadDump convertToStruct(ThreadMXBean bean, ThreadInfo info) {
		ThreadDump t = new ThreadDump();
		t.id = info.getThreadId();
		t.name = info.getThreadName();
		// The Thread.State becomes its name, for example "RUNNABLE".
		t.state = "" + info.getThreadState(); // becomes string
		// The result is -1 when CPU timing is disabled or the thread is no longer alive.
		long time = bean.getThreadCpuTime(t.id); // in nanos
		// Any non-positive time is reported as -1. For example, 2,500,000 ns becomes 2 ms.
		t.cputime = (time > 0) ? (time / 1000000) : -1; // nanos to ms
		return t;
	}

	/**
	 * A detached copy of one thread's state. The natural order puts the highest CPU time first and
	 * breaks ties by name.
	 */
	public static class ThreadDump implements Comparable<ThreadDump> {
		public long id;
		public String name;
		public String state;
		public long cputime;

		@Override
		public String toString() {
			return "Thread " + this.id + ": " + this.name + " - " + this.state + " - " + this.cputime + "ms";
		}

		@Override
		public int compareTo(ThreadDump o) {
			if (this.cputime < o.cputime)
				return 1;
			else if (this.cputime > o.cputime)
				return -1;
			else
				return this.name.compareTo(o.name);
		} // end compare
	} // end ThreadDump

	/**
	 * Heap and non-heap figures in bytes.
	 */
	public static class MemDump {
		public long heapinit;
		public long heapused;
		public long heapmax;
		public long nonheapinit;
		public long nonheapused;
		public long nonheapmax;

		@Override
		public String toString() {
			return "Memdump, datamem: " + this.heapused + ", codemem: " + this.nonheapused;
		}
	}

	/**
	 * Keeps 100 arrays of 1 KiB reachable so the printed heap usage can be seen to grow.
	 */
	public static void main(String[] args) {
		SystemInfo info = new SystemInfo();

		LinkedList<byte[]> list = new LinkedList<byte[]>();
		for (int i = 0; i < 100; i++) { // keep a reference around in a list
			list.add(new byte[1024]);
			MemDump dump = info.getMem();
			long used = dump.heapused;
			System.err.println("i=" + i + " used = " + dump.heapused + " max = " + dump.heapmax);
		}

	}
}
