/*
 * Checked exception for EI communication failures. Message-taking constructors pass the text
 * through Helper.getExceptionMessage.
 */
package com.jalderia.ems.bl.ei;

import com.jalderia.erfsa.util.Helper;

public class EICommunicationException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Keeps only the cause; no own message is passed.
   */
  public EICommunicationException(Exception ex) {
    super(ex);
  }

  public EICommunicationException(String message, Exception ex) {
    super(Helper.getExceptionMessage(EICommunicationException.class, message), ex);
  }

  public EICommunicationException(String message) {
    super(Helper.getExceptionMessage(EICommunicationException.class, message));
  }
}
