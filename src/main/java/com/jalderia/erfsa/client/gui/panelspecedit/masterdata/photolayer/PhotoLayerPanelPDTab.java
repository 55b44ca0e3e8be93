/*
 * Per-PD panel tab for choosing a non-standard ERF photo layer and reticle ID. setData fills the
 * labels and fields from the PD and from a name-to-photo-layer map fetched from the server for the
 * selected main PD; the map is cached until that main PD changes. getData writes the fields back
 * and stores blanks as null. The NON Standard checkbox gates the other controls: unchecking it
 * resets the ERF layer to the standard one and clears the reticle ID, and while it is selected a
 * processing-type change is reported as not allowed.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.photolayer;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AbstractMasterDataPanelPDTab;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.ProcessingTypeChangeEvent;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.util.Helper;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

public class PhotoLayerPanelPDTab extends AbstractMasterDataPanelPDTab {
	private static final long serialVersionUID = -6347790403498686760L;
	private static final String TITLE = "PhotoLayer";

	private String mainpd;
	private Map<String, String> photoLayers = new HashMap<>();
	private JLabel lblStdPhotoLayer = new JLabel();
	private JLabel lblErfId = new JLabel();
	private JLabel lblBranch = new JLabel();
	private JTextField txtErfPhotoLayer = UIFactory.createIdTextField(54);
	private JTextField txtReticleId = UIFactory.createIdTextField(64);
	private JCheckBox chkNonStd = new JCheckBox("NON Standard PhotoLayer");

	public PhotoLayerPanelPDTab() {
		initComponents();
	}

	private void initComponents() {
		setLayout(new MigLayout("fill", "[]50[][][][][grow]", "[]30[]30[][][grow]"));
		lblStdPhotoLayer.setFont(lblStdPhotoLayer.getFont().deriveFont(Font.BOLD, 14f));
		add(chkNonStd, "span 5, wrap");
		add(new JLabel("Standard PhotoLayer"), "span 3");
		add(lblStdPhotoLayer, "wrap");
		add(new JLabel("ERF PhotoLayer"));
		add(lblErfId);
		add(new JLabel("-"));
		add(txtErfPhotoLayer, "wmin 200, wmax 200");
		add(new JLabel("-"));
		add(lblBranch, "wrap");
		add(new JLabel("Reticle ID"), "span 3");
		add(txtReticleId, "wmin 200, wmax 200, wrap");

		chkNonStd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!chkNonStd.isSelected()) {
					if (pd == null)
						txtErfPhotoLayer.setText(null);
					else
						txtErfPhotoLayer.setText(photoLayers.get(pd.getNamePD()));
					txtReticleId.setText(null);
				}
				setInputControls();
			}
		});
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public void setData(PDListMgr mgr, PD pd) {
		this.mgr = mgr;
		this.pd = pd;

		// A PD on the main flow is treated like no PD: every field is blanked and the checkbox is
		// cleared.
		if (pd == null || pd.isAtMainFlow()) {
			txtErfPhotoLayer.setText(null);
			txtReticleId.setText(null);
			lblErfId.setText("ERFID");
			lblBranch.setText("BRANCH");
			lblStdPhotoLayer.setText(null);
			chkNonStd.setSelected(false);
		} else {
			// loadPhotoLayerData updates mainpd only once the map has loaded, since it skips the
			// call when mainpd already matches.
			String mainpdID = splittingService.getSelectedMainPD();
			loadPhotoLayerData(mainpdID);
			txtErfPhotoLayer.setText(pd.getPhotoLayer());
			txtReticleId.setText(pd.getReticleId());

			String specid = splittingService.getSpecId();
			// With a blank spec ID, the ERF ID and branch labels keep their previous text. The
			// branch is the lot name of the PD's grandparent.
			if (!Helper.isStrBlank(specid)) {
				lblErfId.setText(specid);
				lblBranch.setText(pd.getParent().getParent().getLotname());
			}
			lblStdPhotoLayer.setText(photoLayers.get(pd.getNamePD()));
			chkNonStd.setSelected(pd.isNonStandardPhotoLayer());
		}
	}

	@Override
	public void getData() {
		if (pd == null)
			return;

		String photoLayer = txtErfPhotoLayer.getText();
		String reticleId = txtReticleId.getText();
		pd.setPhotoLayer(StringUtils.isBlank(photoLayer) ? null : photoLayer);
		pd.setReticleId(StringUtils.isBlank(reticleId) ? null : reticleId);

		pd.setNonStandardPhotoLayer(chkNonStd.isSelected());
	}

	@Override
	public void setInputControls() {
		// isEditable returns false for a null PD before isProcessedStandard is reached, so pd is
		// never dereferenced when it is null.
		boolean enabled = isEditable(pd) && !pd.isProcessedStandard();
		setInputControls(enabled);
	}

	@Override
	public void processingTypeChanged(ProcessingTypeChangeEvent e) {
		// Fields are reset only when the type actually changes. Type 0 restores the standard layer
		// and clears the reticle ID and the checkbox. The checkbox is enabled only for type 1 on
		// an editable PD.
		if (e.getProcessingType() != e.getPrevProcessingType()) {
			// if Standard process was selected we need to fill data
			if (0 == e.getProcessingType()) {
				txtErfPhotoLayer.setText(pd == null ? null : photoLayers.get(pd.getNamePD()));
				txtReticleId.setText(null);
				chkNonStd.setSelected(false);
			}
		}
		boolean enabled = isEditable(pd) && 1 == e.getProcessingType();
		setInputControls(enabled);
	}

	@Override
	public boolean onProcessingTypeWillChange(ProcessingTypeChangeEvent e) {
		// Returns false while non-standard is selected, so a pending processing-type change is
		// reported as not allowed.
		return !chkNonStd.isSelected();
	}

	@Override
	public boolean hasNonStdSettings() {
		return chkNonStd.isSelected();
	}

	private void setInputControls(boolean enabled) {
		// First, every child control, including the checkbox, is enabled only if the checkbox is
		// selected. The next line then sets the checkbox itself from the given flag.
		for (Component c : getComponents())
			c.setEnabled(chkNonStd.isSelected());

		chkNonStd.setEnabled(enabled);
		updateTabTitle();
	}

	private boolean isEditable(PD pd) {
		// A PD is editable only if it is a process-type PD off the main flow whose module name
		// starts with "LIT".
		return pd != null && !pd.isAtMainFlow() && pd.isPDTypeProcess() && pd.getModule() != null
				&& pd.getModule().startsWith("LIT");
	}

	/**
	 * load the photo layer map from server interface
	 * 
	 * @param mainpdID
	 */
	private void loadPhotoLayerData(String mainpdID) {
		// Skips the fetch when a map exists and the main PD matches. On a RemoteException the map
		// becomes empty and mainpd is cleared, so the next call fetches again.
		if (photoLayers != null && mainpd != null && mainpd.equals(mainpdID))
			return;

		try {
			photoLayers = service.getServerInterface().getPhotoLayer(mainpdID);
			mainpd = mainpdID;
		} catch (RemoteException e) {
			photoLayers = new HashMap<>();
			mainpd = null;
			LoggerFactory.getLogger(PhotoLayerPanelPDTab.class).error("PhotoLayerPanelPDTab", e);
		}
	}
}
