/*
 * Offers two kinds of cloud-sync helper: a buffered stream copy that can be cancelled and reports
 * upload percentage, and a text summary of change statuses in a whole-project container. The copy
 * loop coordinates progress reporting between copies through a shared AtomicLong: a copy reports
 * only while that value equals its own expected length. changeOverview uses
 * getAllWholeProjectContainerLists, which finds the container's list getters by reflection and
 * wraps each in a lazy Supplier. It then counts each list's elements by status.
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
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CloudUtils {

    /**
     * 100 × 1024 = 102400 bytes are read per chunk.
     */
    public static final int BUFFER_SIZE = 100 * 1024;

    /**
     * Neither stream is flushed or closed here; the caller owns both. Percentage is totalCount /
     * expectedLength × 100, so 51200 of 204800 bytes gives 25.0. An expectedLength of 0 yields
     * Infinity in double arithmetic, not an exception.
     */
    public static void copyStreamContentWithCancellationSupport(CancellationHandle cancellationHandle,
                                                                InputStream bufferedInputStream,
                                                                OutputStream outboundStream,
                                                                AtomicReference<Exception> ex,
                                                                Optional<DoubleProgressReporter> progressReporter,
                                                                AtomicLong reportedLength,
                                                                long expectedLength) throws IOException {
        long totalCount = 0;
        int readCount = 0;
        boolean hasReportingStarted = false;
        byte[] buffer = new byte[BUFFER_SIZE];

        // The three stop conditions are checked before each read. Cancellation therefore takes
        // effect between chunks and does not interrupt a read that is already blocked.
        while (!cancellationHandle.isCancelled() &&
               readCount != -1 &&
               ex.get() == null) {
            readCount = bufferedInputStream.read(buffer);
            if (readCount != -1) {
                totalCount += readCount;
                outboundStream.write(buffer, 0, readCount);
                AtomicReference<Double> progressPercentage =
                        new AtomicReference<Double>((new Double(totalCount) / new Double(expectedLength)) * 100);
                if (!progressReporter.isPresent()) {
                    continue;
                }
                // reportedLength acts as a claim. A copy whose expected length exceeds the current
                // value takes the claim and reports, then keeps reporting while the value still
                // equals its length. For example: starting from 0, an expected length of 5000
                // claims 5000. If another copy then claims 8000, this copy falls to the else
                // branch and reports nothing more.
                if (hasReportingStarted && expectedLength == reportedLength.get()) {
                    progressReporter.get().taskProgressSecondary(progressPercentage.get());
                } else if (expectedLength > reportedLength.get()) {
                    reportedLength.set(expectedLength);
                    hasReportingStarted = true;
                    progressReporter.get().taskProgressSecondary(progressPercentage.get());
                } else {
                    hasReportingStarted = false;
                }
            }
        }
        // The claim is released only by a copy that was still reporting on its last chunk. Another
        // copy with a smaller length can then claim it.
        if (hasReportingStarted) {
            reportedLength.set(0L);
        }
    }

    /**
     * Supplies a fresh, empty exception holder, so only cancellation or end of stream stops the
     * copy.
     */
    public static void copyStreamContentWithCancellationSupport(CancellationHandle cancellationHandle,
                                                                InputStream bufferedInputStream,
                                                                OutputStream outboundStream,
                                                                Optional<DoubleProgressReporter> progressReporter,
                                                                AtomicLong reportedLength,
                                                                long expectedLength) throws IOException {
        copyStreamContentWithCancellationSupport(cancellationHandle, bufferedInputStream, outboundStream,
                new AtomicReference<Exception>(), progressReporter, reportedLength, expectedLength);
    }
    /**
     * Returns the text from the first occurrence of timeType to the end; for example, "abcTdef"
     * with "T" gives "Tdef". If timeType is absent, indexOf gives -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String extractTimeFromDateString(String date, String timeType) {
        int startTimeFromIndex = date.indexOf(timeType);
        String time = date.substring(startTimeFromIndex);
        return time;
    }

    /**
     * Produces one line per non-empty list, separated by "\n". Each line starts with the simple
     * class name of the list's first element, followed by the non-zero counts in the order
     * CREATED, UPDATED, NO_CHANGES, DELETED. For example, 2 created and 1 deleted elements give "X
     * CREATED: 2 DELETED: 1". Elements with any other status are not counted.
     */
    public static String changeOverview(WholeProjectContainer container) {
        List<Supplier<List<? extends Base>>> allWholeProjectContainerLists = getAllWholeProjectContainerLists(container);
        StringBuilder overview = new StringBuilder();
        allWholeProjectContainerLists.forEach(list -> {
            AtomicInteger deleted = new AtomicInteger(0);
            AtomicInteger created = new AtomicInteger(0);
            AtomicInteger noChanges = new AtomicInteger(0);
            AtomicInteger updated = new AtomicInteger(0);
            // The class is taken from the first element only, and a list with no elements leaves
            // it null.
            AtomicReference<Class> clazz = new AtomicReference<>();
            list.get().forEach(element -> {
                if (clazz.get() == null)
                    clazz.set(element.getClass());
                if (element.getStatus() == StatusEnum.CREATED)
                    created.incrementAndGet();
                else if (element.getStatus() == StatusEnum.UPDATED)
                    updated.incrementAndGet();
                else if (element.getStatus() == StatusEnum.DELETED)
                    deleted.incrementAndGet();
                else if (element.getStatus() == StatusEnum.NO_CHANGES)
                    noChanges.incrementAndGet();
            });
            // Empty lists add no line, not even the class name.
            if (clazz.get() == null)
                return;

            if (overview.length() != 0)
                overview.append("\n");
            overview.append(clazz.get().getSimpleName());
            if (created.get() > 0)
                overview.append(" CREATED: ").append(created.get());
            if (updated.get() > 0)
                overview.append(" UPDATED: ").append(updated.get());
            if (noChanges.get() > 0)
                overview.append(" NO_CHANGES: ").append(noChanges.get());
            if (deleted.get() > 0)
                overview.append(" DELETED: ").append(deleted.get());
        });
        return overview.toString();
    }

    /**
     * Selects declared methods whose names start with "get" and whose return type is exactly List,
     * excluding the two named getters. getDeclaredMethods has no fixed order, so the order of
     * lines in changeOverview is not fixed either.
     */
    public static List<Supplier<List<? extends Base>>> getAllWholeProjectContainerLists(WholeProjectContainer container) {
        List<Method> getters = Stream.of(WholeProjectContainer.class.getDeclaredMethods())
                .filter(i -> i.getName().startsWith("get") &&
                             !("getSurveyLookups").equals(i.getName()) &&
                             !("getGpsReferencePoints").equals(i.getName()) &&
                             List.class.equals(i.getReturnType())).collect(Collectors.toList());
        List<Supplier<List<? extends Base>>> listOfLists = new ArrayList<Supplier<List<? extends Base>>>();
        for (Method getter : getters) {
            // Each getter is invoked only when its Supplier is called. Reflection failures are
            // wrapped in a RuntimeException, and the unchecked cast lets non-Base elements through
            // until they are used.
            listOfLists.add(() -> {
                try {
                    return (List<? extends Base>) getter.invoke(container);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    throw new RuntimeException("Error invoking WholeProjectContainer getter + " + getter.toString(), e);
                }
            });
        }
        return listOfLists;
    }
}
