package com.jalderia.erfsa.bl.approval;

import com.jalderia.erfsa.bl.workflow.WFException;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.xml.ErfSpecToXML;
import com.jalderia.erfsa.xml.TransformXMLSpec;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.jdom.Document;
import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates the functionality to convert a serializable spec and a collection 
 * of serialized sub specs into an xml format.
 */
public class SpecTransformMgr {
	private Logger logger;
	private static String SPEC = "Spec";
	private String m_sSpectypesTransformLocation;
	private HashMap<String,String> m_hashStylesheets = null;
	
	public SpecTransformMgr(){
		logger = LoggerFactory.getLogger(SpecTransformMgr.class);
	}
	
	
	/**
	 * transform Erfspec and its subspecs into xml format
	 * @param erf
	 * @param subspecs
	 * @return Map with keys element type name and values element content as xml. Contains one entry for each transformed spec
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public Map<String, byte[]> fragmentErfspec(SerializableErfSpec erf, Map<String, Serializable> subspecs) throws Exception{
		// The spec's own fragments come first; a subspec transform whose key matches an existing
		// entry replaces that entry.
		Map<String, byte[]> fragments = TransformXMLSpec.transformErfSpec(erf, getStyleSheets());
		// A null subspec map is allowed and yields only the spec's fragments.
		if (subspecs == null) return fragments;
		Iterator<?> iter = subspecs.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Serializable> entry = (Entry<String, Serializable>)iter.next();
			byte[] tranfscontent = transfSubSpec(entry.getKey(), entry.getValue());
			// Subspecs whose transform gives null are left out of the result rather than stored as
			// null.
			if (tranfscontent != null) fragments.put(entry.getKey(), tranfscontent);
		}
		return fragments;
	}
	
	/**
	 * Transform the serializable spec into an xml document using the stylesheet of the given spectype
	 * @param spec the spec to transform
	 * @param spectype the spectype whose stylesheet is used
	 * @return the content of the xml document, or null if there is no stylesheet for the spectype
	 */
	public byte[] transformErfspec(SerializableErfSpec spec, String spectype) throws WFException {
		// If no stylesheet was found at all, getStyleSheets returns null and null is returned.
		Map<String, String> stylesheets = getStyleSheets();
		String stylesheet = stylesheets == null ? null : stylesheets.get(spectype);
		if (stylesheet == null) return null;
		try {
			return TransformXMLSpec.transformErfSpec(spec, stylesheet);
		} catch (Exception e) {
			// Any transform failure is reported as a WFException with code 102, keeping only the
			// message of the cause.
			throw new WFException(102, e.getMessage());
		}
	}

	/**
	 * Converts the serialized subspec into a report using the stylesheet of its spectype
	 * and returns the report as bytearray
	 * @param spectype spectype of the subspec to transform
	 * @param ser_subspec the serialized subspec
	 * @return
	 */
	public byte[] transfSubSpec(String spectype, Serializable ser_subspec) {
		// As in transformErfspec, a missing stylesheet map makes this call return null; a missing
		// spectype passes a null stylesheet on to createReport.
		Map<String, String> stylesheets = getStyleSheets();
		if (stylesheets == null) return null;
		return TransformXMLSpec.createReport(ser_subspec, stylesheets.get(spectype));
	}
	
	/**
	 * return a map with entries spectype:stylesheet path for all *.xsl files
	 * in the spectypes transform location
	 *
	 * @return the map, or null if no stylesheet was found
	 */
	private Map<String, String> getStyleSheets() {
		// The directory is scanned once; the result is cached until setSpectypesTransformLocation
		// clears it.
		if (m_hashStylesheets != null) return m_hashStylesheets;
		if (m_sSpectypesTransformLocation == null || m_sSpectypesTransformLocation.length() == 0)
			logger.error("SpectypesTransformLocation not set, transformation not possible");
		
		m_hashStylesheets = new HashMap<String, String>(); 
		if (m_sSpectypesTransformLocation != null) {
		File dir = new File(m_sSpectypesTransformLocation);
		if (dir.exists() && dir.isDirectory()) {
			String[] files = dir.list();
			for (int i = 0; i < files.length; i++) {
				File f = new File(files[i]);
				String filename = f.getName();
				// The spectype is the part before the first dot, so "A.b.xsl" has extension
				// "b.xsl" and is skipped; a name without a dot gives the whole name as extension.
				String ext = filename.substring(filename.indexOf('.') + 1);
				if (ext != null && ext.equals("xsl")) {
					String spectype = filename.substring(0, filename.indexOf('.')); 
					// The path is rebuilt from the directory because the File made from the bare
					// name is not tied to the directory.
					String fullname = dir.getAbsolutePath() + File.separatorChar + files[i];
					logger.debug("getStyleSheets found spectype=" + spectype + ", filename=" + fullname);
					m_hashStylesheets.put(spectype, fullname);
				}
			}
		}}
		if (m_hashStylesheets == null || m_hashStylesheets.size() == 0) {
			logger.error("getStyleSheets found no stylesheet in : " + m_sSpectypesTransformLocation);
			// An empty result is stored as null, so each later call scans the directory again and
			// callers must handle null.
			m_hashStylesheets = null;
		}
		return m_hashStylesheets;
	}
	
	public String getSpectypesTransformLocation() {
		return  m_sSpectypesTransformLocation;
	}
	
	public void setSpectypesTransformLocation(String location) {
		logger.info("setSpectypesTransformLocation = " + location);
		 m_sSpectypesTransformLocation = location;
		 // Clearing the cache forces the next lookup to rescan the new location.
		 m_hashStylesheets = null;
	}

	/**
	 * @param content Content of report to transform
	 * @param eSpec Serializable erf spec to set the values of the subspec to
	 * @param subspectype  Name of subspec to transform 
	 * @return Serializable erf spec with overriden values of subspec
	 */
	public Serializable applySpec(byte[] content, Serializable eSpec, String subspectype) {
		Document subspec_doc = TransformXMLSpec.getDocumentFromByteArr(content);
		Element l_RootElement = subspec_doc.getRootElement();
			// ERF_SV content may arrive either wrapped in a Spec root, with the data under
			// SIVIEWSETUP, or as the bare element itself.
			if ("ERF_SV".equals(subspectype)) {
				Element l_svsetupElem = null;
				if (l_RootElement.getName().equalsIgnoreCase(SPEC))	l_svsetupElem = l_RootElement.getChild("SIVIEWSETUP");
				else l_svsetupElem = l_RootElement;
				ErfSpecToXML x = new ErfSpecToXML(eSpec);
				return  x.applyXML(l_svsetupElem);
		    }
	      // Any subspectype ending in "_R" is treated as a recipe spec, unwrapped from a Spec root
	      // the same way.
	      if (subspectype.endsWith("_R")) {
		    	Element l_recipeSpecElement = null;
				if (l_RootElement.getName().equalsIgnoreCase(SPEC))	l_recipeSpecElement = l_RootElement.getChild("RecipeSpec");
				else l_recipeSpecElement = l_RootElement;
		    	ErfSpecToXML x = new ErfSpecToXML(eSpec);
				return x.applyXML(l_recipeSpecElement);
		    }
		// Any other subspectype is not applied and yields null.
		return null;
	}

}
