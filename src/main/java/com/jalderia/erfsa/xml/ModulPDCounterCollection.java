/*
 * Keeps one counter per module name in a Vector, found by a linear search on the name.
 * incrementPDCount creates a counter at 0 on first use and then increments it, so the first call
 * for a name returns 1 and the second returns 2. getPDCount returns the count as text, or "" for a
 * null or unseen name.
 */
package com.jalderia.erfsa.xml;

import java.util.Vector;

/**
* How many PDs we have already for this modul
* ModulPDCounter counter is 0 based.
* On first access to counter it will be set to one.
**/
public class ModulPDCounterCollection
{
	public class ModulPDCounter
	{
		int m_Counter = 0;
		String m_ModulName = null;
		
		public ModulPDCounter(String modulName)
		{
			m_ModulName = modulName;
		}
		
		public void increment()
		{
			m_Counter++;
		}
		
		public int getCounter()
		{
			return m_Counter;
		}
		
		public String getCounterString()
		{
			return String.valueOf(m_Counter);
		}
		
		protected String getModulName()
		{
			return m_ModulName;
		}
		
		/**
		 * Overloads rather than overrides Object.equals, so collections and Object-typed calls
		 * don't use it; it needs a non-null own name.
		 */
		public boolean equals(ModulPDCounter other)
		{
			if (other == null)
			{
				return false;
			}
			return m_ModulName.equals(other.getModulName()) && (m_Counter == other.getCounter());
		}
	}//ModulPDCounter
	
	/**
	 * Starts with room for 20 counters and grows by 10 at a time.
	 */
	Vector<ModulPDCounter> m_Collection = new Vector<ModulPDCounter>(20 , 10);
	
	public boolean contains(String modulName)
	{
		ModulPDCounter elem = getElement(modulName);
		return (elem != null);
	}
	
	private ModulPDCounter getElement(String modulName)
	{
		if (modulName == null)
		{
			return null;
		}
		ModulPDCounter elem = null;
		for ( int i = 0; i < m_Collection.size(); i++ )
		{
			elem = m_Collection.get(i);
			if (modulName.equals( elem.getModulName()))
				return elem;
		}
		return null;
	}
	
	public String getPDCount(String modulName)
	{
		ModulPDCounter elem = getElement(modulName);
		if ( elem == null )
			return "";
		return elem.getCounterString();
	}

	public int incrementPDCount(String modulName)
	{
		ModulPDCounter elem = getElement(modulName);
		// A null name is never found, so each call with null adds a new entry and returns 1.
		if ( elem == null )
		{
			elem = new ModulPDCounter(modulName);
			m_Collection.add(elem);
		}
		elem.increment();
		return elem.getCounter();
	}
}
