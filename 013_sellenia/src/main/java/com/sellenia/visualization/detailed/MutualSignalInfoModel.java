package com.sellenia.visualization.detailed;

/**
 * Signal information shared by the points of a detailed visualization result (mutual signals of
 * the radios). Its users only hand it on.
 */
public interface MutualSignalInfoModel {
}
