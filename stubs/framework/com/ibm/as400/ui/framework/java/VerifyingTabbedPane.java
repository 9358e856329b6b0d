// Stand-in for the UI framework's vetoable tabbed pane (outside code that can't be had here).
package com.ibm.as400.ui.framework.java;

import java.util.Vector;

import javax.swing.JTabbedPane;

public class VerifyingTabbedPane extends JTabbedPane
{
  private Vector m_preChangeListeners = new Vector();

  public void addPreChangeListener(PreChangeListener listener)
  {
    m_preChangeListeners.addElement(listener);
  }

  /** A click on a tab comes here too. Each pre-change listener may veto the change by throwing. */
  public void setSelectedIndex(int index)
  {
    if (index != getSelectedIndex()) {
      try {
        for (int i = 0; i < m_preChangeListeners.size(); i++) {
          ((PreChangeListener)m_preChangeListeners.elementAt(i)).preStateChanged(new PreChangeEvent(this));
        }
      }
      catch (Exception e) {
        return;
      }
    }
    super.setSelectedIndex(index);
  }
}
