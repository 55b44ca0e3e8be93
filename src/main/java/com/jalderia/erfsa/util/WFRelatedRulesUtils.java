package com.jalderia.erfsa.util;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.client.bl.recipe.RecipeSpecService;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class collects all util methods for wfrelated rule processing.
 */
public class WFRelatedRulesUtils {

	/**
	 * Returns a Hashmap with the module as key and, as value, an embedded
	 * hashmap with the processgroup as key and a list of PD nodes as value<br>
	 * or in other words, the resulting hashmap (hmap) will contain the following
	 * structure :
	 * <ul>
	 * <li>Module1<hmap<ProcGrp11,NodeList<PDELEMENTS>>><hmap<ProcGrp12,NodeList
	 * <PDELEMENTS>>><li>Module2<hmap<ProcGrp21,NodeList<PDELEMENTS>>>
	 * <hmap<ProcGrp22,NodeList<PDELEMENTS>>></li></li>
	 * </ul>
	 * 
	 * @param doc
	 * @return
	 * @throws XPathExpressionException
	 */
	public static HashMap<String, HashMap<String, ArrayList<Node>>> getModulePDsAndProcessGrp(Document doc) throws XPathExpressionException {
		HashMap<String, HashMap<String, ArrayList<Node>>> modulepds = new HashMap<String, HashMap<String, ArrayList<Node>>>();

		XPath xp = XPathFactory.newInstance().newXPath();
		// This only looks at PD nodes under ChildSpecs/Spec/PDELEMENTS; PDs in MAINPDLIST are
		// collected by getModulePDsAndProcessGrpOfErfAreas.
		NodeList nodePDs = (NodeList) xp.evaluate("//ChildSpecs/Spec/PDELEMENTS/PD", doc, XPathConstants.NODESET);

		for (int i = 0; i < nodePDs.getLength(); i++) {
			Node n = nodePDs.item(i);
			NamedNodeMap nmAttributesPD = n.getAttributes();
			if (nmAttributesPD != null) {
				Node nodeAttrMODULE = nmAttributesPD.getNamedItem("MODULE");
				Node nodeAttrPROCESSGROUP = nmAttributesPD.getNamedItem("PROCESSGROUP");
				// PDs with no MODULE attribute are left out, while a missing PROCESSGROUP is
				// grouped under "".
				if (nodeAttrMODULE != null) {

					// Keys are module codes, so MODULE values that map to the same code share one
					// entry.
					String module = RecipeSpecService.getModulCode(nodeAttrMODULE.getNodeValue());

					String processGrpName = "";
					if (nodeAttrPROCESSGROUP != null) {
						processGrpName = nodeAttrPROCESSGROUP.getNodeValue();
					}
					HashMap<String, ArrayList<Node>> prcgrp = modulepds.get(module);
					if (prcgrp == null) {
						prcgrp = new HashMap<String, ArrayList<Node>>();
					}
					ArrayList<Node> pds = prcgrp.get(processGrpName);
					if (pds == null) {
						pds = new ArrayList<Node>();
					}
					pds.add(n);
					// Putting the list and inner map back on every pass stores the containers
					// created just above; for existing ones it changes nothing.
					prcgrp.put(processGrpName, pds);
					modulepds.put(module, prcgrp);
				}
			}
		}
		return modulepds;
	}

	/**
	 * Returns a Hashmap with the module as key and, as value, an embedded
	 * hashmap with the processgroup as key and a list of PD nodes as value<br>
	 * or in other words, the resulting hashmap (hmap) will contain the following
	 * structure :
	 * <ul>
	 * <li>Module1<hmap<ProcGrp11,NodeList<PDELEMENTS>>><hmap<ProcGrp12,NodeList
	 * <PDELEMENTS>>><li>Module2<hmap<ProcGrp21,NodeList<PDELEMENTS>>>
	 * <hmap<ProcGrp22,NodeList<PDELEMENTS>>></li></li>
	 * </ul>
	 * 
	 * @param doc
	 * @return
	 */
	public static HashMap<String, HashMap<String, ArrayList<Node>>> getModulePDsAndProcessGrpOfErfAreas(Document doc) {
		HashMap<String, HashMap<String, ArrayList<Node>>> modulepds = new HashMap<String, HashMap<String, ArrayList<Node>>>();

		// The walk follows the fixed path ERFSPEC/MAINPDLIST/PDLIST/PDELEMENTS/PD with
		// case-insensitive names, so PDs at other depths are ignored.
		for (int docIdx = 0, nl = doc.getChildNodes().getLength(); docIdx < nl; docIdx++) {
			Node node = doc.getChildNodes().item(docIdx);

			if (node == null || !node.getNodeName().equalsIgnoreCase("ERFSPEC")) {
				// This is not an ERFSPEC node
				continue;
			}

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				for (int erfChildIdx = 0, nlErfspec = node.getChildNodes().getLength(); erfChildIdx < nlErfspec; erfChildIdx++) {
					Node nodeErfspec = node.getChildNodes().item(erfChildIdx);

					if (nodeErfspec == null || !nodeErfspec.getNodeName().equalsIgnoreCase("MAINPDLIST")) {
						continue;
					}

					if (nodeErfspec.getNodeType() == Node.ELEMENT_NODE) {

						// MAINPDLIST

						for (int mainChildIdx = 0, nlMainPdList = nodeErfspec.getChildNodes().getLength(); mainChildIdx < nlMainPdList; mainChildIdx++) {
							Node nodeChildspecs = nodeErfspec.getChildNodes().item(mainChildIdx);

							if (nodeChildspecs == null || !nodeChildspecs.getNodeName().equalsIgnoreCase("PDLIST")) {
								continue;
							}

							if (nodeChildspecs.getNodeType() == Node.ELEMENT_NODE) {

								// PDLIST

								for (int pdListIdx = 0, nlPdList = nodeChildspecs.getChildNodes().getLength(); pdListIdx < nlPdList; pdListIdx++) {
									Node nodeSpec = nodeChildspecs.getChildNodes().item(pdListIdx);

									if (nodeSpec == null || !nodeSpec.getNodeName().equalsIgnoreCase("PDELEMENTS")) {
										continue;
									}

									if (nodeSpec.getNodeType() == Node.ELEMENT_NODE) {

										// PDELEMENTS

										for (int pdElemIdx = 0, nlPDELEMENTS = nodeSpec.getChildNodes().getLength(); pdElemIdx < nlPDELEMENTS; pdElemIdx++) {
											Node nodePDELEMENTS = nodeSpec.getChildNodes().item(pdElemIdx);

											if (nodePDELEMENTS == null || !nodePDELEMENTS.getNodeName().equalsIgnoreCase("PD")) {
												continue;
											}

											if (nodePDELEMENTS.getNodeType() == Node.ELEMENT_NODE) {

												// PD

												NamedNodeMap nmAttributesPD = nodePDELEMENTS.getAttributes();
												if (nmAttributesPD != null) {
													Node nodeAttrMODULE = nmAttributesPD.getNamedItem("MODULE");
													Node nodeAttrPROCESSGROUP = nmAttributesPD.getNamedItem("PROCESSGROUP");
													// The grouping rules match
													// getModulePDsAndProcessGrp: MODULE is required and
													// a missing PROCESSGROUP becomes "".
													if (nodeAttrMODULE != null) {
														String module = RecipeSpecService.getModulCode(nodeAttrMODULE.getNodeValue());
														String processGrpName = "";
														if (nodeAttrPROCESSGROUP != null) {
															processGrpName = nodeAttrPROCESSGROUP.getNodeValue();
														}
														HashMap<String, ArrayList<Node>> prcgrp = modulepds.get(module);
														if (prcgrp == null) {
															prcgrp = new HashMap<String, ArrayList<Node>>();
														}
														ArrayList<Node> pds = prcgrp.get(processGrpName);
														if (pds == null) {
															pds = new ArrayList<Node>();
														}
														pds.add(nodePDELEMENTS);
														prcgrp.put(processGrpName, pds);
														modulepds.put(module, prcgrp);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

		}
		return modulepds;
	}

	/**
	 * Structure of the returned groups:<br>
	 * "MODULE"+ modulenn + "-" + processgroupname + "-" + routeProgramId
	 * 
	 * @param module
	 * @param procGrp
	 * @param routeProgId
	 * @return String
	 */
	public static String createApproverGroup_MODULEMODULE_ProcGrp_RouteProgId(String module, String procGrp, String routeProgId) {
		String seperator = "-";
		StringBuffer ret = new StringBuffer("MODULE");

		String moduleShorty = RecipeSpecService.getModulCode(module);
		ret.append(moduleShorty);

		// The route program id is added only when a process group is also present, e.g. ("x", "",
		// "R1") gives "MODULE" plus the code with no suffix.
		if (!Helper.isStrBlank(procGrp)) {
			ret.append(seperator);
			ret.append(procGrp);
			if (!Helper.isStrBlank(routeProgId)) {
				ret.append(seperator);
				ret.append(routeProgId);
			}
		}
		return ret.toString();
	}

	/**
	 * Structure of the returned groups:<br>
	 * "MODULE"+ modulenn + "-" + processgroupname
	 * 
	 * @param module
	 * @param procGrp
	 * @return String
	 */
	public static String createApproverGroup_MODULEMODULE_ProcGrp(String module, String procGrp) {
		String seperator = "-";
		StringBuffer ret = new StringBuffer("MODULE");

		String moduleShorty = RecipeSpecService.getModulCode(module);
		ret.append(moduleShorty);

		if (!Helper.isStrBlank(procGrp)) {
			ret.append(seperator);
			ret.append(procGrp);
		}
		return ret.toString();
	}

	/**
	 * Structure of the returned groups:<br/>
	 * MODULEMTR-PROCGRP e.g. "MODULEMTR-DEPO"
	 * 
	 * @param procGrp
	 * @return String
	 */
	public static String createApproverGroup_MODULEMTR_ProcGrp(String procGrp) {
		String seperator = "-";
		StringBuffer ret = new StringBuffer("MODULEMTR");
		if (!Helper.isStrBlank(procGrp)) {
			ret.append(seperator);
			ret.append(procGrp);
		}
		return ret.toString();
	}

	/**
	 * This method returns a Hashtable with all Nodes of a ERFSPEC Document
	 * except the ChildSpecs Node<br/>
	 * e.g.: ERFIID, MAINPDLIST, PROLOG ...<br/>
	 * The Hashtable key consists of the node name<br/>
	 * The Hashtable value consists of the node
	 * 
	 * @param doc
	 * @return
	 */
	public static Hashtable<String, Node> getErfSpecNodesWithoutChildSpecs(Document doc) {
		Hashtable<String, Node> ret = new Hashtable<String, Node>();

		for (int docIdx = 0, nl = doc.getChildNodes().getLength(); docIdx < nl; docIdx++) {

			Node node = doc.getChildNodes().item(docIdx);
			if (node == null || !node.getNodeName().equalsIgnoreCase("ERFSPEC")) {
				// This is not an ERFSPEC node
				continue;
			}

			if (node.getNodeType() == Node.ELEMENT_NODE) {

				for (int erfChildIdx = 0, nlErfspec = node.getChildNodes().getLength(); erfChildIdx < nlErfspec; erfChildIdx++) {
					Node nodeErfspec = node.getChildNodes().item(erfChildIdx);

					// Every other element child of ERFSPEC is kept; when names repeat, the last
					// one wins.
					if (nodeErfspec == null || nodeErfspec.getNodeName().equalsIgnoreCase("ChildSpecs")) {
						continue;
					}

					if (nodeErfspec.getNodeType() == Node.ELEMENT_NODE) {

						// Keys use the node name as written, while the matching on ERFSPEC and
						// ChildSpecs ignores case.
						ret.put(nodeErfspec.getNodeName(), nodeErfspec);
					}
				}
			}

		}
		return ret;
	}

	/**
	 * Returns the attributes of the ERFSPEC node keyed by name, without
	 * ERFID, SOFTWAREVERSION, CREATEDATE, SPECID and SPECREV.
	 * 
	 * @param doc
	 * @return
	 */
	public static Hashtable<String, Node> getErfSpecAttributes(Document doc) {
		Hashtable<String, Node> ret = new Hashtable<String, Node>();

		for (int docIdx = 0, nl = doc.getChildNodes().getLength(); docIdx < nl; docIdx++) {

			Node node = doc.getChildNodes().item(docIdx);
			if (node == null || !node.getNodeName().equalsIgnoreCase("ERFSPEC")) {
				// This is not an ERFSPEC node
				continue;
			}

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.hasAttributes()) {
					NamedNodeMap attributes = node.getAttributes();

					for (int j = 0; j < attributes.getLength(); j++) {
						Node attribute = attributes.item(j);

						// These identity and bookkeeping attributes are skipped so that change
						// checks only see content attributes.
						if (attribute.getNodeName().equals("ERFID")) {
							continue;
						} else if (attribute.getNodeName().equals("SOFTWAREVERSION")) {
							continue;
						} else if (attribute.getNodeName().equals("CREATEDATE")) {
							continue;
						} else if (attribute.getNodeName().equals("SPECID")) {
							continue;
						} else if (attribute.getNodeName().equals("SPECREV")) {
							continue;
						} else {
							ret.put(attribute.getNodeName(), attribute);
						}
					}
				}
			}
		}
		return ret;
	}

	public static Node getChildSpecsNode(Document doc) {
		Node ret = null;

		for (int docIdx = 0, nl = doc.getChildNodes().getLength(); docIdx < nl; docIdx++) {

			Node node = doc.getChildNodes().item(docIdx);
			if (node == null || !node.getNodeName().equalsIgnoreCase("ERFSPEC")) {
				// This is not an ERFSPEC node
				continue;
			}

			if (node.getNodeType() == Node.ELEMENT_NODE) {

				for (int erfChildIdx = 0, nlErfspec = node.getChildNodes().getLength(); erfChildIdx < nlErfspec; erfChildIdx++) {
					Node nodeErfspec = node.getChildNodes().item(erfChildIdx);

					if (nodeErfspec == null || !nodeErfspec.getNodeName().equalsIgnoreCase("ChildSpecs")) {
						continue;
					}

					// Only the first ChildSpecs element under the first ERFSPEC that has one is
					// returned; null when there is none.
					if (nodeErfspec.getNodeType() == Node.ELEMENT_NODE) {
						ret = nodeErfspec;
						return ret;
					}
				}
			}

		}
		return ret;
	}

	public static boolean areAllNodesEqual(Hashtable<String, Node> oldNodes, Hashtable<String, Node> newNodes) {

		// The sizes must match, so every key of newNodes also being in oldNodes means both hold
		// the same key set.
		if (oldNodes.size() != newNodes.size()) {
			return false;
		}

		for (String name : newNodes.keySet()) {

			if (oldNodes.get(name) == null) {
				return false;
			} else {
				// isEqualNode compares the whole subtree, including attributes and whitespace text
				// nodes.
				if (!newNodes.get(name).isEqualNode(oldNodes.get(name))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * This method returns true if there are changes in all nodes of a ERFSPEC
	 * Document besides the ChildSpecs Node<br/>
	 * the following attributes are ignored:
	 * <ul>
	 * <li>ERFID</li>
	 * <li>SOFTWAREVERSION</li>
	 * <li>CREATEDATE</li>
	 * <li>SPECID</li>
	 * <li>SPECREV</li>
	 * </ul>
	 * 
	 * @param docOld
	 * @param docNew
	 * @return true if there are changes
	 */
	public static boolean areChangesWithoutChildSpecs(Document docOld, Document docNew) {
		// Attributes Compare
		if (!areAllNodesEqual(getErfSpecAttributes(docOld), getErfSpecAttributes(docNew))) {
			return true;
		}

		// Nodes compare
		if (!areAllNodesEqual(getErfSpecNodesWithoutChildSpecs(docOld), getErfSpecNodesWithoutChildSpecs(docNew))) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true if the ChildSpecs node is totally different e.g. one
	 * Document contain the Node and the other one not<br/>
	 * or the Nodes are different
	 * 
	 * @param docOld
	 * @param docNew
	 * @return true if the ChildSpecs node is totally different
	 */
	public static boolean areChildSpecsChanged(Document docOld, Document docNew) {
		boolean ret = false;

		Node childSpecsOld = getChildSpecsNode(docOld);
		Node childSpecsNew = getChildSpecsNode(docNew);

		// Missing in one document and present in the other counts as a change; missing in both
		// does not.
		if ((childSpecsOld == null && childSpecsNew != null) || (childSpecsOld != null && childSpecsNew == null) || (childSpecsOld != null && childSpecsNew != null && childSpecsOld.isEqualNode(childSpecsNew) == false)) {
			ret = true;
		}

		return ret;
	}

	public static Node getFirstNode(Document doc) {
		for (int docIdx = 0, nl = doc.getChildNodes().getLength(); docIdx < nl; docIdx++) {
			Node node = doc.getChildNodes().item(docIdx);
			if (node == null || !node.getNodeName().equalsIgnoreCase("ERFSPEC")) {
				continue;
			}

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				return node;
			}
		}
		return null;
	}

	/**
	 * 
	 * This method returns true if there are changes in all nodes of a ERFSPEC
	 * Document<br/>
	 * the following attributes are ignored:
	 * <ul>
	 * <li>ERFID</li>
	 * <li>SOFTWAREVERSION</li>
	 * <li>CREATEDATE</li>
	 * <li>SPECID</li>
	 * <li>SPECREV</li>
	 * </ul>
	 * 
	 * @param docOld
	 * @param docNew
	 * @return true if there are changes
	 */
	public static boolean isErfSpecChanged(Document docOld, Document docNew) {
		// Attributes Compare
		if (!areAllNodesEqual(getErfSpecAttributes(docOld), getErfSpecAttributes(docNew))) {
			return true;
		}

		// Nodes compare
		if (!areAllNodesEqual(getErfSpecNodes(docOld), getErfSpecNodes(docNew))) {
			return true;
		}

		return false;
	}

	public static Node getMainPdListNode(Document doc) {
		Node ret = null;

		for (int docIdx = 0, nl = doc.getChildNodes().getLength(); docIdx < nl; docIdx++) {
			Node node = doc.getChildNodes().item(docIdx);
			if (node == null || !node.getNodeName().equalsIgnoreCase("ERFSPEC")) {
				continue;
			}

			if (node.getNodeType() == Node.ELEMENT_NODE) {

				for (int erfChildIdx = 0, nlErfspec = node.getChildNodes().getLength(); erfChildIdx < nlErfspec; erfChildIdx++) {
					Node nodeErfspec = node.getChildNodes().item(erfChildIdx);

					if (nodeErfspec == null || !nodeErfspec.getNodeName().equalsIgnoreCase("MAINPDLIST")) {
						continue;
					}

					if (nodeErfspec.getNodeType() == Node.ELEMENT_NODE) {
						ret = nodeErfspec;
						return ret;
					}
				}
			}

		}
		return ret;
	}

	/**
	 * Returns true if the MAINPDLIST node is totally different e.g. one
	 * Document contain the Node and the other one not<br/>
	 * or the Nodes are different
	 * 
	 * @param docOld
	 * @param docNew
	 * @return true if the MAINPDLIST node is totally different
	 */
	public static boolean isMainPdListChanged(Document docOld, Document docNew) {
		boolean ret = false;

		Node mainPdListOld = getMainPdListNode(docOld);
		Node mainPdListNew = getMainPdListNode(docNew);

		if ((mainPdListOld == null && mainPdListNew != null) || (mainPdListOld != null && mainPdListNew == null) || (mainPdListOld != null && mainPdListNew != null && mainPdListOld.isEqualNode(mainPdListNew) == false)) {
			ret = true;
		}

		return ret;
	}

	public static Node getListItem(NodeList nodeList, String nodeName) {
		Node node = null;
		if (nodeList != null) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);
				if (node.getNodeName().equals(nodeName)) {
					return node;
				}
			}
		}
		// When there is no match, or the list is null or empty, null is returned.
		return null;
	}

	/**
	 * This method returns a Hashtable with all Nodes of a ERFSPEC Document
	 * besides attributes<br/>
	 * e.g.: ERFIID, MAINPDLIST, PROLOG ...<br/>
	 * The Hashtable key consists of the node name<br/>
	 * The Hashtable value consists of the node
	 * 
	 * @param doc
	 * @return
	 */
	public static Hashtable<String, Node> getErfSpecNodes(Document doc) {
		Hashtable<String, Node> ret = new Hashtable<String, Node>();

		for (int docIdx = 0, nl = doc.getChildNodes().getLength(); docIdx < nl; docIdx++) {
			Node node = doc.getChildNodes().item(docIdx);
			if (node == null || !node.getNodeName().equalsIgnoreCase("ERFSPEC")) {
				continue;
			}

			if (node.getNodeType() == Node.ELEMENT_NODE) {

				for (int erfChildIdx = 0, nlErfspec = node.getChildNodes().getLength(); erfChildIdx < nlErfspec; erfChildIdx++) {
					Node nodeErfspec = node.getChildNodes().item(erfChildIdx);

					if (nodeErfspec == null) {
						continue;
					}

					if (nodeErfspec.getNodeType() == Node.ELEMENT_NODE) {
						ret.put(nodeErfspec.getNodeName(), nodeErfspec);
					}
				}
			}

		}
		return ret;
	}

	/**
	 * Looks for the node {@code REQUEST_LOTCOUNT} in the ERF XML spec and returns it's integer value if set.
	 * @return -1 if the node was not found. 
	 */
	public static int getRequestedLotCount(Document doc) {
		int ret = -1;

		for (int docIdx = 0, nl = doc.getChildNodes().getLength(); docIdx < nl; docIdx++) {
			Node node = doc.getChildNodes().item(docIdx);
			if (node == null || !node.getNodeName().equalsIgnoreCase("ERFSPEC")) {
				continue;
			}

			if (node.getNodeType() == Node.ELEMENT_NODE) {

				for (int erfChildIdx = 0, nlErfspec = node.getChildNodes().getLength(); erfChildIdx < nlErfspec; erfChildIdx++) {
					Node nodeErfspec = node.getChildNodes().item(erfChildIdx);

					if (nodeErfspec == null || !nodeErfspec.getNodeName().equalsIgnoreCase("REQUEST_LOTCOUNT")) {
						continue;
					}

					if (nodeErfspec.getNodeType() == Node.ELEMENT_NODE) {
						if (!Helper.isStrEmpty(nodeErfspec.getTextContent())) {
							// Integer.valueOf throws NumberFormatException for non-numeric text,
							// including surrounding whitespace.
							ret = Integer.valueOf(nodeErfspec.getTextContent());
						}
						// Only the first REQUEST_LOTCOUNT element of each ERFSPEC is read; a later
						// ERFSPEC can overwrite the value.
						break;
					}
				}
			}

		}
		return ret;
	}

	/**
	 * Looks for the node {@code REQUEST_LOTLIST} in the ERF XML spec and returns its comma separated values if set.
	 * @return an empty list if the node was not found or is empty. 
	 */
	public static List<String> getRequestedLotList(Document doc) {
		List<String> ret = new ArrayList<String>();

		for (int docIdx = 0, nl = doc.getChildNodes().getLength(); docIdx < nl; docIdx++) {
			Node node = doc.getChildNodes().item(docIdx);
			if (node == null || !node.getNodeName().equalsIgnoreCase("ERFSPEC")) {
				continue;
			}

			if (node.getNodeType() == Node.ELEMENT_NODE) {

				for (int erfChildIdx = 0, nlErfspec = node.getChildNodes().getLength(); erfChildIdx < nlErfspec; erfChildIdx++) {
					Node nodeErfspec = node.getChildNodes().item(erfChildIdx);

					if (nodeErfspec == null || !nodeErfspec.getNodeName().equalsIgnoreCase("REQUEST_LOTLIST")) {
						continue;
					}

					if (nodeErfspec.getNodeType() == Node.ELEMENT_NODE) {
						if (!Helper.isStrEmpty(nodeErfspec.getTextContent())) {
							// Entries are not trimmed, so "L1, L2" yields " L2". The list returned
							// by Arrays.asList has a fixed size.
							String[] split = nodeErfspec.getTextContent().split(",");
							ret = Arrays.asList(split);
						}
						break;
					}
				}
			}

		}
		return ret;
	}
	
	/**
	 * Returns the number of entries in the {@code REQUEST_LOTLIST} node of the ERF XML spec.
	 * @return 0 if the node was not found. 
	 */
	public static int getRequestedLotListSize(Document doc) {
		return getRequestedLotList(doc).size();
	}

	public static String getPDAttribute(String attributeName, Node pd) {
		String ret = "";
		// Returns "" unless the node is a PD element and has the attribute, so callers never get
		// null here.
		if (pd != null && pd.getNodeName().equalsIgnoreCase("PD") && pd.getNodeType() == Node.ELEMENT_NODE) {
			NamedNodeMap nmAttributesPD = pd.getAttributes();
			if (nmAttributesPD != null) {
				Node nodeAttr = nmAttributesPD.getNamedItem(attributeName);
				if (nodeAttr != null) {
					ret = nodeAttr.getNodeValue();
				}
			}
		}
		return ret;
	}

	/**
	 * This method returns the string value of the attribute <strong>PDID</strong> of the 
	 * node <strong>PD</strong> specified in the ERF xml spec as:
	 * <pre>
	 * <code>
	 * &lt;ERFSPEC&gt;
	 * 	&lt;ChildSpecs&gt;
	 * 		&lt;Spec&gt;
	 * 			&lt;PDELEMENTS&gt;
	 * 				&lt;PD PDID="30000" PRIORITY="10" ID="1"&gt;...&lt;/PD&gt;
	 * 			&lt;/PDELEMENTS&gt;
	 * 		&lt;/Spec&gt;
	 * 	&lt;/ChildSpecs&gt;
	 * &lt;/ERFSPEC&gt;
	 * </code>
	 * </pre>
	 * @param pd an XML node
	 * @return the string value of the PDID attribute
	 */
	public static String getAttributePdId(Node pd) {
		return getPDAttribute("PDID", pd);
	}

	/**
	 * This method returns the string value of the attribute <strong>PD</strong> of the 
	 * node <strong>PD</strong> specified in the ERF xml spec as:
	 * <pre>
	 * <code>
	 * &lt;ERFSPEC&gt;
	 * 	&lt;ChildSpecs&gt;
	 * 		&lt;Spec&gt;
	 * 			&lt;PDELEMENTS&gt;
	 * 				&lt;PD PD="10PL1000" PRIORITY="10" ID="1"&gt;...&lt;/PD&gt;
	 * 			&lt;/PDELEMENTS&gt;
	 * 		&lt;/Spec&gt;
	 * 	&lt;/ChildSpecs&gt;
	 * &lt;/ERFSPEC&gt;
	 * </code>
	 * </pre>
	 * @param pd an XML node
	 * @return the string value of the PD attribute
	 */
	public static String getAttributePd(Node pd) {
		return getPDAttribute("PD", pd);
	}

	public static String getProcessGroup(List<PDUserData> uData) {

		final String UDATA_PROCESSGROUP_NAME = "ProcessGroup";
		String result = null;

		if (uData == null)
			return result;

		for (PDUserData u : uData) {
			if (UDATA_PROCESSGROUP_NAME.equals(u.getName())) {
				// No break, so when several ProcessGroup entries exist the last one wins; null if
				// there are none.
				result = u.getValue();
			}
		}
		return result;
	}

	/**
	 * This method checks if a recipe is missing in SiView
	 * A Pd can have zero or n tools<br>
	 * if no tool string is given this method returns true for a set recipe<br>
	 * in case of n tools this method returns true if one tool is missing<br>
	 * the tool string is comma separated<br>
	 * 
	 * @param toolRecipeName
	 * @param toolIdsAsString
	 * @param pdlistmgr
	 * @return
	 * @throws RemoteException
	 */
	public static boolean toolRecipeMissingInSV(String toolRecipeName, String toolIdsAsString, PDListMgr pdlistmgr) throws RemoteException {
		boolean ret = false;

		String[] toolIds = null;
		if (toolIdsAsString != null) {
			toolIds = toolIdsAsString.split(",");
		}

		// These placeholder recipe names, like a blank one, are never reported as missing.
		if (Helper.isStrBlank(toolRecipeName) || toolRecipeName.equals("perSpec") || toolRecipeName.equals("per Spec") || toolRecipeName.equals("OFFLINE") || toolRecipeName.equals("TBD")) {
			// do nothing if toolRecipeName is not set
		} else {

			if (toolIds != null) {
				for (String toolId : toolIds) {
					// The first tool the lookup reports as "0" means the recipe is missing, and
					// the check stops there.
					if (pdlistmgr.isMachineRecipeToolIdsExistsInSiview(toolRecipeName, toolId).equalsIgnoreCase("0")) {
						ret = true;
						break;
					}
				}
			} else {
				// A recipe that is set but has a null tool string always counts as missing.
				ret = true;
			}

		}

		return ret;
	}

	public static String getTextContentOfPDNode(String nodeName, Node pd) {
		String ret = "";
		if (pd != null) {
			NodeList pdContents = pd.getChildNodes();

			for (int i = 0; i < pdContents.getLength(); i++) {
				Node pdContent = pdContents.item(i);
				String contentName = pdContent.getNodeName();
				// The name comparison is case-sensitive and only direct children are checked;
				// returns "" when none matches.
				if (contentName.equals(nodeName)) {
					ret = pdContent.getTextContent();
					break;
				}
			}
		}
		return ret;
	}

	public static String getInstructionsOfPD(Node pd) {
		return getTextContentOfPDNode("INSTRUCTIONS", pd);
	}

	public static String getEqpRecipeOfPD(Node pd) {
		return getTextContentOfPDNode("EQPRECIPE", pd);
	}

	public static String getEntitiesOfPD(Node pd) {
		return getTextContentOfPDNode("ENTITY", pd);
	}

	public static boolean isSomethingChangedAtPDExcludedSpecialNodes(Node oldPd, Node newPd, ArrayList<String> exclNodenames) {
		boolean ret = false;

		// One null and the other present counts as a change; both null counts as no change.
		if ((newPd != null && oldPd == null) || (newPd == null && oldPd != null)) {
			ret = true;
		} else if (newPd != null && newPd.isEqualNode(oldPd) == false) { // both nodes are available and different

			NodeList newPdContents = newPd.getChildNodes();
			NodeList oldPdContents = oldPd.getChildNodes();

			// A different child count, including whitespace text nodes, counts as a change even if
			// only excluded nodes differ.
			if (newPdContents.getLength() != oldPdContents.getLength()) { // both pds have a different number of subnodes
				ret = true;
			} else {

				for (int i = 0; i < newPdContents.getLength(); i++) {

					Node newPdContent = newPdContents.item(i);
					String contentName = newPdContent.getNodeName();

					if (!exclNodenames.contains(contentName)) {

						String newTextContent = newPdContent.getTextContent();
						// The old value is looked up by name, so child order does not matter, but
						// with repeated names only the first match is compared.
						String oldTextContent = getTextContentOfPDNode(contentName, oldPd);

						if (!newTextContent.equals(oldTextContent)) {
							ret = true;
							break;
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Returns the first PD node of the list whose PD attribute equals the given pdid, or null
	 * 
	 * @param pdid
	 * @param pds
	 * @return
	 */
	public static Node getPDFromList(String pdid, ArrayList<Node> pds) {

		Node ret = null;

		for (Node pd : pds) {
			// getAttributePd returns "" rather than null, so a null pdid never matches and a blank
			// pdid matches PDs without the attribute.
			if (getAttributePd(pd).equals(pdid)) {
				ret = pd;
				break;
			}
		}
		return ret;
	}

	
	/**
	 * Search a specific PD within a list of pds depending on the pdid (from modell)
	 * @param pdlist
	 * @param pdid_intern
	 * @return
	 */
	public static PD findPDWithNode(ArrayList<PD> pdlist, String pdid_intern) {
		// parseInt throws NumberFormatException for null or non-numeric input before the search
		// starts.
		int pdid_intern2 = Integer.parseInt(pdid_intern);
		for (PD pd : pdlist) {
			if (pd.getID() == pdid_intern2) {
				return pd;
			}
		}

		return null;
	}
}
