package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;

/**
 * Lets the user rename an alignment axis in its view.
 */
public interface AlignmentAxisRenameController {

    void setView(RenameView<AlignmentAxis, String> view);

    void rename(AlignmentAxis alignmentAxis);
}
