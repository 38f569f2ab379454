/*
 * Collects one X-Ray segment per traced operation, together with a plain-text log, and hands both
 * to a CloudLogger. The constructor opens the segment on the global recorder and tags it with the
 * schema, OS and product version. Callers then add project details, subsegments, errors and timed
 * log lines, and finish with log(), which attaches the status and the text gathered so far. Any
 * reported error marks the whole segment failed. Most methods wrap their X-Ray calls so that a
 * tracing failure is only written to the local log and does not reach the caller.
 */
package com.sellenia.sitesurvey.project;

import com.amazonaws.xray.AWSXRay;
import com.amazonaws.xray.entities.Segment;
import com.amazonaws.xray.entities.Subsegment;
import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.cloud.event.CloudLogger;
import com.sellenia.sitesurvey.cloud.event.XrayTraceStatus;
import com.sellenia.sitesurvey.version.Version;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;

public class XrayTraceBuilder {

    private static final Logger LOGGER = Logger.getLogger(ImportBinaryWorker.class);

    /**
     * Backing buffer for cloudLogBuilder; log() reads the whole text from here, so the two stay
     * paired.
     */
    private final StringWriter stringWriter = new StringWriter();
    private final PrintWriter cloudLogBuilder = new PrintWriter(stringWriter);
    /**
     * Monotonic start time in nanoseconds, the zero point for the millisecond offsets written by
     * append().
     */
    private final long startTime;
    /**
     * Exceptions already printed into the text log. Throwable keeps identity equality, so the same
     * object reported twice is printed once, while a different but similar exception is printed
     * again.
     */
    private final Set<Throwable> loggedExceptions = new HashSet<>();
    private final CloudLogger logger;
    /**
     * Explicit status; when it is left null, log() derives one from loggedExceptions.
     */
    private XrayTraceStatus status;
    private Segment segment;

    public XrayTraceBuilder(CloudLogger logger, String segmentName) {
        this.logger = logger;
        this.startTime = System.nanoTime();
        createSegment(segmentName);
    }

    private void createSegment(String segmentName) {
        // Start a segment
        try {
            // Clears any trace entity left in this thread's recorder context before the new
            // segment is begun.
            AWSXRay.getGlobalRecorder().setTraceEntity(null);
            this.segment = AWSXRay.getGlobalRecorder().beginSegment(segmentName);
            segment.setInProgress(true);
            EntityUtils.setSchemaVersion(segment, "1.4.0");
            EntityUtils.setOsName(segment, OS.getOsNameAndArch());
            EntityUtils.setProjectVersion(segment, Version.getInstance().getVersionNumber());
        } catch (Exception e) {
            LOGGER.error("Error while creating segment " + segmentName, e);
        }
    }

    /**
     * Each non-null argument is written to the segment, and a null argument leaves that value
     * untouched.
     */
    public void setProjectInformation(UUID uuid, String name, String schemaVersion) {
        try {
            if (uuid != null) {
                EntityUtils.setProjectId(segment, uuid);
            }
            if (name != null) {
                EntityUtils.setProjectName(segment, name);
            }
            if (schemaVersion != null) {
                EntityUtils.setProjectSchemaVersion(segment, schemaVersion);
            }
        } catch (Exception e) {
            LOGGER.error("Error while setting project information " + segment, e);
        }
    }

    public Segment getSegment() {
        return segment;
    }

    /**
     * Sets both the error and fault flags and forces the status to FAIL, overriding any status set
     * earlier; it is not guarded, so it needs a non-null segment.
     */
    public void markFailed() {
        segment.setError(true);
        segment.setFault(true);
        status = XrayTraceStatus.FAIL;
    }

    public void addErrorDetailsToSegment(Throwable cause) {
        try {
            if (cause != null) {
                // Null class or method names are replaced before the exception is recorded on the
                // segment.
                fixStackTrace(cause);
                segment.addException(cause);
                markFailed();
                // The exception is always added to the segment and marks it failed, but its stack
                // trace text enters the log only the first time this object is seen.
                if (!loggedExceptions.contains(cause)) {
                    loggedExceptions.add(cause);
                    cloudLogBuilder.append("Exception occurred:\n");
                    cause.printStackTrace(cloudLogBuilder);
                    cloudLogBuilder.append("\n");
                }
            }
        } catch (Exception e) {
            LOGGER.error("Error while adding error details to segment " + segment, e);
        }
    }

    /**
     * Synchronized with the other methods that touch shared recorder state. Returns null if the
     * recorder fails, so callers must allow for that before using the result.
     */
    public synchronized Subsegment addSubSegment(String name, boolean inTrace) {
        try {
            final Subsegment subsegment = AWSXRay.getGlobalRecorder().beginSubsegment(name);
            subsegment.setParentId(segment.getId());
            subsegment.setInProgress(true);
            // With inTrace set, the subsegment only copies the segment's trace ID; otherwise the
            // segment is made the recorder's current entity for this thread instead.
            if (inTrace) {
                subsegment.setTraceId(segment.getTraceId());
            } else {
                AWSXRay.getGlobalRecorder().setTraceEntity(segment);
            }
            return subsegment;
        } catch (Exception e) {
            LOGGER.error("Error while adding sub segment " + name, e);
            return null;
        }
    }

    public void endSubSegment(Subsegment subsegment) {
        try {
            subsegment.end();
        } catch (Exception e) {
            LOGGER.error("Error while ending sub segment " + subsegment, e);
        }
    }

    /**
     * Unlike addErrorDetailsToSegment, this neither deduplicates nor writes the stack trace to the
     * text log; it flags the subsegment as an error and the parent as failed.
     */
    public void addErrorDetailsToSubSegment(Subsegment subsegment, Throwable cause) {
        try {
            if (cause != null) {
                fixStackTrace(cause);
                subsegment.addException(cause);
                subsegment.setError(true);
                markFailed();
            }
        } catch (Exception e) {
            LOGGER.error("Error while adding error details to sub segment " + subsegment, e);
        }
    }

    /**
     * Writes one line as elapsed milliseconds, a dash and the message; for example, 2,500,000,000
     * ns after construction gives "2500 - message".
     */
    public synchronized void append(String message) {
        long elapsedNanos = System.nanoTime() - startTime;
        long elapsedMillis = elapsedNanos / 1_000_000;
        cloudLogBuilder.append(Long.toString(elapsedMillis));
        cloudLogBuilder.append(" - ");
        cloudLogBuilder.append(message);
        cloudLogBuilder.append("\n");
    }

    public void setStatus(XrayTraceStatus status) {
        this.status = status;
    }

    /**
     * Ends the subsegment and sends it as its own event, then detaches it from the parent so it is
     * not carried along when the parent is logged.
     */
    public synchronized void logIndependentSegment(Subsegment subsegment) {
        try {
            // Log individual segment
            subsegment.end();
            logger.logEvent(subsegment);
            // Clean old segment
            segment.removeSubsegment(subsegment);
        } catch (Exception e) {
            LOGGER.error("Error while logging segment " + segment, e);
        }
    }

    public void log() {
        try {
            // An explicit status wins; otherwise the result is SUCCESS only when
            // addErrorDetailsToSegment never recorded an exception. markFailed also sets the
            // status, so any reported error ends as FAIL.
            XrayTraceStatus traceStatus = this.status != null ? this.status :
                    (loggedExceptions.isEmpty() ? XrayTraceStatus.SUCCESS : XrayTraceStatus.FAIL);
            EntityUtils.setStatus(segment, traceStatus);
            EntityUtils.setLog(segment, stringWriter.toString());
            logger.logEvent(segment);
        } catch (Exception e) {
            LOGGER.error("Error while logging segment " + segment, e);
        }
    }

    /**
     * Rebuilds each frame with non-null names, since the StackTraceElement constructor rejects a
     * null class or method name, and keeps the line number; the recursion follows getCause until
     * it is null.
     */
    public void fixStackTrace(Throwable e) {
        // Replaces null class, method and file names in the stack trace,
        // including those of the causes.
        StackTraceElement[] original = e.getStackTrace();
        if (original != null) {
            StackTraceElement[] fixed = new StackTraceElement[original.length];
            for (int i = 0; i < original.length; i++) {
                fixed[i] = new StackTraceElement(original[i].getClassName() != null
                        ? original[i].getClassName() : "null",
                                original[i].getMethodName() != null ? original[i].getMethodName() : "null",
                                        original[i].getFileName() != null ? original[i].getFileName() : "null",
                                                original[i].getLineNumber());
            }
            e.setStackTrace(fixed);
        }
        if (e.getCause() != null) {
            fixStackTrace(e.getCause());
        }
    }
}
