/*
 * Names the kinds of project data handled by a merge, one constant per step, from antennas and
 * maps through to project histories.
 */
package com.sellenia.sitesurvey.ui.project;

public enum MergeStep {
    MERGE_ANTENNAS,
    MERGE_MAPS,
    MERGE_APS,
    MERGE_INTERFERERS,
    MERGE_WALLS,
    MERGE_ATTENUATION_AREAS,
    MERGER_CAPACITY_RELATED_ITEMS,
    MERGE_HOLES,
    MERGER_BUILDINGS,
    MERGE_ALIGNMENT_AXES,
    MERGE_CABLES,
    MERGE_PICTURE_NOTES,
    MERGE_SURVEY_BOOKMARKS,
    MERGE_RADIO_COMBINATIONS,
    MERGE_APS_POSITIONS,
    MERGE_PROJECT_HISTORIES;
}
