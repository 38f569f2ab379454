package com.sellenia.math.radio.newtools;

/**
 * Argument order of getInterference matters: the second channel is the source and the first is the
 * one affected.
 */
public interface NextGenerationRadioChannelInfoProvider {
		
    /**
     * ROLE follows the interface's fully qualified name, so it changes if the interface is moved
     * or renamed. NAME stays fixed.
     */
    public final String ROLE = NextGenerationRadioChannelInfoProvider.class.getName();
    public final String NAME = "NextGenerationRadioChannelInfoProvider";
    
    
    /**
     * Returns all radio channels supported by this provider
     */
    public NextGenerationRadioChannel[] getSupportedRadioChannels();
 
    /**
     * Returns how much interference secondChannel has on firstChannel
     * @param firstChannel
     * @param secondChannel
     */
    public double getInterference(NextGenerationRadioChannel firstChannel, NextGenerationRadioChannel secondChannel);

    
    /**
     * Returns the frequency of a channel (in Mhz)
     */
    public double getFrequency(NextGenerationRadioChannel channel);
    
   
}
