/*
 * Edits two free-text fields, the description and the reason, in word-wrapping monospaced text
 * areas stacked under their labels. set copies a SerializableDetails into the areas and get builds
 * a new one from their trimmed text; there is no per-record state, so setToNew and setSavedOk do
 * nothing.
 */
package com.jalderia.erfsa.client.gui.panelspecedit;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.serializables.erfspec.SerializableDetails;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.Serializable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Description of Erf and reason for ERF
 * 
 */
public class PanelDetails extends PanelSpecEditSub {

	/**
	 * Both areas start with N/A at 8 rows by 70 columns, so an untouched panel returns N/A from
	 * get.
	 */
	private JTextArea m_textAreaDesc = UIFactory
			.createGeneralPurposeTextArea(new JTextArea("N/A", 8, 70));

	private JTextArea m_textAreaReas = UIFactory
			.createGeneralPurposeTextArea(new JTextArea("N/A", 8, 70));

	public PanelDetails(ErfsaService service) {
		super(service, new BorderLayout());
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void set(Serializable ssp) {
		if (ssp instanceof SerializableDetails) {
			set((SerializableDetails) ssp);
		}
	}

	private void set(SerializableDetails sd) {
		this.setErfDetailText(sd.getErfDescription());
		this.setErfReasonText(sd.getErfReason());
	}

	public Serializable get() {
		return getDetails();
	}

	private SerializableDetails getDetails() {
		SerializableDetails sd = new SerializableDetails();
		sd.setErfDescription(getDescription());
		sd.setErfReason(getReason());
		return sd;
	}

	public void setToNew() {
		// nothing
	}

	public void setSavedOk() {
		// nothing
	}

	private void jbInit() throws Exception {
		// Style 0 is Font.PLAIN.
		m_textAreaDesc.setFont(new Font("Monospaced", 0, 12));
		m_textAreaReas.setFont(new Font("Monospaced", 0, 12));

		// Wrapping at word boundaries means long text needs only vertical scrolling.
		m_textAreaDesc.setLineWrap(true);
		m_textAreaDesc.setWrapStyleWord(true);

		m_textAreaReas.setLineWrap(true);
		m_textAreaReas.setWrapStyleWord(true);

		JScrollPane areaScrollPane1 = new JScrollPane(m_textAreaDesc);
		areaScrollPane1
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		JScrollPane areaScrollPane2 = new JScrollPane(m_textAreaReas);
		areaScrollPane2
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		Box bx = new Box(BoxLayout.Y_AXIS);
		JPanel pLbl1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pLbl1.add(new JLabel("Description Of Erf"));
		bx.add(pLbl1);
		bx.add(areaScrollPane1);

		JPanel pLbl2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pLbl2.add(new JLabel("Reason For Erf"));
		bx.add(pLbl2);
		bx.add(areaScrollPane2);

		// The FlowLayout of this wrapper keeps the box at its preferred size instead of stretching
		// it; the outer scroll pane scrolls it when the panel is smaller.
		JPanel p = new JPanel();
		p.add(bx);

		this.add(new JScrollPane(p), BorderLayout.CENTER);
	}

	private void setErfReasonText(String reasonText) {
		m_textAreaReas.setText(reasonText);
	}

	private void setErfDetailText(String detailText) {
		m_textAreaDesc.setText(detailText);
	}

	/**
	 * Returns the trimmed text, so leading and trailing blank lines are not stored; the N/A
	 * default applies only if getText returns null.
	 */
	private String getDescription() {

		String descriptionText = "N/A";

		if (m_textAreaDesc.getText() != null) {
			descriptionText = m_textAreaDesc.getText().trim();
		}

		return descriptionText;
	}

	private String getReason() {

		String reasonText = "N/A";

		if (m_textAreaReas.getText() != null) {
			reasonText = m_textAreaReas.getText().trim();
		}

		return reasonText;
	}
}
