/*
 * Maps the type attribute of a template loop tag to the report loop object that repeats its
 * segment over one kind of project data. Every loop gets the data context. Most also get the tag's
 * segment and filter, but a few are built without the segment, the filter or both. Some type names
 * are aliases for the same loop. A type that matches no case fails with a DocxException that names
 * the field and the rejected value.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

public class ReportLoopFactory {

    /**
     * fieldName is used only in the error for an unknown type. The returned loop is built fresh on
     * each call.
     */
    public ReportLoop<?> generateLoop(DocxTagSegment segment, DataContext context, DocxFilter filter, String fieldName, String type) {

        // A switch over a String throws NullPointerException when type is null, so callers must
        // always pass a value. Matching is exact and case-sensitive, so "Floors" reaches the
        // default branch.
        switch (type) {
            case "building":
                return new BuildingReportLoop(segment, context, filter);
            case "floors":
                return new FloorReportLoop(segment, context, filter);
            case "aps":
                return new AccessPointReportLoop(segment, context, filter);
            case "radios":
                return new RadioReportLoop(segment, context, filter);
            case "networks":
            // Both names give the same NetworkReportLoop, and that loop never receives the
            // segment.
            case "ssids":
                return new NetworkReportLoop(context, filter);
            case "cap-devices":
                return new CapacityDevicesReportLoop(context, filter);
            case "criteria":
            case "requirements":
                return new CriteriaReportLoop(context, filter);
            case "surveys":
                return new SurveyReportLoop(segment, context, filter);
            case "tracks":
                return new TrackReportLoop(segment, context, filter);
            case "wall-types":
                return new WallTypeReportLoop(segment, context, filter);
            case "throughput-sessions":
                return new ThroughputSessionReportLoop(segment, context, filter);
            case "throughputs":
                return new ThroughputReportLoop(segment, context, filter);
            case "survey-bookmarks":
                return new SurveyBookmarkReportLoop(segment, context, filter);
            case "cable-notes":
                return new CableNoteReportLoop(segment, context, filter);
            case "picture-notes":
                return new PictureNoteReportLoop(segment, context, filter);
            case "areas":
                return new AreaReportLoop(segment, context, filter);
            case "notes":
                return new NoteReportLoop(segment, context, filter);
            case "note-images":
                // This loop gets no filter, so a filter set on a note-images tag has no effect
                // here.
                return new NoteImagesReportLoop(segment, context);
            case "project-notes":
                // Only the data context is passed, with no segment and no filter.
                return new ProjectNotesReportLoop(context);
            case "tags":
                return new TagReportLoop(segment, context, filter);
            case "essids":
                return new EssidReportLoop(segment, context, filter);
            default:
                // For example, type "walls" on field "loop" throws here with field "loop",
                // attribute "type" and value "walls".
                throw DocxException.createUnknownFieldValue(segment, fieldName, "type", type);
        }
    }

}
