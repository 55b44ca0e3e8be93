/*
 * Holds one contamination-control record as six strings, three "sv" values and three "erf" values,
 * with a copy constructor that takes over all six. Equality and hash code use only the three erf
 * values, so two records that differ only in their sv values compare equal and hash alike, while
 * toString prints all six.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ContaminationCtrl implements Serializable {

  /**
   * Kept fixed so serialized instances stay readable as long as the field layout is compatible.
   */
  private static final long serialVersionUID = -4736162203942912879L;

  /**
   * The sv values are overwritten from the server's user data on every refresh of the edit panel
   * and are shown read-only.
   */
  private String svRiskSegment;
  private String svRequiredStep;
  private String svNextStepToNeutralize;
  /**
   * The erf values are the ones the user edits in the table, and the only values that equality and
   * hashing look at.
   */
  private String erfRiskSegment;
  private String erfRequiredStep;
  private String erfNextStepToNeutralize;

  public ContaminationCtrl() {
    // default constructor
  }

  /**
   * Copies all six references from the given record, which must not be null; sharing them is
   * harmless because Strings are immutable.
   */
  public ContaminationCtrl(ContaminationCtrl cc) {

    this.svRiskSegment = cc.svRiskSegment;
    this.svRequiredStep = cc.svRequiredStep;
    this.svNextStepToNeutralize = cc.svNextStepToNeutralize;
    this.erfRiskSegment = cc.erfRiskSegment;
    this.erfRequiredStep = cc.erfRequiredStep;
    this.erfNextStepToNeutralize = cc.erfNextStepToNeutralize;

  }

  public String getSvRiskSegment() {
    return svRiskSegment;
  }

  public void setSvRiskSegment(String svRiskSegment) {
    this.svRiskSegment = svRiskSegment;
  }

  public String getSvRequiredStep() {
    return svRequiredStep;
  }

  public void setSvRequiredStep(String svRequiredStep) {
    this.svRequiredStep = svRequiredStep;
  }

  public String getSvNextStepToNeutralize() {
    return svNextStepToNeutralize;
  }

  public void setSvNextStepToNeutralize(String svNextStepToNeutralize) {
    this.svNextStepToNeutralize = svNextStepToNeutralize;
  }

  public String getErfRiskSegment() {
    return erfRiskSegment;
  }

  public void setErfRiskSegment(String erfRiskSegment) {
    this.erfRiskSegment = erfRiskSegment;
  }

  public String getErfRequiredStep() {
    return erfRequiredStep;
  }

  public void setErfRequiredStep(String erfRequiredStep) {
    this.erfRequiredStep = erfRequiredStep;
  }

  public String getErfNextStepToNeutralize() {
    return erfNextStepToNeutralize;
  }

  public void setErfNextStepToNeutralize(String erfNextStepToNeutralize) {
    this.erfNextStepToNeutralize = erfNextStepToNeutralize;
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal records always get equal hash
    // codes; the builder handles null fields.
    return new HashCodeBuilder(17, 31).
        append(erfRiskSegment).
        append(erfRequiredStep).
        append(erfNextStepToNeutralize).
        toHashCode();
  }

  @Override
  public boolean equals(Object o) {
    // Null is rejected first, and the exact class comparison means a subclass instance is never
    // equal to a plain record.
    if (o == null) {
      return false;
    }
    if (o.getClass() != getClass()) {
      return false;
    }
    if (o == this) {
      return true;
    }

    ContaminationCtrl cc = (ContaminationCtrl) o;

    // Null erf fields count as equal to null, so two records with all erf fields unset are equal.
    return new EqualsBuilder().
        append(erfRiskSegment, cc.erfRiskSegment).
        append(erfRequiredStep, cc.erfRequiredStep).
        append(erfNextStepToNeutralize, cc.erfNextStepToNeutralize).
        isEquals();
  }

  @Override
  public String toString() {
    // Prints the sv and erf values, including nulls as "null", for logging and debugging.
    return "ContaminationControl{" + "svRiskSegment=" + svRiskSegment + ", svRequiredStep=" + svRequiredStep
        + ", svNextStepToNeutralize=" + svNextStepToNeutralize + ", erfRiskSegment=" + erfRiskSegment
        + ", erfRequiredStep=" + erfRequiredStep + ", erfNextStepToNeutralize=" + erfNextStepToNeutralize + '}';
  }

}
