/*
 * Writes an ERF's XML as one row of AN_XMLTYPE_SPEC_TEST, together with its ERF id, spec id and
 * spec revision. The Element overload turns the element into a pretty-printed string and passes it
 * to the String overload. That overload takes a pooled connection, inserts the row and passes the
 * connection to close.
 */
package com.jalderia.erfsa.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlXml extends ErfSqlData {

 /**
  * No column list is given, so values bind by table column position: erfID, specID, specRev, then
  * the XML text.
  */
 private final static String insertErfXml = "insert into AN_XMLTYPE_SPEC_TEST values (?,?,?,?)";

 private Logger logger = LoggerFactory.getLogger(ErfSqlXml.class);

 public ErfSqlXml(IErfConnectionPool conPool) {
  super(conPool);
 }

 public void insertErfXml(Element erfXml, int erfID, String specID, String specRev) throws Exception {
  String methodName = "insertErfXml";
  logger.info("insertErfXml");
  
  XMLOutputter outputter = new XMLOutputter();
  outputter.setFormat(Format.getPrettyFormat());
  // JDOM refuses a root element that already has a parent, so the element passed in must be
  // detached.
  String xmlString = outputter.outputString(new Document(erfXml));
  insertErfXml(xmlString, erfID, specID, specRev);
 }
 
 public void insertErfXml(String erfXml, int erfID, String specID, String specRev) throws Exception {
  String methodName = "insertErfXml";
  logger.info("insertErfXml");
  Connection con = null;
  PreparedStatement pstmt = null;
  try {
   logger.debug("stmt = " + ErfSqlXml.insertErfXml);
   con = m_conPool.dequeueConnection();
   pstmt = con.prepareStatement(ErfSqlXml.insertErfXml);
   pstmt.setInt(1, erfID);
   pstmt.setString(2, specID);
   pstmt.setString(3, specRev);
   pstmt.setString(4, erfXml);
   // A zero-row insert is turned into an SQLException so it takes the same logging and wrapping
   // path as a database error.
   if (pstmt.executeUpdate() == 0) {
    throw new SQLException("Zero rows updated!");
   }
  } catch (SQLException e) {
   String msg = "Error while inserting ERF XML data into database!";
   logger.error(methodName + ": " + msg, e);
   throw new Exception(msg);
  } finally {
   // close is passed true on both success and failure.
   close(methodName, con, pstmt, null, true);
  }
 }
}
