/*
 * Builds AttachERF and DetachERF XML requests from MessageFormat templates, posts each one as a
 * form field to the configured APC server URL, and turns the XML reply into either a return code
 * or an exception. The single instance is created lazily by getInstance(), and setAPCReceiver must
 * supply a non-empty URL before any submit, or a global exception is raised. submitAPCJob opens
 * the HTTP connection, checks the status code, reads the UTF-8 reply and hands it to
 * evalSrvAnswer, which walks jobResults/data/dataEntry with evalParseRes guarding each step. A
 * COMPLETE result string returns SUCC; a PASS or FAIL result code otherwise ends in an exception.
 */
package com.jalderia.erfsa.bl.setupprep;

import com.jalderia.erfsa.log.MonitorTool;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.xml.TransformXMLSpec;
import com.jalderia.fabgui.pfm.data.PFMEventObject;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfAPCService {

    // Just used for logging purposes
    private Logger logger = LoggerFactory.getLogger(ErfAPCService.class);

    // Eval. XML result document, which is in 2 abbreviate forms.
    private static final String RES_STATUSSTRING = "statusString";
    private static final String RES_STATUS = "status";
    public static final String SAMPLING_PREFIX = "  Sampling: ";
    private static final String SAMPLING_NO_REPLY = SAMPLING_PREFIX + "Got no reply from APC server.";

    private static final String RESULTCODE = "resultCode";
    private static final String RESULTSTRING = "resultString";
    private static final String NAME = "name";
    /**
     * evalSrvAnswer appends the entry count and a closing parenthesis, giving ' (2 Elements
     * expected, but found 1)' when there is one entry.
     */
    private static final String _2_ELEMENTS_EXPECTED = " (2 Elements expected, but found ";
    private static final String DOC = "Document";
    private static final String ROOT = "Root";
    /**
     * evalParseRes appends the element path, such as jobResults/data when the data element is
     * missing, plus any extra detail on a new line.
     */
    private static final String FAIL_DURING_ = SAMPLING_PREFIX + "Eval. Server Reply: Fail during reading ";

    private static final String UNKNOWN_APC_ERROR = "Unknown APC Error: ";
    private static final String CODE_DBERROR = "Code DBERROR";
    /**
     * evalResultCode searches the raw result string for these codes; CODE_EMS matches every EMS_
     * code, EMS_1 included, and both lead to a lot exception.
     */
    private static final String CODE_EMS_1 = "Code EMS_1";
    private static final String CODE_EMS = "Code EMS_";

    // Informative texts.
    protected static final String INFO = "APC-Info: ";

    // APC result codes
    private static final String FAIL = "FAIL";
    private static final String PASS = "PASS";

    // APC's parts of speech
    private static final String ERR_MSG_BEG = "{";
    /**
     * getDetailedErrMsg keeps the text between the first of each of these markers in the result
     * string.
     */
    private static final String ERR_MSG_END = "}";
    private static final String COMPLETE = "COMPLETE";
    private static final String VALUE = "value";
    private static final String DATAENTRY = "dataEntry";
    protected static final String DATA = "data";
    /**
     * The expected reply is a root holding jobResults, then data, then dataEntry elements with
     * name and value children; when jobResults is absent, the root's status/statusString is read
     * instead.
     */
    protected static final String JOBRESULTS = "jobResults";
    protected static final String STATUS = "status";
    private static final String DETACH = "DetachERF";
    /**
     * Inserted as placeholder {4}, the EMSRequest item of the request context.
     */
    private static final String ATTACH = "AttachERF";

    // APC error constants
    private static final String SAMPL_MSG_NOT_SENT = "Sampling Message could not been sent.";
    /**
     * Used to URL-encode the request body, to decode the reply stream and to turn the reply text
     * into bytes for parsing.
     */
    protected static final String UTF_8 = "UTF-8";

    // string for face of XML file
    private static String XML_BEG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    public static String ATLEAST = "AtLeast";
    public static String MEASURE = "Measure";
    public static String DONTMEASURE = "Exclude";

    // return value for evalSrvAnswer
    public static final int SUCC = 0;
    public static final int PARSE_ERROR = 1;

    // singleton for ERFService
    private static ErfAPCService instance = null;

    /** Address of the APC server */

    private String m_sAPCReceiver = null;

    /** Templates for APC requests */
    private StringBuffer m_DetachBuf = null;
    private MessageFormat m_mfDetach_SamplingMessage = null;

    /**
     * Static, but filled by the instance constructor; because initAttachBuf appends, only the
     * single guarded construction in getInstance keeps exactly one copy of the template in it.
     */
    private static final StringBuffer m_AttachBuf = new StringBuffer();
    private static MessageFormat m_mfAttach_SamplingMessage = null;

    /**
     * {0} and {1} become the entry name joined by a comma and {2} the data body; MessageFormat
     * inserts arguments without XML escaping, and a single quote in a pattern starts quoted
     * literal text.
     */
    private static MessageFormat m_mfOnePDDef = new MessageFormat("<dataEntry><name>{0},{1}</name>\n<data>\n{2}\n</data>\n</dataEntry>\n");
    private static MessageFormat m_mfOnePDAllSplitDef = new MessageFormat(
            "\t<dataEntry><name>SplitDefinition</name>\n\t<data>{0}\n\t</data>\n\t</dataEntry>\n");
    private static MessageFormat m_mfOnePDAllMeasDef = new MessageFormat(
            "\t<dataEntry><name>MetrologyRequest</name>\n\t<data>{0}\n\t</data>\n\t</dataEntry>");
    /**
     * For arguments 3 and "A" this yields <dataEntry><name>Split3</name>
     * <value>A</value></dataEntry>; a Number argument is formatted with the default locale's
     * number format, so 1200 may appear as 1,200.
     */
    private static MessageFormat m_mfAttach_OneSplitDef = new MessageFormat("\n\t\t<dataEntry><name>Split{0}</name> <value>{1}</value></dataEntry>");
    /**
     * The name is Split followed by {0},{1},{2}, and the value is {3} and {4} separated by a
     * space.
     */
    private static MessageFormat m_mfAttach_OneMeasDef = new MessageFormat(
            "\n\t\t<dataEntry><name>Split{0},{1},{2}</name> <value>{3} {4}</value></dataEntry>");

    /**
     * creates empty ErfService
     */
    private ErfAPCService() {
        // Order matters: initAttachBuf copies m_DetachBuf as the head of the attach template, so
        // the detach buffer has to exist first.
        initDetachBuf();
        m_mfDetach_SamplingMessage = new MessageFormat(m_DetachBuf.toString() + "\n</controlData>\n");

        initAttachBuf();
        // The attach template is the same head plus a data section holding placeholder {5}.
        m_mfAttach_SamplingMessage = new MessageFormat(m_AttachBuf.toString());
    }

    /**
     * XML-String for APC-Server, used for DetachERF and as head of AttachERF
     */
    private void initDetachBuf() {
        // Placeholders in document order are {0} sessionID, {4} EMSRequest type, {1} lotID, {2}
        // erfID and {3} userID; callers pass arguments by index, not by their position in the XML.
        m_DetachBuf = new StringBuffer(XML_BEG);
        m_DetachBuf.append("\n<controlData version=\"1.0\">\n");
        m_DetachBuf.append("<context>\n");
        m_DetachBuf.append("<item>\n");
        m_DetachBuf.append("<name>originatorID</name><value>EMS</value>\n");
        m_DetachBuf.append("</item>\n");
        m_DetachBuf.append("<item>\n");
        m_DetachBuf.append("<name>apcActionType</name><value>EMSRequest</value>\n");
        m_DetachBuf.append("</item>\n");
        m_DetachBuf.append("<item>\n");
        m_DetachBuf.append("<name>sessionID</name><value>{0}</value>\n");
        m_DetachBuf.append("</item>\n");
        m_DetachBuf.append("<item>\n");
        m_DetachBuf.append("<name>EMSRequest</name><value>{4}</value>\n");
        m_DetachBuf.append("</item>\n");
        m_DetachBuf.append("<item>\n");
        m_DetachBuf.append("<name>lotID</name><value>{1}</value>\n");
        m_DetachBuf.append("</item>\n");
        m_DetachBuf.append("<item>\n");
        m_DetachBuf.append("<name>erfID</name><value>{2}</value>\n");
        m_DetachBuf.append("</item>\n");
        m_DetachBuf.append("<item>\n");
        m_DetachBuf.append("<name>userID</name><value>{3}</value>\n");
        m_DetachBuf.append("</item>\n");
        m_DetachBuf.append("</context>\n\n");
    }

    /**
     * XML-String for APC-Server
     */
    private void initAttachBuf() {
        // Appends to the static buffer rather than replacing it, so a second run would leave two
        // concatenated requests in the template.
        m_AttachBuf.append(m_DetachBuf.toString());
        m_AttachBuf.append("<data>\n");
        // {5} takes the caller's measure message unescaped, so that text has to be well-formed XML
        // already.
        m_AttachBuf.append("{5}\n");
        m_AttachBuf.append("</data>\n");
        m_AttachBuf.append("\n</controlData>\n");
    }

    /**
     * Gets only Instance of ErfService
     * 
     * @return Instance of ErfAPCService
     */
    public static ErfAPCService getInstance() {
        // Lazy creation, synchronised so that only one instance is ever constructed.
        synchronized (ErfAPCService.class) {
            if (instance == null) {
                instance = new ErfAPCService();
            }
        }
        return instance;
    }

    /**
     * Gets the message format of the AttachERF request
     * 
     * @return format of the AttachERF request
     */
    public MessageFormat getAttachMsgFormat() {
        return m_mfAttach_SamplingMessage;
    }

    /**
     * These getters return the shared static MessageFormat objects themselves, so changing a
     * pattern through applyPattern affects every later caller.
     */
    public MessageFormat getOnePDDef_Format() {
        return m_mfOnePDDef;
    }

    public MessageFormat getOnePDAllMeasDef_Format() {
        return m_mfOnePDAllMeasDef;
    }

    public MessageFormat getOnePDAllSplitDef_Format() {
        return m_mfOnePDAllSplitDef;
    }

    public MessageFormat getMeasureDefEntryFormat() {
        return m_mfAttach_OneMeasDef;
    }

    public MessageFormat getSplitDefEntryFormat() {
        return m_mfAttach_OneSplitDef;
    }

    public String getAPCReceiver() {
        return m_sAPCReceiver;
    }

    /**
     * Must hold a non-empty, well-formed URL before any submit, otherwise getURLString throws
     * ErfAPCGlobalException; the value is logged at info level.
     */
    public void setAPCReceiver(String s) {
        logger.info("setAPCReceiver=" + s);
        m_sAPCReceiver = s;
    }

    /**
     * Creates AttachERF Request for APC Server
     * 
     * @param sessionID
     *            session id
     * @param lotID
     *            lot id
     * @param erfID
     *            ERF id
     * @param userID
     *            user id
     * @param measure_msg
     *            content of the data section
     */
    public int submitAttach_APCJob(String sessionID, String lotID, String erfID, String userID, String measure_msg) throws ErfAPCException {
        // Array index matches placeholder number: {0}-{3} are the escaped ids, {4} is ATTACH and
        // {5} is the measure message.
        String[] params = { escapeXml(sessionID), escapeXml(lotID), escapeXml(erfID), escapeXml(userID), ATTACH, measure_msg };
        MessageFormat mf = getAttachMsgFormat();
        // The id arguments are XML-escaped; the data section is inserted as it is.
        String attachRequest = mf.format(params);
        int succ = submitAPCJob(attachRequest);
        return succ;
    }

    /**
     * Creates DetachERF Request for APC Server
     * 
     * @param sessionID
     *            session id
     * @param lotID
     *            lot id
     * @param erfID
     *            ERF id
     * @param userID
     *            user id
     */
    public int submitDetach_APCJob(String sessionID, String lotID, String erfID, String userID) throws ErfAPCException {
        String[] params = { escapeXml(sessionID), escapeXml(lotID), escapeXml(erfID), escapeXml(userID), DETACH };
        String detachRequest = m_mfDetach_SamplingMessage.format(params);
        int succ = submitAPCJob(detachRequest);
        return succ;
    }

    /**
     * Escapes &, < and > for element text; & goes first so the entities produced by the later
     * replacements are not escaped twice. For example, a<b&c becomes a&lt;b&amp;c. Null stays
     * null, which MessageFormat prints as the word null.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * use as simulator file used as builder for APCService Request and submit it.
     * 
     * @param fileNamefullPath
     * @throws ErfAPCException
     */
    public void submitAPCJobFile(String fileNamefullPath) throws ErfAPCException {
        logger.info("submitAPCJob_File: file=" + fileNamefullPath);

        // Errors while reading the file are only printed to standard error and the method returns
        // normally; an ErfAPCException from submitAPCJob still propagates, and the submit result
        // is discarded.
        try {
            String txt = Helper.readFile(fileNamefullPath);
            submitAPCJob(txt);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits Request for APC Server
     * 
     * @param jobText
     *            Request as String
     * @return result of the evaluated server answer
     * @throws ErfAPCException
     */
    public int submitAPCJob(String jobText) throws ErfAPCException {
        logger.info("submitAPCJob: jobText=\n" + jobText);
        // Resolved before the try block, so an unset or malformed address surfaces as
        // ErfAPCGlobalException and never reaches the IOException handler.
        URL theURL = getURLString();
        HttpURLConnection con = null;
        try {
            // ================> PERF.MON_BEGIN
            PFMEventObject po = MonitorTool.beginMeasurement(getClass().getName(), "submitAPCJob ");
            // ================

            con = (HttpURLConnection) theURL.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Length", String.valueOf(jobText.length()));

            DataOutputStream out;
            // Must come before getOutputStream, which refuses to open a stream while output is
            // disabled.
            con.setDoOutput(true);
            out = new DataOutputStream(con.getOutputStream());
            // The whole XML travels as one form field, controlData, URL-encoded as UTF-8;
            // writeBytes keeps only the low byte of each char, which loses nothing because the
            // encoded text is ASCII.
            out.writeBytes("controlData=" + URLEncoder.encode(jobText, UTF_8));
            out.close();

            // Checks the status code before the body is read; a non-200 code throws here, so
            // endMeasurement below is not reached on that path.
            evalResponse(con);

            StringBuffer resBuf = getServerReply(con);

            // ================> PERF.MON_ENDE
            MonitorTool.endMeasurement(po);
            // ================

            String serverAnswer = resBuf.toString();
            logger.info("submitAPCJob: serverAnswer=\n" + serverAnswer);

            // evalSrvAnswer either returns SUCC or throws, so a normal return from this method is
            // always SUCC.
            int res = evalSrvAnswer(serverAnswer);
            return res;
        } catch (IOException e) {
            // evalIOException always throws ErfAPCLotException with the IOException as its cause,
            // so connection, write and read failures all surface as lot errors.
            evalIOException(jobText, theURL, e);
            return -1;
        }
    }

    /**
     * Only 200 counts as success. A 404 becomes a global exception that names the response message
     * as the missing service; any other code, other 2xx codes included, becomes a lot exception
     * carrying the code and message.
     */
    private void evalResponse(HttpURLConnection con) throws IOException, ErfAPCGlobalException, ErfAPCLotException {
        int theCode = con.getResponseCode();
        String theReturn = con.getResponseMessage();
        logger.info("Sent. [" + theCode + "],[" + theReturn + "]");
        if (theCode != 200) {
            if (theCode == 404) {
                throw new ErfAPCGlobalException(SAMPL_MSG_NOT_SENT + "The service '" + theReturn + "' could not been found at the APCServer");
            } else {
                throw new ErfAPCLotException("Http Error: " + SAMPL_MSG_NOT_SENT + " (theCode=" + theCode + " theReturn=" + theReturn + ")");
            }
        }
    }

    /**
     * Logs the request and URL, then always throws. A message of exactly 'Connection timed out:
     * connect' is replaced by a hint naming the URL, other messages are appended as they are, and
     * a null message adds nothing.
     */
    private void evalIOException(String jobText, URL theURL, IOException e2) throws ErfAPCLotException {
        logger.warn("submitAPCJob: IOException\n" + e2.getMessage());
        logger.warn("submitAPCJob jobText=" + jobText);
        logger.warn("submitAPCJob URL=" + theURL);
        String post = "";
        if (e2.getMessage() != null) {
            post = " Chained Message:\n";
            if (e2.getMessage().equals("Connection timed out: connect")) {
                post += "APCServer could not be reached. Check Address: " + theURL;
            } else {
                post += e2.getMessage();
            }
        }
        throw new ErfAPCLotException("Sending APCJob failed." + post, e2);
    }

    /**
     * Reads the receiver set by setAPCReceiver, rejects an empty value and converts the rest to a
     * URL; both failures raise ErfAPCGlobalException.
     */
    private URL getURLString() throws ErfAPCGlobalException {
        String theURLString = getAPCReceiver();

        checkAPCSrvAddress(theURLString);

        logger.info("URL=<" + theURLString + ">");
        try {
            URL theURL = new URL(theURLString);
            return theURL;
        } catch (MalformedURLException e1) {
            logger.warn("submitAPCJob: MalformedURLException\n" + e1.getMessage());
            throw new ErfAPCGlobalException("The URL for APCServer Address is not right set. Chained Message: " + e1.getMessage(), e1);
        }
    }

    private void checkAPCSrvAddress(String theURLString) throws ErfAPCGlobalException {
        if (Helper.isStrEmpty(theURLString)) {
            throw new ErfAPCGlobalException("Address of APC-Server is not set in EMS Server. Sampling Messages could not been sent.");
        }
    }

    public void checkAPCSrvAddress() throws ErfAPCGlobalException {
        String theURLString = m_sAPCReceiver;
        checkAPCSrvAddress(theURLString);
    }

    /**
     * Reads the full reply body as UTF-8 through Helper.read; this is reached only after
     * evalResponse has accepted status 200.
     */
    private StringBuffer getServerReply(HttpURLConnection theConnection) throws IOException, UnsupportedEncodingException {
        InputStream answer = theConnection.getInputStream();

        StringBuffer resBuf = new StringBuffer();
        resBuf = Helper.read(answer, UTF_8);
        return resBuf;
    }

    /**
     * Single guard for reply parsing: a null parseResObj means the item at elemName is missing, so
     * it logs and throws ErfAPCParseException with FAIL_DURING_, that path and, when given,
     * addClaim on a new line. Callers pass null on purpose to raise a parse error with their own
     * text.
     */
    private void evalParseRes(Object parseResObj, String elemName, String addClaim) throws ErfAPCParseException {
        String additional = "";
        if (addClaim != null) {
            additional = "\n" + addClaim;
        }
        String claimStr = FAIL_DURING_ + elemName + additional;
        if (parseResObj == null) {
            logger.warn(claimStr);
            throw new ErfAPCParseException(claimStr);
        }
    }

    /**
     * Requires root/jobResults/data with at least two dataEntry children, the first two named
     * resultString and resultCode in either order. For example, resultString 'FAIL {[Code
     * EMS_3]LotID x}' with resultCode FAIL is not COMPLETE; getDetailedErrMsg then yields '[Code
     * EMS_3]LotID x', and evalResultCode throws ErfAPCLotException with that text.
     */
    protected int evalSrvAnswer(String serverAnswer) throws ErfAPCException {
        // An empty reply is treated as a lot error, not a parse error.
        if (Helper.isStrEmpty(serverAnswer)) {
            logger.warn("evalSrvAnswer - " + SAMPLING_NO_REPLY);
            throw new ErfAPCLotException(SAMPLING_NO_REPLY);
        }

        // Input: DataEntry
        Document doc = getReplyAsDoc(serverAnswer);

        // Input: Data
        StringBuffer myDocPath = new StringBuffer(JOBRESULTS);
        // myDocPath is extended at each step, so every parse error names how far the walk got,
        // such as jobResults/data/dataEntry/name.
        Element elem_jobRes = getJobResultsElem(doc, myDocPath);

        // Output:List dataEntry
        Element elem_data = getDataElem(myDocPath, elem_jobRes);

        // Input: Data, List[dataEntry]
        myDocPath.append("/" + DATAENTRY);
        List list_dataEntry = elem_data.getChildren(DATAENTRY);
        evalParseRes(list_dataEntry, myDocPath.toString() + "-List", null);

        // Fewer than two entries is reported with the count found; entries after the second are
        // never read.
        if (list_dataEntry.size() < 2) {
            evalParseRes(null, myDocPath.toString(), _2_ELEMENTS_EXPECTED + list_dataEntry.size() + ")");
        }

        Element elem_resStr = null;
        Element elem_resCode = null;

        // evaluate dataEntry[0]
        Element elem_res0 = (Element) list_dataEntry.get(0);
        evalParseRes(elem_res0, myDocPath.toString(), null);
        String name = elem_res0.getChildText(NAME);

        myDocPath.append("/");
        myDocPath.append(NAME);
        evalParseRes(name, myDocPath.toString(), null);

        // name cannot be null here because the check above throws otherwise. Whichever accepted
        // name entry 0 carries, entry 1 must carry the other.
        if (name.equals(RESULTSTRING)) {
            elem_resStr = elem_res0;
            elem_resCode = getOtherDataEntry(myDocPath, list_dataEntry, RESULTCODE);
        } else if (name.equals(RESULTCODE)) {
            elem_resCode = elem_res0;
            elem_resStr = getOtherDataEntry(myDocPath, list_dataEntry, RESULTSTRING);
        } else {
            // Passing null forces the parse exception; the message lists both accepted names and
            // the one found, or 'nothing' for an empty name.
            evalParseRes(null, myDocPath + ".\n Expected " + RESULTSTRING + " or " + RESULTCODE + ", but found: " + (Helper.isStrEmpty(name) ? "nothing" : name),
                    null);
        }

        // dataEntry: equality
        myDocPath.append("==");
        evalParseRes(elem_resStr, myDocPath + RESULTSTRING, null);
        evalParseRes(elem_resCode, myDocPath + RESULTCODE, null);

        String resStrVal = elem_resStr.getChildText(VALUE);
        evalParseRes(resStrVal, myDocPath + RESULTSTRING + "/" + VALUE, null);
        // A resultString value of exactly COMPLETE means success, and resultCode is then not read
        // at all.
        if (resStrVal.equals(COMPLETE)) {
            return SUCC;
        }

        String resStrCode = elem_resCode.getChildText(VALUE);
        evalParseRes(resStrCode, myDocPath + RESULTCODE + "/" + VALUE, null);
        // evalResultCode throws for PASS or FAIL; any other resultCode value falls through and
        // still returns SUCC.
        evalResultCode(resStrVal, resStrCode);
        return SUCC;
    }

    /**
     * Always inspects list entry 1 and returns it only if its name child equals expectedName; a
     * missing or different name is a parse error.
     */
    private Element getOtherDataEntry(StringBuffer myDocPath, List list_dataEntry, String expectedName) throws ErfAPCParseException {
        Element elem_resCode = (Element) list_dataEntry.get(1);
        String otherName = elem_resCode.getChildText(NAME);
        if (expectedName.equals(otherName) == false) {
            evalParseRes(null, myDocPath + "==" + expectedName, null);
        }
        return elem_resCode;
    }

    /**
     * Extends myPath with /data before the check, so an error names the missing element.
     */
    private Element getDataElem(StringBuffer myPath, Element elem_jobRes) throws ErfAPCParseException {
        Element elem_data = elem_jobRes.getChild(DATA);
        myPath.append("/" + DATA);
        evalParseRes(elem_data, myPath.toString(), null);
        return elem_data;
    }

    /**
     * When jobResults is absent, the reply is read as a status reply: the text of
     * root/status/statusString is thrown as ErfAPCParseException with SAMPLING_PREFIX. If status
     * or statusString is missing too, the parse error names that path instead.
     */
    private Element getJobResultsElem(Document doc, StringBuffer myPath) throws ErfAPCParseException {
        Element elem_controlResults = doc.getRootElement();
        evalParseRes(doc, ROOT, null);

        Element elem_jobRes = elem_controlResults.getChild(JOBRESULTS);
        try {
            evalParseRes(elem_jobRes, myPath.toString(), null);
            return elem_jobRes;
        } catch (ErfAPCParseException e) {
            Element elem_status = elem_controlResults.getChild(STATUS);
            evalParseRes(elem_status, STATUS, null);
            String statusStr = elem_status.getChildText(RES_STATUSSTRING);
            evalParseRes(statusStr, STATUS + "/" + RES_STATUSSTRING, null);
            throw new ErfAPCParseException(SAMPLING_PREFIX + statusStr);
        }
    }

    /**
     * The finally block checks the document on every path, so a null result, including one after
     * an UnsupportedEncodingException, throws ErfAPCParseException and overrides the early return;
     * addMsg carries the encoding error text into that message.
     */
    private Document getReplyAsDoc(String serverAnswer) throws ErfAPCParseException {
        Document doc = null;
        String addMsg = null;
        try {
            doc = TransformXMLSpec.getDocumentFromByteArr(serverAnswer.getBytes(UTF_8));
        } catch (UnsupportedEncodingException e) {
            logger.warn("evalSrvAnswer", e);
            addMsg = e.getMessage();
            return doc;
        } finally {
            evalParseRes(doc, ErfAPCService.DOC, addMsg);
        }
        return doc;
    }

    /**
     * Searches the raw result string, not the extracted detail, for the error codes.
     */
    private void evalResultCode(String resStrVal, String resStrCode) throws ErfAPCLotException, ErfAPCGlobalException {
        String detailedErrMsg = getDetailedErrMsg(resStrVal);

        // PASS with a result string other than COMPLETE is still raised, as a lot exception
        // prefixed with INFO.
        if (resStrCode.equals(PASS)) {
            throw new ErfAPCLotException(INFO + detailedErrMsg);
        } else if (resStrCode.equals(FAIL)) {
            // EMS_1 and the other EMS_ codes give the same lot exception; DBERROR and unrecognised
            // FAIL texts are global errors, the latter prefixed with UNKNOWN_APC_ERROR.
            if (resStrVal.indexOf(CODE_EMS_1) > -1) {
                // ResultStr==FAIL&resultCode==FAIL:
                // [Code EMS_1]Either sessionID or lotID or ErfID or both empty.
                // SessionID=... LotID=... ErfID=..
                throw new ErfAPCLotException(detailedErrMsg);
            } else if (resStrVal.indexOf(CODE_EMS) > -1) {
                // ResultStr==FAIL&resultCode==FAIL:
                // [Code EMS_3]LotID 5OU0WN1Z ERFID testExplicit10 was not added.Request was not in Queued State.>
                throw new ErfAPCLotException(detailedErrMsg);
            } else if (resStrVal.indexOf(CODE_DBERROR) > -1) {
                // ResultStr==FAIL&resultCode==FAIL:
                // [Code DBERROR]Cannot get physical spec for
                throw new ErfAPCGlobalException(detailedErrMsg);
            } else {
                throw new ErfAPCGlobalException(UNKNOWN_APC_ERROR + detailedErrMsg);
            }
        }
    }

    /**
     * Returns the text between the first '{' and the first '}', or an empty string for empty
     * input. A missing '{' keeps the text from index 0 and a missing '}' keeps it to the end:
     * 'FAIL {Code DBERROR x}' gives 'Code DBERROR x', and 'plain' gives 'plain'.
     */
    private String getDetailedErrMsg(String raw) {
        String res = "";
        if (Helper.isStrEmpty(raw)) {
            return res;
        }

        int beg = raw.indexOf(ERR_MSG_BEG);
        if (beg < 0) {
            logger.warn("getDetailedErrMsg: no '" + ERR_MSG_BEG + "' found");
            beg = -1;
        }

        int end = raw.indexOf(ERR_MSG_END);
        if (end < 0) {
            logger.warn("getDetailedErrMsg: no '" + ERR_MSG_END + "' found");
            end = raw.length();
        }

        res = raw.substring(beg + 1, end);
        return res;
    }
}
