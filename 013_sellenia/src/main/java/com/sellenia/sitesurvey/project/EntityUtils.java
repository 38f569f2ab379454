/*
 * Reads and writes the project tags kept on an X-Ray segment or subsegment, and records failures
 * as separate subsegments. Each tag constant is an annotation key, except LOG, which is a metadata
 * key. Every setter logs and swallows SegmentNotFoundException, so a missing segment does not stop
 * the caller. String getters return "" when a tag is absent, and UUID getters return null. reset
 * and logTrace clear the recorder's thread-bound entity once a builder's trace has been logged.
 */
package com.sellenia.sitesurvey.project;

import com.amazonaws.xray.AWSXRay;
import com.amazonaws.xray.entities.Entity;
import com.amazonaws.xray.entities.Subsegment;
import com.amazonaws.xray.exceptions.SegmentNotFoundException;
import com.sellenia.sitesurvey.cloud.event.XrayTraceStatus;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * EntityUtils contains methods to annotate the <strong><code>Project Segment</code></strong> with tags, create subsegment in it.
 */
public class EntityUtils {

	private static final Logger LOGGER = Logger.getLogger(EntityUtils.class);

	/*** PROJECT SEGMENT TAGS ***/
	public static final String SCHEMA_VERSION = "schema_version";
	public static final String OS_NAME = "os_name";
	/**
	 * The key string differs from the constant name: getProjectVersion and setProjectVersion both
	 * read and write the annotation build_number.
	 */
	public static final String PROJECT_VERSION = "build_number";
	public static final String PROJECT_ID = "project_id";
	public static final String PROJECT_NAME = "project_name";
	public static final String PROJECT_SCHEMA_VERSION = "project_schema";
	public static final String FILE_NAME = "file_name";
	public static final String TRANSACTION_ID = "transaction_id";
	public static final String NEW_PROJECT_ID = "new_project_id";
	public static final String USER_ID = "user_id";
	public static final String STATUS = "status";
	/**
	 * Used as a metadata key, not an annotation key; see getLog and setLog.
	 */
	public static final String LOG = "log";

	/**
	 * Returns "" rather than null when the annotation is missing, so callers can compare or
	 * concatenate without a null check. Any stored value is turned into text by toString.
	 */
	public static String getProjectName(final Entity segment) {
		return segment.getAnnotations().get(PROJECT_NAME) == null ? "" : segment.getAnnotations().get(PROJECT_NAME).toString();
	}

	/**
	 * setProjectId stores the id as a string, and this parses it back with UUID.fromString. That
	 * throws IllegalArgumentException if the stored text is not a UUID, and null is returned when
	 * the tag is absent.
	 */
	public static UUID getProjectId(final Entity segment) {
		final Object val = segment.getAnnotations().get(PROJECT_ID);
		return val != null ? UUID.fromString(val.toString()) : null;
	}

	/**
	 * Parsed the same way as getProjectId, for the USER_ID annotation.
	 */
	public static UUID getUserId(final Entity segment) {
		final Object val = segment.getAnnotations().get(USER_ID);
		return val != null ? UUID.fromString(val.toString()) : null;
	}

	public static String getProjectSchemaVersion(final Entity segment) {
		return segment.getAnnotations().get(PROJECT_SCHEMA_VERSION) == null ? "" : segment.getAnnotations().get(PROJECT_SCHEMA_VERSION).toString();
	}

	public static String getProjectVersion(final Entity segment) {
		return segment.getAnnotations().get(PROJECT_VERSION) == null ? "" : segment.getAnnotations().get(PROJECT_VERSION).toString();
	}

	public static String getOsName(final Entity segment) {
		return segment.getAnnotations().get(OS_NAME) == null ? "" : segment.getAnnotations().get(OS_NAME).toString();
	}

	public static String getSchemaVesion(final Entity segment) {
		return segment.getAnnotations().get(SCHEMA_VERSION) == null ? "" : segment.getAnnotations().get(SCHEMA_VERSION).toString();
	}

	public static String getFile(final Entity segment) {
		return segment.getAnnotations().get(FILE_NAME) == null ? "" : segment.getAnnotations().get(FILE_NAME).toString();
	}

	public static String getTransactionId(final Entity segment) {
		return segment.getAnnotations().get(TRANSACTION_ID) == null ? "" : segment.getAnnotations().get(TRANSACTION_ID).toString();
	}

	/**
	 * Parsed like getProjectId, and null when setNewProjectId has not been called on this entity.
	 */
	public static UUID getNewProjectId(final Entity segment) {
		final Object id = segment.getAnnotations().get(NEW_PROJECT_ID);
		return id != null ? UUID.fromString(id.toString()) : null;
	}

	/**
	 * The log is kept as metadata rather than as an annotation. It is read from the default
	 * metadata namespace, and "" is returned when nothing is stored under LOG.
	 */
	public static String getLog(final Entity segment) {
		final Map<String, Object> defaults = segment.getMetadata().get("default");
		return defaults == null || defaults.get(LOG) == null ? "" : defaults.get(LOG).toString();
	}

	/**
	 * A segment with no STATUS annotation reads as FAIL. The missing value is replaced by FAIL's
	 * string form before fromValue maps it back, so an entity whose status was never set counts as
	 * failed.
	 */
	public static XrayTraceStatus getStatus(final Entity segment) {
		final String result = segment.getAnnotations().get(STATUS) == null ? XrayTraceStatus.FAIL.getValue() : segment.getAnnotations().get(STATUS).toString();
		return XrayTraceStatus.fromValue(result);
	}

	/**
	 * A failure to annotate is logged and swallowed, here and in every other setter, so the caller
	 * carries on even when the segment cannot be found.
	 */
	public static void setProjectName(final Entity segment, final String projectName) {
		try {
			segment.putAnnotation(PROJECT_NAME, projectName);
		} catch (final SegmentNotFoundException e) {
			LOGGER.error("Error while adding annotation to segment " + segment.getName(), e);
		}
	}

	/**
	 * A null projectId writes nothing and leaves any existing PROJECT_ID annotation as it was;
	 * setUserId behaves the same way.
	 */
	public static void setProjectId(final Entity segment, final UUID projectId) {
		try {
			if (projectId != null) {
				segment.putAnnotation(PROJECT_ID, projectId.toString());
			}
		} catch (final SegmentNotFoundException e) {
			LOGGER.error("Error while adding annotation to segment " + segment.getName(), e);
		}
	}

	public static void setUserId(final Entity segment, final UUID userId) {
		try {
			if (userId != null) {
				segment.putAnnotation(USER_ID, userId.toString());
			}
		} catch (final SegmentNotFoundException e) {
			LOGGER.error("Error while adding annotation to segment " + segment.getName(), e);
		}
	}

	public static void setProjectSchemaVersion(final Entity segment, final String value) {
		try {
			segment.putAnnotation(PROJECT_SCHEMA_VERSION, value);
		} catch (final SegmentNotFoundException e) {
			LOGGER.error("Error while adding annotation to segment " + segment.getName(), e);
		}
	}

	public static void setProjectVersion(final Entity segment, final String value) {
		try {
			segment.putAnnotation(PROJECT_VERSION, value);
		} catch (final SegmentNotFoundException e) {
			LOGGER.error("Error while adding annotation to segment " + segment.getName(), e);
		}
	}

	public static void setOsName(final Entity segment, final String value) {
		try {
			segment.putAnnotation(OS_NAME, value);
		} catch (final SegmentNotFoundException e) {
			LOGGER.error("Error while adding annotation to segment " + segment.getName(), e);
		}
	}

	public static void setSchemaVersion(final Entity segment, final String value) {
		try {
			segment.putAnnotation(SCHEMA_VERSION, value);
		} catch (final SegmentNotFoundException e) {
			LOGGER.error("Error while adding annotation to segment " + segment.getName(), e);
		}
	}

	public static void setFileName(final Entity segment, final String value) {
		try {
			segment.putAnnotation(FILE_NAME, value);
		} catch (final SegmentNotFoundException e) {
			LOGGER.error("Error while adding annotation to segment " + segment.getName(), e);
		}
	}

	public static void setTransactionId(final Entity segment, final String value) {
		try {
			segment.putAnnotation(TRANSACTION_ID, value);
		} catch (final SegmentNotFoundException e) {
			LOGGER.error("Error while adding annotation to segment " + segment.getName(), e);
		}
	}

	/**
	 * Unlike setProjectId there is no null check, so value must be non-null; toString on null
	 * throws NullPointerException, which the catch does not handle.
	 */
	public static void setNewProjectId(final Entity segment, final UUID value) {
		try {
			segment.putAnnotation(NEW_PROJECT_ID, value.toString());
		} catch (final SegmentNotFoundException e) {
			LOGGER.error("Error while adding annotation to segment " + segment.getName(), e);
		}
	}

	/**
	 * Stores the enum's string value, which getStatus turns back into an XrayTraceStatus.
	 */
	public static void setStatus(final Entity segment, final XrayTraceStatus status) {
		try {
			segment.putAnnotation(STATUS, status.getValue());
		} catch (final SegmentNotFoundException e) {
			LOGGER.error("Error while adding annotation to segment " + segment.getName(), e);
		}
	}

	/**
	 * Written with the single-key putMetadata, so it lands in the default namespace that getLog
	 * reads.
	 */
	public static void setLog(final Entity segment, final String log) {
		try {
			segment.putMetadata(LOG, log);
		} catch (final SegmentNotFoundException e) {
			LOGGER.error("Error while adding annotation to segment " + segment.getName(), e);
		}
	}

	/**
	 * Clear the trace entity of the running thread.
	 */
	public static synchronized void reset() {
		AWSXRay.getGlobalRecorder().clearTraceEntity();
	}

	/**
	 * Log the trace of the builder and clear the trace entity.
	 * @param segment - {@link XrayTraceBuilder} whose trace has to be logged.
	 */
	public static void logTrace(final XrayTraceBuilder segment) {
		// The trace is written first, and then the thread's current entity is cleared, so a later
		// trace on the same thread does not start from this one.
		segment.log();
		reset();
	}

	/**
	 * Create a subsegment with exception details.
	 * @param builder - {@link XrayTraceBuilder} holding the segment.
	 * @param traceName - Subsegment name.
	 * @param e - Exception to be set to the subsegment.
	 * @param file - Optional file name to be annotated to the subsegment.
	 */
	public static void createSubSegmentWithExceptionDetails(final XrayTraceBuilder builder, final String traceName, final Exception e, final Optional<String> file) {

		//Set the current Thread entity to the Segment
		AWSXRay.getGlobalRecorder().setTraceEntity(builder.getSegment());
		//Create subsegment and log it
		final Subsegment subSegment = builder.addSubSegment(traceName, true);
		// The file name goes on the subsegment, not the main segment, so each failing file carries
		// its own tag.
		if (file.isPresent()) {
			EntityUtils.setFileName(subSegment, file.get());
		}
		// Error details are added before logIndependentSegment, so the subsegment already carries
		// the exception when it is logged.
		builder.addErrorDetailsToSubSegment(subSegment, e);
		builder.logIndependentSegment(subSegment);
	}

}
