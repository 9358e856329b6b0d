// Stand-in for the UI framework's pre-change event (outside code that can't be had here).
package com.ibm.as400.ui.framework.java;

import java.util.EventObject;

/** Sent before the selected tab of a VerifyingTabbedPane, its source, changes. */
public class PreChangeEvent extends EventObject
{
  public PreChangeEvent(Object source)
  {
    super(source);
  }
}
