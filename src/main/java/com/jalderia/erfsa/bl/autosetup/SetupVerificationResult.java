/*
 * Collects, for one setup verification, identifier lists per object kind plus a list of attachment
 * error messages. Every list starts empty, and each getter returns the field itself rather than a
 * copy, so callers record findings by adding to the returned lists. Only the error list can be
 * replaced as a whole, through its setter. toString prints all six lists in field order.
 */
package com.jalderia.erfsa.bl.autosetup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Container for the results of a setup verification.
 */
public class SetupVerificationResult implements Serializable {
  private static final long serialVersionUID = 3500427129932992615L;

  /** Object identifiers of the <i>SiView</i> objects with state <code>Released</code>. */
  private List<String> releasedErfLRIdentifiers = new ArrayList<>();
  /**
   * Like the list above, these four hold identifiers for the PD, Module PD, Main PD and CN kinds;
   * they have no setters, so they are only filled through their getters.
   */
  private List<String> releasedErfPDIdentifiers = new ArrayList<>();
  private List<String> releasedErfModulePDIdentifiers = new ArrayList<>();
  private List<String> releasedErfMainPDIdentifiers = new ArrayList<>();
  private List<String> releasedErfCNIdentifiers = new ArrayList<>();

  /** A list of <i>SiView</i> attachment verification errors. */
  private List<String> productionMainPDErrors = new ArrayList<>();

  /**
   * @return the releasedErfLRIdentifiers
   */
  public List<String> getReleasedErfLRIdentifiers() {
    // The live list is returned, so adding to it changes this result object directly.
    return this.releasedErfLRIdentifiers;
  }

  /**
   * @return the releasedErfPDIdentifiers
   */
  public List<String> getReleasedErfPDIdentifiers() {
    return this.releasedErfPDIdentifiers;
  }

  /**
   * @return the releasedErfModulePDIdentifiers
   */
  public List<String> getReleasedErfModulePDIdentifiers() {
    return this.releasedErfModulePDIdentifiers;
  }

  /**
   * @return the releasedErfMainPDIdentifiers
   */
  public List<String> getReleasedErfMainPDIdentifiers() {
    return this.releasedErfMainPDIdentifiers;
  }

  /**
   * @return the releasedErfCNIdentifiers
   */
  public List<String> getReleasedErfCNIdentifiers() {
    return this.releasedErfCNIdentifiers;
  }

  /**
   * @return the productionMainPDErrors
   */
  public List<String> getProductionMainPDErrors() {
    return this.productionMainPDErrors;
  }

  /**
   * @param productionMainPDErrors
   *          the productionMainPDErrors to set
   */
  public void setProductionMainPDErrors(List<String> productionMainPDErrors) {
    // The list is stored as given, and later getter calls and toString see whatever list the
    // caller passed, including null.
    this.productionMainPDErrors = productionMainPDErrors;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // SHORT_PREFIX_STYLE prefixes the output with the short class name, and each list is printed
    // through its own toString.
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
        .append("releasedErfLRIdentifiers", this.releasedErfLRIdentifiers)
        .append("releasedErfPDIdentifiers", this.releasedErfPDIdentifiers)
        .append("releasedErfModulePDIdentifiers", this.releasedErfModulePDIdentifiers)
        .append("releasedErfMainPDIdentifiers", this.releasedErfMainPDIdentifiers)
        .append("releasedErfCNIdentifiers", this.releasedErfCNIdentifiers)
        .append("productionMainPDErrors", this.productionMainPDErrors)
        .toString();
  }
}
