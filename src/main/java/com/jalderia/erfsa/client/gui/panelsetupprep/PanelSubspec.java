/*
 * Base panel for subspec editors. It places the optional button panel at the south and a content
 * panel at the centre, and the overridden add sends subclass components into that content panel. A
 * button event goes first to the subclass's onButtonPanelAction, then to this panel's own
 * listeners if it is still not marked handled. isActionState looks up a configured state name and
 * compares it with the state in a task parameter map.
 */
package com.jalderia.erfsa.client.gui.panelsetupprep;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.buttons.AbstractButtonPanel;
import com.jalderia.erfsa.client.gui.buttons.ErfActionEvent;
import com.jalderia.erfsa.client.gui.buttons.ErfActionListener;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

public abstract class PanelSubspec extends PanelErfsaService 
                                    implements IPanelSpecType {

	private static final long serialVersionUID = 1L;
	
	private String module = null;
  private JPanel panelComponent = new JPanel(new BorderLayout());
  /**
   * A HashSet fires listeners in no fixed order, and adding the same listener twice keeps one
   * entry.
   */
  private Set<ErfActionListener> erfActionListeners = new HashSet<ErfActionListener>();
  
  private AbstractButtonPanel buttonPanel = null;

  public PanelSubspec(ErfsaService erfsaService, AbstractButtonPanel buttonPanel) {
  	this(erfsaService, buttonPanel, null);
    
  }
  
  public PanelSubspec(ErfsaService erfsaService, AbstractButtonPanel buttonPanel, String module) {
    // The super.add calls below skip the add override in this class, so the button and content
    // panels attach to this panel itself.
    super(new BorderLayout(), erfsaService);
    
    this.module = module;
    
    this.buttonPanel = buttonPanel;
    if (buttonPanel != null) {
        buttonPanel.addErfActionListener(new ErfActionListener() {
        public void erfActionPerformed(ErfActionEvent event) {
          onButtonPanelAction(event);
          
          if (!event.isHandled()) {
            fireErfActionPerformed(event);
          }
        }
      });
      super.add(buttonPanel, BorderLayout.SOUTH);
    }
    super.add(panelComponent, BorderLayout.CENTER);
  }

  protected abstract void onButtonPanelAction(ErfActionEvent event);

	public String getModule() {
		return module;
	}
  
  /**
   * May return null when the panel was built without buttons.
   */
  public AbstractButtonPanel getButtonPanel() {
    return buttonPanel;
  }

  /**
   * Only passes the spec on to the button panel, if there is one.
   */
  public void setErfSpec(SerializableErfSpec e) {
    if (buttonPanel != null) {
      buttonPanel.setErfSpec(e);
    }
  }
  
  /**
   * Every add(comp, constraints) call made on this panel, such as a subclass adding its split pane
   * at CENTER, lands in panelComponent.
   */
  public void add(Component comp, Object constraints) {
    panelComponent.add(comp, constraints);
  }
  
  /**
   * Returns false for a null map, a missing "PARAM_ACTION_STATE" entry, or a config id with no
   * configured name, since equals(null) is false.
   */
  public boolean isActionState(Map<String, Object> params, String actionStateConfigId) {
    if (params == null) {
      return false;
    }
      
    String state = (String) params.get("PARAM_ACTION_STATE");
    return ((state != null) && state.equals(getErfsaService().getConfigManager().getTaskformTemplateStateNames().get(actionStateConfigId)));
  }
  
  public void addErfActionListener(ErfActionListener l) {
    this.erfActionListeners.add(l);
  }
  
  public void removeErfActionListener(ErfActionListener l) {
    this.erfActionListeners.remove(l);
  }
  
  private void fireErfActionPerformed(ErfActionEvent e) {
    for (ErfActionListener listener : this.erfActionListeners) {
      listener.erfActionPerformed(e);
    }
  }

}
