package com.jalderia.erfsa.client.gui;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;

/**
 * Label to display Spec system data (specId / specrev)
 * 
 * 
 */
public class LabelSpecIdRev extends LabelErfHeader {
	private static final long serialVersionUID = 1L;

	/**
	 * Label to display ErfSPEC system data (SPECID / SPECREV)
	 * 
	 * @param service
	 * @param s
	 */
	public LabelSpecIdRev(ErfsaService service, String s) {
		super(service, s);
	}

	/**
	 * Set value to SPECID / SPECREV
	 * 
	 * @param ss
	 *            ErfSpec system data to display
	 */
	public void set(SerializableSpecSystem ss) {
		// No spec system or no spec ID clears the label to an empty text.
		String s = "";
		if (ss != null && ss.hasSpecId()) {
			s += ss.getSPECID();
			// The revision and its "/" are added only when the revision is not empty, e.g.
			// "ID/REV" or just "ID".
			if (ss.getSPECREV() != null && ss.getSPECREV().length() > 0) {
				s += "/" + ss.getSPECREV();
			}
		}
		setText(s);
	}
}
