/*
 * Serializable value object linking a PD, through its integer id, to a tool entity, a recipe name
 * and two chamber strings, with getters, setters and a copy constructor.
 */
package com.jalderia.erfsa.bl.splitting;

import java.io.Serializable;

/**
 * description : One relation -> ERS tool + recipe <-> PD object
 * 
 */
public class ToolRecipeRelation implements Serializable
{
	private static final long serialVersionUID = -6975541898423832133L;
	
	private int pdId;
	/** ERS tool entity */
	private String entity;
	/** ERS recipe name */
	private String ersRecipe;
	/** ERS chambers where recipe can run */
	private String ersChambers;
	/** chambers available for the tool */
	private String availableChambers;

  /**
   * ersRecipe and availableChambers stay null.
   */
  public ToolRecipeRelation(int pdId, String entity, String ersChambers)
	{
		this.pdId = pdId;
		this.entity = entity;
    this.ersChambers = ersChambers;
	}

  /**
   * The chambers come before the recipe in the argument order; availableChambers stays null.
   */
  public ToolRecipeRelation(int pdId, String entity, String ersChambers, String ersRecipe)
	{
		this.pdId = pdId;
		this.entity = entity;
		this.ersRecipe = ersRecipe;
    this.ersChambers = ersChambers;
	}

	/**
	 * Copies all five fields. The strings are immutable, so the copy shares nothing that can
	 * change with rel.
	 */
	public ToolRecipeRelation(ToolRecipeRelation rel)
	{
		this.pdId = rel.pdId;
		this.entity = rel.entity;
		this.ersRecipe = rel.ersRecipe;
		this.ersChambers = rel.ersChambers;
		this.availableChambers = rel.availableChambers;
	}
	
	public int getPdId()
	{
		return pdId;
	}

	public void setPdId(int pdId)
	{
		this.pdId = pdId;
	}

	public String getEntity()
	{
		return entity;
	}

	public void setEntity(String entity)
	{
		this.entity = entity;
	}

	public String getErsRecipe()
	{
		return ersRecipe;
	}

	public void setErsRecipe(String ersRecipe)
	{
		this.ersRecipe = ersRecipe;
	}

	public String getErsChambers()
	{
		return ersChambers;
	}

	public void setErsChambers(String ersChambers)
	{
		this.ersChambers = ersChambers;
	}
	
	public String getAvailableChambers()
	{
		return availableChambers;
	}

	/**
	 * Kept apart from ersChambers, which holds the chambers where the recipe can run.
	 */
	public void setAvailableChambers(String availableChambers)
	{
		this.availableChambers = availableChambers;
	}
}
