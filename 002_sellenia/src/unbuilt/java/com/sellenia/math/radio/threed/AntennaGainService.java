package com.sellenia.math.radio.threed;

import com.sellenia.modelservice.ModelService;

import java.util.Iterator;

public interface AntennaGainService {
	public final String NAME = "AntennaGainService";
	
	/**
	 * Knows no antenna types. Every id yields Antenna3D.NULL and a gain of 0, and initialize does
	 * nothing.
	 */
	public final AntennaGainService NULL = new AntennaGainService() {

		public Antenna3D getAntenna(long antennaTypeId){
			return Antenna3D.NULL;
		}

		public double getGain(long antennaTypeId, double elevationAngle,
				double azimuthAngle) {
			return 0;
		}

		public void initialize(ModelService ms) {
		}

		public Iterator<Long> allAntennaTypeIDs() {
			// An empty iterator. Its next() returns null instead of throwing
			// NoSuchElementException, so loops must be driven by hasNext(). remove does nothing.
			return new Iterator<Long>() {

				public boolean hasNext() {
					return false;
				}

				public Long next() {
					return null;
				}

				public void remove() {
				}
			};
		}
	};
	

	/**
	 * Initialize the Antenna Gain Service
	 * @param ms the ModelService for accessing model data
	 */
	public void initialize(ModelService ms);

	/**
	 * Returns the gain of this antenna with respect to a given elevation and azimuth angle
	 */
	public double getGain(long antennaTypeId, double elevationAngle,
			double azimuthAngle);

	/**
	 * Returns an antenna implementation with the specified antenna type ID
	 * @param antennaTypeId
	 * @return
	 */
	public Antenna3D getAntenna(long antennaTypeId);
	
	/**
	 * Returns all known antenna types in a foreach compatible form
	 */
	public Iterator<Long> allAntennaTypeIDs();

}
