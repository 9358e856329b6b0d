// Stand-in for the UI framework's pre-change listener (outside code that can't be had here).
package com.ibm.as400.ui.framework.java;

import java.util.EventListener;

public interface PreChangeListener extends EventListener
{
  /** Called before the selection changes; throwing keeps the selection where it was. */
  void preStateChanged(PreChangeEvent event) throws Exception;
}
