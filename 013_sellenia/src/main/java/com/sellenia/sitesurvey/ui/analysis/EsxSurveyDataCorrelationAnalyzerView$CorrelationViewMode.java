package com.sellenia.sitesurvey.ui.analysis;

	enum CorrelationViewMode {
		XY_SCATTER,
		HISTOGRAM,
		MAP;
	
		boolean isHistogram() {
			return HISTOGRAM.equals(this);
		}
			
		boolean isXYScatter() {
			return XY_SCATTER.equals(this);
		}
	
		boolean isMap() {
			return MAP.equals(this);
		}
	
		/**
		 * The XY scatter view is the only mode that ignores the bin size.
		 */
		boolean useBinSize() {
			return (isHistogram() || isMap()); 
		}
	}
