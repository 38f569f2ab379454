package com.sellenia.sitesurvey.project;

/**
 * Single-method interface, so a hook can be given as a lambda.
 */
public interface ProjectClosingHook {
  /**
   * 
   * These hooks make it possible to close projects based on actions of multiple components. 
   * Anyone who wants to close a project, can call these closingHooks and make them execute. 
   * @param closingHook, a runnable  that will close the project and report back 
   */
  void projectClosing(Runnable closingHook);
}
