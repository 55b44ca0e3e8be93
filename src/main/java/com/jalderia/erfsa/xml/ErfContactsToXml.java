package com.jalderia.erfsa.xml;

import com.jalderia.erfsa.serializables.erfspec.SerializableContactList;

import org.jdom.Element;

/**
 * This is the helper class to serialize the ERF contact list to a XML file
 */
public class ErfContactsToXml
{
	// contact attribute and elements
	private static final String CONTACTS = "CONTACTS";
	/**
	 * Element and attribute names used in the written XML.
	 */
	private static final String CONTACT = "CONTACT";
	private static final String MODULE = "MODULE";
	private static final String CONTACTNAME = "CONTACTNAME";

    /**
     * This method is used to create a element
     * @return contactsElement  returns the element for contacts
     */
	protected static Element getElement(SerializableContactList contactlist)
	{
		// An empty contact list gives an empty CONTACTS element.
		Element contactsElement = new Element(CONTACTS);
		for ( int i = 0; i < contactlist.getContactCount(); i++ ) {
			Element contactElement = new Element(CONTACT);
			// JDOM throws on a null attribute value or on illegal XML characters, so module and
			// contact name must be non-null and valid.
			contactElement.setAttribute(MODULE, contactlist.getContact(i).m_sModule);
			contactElement.setAttribute(CONTACTNAME, contactlist.getContact(i).m_sContactName);

			contactsElement.addContent(contactElement);
		}

		return contactsElement;

	}

}
