// Stand-in for the UI framework's page manager (outside code that can't be had here).
// Layout: the properties bundle baseName, where PANEL.title is a page's title and PANEL.icon
// its optional icon name.
package com.ibm.as400.ui.framework.java;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PanelManager
{
  private String m_title;
  private String m_iconName = null;
  private DataBean[] m_beans;
  private JPanel m_panel = new JPanel();

  /** Reads the panel panelName from the layout baseName; throws MissingResourceException where it lacks it. */
  public PanelManager(String baseName, String panelName, DataBean[] beans)
  {
    ResourceBundle layout = ResourceBundle.getBundle(baseName);
    m_title = layout.getString(panelName + ".title");
    if (layout.containsKey(panelName + ".icon")) {
      m_iconName = layout.getString(panelName + ".icon");
    }
    m_beans = beans;
  }

  public String getTitle()
  {
    return m_title;
  }

  public void setTitle(String title)
  {
    m_title = title;
  }

  public String getIconName()
  {
    return m_iconName;
  }

  public DataBean[] getDataBeans()
  {
    return m_beans;
  }

  /** The page's component, shown as its tab. */
  public JComponent getComponent()
  {
    return m_panel;
  }

  /** Checks the data of each bean. */
  public void validate() throws IllegalUserDataException
  {
    for (int i = 0; m_beans != null && i < m_beans.length; i++) {
      m_beans[i].check();
    }
  }

  /** Saves each bean not yet in saved and adds it, so a bean shared by several pages is saved once. */
  public void commit(Vector saved)
  {
    for (int i = 0; m_beans != null && i < m_beans.length; i++) {
      if (!saved.contains(m_beans[i])) {
        m_beans[i].save();
        saved.addElement(m_beans[i]);
      }
    }
  }
}
