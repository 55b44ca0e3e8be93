/*
 * Shows the results of checking an ERF spec as a tab with two layered cards. One card holds a
 * large "no errors" label and a Validate button. The other stacks the approval and submit issue
 * tables above a Revalidate button. Both buttons start a SwingWorker that takes the form data from
 * the parent panel, runs the service's submit validation off the event thread, then loads the
 * result into the submit table. Every change to either table's data must be followed by flipCards,
 * which picks the card and hides empty sections.
 */
package com.jalderia.erfsa.client.gui.panelspecedit;

import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.validation.JTableValidationItems;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.ValidationResult;
import com.jalderia.erfsa.serializables.erfspec.ValidationResultList;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXPanel;
import org.slf4j.LoggerFactory;

public class PanelValidation extends PanelSpecEditSub {

	private static final long serialVersionUID = -2063695109759996224L;

	public static final String TITLE = "Validation";
	/**
	 * These card names are used both to register the cards and to show them, and flipCards
	 * compares the chosen name by reference, so it must always be one of these two constants.
	 */
	private static final String ERROR = "ERROR";
	private static final String NOERROR = "NOERROR";

	private JButton btnValidate = new JButton("Validate ERF Spec");
	private JButton btnRevalidate = new JButton("Revalidate ERF Spec");
	private JLabel lblNoValidationErrors = new JLabel("No validation errors recorded.");
	private JPanel pnlContent = new JPanel(new CardLayout());
	/**
	 * Filled by the Validate and Revalidate buttons, by set() and by updateModelDataForSubmit.
	 */
	private JTableValidationItems tblValidationItemsSubmit = new JTableValidationItems();
	/**
	 * Only updateModelDataForApproval fills this table.
	 */
	private JTableValidationItems tblValidationItemsApproval = new JTableValidationItems();
	/**
	 * Supplies the form data that is validated, the progress display and tab switching.
	 */
	private PanelSpecEditPanel parentPanel;
	private JLabel lblValidationItemsSubmit = new JLabel("Submit issues: ");
	private JLabel lblValidationItemsApproval = new JLabel("Approval issues: ");

	public PanelValidation(ErfsaService service, PanelSpecEditPanel parentPanel) {
		super(service);

		this.parentPanel = parentPanel;

		initializeComponents();

		initializeLayout();
	}

	private void initializeComponents() {
		btnValidate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				validationButtonAction(e);
			}
		});

		btnRevalidate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				validationButtonAction(e);
			}
		});

		lblNoValidationErrors.setHorizontalAlignment(SwingConstants.CENTER);
		lblNoValidationErrors.setVerticalAlignment(SwingConstants.CENTER);
		lblNoValidationErrors.setFont(lblNoValidationErrors.getFont().deriveFont((float) 40));
		lblNoValidationErrors.setForeground(Color.GREEN.darker());

		btnValidate.setFont(btnValidate.getFont().deriveFont((float) 20));
		btnValidate.setMargin(new Insets(15, 30, 15, 30));

		// The guide URL and admin flag are read once, at construction, and both tables get the
		// same values, so a later role change in the session is not reflected.
		String tsgUrl = m_service.getConfigManager().getTroubleshootingGuideUrl();
		boolean isErfAdmin = m_service.getSessionUser().getRoles().contains("ERF_ADMIN");
		tblValidationItemsSubmit.setTroubleshootingGuideUrl(tsgUrl);
		tblValidationItemsSubmit.setAdminMode(isErfAdmin);
		tblValidationItemsApproval.setTroubleshootingGuideUrl(tsgUrl);
		tblValidationItemsApproval.setAdminMode(isErfAdmin);

		lblValidationItemsSubmit.setFont(lblValidationItemsSubmit.getFont().deriveFont(Font.BOLD));
		lblValidationItemsApproval.setFont(lblValidationItemsApproval.getFont().deriveFont(Font.BOLD));
	}

	private void initializeLayout() {
		setLayout(new BorderLayout());

		JPanel noErrorPanel = new JPanel(new BorderLayout());

		JPanel noErrorContentPanel = new JPanel();

		BoxLayout boxLayout = new BoxLayout(noErrorContentPanel, BoxLayout.Y_AXIS);

		noErrorContentPanel.setLayout(boxLayout);

		// Glue above and below the label and button keeps them vertically centred in the card.
		noErrorContentPanel.add(Box.createVerticalGlue());

		lblNoValidationErrors.setAlignmentX(Component.CENTER_ALIGNMENT);
		noErrorContentPanel.add(lblNoValidationErrors);

		noErrorContentPanel.add(Box.createVerticalStrut(20));

		btnValidate.setAlignmentX(Component.CENTER_ALIGNMENT);
		noErrorContentPanel.add(btnValidate);

		noErrorContentPanel.add(Box.createVerticalGlue());

		noErrorPanel.add(noErrorContentPanel, BorderLayout.CENTER);

		pnlContent.add(NOERROR, noErrorPanel);

		JPanel errorPanel = new JPanel(new BorderLayout());

		// flowy stacks the four components in one filling column, and the grow row constraints let
		// the two tables take the spare height. hidemode 3 makes hidden components take no space,
		// so hiding a pair in flipCards collapses its rows.
		JXPanel panelTableStack = new JXPanel(new MigLayout("flowy, hidemode 3", "[grow,fill]", "[][grow][][grow]"));

		// Tracking the viewport width keeps the stack as wide as the scroll pane, so it scrolls
		// vertically only.
		panelTableStack.setScrollableTracksViewportWidth(true);
		panelTableStack.add(lblValidationItemsApproval, "");
		panelTableStack.add(tblValidationItemsApproval, "");
		panelTableStack.add(lblValidationItemsSubmit, "");
		panelTableStack.add(tblValidationItemsSubmit, "");

		JScrollPane scrValidationItems = new JScrollPane(panelTableStack);

		errorPanel.add(scrValidationItems, BorderLayout.CENTER);

		JPanel actionPanel = new JPanel();
		actionPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		actionPanel.add(btnRevalidate);

		errorPanel.add(actionPanel, BorderLayout.SOUTH);

		pnlContent.add(ERROR, errorPanel);

		add(pnlContent, BorderLayout.CENTER);

		// Both tables are still empty here, so the no-error card is shown first.
		flipCards();
	}

	private void flipCards() {

		// The check only passes when both tables are empty; for example, 0 submit items and 2
		// approval items selects the ERROR card.
		boolean validationOK = tblValidationItemsSubmit.getModelData().isEmpty() && tblValidationItemsApproval.getModelData().isEmpty();

		String cardToShow = validationOK ? NOERROR : ERROR;

		if (cardToShow == ERROR) {
			// if only on table has validation errors hide the other and the header
			boolean isAppovalVisible = !tblValidationItemsApproval.getModelData().isEmpty();
			boolean isSubmitVisible = !tblValidationItemsSubmit.getModelData().isEmpty();

			lblValidationItemsApproval.setVisible(isAppovalVisible);
			tblValidationItemsApproval.setVisible(isAppovalVisible);
			// The submit header appears only when the approval section is also shown. With
			// approval empty and 3 submit items, both approval components and the submit label are
			// hidden and only the submit table stays visible.
			lblValidationItemsSubmit.setVisible(isSubmitVisible && isAppovalVisible);
			tblValidationItemsSubmit.setVisible(isSubmitVisible);
		}

		((CardLayout) pnlContent.getLayout()).show(pnlContent, cardToShow);
	}

	@Override
	public ValidationResultList get() {
		// Only the submit results are returned; approval results are read through
		// getModelDataForApproval.
		return getModelDataForSubmit();
	}

	public ValidationResultList getModelDataForSubmit() {
		List<ValidationResult> modelData = tblValidationItemsSubmit.getModelData();
		return new ValidationResultList(modelData);
	}

	public ValidationResultList getModelDataForApproval() {
		List<ValidationResult> modelData = tblValidationItemsApproval.getModelData();
		return new ValidationResultList(modelData);
	}

	@Override
	public void set(final Serializable value) {
		// Null or any other type is ignored without any change to the panel.
		if (value != null && value instanceof ValidationResultList) {

			// invokeAndWait makes the caller block until the table is replaced and the card
			// flipped on the event thread.
			SwingHelper.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					internalSet(value);
				}

			});

		}
	}

	private void internalSet(Serializable value) {
		// The cast relies on ValidationResultList being a List of ValidationResult; only the
		// submit table is replaced, and the approval table keeps its content.
		List<ValidationResult> newItems = (ValidationResultList) value;

		tblValidationItemsSubmit.setModelData(newItems);

		flipCards();
	}

	@Override
	public void setSavedOk() {
		// not needed at the moment

	}

	@Override
	public void setToNew() {
		// not needed at the moment

	}

	/**
	 * The validation worker's done() calls this on the event thread with the fresh results.
	 */
	public void updateModelDataForSubmit(List<ValidationResultItem> validationResult) {
		tblValidationItemsSubmit.updateModelData(validationResult);
		flipCards();
	}

	public void updateModelDataForApproval(List<ValidationResultItem> validationResult) {
		tblValidationItemsApproval.updateModelData(validationResult);
		flipCards();
	}

	public void moveTabToForeground() {
		parentPanel.moveTabToForeground(PanelValidation.TITLE);
	}

	private void validationButtonAction(ActionEvent e) {

		// The progress display is shown before the worker starts and is hidden in done(), whatever
		// the outcome.
		parentPanel.displayProgress("Validating ERF Spec");

		// NOTE: Background thread!!
		SwingWorker<List<ValidationResultItem>, Void> worker = new SwingWorker<List<ValidationResultItem>, Void>() {

			@Override
			protected List<ValidationResultItem> doInBackground() throws Exception {
				// Both the form read and the service call run on the worker thread, not the event
				// thread.
				SerializableErfSpec erfSpec = parentPanel.getFormToData();
				List<ValidationResultItem> result = m_service.getSpecManager().validateErfSpecOnSubmit(erfSpec);
				return result;
			}

			@Override
			protected void done() {
				try {
					// get() rethrows a failure from doInBackground wrapped in an
					// ExecutionException; it is logged and the submit table is left as it was.
					updateModelDataForSubmit(get());
				} catch (Exception e) {
					LoggerFactory.getLogger(PanelValidation.class).error("validationButtonAction", e);
					return;
				} finally {
					// finally runs even after the return in the catch, so the progress display is
					// hidden on success and on failure.
					parentPanel.hideProgress();
				}

			}
		};
		worker.execute();
	}
}
