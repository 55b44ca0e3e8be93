/*
 * A wizard card that lets the user choose a static or a dynamic ERF branch and writes the choice
 * into the ERF spec held in the shared binding. The constructor builds the buttons but lays out
 * only the header. onBindingChanged adds the other components and asks the server whether the spec
 * has a grand-child branch; if it does, the card forces static and removes the choice. Each radio
 * click sets the spec's dynamic flag and puts the spec back into the binding. All four navigation
 * hooks return true, so the card never blocks moving on.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

public class BranchTypeCard extends WizardCardPanel implements ActionListener {
	private static final long serialVersionUID = 123L;
	private JLabel headerLabel;
	private JLabel branchTypeLabel;
	private JRadioButton dynamicRadioButton;
	private JRadioButton staticRadioButton;
	private JLabel staticRadioLabel = new JLabel();;
	private JLabel dynamicRadioLabel = new JLabel();;
	private ButtonGroup branchTypeButtonGroup = new ButtonGroup();;

	public BranchTypeCard(String id) {
		super(id);

		headerLabel = new JLabel("select ERF Branch type.");
		branchTypeLabel = new JLabel("");
		staticRadioButton = new JRadioButton("Static Branch ", true);
		staticRadioButton.setActionCommand("Static");
		dynamicRadioButton = new JRadioButton("Dynamic Branch", false);
		dynamicRadioButton.setActionCommand("Dynamic");

		dynamicRadioButton.addActionListener(this);
		staticRadioButton.addActionListener(this);
		// The group makes the two radio buttons mutually exclusive.
		branchTypeButtonGroup.add(staticRadioButton);
		branchTypeButtonGroup.add(dynamicRadioButton);

		// Two columns, with labels right-aligned and buttons left-aligned, and the whole block
		// centered in the panel.
		setLayout(new MigLayout("align 50% 50%",
				"[align right]20pt[align left]",
				"[]20pt[][][][][]20pt[]15pt[]10pt[]20pt[][][]"));

		add(headerLabel, "spanx 2, alignx center, wrap");
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		String buttonClicked = ae.getActionCommand();
		SerializableErfSpec spec = (SerializableErfSpec) getBinding().get(
				BindingConstants.ERF_SPEC);
		// The flag becomes true only for the "Dynamic" command; "Static" or any other command
		// stores false.
		spec.getGeneral().setBranchTypeDynamic("Dynamic".equalsIgnoreCase(buttonClicked));
		getBinding().put(BindingConstants.ERF_SPEC, spec);
	}

	@Override
	protected void onBindingChanged() {
		// Reinitialize the view after binding has changed.
		try {
			ErfsaService erfsaService = (ErfsaService) getBinding().get(
					BindingConstants.ERFSA_SERVICE);
			EMServiceInterface service = erfsaService.getServerInterface();
			SerializableErfSpec spec = (SerializableErfSpec) getBinding().get(
					BindingConstants.ERF_SPEC);
			// Swing removes a component from its current parent before adding it, so repeated
			// binding changes move these components to the end instead of duplicating them.
			this.add(this.branchTypeLabel, "spanx 2, alignx center, wrap");
			this.add(this.staticRadioLabel, "");
			this.add(this.staticRadioButton, "wrap");
			this.add(this.dynamicRadioLabel, "");
			this.add(this.dynamicRadioButton, "wrap");

			// The server is asked using the spec's ID and revision; any exception, including one
			// from a missing binding entry, is logged and leaves the card as built so far.
			boolean isSpecHasGrandChild = service
					.isSpecHasGrandChildBranch(spec.getSpecSystem().getSPECID(), spec.getSpecSystem().getSPECREV());
			if (isSpecHasGrandChild) {
				// A spec with a grand-child branch is always forced to static, even if it was
				// dynamic, and the radio widgets are removed so the user cannot change it.
				spec.getGeneral().setBranchTypeDynamic(false);
				this.branchTypeLabel.setText("Spec has grand child branch, can't be dynamic.");
				this.remove(this.staticRadioLabel);
				this.remove(this.staticRadioButton);
				this.remove(this.dynamicRadioLabel);
				this.remove(this.dynamicRadioButton);
			} else {
				// This restores the radio state from the spec; setSelected fires no ActionEvent,
				// so the spec is not rewritten here.
				if (spec.getGeneral().isBranchTypeDynamic())
					this.dynamicRadioButton.setSelected(true);
				else
					this.staticRadioButton.setSelected(true);
			}
		} catch (Exception e) {
			LoggerFactory.getLogger(BranchTypeCard.class).error(
					e.getMessage(), e);
		}
	}

	@Override
	protected boolean onEnterFromPrevious() {
		return true;
	}

	@Override
	protected boolean onEnterFromNext() {
		return true;
	}

	@Override
	protected boolean onExitToPrevious() {
		return true;
	}

	@Override
	protected boolean onExitToNext() {
		return true;
	}
}
