package com.ibm.as400.opnav;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Log of the sheet's parts. Lines go to standard output until a log file is open.
 */
public class Monitor
{
  /** System property naming the folder the host is installed in. */
  public static final String INSTALL_PATH_PROPERTY = "opnav.installPath";

  /** The log file that the sheet's parts share, in the install folder. */
  public static final String SHARED_LOG_FILE_NAME = getInstallPath() + "opnav.log";

  private static PrintStream m_log = null;

  /** The install folder: absolute, ending in a file separator. */
  public static String getInstallPath()
  {
    return new File(System.getProperty(INSTALL_PATH_PROPERTY, ".")).getAbsolutePath() + File.separator;
  }

  /** Opens the log file for appending. */
  public static void setLogFileName(String name) throws IOException
  {
    m_log = new PrintStream(new FileOutputStream(name, true), true);
  }

  public static void logMessage(String message)
  {
    (m_log == null ? System.out : m_log).println(message);
  }

  public static void logError(String message)
  {
    logMessage("ERROR: " + message);
  }

  public static void logThrowable(Throwable t)
  {
    t.printStackTrace(m_log == null ? System.out : m_log);
  }
}
