package com.sellenia.tracking;

import com.sellenia.positioning.system.PositioningStateAnalyzer;

/**
 * Extends the positioning state analyzer interface
 */
public interface ExtendedPositioningStateAnalyzer
    extends 
        PositioningStateAnalyzer 
{
    

}
