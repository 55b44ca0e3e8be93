package com.jalderia.erfsa.client.gui.recipe;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.recipe.ModuleRecipeSetupList;
import com.jalderia.erfsa.client.bl.recipe.RecipeCheckList;
import com.jalderia.erfsa.client.bl.recipe.RecipeSpecService;
import com.jalderia.erfsa.util.Helper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The "Recipe Check" tab of an RMS module: the recipes of the module's non-standard PDs as the
 * server generates them (names by the naming rules) and the result of checking them against the
 * recipes that exist.
 */
public class PanelRecipeCheck extends JPanel {
	private static final long serialVersionUID = 1L;
	private Logger logger = LoggerFactory.getLogger(PanelRecipeCheck.class);

	private ErfsaService service;
	private RecipeSpecService rsService;
	private String moduleName;
	private RecipeCheckList checkList;

	private RecipeCheckTable table = new RecipeCheckTable();
	private JLabel lblStatus = new JLabel(" ");
	private JButton btnGenerate = new JButton("Generate");
	private JButton btnCheck = new JButton("Check");
	private JButton btnNamingRules = new JButton("Naming rules");

	public PanelRecipeCheck(LayoutManager layout, ErfsaService service, RecipeSpecService rsService, String moduleName) {
		super(layout);
		this.service = service;
		this.rsService = rsService;
		this.moduleName = moduleName;

		btnGenerate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty status leaves a blank status line after generating.
				performGenerate("");
			}
		});
		btnCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String result = performCheck();
				// Any non-empty report counts as failed, including the message of a call that
				// could not be executed.
				lblStatus.setText(Helper.isStrEmpty(result) ? "Recipe check passed." : "Recipe check failed.");
			}
		});
		btnNamingRules.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showNamingRules();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(btnGenerate);
		buttons.add(btnCheck);
		buttons.add(btnNamingRules);
		buttons.add(lblStatus);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Builds the check list from the module's recipe setups; true if there is anything to check.
	 */
	public boolean initCheckData(ModuleRecipeSetupList recipeSetupList) {
		// Replaces the previous check list. The name space setting is read from the configuration
		// on every call.
		checkList = new RecipeCheckList(recipeSetupList, moduleName, service.getConfigManager().shouldGenerateRecipeNameSpace());
		table.setData(checkList);
		// False when there is nothing to check; the empty list is still kept and shown.
		return checkList.size() > 0;
	}

	public RecipeCheckList getRecipeCheckList() {
		return checkList;
	}

	/**
	 * Lets the server generate the recipe names of the check list; the text is shown as status.
	 */
	public void performGenerate(String status) {
		// Nothing to do before initCheckData.
		if (checkList == null) {
			return;
		}
		try {
			// The server returns a new list. The reference is replaced, so getRecipeCheckList
			// gives the generated one afterwards.
			checkList = rsService.recipeCheckGenerate(checkList);
			table.setData(checkList);
			// A blank instead of an empty text keeps the label's height.
			lblStatus.setText(Helper.isStrEmpty(status) ? " " : status);
		} catch (Exception e) {
			logger.error("performGenerate", e);
			// Errors are shown, not thrown; list and table keep their state from before the call.
			JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(e.getClass(), e.getMessage()), "Generate recipes",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Lets the server check the recipes of the check list; returns the report of the failed
	 * checks, "" if all passed.
	 */
	public String performCheck() {
		if (checkList == null) {
			// No list gives an empty report, which callers take as passed.
			return "";
		}
		try {
			checkList = rsService.recipeCheckExecute(checkList);
		} catch (Exception e) {
			logger.error("performCheck", e);
			// A failed call gives a non-empty report, so it counts as a failed check; the table
			// keeps the earlier results.
			return "The recipe check could not be executed: " + Helper.getExceptionMessage(e.getClass(), e.getMessage());
		}
		table.setData(checkList);
		StringBuffer report = new StringBuffer();
		// The report lists the per-recipe lines first and the list's error text after them.
		fillCheckReport(report);
		if (checkList.hasError()) {
			report.append(checkList.getErrors());
		}
		return report.toString();
	}

	public void fillCheckReport(StringBuffer reportBuf) {
		if (checkList != null) {
			checkList.fillCheckReport(reportBuf);
		}
	}

	/**
	 * Shows the server's sample rows, one per kind of recipe, with the names the naming rules give.
	 */
	private void showNamingRules() {
		try {
			RecipeCheckTable samples = new RecipeCheckTable();
			samples.setData(rsService.listGenerateRecipeCheck(moduleName));
			JScrollPane scroll = new JScrollPane(samples);
			// A fixed size keeps the dialog from growing with the number of sample rows.
			scroll.setPreferredSize(new java.awt.Dimension(900, 250));
			JOptionPane.showMessageDialog(this, scroll, "Recipe naming rules of " + moduleName, JOptionPane.PLAIN_MESSAGE);
		} catch (Exception e) {
			logger.error("showNamingRules", e);
			JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(e.getClass(), e.getMessage()), "Recipe naming rules",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Drops the references to data and services when the panel is discarded.
	 */
	public void detachReferences() {
		// Child components are removed too. initCheckData needs service, so it must not be called
		// after this.
		removeAll();
		checkList = null;
		service = null;
		rsService = null;
	}
}
