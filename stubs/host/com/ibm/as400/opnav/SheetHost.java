// Example host: a stand-in for the native host program, which can't be had here. It opens one
// sheet and makes the host's calls that it reads from standard input, one a line.
package com.ibm.as400.opnav;

import com.ibm.as400.ui.framework.java.PanelManager;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;

class SheetHost
{
  static final String BASE = "com.ibm.as400.opnav.PropertySheetServicesBase";

  public static void main(String[] args) throws Exception
  {
    PanelManager general = new PanelManager(BASE, "PAGE_BLANK", null);
    general.setTitle("General");
    PanelManager advanced = new PanelManager(BASE, "PAGE_BLANK", null);
    advanced.setTitle("Advanced");
    PropertySheetServices pss =
      PropertySheetServices.getInstance(1, "Example sheet", new String[] {"General", "Native", "Advanced"},
                                        new PanelManager[] {general, null, advanced}, 3, 100, 100, 420, 300,
                                        args.length > 0 && args[0].equals("staged"));
    pss.addCommitListeners(new ActionListener[] {new ActionListener() {
                                                   public void actionPerformed(ActionEvent event)
                                                   {
                                                     System.out.println("commit listener ran");
                                                   }
                                                 }});
    pss.addCancelListeners(new ActionListener[] {new ActionListener() {
                                                   public void actionPerformed(ActionEvent event)
                                                   {
                                                     System.out.println("cancel listener ran");
                                                   }
                                                 }});

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = in.readLine()) != null) {
      String call = line.trim();
      String[] words = call.split("\\s+");
      if (words.length == 2 && words[0].equals("show") && words[1].matches("\\d{1,3}")
          && Integer.parseInt(words[1]) < pss.m_psm.getTabbedPane().getTabCount()) {
        Rectangle r = pss.m_psm.getWindow().getBounds();
        pss.showPage(Integer.parseInt(words[1]), r.x, r.y, r.width, r.height);
      }
      else if (call.equals("apply")) {
        pss.apply();
      }
      else if (call.equals("cancel")) {
        pss.cancel();
      }
      else if (call.equals("commit")) {
        pss.delayedCommit();
      }
      else if (call.equals("discard")) {
        pss.delayedCancel();
      }
      else {
        System.out.println("usage: show N | apply | cancel | commit | discard");
      }
    }
    System.exit(0);
  }
}
