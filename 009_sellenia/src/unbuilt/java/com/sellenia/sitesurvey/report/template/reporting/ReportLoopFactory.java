/*
 * Maps the loop type named in a template tag to a new ReportLoop that reads from the given data
 * context. Each call builds a fresh loop, so the element list a loop caches is not shared between
 * tags. Most loops take the tag segment, context and filter. Some take only the context, or the
 * context and filter, and for those the remaining arguments are not passed on.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

public class ReportLoopFactory {
    
    public ReportLoop<?> generateLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter, String path, String loopValue) {
        ReportLoop<?> loop;
        // A null loopValue makes the string switch throw NullPointerException before any case is
        // tried.
        switch (loopValue) {
        case "aps":
            loop = new AccessPointReportLoop(tagSeg, dataContext, filter);
            break;
        case "areas":
            loop = new AreaReportLoop(tagSeg, dataContext, filter);
            break;
        case "building":
            loop = new BuildingReportLoop(tagSeg, dataContext, filter);
            break;
        case "cable-notes":
            loop = new CableNoteReportLoop(tagSeg, dataContext, filter);
            break;
        case "cap-devices":
            loop = new CapacityDevicesReportLoop(dataContext, filter);
            break;
        // "criteria" and "requirements" are aliases for the same loop, as are "networks" and
        // "ssids".
        case "criteria":
        case "requirements":
            loop = new CriteriaReportLoop(dataContext, filter);
            break;
        case "floors":
            loop = new FloorReportLoop(tagSeg, dataContext, filter);
            break;
        case "picture-notes":
            loop = new MapNoteReportLoop(tagSeg, dataContext, filter);
            break;
        case "networks":
        case "ssids":
            loop = new NetworkReportLoop(dataContext, filter);
            break;
        case "note-images":
            // Note images receive the tag segment and context but no filter; project notes receive
            // only the context.
            loop = new NoteImagesReportLoop(tagSeg, dataContext);
            break;
        case "notes":
            loop = new NoteReportLoop(tagSeg, dataContext, filter);
            break;
        case "project-notes":
            loop = new ProjectNotesReportLoop(dataContext);
            break;
        // The radio and survey bookmark keywords come from their loops' TYPE constants, so
        // changing a constant changes the keyword templates must use.
        case RadioReportLoop.TYPE:
            loop = new RadioReportLoop(tagSeg, dataContext, filter);
            break;
        case SurveyBookmarkReportLoop.TYPE:
            loop = new SurveyBookmarkReportLoop(tagSeg, dataContext, filter);
            break;
        case "surveys":
            loop = new SurveyReportLoop(tagSeg, dataContext, filter);
            break;
        case "tags":
            loop = new TagReportLoop(tagSeg, dataContext, filter);
            break;
        case "essids":
            loop = new EssidReportLoop(tagSeg, dataContext, filter);
            break;
        case "throughputs":
            loop = new ThroughputReportLoop(tagSeg, dataContext, filter);
            break;
        case "throughput-sessions":
            loop = new ThroughputSessionReportLoop(tagSeg, dataContext, filter);
            break;
        case "tracks":
            loop = new TrackReportLoop(tagSeg, dataContext, filter);
            break;
        case "wall-types":
            loop = new WallTypeReportLoop(tagSeg, dataContext, filter);
            break;
        default:
            // Any other value, including a differently cased one such as "APS", is reported as an
            // unknown value of the "type" field at the given path.
            throw DocxException.createUnknownFieldValue(tagSeg, path, "type", loopValue);
        }
        return loop;
    }

}
