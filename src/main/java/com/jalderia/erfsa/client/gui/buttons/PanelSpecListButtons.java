/*
 * Shows one row of nine buttons for the spec list, enabling them from the short specs selected in
 * the bag and from permission checks. States are not driven by events here; they are recomputed
 * when setButtonEnabledStates or setFilterButtonHighlightState is called. The filter button is
 * enabled only while a FilteredListPanel is attached. When that filter is not in its initial
 * state, the button is highlighted and given a tooltip.
 */
package com.jalderia.erfsa.client.gui.buttons;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.lists.FilteredListPanel;
import com.jalderia.erfsa.serializables.ErfSpecShort;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.border.Border;

public class PanelSpecListButtons extends AbstractButtonPanel {

  private static final long serialVersionUID = 1L;

  private static final String FILTER_RED_BORDER_TOOLTIP = "Records restricted by filter";

  private ButtonPanelButton btnFilter;
  private ButtonPanelButton btnNewSpec;
  private ButtonPanelButton btnCopy;
  private ButtonPanelButton btnDelete;
  private ButtonPanelButton btnEdit;
  private ButtonPanelButton btnSetup;
  private ButtonPanelButton btnLotAttach;
  private ButtonPanelButton btnView;
  private ButtonPanelButton btnDiff;

  /**
   * Stays null until a FilteredListPanel is handed to setFilterButtonHighlightState. While it is
   * null, the Filter button is disabled.
   */
  private FilteredListPanel filteredListPanel = null;

  /**
   * The filter button's border and background are captured right after it is created.
   */
  private Border filterButtonBorder;
  private Color filterButtonBackground;

  public PanelSpecListButtons(ErfsaService service) {
    super(service);



    btnFilter = new ButtonPanelButton(ErfActionType.FILTER, false);
    addButton(btnFilter, 0, 0);
    btnNewSpec = new ButtonPanelButton(ErfActionType.NEW_SPEC);
    addButton(btnNewSpec, 1, 0);
    btnCopy = new ButtonPanelButton(ErfActionType.COPY);
    addButton(btnCopy, 2, 0);
    btnDelete = new ButtonPanelButton(ErfActionType.DELETE);
    addButton(btnDelete, 3, 0);
    btnEdit = new ButtonPanelButton(ErfActionType.EDIT_DETAILS);
    addButton(btnEdit, 4, 0);
    btnSetup = new ButtonPanelButton(ErfActionType.SETUP_PREPARE);
    addButton(btnSetup, 5, 0);
    btnLotAttach = new ButtonPanelButton(ErfActionType.ATTACH_LOTS);
    addButton(btnLotAttach, 6, 0);
    btnView = new ButtonPanelButton(ErfActionType.VIEW);
    addButton(btnView, 7, 0);
    btnDiff = new ButtonPanelButton(ErfActionType.DIFF);
    addButton(btnDiff, 8, 0);

    filterButtonBorder = btnFilter.getBorder();
    filterButtonBackground=btnFilter.getBackground();

  }

  @Override
  public void setButtonEnabledStates() {
    // If the selection list is null, every selection-dependent button is disabled. mayView and
    // mayDiff start true, but View and Diff also require exactly one spec. An empty list still
    // calls mayDelErf, with two empty arrays.
    List<ErfSpecShort> specs = getErfBag().getFirstShortSpecs();
    boolean mayView = true;
    boolean mayDiff = true;
    boolean oneErf = false;
    boolean twoErfs = false;
    boolean mayDelete = false;
    boolean mayEdit = false; //true if exactly one spec is selected and it is not new (id>0)
    // The setup permission is checked regardless of what is selected.
    boolean maySetup = getErfsaService().getPermissionManager().maySetupErf();
    if (specs != null) {
      oneErf = specs.size() == 1;
      mayEdit = oneErf && specs.get(0).getID() > 0; //false if spec is new
      twoErfs = specs.size() == 2;

      String[] owner = new String[specs.size()];
      String[] revs = new String[specs.size()];
      // View and diff rights are ANDed over all selected specs, so one refusal disables the
      // button. The owner and revision arrays stay index-aligned for mayDelErf.
      for (int idx = 0; idx < specs.size(); idx++) {
        ErfSpecShort erf = specs.get(idx);
        owner[idx] = erf.getOWNERID();
        revs[idx] = erf.getSPECREV();
        mayView &= getErfsaService().getPermissionManager().mayView(erf);
        mayDiff &= getErfsaService().getPermissionManager().mayShowDiff(erf);
      }
      mayDelete = getErfsaService().getPermissionManager().mayDelErf(owner, revs);
    }
    btnFilter.setEnabled(filteredListPanel != null);
    btnNewSpec.setEnabled(true);
    btnCopy.setEnabled(mayEdit);
    btnDelete.setEnabled(mayDelete);
    btnEdit.setEnabled(mayEdit);
    // Copy and Edit need exactly one selected spec with an ID above 0. Setup and Lot Attach also
    // need the setup permission. For example, one spec with ID 0 disables all four.
    btnSetup.setEnabled(mayEdit && maySetup);
    btnLotAttach.setEnabled(mayEdit && maySetup);
    btnView.setEnabled(oneErf && mayView);
    btnDiff.setEnabled(oneErf && mayDiff);
  }

  /**
   * Any component that is not a FilteredListPanel, including null, detaches the filter panel,
   * which disables the Filter button.
   */
  public void setFilterButtonHighlightState(Component comp) {
    setFilterButtonHighlightState(comp instanceof FilteredListPanel ? (FilteredListPanel) comp : null);
  }

  /** Turns the highlighting of the filter button on or off, depending on whether the filter is currently in its initial state.
   */
  public void setFilterButtonHighlightState(FilteredListPanel flp) {
    filteredListPanel = flp;
    // With null, the highlight and tooltip stay as they were, and only the enabled states are
    // recomputed.
    if (flp != null) {
      if (flp.isFilterInInitialState()) {
        turnHighlightOff(btnFilter);
        btnFilter.setToolTipText(null);
      } else {
        turnHighlightOn(btnFilter, null);
        btnFilter.setToolTipText(FILTER_RED_BORDER_TOOLTIP);
      }
    }
    setButtonEnabledStates();
  }

}
