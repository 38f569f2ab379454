/*
 * Pairs a PointData estimate with a CellAxis source for an owning RailZoneModelBuilder; it only
 * holds data.
 */
package com.sellenia.tracking;

class TrackingBinding
	{
	PointData estimate;
	CellAxis source;
	final RailZoneModelBuilder owner;

	TrackingBinding(RailZoneModelBuilder owner, PointData row,
			CellAxis column)
		{
		this.owner = owner;
		this.estimate = row;
		this.source = column;
		}
	}
