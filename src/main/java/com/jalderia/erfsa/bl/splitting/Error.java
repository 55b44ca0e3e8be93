/*
 * Collects error messages in a Vector that is created on the first add. clearErr drops the Vector,
 * so every reader treats null as empty.
 */
package com.jalderia.erfsa.bl.splitting;

import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.Vector;

public class Error implements Serializable {

	Vector<String> err = null;
	
	public boolean hasErr() {
		return err!=null && err.size()>0;
	}

	public void addErr(String myErr) {
		if ( err==null ) {
			err = new Vector<String>();
		}
		err.add(myErr);
	}

	public void clearErr() {
		err = null;
	}

	public String toString() {
		return getErrString();
	}

	public String getErrString(int i) {
		// An absent list or an out-of-range index yields an empty string instead of an exception.
		if ( err==null || i<0 || i>=err.size() )
			return "";
		return err.get(i);
	}

	public String getErrString() {
		return Helper.vector2String(err, "\n");
	}
	
}
