/*
 * Wizard dialog that takes an ERF spec through automatic repair, setup compilation, editing,
 * annotation of repaired PDs, CSV generation and saving. It fills the shared binding map with the
 * route-migration flag, the session user, the configured CSV locations, the photolayer module
 * strings and the dummy carrier-category skip flag, which cards and tasks read by key. The repair
 * task is placed before its result card, which reads the result it binds, and the annotation task
 * needs both that result and a GeneratedSetup in the binding. Closing early and aborting each ask
 * for confirmation first. changes2ErfSpec passes the spec to the GeneratedSetup held in the
 * binding.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.erfsa.client.bl.ConfigMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;
import com.jalderia.erfsa.client.gui.workerwizard.WorkerCardPanel;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupWizard extends AbstractWizardDialog {

    private static final long serialVersionUID = -2123293565673798476L;
    private Logger logger = LoggerFactory.getLogger(SetupWizard.class);

    /**
     * Marks if parent route was erf-migrated
     */
    private boolean isRouteMigrated = false;

    public SetupWizard(
            JComponent parent, ErfsaService erfService, SerializableErfSpec spec, boolean isRouteMigrated) {
        super(parent, erfService, spec);
        this.isRouteMigrated = isRouteMigrated;
    }

    @Override
    protected String getTitle() {
        return "SiView setup generator";
    }

    @Override
    protected void setDialogDimensions() {
        SwingHelper.setWindowSize(dialog, 0.9, 0.8);
    }

    @Override
    protected HashMap<String, Object> getBindings() {
        HashMap<String, Object> binding = super.getBindings();
        ConfigMgr cfg = this.getService().getConfigManager();

        // 1) The flag is the indication of the parent route was already erf-migrated
        binding.put("isRouteMigrated", isRouteMigrated);

        // 2) Logged in Session user
        binding.put("SessionUser", getService().getSessionUser());
        // Optional settings are added only when non-empty, so a missing key means the value is not
        // configured.
        if (!Helper.isStrEmpty(cfg.getLocation_CsvSave()))
            binding.put("Location.CsvSave", cfg.getLocation_CsvSave());
        if (!Helper.isStrEmpty(cfg.getLocation_CsvBackup()))
            binding.put("Location.CsvBackup", cfg.getLocation_CsvBackup());

        // 3) Photolayer reference module strings
        if (!Helper.isStrEmpty(cfg.getPhotoLayerMandatoryModules()))
            binding.put("PhotoLayerMandatoryModules", cfg.getPhotoLayerMandatoryModules());
        if (!Helper.isStrEmpty(cfg.getPhotoLayerOptionalModules()))
            binding.put("PhotoLayerOptionalModules", cfg.getPhotoLayerOptionalModules());

        // 4) Flag for skipping the carrier category check of Dummy_Dummies
        binding.put("CarrierCategoryDummySkipCheck", cfg.isCheckDummySkipCarrierCategory());

        return binding;
    }

    @Override
    protected List<WizardCardPanel> getWizardCards() {
        // Configuration is read when the cards are built, so it fixes whether the branch type card
        // is part of this wizard.
        ConfigMgr cfg = this.getService().getConfigManager();

        // Create wizard cards
        List<WizardCardPanel> cards = new ArrayList<>();
        // 0) Start-up Card
        cards.add(new StartUpCard("StartUpCard"));
        // 1) Repair Erf Card
        cards.add(new WorkerCardPanel("RepairErfCard", new RepairErfTask()));
        // 2) Repair Erf Result Card
        cards.add(new RepairErfResultCard("RepairErfResultCard"));
        // 3) Compiler Card
        cards.add(new WorkerCardPanel("CompilerCard", new CompileSetupTask()));
        // 4) Editor card
        cards.add(new EditorCard("EditorCard"));
        // 5) Branch Type Card
        if (cfg.enableErfDynamicBranch()) {
            // When dynamic branches are off, the list holds eight cards instead of nine, and the
            // indices in the numbered comments below shift down by one.
            cards.add(new BranchTypeCard("BranchTypeCard"));
        }
        // 6) Enrich annotations for repaired Erf
        cards.add(new WorkerCardPanel("RepairErfAnnotationCard", new RepairErfAnnotationTask()));
        // 7) Generator card
        cards.add(new WorkerCardPanel("GeneratorCard", new BuildCsvOutputTask()));
        // 8) Save card
        cards.add(new SaveFileCard("SaveFilesCard"));

        return cards;
    }

    @Override
    protected void handleClosingBeforeEnd() {
        String yes = "YES,Save, Bye";
        String no = "NO, Stay";
        int res = JOptionPane.showOptionDialog(dialog,
                "Are you sure you want to close the setup wizard\nand save possibly changes to Erf?",
                "Close and save to Erf?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                new String[] { yes, no }, yes);

        // The dialog closes only on an explicit YES; choosing NO or dismissing the question leaves
        // the wizard open and closed unchanged.
        if (res == JOptionPane.YES_OPTION) {
            dialog.setVisible(false);
            dialog.dispose();
            closed = true;
        }
    }

    @Override
    protected boolean handleAbort() {
        String yes = "YES, Bye";
        String no = "NO, Stay";
        int res = JOptionPane.showOptionDialog(dialog,
                "Are you sure you want to abort the setup wizard\n" +
                        "WITHOUT possibly changes to Erf?",
                "Abort Wizard?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                new String[] { yes, no }, yes);

        // aborted is set only here on YES, so a declined abort leaves the returned flag as it was.
        if (res == JOptionPane.YES_OPTION) {
            dialog.setVisible(false);
            dialog.dispose();
            aborted = true;
        }

        return aborted;
    }

    @Override
    protected void handleNormalEnd() {
        // The message dialog is modal, so the wizard is disposed only after the user acknowledges
        // it.
        JOptionPane.showMessageDialog(dialog, "Thanks for using the EMS setup wizard", "Finished",
                JOptionPane.INFORMATION_MESSAGE);
        dialog.setVisible(false);
        dialog.dispose();
        closed = true;
    }

    public void changes2ErfSpec() {
        // The setup is read from the wizard's binding when this is called, so it has an effect
        // only once a GeneratedSetup has been placed there; otherwise an error is logged and the
        // spec is left as it is.
        GeneratedSetup setup = (GeneratedSetup) wizard.getBinding().get("GeneratedSetup");
        if (setup == null) {
            logger.error("GeneratedSetup was null.");
            return;
        }
        setup.changes2ErfSpec(spec);
    }
}
