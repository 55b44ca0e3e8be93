/*
 * Value object for one rework result: rework count, process count, responsible operation and a
 * list of exported rework processes. Instances come from the nested builder, which starts with
 * null counts and an empty list, or from the copy constructor, and there are no setters. equals
 * and hashCode use all four fields, so results compare by content.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework;

import com.jalderia.erfsa.serializables.siview.setup.ExportReworkProcess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ReworkDataResult implements Serializable
{
  private static final long serialVersionUID = 3292595480244914545L;

  private Integer                    reworkCount;
  private Integer                    processCount;
  private String                     responsibleOperation;
  private List<ExportReworkProcess> reworks;

  public ReworkDataResult(final ReworkDataResult orig)
  {
    reworkCount = orig.reworkCount;
    processCount = orig.processCount;
    responsibleOperation = orig.responsibleOperation;
    // The copy holds the same reworks list object as the original, so list changes made through
    // either are seen by both.
    reworks = orig.reworks;
  }

  public ReworkDataResult(ReworkDataResultBuilder builder)
  {
    reworkCount = builder.reworkCount;
    processCount = builder.processCount;
    responsibleOperation = builder.responsibleOperation;
    reworks = builder.reworks;
  }

  public Integer getReworkCount()
  {
    return reworkCount;
  }

  public Integer getProcessCount()
  {
    return processCount;
  }

  public String getResponsibleOperation()
  {
    return responsibleOperation;
  }

  public List<ExportReworkProcess> getReworks()
  {
    return reworks;
  }

  @Override
  public boolean equals(final Object o)
  {
    // Null, another runtime class or a subclass instance all compare unequal. Identity returns
    // true after the class check.
    if (o == null)
    {
      return false;
    }

    if (o.getClass() != getClass())
    {
      return false;
    }
    if (o == this)
    {
      return true;
    }

    final ReworkDataResult r = (ReworkDataResult)o;

    return new EqualsBuilder().
                    append(reworkCount, r.reworkCount).
                    append(processCount, r.processCount).
                    append(responsibleOperation, r.responsibleOperation).
                    append(reworks, r.reworks).
                    isEquals();
  }

  @Override
  public int hashCode()
  {
    // Uses the same four fields as equals, so equal results always give equal hash codes.
    return new HashCodeBuilder().
                    append(reworkCount).
                    append(processCount).
                    append(responsibleOperation).
                    append(reworks).
                    toHashCode();
  }

  public static class ReworkDataResultBuilder
  {
    private Integer reworkCount = null;
    private Integer processCount = null;
    private String responsibleOperation = null;
    /**
     * With no setReworks call the result gets a non-null empty list, but setReworks can still pass
     * null.
     */
    private List<ExportReworkProcess> reworks = new ArrayList<ExportReworkProcess>();

    public ReworkDataResultBuilder setReworkCount(Integer reworkCount)
    {
      this.reworkCount = reworkCount;
      return this;
    }

    public ReworkDataResultBuilder setProcessCount(Integer processCount)
    {
      this.processCount = processCount;
      return this;
    }

    public ReworkDataResultBuilder setResponsibleOperation(String responsibleOperation)
    {
      this.responsibleOperation = responsibleOperation;
      return this;
    }

    public ReworkDataResultBuilder setReworks(List<ExportReworkProcess> reworks)
    {
      // Keeps the caller's list itself, not a copy.
      this.reworks = reworks;
      return this;
    }

    public ReworkDataResult build()
    {
      return new ReworkDataResult(this);
    }
  }

}
