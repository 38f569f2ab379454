package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;

/**
 * Renames an alignment axis through its rename view.
 */
public interface AlignmentAxisRenameController {

    void setView(RenameView<AlignmentAxis, String> view);

    void rename(AlignmentAxis alignmentAxis);
}
