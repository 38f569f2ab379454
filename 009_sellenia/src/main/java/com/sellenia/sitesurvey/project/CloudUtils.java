/*
 * Copies a stream in 100 KiB chunks until the end of the stream, a cancellation or an exception
 * placed in a shared slot, and reports percentage progress to an optional reporter. It also builds
 * a text summary of change counts for a WholeProjectContainer. changeOverview gets its lists from
 * getAllWholeProjectContainerLists, which uses reflection to wrap each qualifying List getter in a
 * supplier that calls the getter only when asked.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.ess.model.Base;
import com.sellenia.ess.model.Base.StatusEnum;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.progress.DoubleProgressReporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class CloudUtils {
    
    /**
     * 100 * 1024 = 102400 bytes; this is the size of the one buffer each copy allocates and the
     * most written per read.
     */
    public static final int BUFFER_SIZE = 100 * 1024;

    public static void copyStreamContentWithCancellationSupport(CancellationHandle cancellationHandle, InputStream is,
            OutputStream os, AtomicReference<Exception> cancelException, Optional<DoubleProgressReporter> progressReporter,
            AtomicLong currentReportedProgress, long streamLength) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read = 0;
        long totalRead = 0;
        boolean progressReportingUsed = false;
        // The conditions are checked only between reads, so a read already under way is still
        // written before a cancellation or exception takes effect.
        while (!cancellationHandle.isCancelled() && read != -1 && cancelException.get() == null) {
            read = is.read(buffer);
            if (read != -1) {
                totalRead += read;
                os.write(buffer, 0, read);
                // The percentage is relative to the caller's streamLength, e.g. 51200 bytes read
                // of 102400 gives 50.0.
                AtomicReference<Double> progressInteger = new AtomicReference<>(((double) totalRead / (double)streamLength) * 100);
                if (progressReporter.isPresent()) {
                    // currentReportedProgress is shared between copies and holds the length of the
                    // stream that currently owns the reporter. A copy keeps reporting while it
                    // owns the slot, or takes it over when its length is larger. Example: slot 0,
                    // a 5000-byte copy stores 5000 and reports, and a parallel 3000-byte copy then
                    // finds 3000 < 5000 and stays silent.
                    if (progressReportingUsed && streamLength == currentReportedProgress.get()) {
                        progressReporter.get().taskProgressSecondary(progressInteger.get());
                    } else if (streamLength > currentReportedProgress.get()) {
                        currentReportedProgress.set(streamLength);
                        progressReportingUsed = true;
                        progressReporter.get().taskProgressSecondary(progressInteger.get());
                    } else {
                        progressReportingUsed = false;
                    }
                }
            }
        }
        // Releasing the slot lets the next copy of any length claim the reporter again.
        if (progressReportingUsed) {
            currentReportedProgress.set(0);
        }
    }
    
    /**
     * Passes a fresh empty exception slot, so only cancellation or the end of the stream stops
     * this copy.
     */
    public static void copyStreamContentWithCancellationSupport(CancellationHandle cancellationHandle, InputStream is,
            OutputStream os, Optional<DoubleProgressReporter> progressReporter,
            AtomicLong currentReportedProgress, long streamLength) throws IOException {
        copyStreamContentWithCancellationSupport(cancellationHandle, is, os, new AtomicReference<>(), progressReporter,
                currentReportedProgress, streamLength);
    }
    
    /**
     * Extracts time from a date string using a specified time unit marker.
     * 
     * @param time The full date-time string
     * @param timeUnit The marker to search for (e.g., "T" for ISO format)
     * @return The part of the string starting from the first occurrence of the marker
     */
    public static String extractTimeFromDateString(String time, String timeUnit) {
        // If the marker is absent, indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException; e.g. "abcTdef" with "T" gives "Tdef".
        int timeUnitIndex = time.indexOf(timeUnit);
        return time.substring(timeUnitIndex);
    }

    /**
     * Gives one line per non-empty list: the element class name followed by only the non-zero
     * counts, in the fixed order CREATED, UPDATED, NO_CHANGES, DELETED, e.g. "X CREATED: 2
     * DELETED: 1". Empty lists add nothing.
     */
    public static String changeOverview(WholeProjectContainer changeSet) {
        List<Supplier<List<? extends Base>>> containerLists = getAllWholeProjectContainerLists(changeSet);
        StringBuilder b = new StringBuilder();
        containerLists.forEach(supp -> {
            // Atomic holders are used because the inner lambda may only capture effectively final
            // locals.
            AtomicInteger created = new AtomicInteger(0);
            AtomicInteger updated = new AtomicInteger(0);
            AtomicInteger deleted = new AtomicInteger(0);
            AtomicInteger nochanges = new AtomicInteger(0);
            AtomicReference<Class<?>> listClass = new AtomicReference<>();
            supp.get().forEach(base -> {
                // The line's label comes from the first element's runtime class alone.
                if (listClass.get() == null) {
                    listClass.set(base.getClass());
                }
                if (base.getStatus() == Base.StatusEnum.CREATED) {
                    created.incrementAndGet();
                } else if (base.getStatus() == StatusEnum.UPDATED) {
                    updated.incrementAndGet();
                } else if (base.getStatus() == StatusEnum.DELETED) {
                    deleted.incrementAndGet();
                } else if (base.getStatus() == StatusEnum.NO_CHANGES) {
                    nochanges.incrementAndGet();
                }
            });
            if (listClass.get() != null) {
                // A newline goes only between entries, never before the first one.
                if (b.length() != 0)  {
                    b.append("\n");
                }
                b.append(listClass.get().getSimpleName());
                if (created.get() > 0) b.append(" ").append("CREATED: ").append(created.get());
                if (updated.get() > 0) b.append(" ").append("UPDATED: ").append(updated.get());
                if (nochanges.get() > 0) b.append(" ").append("NO_CHANGES: ").append(nochanges.get());
                if (deleted.get() > 0) b.append(" ").append("DELETED: ").append(deleted.get());
            }
        });
        return b.toString();
    }

    public static List<Supplier<List<? extends Base>>> getAllWholeProjectContainerLists(WholeProjectContainer container) {
        // Keeps only methods declared on WholeProjectContainer itself whose name starts with
        // "get", that return exactly List and are not the two excluded getters. getDeclaredMethods
        // has no defined order, so the order of the summary lines is not fixed.
        final List<Method> declaredMethods = Stream.of(WholeProjectContainer.class.getDeclaredMethods())
                .filter(method -> method.getName().startsWith("get") && !"getSurveyLookups".equals(method.getName()) && !"getGpsReferencePoints".equals(method.getName()) && List.class.equals(method.getReturnType())).toList();
        List<Supplier<List<? extends Base>>> suppliers = new ArrayList<>();
        for (Method method : declaredMethods) {
            Supplier<List<? extends Base>> supplier = () -> {
                try {
                    // The cast is unchecked: the elements are checked only when callers use them
                    // as Base.
                    return (List<? extends Base>) method.invoke(container);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    // Reflection failures surface when get() is called on the supplier, not when
                    // the list of suppliers is built.
                    throw new RuntimeException("Error invoking WholeProjectContainer getter + " + method.toString(), e);
                }
            };
            suppliers.add(supplier);
        }
        return suppliers;
    }

}
