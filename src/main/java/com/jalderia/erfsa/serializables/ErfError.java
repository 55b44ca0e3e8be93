/*
 * Carries an error code, accumulated error text and a count of added messages, plus a record id
 * and a last-change timestamp, as one serializable object. Codes are the public static constants,
 * and hasError reports any code other than NO_ERROR. The no-argument constructor leaves NO_ERROR,
 * the code-and-text constructor takes the given code, and the other constructors and add set
 * UNSPECIFIED_ERROR.
 */
package com.jalderia.erfsa.serializables;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Vector;

public class ErfError implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public String m_sErrTxt = null;
    
    public int  m_iErrNr = 0;                   // 0=No error, 1=unspecified error,
                          
                          //2 = Validation for save failed, 
                          //Attribute LastChanged not changed 
                          //so won't be saved
                          //3 = DataValidation for save 
                          //failed, missing fields 
                          //for store must be filled
                          //4 = invalid owning application
                          
    public static int
    		NO_ERROR = 0,
            UNSPECIFIED_ERROR = 1,
            LASTCHANGED_WARNING = 2,
            MISSINGFIELDS_WARNING = 3,
            INVALID_OWNING_APP = 4;
    
    public Timestamp dtLastChange;
    /**
     * Starts at -1 until a caller assigns it; toString prints it.
     */
    public int id = -1;	  
    
     public int m_iErrCnt = 0;
     
     public ErfError() {
    	 super();
     }
     
     public boolean hasError() {
    	 return m_iErrNr != NO_ERROR;
     }
     
     public ErfError(int err, String sErrTxt){
        m_iErrNr = err;
        m_sErrTxt = sErrTxt;
    }
    
    public ErfError(String sErrTxt){
        m_iErrNr = ErfError.UNSPECIFIED_ERROR; //1=unspecified error, 2 = Validation failed
        m_sErrTxt = sErrTxt;
    }
    
    /**
     * Each element is followed by a newline: ["a", "b"] gives "a\nb\n"; an empty vector gives ""
     * with code 1, and the count stays 0.
     */
    public ErfError(Vector<String> v){
        m_iErrNr = ErfError.UNSPECIFIED_ERROR; //1=unspecified error, 2 = Validation failed
        m_sErrTxt = "";
        for (int i = 0; i < v.size(); i ++)
            m_sErrTxt += v.elementAt(i)+"\n";
    }
    
    /**
     * Every call bumps the count; the first message into null text is stored without a newline,
     * later ones get one appended: add("a") then add("b") gives "ab\n".
     */
    public void add(String s){
    	m_iErrNr = ErfError.UNSPECIFIED_ERROR; //1=unspecified error, 2 = Validation failed
    	m_iErrCnt++;
    	if (m_sErrTxt == null) 
    		m_sErrTxt = s;
    	else
    	    m_sErrTxt += s +"\n";
    }
    
    public String getErrTxt() {
        return m_sErrTxt;
    }
    
    public int getErrNr() {
        return m_iErrNr;
    }
    
    public int getErrCnt() {
        return m_iErrCnt;
    }
    
    @Override
    public String toString() {
    	// Prints "null" for text or timestamp when they are unset.
    	return "ErrNr = " + m_iErrNr + " ErrText = " + m_sErrTxt + " id = " + id + " LastChange = " + dtLastChange;
    }
}
