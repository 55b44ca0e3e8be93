/*
 * Adds task type, group and task operator criteria to the ERF list filter.
 */
package com.jalderia.erfsa.serializables;

import java.io.Serializable;

public class ErfTaskListFilter extends ErfListFilter implements Serializable
{
	private static final long serialVersionUID = -8515698304236095417L;

	private String taskType;
    private String group;
    private String taskOperator;
    
    /**
     * Extends the parent text with the three task fields, printing null as empty text. Since the
     * inherited equals compares toString output, these fields also take part in equality.
     */
    public String toString()
    {
        String s = super.toString();
        s += ", taskType = " + (taskType != null ? taskType : "");
        s += ", group = " + (group != null ? group : "");
        s += ", taskOperator = " + (taskOperator != null ? taskOperator : "");
        return s;
    }
    
    public String getTaskType()
    {
        return taskType;
    }
    
    public void setTaskType(String taskType)
    {
        this.taskType = taskType;
    }
    
    public String getGroup()
    {
        return group;
    }
    
    public void setGroup(String group)
    {
        this.group = group;
    }
    
    public String getTaskOperator()
    {
        return taskOperator;
    }
    
    public void setTaskOperator(String taskOperator)
    {
        this.taskOperator = taskOperator;
    }    
}
