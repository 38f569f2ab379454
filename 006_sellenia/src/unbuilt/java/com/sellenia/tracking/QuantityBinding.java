/*
 * Binds a quantity ID to a floor point and the geometric signal model that supplies its data, for
 * an owning RadioMapModel; the constructor only stores its arguments.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.positioning.quantity.QuantityID;

class QuantityBinding
	{
	QuantityID quantity;
	GeometricSignalModel dataSource;
	FloorPoint point;
	final RadioMapModel owner;

	public QuantityBinding(RadioMapModel owner, QuantityID quantityID,
			FloorPoint floorPoint, GeometricSignalModel surveyData)
		{
		this.owner = owner;
		quantity = quantityID;
		point = floorPoint;
		dataSource = surveyData;
		}
	}
