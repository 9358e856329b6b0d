// Stand-in for the UI framework's property sheet (outside code that can't be had here).
// Layout: in the properties bundle baseName, SHEET.pages lists the sheet's panels, comma separated.
package com.ibm.as400.ui.framework.java;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class PropertySheetManager
{
  protected JFrame m_frame = new JFrame();
  protected JPanel m_buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  protected JButton m_okButton;
  protected JButton m_cancelButton;
  private VerifyingTabbedPane m_tabs = new VerifyingTabbedPane();
  private Vector m_pages = new Vector();
  private Vector m_commitListeners = new Vector();
  private Vector m_cancelListeners = new Vector();

  public PropertySheetManager(String baseName, String sheetName, DataBean[] beans)
  {
    ResourceBundle layout = ResourceBundle.getBundle(baseName);
    StringTokenizer names = new StringTokenizer(layout.getString(sheetName + ".pages"), ",");
    while (names.hasMoreTokens()) {
      addPage(new PanelManager(baseName, names.nextToken().trim(), beans), m_pages.size());
    }

    ResourceBundle strings = ResourceBundle.getBundle("com.ibm.as400.ui.framework.FRMRI");
    m_okButton = new JButton(strings.getString("ok"));
    m_okButton.addActionListener(new ActionListener() {
                                   public void actionPerformed(ActionEvent event)
                                   {
                                     commit();
                                   }
                                 });
    m_cancelButton = new JButton(strings.getString("cancel"));
    m_cancelButton.addActionListener(new ActionListener() {
                                       public void actionPerformed(ActionEvent event)
                                       {
                                         cancel();
                                       }
                                     });
    m_buttonPanel.add(m_okButton);
    m_buttonPanel.add(m_cancelButton);

    m_frame.getContentPane().add(m_tabs, BorderLayout.CENTER);
    m_frame.getContentPane().add(m_buttonPanel, BorderLayout.SOUTH);
    m_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    m_frame.addWindowListener(new WindowAdapter() {
                                public void windowClosing(WindowEvent event)
                                {
                                  cancel();
                                }
                              });
  }

  /** Inserts the page as a tab at index, titled with the page's title. */
  public void addPage(PanelManager page, int index)
  {
    m_pages.insertElementAt(page, index);
    m_tabs.insertTab(page.getTitle(), null, page.getComponent(), null, index);
  }

  /** Removes the tab at index. */
  public void removePage(int index)
  {
    m_pages.removeElementAt(index);
    m_tabs.removeTabAt(index);
  }

  public VerifyingTabbedPane getTabbedPane()
  {
    return m_tabs;
  }

  /** The PanelManager of the tab at index. */
  public PanelManager getPage(int index)
  {
    return (PanelManager)m_pages.elementAt(index);
  }

  public Window getWindow()
  {
    return m_frame;
  }

  public void setTitle(String title)
  {
    m_frame.setTitle(title);
  }

  public void setVisible(boolean visible)
  {
    m_frame.setVisible(visible);
  }

  public void dispose()
  {
    m_frame.dispose();
  }

  public void addCommitListener(ActionListener listener)
  {
    m_commitListeners.addElement(listener);
  }

  public void addCancelListener(ActionListener listener)
  {
    m_cancelListeners.addElement(listener);
  }

  public void fireCommitListeners()
  {
    fire(m_commitListeners, "commit");
  }

  public void fireCancelListeners()
  {
    fire(m_cancelListeners, "cancel");
  }

  private void fire(Vector listeners, String command)
  {
    ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
    for (int i = 0; i < listeners.size(); i++) {
      ((ActionListener)listeners.elementAt(i)).actionPerformed(event);
    }
  }

  /** OK: validates every page; when all pass, saves them, runs the commit listeners and disposes the window. */
  protected void commit()
  {
    try {
      for (int i = 0; i < m_pages.size(); i++) {
        getPage(i).validate();
      }
    }
    catch (IllegalUserDataException e) {
      return;
    }
    Vector saved = new Vector();
    for (int i = 0; i < m_pages.size(); i++) {
      getPage(i).commit(saved);
    }
    fireCommitListeners();
    dispose();
  }

  /** Cancel, and closing the window: runs the cancel listeners and disposes the window. */
  protected void cancel()
  {
    fireCancelListeners();
    dispose();
  }
}
