/*
 * Asks equipment integration (EI) for the recipes on a piece of equipment over RMI. The
 * constructor builds the per-equipment request queue pattern and the reply timeout. listRecipes
 * looks up the remote MQ service, sends a request naming the method and equipment, and waits for
 * the reply. evalResponse turns that reply into a recipe list, or into an EICommunicationException
 * built from its fault or error entries.
 */
package com.jalderia.ems.bl.ei;

import com.jalderia.erfsa.util.Helper;
import com.jalderia.fabgui.mq.server.MQRMIServerInterface;

import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EICommunication implements EICommunicationInterface {

  private Logger logger = LoggerFactory.getLogger(EICommunication.class);

  /**
   * Key in the response hashtable under which the recipe list is expected.
   */
  private static final String RECIPE_LIST = "recipeList";

  private MessageFormat requestQueueTemplate = null;
  private String mqRmiService = null;
  /**
   * Default of 50000 ms, kept when the configured timeout is under 10 seconds.
   */
  private int eiTimeOutMilliSeconds = 50000;

  public EICommunication(String eiRequestQueue, String mqRmiService, int eiTimeOutSeconds) {
    logger.info("-------------- EICommunicator Init: ---------------");
    // eiRequestQueue is a MessageFormat pattern whose {0} is replaced by the equipment ID. For
    // example, "EI.{0}.REQ" with "EQ1" gives "EI.EQ1.REQ".
    this.requestQueueTemplate = new MessageFormat(eiRequestQueue);
    this.mqRmiService = mqRmiService;

    // Seconds are converted to milliseconds only when the value is at least 10. For example, 30
    // gives 30000, while 5 leaves the default 50000.
    if (eiTimeOutSeconds < 10) {
      logger.warn("The config parameter 'EICommunicationTimeOutSeconds' has a too low"
          + "value: " + eiTimeOutSeconds);
      logger.warn("Take the  d e f a u l t  value: " + this.eiTimeOutMilliSeconds);
    } else {
      this.eiTimeOutMilliSeconds = eiTimeOutSeconds * 1000;
    }

    logger.info("RequestQueueTemplate: " + this.requestQueueTemplate.format(new String[] {"[EQP]"}));
    logger.info("mqRmiService:\t\t\t" + this.mqRmiService);
    logger.info("eiTimeOutSeconds:\t\t" + this.eiTimeOutMilliSeconds);
    logger.info("------------ EICommunicator Init End ---------------");
  }

  @Override
  public List<String> listRecipes(String eqpId) throws EICommunicationException {
    Hashtable[] response = null;
    List<String> result = new ArrayList<String>();
    Remote remote = null;

    // Each call builds its own queue name from the equipment ID.
    String myRequestQueue = this.requestQueueTemplate.format(new String[] {eqpId});
    Hashtable<String, Object> hashParams = new Hashtable<String, Object>();
    hashParams.put("methodName", "sendListRecipesMessage");
    hashParams.put("eqpId", eqpId);

    this.logger.info("RequestQueue: " + myRequestQueue);

    // lookup connection to EI
    try {
      // The RMI object is looked up again on every call. Any lookup failure is logged and wrapped.
      remote = Naming.lookup(mqRmiService);
    } catch (Exception ex) {
      this.logger.error("Error getting RMI object: " + mqRmiService, ex);
      throw new EICommunicationException(ex);
    }

    // send request, receive and evaluate response
    try {
      // Blocks until the reply arrives or eiTimeOutMilliSeconds passes.
      response = ((MQRMIServerInterface) remote).sendMessageAndWaitForReply("", myRequestQueue,
          hashParams, eiTimeOutMilliSeconds);

      result = evalResponse(response);
    } catch (RemoteException e) {
      this.logger.warn("RemoteException during calling Fabgui senMessageAndWaitForReply.", e);
      throw new EICommunicationException("Exception during ", e);
    }

    return result;
  }

  /**
   * Only the first hashtable of the response is inspected.
   */
  private List<String> evalResponse(Hashtable[] response) throws EICommunicationException {
    if (Helper.isListEmpty(response)) {
      throw new EICommunicationException("empty response.");
    }

    Hashtable resCandidate = response[0];

    // is the string list package?
    if (resCandidate.containsKey(RECIPE_LIST)) {
      Object res = resCandidate.get(RECIPE_LIST);

      // An empty list is returned as it is. For a non-empty list, only the first element's type is
      // checked: a String there returns the list, anything else returns null. A recipeList value
      // that is not a List throws.
      if (res instanceof List<?>) {
        List<?> resList = (List<?>) res;
        if (0 < resList.size()) {
          if (resList.get(0) instanceof String) {
            /* CAUTION: potential unbounded type check warning */
            return (List<String>) resList;
          }
          return null;
        }
        return (List<String>) resList;
      }
      throw new EICommunicationException("unexpected recipe format");
    }

    // Fault or Error handling
    Set failuresCandidates = resCandidate.keySet();
    StringBuffer exceptionMsgBuf = new StringBuffer();

    for (Object object : failuresCandidates) {
      String key = null;
      if (object instanceof String) {
        key = (String) object;
        if ("fault".equals(key) || "error".equals(key)) {
          if (exceptionMsgBuf.length() > 0) {
            exceptionMsgBuf.append("\n");
          }
          exceptionMsgBuf.append(resCandidate.get(key));
        }
      }
    }

    if (exceptionMsgBuf.length() > 0) {
      throw new EICommunicationException(exceptionMsgBuf.toString());
    }

    // Reached when the reply has neither recipes nor a fault or error entry.
    throw new EICommunicationException("No '" + RECIPE_LIST + "'in response");

  }

  @Override
  public int getEiTimeOutMilliSeconds() {
    return eiTimeOutMilliSeconds;
  }

}
