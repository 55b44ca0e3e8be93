/*
 * Exception that holds either a single PD name or a list of PD names, and whose toString returns
 * that name, or each listed name followed by a newline, in place of the usual message text.
 */
package com.jalderia.erfsa.bl.splitting;

import com.jalderia.erfsa.util.Helper;

import java.util.Vector;

public class MissingLocicalRecipeException extends Exception{

    private static final long serialVersionUID = 1L;
    
    
    final String pd;
    final Vector<String> pdList;
    
    public MissingLocicalRecipeException(String pd) 
    {
        super(Helper.getExceptionMessage(MissingLocicalRecipeException.class, null));
        this.pd = pd;
        this.pdList = null;
    }
    /**
     * Unlike the single-name constructor, this one passes no message to Exception, so getMessage
     * returns null.
     */
    public MissingLocicalRecipeException(Vector<String> pdList) 
    {
        this.pdList = pdList;
        this.pd = null;
    }
    
    @Override
    public String toString() 
    {
        if(pd != null)
            return pd;
        if(pdList != null)
        {
            StringBuffer PDs= new StringBuffer();
            for(String s: pdList)
            {
                PDs.append(s);
                PDs.append("\n");
            }
            return PDs.toString();
        }	
        // Reached only when the constructor was given null.
        return null;
    }
}
