package com.jalderia.erfsa.bl.autosetup;

import com.jalderia.ems.mux.Mux;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Container for the results of a setup execution.
 */
public class SetupExecutionResult implements Serializable {
  private static final long serialVersionUID = -647964443254606950L;

  /**
   * Identifier and state of the prepared <code>LR</code>s.
   */
  private Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> erfLRs = new LinkedHashMap<>();

  /**
   * Identifier of the created <code>LR</code>.
   */
  private Set<ObjectIdentifier_struct> createdErfLRs = new LinkedHashSet<>();

  /** The <i>SiView</i> error during <code>Logical Recipe</code> preparation. */
  private Exception erfLRFailure;

  /**
   * Identifier and state of the prepared <code>PD</code>s.
   */
  private Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> erfPDs = new LinkedHashMap<>();

  /**
   * Identifier of the created/updated <code>PD</code>s.
   */
  private Set<ObjectIdentifier_struct> createdErfPDs = new LinkedHashSet<>();

  /** The <i>SiView</i> error during <code>Process Definition</code> preparation. */
  private Exception erfPDFailure;

  /**
   * Identifier and state of the prepared <code>Module PD</code>s.
   */
  private Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> erfModulePDs = new LinkedHashMap<>();

  /**
   * Identifier of the created <code>Module PD</code>s.
   */
  private Set<ObjectIdentifier_struct> createdErfModulePDs = new LinkedHashSet<>();

  /** The <i>SiView</i> error during <code>Module Process Definition</code> preparation. */
  private Exception erfModulePDFailure;

  /**
   * Identifier and state of the prepared <code>Main PD</code>s.
   */
  private Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> erfMainPDs = new LinkedHashMap<>();

  /**
   * Identifier of the created <code>Main PD</code>s.
   */
  private Set<ObjectIdentifier_struct> createdErfMainPDs = new LinkedHashSet<>();

  /** The <i>SiView</i> error during <code>Main Process Definition</code> preparation. */
  private Exception erfMainPDFailure;

  /**
   * Identifier and state of the prepared <code>Change Notice</code>s.
   */
  private Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> erfCNs = new LinkedHashMap<>();

  /** Identifier of the created <code>Change Notice</code>s. */
  private Set<ObjectIdentifier_struct> createdErfCNs = new LinkedHashSet<>();

  /** The identifier of the <code>Change Notice</code>. */
  private String erfCNIdentifier;

  /** The <i>SiView</i> error during <code>Change Notice</code> preparation. */
  private Exception erfCNFailure;

  /** The state per <code>Production Process Definition</code>. */
  private Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> productionMainPDs = new LinkedHashMap<>();

  /**
   * The <i>SiView</i> error <code>Production main PDs</code> attachment.
   */
  private Exception productionMainPDFailure;

  /**
   * @return the erfLRs
   */
  public Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> getErfLRs() {
    return this.erfLRs;
  }

  /**
   * @return the createdErfLRs
   */
  public Set<ObjectIdentifier_struct> getCreatedErfLRs() {
    return this.createdErfLRs;
  }

  /**
   * @return the erfLRFailure
   */
  public Exception getErfLRFailure() {
    return this.erfLRFailure;
  }

  /**
   * @param failure
   *          the erfLRFailure to set
   */
  public void setErfLRFailure(Exception failure) {
    this.erfLRFailure = failure;
  }

  /**
   * @return the erfPDs
   */
  public Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> getErfPDs() {
    return this.erfPDs;
  }

  /**
   * @return the createdErfPDs
   */
  public Set<ObjectIdentifier_struct> getCreatedErfPDs() {
    return this.createdErfPDs;
  }

  /**
   * @return the erfPDFailure
   */
  public Exception getErfPDFailure() {
    return this.erfPDFailure;
  }

  /**
   * @param failure
   *          the erfPDFailure to set
   */
  public void setErfPDFailure(Exception failure) {
    this.erfPDFailure = failure;
  }

  /**
   * @return the erfModulePDs
   */
  public Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> getErfModulePDs() {
    return this.erfModulePDs;
  }

  /**
   * @return the createdErfModulePDs
   */
  public Set<ObjectIdentifier_struct> getCreatedErfModulePDs() {
    return this.createdErfModulePDs;
  }

  /**
   * @return the erfModulePDFailure
   */
  public Exception getErfModulePDFailure() {
    return this.erfModulePDFailure;
  }

  /**
   * @param failure
   *          the erfModulePDFailure to set
   */
  public void setErfModulePDFailure(Exception failure) {
    this.erfModulePDFailure = failure;
  }

  /**
   * @return the erfMainPDs
   */
  public Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> getErfMainPDs() {
    return this.erfMainPDs;
  }

  /**
   * @return the createdErfMainPDs
   */
  public Set<ObjectIdentifier_struct> getCreatedErfMainPDs() {
    return this.createdErfMainPDs;
  }

  /**
   * @return the erfMainPDFailure
   */
  public Exception getErfMainPDFailure() {
    return this.erfMainPDFailure;
  }

  /**
   * @param failure
   *          the erfMainPDFailure to set
   */
  public void setErfMainPDFailure(Exception failure) {
    this.erfMainPDFailure = failure;
  }

  /**
   * @return the erfCNs
   */
  public Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> getErfCNs() {
    return this.erfCNs;
  }

  /**
   * @return the createdErfCNs
   */
  public Set<ObjectIdentifier_struct> getCreatedErfCNs() {
    return this.createdErfCNs;
  }

  /**
   * @return the erfCNIdentifier
   */
  public String getErfCNIdentifier() {
    return this.erfCNIdentifier;
  }

  /**
   * @param erfCNIdentifier
   *          the erfCNIdentifier to set
   */
  public void setErfCNIdentifier(String erfCNIdentifier) {
    this.erfCNIdentifier = erfCNIdentifier;
  }

  /**
   * @return the erfCNFailure
   */
  public Exception getErfCNFailure() {
    return this.erfCNFailure;
  }

  /**
   * @param erfCNFailure
   *          the erfCNFailure to set
   */
  public void setErfCNFailure(Exception erfCNFailure) {
    this.erfCNFailure = erfCNFailure;
  }

  /**
   * @return the productionMainPDs
   */
  public Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> getProductionMainPDs() {
    return this.productionMainPDs;
  }

  /**
   * @param productionMainPDs
   *          the productionMainPDs to set
   */
  public void setProductionMainPDs(Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> productionMainPDs) {
    // Only the attachment map can be replaced; a null value here makes isEmpty throw
    // NullPointerException.
    this.productionMainPDs = productionMainPDs;
  }

  /**
   * @return the productionMainPDFailure
   */
  public Exception getProductionMainPDFailure() {
    return this.productionMainPDFailure;
  }

  /**
   * @param productionMainPDFailure
   *          the productionMainPDFailure to set
   */
  public void setProductionMainPDFailure(Exception productionMainPDFailure) {
    this.productionMainPDFailure = productionMainPDFailure;
  }

  /**
   * @return <code>true</code> when no import result has been recorded for any phase.
   *
   * @see #getErfLRs()
   * @see #getErfPDs()
   * @see #getErfModulePDs()
   * @see #getErfMainPDs()
   * @see #getErfCNs()
   * @see #getProductionMainPDs()
   */
  public boolean isEmpty() {
    // Only the state maps count; failures, created sets and the change notice identifier are
    // ignored, so a phase that failed before recording a state still reads as empty.
    return this.erfLRs.isEmpty()
        && this.erfPDs.isEmpty()
        && this.erfModulePDs.isEmpty()
        && this.erfMainPDs.isEmpty()
        && this.erfCNs.isEmpty()
        && this.productionMainPDs.isEmpty();
  }

  /**
   * Returns the <i>SiView</i> error result depending on the setup execution phase.
   * 
   * @param phase
   *          The setup execution phase.
   *
   * @return the value of the field corresponding to the phase.
   * @throws IllegalArgumentException
   *           when an unsupported phase has been given.
   */
  public Exception getFailureByPhase(SetupContext.SetupExecutionPhase phase) {
    // A null phase throws NullPointerException from the switch, not IllegalArgumentException.
    switch(phase) {
      case LR:
        return this.erfLRFailure;
      case PD:
        return this.erfPDFailure;
      case ModulePD:
        return this.erfModulePDFailure;
      case MainPD:
        return this.erfMainPDFailure;
      case CN:
        return this.erfCNFailure;
      case Attachment:
        return this.productionMainPDFailure;

      default:
        // Reached only if a new phase is added to the enum without a case here.
        throw new IllegalArgumentException("Unuspported phase: " + phase);
    }
  }

  /**
   * Returns the <i>SiView</i> setup import result depending on the setup execution phase.
   * 
   * @param phase
   *          The setup execution phase.
   *
   * @return the value of the field corresponding to the phase.
   * @throws IllegalArgumentException
   *           when an unsupported phase has been given.
   */
  public Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> getImportResultByPhase(SetupContext.SetupExecutionPhase phase) {
    // Returns the live map for the phase, so callers can record states through it.
    switch(phase) {
      case LR:
        return this.erfLRs;
      case PD:
        return this.erfPDs;
      case ModulePD:
        return this.erfModulePDs;
      case MainPD:
        return this.erfMainPDs;
      case CN:
        return this.erfCNs;
      case Attachment:
        return this.productionMainPDs;

      default:
        throw new IllegalArgumentException("Unuspported phase: " + phase);
    }
  }

  /**
   * Returns the <i>SiView</i> setup created object result depending on the setup execution phase.
   * 
   * @param phase
   *          The setup execution phase.
   *
   * @return the value of the field corresponding to the phase.
   * @throws IllegalArgumentException
   *           when an unsupported phase has been given.
   */
  public Set<ObjectIdentifier_struct> getCreatedByPhase(SetupContext.SetupExecutionPhase phase) {
    // Attachment has no created set, so asking for it throws IllegalArgumentException; check the
    // phase before calling.
    switch(phase) {
      case LR:
        return this.createdErfLRs;
      case PD:
        return this.createdErfPDs;
      case ModulePD:
        return this.createdErfModulePDs;
      case MainPD:
        return this.createdErfMainPDs;
      case CN:
        return this.createdErfCNs;

      default:
        throw new IllegalArgumentException("Unuspported phase: " + phase);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
        .append("erfLRs", Mux.toString(this.erfLRs))
        .append("createdErfLRs", Mux.toString(this.createdErfLRs))
        .append("erfLRFailure", this.erfLRFailure)
        .append("erfPDs", Mux.toString(this.erfPDs))
        .append("createdErfPDs", Mux.toString(this.createdErfPDs))
        .append("erfPDFailure", this.erfPDFailure)
        .append("erfModulePDs", Mux.toString(this.erfModulePDs))
        .append("createdErfModulePDs", Mux.toString(this.createdErfModulePDs))
        .append("erfModulePDFailure", this.erfModulePDFailure)
        .append("erfMainPDs", Mux.toString(this.erfMainPDs))
        .append("createdErfMainPDs", Mux.toString(this.createdErfMainPDs))
        .append("erfMainPDFailure", this.erfMainPDFailure)
        .append("erfCNs", this.erfCNs)
        .append("createdErfCNs", this.createdErfCNs)
        .append("erfCNFailure", this.erfCNFailure)
        .append("productionMainPDs", this.productionMainPDs)
        .append("productionMainPDFailure", this.productionMainPDFailure)
        .toString();
  }
}
