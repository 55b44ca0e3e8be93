/*
 * Adds six SV-specific buttons in row 1 under the inherited row and enables each from a permission
 * manager check on the first full spec, all blocked while initializing or with no full spec. The
 * update-with-MM button instead follows only the MM setup loaded flag, and its setter re-evaluates
 * all buttons. The recipe setup button also needs a flag that setErfSpec computes from the config
 * manager and the spec before the spec is stored. Both MM buttons can show a lot name in their
 * captions.
 */
package com.jalderia.erfsa.client.gui.buttons;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.util.PanelProgressUtil;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.util.ModelHelper;

import org.apache.commons.lang.StringUtils;

/**
 * SV specific button panel extension for {@link PanelSetupPreparationButtons} <br>
 * <br>
 * 
 */
@SuppressWarnings("serial")
public class PanelSVSetupButtons extends PanelSetupPreparationButtons {

	private static final long serialVersionUID = 1L;

	private boolean mmSetupLoaded = false;
	private boolean showRecipeSetupButton = false;

	private ButtonPanelButton btnGenerateRecipeSetup = new ButtonPanelButton(
			ErfActionType.GENERATE_RECIPE_SETUP);
	private ButtonPanelButton btnGenerateSetup;
	private ButtonPanelButton btnCleanupSetup;
	private ButtonPanelButton btnSetupReport;
	private ButtonPanelButton btnLoadMMSetup;
	private ButtonPanelButton btnUpdateWithMM;

	public PanelSVSetupButtons(ErfsaService service) {
		super(service);

		// Row 1 raises the row count to two, so addButton grows the content height for a second
		// row.
		addButton(btnGenerateRecipeSetup, 0, 1);

		btnGenerateSetup = new ButtonPanelButton(ErfActionType.GENERATE_SETUP);
		addButton(btnGenerateSetup, 1, 1);

		btnCleanupSetup = new ButtonPanelButton(ErfActionType.CLEANUP_SM);
		addButton(btnCleanupSetup, 2, 1);

		btnSetupReport = new ButtonPanelButton(ErfActionType.SETUP_REPORT);
		addButton(btnSetupReport, 3, 1);

		btnLoadMMSetup = new ButtonPanelButton(ErfActionType.LOAD_MMSETUP);
		addButton(btnLoadMMSetup, 4, 1);

		btnUpdateWithMM = new ButtonPanelButton(
				ErfActionType.UPDATE_WITH_MMSETUP);
		btnUpdateWithMM.setEnabled(false);
		addButton(btnUpdateWithMM, 5, 1);
	}

	@Override
	public void setButtonEnabledStates() {

		SerializableErfSpec spec = getErfBag().getFirstSpec();
		boolean initializing = PanelProgressUtil.getInstance()
				.isInitializing();

		// Besides permission, this needs the flag set in setErfSpec for the current spec.
		btnGenerateRecipeSetup.setEnabled(!initializing && showRecipeSetupButton && spec != null
				&& m_service.getPermissionManager()
						.mayGenerateRecipeSetup(spec));

		btnGenerateSetup.setEnabled(!initializing && spec != null

				&& m_service.getPermissionManager().mayGenerateSetup(spec));

		btnCleanupSetup.setEnabled(!initializing && spec != null

				&& m_service.getPermissionManager().mayCleanupSetup(spec));

		btnSetupReport.setEnabled(!initializing && spec != null

				&& m_service.getPermissionManager()
						.mayShowSetupReport(spec));

		btnLoadMMSetup.setEnabled(!initializing && spec != null

				&& m_service.getPermissionManager().mayLoadMMSetup(spec));

		// Depends only on the loaded flag, not on spec or initialization.
		btnUpdateWithMM.setEnabled(mmSetupLoaded);

		// Parent buttons are evaluated after these.
		super.setButtonEnabledStates();
	}

	public boolean isMmSetupLoaded() {
		return mmSetupLoaded;
	}

	public void setMmSetupLoaded(boolean mmSetupLoaded) {
		this.mmSetupLoaded = mmSetupLoaded;
		// Re-evaluating here makes the update-with-MM button follow the flag at once.
		setButtonEnabledStates();
	}
	
	public void addLotNameToButtonCaption(String lotName) {
		
		// For " L7 " the suffix is " [L7]", giving "Load MM Setup [L7]"; null or blank yields the
		// plain caption.
		String suffix = StringUtils.isBlank(lotName) ? "" : " ["
				+ lotName.trim() + "]";
		
		btnLoadMMSetup.setText(ErfActionType.LOAD_MMSETUP.getText() + suffix);
		btnUpdateWithMM.setText(ErfActionType.UPDATE_WITH_MMSETUP.getText() + suffix);
		
		// Captions change width, so all buttons are resized to match again.
		equalizeButtonSizes();
	}
	
	public void resetButtonCaption() {
		// Null gives an empty suffix, restoring the plain captions.
		addLotNameToButtonCaption(null);
	}

	@Override
	public void setErfSpec(SerializableErfSpec erfSpec) {

		// Must run before super.setErfSpec, which calls setButtonEnabledStates; in the other order
		// the recipe button would use the flag of the previous spec.
		this.showRecipeSetupButton = m_service.getConfigManager().isErsAutoLRGenerationEnabled() && ModelHelper.hasERSAutoPD(erfSpec);
		
		super.setErfSpec(erfSpec);
	}

}
