/*
 * Client-side access to the remote service for ERF specs: saving, copying and loading specs,
 * attaching lots, reading and writing spec-system records, opening spec views and previews by URL,
 * running workflow actions, submitting sub-specs and validating specs. Every method reaches the
 * server through the shared ErfsaService, which also supplies the session user's id, password,
 * session id, facility and department. Most methods catch RemoteException and some checked server
 * exceptions, log the original, and then either throw a plain Exception with a fixed or rebuilt
 * message or return an ErfError, so callers only need to handle those two forms. Saving runs a
 * local mandatory-field check before any server call. Previews and workflow submits first fill the
 * route data of the spec's general section from the server.
 */
package com.jalderia.erfsa.client.bl;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.bl.approval.SubmitDataException;
import com.jalderia.erfsa.bl.brms.BRMSException;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.validation.ValidationSeverity;
import com.jalderia.erfsa.bl.workflow.WFActionsEnum;
import com.jalderia.erfsa.bl.workflow.WFException;
import com.jalderia.erfsa.client.bl.validation.ErfSpecClientValidatorInterface;
import com.jalderia.erfsa.client.bl.validation.erfspec.MandatoryFieldsValidator;
import com.jalderia.erfsa.client.bl.validation.erfspec.RequestorLotListValidator;
import com.jalderia.erfsa.client.bl.validation.erfspec.ShipDelayValidator;
import com.jalderia.erfsa.client.bl.validation.erfspec.SplitWaferCountValidator;
import com.jalderia.erfsa.client.bl.validation.erfspec.WaferSettingValidator;
import com.jalderia.erfsa.client.gui.util.Notifyable;
import com.jalderia.erfsa.ldap.LDAPException;
import com.jalderia.erfsa.notification.NotificationException;
import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.erfspec.ErfRequestor;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableGeneral;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.serializables.siview.setup.MainPDAttributes;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.specsys.bl.SpecSysException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpecMgr {

  /**
   * Holds the spec-type strings used by callers to tell a normal spec from one marked for
   * deletion.
   */
  public static class SPECTYPES {

    public static final String ERF = "Erf";
    public static final String ERFDEL = "ErfToDel";
  }
  /**
   * The two names below are matched exactly against the user-data names of the primary route in
   * determineRouteUDATA.
   */
  private static final String ROUTE_TECHNOLOGY = "RouteTechnology";
  private static final String ROUTE_PROGRAM_ID = "RouteProgramID";
  /**
   * Public because it is appended as the stylesheet parameter to the URL that viewSetupReport
   * opens.
   */
  public static final String SETUPREP_XSL = "SetupReport.xsl";
  /**
   * From here down, fixed texts for log tags and for the messages of exceptions thrown to callers;
   * the server's own exception text is only logged.
   */
  private static final String ERR_DEL_SVSETUP_FOR_ERFID = "An unknown error occured during deletion SVSetup-data for erfid.";
  private static final String DEL_SVSETUP_BRANCHES = "delSVSetupBranches ";
  private static final String ERR_SAVING_SVSETUP_FOR_ERFID = "An unknown error occured during saving SVSetup-data for erfid.";
  private static final String SAVE_SVSETUP_BRANCHES = "saveSVSetupBranches ";
  private static final String ERR_LOAD_SUBSPEC = "An unknown error during load subspec occured.";
  private static final String LOG_FUNC11 = "loadApplySpec of parent spec ";
  private static final String SUBSPECTYPE = ", subspectype=";
  private static final String LOG_FUNC10 = "getErfSpecContent parentspecid=";
  private static final String ERR_GET_ERFSPEC_CONTENT = "An unknown error during getting erfspec-content.";
  private static final String GET_ERF_SPEC_CONTENT = "getErfSpecContent ";
  private static final String ERR_SUBMIT = "Unknown error during submit of ";
  private static final String INITIAT_ASTATE_ID = ", initiat_astate_id=";
  private static final String SUBMITCOMMENT = ", submitcomment=";
  private static final String PARENTSPECREV = ", parentspecrev=";
  private static final String PARENTSPECID = ", parentspecid=";
  private static final String SPECID = ", specid=";
  private static final String FAC = ", fac=";
  private static final String PRIO = ", prio=";
  private static final String SPECNAME = ", specname=";
  private static final String SUBMIT_ERF_SUB_SPEC = "submitErfSubSpec ";
  private static final String ERR_PREPARE_OR_SHOW_SPEC = "An unknown error during prepare or show spec occured.";
  private static final String PREVIEW_SPEC = "previewSpec ";
  private static final String ERR_SHOW_SPEC = "An unknown error during show spec occured.";
  private static final String PARAM_MODULE_HIGHLIGHT = "&module_highlight=";
  private static final String MODULE = ", module=";
  private static final String VIEW_SET_REP = "viewSetupReport ";
  private static final String VIEW_ERF_SPEC = "viewErfSpec ";
  private static final String ERR_SET_APPROVALSTATE = "An unknown error during setting approvalstate occured.";
  private static final String ERR_LOAD_SPEC_ID_DATA = "Error while loading SpecId-Data";
  private static final String LOG_FUNC6 = "getSpec_SpecSystem for erfid ";
  private static final String LOG_FUNC5 = "putSnapshot";
  private static final String PROBLEM_CHK_PSM_LIST = "Problem in checking PSM-list.";
  private static final String PROBLEM_GET_ATTACHED_ERFID_FOR_LOT = "Problem in getting attached erfid for lot.";
  private static final String LOG_FUNC3 = "checkPSMList";
  private static final String LOG_FUNC2 = "getAttachedErfIdForLot ";
  private static final String PROBLEM_ATTACH_LOTLIST = "Problem in attaching lotlist.";
  private static final String LOG_FUNC1_1 = "attachLotList";
  private static final String LIST = ", list=";
  private static final String LOG_FUNC1 = "attachLotList iErfid=";
  /**
   * Per-instance logger; every catch below logs the original exception here before replacing it
   * with a fixed message.
   */
  private Logger logger = LoggerFactory.getLogger(SpecMgr.class);
  /**
   * Single link to the server and session; every method below calls getServerInterface() on it per
   * call instead of keeping the interface.
   */
  private ErfsaService service;

  /**
   *  Constructor.
   *
   * @param   service  service used for server access
   */
  public SpecMgr(ErfsaService service) {
    // Later calls fetch the server interface and session user from this service, so it must be set
    // up before any method here is called.
    this.service = service;
  }

  /**
   * Function to check Erf Fields before save.
   *
   * @param erf SerializableErfSpec
   *
   * @return msg String, or null if all mandatory fields are set
   */
  private String checkMandatoryFieldsForSave(SerializableErfSpec erf) {
    // Holds the comma-joined list of missing fields; an empty string means the spec passed.
    String tmp = null;

    try {
      // Any exception from the check, for example a missing general section, becomes a fixed
      // "saving not possible" text, so save still gets a message and never calls the server.
      tmp = _checkMandatoryFieldsFoSave(erf);
    } catch (Exception e) {
      logger.error("checkMandatoryFieldsForSave", e);
      String msg = "An internal Error occured during check. Saving not possible.";
      return msg;
    }

    // Each missing field adds a trailing "', '" separator pair; for "'Version', 'Spec Name', " the
    // substring drops the last two characters and the message ends with "'Version', 'Spec Name'".
    if (tmp.length() > 0) {
      String msg = "Error While saving. Please make sure that the following fields are not blank or have values other than 'NONE' :\n";
      msg += tmp.substring(0, tmp.length() - 2);

      return msg;
    }

    return null;
  }

  /**
   * Function to check Erf Fields before save.
   *
   * @param erf SerializableErfSpec
   *
   * @return String listing the missing fields
   *
   * @throws Exception if the check fails
   */
  private String _checkMandatoryFieldsFoSave(SerializableErfSpec erf) throws Exception {
    // Missing fields are collected in a fixed order: version, spec name, requestor id, then one
    // entry per contact without a name.
    StringBuilder tmp = new StringBuilder("");

    // The version is trimmed before the test, so a version of only spaces counts as missing.
    if (erf.getGeneral().getErfVersion().trim().equalsIgnoreCase("")) {
      tmp.append("'Version', ");
    }

    // Unlike the version, the name is compared without trimming, so only a truly empty name is
    // listed here.
    if (erf.getGeneral().getErfName().equalsIgnoreCase("")) {
      tmp.append("'Spec Name', ");
    }

    // if requestor == owner -> don't check text field
    if (!erf.getGeneral().getRequester().userId.equals(erf.getGeneral().getOwnerId())
            && erf.getGeneral().getRequester().userId.trim().equalsIgnoreCase("")) {
      tmp.append("'Requestor Id', ");
    }

    // Each contact whose name is null or blank is listed with its module, for example "'Contact
    // Name for ETCH', ".
    for (int i = 0; i < erf.getContacts().getContactCount(); i++) {
      if ((erf.getContacts().getContact(i).m_sContactName == null)
              || erf.getContacts().getContact(i).m_sContactName.trim().isEmpty()) {
        tmp.append("'Contact Name for ").append(erf.getContacts().getContact(i).m_sModule).append("', ");
      }
    }

    return tmp.toString();
  }

  /**
   * save ErfSpec.
   *
   * @param   erfSpec  er fspec
   *
   * @return  erf error
   *
   * @throws  Exception  if saving fails
   */
  public ErfError save(SerializableErfSpec erfSpec) throws Exception {
    ErfError err = null;
    String s = null;

    // A failed local check returns an ErfError carrying the check message and makes no server
    // call.
    if ((s = checkMandatoryFieldsForSave(erfSpec)) != null) {
      return new ErfError(s);
    }

    try {
      // The server returns a prepared copy of the spec; only its PD list, route operations and CT
      // list are taken over, and the save below sends the caller's own object.
      SerializableErfSpec updErfSpec = service.getServerInterface().prepareNewErfForSaving(erfSpec);
      // The prepared parts come back from the server, so they are given the client service before
      // being attached to the caller's spec.
      updErfSpec.getPDListMgr().setErfsaService(service);
      updErfSpec.getRouteOperations().setErfsaService(service);
      erfSpec.setPDList(updErfSpec.getPDListMgr());
      erfSpec.setRouteOperation(updErfSpec.getRouteOperations());
      // Clearing first replaces the CT list with the server's list rather than merging it, so no
      // entry appears twice.
      erfSpec.getCTAdder().clear();
      // check for CTs
      erfSpec.getCTAdder().addAll(updErfSpec.getCTAdder());
      err = service.getServerInterface().saveErf(erfSpec);
      logger.debug("erf = " + err.id + " saved=" + !err.hasError());
    } catch (RemoteException ex) {
      err = new ErfError(
              "Problem in Saving Erf Id="
              + erfSpec.getErfId()
              + " Could not be saved: "
              + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()));
      logger.error(err.m_sErrTxt, ex);
    }

    // On success the server's id and last-change time are written back and the spec is marked
    // saved, so a later save updates the same record instead of making a new one.
    if ((err != null) && !err.hasError()) {
      erfSpec.setErfId(err.id);
      erfSpec.setLastChange(err.dtLastChange);
      erfSpec.setSavedOk();
    }

    return err;
  }

  /**
   * saveRequestedLots.
   *
   * @param   erfId           int
   * @param   requestLotnames List<String>
   *
   * @return  ErfError
   */
  public ErfError saveRequestedLots(int erfId, List<String> requestLotnames) {
    // Stays null if the server returns null, and the caller then gets null.
    ErfError err = null;

    try {
      err = service.getServerInterface().saveRequestedLots(erfId, requestLotnames);

      // The detail line is logged only when the server reported no error.
      if ((err != null) && !err.hasError()) {
        logger.debug(
                "erfId="
                + erfId
                + " saveRequestedLots="
                + Helper.vector2String(requestLotnames, ",")
                + " has error: "
                + err.toString());
      }
    } catch (RemoteException e) {
      logger.error("saveRequestedLots", e);
      // A remote failure is reported as an ErfError naming the erf id instead of an exception.
      err = new ErfError(" Problem in Saving Requested Lots. Erf Id=" + erfId);
      logger.error(err.m_sErrTxt);
    }

    return err;
  }

  /**
   * copySpec.
   *
   * @param   sSpecname   String
   * @param   erfidtocopy int
   *
   * @return  String
   */
  public String copySpec(String sSpecname, int erfidtocopy) {
    // The copy is built by loading the source spec, turning it into a new spec for the session
    // user, and saving it through save.
    ErfError err = null;

    try {
      // try to load spec
      SerializableErfSpec e = getSpec(erfidtocopy);

      // set specname first
      e.getGeneral().setErfName(sSpecname);
      // setToNew takes the session user's facility, user id and a requestor built from the session
      // user, so the copy belongs to whoever runs the copy.
      e.setToNew(
              service.getSessionUser().getFac(),
              service.getSessionUser().getUserId(),
              new ErfRequestor(service.getSessionUser()),
              false);
      // The main PD SiView name is reset so the copy does not carry the source spec's name.
      e.getPDListMgr().resetMainPDSVName();
      // set MaxExpiration Date here!
      Date maxExpirationDate = service.getMainDataMgr().getAutoTerminationMaxExpirationDate();
      e.getGeneral().setExpirationDate(maxExpirationDate);
      err = save(e);
    } catch (Exception ex) {
      logger.error("btnCompleteCopy_actionPerformed", ex);
      err = new ErfError(" Problem in Saving Erf Id=" + erfidtocopy + ".\n" + ex.getLocalizedMessage());
    }

    // The text of any ErfError save returned is passed back, also when save succeeded; null comes
    // back only when save returned null.
    if (err != null) {
      return err.m_sErrTxt;
    }

    return null;
  }

  /**
   * attachLotList.
   *
   * @param   erf      SerializableErfSpec
   * @param   list     SerLotAttachList
   * @param   notifier progress notifier
   *
   * @return  SerLotAttachList
   * @throws  Exception  if attaching fails
   */
  public SerLotAttachList attachLotList(SerializableErfSpec erf, SerLotAttachList list, Notifyable notifier)
          throws Exception {
    logger.debug(LOG_FUNC1 + erf.getErfId() + LIST + list);

    try {
      // The session user's id, password and session id are sent with every attach, together with
      // the progress notifier.
      return service
              .getServerInterface()
              .attachLotList(
                      service.getSessionUser().getUserId(),
                      service.getSessionUser().getPassword(),
                      service.getSessionUser().getSessionID(),
                      erf,
                      list,
                      notifier);
    } catch (RemoteException ex) {
      logger.error(LOG_FUNC1_1, ex);
      // The rebuilt message keeps the remote message and, if there is one, the cause's message,
      // each after a blank line.
      throw new Exception(
              PROBLEM_ATTACH_LOTLIST
              + "\n\nException: "
              + ex.getMessage()
              + ((ex.getCause() != null) ? "\n\nCause: " + ex.getCause().getMessage() : ""));
    }
  }

  /**
   * getAttachedErfIdForLot.
   *
   * @param   lotname String
   *
   * @return  String[]
   * @throws  Exception  if the lookup fails
   */
  public String[] getAttachedErfIdForLot(String lotname) throws Exception {
    logger.debug(LOG_FUNC2 + lotname);

    try {
      // The result comes straight from the server; only a RemoteException is replaced, by a fixed
      // message without the remote detail.
      return service.getServerInterface().getAttachedErfIdForLot(lotname);
    } catch (RemoteException ex) {
      logger.error(LOG_FUNC2, ex);
      throw new Exception(PROBLEM_GET_ATTACHED_ERFID_FOR_LOT);
    }
  }

  /**
   * Check PSM List some lots might not be affected and could not be attached.
   *
   * @param   erf SerializableErfSpec
   *
   * @return  Vector warning messages
   * @throws  Exception  error while executing
   */
  public Vector<String> checkPSMList(SerializableErfSpec erf) throws Exception {
    logger.debug(LOG_FUNC3);

    try {
      // The returned vector holds the server's warnings about lots that cannot be attached.
      return service.getServerInterface().checkPSMList(erf);
    } catch (RemoteException ex) {
      logger.error(LOG_FUNC3, ex);
      throw new Exception(PROBLEM_CHK_PSM_LIST);
    }
  }

  /**
   * putSnapshot into database.
   *
   * @param   e SerializableErfSpec
   *
   * @return  int
   */
  public int putSnapshot(SerializableErfSpec e) {
    logger.debug(LOG_FUNC5);

    // Zero is returned when the remote call fails, so a zero id also signals that no snapshot was
    // stored.
    int id = 0;

    try {
      id = service.getServerInterface().putSnapshotErfSpec(e);
    } catch (RemoteException ex) {
      logger.error(LOG_FUNC5, ex);
    }

    return id;
  }

  /**
   * determineModule.
   *
   * @param   erf  SerializableErfSpec
   *
   * @return  SerializableErfSpec
   *
   * @throws  Exception  if the server call fails
   */
  public SerializableErfSpec determineModule(SerializableErfSpec erf) throws Exception {

    try {
      // The server returns the spec with modules determined; a remote failure becomes a fixed
      // message.
      return service.getServerInterface().determineModuleForRMS(erf);
    } catch (RemoteException ex) {
      logger.error("determineModule", ex);
      throw new Exception("Error while getting modules for erfspec-oeprations");
    }
  }

  /**
   * getSpec.
   *
   * @param   erfid  int
   *
   * @return  SerializableErfSpec
   *
   * @throws  Exception  if loading fails
   */
  public SerializableErfSpec getSpec(int erfid) throws Exception {
    SerializableErfSpec e = null;

    try {
      // After loading, only the PD list manager gets the client service; route operations are left
      // as loaded.
      e = service.getServerInterface().getSpec(erfid);
      e.getPDListMgr().setErfsaService(service);
      return e;
    } catch (RemoteException ex) {
      logger.error("getSpec", ex);
      throw new Exception("Error while loading SerializableErfSpec");
    }
  }

  /**
   * getSpec for SpecId.
   *
   * @param   specid   String
   * @param   specrev  String
   *
   * @return  SerializableErfSpec
   *
   * @throws  Exception  if loading fails
   */
  public SerializableErfSpec getSpec(String specid, String specrev) throws Exception {
    SerializableErfSpec e = null;

    // Two server round trips: the spec id and revision are first resolved to an erf id, then the
    // spec is loaded by that id.
    int erfid = getErfId(specid, specrev);
    e = getSpec(erfid);
    return e;
  }

  /**
   * getErfId. (<- getSpec_SpecSystem)
   *
   * @param   specid   String
   * @param   specrev  String
   *
   * @return int erfid
   *
   * @throws  Exception  e.g. "Error while loading SerializableSpecSystem"
   */
  public int getErfId(String specid, String specrev) throws Exception {
    // The start value is never returned: the method either returns the erf id from the record or
    // throws.
    int erfid = -1;

    try {
      SerializableSpecSystem ss = service.getServerInterface().getSpec_SpecSystem(specid, specrev);

      // A missing record or one without a spec id is treated as not found and thrown as an
      // Exception naming the id and revision.
      if ((ss == null) || (ss.getSPECID() == null)) {
        logger.warn("getErfId specid=" + specid + ", specrev=" + specrev + ": could not get a valid record determining the erfid.");
        throw new Exception("specid=" + specid + ", specrev=" + specrev + ": could not get a valid record determining the erfid.");
      }

      erfid = ss.getErfid();
      logger.info("result of getErfId: specid=" + specid + " --> erfid=" + erfid);
      return erfid;
    } catch (RemoteException ex) {
      logger.warn("getErfId: RemoteException", ex);
      throw new Exception("Error while loading SerializableSpecSystem");
    }
  }

  /**
   * saveSpec_SpecSystem.
   *
   * @param   ss SerializableSpecSystem
   *
   * @return  ErfError
   */
  public ErfError saveSpec_SpecSystem(SerializableSpecSystem ss) {
    ErfError e = null;

    try {
      // Failures come back as an ErfError rather than an exception, so callers check the returned
      // object.
      e = service.getServerInterface().saveSpecSpecSystem(ss);
    } catch (RemoteException ex) {
      logger.error("saveSpec_SpecSystem", ex);
      e = new ErfError(" Problem in Saving Erf Id=" + ss.getErfid() + " Could not be saved");
    }

    return e;
  }

  /**
   * delSpec_SpecSystem.
   *
   * @param   ss SerializableSpecSystem
   *
   * @return  ErfError
   */
  public ErfError delSpec_SpecSystem(SerializableSpecSystem ss) {
    ErfError e = null;

    try {
      // As with saving, a remote failure is returned as an ErfError naming the erf id.
      e = service.getServerInterface().delSpecSpecSystem(ss);
    } catch (RemoteException ex) {
      logger.error("delSpec_SpecSystem", ex);
      e = new ErfError(" Problem in deleting Erf Id=" + ss.getErfid());
    }

    return e;
  }

  /**
   * getSpec_SpecSystem.
   *
   * @param   erfid  int
   *
   * @return  SerializableSpecSystem
   *
   * @throws  Exception  if loading fails
   */
  public SerializableSpecSystem getSpec_SpecSystem(int erfid) throws Exception {
    logger.info(LOG_FUNC6 + erfid);

    SerializableSpecSystem ss = null;

    try {
      // Whatever the server returns, including null, goes back unchanged; only a RemoteException
      // is replaced.
      ss = service.getServerInterface().getSpecSpecSystem(erfid);
      return ss;
    } catch (RemoteException ex) {
      logger.error(LOG_FUNC6, ex);
      throw new Exception(ERR_LOAD_SPEC_ID_DATA);
    }
  }

  /**
   * viewSetupReport.
   *
   * @param   specid   String
   * @param   specrev  String
   *
   * @throws  Exception  if the report cannot be shown
   */
  public void viewSetupReport(String specid, String specrev) throws Exception {
    logger.debug(VIEW_SET_REP + specid + specrev);

    try {
      // The same server URL used for viewing a spec is reused; only the stylesheet parameter below
      // turns it into the setup report.
      String url = service.getServerInterface().viewErfSpec(specid, specrev);

      // A null URL ends the call quietly after a warning; nothing is shown and nothing is thrown.
      if (url == null) {
        logger.warn(VIEW_SET_REP + " got null for url");
        return;
      }

      // For example, a returned URL gets "&stylesheet=SetupReport.xsl" appended before it is
      // opened.
      url += "&stylesheet=" + SETUPREP_XSL;
      logger.info(VIEW_SET_REP + url);

      service.getHelpServer().showFile(url, true);
    } catch (RemoteException re) {
      logger.error(VIEW_SET_REP, re);
      throw new Exception(ERR_SHOW_SPEC);
    } catch (Exception e) {
      logger.error(VIEW_SET_REP, e);
      throw new Exception(Helper.getExceptionMessage(e.getClass(), e.getMessage()));
    }
  }

  /**
   * viewErfSpec.
   *
   * @param   specid   String
   * @param   specrev  String
   * @param   module   module to highlight, may be null
   *
   * @throws  Exception  if the spec cannot be shown
   */
  public void viewErfSpec(String specid, String specrev, String module) throws Exception {
    logger.debug(VIEW_ERF_SPEC + specid + specrev + MODULE + module);

    // A null or empty id or revision ends the call before any server request.
    if ((specid == null) || specid.isEmpty() || (specrev == null) || specrev.isEmpty()) {
      logger.info("Spec id or revision not valid.");
      return;
    }

    try {
      String url = service.getServerInterface().viewErfSpec(specid, specrev);

      // Unlike the setup report, a null URL here returns without any log line.
      if (url == null) {
        return;
      }

      // A non-null module is appended as module_highlight, for example "&module_highlight=ETCH",
      // so the view marks that module.
      if (module != null) {
        logger.info(VIEW_ERF_SPEC + module);
        url += PARAM_MODULE_HIGHLIGHT + module;
      }

      logger.info(VIEW_ERF_SPEC + url);
      service.getHelpServer().showFile(url, true);
    } catch (RemoteException re) {
      logger.error(VIEW_ERF_SPEC, re);
      throw new Exception(ERR_SHOW_SPEC);
    } catch (Exception e) {
      logger.error(VIEW_ERF_SPEC, e);
      throw new Exception(Helper.getExceptionMessage(e.getClass(), e.getMessage()));
    }
  }

  /**
   * previewErfSpec.
   *
   * @param   erf SerializableErfSpec
   *
   * @throws  Exception  if the preview cannot be prepared or shown
   */
  public void previewErfSpec(SerializableErfSpec erf) throws Exception {
    logger.info(PREVIEW_SPEC);

    // The table stays null and is passed to the server as null, as is the last argument.
    Hashtable<String, Serializable> myHT = null;
    // Route data is filled in outside the try, so a RemoteException from it reaches the caller
    // unwrapped.
    determineRouteUDATA(erf.getGeneral());

    try {
      String url = service.getServerInterface().previewErfSpec(erf, myHT, null);

      // The exception thrown for an empty URL is caught by the general catch below and rethrown
      // with Helper's message and this exception as cause.
      if ((url == null) || (url.length() == 0)) {
        Exception e = new Exception("URL is null or empty!");
        logger.error(PREVIEW_SPEC, e);
        throw new Exception(ERR_PREPARE_OR_SHOW_SPEC, e);
      }

      // The session user's department, if set, picks the module to highlight in the preview.
      String dep = service.getSessionUser().getDepartment();

      if ((dep != null) && (dep.length() > 0)) {
        logger.debug(PREVIEW_SPEC + dep);
        url += PARAM_MODULE_HIGHLIGHT + dep;
      }

      logger.debug(PREVIEW_SPEC + url);
      service.getHelpServer().showFile(url, true);
    } catch (RemoteException re) {
      logger.error(PREVIEW_SPEC, re);
      throw new Exception(ERR_PREPARE_OR_SHOW_SPEC, re);
    } catch (Exception e) {
      logger.error(PREVIEW_SPEC, e);
      throw new Exception(Helper.getExceptionMessage(e.getClass(), e.getMessage()), e);
    }
  }

  /**
   * Check if object is in correct State for Action.
   *
   * @param erf    SerializableErfSpec
   * @param action WFActionsEnum
   * @param userid user id
   *
   * @return boolean
   *
   * @throws Exception thrown if error occurs
   */
  public boolean checkErfStateForAction(SerializableErfSpec erf, WFActionsEnum action, String userid)
          throws Exception {
    logger.info(MessageFormat.format("checkErfStateForAction - action {0}  user: {1}", action.getActionname(), userid));

    // The server call throws when the spec is not in the right state, so this method returns true
    // or throws and never returns false.
    boolean success = false;

    // throws Exception if not success
    try {
      service.getServerInterface().checkErfBeeingInRightSRState(erf, action, userid);
      success = true;
    } catch (RemoteException e) {
      logger.error("submitWFAction", e);
      throw new Exception(
              MessageFormat.format(
                      "A remote call error during {0} of spec occured:\n{1}", action.getActionname(), e.getMessage()));
    } catch (WFException e) {
      logger.error("submitWFAction", e);
      throw new Exception(
              MessageFormat.format("An error during {0} of spec occured:\n{1}", action.getActionname(), e.getMessage()));
    } catch (LDAPException e) {
      logger.error("submitWFAction", e);
      throw new Exception(
              MessageFormat.format(
                      "An error during {0} of spec occured:\n{1}\nPlease check the Active Directory configuration.",
                      action.getActionname(),
                      e.getMessage()));
    }

    return success;
  }

  /**
   * submit a Workflow Action to sever.
   *
   * @param action  WFActionsEnum
   * @param erf     SerializableErfSpec
   * @param comment String
   * @param user    user id
   * @return serializableErfSpec
   * @throws Exception e
   */
  public SerializableErfSpec submitWFAction(WFActionsEnum action, SerializableErfSpec erf, String comment,
          String user) throws Exception {
    logger.info(MessageFormat.format("submitWFAction - action {0}  user: {1}", action.getActionname(), user));
    // Route program id, technology and description are written into the general section before the
    // spec is sent, so the server gets current route data.
    determineRouteUDATA(erf.getGeneral());

    SerializableErfSpec erfSpec;

    try {
      erfSpec = service.getServerInterface().wfActionErfSpec(action, erf, comment, user);

      // A non-empty error string in the returned spec is thrown here, then caught by the last
      // catch and rethrown as a technical error with this text.
      if (!Helper.isStrEmpty(erfSpec.getErrStr())) {
        throw new Exception(Helper.getExceptionMessage(getClass().getSimpleName(), erfSpec.getErrStr()));
      }

      return erfSpec;
    } catch (WFException e) {
      logger.error("submitWFAction", e);
      throw new Exception(
              MessageFormat.format("An error during {0} of spec occured:\n{1}", action.getActionname(), e.getMessage()));
    } catch (LDAPException e) {
      logger.error("submitWFAction", e);
      throw new Exception(
              MessageFormat.format(
                      "An error during {0} of spec occured:\n{1}\nPlease check the Active Directory configuration.",
                      action.getActionname(),
                      e.getMessage()));
    } catch (SpecSysException e) {
      logger.error("submitWFAction", e);
      throw new Exception(
              MessageFormat.format("An error during {0} of spec occured:\n{1}", action.getActionname(), e.getMessage()));
    } catch (BRMSException e) {
      logger.error("submitWFAction", e);
      throw new Exception(
              MessageFormat.format("An error during {0} of spec occured:\n{1}", action.getActionname(), e.getMessage()));
    } catch (NotificationException e) {
      logger.error("submitWFAction", e);
      throw new Exception(
              MessageFormat.format("An error during {0} of spec occured:\n{1}", action.getActionname(), e.getMessage()));
    } catch (RemoteException e) {
      logger.error("submitWFAction", e);
      throw new Exception(
              MessageFormat.format(
                      "A remote call error during {0} of spec occured:\n{1}", action.getActionname(), e.getMessage()));
    } catch (Exception e) {
      logger.error("submitWFAction", e);
      throw new Exception(
              MessageFormat.format(
                      "A technical error during {0} of spec occured:\n{1}", action.getActionname(), e.getMessage()));
    }
  }

  /**
   * determineRouteUDATA.
   *
   * @param erfGeneral SerializableGeneral
   *
   * @throws RemoteException -
   */
  private void determineRouteUDATA(SerializableGeneral erfGeneral) throws RemoteException {

    // Two server calls are made for the primary route: one for its user data, one for its
    // attributes.
    List<PDUserData> udataList = service.getServerInterface().getMainPDUserData(erfGeneral.getErfPrimaryRoute());
    // Both values stay empty strings when the route has no matching user-data entry.
    String routeTech = "";
    String progID = "";

    // If a name occurs more than once, the last matching entry wins; for entries RouteProgramID=P1
    // and RouteTechnology=T7 the results are P1 and T7.
    for (PDUserData routeUserData : udataList) {

      if (routeUserData.getName().equals(ROUTE_PROGRAM_ID)) {
        progID = routeUserData.getValue();
      }

      if (routeUserData.getName().equals(ROUTE_TECHNOLOGY)) {
        routeTech = routeUserData.getValue();
      }
    }

    logger.info("Route UDATA: " + ROUTE_PROGRAM_ID + "=" + progID + ", " + ROUTE_TECHNOLOGY + "=" + routeTech);
    erfGeneral.setRouteProgId(progID);
    erfGeneral.setTechId(routeTech);
    MainPDAttributes attribList = service.getServerInterface().getMainPDAttributes(erfGeneral.getErfPrimaryRoute());
    // The route description comes from the main PD attributes, not from the user data.
    erfGeneral.setRouteDesc(attribList.getDescription());
    logger.info("Route Desc.: " + attribList.getDescription());

    // Only logged; the approver group is read but not changed here.
    logger.info("INT Approver Group: " + erfGeneral.getINTApproverGroup());
  }

  /**
   * saveErfSubSpec.
   *
   * @param   spectype          String
   * @param   specname          String
   * @param   prio              String
   * @param   fac               String
   * @param   requestor         String
   * @param   specid            String
   * @param   parentspecid      String
   * @param   parentspecrev     String
   * @param   ser_subspec       Serializable
   * @param   submitcomment     String
   * @param   initial_astate_id initial approval state id
   * @param   bReuseSpec        whether to reuse an existing spec
   *
   * @return  SerializableSpecSystem
   *
   * @throws  Exception  if submitting fails
   * @throws  SubmitDataException  if the submitted data is invalid
   */
  public SerializableSpecSystem saveErfSubSpec(
          String spectype,
          String specname,
          String prio,
          String fac,
          String requestor,
          String specid,
          String parentspecid,
          String parentspecrev,
          Serializable ser_subspec,
          String submitcomment,
          Integer initial_astate_id,
          boolean bReuseSpec)
          throws Exception, SubmitDataException {

    // The requestor is not part of this log line, and it is sent to the server separately from the
    // session user id.
    logger.info(
            SUBMIT_ERF_SUB_SPEC
            + spectype
            + SPECNAME
            + specname
            + PRIO
            + prio
            + FAC
            + fac
            + SPECID
            + specid
            + PARENTSPECID
            + parentspecid
            + PARENTSPECREV
            + parentspecrev
            + SUBMITCOMMENT
            + submitcomment
            + INITIAT_ASTATE_ID
            + initial_astate_id);

    try {
      // The arguments are reordered for the server: requestor and the session user id come right
      // after the name, before priority and facility.
      return service
              .getServerInterface()
              .saveErfSubSpec(
                      spectype,
                      specname,
                      requestor,
                      service.getSessionUser().getUserId(),
                      prio,
                      fac,
                      specid,
                      parentspecid,
                      parentspecrev,
                      ser_subspec,
                      submitcomment,
                      initial_astate_id,
                      bReuseSpec);
    } catch (SubmitDataException sde) {
      throw new Exception(Helper.getExceptionMessage(sde.getClass(), sde.getMessage()));
    } catch (Exception e) {
      logger.error(SUBMIT_ERF_SUB_SPEC, e);
      throw new Exception(ERR_SUBMIT + spectype);
    }
  }

  /**
   * getErfSpecContent.
   *
   * @param   specid   String
   * @param   specrev  String
   *
   * @return  byte[]
   *
   * @throws  Exception  if loading fails
   */
  public byte[] getErfSpecContent(String specid, String specrev) throws Exception {
    logger.debug(GET_ERF_SPEC_CONTENT + specid + specrev);

    try {
      // RemoteException gets a fixed message; any other exception is rethrown with Helper's
      // message built from its class and text.
      return service.getServerInterface().getErfSpecContent(specid, specrev);
    } catch (RemoteException re) {
      logger.error(GET_ERF_SPEC_CONTENT, re);
      throw new Exception(ERR_GET_ERFSPEC_CONTENT);
    } catch (Exception e) {
      logger.error(GET_ERF_SPEC_CONTENT, e);
      throw new Exception(Helper.getExceptionMessage(e.getClass(), e.getMessage()));
    }
  }

  /**
   * getErfSpecContent.
   *
   * @param   parentspecid   String
   * @param   parentspecrev  String
   * @param   subspectype    String
   *
   * @return  byte[]
   *
   * @throws  Exception  if loading fails
   */
  public byte[] getErfSpecContent(String parentspecid, String parentspecrev, String subspectype) throws Exception {
    logger.debug(LOG_FUNC10 + parentspecid + PARENTSPECREV + parentspecrev + SUBSPECTYPE + subspectype);

    try {
      // Content is looked up by the parent spec and the sub-spec type; errors map the same way as
      // in the two-argument version.
      return service.getServerInterface().getErfSpecContent(parentspecid, parentspecrev, subspectype);
    } catch (RemoteException re) {
      logger.error(GET_ERF_SPEC_CONTENT, re);
      throw new Exception(ERR_SET_APPROVALSTATE);
    } catch (Exception e) {
      logger.error(GET_ERF_SPEC_CONTENT, e);
      throw new Exception(Helper.getExceptionMessage(e.getClass(), e.getMessage()));
    }
  }

  /**
   * loadApplySpec.
   *
   * @param   sParentSpecId  String
   * @param   sParentSpecRev String
   * @param   sSubspectype   String
   * @param   ser            Serializable
   *
   * @return  Serializable
   *
   * @throws  Exception  if loading fails
   */
  public Serializable loadApplySpec(
          String sParentSpecId, String sParentSpecRev, String sSubspectype, Serializable ser) throws Exception {

    logger.info(LOG_FUNC11 + sParentSpecId + SUBSPECTYPE + sSubspectype);

    try {
      // The given object is passed to the server and its result returned; only a RemoteException
      // is replaced.
      return service.getServerInterface().loadApplySpec(sParentSpecId, sParentSpecRev, sSubspectype, ser);
    } catch (RemoteException re) {
      logger.error(LOG_FUNC11, re);
      throw new Exception(ERR_LOAD_SUBSPEC);
    }
  }

  /**
   * saveSVSetupBranches.
   *
   * @param   specid   String
   * @param   specrev  String
   * @param   svsetup  SerializableSiViewSetup
   *
   * @throws  Exception  if saving fails
   */
  public void saveSVSetupBranches(String specid, String specrev, SerializableSiViewSetup svsetup) throws Exception {
    logger.debug(SAVE_SVSETUP_BRANCHES + specid + specrev);

    try {
      // Nothing is returned; a remote failure is the only way a problem shows up here.
      service.getServerInterface().saveSVSetupBranches(specid, specrev, svsetup);
    } catch (RemoteException re) {
      logger.error(SAVE_SVSETUP_BRANCHES, re);
      throw new Exception(ERR_SAVING_SVSETUP_FOR_ERFID);
    }
  }

  /**
   * delSVSetupBranches.
   *
   * @param   specid  String
   *
   * @throws  Exception  if deleting fails
   */
  public void delSVSetupBranches(String specid) throws Exception {
    logger.info(DEL_SVSETUP_BRANCHES + specid);

    try {
      // Branches are deleted by spec id alone, with no revision.
      service.getServerInterface().delSVSetupBranches(specid);
    } catch (RemoteException re) {
      logger.error(DEL_SVSETUP_BRANCHES, re);
      throw new Exception(ERR_DEL_SVSETUP_FOR_ERFID);
    }
  }

  /**
   * Get a list of attached lots for specid.
   *
   * @param specid String
   *
   * @return String[]
   *
   * @throws RemoteException -
   * @throws Exception       -
   */
  public String[] getAttachedLots(String specid) throws RemoteException, Exception {
    // No exception is translated here; both RemoteException and others reach the caller as thrown
    // by the server interface.
    return service.getServerInterface().getAttachedLots(specid);
  }

  /**
   * Validate erfSpecs on submit.
   *
   * @param erfSpec spec to validate
   *
   * @return list of ValidationResultItems
   */
  public List<ValidationResultItem> validateErfSpecOnSubmit(SerializableErfSpec erfSpec) {
    List<ValidationResultItem> result = new ArrayList<>();
    // first, fetch all validation errors from server, then do client validation

    try {
      // A RemoteException from this server validation skips all client validators and yields a
      // single fatal item.
      EMServiceInterface server = service.getServerInterface();
      List<ValidationResultItem> serverSideResult = server.validateErfSpecOnSubmit(erfSpec);
      result.addAll(serverSideResult);

      // A LinkedHashMap keeps insertion order, so client results always follow the server's
      // results in this validator order, each tagged with its key as the error code.
      Map<String, ErfSpecClientValidatorInterface> clientValidators = new LinkedHashMap<>();

      clientValidators.put("EMS10031", new MandatoryFieldsValidator());
      clientValidators.put("EMS10032", new RequestorLotListValidator());
      clientValidators.put("EMS10033", new WaferSettingValidator());
      clientValidators.put("EMS10034", new SplitWaferCountValidator());
      clientValidators.put("EMS10040", new ShipDelayValidator());

      for (Map.Entry<String, ErfSpecClientValidatorInterface> entry : clientValidators.entrySet()) {
        String errorCode = entry.getKey();
        ErfSpecClientValidatorInterface validator = entry.getValue();

        // init runs outside the inner try, so a RuntimeException from it is not turned into an
        // item and leaves this method.
        validator.init(service, erfSpec);

        try {
          validator.validate();
        } catch (RuntimeException ex) {
          logger.error("Validation", ex);
          result.add(new ValidationResultItem.Builder().message(String.valueOf(ex)).errorCode("EMS00001").severity(
                  ValidationSeverity.Fatal).departmentName("EMS").category(validator.getCategory()).build());
        }

        // Each error and warning becomes its own item for all departments; for example, one
        // mandatory-field error after two server items gives a third item with code EMS10031.
        for (String errorMessage : validator.getErrorList()) {
          result.add(new ValidationResultItem.Builder().message(errorMessage).errorCode(errorCode).severity(
                  ValidationSeverity.Error).departmentName("ALL").category(validator.getCategory()).build());
        }

        for (String warningMessage : validator.getWarningList()) {
          result.add(new ValidationResultItem.Builder().message(warningMessage).errorCode(errorCode).severity(
                  ValidationSeverity.Warning).departmentName("ALL").category(validator.getCategory()).build());
        }
      }

      // The spec's errors are cleared only after all validators ran; this is skipped when the
      // server call fails.
      erfSpec.clearErrors();
    } catch (RemoteException ex) {
      logger.error("validateErfSpec", ex);
      result.add(new ValidationResultItem.Builder().severity(ValidationSeverity.Fatal).category(
              "Server communication problem").departmentName("EMS").errorCode("EMS00001").message(String.valueOf(ex))
              .build());
    }

    return result;
  }

  /**
   * validation of erf Spec on Approve.
   *
   * @param erfSpec      spec to validate
   * @param moduleFilter module to restrict the validation to
   *
   * @return list of ValidationResultItems
   */
  public List<ValidationResultItem> validateErfSpecOnApprove(SerializableErfSpec erfSpec, String moduleFilter) {
    List<ValidationResultItem> result = new ArrayList<>();

    try {
      EMServiceInterface server = service.getServerInterface();
      // Unlike the submit check, only server-side validation runs here, limited by the module
      // filter.
      List<ValidationResultItem> serverSideResult = server.validateErfSpecOnApprove(erfSpec, moduleFilter);

      result.addAll(serverSideResult);
    } catch (RemoteException ex) {
      logger.error("validateErfSpecOnApprove", ex);
      result.add(new ValidationResultItem.Builder().severity(ValidationSeverity.Fatal).category(
              "Server communication problem").departmentName("EMS").errorCode("EMS00001").message(String.valueOf(ex))
              .build());
    }

    return result;
  }

  /**
   * Validation of erfSpec on Termination.
   *
   * @param erfSpec spec to validate
   *
   * @return list of ValidationResultItems
   */
  public List<ValidationResultItem> validateErfSpecOnForTermination(SerializableErfSpec erfSpec) {
    List<ValidationResultItem> result = new ArrayList<>();

    try {
      EMServiceInterface server = service.getServerInterface();
      // Also server-only; a remote failure yields the same single fatal EMS00001 item.
      List<ValidationResultItem> serverSideResult = server.validateErfSpecOnForTermination(erfSpec);
      result.addAll(serverSideResult);
    } catch (RemoteException ex) {
      logger.error("validateErfSpecOnForTermination", ex);
      result.add(new ValidationResultItem.Builder().severity(ValidationSeverity.Fatal).category(
              "Server communication problem").departmentName("EMS").errorCode("EMS00001").message(String.valueOf(ex))
              .build());
    }

    return result;
  }
}
