package com.sellenia.tracking;

/**
 * used to get estimate result
 */
public interface ResultSupplier {
	public abstract Particle getResult();
}
