/*
 * Walks every pool of the model store and writes tab-separated lines of x, negated y and a value
 * into streams. Stream names start with "M", the point type and the given suffix. There is one
 * stream per quantity group, fed from getPairValue, and two more named min and max, fed from
 * getValue and getRate.
 */
package com.sellenia.tracking;

import com.sellenia.util.text.PrintStreamPool;

/** Static utility method for dumping model values
 */
public class PositionDumper {
	/**
	 * sample the model results at the model points
	 */
	public static void dumpPositions(ModelProgressInput aModel, String aPrefExt,
			PrintStreamPool aOut) {
        ParticleStore model = aModel.getModel();

		int setCount = aModel.getQuantityService().getQuantityGroupCount();

		for (int p = 0; p < model.getSize(); p++) {
			
			Anchor point = model.getPool(p);
			
			TypedMapPoint target = point.getOwner();

			// dump model values
			for(int counter = 0; counter < setCount; counter++) {
				double mValue = aModel.getPairValue(p, counter);

				// Zero and negative pair values are skipped, so group streams list only points
				// with a positive value.
				if (mValue > 0) {
					aOut.getOutput("M" + target.type
							+ "G" + counter + aPrefExt).println(
							target.getX() + "\t" + -target.getY() + "\t" + mValue);
				}
			}

			// dump min and max values
			double minFingerPrintValue = aModel.getValue(p);
			aOut.getOutput("M"+target.type+"min" + aPrefExt).println(
							target.getX() + "\t" + -target.getY() + "\t" + minFingerPrintValue);
			
			double fingerRange = aModel.getRate(p);
			aOut.getOutput("M"+target.type+"max" + aPrefExt).println(
							target.getX() + "\t" + -target.getY() + "\t" + fingerRange);			
		}
	}
}
