package com.jalderia.erfsa.bl.splitting;

import java.io.Serializable;

public class LotPD extends LotWaferArray implements Serializable {

	private static final long serialVersionUID = -609941095469175882L;
	/**
	 * Only the constructor with a parent and setParent assign the owning list; all other
	 * constructors leave it null, including the copy constructor.
	 */
	private LotPDList m_parent = null;

	/** Neue Instanze. */
	public LotPD(LotPDList parent, String lotname) {
        super(lotname);
        m_parent = parent;
    }

    /**
     * Erzeugt ein neues Lot. Kopiert die uebergebenen Daten.
     */
    public LotPD(LotPD rhs){
        // The copy does not take over rhs's parent list.
        super(rhs);
    }

	public LotPD(String lotname) {
		super(lotname);
	}

	/** Neue Instanze. */
	public LotPD() {
		super();
	}

	/**
	 * Neue Instanze.
	 *
	 * @param lotname  - lotname
	 * @param wa - Beinhaltet die Wafflage.
	 */
	public LotPD(String lotname, WaferArray wa) {
		super(lotname, wa);
	}

	/** Getter. Aktuelle Liste in der dieses Lot liegt. */
	public LotPDList getParent() {
		return m_parent;
	}

	/**
	 * Aktuelle Liste auf die gezeigt wird in der dieses Lot liegt. ACHTUNG:
	 * Sollte nur benutzt werden wenn das Lot einer anderen Liste zugeteilt
	 * wird.
	 */
	public void setParent(LotPDList p) {
		// Only the reference changes; the lot is not removed from or added to either list here.
		m_parent = p;
	}

	/**
     * Vergleicht inklusive der Waferbelegung.
     */
    @Override
    public boolean equals(Object o) {
    	// Default equality counts a different wafer allocation as a difference. Objects that are
    	// not a LotWaferArray, and null, return false.
    	if (!(o instanceof LotWaferArray))
    		return false;
    	return equals(o, true);
    }

	@Override
	public boolean equals(Object o, boolean waferAllocationConsideredAsChange) {
		return super.equals(o, waferAllocationConsideredAsChange);
	}

	/**
     * Standardausgabe zur Anzeige aller enthaltenen Eigenschaften.
     */
    @Override
	public String toString() {
        return super.toString();
    }

}
