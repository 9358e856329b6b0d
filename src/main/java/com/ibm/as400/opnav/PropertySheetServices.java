package com.ibm.as400.opnav;

import com.ibm.as400.ui.framework.SystemResourceFinder;
import com.ibm.as400.ui.framework.java.DataBean;
import com.ibm.as400.ui.framework.java.IllegalUserDataException;
import com.ibm.as400.ui.framework.java.PanelManager;
import com.ibm.as400.ui.framework.java.PreChangeEvent;
import com.ibm.as400.ui.framework.java.PreChangeListener;
import com.ibm.as400.ui.framework.java.PropertySheetManager;
import com.ibm.as400.ui.framework.java.VerifyingTabbedPane;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PropertySheetServices
{ 

  /** Loader for the framework's resource strings.
   */
  static ResourceLoader m_loader = new ResourceLoader();
  static
  {
    m_loader.setResourceName("com.ibm.as400.ui.framework.FRMRI");
     
    // Do explicit system-dependent load of native method library
    try {
      // If the load fails, the error is only printed. The native methods then throw
      // UnsatisfiedLinkError when they are first called.
      System.load(Monitor.getInstallPath() +  "cwbunjps.dll");
      Monitor.logMessage("Property Sheet Services: loaded "+Monitor.getInstallPath() +  "cwbunjps.dll" + 
                         " successfully loaded");
    }
    catch(SecurityException s) {
      System.out.println(s);
    }
    catch(UnsatisfiedLinkError e) {
      System.out.println(e);
    }
  }

  // Hashtable of active Property Sheet Services instances, keyed by sheetID
  static Hashtable m_pssMap = new Hashtable();

  // JAVA status
  protected PropertySheetStubManager m_psm = null;
  protected PanelManager[] m_panels;
  protected String m_icon = null;

  // jni-sheet id
  protected int m_sheetID = 0;

  // Timer for forcefront attempts
  protected Timer m_frontTimer = null;

  // Staged Commit support
  protected boolean m_delayedCompletion = false;


  private Object m_contextObject = null;

  // Keep track of what tab is being validated.  If at all.
  // -1 implies no tab is being validated.
  private int m_currentValidate = -1; 

  // SHUTDOWN_ constants; values of shutdownSource
  private static final int SHUTDOWN_UNKNOWN = 0;  // no shutdown yet
  private static final int SHUTDOWN_JAVA    = 1;  // shutdown originated with JAVA
  private static final int SHUTDOWN_CPP     = 2;  // shutdown originated with CPP

  // Transparent GIF used as the frame icon when no usable page icon is available.
  private static final byte TINY_TRANPARENT_IMAGE[] =
  {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -48, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 1, 0, 0, 1, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 76, 1, 0, 59}; 
  private static final byte GIF_MARKER[] = {71, -71};

  static
  {
    try {
      // A log file that cannot be opened is ignored, so class initialisation does not fail.
      Monitor.setLogFileName(Monitor.SHARED_LOG_FILE_NAME);
    }
    catch (IOException e) {
    }
  }

  // Source of shutdown.  Once one side (Java or CPP) has started completing the sheet,
  // the redundant completion call from the other side is ignored.
  private int shutdownSource = SHUTDOWN_UNKNOWN;
  private boolean bOnlyJavaPages = true; // false once a native sibling page is present

  //----------------------------------------------------------------
  //  native peer methods
  //----------------------------------------------------------------

  public native int ShowSiblingPage(int sheetID, int page, int x, int y, int width, int height);

  public native int ApplySheet(int sheetID);

  public native int CommitSheet(int sheetID);

  public native int CancelSheet(int sheetID);

  //----------------------------------------------------------------
  //  access methods to get PropertySheetServices objects
  //----------------------------------------------------------------

  public static PropertySheetServices getInstance(int sheetID, 
                                                  String parentTitle, 
                                                  String[] siblingNames, 
                                                  PanelManager[] panels, 
                                                  int buttons, 
                                                  int x, 
                                                  int y, 
                                                  int width, 
                                                  int height)
  {
    return getInstance(sheetID,
                       parentTitle,
                       siblingNames,
                       panels,
                       buttons,
                       x,
                       y,
                       width,
                       height,
                       false);
  }

  public static PropertySheetServices getInstance(int sheetID, 
                                                  String parentTitle, 
                                                  String[] siblingNames, 
                                                  PanelManager[] panels, 
                                                  int buttons, 
                                                  int x, 
                                                  int y, 
                                                  int width, 
                                                  int height,
                                                  boolean delayedCompletion)
  {
    Monitor.logMessage("PropertySheetServices:  getInstance:  sheetID " + sheetID);
    // reuse an existing instance for this sheet if there is one
    PropertySheetServices pss = (PropertySheetServices)m_pssMap.get(new Integer(sheetID));
    if (pss == null) {
      try {
        Monitor.logMessage("PropertySheetServices:  getInstance:  creating new pss for sheetID bjc " + sheetID);
        // parentTitle must not be null, because it is trimmed before construction.
        pss = new PropertySheetServices(sheetID, parentTitle.trim(), siblingNames, panels, buttons, x, y, width, height, delayedCompletion);
      }
      catch (Exception e)  {
        Monitor.logThrowable(e);
        return null;
      }
      m_pssMap.put(new Integer(sheetID), pss);
    }

    // A reused instance gets its completion state cleared. Without this, a reopened sheet would
    // ignore every later commit or cancel as redundant.
    pss.shutdownSource = SHUTDOWN_UNKNOWN;
    return pss;
  }

  public static PropertySheetServices getInstance(int sheetID)
  {
    return (PropertySheetServices)m_pssMap.get(new Integer(sheetID));
  }

  //----------------------------------------------------------------
  // Constructor for PropertySheetServices class
  //----------------------------------------------------------------

  /**
   * PropertySheetServices:  Constructor
   *
   * @param sheetID an identification to allow later sheet manipulation
   * @param parentTitle Property sheet title
   * @param siblingNames Pages titles tabs.
   * @param panels The individual panels to show on this property sheet
   * @param buttons Button flags; only logged
   * @param x Window X position
   * @param y Window Y position
   * @param width Window width
   * @param height Window height
   */
  public PropertySheetServices(int sheetID, 
                               String parentTitle, 
                               String[]  siblingNames, 
                               PanelManager[] panels, 
                               int buttons, 
                               int x, 
                               int y, 
                               int width, 
                               int height) throws Exception
  {
    this(sheetID,
         parentTitle,
         siblingNames,
         panels,
         buttons,
         x,
         y,
         width,
         height,
         false);
  }

  /**
   * PropertySheetServices:  Constructor
   *
   * @param sheetID an identification to allow later sheet manipulation
   * @param parentTitle Property sheet title
   * @param siblingNames Pages titles tabs.
   * @param panels The individual panels to show on this property sheet
   * @param buttons Button flags; only logged
   * @param x Window X position
   * @param y Window Y position
   * @param width Window width
   * @param height Window height
   * @param delayedCompletion true for a staged commit sheet
   */
  public PropertySheetServices(int sheetID, 
                               String parentTitle, 
                               String[] siblingNames, 
                               PanelManager[] panels, 
                               int buttons, 
                               int x, 
                               int y, 
                               int width, 
                               int height,
                               boolean delayedCompletion) throws Exception
  {
    Monitor.logMessage("PropertySheetServices:  constructor.  SheetID: " + sheetID);
    Monitor.logMessage("PropertySheetServices:  constructor.  ParentTitle: " + parentTitle);
    Monitor.logMessage("PropertySheetServices:  constructor.  siblingNames: " + siblingNames);
    Monitor.logMessage("PropertySheetServices:  constructor.  panels: " + panels);
    Monitor.logMessage("PropertySheetServices:  constructor.  buttons: " + buttons);
    Monitor.logMessage("PropertySheetServices:  constructor.  locX: " + x);
    Monitor.logMessage("PropertySheetServices:  constructor.  locY: " + y);
    Monitor.logMessage("PropertySheetServices:  constructor.  sizeX: " + width);
    Monitor.logMessage("PropertySheetServices:  constructor.  sizeY: " + height);
    Monitor.logMessage("PropertySheetServices:  constructor.  delayedCompletion: " + delayedCompletion);

    m_panels = panels;
    m_sheetID = sheetID;
    
    // Delayed completion sheets use staged commit
    m_delayedCompletion = delayedCompletion;

    PanelManager pm;

    int i;
    new Frame();
    
    // List the tab names for the log
    String tabs = "";
    // siblingNames must not be null. Its length sets the number of tabs.
    for (i=0; i<siblingNames.length; i++) {
      tabs = tabs + siblingNames[i] + ", ";
    }
    Monitor.logMessage("PropertySheetServices:  constructor.  Tabs are: " + tabs);

    // Build the property sheet manager
    try
    {
      m_psm = new PropertySheetStubManager("com.ibm.as400.opnav.PropertySheetServicesBase",
                                         "PROPERTYSHEET_BASE", null);

      // Tabs(0..i) map to panels(0..i)
      for (i=0; i<siblingNames.length; i++) {
        // A null panel marks a page drawn by the C++ side. It gets a blank Java page that only
        // carries the tab title.
        if (panels[i] == null) {
          // Native sibling page: add a blank placeholder page carrying its title
          Monitor.logMessage("PropertySheetServices:  constructor. Creating a Dummy stub for " +
                             siblingNames[i]);
          pm = new PanelManager("com.ibm.as400.opnav.PropertySheetServicesBase",
                                        "PAGE_BLANK", null);
          pm.setTitle(siblingNames[i]);
          m_psm.addPage(pm, i);
          // The sheet now mixes native and Java pages
          bOnlyJavaPages = false;
        }
        else {
          Monitor.logMessage("PropertySheetServices:  constructor. Inserting pm with title" + panels[i].getTitle());
          m_psm.addPage(panels[i], i);
          if (m_icon == null && panels[i].getIconName() != null) {  // take the first valid icon name we encounter
            m_icon = panels[i].getIconName().trim();
            Monitor.logMessage("PropertySheetServices:  constructor. Selected icon is: " + m_icon);
            // A blank icon name is put back to null, so a later page can still supply the icon.
            if (m_icon.length() < 1) {
              m_icon = null;
            }
          }
        } // end if panels[i] != null
      } // end for each tab
      // Pages were inserted at indexes 0..n-1 ahead of the base layout's template page. That page
      // now sits at index n = siblingNames.length.
      m_psm.removePage(siblingNames.length); // remove the extra blank template

      // Finish off - size, position commit/cancel listeners
      // Size
      Component w = m_psm.getWindow();
      w.setSize(new Dimension(width, height));
      w.setLocation(new Point(x, y));
      // Sheets are not resizable
      if (w instanceof Frame)
      {
        ((Frame)w).setResizable(false);

        // Set the Frame icon 
        Monitor.logMessage("PropertySheetServices:  constructor: m_icon is: "+m_icon);
        // only set the icon in the case there are just JOPs to present, not combined JOP/CPP sheet
        if (bOnlyJavaPages == true) { 
          if(m_icon == null) {
            m_icon = "com/ibm/as400/opnav/16opnavpropsheet.gif"; // default property sheet icon
          }
          try {
            ((Frame)w).setIconImage(SystemResourceFinder.getImageResource(m_icon).getImage());
          }
          catch (MissingResourceException mx) {
            System.out.println(mx);

            // Use magic tranparent gif
            ((Frame)w).setIconImage(new ImageIcon(TINY_TRANPARENT_IMAGE).getImage());
          }
        }
        else {
          // Use magic tranparent gif
          ((Frame)w).setIconImage(new ImageIcon(TINY_TRANPARENT_IMAGE).getImage());
        }
      }
      else if (w instanceof Dialog)
      {
        ((Dialog)w).setResizable(false);
      }

      // Set title for window
      m_psm.setTitle(parentTitle);

      VerifyingTabbedPane tabbedPane = m_psm.getTabbedPane();
      tabbedPane.addChangeListener (new ChangeListener() {
                                 public void stateChanged(ChangeEvent evt)
                                 {
                                   JTabbedPane pane = (JTabbedPane)evt.getSource();
                                   int sel = pane.getSelectedIndex();
                                   // selectPage is skipped while a validation is running. This
                                   // keeps a native page from being shown halfway through a
                                   // vetoable switch.
                                   if (m_currentValidate == -1)
                                     selectPage(sel); // selectPage does nothing for Java pages
                                 }
                               });

      tabbedPane.addPreChangeListener (new PreChangeListener() {
                                    public void preStateChanged(PreChangeEvent evt) throws Exception
                                    {
                                      VerifyingTabbedPane pane = (VerifyingTabbedPane)evt.getSource();
                                      int sel = pane.getSelectedIndex();
                                      // The pre-change veto and the change listener share this
                                      // guard. While a tab is being validated, a nested tab change
                                      // is refused and selectPage is not called.
                                      if (m_currentValidate == -1)
                                      {
                                        m_currentValidate = sel;
                                        try
                                        {
                                          validatePage(sel);
                                          // Reset on both the success and the failure path. If the
                                          // guard stayed set, every later tab change would be
                                          // refused.
                                          m_currentValidate = -1;
                                          return;
                                        }
                                        catch (Exception e)
                                        {
                                          m_currentValidate = -1;
                                          throw e;
                                        }
                                      }
                                      else
                                      {
                                        // A change requested during an ongoing validation is
                                        // vetoed by throwing.
                                        throw new IllegalUserDataException ("");
                                      }
                                    }
                                  });

      if (m_delayedCompletion == false) {
        m_psm.addCancelListener(new ActionListener() {
                                  public void actionPerformed(ActionEvent event)
                                  {
                                    cancelSheet();
                                  }
                                });
        m_psm.addCommitListener(new ActionListener() {
                                  public void actionPerformed(ActionEvent event)
                                  {
                                    commitSheet();
                                  }
                                });
      }
      // Use different commit and cancel listeners for staged commit situation
      else {
        // Pretty simple, we will remove the OK and cancel from the manager and 
        // add two pseudo buttons.
        Monitor.logMessage("PropertySheetServices:  constructor.  Adding delayedCompletion commit and cancel listeners");
        // In staged mode the standard commit and cancel listeners are never added. Commit
        // listeners registered by callers fire only from delayedCommit, and cancel listeners only
        // from delayedCancel.
        m_psm.removeButtons(3); // remove the standard buttons

        m_psm.addUserButton("PSUEDO_OK",
                            m_loader.getString("ok"),
                            new ActionListener()
                            {
                              public void actionPerformed(ActionEvent actionevent)
                              {
                                commitSheet();
                              }
                            });
        m_psm.addUserButton("PSUEDO_CANCEL",
                            m_loader.getString("cancel"),
                            new ActionListener()
                            {
                              public void actionPerformed(ActionEvent actionevent)
                              {
                                cancelSheet();
                              }
                            });
        // Set the cancel handler for Escape or other close windows
        m_psm.setCancelHandler(new ActionListener()
                               {
                                 public void actionPerformed(ActionEvent actionevent)
                                 {
                                   cancelSheet();
                                 }
                               });
      }
      // Finish off - make manager visible
      m_psm.setVisible(true);
    }
    catch (Exception ext)
    {
      // Failures while building the sheet are logged and rethrown, so no half-built sheet is returned.
      Monitor.logError("PropertySheetServices: exception" + ext);
      throw ext;
    }
  }

  // Method description:
  // Adds extra commit listeners to the sheet.
  public void addCommitListeners(ActionListener listeners[])
  {
    // A null array adds nothing. Each listener is added in array order.
    for (int x=0; listeners != null && x<listeners.length; x++)
    {
      Monitor.logMessage("PropertySheetServices: Adding CommitListener " + x + ":  " + listeners[x]);
      m_psm.addCommitListener(listeners[x]);
    }
  }


  // Method description:
  // Adds extra cancel listeners to the sheet.
  public void addCancelListeners(ActionListener listeners[])
  {
    // A null array adds nothing. Each listener is added in array order.
    for (int x=0; listeners != null && x<listeners.length; x++)
    {
      Monitor.logMessage("PropertySheetServices: Adding CancelListener " + x + ":  " + listeners[x]);
      m_psm.addCancelListener(listeners[x]);
    }
  }
  
  
  // Resize, move and show the given page.
  
  public void showPage(int page, int x, int y, int width, int height) {
    Component w = m_psm.getWindow();
    w.setSize(new Dimension(width, height));
    w.setLocation(new Point(x, y));
    // The page is shown only after the window has been resized and moved, so it appears at the
    // requested bounds.
    m_psm.showPage(page);

    // bring the window to front shortly after via a timer
    forceShowPage(); 
  }
  
  /**
   * delayedCancel:  fires the cancel listeners and disposes the sheet.
   */
   public void delayedCancel() {
      // This does not revert beans itself. In staged mode cancelSheet has already reverted them.
      m_psm.fireCancelListeners();

      //  dispose this propety sheets
      m_psm.dispose();

      // Forget this instance of services
      m_pssMap.remove(new Integer(m_sheetID));
   }

   /**
   * delayedCommit:  method to commit changes to data.
   */
   public void delayedCommit()
   {
      // Every page commits into one shared vector before the commit listeners fire. The listeners
      // therefore see data that is already committed.
      int pages =  m_psm.getTabbedPane().getTabCount();

      // commit every page
      Vector dataBeans = new Vector();
      for(int n = 0; n < pages; n++)
      {
        m_psm.getPage(n).commit(dataBeans);
      }

      // Now do the real commit work
      m_psm.fireCommitListeners();

      //  dispose this propety sheets
      m_psm.dispose();
      
      // Forget this instance of services
      m_pssMap.remove(new Integer(m_sheetID));

   }  
  
    /**
     * setContextObject
     *
     * @param contextObject an reference to an object
     */
   public void setContextObject(Object contextObject)
   {
     m_contextObject = contextObject;
     // and tell PropertySheetManager's Base of context object for callbacks
     m_psm.setContextObject(contextObject);
   }
  /**
    *
    * @return returns the caller set object.
    */
  public Object getContextObject()
  {
    return m_contextObject;
  }
  
//----------------------------------------------------
// Implementation stuff for forcing to front
//----------------------------------------------------  
  static final int TIMER_REFRESH_1 = 2;
  static final int TIMER_REFRESH_2 = 100;
  
  private void forceShowPage()
  {
    if (m_frontTimer == null) {
      ActionListener al = new ActionListener() {
                            public void actionPerformed(ActionEvent evt) 
                          { 
                            // The current delay tells which pass this firing is. Every branch
                            // stops the timer, so each start() gives exactly one firing even
                            // though repeats are on.
                            if (m_frontTimer.getDelay() == TIMER_REFRESH_1) {
                              Monitor.logMessage("PropertySheetServices: Timer pushing to front first time");
                              m_psm.getWindow().toFront();
                              m_psm.setVisible(true);
                              m_frontTimer.stop();
                            }
                            else if (m_frontTimer.getDelay() == TIMER_REFRESH_2) {
                              Monitor.logMessage("PropertySheetServices: Timer pushing to front second time");
                              m_psm.getWindow().toFront();
                              m_frontTimer.stop();
                            }
                            else  // only two delays are handled
                            {
                              m_frontTimer.stop();
                            }
                          }
                        };
      // Delays are in milliseconds. 2 ms defers the bring-to-front until after the current event
      // has been handled.
      m_frontTimer = new Timer(TIMER_REFRESH_1, al);
      m_frontTimer.setRepeats(true);
      m_frontTimer.start();
    }
    else {
      // The same timer and listener are reused. Resetting the delay to the first value makes the
      // next firing take the first branch.
      m_frontTimer.setDelay(TIMER_REFRESH_1);  // switch to quicker refresh
      m_frontTimer.start();
    }
  }

  private void selectPage(int page) 
  {
    Monitor.logMessage("PropertySheetServices: selectPage: m_sheetID " + m_sheetID + ", Page:" + page + ".");
    
    // Java pages are already shown by the tabbed pane. Only a native page needs C++ to draw it at
    // the sheet's current bounds.
    if (m_panels[page] == null) {  // only native sibling pages are shown by the C++ side
      Component w = m_psm.getWindow();
      Dimension size = w.getSize();
      Point location = w.getLocation();
    
      Monitor.logMessage("PropertySheetServices: selectPage: Going to show sibling page " + page + 
                         " Location(" + location.x + "," + location.y + ") Size(" + size.width + "," + size.height + ")" +
                         " SheetID:" + m_sheetID);
      // stop any pending bring-to-front
      if (m_frontTimer != null) {
        // A pending bring-to-front must not raise the Java sheet over the native page that is
        // about to be shown.
        m_frontTimer.stop();
      }
      
      ShowSiblingPage(m_sheetID, page, location.x, location.y, size.width, size.height);
      
      // hide this property sheet while the sibling page is shown
      m_psm.setVisible(false);
    }
  }

  private void validatePage(int page) throws Exception
  {
    Monitor.logMessage("PropertySheetServices: validatePage: validating page " + page);
    // validation errors propagate to the caller
    m_psm.validatePage(page);
  }

  // callback entry points from CPP peer


  public void apply() 
  {
    // The first completion to arrive wins. Setting the source to CPP before driving the Java side
    // means the commitSheet or cancelSheet call this triggers sees a non-UNKNOWN source, so it
    // will not call back into native code.
    if (shutdownSource == SHUTDOWN_UNKNOWN)
    {
      shutdownSource = SHUTDOWN_CPP;
      Monitor.logMessage("PropertySheetServices: apply: Received CPP apply-commit. Sending " +
                         "message to java to commit sheet " + m_sheetID);
      
      if (m_delayedCompletion == false) {
        // Normal property sheet completion
        m_psm.pressButton(PropertySheetStubManager.OK_BUTTON);
        // Forget this instance of services
        m_pssMap.remove(new Integer(m_sheetID));
      }
      else {
        // Staged commit/delayed completion
        // The pseudo button may not exist; that case is ignored.
        try {
          // The pseudo button runs commitSheet, which validates and retains the staged beans. The
          // map entry is kept for the later delayedCommit.
          m_psm.getUserButton("PSUEDO_OK").doClick();
        }
        catch (IllegalArgumentException e) {
          // Don't care
        }
      }
    }
    else
    {
      Monitor.logMessage("PropertySheetServices: apply: Received C++ apply-commit, but it redundant " +
                         "from a previous java commit.  Don't send message to Java again.");
    }
  }

  private void commitSheet()
  {
    if (m_delayedCompletion == true) {
      int current = m_psm.getTabbedPane().getSelectedIndex();
      // Staged commit only. A selected index of -1 means no tab is selected, and then validation
      // and the retain pass are both skipped.
      if (current > -1) {
        // Validate the current page first; on failure bring the sheet back to front and stop.
        try {
          m_psm.validatePage(current);
        }
        catch (IllegalUserDataException e) {
          // Validation failed. Bring the sheet back to the front and keep it open. Nothing has
          // been sent to C++ and no bean has been retained.
          forceShowPage();
          return;
        }

        // Now iterate the pages and fix all the data beans for commitment if staged.
        Vector dataBeans = getDataBeans(m_psm);
        // Only beans that implement StagedCommit are told to keep their pending values. Other
        // beans are left to the page commit in delayedCommit.
        for (int i=0; i<dataBeans.size(); i++) {
          Object currBean = dataBeans.elementAt(i);
          if (currBean instanceof StagedCommit) {
            ((StagedCommit)currBean).retain();
          }
        }
      }
    }

    // Reached only once validation has passed, or when the sheet is not staged. A validation
    // failure returns earlier and leaves shutdownSource UNKNOWN, so the user can fix the page and
    // commit again.
    if (shutdownSource == SHUTDOWN_UNKNOWN) {
      shutdownSource = SHUTDOWN_JAVA;
      Monitor.logMessage("PropertySheetServices: commitSheet: Received Java commit. " +
                         "Sending message to cancel C++ sheet " + m_sheetID);
      CommitSheet(m_sheetID);
      Monitor.logMessage("PropertySheetServices: commitSheet: Hiding the java property sheet manager.");
      m_psm.setVisible(false);
      // If we are a delayed completion property sheet, then don't forget about this sheet yet.
      if (!m_delayedCompletion) {
        Monitor.logMessage("PropertySheetServices: commitSheet: Forgetting this property sheet services instance.");
        m_pssMap.remove(new Integer(m_sheetID));
      }
    }
    else
    {
      // Reached when C++ already started the shutdown. Nothing is sent back to C++.
      Monitor.logError("PropertySheetServices: commitSheet: Received Java cancel, but it is a result of a C++ cancel. " +
                         " Don't send message to C++ again.");
    }
  }

  public void cancel() 
  {
    if (shutdownSource == SHUTDOWN_UNKNOWN)
    {
      shutdownSource = SHUTDOWN_CPP;
      Monitor.logMessage("PropertySheetServices: cancel: Received CPP cancel. Sending message to " +
                         "java to cancel sheet " + m_sheetID);

      if (m_delayedCompletion == false) {
        // Normal property sheet completion
        m_psm.pressButton(PropertySheetStubManager.CANCEL_BUTTON);      
        // Forget this instance of services
        m_pssMap.remove(new Integer(m_sheetID));
      }
      else {
        // Staged commit/delayed completion
        // The pseudo button may not exist; that case is ignored.
        try {
          // The pseudo cancel button runs cancelSheet, which reverts the staged beans. The map
          // entry is kept for the later delayedCancel.
          m_psm.getUserButton("PSUEDO_CANCEL").doClick();
        }
        catch (IllegalArgumentException e) {
          // Don't care
        }
      }
    }
    else
    {
      Monitor.logMessage("PropertySheetServices: cancel: Received C++ cancel, but it redundant " +
                         "from a previous java cancel.  Don't send message to Java again.");
    }
  }

  private void cancelSheet() 
  {
    // On a staged commit sheet, revert the data beans to their original state.
    if (m_delayedCompletion == true) {
      // Now iterate the pages and fix all the data beans for rollback if staged.
      Vector dataBeans = getDataBeans(m_psm);
      for (int i=0; i<dataBeans.size(); i++) {
        Object currBean = dataBeans.elementAt(i);
        if (currBean instanceof StagedCommit) {
          ((StagedCommit)currBean).revert();
        }
      }
    }

    if (shutdownSource == SHUTDOWN_UNKNOWN) {
      shutdownSource = SHUTDOWN_JAVA;
      Monitor.logMessage("PropertySheetServices: cancelSheet: Received Java cancel. Sending " +
                         "message to cancel C++ sheet " + m_sheetID);
      CancelSheet(m_sheetID);
      Monitor.logMessage("PropertySheetServices: cancelSheet: Hiding the java property sheet manager.");
      m_psm.setVisible(false);
      // If we are a delayed completion property sheet, then don't forget about this sheet yet.
      if (!m_delayedCompletion) {
        Monitor.logMessage("PropertySheetServices: cancelSheet: Forgetting this property sheet services instance.");
        m_pssMap.remove(new Integer(m_sheetID));
      }
    }
    else
    {
      Monitor.logMessage("PropertySheetServices: cancelSheet: Received Java cancel, but it is a result of a C++ cancel.  " +
                         "Don't send message to C++ again.");
    }
  }

  /**
   *  Utility method to retrieve, uniquely, all the data beans
   *  associated to a PSM sheet inclusive of all of its pages.
   *  @param propsheet The PropertySheetManager
   *  @return Vector of the discovered data beans.
   */  
  private Vector getDataBeans(PropertySheetManager propsheet) {
    Vector beans = new Vector();
    int pages = propsheet.getTabbedPane().getTabCount();
    for(int j = 0; j < pages; j++)
    {
      PanelManager pagemgr = propsheet.getPage(j);
      // Pages with no manager or no beans are skipped.
      if(pagemgr != null)
      {
        DataBean pagemgrbeans[] = pagemgr.getDataBeans();
         if(pagemgrbeans != null)
          for(int i = 0; i < pagemgrbeans.length; i++)
          {
            // contains() compares with equals(), so a bean shared by several pages is listed once.
            // The order is the order of first appearance.
            if(!beans.contains(pagemgrbeans[i]))
                beans.add(pagemgrbeans[i]);
          }
      }
    }
    return beans;
  } 
}
