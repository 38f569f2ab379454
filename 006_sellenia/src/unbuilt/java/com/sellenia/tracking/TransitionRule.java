/*
 * Pairwise relation test and ordering over integer indices, with a shared default instance.
 */
package com.sellenia.tracking;

public interface TransitionRule {

  public static final TransitionRule DEFAULT = new DefaultTransitionRule();

  public boolean isRelated(int i,int j);

  public int compare(int i,int j);

}
