package com.jalderia.erfsa.bl.autosetup;

import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportModulePD;
import com.jalderia.erfsa.serializables.siview.setup.ExportPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportSubProcess;
import com.jalderia.erfsa.serializables.siview.setup.LogicalRecipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Container for the results of a setup compilation.
 */
public class SetupCompilationResult implements Serializable {
  private static final long serialVersionUID = 4662826555230996584L;

  /** The compiled {@link LogicalRecipe}s. */
  private List<LogicalRecipe> erfLRs = new ArrayList<>();

  /** The compiled {@link ExportPD}s. */
  private List<ExportPD> erfPDs = new ArrayList<>();

  /** The compiled {@link ExportModulePD}s. */
  private List<ExportModulePD> erfModulePDs = new ArrayList<>();

  /** The compiled {@link ExportMainPD}s. */
  private List<ExportMainPD> erfMainPDs = new ArrayList<>();

  /** The compiled {@link ExportSubProcess}es to be attached to a Production Main PD. */
  private Map<String, List<ExportSubProcess>> productionMainPDSubprocesses = new LinkedHashMap<>();

  /**
   * @return the erfLRs
   */
  public List<LogicalRecipe> getErfLRs() {
    // The live list is returned, not a copy, so callers that add to it change this result
    // directly.
    return this.erfLRs;
  }

  /**
   * @param erfLRs
   *          the erfLRs to set
   */
  public void setErfLRs(List<LogicalRecipe> erfLRs) {
    // A null list is kept as given; the identifier getters tolerate it, but isEmpty and toString
    // callers then see null.
    this.erfLRs = erfLRs;
  }

  /**
   * @return Identifiers of the {@link LogicalRecipe}s.
   */
  public List<String> getErfLRIndentifiers() {
    // Null and empty both yield an unmodifiable empty list, so callers must not add to the
    // returned list.
    if (this.erfLRs == null || this.erfLRs.isEmpty()) {
      return Collections.emptyList();
    }

    List<String> result = new ArrayList<>(this.erfLRs.size());

    for (LogicalRecipe logicalRecipe : this.erfLRs) {
      // Throws NullPointerException if a recipe or its id is null; order follows the erfLRs list.
      result.add(logicalRecipe.getId().getIdentifier());
    }

    return result;
  }

  /**
   * @return the erfPDs
   */
  public List<ExportPD> getErfPDs() {
    return this.erfPDs;
  }

  /**
   * @param erfPDs
   *          the erfPDs to set
   */
  public void setErfPDs(List<ExportPD> erfPDs) {
    this.erfPDs = erfPDs;
  }

  /**
   * @return Identifiers of the {@link ExportPD}s.
   */
  public List<String> getErfPDIndentifiers() {
    // Null and empty both yield an unmodifiable empty list.
    if (this.erfPDs == null || this.erfPDs.isEmpty()) {
      return Collections.emptyList();
    }

    List<String> result = new ArrayList<>(this.erfPDs.size());

    for (ExportPD pd : this.erfPDs) {
      result.add(pd.getId().getIdentifier());
    }

    return result;
  }

  /**
   * @return the erfModulePDs
   */
  public List<ExportModulePD> getErfModulePDs() {
    return this.erfModulePDs;
  }

  /**
   * @param erfModulePDs
   *          the erfModulePDs to set
   */
  public void setErfModulePDs(List<ExportModulePD> erfModulePDs) {
    this.erfModulePDs = erfModulePDs;
  }

  /**
   * @return Identifiers of the {@link ExportModulePD}s.
   */
  public List<String> getErfModulePDIndentifiers() {
    // Null and empty both yield an unmodifiable empty list.
    if (this.erfModulePDs == null || this.erfModulePDs.isEmpty()) {
      return Collections.emptyList();
    }

    List<String> result = new ArrayList<>(this.erfModulePDs.size());

    for (ExportModulePD modulePD : this.erfModulePDs) {
      result.add(modulePD.getId().getIdentifier());
    }

    return result;
  }

  /**
   * @return the erfMainPDs
   */
  public List<ExportMainPD> getErfMainPDs() {
    return this.erfMainPDs;
  }

  /**
   * @param erfMainPDs
   *          the erfMainPDs to set
   */
  public void setErfMainPDs(List<ExportMainPD> erfMainPDs) {
    this.erfMainPDs = erfMainPDs;
  }

  /**
   * @return Identifiers of the {@link ExportMainPD}s.
   */
  public List<String> getErfMainPDIndentifiers() {
    // Null and empty both yield an unmodifiable empty list.
    if (this.erfMainPDs == null || this.erfMainPDs.isEmpty()) {
      return Collections.emptyList();
    }

    List<String> result = new ArrayList<>(this.erfMainPDs.size());

    for (ExportMainPD mainPD : this.erfMainPDs) {
      result.add(mainPD.getId().getIdentifier());
    }

    return result;
  }

  /**
   * @return the productionMainPDSubprocesses
   */
  public Map<String, List<ExportSubProcess>> getProductionMainPDSubprocesses() {
    return this.productionMainPDSubprocesses;
  }

  /**
   * @param productionMainPDSubprocesses
   *          the productionMainPDSubprocesses to set
   */
  public void setProductionMainPDSubprocesses(Map<String, List<ExportSubProcess>> productionMainPDSubprocesses) {
    this.productionMainPDSubprocesses = productionMainPDSubprocesses;
  }

  /**
   * @return Identifiers of the Production Main PDs the compiled subprocesses are attached to.
   */
  public List<String> getProductionMainPDIndentifiers() {
    // Copies the keys in insertion order of the map, so the caller gets a modifiable snapshot;
    // unlike the other identifier getters there is no null guard here.
    return new ArrayList<>(this.productionMainPDSubprocesses.keySet());
  }

  /**
   * @return <code>true</code> when no erf objects or production release information has been compiled.
   *
   * @see #getErfLRs()
   * @see #getErfPDs()
   * @see #getErfModulePDs()
   * @see #getErfMainPDs()
   * @see #getProductionMainPDSubprocesses()
   */
  public boolean isEmpty() {
    // Unlike the identifier getters this does not guard against null, so any list set to null
    // through a setter makes this throw NullPointerException.
    return this.erfLRs.isEmpty()
        && this.erfPDs.isEmpty()
        && this.erfModulePDs.isEmpty()
        && this.erfMainPDs.isEmpty()
        && this.productionMainPDSubprocesses.isEmpty();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
        .append("erfLRs", this.erfLRs)
        .append("erfPDs", this.erfPDs)
        .append("erfModulePDs", this.erfModulePDs)
        .append("erfMainPDs", this.erfMainPDs)
        .append("productionMainPDSubprocesses", this.productionMainPDSubprocesses)
        .toString();
  }
}
