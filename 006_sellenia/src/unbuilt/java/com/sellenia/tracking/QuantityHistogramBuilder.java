/*
 * Fills a SlotData matrix from a map of QuantityID keys to Double values. The keys are sorted for
 * the matrix, then each value is stored as a float at its id number and binned position, with
 * weight 1.0.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityID;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

class QuantityHistogramBuilder
{
	QuantityID[] quantities;
	SlotData matrix;
	final RadioMapModel owner;
	
	public QuantityHistogramBuilder(RadioMapModel owner, int slotCount, TreeMap histogramMap, int[] binning) {
		this.owner = owner;
        this.quantities = (QuantityID[])histogramMap.keySet().toArray(new QuantityID[histogramMap.size()]);
        Arrays.sort(quantities);

		matrix = new SlotData(slotCount, quantities, binning);
        
        for (Iterator i = histogramMap.entrySet().iterator(); i.hasNext();) {
			{
				Map.Entry entry = (Map.Entry)i.next();
				
				int idNumber = ((QuantityID)entry.getKey()).getIdNumber();
	
				// binning is indexed by id number, so it must be longer than the largest id in the
				// map.
				int binIndex = binning[idNumber];
	
				double value = ((Double)entry.getValue()).doubleValue();

				matrix.updateQuantity(idNumber, binIndex, (float)value, 1.0);
			}
		}
	}
}
