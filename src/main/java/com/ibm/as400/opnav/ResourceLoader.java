/*
 * setResourceName must run first to load the bundle for the default locale; before that, getString
 * hits the null m_bundle.
 */
package com.ibm.as400.opnav;

import java.util.ResourceBundle;

/**
 * Reads strings from one resource bundle.
 */
public class ResourceLoader
{
  private ResourceBundle m_bundle = null;

  public void setResourceName(String name)
  {
    m_bundle = ResourceBundle.getBundle(name);
  }

  public String getString(String key)
  {
    return m_bundle.getString(key);
  }
}
