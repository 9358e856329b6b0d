// Stand-in for the UI framework's exception for unacceptable page data (outside code that can't be had here).
package com.ibm.as400.ui.framework.java;

public class IllegalUserDataException extends Exception
{
  public IllegalUserDataException(String message)
  {
    super(message);
  }
}
