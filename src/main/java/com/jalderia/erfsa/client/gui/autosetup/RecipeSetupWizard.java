/*
 * Two-step wizard dialog that runs a background task to generate recipe setup CSV data and then
 * shows a card for saving the files. It adds the session user and the configured CSV save and
 * backup locations to the binding map inherited from AbstractWizardDialog, so the cards can read
 * them by key. Closing early, aborting and finishing all hide and dispose the dialog straight away
 * without asking the user, then set the inherited closed or aborted flag.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.erfsa.client.bl.ConfigMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;
import com.jalderia.erfsa.client.gui.workerwizard.WorkerCardPanel;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;

public class RecipeSetupWizard extends AbstractWizardDialog
{
	private static final long serialVersionUID = -5934569599982824212L;

	public RecipeSetupWizard(JComponent parentComponent, ErfsaService erfService,
	        SerializableErfSpec spec)
	{
		super(parentComponent, erfService, spec);
	}

	@Override
	protected String getTitle()
	{
		return "SiView recipe setup generator";
	}

	@Override
	protected void setDialogDimensions()
	{
		SwingHelper.setWindowSize(dialog, 0.7, 0.7);
	}

	@Override
	protected HashMap<String, Object> getBindings()
	{
		HashMap<String, Object> binding = super.getBindings();
		ConfigMgr cfg = this.getService().getConfigManager();
		binding.put("SessionUser", getService().getSessionUser());
		// The locations are added only when configured as non-empty, so a card sees the key
		// missing rather than an empty string.
		if(!Helper.isStrEmpty(cfg.getLocation_CsvSave()))
			binding.put("Location.CsvSave", cfg.getLocation_CsvSave());
		if(!Helper.isStrEmpty(cfg.getLocation_CsvBackup()))
			binding.put("Location.CsvBackup", cfg.getLocation_CsvBackup());

		return binding;
	}

	@Override
	protected List<WizardCardPanel> getWizardCards()
	{
		// Create wizard cards
		List<WizardCardPanel> cards = new ArrayList<WizardCardPanel>();
		// 0) Generator card
		cards.add(new WorkerCardPanel("GeneratorCard", new GenerateRecipeSetupCsvTask()));
		// 1) Save CSV card
		cards.add(new SaveFileCard("SaveFilesCard", false, true));
		return cards;
	}

	@Override
	protected void handleClosingBeforeEnd()
	{
		dialog.setVisible(false);
		dialog.dispose();
		closed = true;
	}

	@Override
	protected boolean handleAbort()
	{
		dialog.setVisible(false);
		dialog.dispose();
		aborted = true;
		// No confirmation is asked, so this always reports the abort as done.
		return aborted;
	}

	@Override
	protected void handleNormalEnd()
	{
		dialog.setVisible(false);
		dialog.dispose();
		closed = true;
	}
}
