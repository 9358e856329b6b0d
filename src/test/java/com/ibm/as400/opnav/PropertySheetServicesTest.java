/*
 * Opens sheets through PropertySheetServices.getInstance, using pages whose recording Bean objects
 * log each check, save, retain and revert. The tests drive tabs, buttons, Escape, window events
 * and host calls. They then check the events list, the window's state, the instance registry and
 * the host calls printed to standard output. Standard output goes to a buffer before each test and
 * is restored after it, so hostWasTold is a substring search over that buffer. Each sheet takes a
 * new ID from a static counter, so sheets from other tests never share one.
 */
package com.ibm.as400.opnav;

import static org.junit.Assert.*;

import com.ibm.as400.ui.framework.java.DataBean;
import com.ibm.as400.ui.framework.java.IllegalUserDataException;
import com.ibm.as400.ui.framework.java.PanelManager;
import com.ibm.as400.ui.framework.java.VerifyingTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives PropertySheetServices as the host does, with the host library stand-in loaded. */
public class PropertySheetServicesTest
{
  /**
   * The layout bundle whose PAGE_BLANK panel page() and the tests build on.
   */
  static final String BASE = "com.ibm.as400.opnav.PropertySheetServicesBase";
  static final String TEST_PAGES = "com.ibm.as400.opnav.TestPages";
  /**
   * Static, so the count goes on across tests; the first sheet opened in a run gets 100, the next
   * 101.
   */
  static int nextSheetID = 100;

  // What the host library and the sheet's listeners print, and what the beans and listeners did
  ByteArrayOutputStream out = new ByteArrayOutputStream();
  /**
   * Keeps the real stream so restoreOutput can put it back after the test.
   */
  PrintStream systemOut;
  /**
   * Calls in the order they happened; tests compare exact lists, so order and repeats matter.
   */
  List<String> events = new ArrayList<>();

  @Before
  public void captureOutput()
  {
    systemOut = System.out;
    // Autoflush makes each println reach the buffer at once, before the assertions read it.
    System.setOut(new PrintStream(out, true));
  }

  @After
  public void restoreOutput()
  {
    System.setOut(systemOut);
  }

  /**
   * Writes "name check", "name save" and so on into events. onCheck runs inside check() so a test
   * can act in the middle of a validation. With bad set, check records the call and then throws.
   */
  class Bean implements DataBean, StagedCommit
  {
    String name;
    boolean bad = false;
    Runnable onCheck = null;

    Bean(String name)
    {
      this.name = name;
    }

    public void check() throws IllegalUserDataException
    {
      events.add(name + " check");
      if (onCheck != null) onCheck.run();
      if (bad) throw new IllegalUserDataException(name + " is bad");
    }

    public void save() { events.add(name + " save"); }
    public void retain() { events.add(name + " retain"); }
    public void revert() { events.add(name + " revert"); }
  }

  PanelManager page(String title, DataBean... beans)
  {
    // Every page comes from the same PAGE_BLANK panel and is then retitled, so tabs differ only by
    // title.
    PanelManager pm = new PanelManager(BASE, "PAGE_BLANK", beans);
    pm.setTitle(title);
    return pm;
  }

  /** Opens a sheet at (10, 20) sized 400 x 300 with one commit and one cancel listener; a null panel is a native page. */
  PropertySheetServices open(boolean staged, PanelManager... panels)
  {
    String[] names = new String[panels.length];
    for (int i = 0; i < panels.length; i++) {
      // A null panel stands for a native page and is named by its index; in open(false, page("A"),
      // null) it is "Native 1".
      names[i] = panels[i] == null ? "Native " + i : panels[i].getTitle();
    }
    // The title is padded with spaces, and the tests expect the frame title "Sheet". Bounds 10,
    // 20, 400, 300 are what the frame and the ShowSiblingPage calls are checked against.
    PropertySheetServices pss = PropertySheetServices.getInstance(nextSheetID++, " Sheet ", names, panels, 3, 10, 20, 400, 300, staged);
    // One commit and one cancel listener are added at once, so they come first in events, ahead of
    // any added later.
    pss.addCommitListeners(new ActionListener[] {e -> events.add("commit listener")});
    pss.addCancelListeners(new ActionListener[] {e -> events.add("cancel listener")});
    return pss;
  }

  JFrame frame(PropertySheetServices pss)
  {
    // m_psm is read directly, which works because the test shares the package of
    // PropertySheetServices.
    return (JFrame)pss.m_psm.getWindow();
  }

  VerifyingTabbedPane tabs(PropertySheetServices pss)
  {
    return pss.m_psm.getTabbedPane();
  }

  /** The buttons of the sheet's window labelled text. */
  List<JButton> buttons(Container c, String text)
  {
    List<JButton> found = new ArrayList<>();
    for (Component child : c.getComponents()) {
      // Recurses into every child that is a Container, JButtons included, so buttons nested at any
      // depth are found.
      if (child instanceof JButton && ((JButton)child).getText().equals(text)) found.add((JButton)child);
      if (child instanceof Container) found.addAll(buttons((Container)child, text));
    }
    return found;
  }

  JButton button(PropertySheetServices pss, String text)
  {
    List<JButton> found = buttons(frame(pss), text);
    // Exactly one match is required, so a button that was removed, or duplicated, fails here with
    // the label as the message.
    assertEquals(text, 1, found.size());
    return found.get(0);
  }

  boolean hostWasTold(String call)
  {
    // Searches everything printed since this test began, not only the last call.
    return out.toString().contains(call);
  }

  static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
  {
    // Polls up to 100 times, 20 ms apart, about 2 seconds, then asserts once more so a condition
    // that never holds fails the test.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(20);
    assertTrue(condition.getAsBoolean());
  }

  int iconWidth(PropertySheetServices pss)
  {
    // Only the width is compared, which is enough to tell the candidate images apart.
    return frame(pss).getIconImage().getWidth(null);
  }

  @Test
  public void opensOneWindowWithATabPerName()
  {
    PanelManager general = page("General");
    PropertySheetServices pss = open(false, general, null, page("Advanced"));
    JFrame frame = frame(pss);
    assertEquals(3, tabs(pss).getTabCount());
    assertEquals(Arrays.asList("General", "Native 1", "Advanced"),
                 Arrays.asList(tabs(pss).getTitleAt(0), tabs(pss).getTitleAt(1), tabs(pss).getTitleAt(2)));
    assertSame(general, pss.m_psm.getPage(0));
    assertEquals("Native 1", pss.m_psm.getPage(1).getTitle());
    // The padded title " Sheet " shows up trimmed.
    assertEquals("Sheet", frame.getTitle());
    assertEquals(new Rectangle(10, 20, 400, 300), frame.getBounds());
    assertFalse(frame.isResizable());
    assertTrue(frame.isVisible());
    assertEquals(1, iconWidth(pss)); // a native page: the transparent image
    assertSame(pss, PropertySheetServices.getInstance(pss.m_sheetID));
    // A second getInstance with an ID already open returns the same object, whatever its other
    // arguments are.
    assertSame(pss, PropertySheetServices.getInstance(pss.m_sheetID, "Sheet", new String[] {"General"},
                                                      new PanelManager[] {general}, 3, 0, 0, 1, 1));
  }

  @Test
  public void frameIconIsFirstPageIconElseDefaultElseTransparent()
  {
    PanelManager blankIcon = new PanelManager(TEST_PAGES, "PAGE_BLANK_ICON", null);
    // The expected widths 8, 16 and 1 identify which image the frame took in each of the three
    // cases.
    assertEquals(8, iconWidth(open(false, blankIcon, new PanelManager(TEST_PAGES, "PAGE_ICON", null))));
    assertEquals(16, iconWidth(open(false, page("Plain"))));
    assertEquals(1, iconWidth(open(false, new PanelManager(TEST_PAGES, "PAGE_MISSING_ICON", null))));
  }

  @Test
  public void leavingAPageValidatesItAndAFailureKeepsTheSelection()
  {
    Bean a = new Bean("a");
    Bean b = new Bean("b");
    PropertySheetServices pss = open(false, page("A", a), page("B", b));
    tabs(pss).setSelectedIndex(1);
    // Leaving page B checks b, the page being left, not a, the page being entered.
    tabs(pss).setSelectedIndex(0);
    assertEquals(0, tabs(pss).getSelectedIndex());
    assertEquals("b check", events.get(events.size() - 1));
    a.bad = true;
    // The check of a throws, so the selection stays on 0 and the last event is "a check".
    tabs(pss).setSelectedIndex(1);
    assertEquals(0, tabs(pss).getSelectedIndex());
    assertEquals("a check", events.get(events.size() - 1));
  }

  @Test
  public void choosingANativePageAsksTheHostToShowItAndHidesTheSheet()
  {
    Bean a = new Bean("a");
    PropertySheetServices pss = open(false, page("A", a), page("B"), null);
    tabs(pss).setSelectedIndex(0);
    // onCheck tries to select the native page while the check of a is running.
    a.onCheck = () -> tabs(pss).setSelectedIndex(2); // asked for during a validation: refused
    tabs(pss).setSelectedIndex(1);
    // The outer change to page 1 went through, but the nested request for page 2 did not reach the
    // host.
    assertEquals(1, tabs(pss).getSelectedIndex());
    assertFalse(hostWasTold("ShowSiblingPage"));
    tabs(pss).setSelectedIndex(2);
    // The host gets the sheet ID, the native page's index and the sheet's current bounds.
    assertTrue(hostWasTold("ShowSiblingPage(" + pss.m_sheetID + ", 2, 10, 20, 400, 300)"));
    assertFalse(frame(pss).isVisible());
  }

  @Test
  public void showPageMovesSelectsAndBringsTheSheetBack() throws Exception
  {
    PropertySheetServices pss = open(false, null, page("A"));
    tabs(pss).setSelectedIndex(0);
    assertFalse(frame(pss).isVisible());
    pss.showPage(1, 30, 40, 500, 350);
    assertEquals(1, tabs(pss).getSelectedIndex());
    assertEquals(new Rectangle(30, 40, 500, 350), frame(pss).getBounds());
    // Visibility is polled with waitFor rather than asserted right after showPage returns.
    waitFor(() -> frame(pss).isVisible());
  }

  @Test
  public void okChecksAndSavesThePagesAndTellsTheHost()
  {
    Bean shared = new Bean("shared");
    Bean b = new Bean("b");
    // The shared bean is on both pages, so it is checked twice but must be saved only once.
    PropertySheetServices pss = open(false, page("A", shared), page("B", shared, b));
    b.bad = true;
    button(pss, "OK").doClick();
    // One failing check stops everything: nothing is saved, no listener runs and the host is not
    // told.
    assertFalse(events.contains("shared save") || events.contains("commit listener") || hostWasTold("CommitSheet"));
    assertTrue(frame(pss).isVisible());
    b.bad = false;
    events.clear();
    button(pss, "OK").doClick();
    // Every check comes before any save, and the commit listener runs last.
    assertEquals(Arrays.asList("shared check", "shared check", "b check", "shared save", "b save", "commit listener"), events);
    assertTrue(hostWasTold("CommitSheet(" + pss.m_sheetID + ")"));
    assertFalse(frame(pss).isVisible());
    assertNull(PropertySheetServices.getInstance(pss.m_sheetID));
    // After the sheet has committed, a later apply from the host runs the commit listener no
    // second time.
    pss.apply(); // the host's completion comes second: ignored
    assertEquals(1, events.stream().filter("commit listener"::equals).count());
  }

  @Test
  public void hostApplyPressesOkWithoutTellingTheHost()
  {
    PropertySheetServices pss = open(false, page("A", new Bean("a")));
    pss.apply();
    assertEquals(Arrays.asList("a check", "a save", "commit listener"), events);
    assertFalse(hostWasTold("CommitSheet"));
    // isDisplayable is false only once the frame is disposed, not merely hidden.
    assertFalse(frame(pss).isDisplayable());
    assertNull(PropertySheetServices.getInstance(pss.m_sheetID));
  }

  @Test
  public void cancelOrClosingTellsTheHostAndHostCancelDoesNot()
  {
    PropertySheetServices byButton = open(false, page("A"));
    button(byButton, "Cancel").doClick();
    assertTrue(hostWasTold("CancelSheet(" + byButton.m_sheetID + ")"));
    assertNull(PropertySheetServices.getInstance(byButton.m_sheetID));
    PropertySheetServices byClosing = open(false, page("A"));
    // Closing is sent as a WINDOW_CLOSING event, as the window manager would send it.
    frame(byClosing).dispatchEvent(new WindowEvent(frame(byClosing), WindowEvent.WINDOW_CLOSING));
    assertTrue(hostWasTold("CancelSheet(" + byClosing.m_sheetID + ")"));
    assertFalse(frame(byClosing).isVisible());
    assertNull(PropertySheetServices.getInstance(byClosing.m_sheetID));
    PropertySheetServices byHost = open(false, page("A"));
    byHost.cancel();
    assertFalse(hostWasTold("CancelSheet(" + byHost.m_sheetID + ")"));
    assertNull(PropertySheetServices.getInstance(byHost.m_sheetID));
    // Each of the three ways of cancelling runs the cancel listener once.
    assertEquals(Arrays.asList("cancel listener", "cancel listener", "cancel listener"), events);
  }

  @Test
  public void stagedOkValidatesRetainsAndTellsTheHostButKeepsTheSheet()
  {
    Bean a = new Bean("a");
    PropertySheetServices pss = open(true, page("A", a), null);
    tabs(pss).setSelectedIndex(0);
    a.bad = true;
    events.clear();
    button(pss, "OK").doClick();
    // A failed check leaves retain uncalled and the host untold.
    assertEquals(Arrays.asList("a check"), events);
    assertFalse(hostWasTold("CommitSheet"));
    a.bad = false;
    events.clear();
    button(pss, "OK").doClick();
    // A staged OK retains instead of saving, and leaves the commit listeners for later.
    assertEquals(Arrays.asList("a check", "a retain"), events);
    assertTrue(hostWasTold("CommitSheet(" + pss.m_sheetID + ")"));
    assertFalse(frame(pss).isVisible());
    // A staged sheet stays registered under its ID after OK.
    assertSame(pss, PropertySheetServices.getInstance(pss.m_sheetID));
    assertEquals(1, buttons(frame(pss), "Cancel").size()); // the standard buttons are gone
  }

  @Test
  public void stagedCancelEscapeOrClosingRevertsAndTellsTheHost()
  {
    PropertySheetServices pss = open(true, page("A", new Bean("a")));
    int id = pss.m_sheetID;
    String[] names = {"A"};
    button(pss, "Cancel").doClick();
    // After a staged cancel the ID still finds the same sheet; the null panels are not used since
    // the sheet already exists.
    assertSame(pss, PropertySheetServices.getInstance(id, "Sheet", names, null, 3, 0, 0, 1, 1, true));
    // Escape is fired through the root pane's key binding, the same action the keystroke would
    // run.
    frame(pss).getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
              .actionPerformed(new ActionEvent(frame(pss), ActionEvent.ACTION_PERFORMED, "escape"));
    PropertySheetServices.getInstance(id, "Sheet", names, null, 3, 0, 0, 1, 1, true);
    frame(pss).dispatchEvent(new WindowEvent(frame(pss), WindowEvent.WINDOW_CLOSING));
    // A limit of -1 keeps the trailing empty piece, so pieces minus one counts matches: "xAyA"
    // split on "A" gives 3 pieces, so 2 calls.
    assertEquals(3, out.toString().split("CancelSheet\\(" + id + "\\)", -1).length - 1);
    PropertySheetServices.getInstance(id, "Sheet", names, null, 3, 0, 0, 1, 1, true);
    pss.cancel(); // the host presses the staged Cancel, without being told again
    assertEquals(3, out.toString().split("CancelSheet\\(" + id + "\\)", -1).length - 1);
    // Four reverts: three from Cancel, Escape and closing, plus one from the host's cancel.
    assertEquals(Arrays.asList("a revert", "a revert", "a revert", "a revert"), events);
    assertSame(pss, PropertySheetServices.getInstance(id));
    // A staged cancel keeps the window, ready to be shown again.
    assertTrue(frame(pss).isDisplayable());
  }

  @Test
  public void delayedCommitSavesSharedBeansOnceThenRunsListenersAndForgets()
  {
    Bean shared = new Bean("shared");
    PropertySheetServices pss = open(true, page("A", shared), page("B", shared, new Bean("b")), null);
    // apply has already run the checks and retains, so clearing events leaves only what
    // delayedCommit does.
    pss.apply();
    events.clear();
    pss.delayedCommit();
    // The shared bean is saved once even though two pages hold it, and no check is repeated.
    assertEquals(Arrays.asList("shared save", "b save", "commit listener"), events);
    assertFalse(frame(pss).isDisplayable());
    assertNull(PropertySheetServices.getInstance(pss.m_sheetID));
  }

  @Test
  public void delayedCancelRunsListenersAndForgets()
  {
    PropertySheetServices pss = open(true, page("A", new Bean("a")));
    pss.cancel();
    events.clear();
    pss.delayedCancel();
    assertEquals(Arrays.asList("cancel listener"), events);
    assertFalse(frame(pss).isDisplayable());
    assertNull(PropertySheetServices.getInstance(pss.m_sheetID));
  }

  @Test
  public void callersListenersAreAddedInOrder()
  {
    PropertySheetServices pss = open(false, page("A"));
    pss.addCommitListeners(new ActionListener[] {e -> events.add("first"), e -> events.add("second")});
    // Null arrays are accepted and add nothing.
    pss.addCommitListeners(null);
    pss.addCancelListeners(null);
    pss.apply();
    assertEquals(Arrays.asList("commit listener", "first", "second"), events);
  }

  @Test
  public void contextObjectIsKept()
  {
    PropertySheetServices pss = open(false, page("A"));
    Object context = new Object();
    pss.setContextObject(context);
    assertSame(context, pss.getContextObject());
  }

  @Test
  public void stepsAreLoggedToTheSharedLogFile() throws Exception
  {
    PropertySheetServices pss = open(false, page("A"));
    // The log line must end in "\n", so the match also checks that it was written whole.
    String log = new String(Files.readAllBytes(Paths.get(Monitor.SHARED_LOG_FILE_NAME)));
    assertTrue(log.contains("getInstance:  sheetID " + pss.m_sheetID + "\n"));
  }

  @Test
  public void aHostLibraryThatCannotBeLoadedIsPrintedAndTheClassStillLoads() throws Exception
  {
    String installPath = System.getProperty(Monitor.INSTALL_PATH_PROPERTY);
    // Points the install path at a folder that does not exist, so loading the host library fails;
    // finally restores the property.
    System.setProperty(Monitor.INSTALL_PATH_PROPERTY, installPath + "nowhere");
    try {
      URL classes = PropertySheetServices.class.getProtectionDomain().getCodeSource().getLocation();
      // The platform loader as parent makes this loader define its own copy of the class, so its
      // static initialization runs again.
      ClassLoader fresh = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader());
      Class.forName(PropertySheetServices.class.getName(), true, fresh);
      // The UnsatisfiedLinkError is printed to captured standard output, and Class.forName still
      // returns.
      assertTrue(out.toString().contains("UnsatisfiedLinkError"));
    }
    finally {
      System.setProperty(Monitor.INSTALL_PATH_PROPERTY, installPath);
    }
  }
}
