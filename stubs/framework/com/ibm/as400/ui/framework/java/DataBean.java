// Stand-in for the UI framework's data bean (outside code that can't be had here).
package com.ibm.as400.ui.framework.java;

/** The data object behind a page. */
public interface DataBean
{
  /** Checks the values; throws when they are not acceptable. */
  void check() throws IllegalUserDataException;

  /** Saves the values. */
  void save();
}
