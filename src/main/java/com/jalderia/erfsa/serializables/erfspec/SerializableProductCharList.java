/*
 * Holds an ordered list of product characteristics. Each one has an attribute id and name, a
 * mandatory flag, and two parallel string vectors of value ids and their descriptions. Entries are
 * added through the add overloads and read back by index or by attribute id. The index-based value
 * getters return copies of the vectors. The copy constructor and clone build new ProdChar objects
 * with their own vectors, so edits to a copy's lists do not reach the source, though the strings
 * themselves are shared.
 */
package com.jalderia.erfsa.serializables.erfspec;

import java.io.Serializable;
import java.util.Vector;

public class SerializableProductCharList implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * One characteristic. m_vecValues and m_vecValuesDesc are filled together by addValue and the
	 * four-argument constructor, so index i of one describes index i of the other.
	 */
	public class ProdChar implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public String m_sAttrId;
		public String m_sAttrName;
		public boolean m_bMandatory = false;
		public Vector<String> m_vecValues;
		public Vector<String> m_vecValuesDesc;
		
		/**
		 * Compares id, name, flag and both value vectors, with the vectors compared in order, so
		 * the same values in a different order make two entries unequal.
		 */
		public boolean equals(Object rhs)
		{
		 
			if (rhs == null) {
				return false;
			}
			
			ProdChar x = (ProdChar) rhs;
			
			if(! m_sAttrId.equals(x.m_sAttrId) ){
				return false;
			}
			if(! m_sAttrName.equals(x.m_sAttrName) ){
				return false;
			}
			if(! (m_bMandatory == x.m_bMandatory)) {
				return false;
			}
			
        
			if(! m_vecValues.equals(x.m_vecValues) ){
				return false;
			}
			
			if(! m_vecValuesDesc.equals(x.m_vecValuesDesc) ){
				return false;
			}
				
			return true;
		}
		
		public ProdChar(ProdChar rhs) {
			
			m_sAttrId = rhs.m_sAttrId;
			m_sAttrName = rhs.m_sAttrName;
		    m_bMandatory = rhs.m_bMandatory;
			// Vector.clone copies the list but not the strings, which gives this entry its own
			// vectors.
			m_vecValues = (Vector<String>)rhs.m_vecValues.clone();
			m_vecValuesDesc = (Vector<String>)rhs.m_vecValuesDesc.clone();
		}
		
		public ProdChar(String sAttrId, String sAttrName, boolean bMandatory)
		{
			m_sAttrId = sAttrId;
			m_sAttrName = sAttrName;
			m_bMandatory = bMandatory;
			m_vecValues = new Vector<String>();
			m_vecValuesDesc = new Vector<String>();
		}
		
		public ProdChar(String sAttrId, String sAttrName, String sValue, String sValueDesc)
		{
			this(sAttrId, sAttrName, false);
			m_vecValues.add(sValue);
			m_vecValuesDesc.add(sValueDesc);
		}
		
		public void addValue(String sValue, String sValueDesc)
		{
			m_vecValues.add(sValue);
			m_vecValuesDesc.add(sValueDesc);
		}
		
		/**
		 * Returns an empty string rather than null when the vector is null or empty or its first
		 * element is null.
		 */
		public String getFirstValue(){		
			if (m_vecValues!=null && m_vecValues.size() != 0 && m_vecValues.get(0) != null)
			{
				return m_vecValues.get(0);
			}			
			return "";
		}
		
		public String getFirstValueDesc(){		
			if (m_vecValuesDesc!=null && m_vecValuesDesc.size() != 0 && m_vecValuesDesc.get(0) != null)
			{
				return m_vecValuesDesc.get(0);
			}			
			return "";
		}
		
	}
	
	private Vector<ProdChar> m_vecProdCharList = new Vector<ProdChar>();
	
	public SerializableProductCharList( )
	{ 

	}
	
	public boolean equals(Object rhs){
	
		SerializableProductCharList x = (SerializableProductCharList)rhs;
	
		// check number of elements
		if (m_vecProdCharList.size() != x.m_vecProdCharList.size()){
			return false;
		}
	    
		// check if elements are equal
		for (int i=0; i < m_vecProdCharList.size(); i++)
		{
			ProdChar aChar = m_vecProdCharList.elementAt(i);
		
			// get the element of the same id in rhs an compare
			if(! aChar.equals(x.get(aChar.m_sAttrId)))
			{
				return false;
			}			
		}
		
		return true;
	}
	
	public SerializableProductCharList(SerializableProductCharList rhs){
		super();
	
		for (int i=0; i < rhs.m_vecProdCharList.size(); i++){
			m_vecProdCharList.add(new ProdChar(rhs.m_vecProdCharList.get(i)));
		}
		
	}
	
	

	public int size(){
		return m_vecProdCharList.size();
	}

	/**
	 * Linear search that returns the first entry whose id matches, or null when none does.
	 */
	public ProdChar get(String sAttrId){
		for (int i=0; i < m_vecProdCharList.size(); i++)
		{
			ProdChar aChar = m_vecProdCharList.elementAt(i);
		
			if(aChar.m_sAttrId.equals(sAttrId))
			{
				return aChar;
			}		
		}
		
		return null;
	}
	
	public ProdChar get(int i){
		return m_vecProdCharList.get(i);
	}
	
	public void add(String sAttrId, String sAttrName, boolean bMandatory)
	{
		m_vecProdCharList.add(new ProdChar(sAttrId, sAttrName, bMandatory));
	}
	
	
	public void add(String sAttrId, String sAttrName, String sValue, String sValueDesc)
	{
		m_vecProdCharList.add(new ProdChar(sAttrId, sAttrName, sValue, sValueDesc));
	}
	
	public String getAttrId(int index)
	{
		return m_vecProdCharList.get(index).m_sAttrId;
	}
		
	public String getAttrName(int index)
	{
		return m_vecProdCharList.get(index).m_sAttrName;
	}
	
	public boolean isMandatory(int index)
	{
		return m_vecProdCharList.get(index).m_bMandatory;
	}
	
	@SuppressWarnings("unchecked")
	public Vector getValueIDs(int index)
	{
		// Returns a shallow copy, so callers can change the returned vector without altering this
		// entry.
		return (Vector) m_vecProdCharList.get(index).m_vecValues.clone();
	}
	
	@SuppressWarnings("unchecked")
	public Vector getValuesDesc(int index)
	{
		return (Vector) m_vecProdCharList.get(index).m_vecValuesDesc.clone();
	}
	
	/**
	 * Goes through the copy constructor, so the clone holds new ProdChar entries rather than
	 * shared ones.
	 */
	public synchronized Object clone() {
		return  new SerializableProductCharList(this);
	}
}
