package com.ibm.as400.opnav;

/**
 * Implemented by the data beans of a staged (delayed completion) sheet.
 */
public interface StagedCommit
{
  /** Keeps the pending changes for the later commit. */
  void retain();

  /** Puts the bean back as it was. */
  void revert();
}
