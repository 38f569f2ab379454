/*
 * Turns a coordinate-system validation result into the ThreeDeeStatus shown for a floor. Each
 * visit overload delegates to a matching helper, so the result type alone picks the status.
 */
package com.sellenia.support;

import com.sellenia.locale.Messages;
import com.sellenia.modelservice.util.CoordinateSystemValidator;

class ValidationStatusVisitor implements CoordinateSystemValidator.ValidationResultVisitor<ThreeDeeStatus> {
	final DefaultBuildingService service;

	ValidationStatusVisitor(DefaultBuildingService aService) {
		this.service = aService;
	}

	/**
	 * Unlike the fixed statuses, this one is built per call, with the current length unit's name
	 * placed into the detail text through String.format.
	 */
	public ThreeDeeStatus toScaleStatus(CoordinateSystemValidator.ErrorsInScale failure) {
		return ThreeDeeStatus.createNotOk(Messages.getString(
				"DefaultBuildingService.CheckDistanceBetweenAlignmentPointDescription"), String
				.format(Messages.getString(
						"DefaultBuildingService.CheckDistanceBetweenAlignmentPointHtmlDescription"),
						this.service.surveyContext.getLengthUnit().getName()));
	}

	public ThreeDeeStatus toUnorthogonalStatus(CoordinateSystemValidator.Unorthogonal failure) {
		return ThreeDeeStatus.unorthogonalAlignmentStatus;
	}

	public ThreeDeeStatus toDisconnectedStatus(CoordinateSystemValidator.Disconnected unused) {
		return ThreeDeeStatus.alignmentMissingStatus;
	}

	/**
	 * Low accuracy is reported with the alternate unorthogonal-alignment status, not a status of
	 * its own.
	 */
	public ThreeDeeStatus toLowAccuracyStatus(CoordinateSystemValidator.LowAccuracy failure) {
		return ThreeDeeStatus.unorthogonalAlignmentAltStatus;
	}

	/**
	 * An initialization error is reported as axes lying on one line; any other default result
	 * counts as OK.
	 */
	public ThreeDeeStatus toDefaultStatus(CoordinateSystemValidator.DefaultValidationResult failure) {
		if(failure.status.equals(CoordinateSystemValidator.CSStatus.INITIALIZATION_ERROR)) {
			return ThreeDeeStatus.alignmentAxisOnLineStatus;
		}
		return ThreeDeeStatus.createOkStatus;
	}

	@Override
	public ThreeDeeStatus visit(CoordinateSystemValidator.DefaultValidationResult failure) {
		return toDefaultStatus(failure);
	}

	@Override
	public ThreeDeeStatus visit(CoordinateSystemValidator.LowAccuracy failure) {
		return toLowAccuracyStatus(failure);
	}

	@Override
	public ThreeDeeStatus visit(CoordinateSystemValidator.Disconnected failure) {
		return toDisconnectedStatus(failure);
	}

	@Override
	public ThreeDeeStatus visit(CoordinateSystemValidator.Unorthogonal failure) {
		return toUnorthogonalStatus(failure);
	}

	@Override
	public ThreeDeeStatus visit(CoordinateSystemValidator.ErrorsInScale failure) {
		return toScaleStatus(failure);
	}
}
