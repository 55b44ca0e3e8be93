/*
 * Holds the setup as an ordered list of lots, with an optional PDListMgr and a free-text comment
 * attached.
 */
package com.jalderia.erfsa.serializables.siview.setupprep;

import com.jalderia.erfsa.bl.splitting.PDListMgr;

import java.io.Serializable;
import java.util.Vector;

public class SerializableSiViewSetup implements Serializable {

	// attributes
	private static final long serialVersionUID = -3273801590022833870L;
	private Vector<SerSiViewSetupChild> m_vecChilds = new Vector<SerSiViewSetupChild>();
	private PDListMgr m_mgr = null;
	
	/**
	 * Package-private, so classes in this package can read it directly as well as through
	 * getComment.
	 */
	String comment=null;
	
	public void addChild(SerSiViewSetupChild c){
		m_vecChilds.add(c);
	}
	
	public int getChildCount(){
		return m_vecChilds.size();
	}

	public SerSiViewSetupChild getChild(int i) {
		return m_vecChilds.get(i);
	}
	
	
	
	
	/**
	 * When a PDListMgr has been set, its text replaces the listing of lots entirely; otherwise the
	 * lots are printed in Vector list form.
	 */
	@Override
	public String toString(){
		if(m_mgr == null)
			return m_vecChilds.toString();
		else
			return m_mgr.toString();
	}

	public PDListMgr getPDListMgr() {
		return m_mgr;
	}

	public void setPDListMgr(PDListMgr mgr) {
		m_mgr = mgr;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
}
