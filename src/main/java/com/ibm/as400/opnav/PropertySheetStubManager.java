/*
 * Extends the framework's property sheet so its buttons, pages and cancel path can be driven from
 * code. The constructor binds Escape to cancel(). The override of cancel() sends Escape, and any
 * other caller of cancel(), to a handler when one is set, and otherwise to the standard cancel.
 * Standard buttons can be removed or clicked by flag, and extra buttons are added and later looked
 * up by name through m_userButtons. showPage and validatePage act on the tabbed pane and pages
 * that the superclass holds.
 */
package com.ibm.as400.opnav;

import com.ibm.as400.ui.framework.java.DataBean;
import com.ibm.as400.ui.framework.java.IllegalUserDataException;
import com.ibm.as400.ui.framework.java.PropertySheetManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * The property sheet that PropertySheetServices shows: the framework's sheet, whose pages and
 * buttons the services change.
 */
public class PropertySheetStubManager extends PropertySheetManager
{
  // Flags of the standard buttons
  public static final int OK_BUTTON     = 1;
  /**
   * The flags are separate bits and can be combined, so removeButtons(OK_BUTTON | CANCEL_BUTTON),
   * that is 3, removes both buttons.
   */
  public static final int CANCEL_BUTTON = 2;

  /**
   * Maps a button's name to its JButton. Adding a second button under the same name replaces the
   * map entry, but the earlier button stays in the panel.
   */
  private Hashtable m_userButtons = new Hashtable();
  /**
   * While this is null, cancel() falls back to the superclass's cancel.
   */
  private ActionListener m_cancelHandler = null;
  private Object m_contextObject = null;

  public PropertySheetStubManager(String baseName, String sheetName, DataBean[] beans)
  {
    super(baseName, sheetName, beans);
    // WHEN_IN_FOCUSED_WINDOW fires the binding whichever component has focus. It calls the
    // overridden cancel(), so a handler set later also takes Escape.
    m_frame.getRootPane().registerKeyboardAction(new ActionListener() {
                                                   public void actionPerformed(ActionEvent event)
                                                   {
                                                     cancel();
                                                   }
                                                 },
                                                 KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                 JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /** Removes the standard buttons whose flags are set. */
  public void removeButtons(int flags)
  {
    // Each flag is tested on its own bit. A flags value of 0 removes nothing but still
    // revalidates.
    if ((flags & OK_BUTTON) != 0) {
      m_buttonPanel.remove(m_okButton);
    }
    if ((flags & CANCEL_BUTTON) != 0) {
      m_buttonPanel.remove(m_cancelButton);
    }
    // Revalidating lays the panel out again so removed buttons leave no gap.
    m_buttonPanel.revalidate();
  }

  /** Clicks the standard button of that flag. */
  public void pressButton(int flag)
  {
    (flag == OK_BUTTON ? m_okButton : m_cancelButton).doClick();
  }

  /**
   * The button goes at the end of the button panel, after any standard buttons still there, and is
   * kept under name for getUserButton.
   */
  public void addUserButton(String name, String text, ActionListener listener)
  {
    JButton button = new JButton(text);
    button.addActionListener(listener);
    m_userButtons.put(name, button);
    m_buttonPanel.add(button);
    m_buttonPanel.revalidate();
  }

  public JButton getUserButton(String name)
  {
    // An unknown name throws IllegalArgumentException rather than returning null, so callers need
    // no null check.
    JButton button = (JButton)m_userButtons.get(name);
    if (button == null) {
      throw new IllegalArgumentException("No user button " + name);
    }
    return button;
  }

  /** Closing the window, or Escape, runs handler in place of the standard cancel. */
  public void setCancelHandler(ActionListener handler)
  {
    m_cancelHandler = handler;
  }

  /**
   * When a handler is set, super.cancel() is skipped entirely. The handler gets an event whose
   * source is this sheet and whose command is "cancel", and it decides what cancelling does.
   */
  protected void cancel()
  {
    if (m_cancelHandler != null) {
      m_cancelHandler.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "cancel"));
    }
    else {
      super.cancel();
    }
  }

  public void showPage(int page)
  {
    // page is a zero-based tab index, passed as is to the tabbed pane.
    getTabbedPane().setSelectedIndex(page);
  }

  public void validatePage(int page) throws IllegalUserDataException
  {
    // The page's IllegalUserDataException reaches the caller unchanged.
    getPage(page).validate();
  }

  /** Keeps the caller's object for callbacks. */
  public void setContextObject(Object contextObject)
  {
    m_contextObject = contextObject;
  }
}
