/*
 * Immutable status value for 3D display: a short and a long description plus an ok flag. The
 * shared instances are static fields built when the class initializes, each looking up its text
 * through Messages at that point. ThreeDeeModeController returns disabledStatus itself and
 * otherwise whatever status the FloorManager supplies.
 */
package com.sellenia.support;

import com.sellenia.locale.Messages;

public class ThreeDeeStatus {

    /**
     * Shared ok instance; its long description is empty.
     */
    public static final ThreeDeeStatus createOkStatus = ThreeDeeStatus.createOk(Messages.getString("OkShortDescription"), "");
    /**
     * Not-ok, also with an empty long description, so callers showing the long text get nothing
     * for this case.
     */
    public static final ThreeDeeStatus disabledStatus = ThreeDeeStatus.createNotOk(Messages.getString("DisabledShortDescription"), "");
    public static final ThreeDeeStatus notEnoughFloorsStatus = ThreeDeeStatus.createNotOk(Messages.getString("ThreeDeeStatus.NotEnoughFloorsShortDescription"),
            Messages.getString("ThreeDeeStatus.NotEnoughFloorsLongDescription"));
    public static final ThreeDeeStatus alignmentMissingStatus = ThreeDeeStatus.createNotOk(Messages.getString("ThreeDeeStatus.AlignmentMissingShortDescription"),
            Messages.getString("ThreeDeeStatus.AlignmentMissingLongDescription"));
    public static final ThreeDeeStatus scaleMissingStatus = ThreeDeeStatus.createNotOk(Messages.getString("ThreeDeeStatus.ScaleMissingShortDescription"),
                    Messages.getString("ThreeDeeStatus.ScaleMissingLongDescription"));
    public static final ThreeDeeStatus mapMissingStatus = ThreeDeeStatus.createNotOk(Messages.getString("ThreeDeeStatus.MapMissingShortDescription"),
            Messages.getString("ThreeDeeStatus.MapMissingLongDescription"));
    public static final ThreeDeeStatus alignmentAxisOnLineStatus = ThreeDeeStatus.createNotOk(Messages.getString("ThreeDeeStatus.AlignmentAxisOnLineShortDescription"),
            Messages.getString("ThreeDeeStatus.AlignmentAxisOnLineLongDescription"));
    /**
     * Both unorthogonal statuses read their long text from the key ending in HtmlDescription
     * rather than LongDescription, unlike the other statuses.
     */
    public static final ThreeDeeStatus unorthogonalAlignmentStatus = ThreeDeeStatus.createNotOk(Messages.getString("ThreeDeeStatus.UnorthogonalAlignmentShortDescription"),
            Messages.getString("ThreeDeeStatus.UnorthogonalAlignmentHtmlDescription"));
    public static final ThreeDeeStatus unorthogonalAlignmentAltStatus = ThreeDeeStatus.createNotOk(Messages.getString("ThreeDeeStatus.UnorthogonalAlignmentShortDescription"),
            Messages.getString("ThreeDeeStatus.UnorthogonalAlignmentHtmlDescription"));

    private final String shortDescription;
    private final String longDescription;
    private final boolean ok;

    /**
     * The factories fix the ok flag, so callers choose it by method name rather than by a boolean
     * argument.
     */
    public static ThreeDeeStatus createOk(String shortDescription, String longDescription) {
        return new ThreeDeeStatus(shortDescription, longDescription, true);
    }

    public static ThreeDeeStatus createNotOk(String shortDescription, String longDescription) {
        return new ThreeDeeStatus(shortDescription, longDescription, false);
    }

    public ThreeDeeStatus(String shortDescription, String longDescription, boolean ok) {
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.ok = ok;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public boolean isOk() {
        return ok;
    }

    /**
     * Returns only the short description, so string concatenation and default rendering show just
     * the short text.
     */
    @Override
    public String toString() {
        return shortDescription;
    }
}
