package com.jalderia.erfsa.bl.autosetup;

import com.jalderia.erfsa.bl.mux.MuxService;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.serializables.SessionUser;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.serializables.siview.setup.LogicalRecipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Container for the <code>ERF</code> to be compiled into generic setups. Also contains the result during the setup
 * generation process.
 */
public class SetupContext implements Serializable {
  private static final long serialVersionUID = -4194545834957705844L;

  /**
   * List of execution phases during setup creation.
   */
  public enum SetupExecutionPhase {
    /** Import <code>Logical Recipes</code>. */
    LR,

    /** Import <code>Process Definitions</code>. */
    PD,

    /** Import <code>Module Process Definitions</code>. */
    ModulePD,

    /** Import <code>Main Process Definitions</code>. */
    MainPD,

    /** Import <code>Change Notices</code>. */
    CN,

    /** Attach <code>main Process Definitions</code> to <code>production Main Process Definition</code>. */
    Attachment
  }

  /** The state of the <i>SiView</i> setup import. */
  public enum SetupImportState {
    /**
     * Each phase result map in SetupExecutionResult is keyed by these states, grouping identifiers
     * per outcome.
     */
    Created,
    CreatedWithWarning,
    Updated,
    UpdatedWithWarning,
    Rejected,
    WaitForRelease,
    Released,
  }

  /** Mapping of <i>SiView</i> class level per {@link SetupExecutionPhase}. */
  public static final Map<SetupExecutionPhase, String> EXECUTION_PHASE_TO_CLASSID_MAP =
      Collections.unmodifiableMap(new HashMap<SetupExecutionPhase, String>() {
        private static final long serialVersionUID = 1L;

        {
          put(SetupExecutionPhase.CN, "CN");
          put(SetupExecutionPhase.LR, "EQ10");
          put(SetupExecutionPhase.PD, "PC01");
          put(SetupExecutionPhase.ModulePD, "PC02");
          put(SetupExecutionPhase.MainPD, "PC03");
        }
      });

  /** Service for accessing the <i>SiView MUX</i>. */
  private transient MuxService muxService;

  /** The imported <code>ERF</code> to process. */
  private SerializableErfSpec erfSpec;

  /** The user session asks the action. */
  private SessionUser sessionUser;

  /** The <i>SiView</i> <code>LogicalRecipe</code>s read from <i>SiView</i> server. */
  private List<LogicalRecipe> logicalRecipes;

  /** The generated setup proposal from <code>ERF</code>. */
  private GeneratedSetup generatedSetup;

  /**
   * Control the <code>Change Notice</code> creation.
   */
  private boolean withChangeNotice;

  /**
   * Control the <code>Process Definition</code> automatic release of <code>Change Notice</code> creation.
   */
  private boolean withAutoRelease;

  /**
   * Control the attachment of compiled <code>ExportPD</code> into <code>Production Process Definition</code>.
   */
  private boolean withAutoAttachment;

  /** The compilation results. */
  private SetupCompilationResult setupCompilationResult = new SetupCompilationResult();

  /** The validation results after compilation. */
  private List<ValidationResultItem> setupValidationResults = new ArrayList<>();

  /** The results of the setup import. */
  private SetupExecutionResult setupExecutionResult = new SetupExecutionResult();

  /** The results of the setup import verification that objects are in the expected state. */
  private SetupVerificationResult setupVerificationResult = new SetupVerificationResult();

  /**
   * The private constructor.
   * 
   * @param builder
   *          The object properties.
   */
  private SetupContext(Builder builder) {
    super();

    this.erfSpec = builder.erfSpec;
    this.sessionUser = builder.sessionUser;
    // Builder stores a copy, or an immutable empty list when given null; if logicalRecipes was
    // never called this is still null.
    this.logicalRecipes = builder.logicalRecipes;
    this.generatedSetup = builder.generatedSetup;
  }

  /**
   * @return the muxService
   */
  public MuxService getMuxService() {
    return this.muxService;
  }

  /**
   * @param muxService
   *          the muxService to set
   */
  public void setMuxService(MuxService muxService) {
    this.muxService = muxService;
  }

  /**
   * @return the erfSpec
   */
  public SerializableErfSpec getErfSpec() {
    return this.erfSpec;
  }

  /**
   * @return the sessionUser
   */
  public SessionUser getSessionUser() {
    return this.sessionUser;
  }

  /**
   * @return the logicalRecipes
   */
  public List<LogicalRecipe> getLogicalRecipes() {
    // Returns the stored list directly; when built from null it is immutable.
    return this.logicalRecipes;
  }

  /**
   * @return the generatedSetup
   */
  public GeneratedSetup getGeneratedSetup() {
    return this.generatedSetup;
  }

  /**
   * @return the withChangeNotice
   */
  public boolean isWithChangeNotice() {
    return this.withChangeNotice;
  }

  /**
   * @param withChangeNotice
   *          the withChangeNotice to set
   */
  public void setWithChangeNotice(boolean withChangeNotice) {
    this.withChangeNotice = withChangeNotice;
  }

  /**
   * @return the withAutoRelease
   */
  public boolean isWithAutoRelease() {
    return this.withAutoRelease;
  }

  /**
   * @param withAutoRelease
   *          the withAutoRelease to set
   */
  public void setWithAutoRelease(boolean withAutoRelease) {
    this.withAutoRelease = withAutoRelease;
  }

  /**
   * @return the withAutoAttachment
   */
  public boolean isWithAutoAttachment() {
    return this.withAutoAttachment;
  }

  /**
   * @param withAutoAttachment
   *          the withAutoAttachment to set
   */
  public void setWithAutoAttachment(boolean withAutoAttachment) {
    this.withAutoAttachment = withAutoAttachment;
  }

  /**
   * @return the setupCompilationResult
   */
  public SetupCompilationResult getSetupCompilationResult() {
    // The result containers have no setters, so phases fill them through the returned references.
    return this.setupCompilationResult;
  }

  /**
   * @return the setupValidationResults
   */
  public List<ValidationResultItem> getSetupValidationResults() {
    return this.setupValidationResults;
  }

  /**
   * @return the setupExecutionResult
   */
  public SetupExecutionResult getSetupExecutionResult() {
    return this.setupExecutionResult;
  }

  /**
   * @return the setupVerificationResult
   */
  public SetupVerificationResult getSetupVerificationResult() {
    return this.setupVerificationResult;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
        .append("erfSpec", (this.erfSpec == null) ? null : this.erfSpec.getErfId())
        .append("sessionUser", this.sessionUser)
        .append("logicalRecipes", this.logicalRecipes)
        .append("generatedSetup", this.generatedSetup)
        .append("withChangeNotice", this.withChangeNotice)
        .append("withAutoRelease", this.withAutoRelease)
        .append("withAutoAttachment", this.withAutoAttachment)
        .append("setupCompilationResult", this.setupCompilationResult)
        .append("setupValidationResults", this.setupValidationResults)
        .append("setupExecutionResult", this.setupExecutionResult)
        .append("setupVerificationResult", this.setupVerificationResult)
        .toString();
  }

  /**
   * Simple Builder for {@link SetupContext}.
   */
  public static class Builder {
    /** The imported <code>ERF</code> to process. */
    private SerializableErfSpec erfSpec;

    /** The user session asks the action. */
    private SessionUser sessionUser;

    /** The <i>SiView</i> <code>LogicalRecipe</code>s read from <i>SiView</i> server. */
    private List<LogicalRecipe> logicalRecipes;

    /** The generated setup proposal from <code>ERF</code>. */
    private GeneratedSetup generatedSetup;

    /**
     * @param value
     *          the {@link #erfSpec}
     *
     * @return This object, for chaining.
     */
    public Builder erfSpec(SerializableErfSpec value) {
      this.erfSpec = value;

      return this;
    }

    /**
     * @param value
     *          the {@link #sessionUser}
     *
     * @return This object, for chaining.
     */
    public Builder sessionUser(SessionUser value) {
      this.sessionUser = value;

      return this;
    }

    /**
     * @param value
     *          <i>SiView</i> <code>LogicalRecipe</code>s read from <i>SiView</i> server
     *
     * @return This object, for chaining.
     */
    public Builder logicalRecipes(List<LogicalRecipe> value) {
      // Copying isolates the context from later changes to the caller's list; null becomes an
      // immutable empty list rather than null.
      this.logicalRecipes = (value == null) ? Collections.<LogicalRecipe> emptyList() : new ArrayList<>(value);

      return this;
    }

    /**
     * @param value
     *          The {@link #generatedSetup}
     *
     * @return This object, for chaining.
     */
    public Builder generatedSetup(GeneratedSetup value) {
      this.generatedSetup = value;

      return this;
    }

    /**
     * @return The created {@link SetupContext}.
     *
     * @see #logicalRecipes
     * @see #erfSpec
     * @see #sessionUser
     * @see #generatedSetup
     */
    public SetupContext build() {
      // No field is checked here, so unset values reach the context as null.
      return new SetupContext(this);
    }
  }
}
