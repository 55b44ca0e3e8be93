package com.jalderia.erfsa.bl.splitting;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Class managing ids, lotdescription of wafer array
 *
 */
public class LotWaferArray extends WaferArray implements Serializable
{
	/*---------------------------- Constants -------------------------------------*/
	private static final long serialVersionUID = 101402469400117972L;
	
	/*---------------------------- Variables -------------------------------------*/
    /**
     * @uml.property  name="bNew"
     */
    private boolean bNew = false;

    /**
     * @uml.property  name="id"
     */
    private int id = -1; // -1 means no id assigned

    /**
     * @uml.property  name="lotname"
     */
    private String lotname = null;

    /**
     * @uml.property  name="lotDescription"
     */
    private String lotDescription = null;

	/*---------------------------- Constructors -------------------------------------*/
    
    /**
     * Creates empty object.
     */
    public LotWaferArray()
    {	
    }
    
    /**
     * Creates object with regards to given lot name.	
     * @param lotname Lot name
     */
    public LotWaferArray(String lotname)
    {
        this.lotname = lotname;        
    } 
    
    /**
     * Creates object based on lotname and array of wafers.
     * @param lotname Lot name
     * @param arr array of wafers
     */
    public LotWaferArray(String lotname, WaferArray arr)
    {
		super(arr);
	    this.lotname=lotname;	    
    }
    
    /**
     * Creates object based on the object itself  
     * @param rhs Object of LotWaferArray
     */
	public LotWaferArray(LotWaferArray rhs)
	{
		super(rhs);
		lotname = rhs.lotname;
		lotDescription = rhs.lotDescription;	
	}

	/*---------------------------- Methods -------------------------------------*/
	
	public String toString()
	{		
		return new ToStringBuilder(this,ToStringStyle.SHORT_PREFIX_STYLE)
			.append("Lotname", lotname)
			.append(super.toString())
			.toString();		
	}
	    
    @Override public boolean equals(Object o)
    {
    	// Objects that are not a LotWaferArray, and null, return false.
    	if (o != null && o instanceof LotWaferArray)	    	
    		return equals(o, true);
    	return false;
    }
    
    @Override public boolean equals(Object o, boolean waferAllocationConsideredAsChange)
    {
        LotWaferArray rhs = (LotWaferArray)o;

        //---------- check partner before checking children ----------//
        if (!(lotname==null && rhs.lotname==null ))
        {
            if ( (lotname!=null && rhs.lotname==null) || (lotname==null && rhs.lotname != null)) 
            {
                return false;
            }
        	
            if (lotname!=null && rhs.lotname != null) 
            {
		        if ( !lotname.equals(rhs.lotname) ) 
	            {
		            return false;
	            }
            }
        }
        
        // bNew, id and lotDescription take no part in equality.
        return super.equals(o, waferAllocationConsideredAsChange);        
    }

    // marks the object as no longer new
    public void setSavedOk()
    {
        bNew = false;
    }
        
    /**
     * Marks the object as new and resets its id.
     */
    public void setToNew()
    {
        bNew = true;
        // -1 is the "no id assigned" value, so a new object loses any id it had before.
        id = -1;    
    }
            
    /**
     * @return true if this object is a new one
     * @uml.property  name="bNew"
     */
    public boolean isNew()
    {
        return bNew;
    }

    /**
     * @return the id of this object, -1 if none is assigned
     * @uml.property  name="id"
     */
    public int getID()
    {
        return id;
    }

    /**
     * Sets the new value of the "id" to the object
     * @param id - new object id
     * @uml.property  name="id"
     */
    public void setID(int id)
    {
        this.id = id;
    }    
    

    /**
     * Sets the flag to indicate that this object is newly created.
     * @param newValue true if the object is new
     * @uml.property  name="bNew"
     */
    public void setNew(boolean newValue)
    {
	bNew = newValue;
    }



      /**
     * Returns the lotname associated with this wafer pool.
     * @return
     * @uml.property  name="lotname"
     */
    public String getLotname()
    {
        return this.lotname;
    }


    /**
     * Method will set the lot name for this wafer pool.
     * @param lotname
     * @uml.property  name="lotname"
     */
    public void setLotname(String lotname)
    {
        this.lotname = lotname;
    }


    /**
     * Returns the lot description of this wafer pool, null if none is set.
     * @return
     * @uml.property  name="lotDescription"
     */
    public String getLotDescription()
    {
        return this.lotDescription;
    }


    /**
     * @param lotDescription
     * @uml.property  name="lotDescription"
     */
    public void setLotDescription(String lotDescription)
    {
        this.lotDescription = lotDescription;
    }        

            
    /**
     * This method will create a string of the included wafers. 
      */
    public String createWaferString()
    {
	return createWaferString( getWaferArray() );
    }
    
    /**
     * This method will create a string of the included wafers. 
     * Can be used with any wafer array.
     * @param Wafers
     * @return String version of wafer list
     */
    public static String createWaferString(Lot.WaferArray Wafers)
    {
        // With an empty array the loop never runs and "" is returned. A null array returns null
        // instead.
        String waferTxt = ""; 
        int last = 0; 
        int first = 0; 
        int current = 0; 

        if (Wafers == null)
            return null;
        
        // Runs of consecutive values are folded into ranges. Example: 1,2,3,5 gives "1-3,5", and
        // 5,7,8 gives "5,7-8". Values are read in array order and are not sorted.
        for (int m=0; m<Wafers.length; m++)
        {
            current = Wafers.get(m);

            if (m==0)
            {
                first = Wafers.get(m);
                last = Wafers.get(m);
                waferTxt = Integer.toString(current); 
                continue; 
            }

            if (current == (last + 1))
            {
                // A run that is still growing is written out only when it breaks or the array
                // ends.
                if (m != (Wafers.length-1))
                {
                    last = current;
                    continue; 
                }
                if (last == first && last != current-1)
                {
                    waferTxt = waferTxt + "," + Integer.toString(current); 
                }
                else
                {
                    waferTxt = waferTxt + "-" + Integer.toString(current); 
                }
            }
            else
            {
                if (last == first)
                {
                    waferTxt = waferTxt + "," + Integer.toString(current); 
                }
                else
                {
                    // This closes the previous run with its last value, then starts a new run at
                    // current.
                    waferTxt = waferTxt + "-" + Integer.toString(last) + "," + Integer.toString(current); 
                }
                last = current; 
                first = current; 
            }
        }
        return waferTxt; 
    }
}
