// Stand-in for the UI framework's resource finder (outside code that can't be had here).
package com.ibm.as400.ui.framework;

import java.net.URL;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;

public class SystemResourceFinder
{
  /** The image at the class-path resource name; MissingResourceException where there is none. */
  public static ImageIcon getImageResource(String name)
  {
    URL url = SystemResourceFinder.class.getClassLoader().getResource(name);
    if (url == null) {
      throw new MissingResourceException("Image not found: " + name, SystemResourceFinder.class.getName(), name);
    }
    return new ImageIcon(url);
  }
}
