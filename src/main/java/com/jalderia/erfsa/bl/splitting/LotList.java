package com.jalderia.erfsa.bl.splitting;

import java.io.Serializable;
import java.util.Vector;

public class LotList implements Serializable {

	private static final long serialVersionUID = 1715648927478944626L;

	/** Liste der Lots. */
	private Vector<Lot> lots = new Vector<Lot>();
	/** Liste der Lot-Ids die in dieser Operation geloescht werden. */
	private Vector<Integer> lotIdsToDel = new Vector<Integer>();

	/** Konstruktor. */
	public LotList() {
		super();
	}

	protected LotList(LotList rhs) {
		// Each lot is copied first so that later lookups by name find the copies in this list, not
		// the entries of rhs.
		for (Lot lot : rhs.lots) {
			lots.add(new Lot(lot));
		}
		// merge beziehungen einstellen
		for (Lot lot : rhs.lots) {
			if (lot.hasMergeLot()) {
				getLot(lot.getLotname()).setMergeLot(lot.getMergeToLot());
			}
		}
		for (Lot lot : rhs.lots) {
			if (lot.hasParentLot()) {
				getLot(lot.getLotname()).setParentLot(lot.getParentLot());
			}
		}
	}

	/**
	 * Allen Lots die RouteOp uebergeben. Schreibt dierekt in die Lots, kein freshcopy.
	 */
	public void setRouteOp(RouteOp roop) {
		for (Lot lot : lots) {
			lot.setRouteOp(roop);
		}
	}

	/** Gibt die Id des zu loeschenden Lots an Position i zurueck. */
	public int getLotToDel(int i) {
		return lotIdsToDel.get(i).intValue();
	}

	/** Entfernt alle Lots. */
	void removeAllElements() {
		for (Lot lot : lots) {
			// IDs are recorded before the list is cleared so the later save still knows which lots
			// to delete; setSavedOk clears them again.
			lotIdsToDel.add(lot.getID());
		}
		lots.removeAllElements();
	}

	/**
	 * Entfernt das durch Lotname eindeutig bestimmte Lot, falls es vorhanden ist.
	 */
	private void remove(String lotname) {
		for (int i = 0; i < lots.size(); i++) {
			if (lots.elementAt(i).getLotname().equals(lotname)) {
				// Only the first lot with that name is removed and its ID queued for deletion; an
				// unknown name changes nothing.
				lotIdsToDel.add(Integer.valueOf((lots.elementAt(i)).getID()));
				lots.remove(i);
				return;
			}
		}
	}

	/** Erzeugt lesbare Liste der Lots in dieser LotList. */
	public String toString() {
		StringBuffer sb = new StringBuffer("Lots = \n");
		for (Lot lot : lots) {
			sb.append("  " + lot + "\n");
		}
		return sb.toString();
	}

	/** Vergleicht LotList mit anderer. */
	public boolean equals(Object o) {
		// Any object that is not a LotList throws ClassCastException, and null throws
		// NullPointerException.
		LotList rhs = (LotList) o;
		if (this.getLotCount() != rhs.getLotCount()) {
			return false;
		}
		for (int i = 0; i < this.getLotCount(); i++) {
			// Lots are matched by name, not position, so the same lots in a different order
			// compare equal.
			Lot x = rhs.getLot(this.getLot(i).getLotname());
			if (x == null) {
				return false;
			}
			if (!getLot(i).equals(x)) {
				return false;
			}
		}
		return true;
	}

	/** Sortiert die Lots nach Lotname. */
	public void sortByLotname() {
		Lot tmp;
		// Selection-style sort that swaps during the inner loop; quadratic in the number of lots
		// and not stable.
		for (int outterCount = 0; outterCount < lots.size(); outterCount++) {
			for (int innerCount = outterCount; innerCount < lots.size(); innerCount++) {
				if (this.getLot(innerCount).getLotname().compareTo(this.getLot(outterCount).getLotname()) < 0) {
					tmp = getLot(innerCount);
					lots.set(innerCount, lots.get(outterCount));
					lots.set(outterCount, tmp);
				}
			}
		}
	}

	/** Setzte alle Lots der List als neu. */
	void setToNew() {
		for (Lot lot : lots) {
			lot.setNew(true);
		}
	}

	/** Setzt die leeren Felder aller Lots der List. */
	void setEmptyFields() {
		for (Lot lot : lots) {
			lot.setEmptyFields();
		}
	}

	/**
	 * Setzte Lots der List als nicht neu. Sinnvoll nach save.
	 */
	void setSavedOk() {
		for (Lot lot : lots) {
			lot.setNew(false);
		}
		lotIdsToDel.removeAllElements();
	}

	/**
	 * Fuegt ein Lot hinzu. Erzeugt neue Lot-Id.
	 */
	public void add(Lot lot) {
		// Only an ID of -1 counts as unassigned; any other ID is kept as given, duplicates
		// included.
		if (lot.getID() == -1) {
			// The new ID is one more than the largest ID among the lots and the IDs queued for
			// deletion; an empty list gives ID 1. Example: IDs 4, 9, 2 in that order give 10.
			int maxlotid = 0;
			for (Lot l_max : lots) {
				maxlotid = Math.max(maxlotid, l_max.getID());
			}
			for (Integer delId : lotIdsToDel) {
				maxlotid = Math.max(maxlotid, delId.intValue());
			}
			lot.setID(maxlotid + 1);
		}
		lots.add(lot);
	}

	/** Getter fuer Lot an Position i. */
	public Lot getLot(int i) {
		if ((i >= 0) && (i < lots.size())) {
			return lots.elementAt(i);
		}
		return null;
	}

	/** Findet Lot anhand des Lotnames. */
	public Lot getLot(String lotname) {
		for (Lot lot : lots) {
			if (lot.getLotname().equals(lotname)) {
				return lot;
			}
		}
		return null;
	}

	/**
	 * Durchsuche die Lots nach dem Lot sLotName und gib den Index in der LotList
	 * zurueck.
	 */
	public int getLotIdx(String lotname) {
		for (int i = 0; i < lots.size(); i++) {
			if (lots.elementAt(i).getLotname().equals(lotname)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Prueft ob das Lot mit dem Namen sLotName in ein anderes Lot gemergt wird.
	 */
	public boolean willLotMerged(String sLotName, String sExceptThisLotname) {
		Lot o = getLot(sLotName);
		// sLotName selbst ist ubernaupt nicht vorhanden
		if (o == null) {
			return false;
		}

		// ist sExceptThisLotname gesetzt, zaehlt ein Mergen in dieses Lot nicht
		if (sExceptThisLotname == null) {
			if (o.hasMergeLot()) {
				return true;
			}
		} else {
			if (o.hasMergeLot()) {
				// Passing an empty string as the exception still ignores nothing unless a lot is
				// merged into a lot named "", so setDelFlag in effect rejects any merged lot.
				if (!o.getMergeToLot().equals(sExceptThisLotname)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Setzt die gewafertet Waferbelegung in dieser Operation auf die
	 * Tabellenansicht, durch verschieben der Wafer.
	 */
	private void setSplit(Lot lotto, boolean[] barrWafersToSplitOut) {
		for (int i = 0; i < barrWafersToSplitOut.length; i++) {
			if (barrWafersToSplitOut[i]) {
				moveWafer(lotto, i);
			}
		}

	}

	/**
	 * Bewegt den Wafer iWaferNumber zu dem lotto, ohne pruefung ob das Lot in einer
	 * vorigen Operation verwendet wurde.
	 */
	public boolean moveWafer(Lot lotto, int iWaferNumber) {
		if (lotto == null) {
			return false;
		}

		/* Lotto darf nicht gefuegt sein */
		if (lotto.isJoined()) {
			return false;
		}

		// The source is the first lot that holds the wafer; no move happens when no lot holds it
		// or either lot is joined.
		Lot lotfrom = findWafer(iWaferNumber);
		if (lotfrom == null) {
			return false;
		}
		/* lotfrom darf nicht gefuegt sein */
		if (lotfrom.isJoined()) {
			return false;
		}

		lotfrom.moveWafer(lotto, iWaferNumber);
		return true;
	}

	/**
	 * Bewegt den Wafer iWaferNumber zu dem Lot Nummer iLotNumber, mit pruefung ob
	 * gemoved werden darf. Gibt den Index des Lots zurueck, aus dem das
	 * Waferbewegte wurde.
	 */
	public int moveWafer(int iLotNumber, int iWaferNumber) {
		return moveWafer(iLotNumber, iWaferNumber, true);
	}

	/**
	 * Entsprechend moveWafer mit uebergebenem Lot x als ZielLot.
	 */
	public int moveWafer(String sLotName, int iWaferNumber, boolean bWithCheck) {
		int lotIdx = getLotIdx(sLotName);
		return moveWafer(lotIdx, iWaferNumber, bWithCheck);
	}

	/**
	 * Bewegt den Wafer iWaferNumber zu dem Lot Nummer iLotNumber. Gibt den Index des
	 * Lots zurueck, aus dem das Waferbewegte wurde. Ist bWithCheck = true so wird
	 * geprueft ob gemoved werden darf.
	 */
	public int moveWafer(int iLotNumber, int iWaferNumber, boolean bWithCheck) {
		Lot lotto = getLot(iLotNumber);
		if (lotto == null) {
			return -1;
		}

		int lotfromindex = -1;
		Lot lotfrom = null;
		for (int i = 0; i < lots.size(); i++) {
			Lot l = lots.elementAt(i);
			if (l.isWafersAt(iWaferNumber)) {
				lotfromindex = i;
				lotfrom = l;
				// Setting i to the size ends the loop, so the first lot holding the wafer is the
				// source.
				i = lots.size();// abbruch gewissermassen
			}
		}

		if (lotfrom == null) {
			return -1;
		}

		// Without the check a wafer may move even between lots that refuse moving.
		if (bWithCheck) {
			if (!lotfrom.mayWaferMoving()) {
				return -1;
			}
			if (!lotto.mayWaferMoving()) {
				return -1;
			}
		}

		lotfrom.moveWafer(lotto, iWaferNumber);

		return lotfromindex;
	}

	/**
	 * Durchsucht die gesamte Loliste nach der Wafernummer.
	 *
	 * @param iWaferNumber
	 * @return Liefr null zurueck falls der Wafer nirgendwo vorhanden ist.
	 */
	protected Lot findWafer(int iWaferNumber) {
		for (Lot lot : lots) {
			if (lot.isWafersAt(iWaferNumber)) {
				return lot;
			}
		}
		return null;
	}

	/**
	 * Prueft ob ein Lot, sLotName in eine anderen Loslot als merge-Lot verwendet
	 * wird.
	 *
	 * @param sLotName
	 * @return true falls, ein anderes Lot das Lot sLotName als merge-Lot nimmt.
	 */
	public boolean isLotAMergeLot(String sLotName) {
		for (int i = 0; i < lots.size(); i++) {
			Lot o = lots.elementAt(i);
			if (o.hasMergeLot()) {
				if (o.getMergeToLot().equals(sLotName)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean createSplitLot(String sParentLotName, String sChildName, int iSplitTyp) throws SplittingException {
		return createSplitLot(sParentLotName, sChildName, iSplitTyp, false);
	}

	/**
	 * Setzt am Lot sParentLot einen Split der Typs iSplitTyp und erzeugt ein Lot
	 * sChildName daraus.
	 */
	public boolean createSplitLot(String sParentLotName, String sChildName, int iSplitTyp, boolean join)
			throws SplittingException {
		return createSplitLot(getLot(sParentLotName), sChildName, iSplitTyp, join);
	}

	/**
	 * Verwendet im fall das der Childname aus dem Template kommen soll, wird ein
	 * mockupsplit gestartet. Es wird ein fester Splittyp erzwungen.
	 */
	public boolean createSplitLot(String parentlotname, String sChildName, Lot template)
			throws SplittingException {
		// Split type 3 is forced here; the wafer assignment then comes from the template, not from
		// the split type.
		boolean b = createSplitLot(getLot(parentlotname), sChildName, 3,
				false);
		if (b) {
			Lot child = getLot(sChildName);
			setSplit(child, template.getWafers());
		}
		return b;
	}

	private boolean createSplitLot(Lot ParentLot, String sChildName, int iSplitTyp, boolean join)
			throws SplittingException {
		if (ParentLot == null) {
			throw new SplittingException("Internal error : The parentlot doesnt exist at this operation.");
		}

		if (this.hasLot(sChildName)) {
			throw new SplittingException("Internal error : The childlot exists yet.");
		}

		if (ParentLot.isDelFlag()) {
			throw new SplittingException("Operation not allowed : This Lot is deleted.");
		}

		// erzeuge dann das Kind und uebergebe die bool-Werte
		Lot child = ParentLot.createChild(sChildName);

		child.setJoined(join);

		ParentLot.setSplitTyp(child, iSplitTyp);
		add(child);

		return true;
	}

	/**
	 * Erzeugt aus dem Routeop ar ein neues Lot, und ordnet in diesem neue Wafrt zu
	 * wie spezifiziert durch barrWafersToSplitOut.
	 */
	public boolean createSplitLot(RouteOp roop, String sChildName, boolean[] barrWafersToSplitOut, boolean join)
			throws SplittingException {
		if (this.hasLot(sChildName)) {
			throw new SplittingException("Internal error : The childlot exists yet.");
		}

		// The child is added before wafers are moved so that setSplit can find it among the lots.
		final Lot child = new Lot(sChildName, roop, false);
		add(child);
		setSplit(child, barrWafersToSplitOut);

		child.setJoined(join);

		return true;
	}

	/**
	 * Pruefft ob lotname eines der Lots in der Loslist ist.
	 */
	public boolean hasLot(String lotname) {
		return getLot(lotname) != null;
	}

	/**
	 * Gibt alle Lots fuer das Mergen zurueck. Wobei indexsourcelot sich auf ein Lot
	 * aus dieser LotList bezieht, und auf dieses Lot nicht gemergt werden darf.
	 * Lots die selbst gemergt werden, werden nicht aufgefuehrte. Ebenfalls
	 * geloeschte lots nicht. haengt eine klare Zeichenkette davor
	 */
	public Vector getAllLotsForMerging(int indexsourcelot) {
		Vector v = new Vector();
		// A single blank entry always comes first, so the result is never empty even when no lot
		// qualifies.
		v.add(" ");
		for (int i = 0; i < lots.size(); i++) {
			if (!(indexsourcelot == i)) {
				if (!getLot(i).hasMergeLot()) {
					if (!getLot(i).isDelFlag()) {
						v.add(getLot(i).getLotname());
					}
				}
			}
		}
		return v;
	}

	/**
	 * Setzt Loeschflag am Lot mit dem Index iIdxLot.
	 */
	public boolean setDelFlag(int iIdxLot, boolean b) throws SplittingException {
		return setDelFlag(getLot(iIdxLot), b);
	}

	/**
	 * Setzt Loeschflag am Lot mit dem Namen sLotname.
	 */
	public boolean setDelFlag(String sLotname, boolean b) throws SplittingException {
		return setDelFlag(getLot(sLotname), b);
	}

	private boolean setDelFlag(Lot l, boolean b) throws SplittingException {
		if (l == null) {
			throw new SplittingException("Internal error : Lot doesnt exist at this operation.");
		}

		if (!l.maySetDeleteFlag()) {
			throw new SplittingException("Operation not allowed : This Lot may not be deleted.");
		}

		// The checks run in this order and the first failing one decides the message; clearing the
		// flag (b false) passes through the same checks.
		if (willLotMerged(l.getLotname(), "")) {
			throw new SplittingException("Operation not allowed : Lot will merged in this operation.");
		}

		// in dieser Op erzeugte Lots duerfen nicht geloescht werden
		if (l.hasParentLot()) {
			throw new SplittingException("Operation not allowed : This Lot is created here.");
		}

		if (this.hasLotChildLots(l.getLotname())) {
			throw new SplittingException("Operation not allowed : Lot is splitted in this operation.");
		}

		// wird es als merge Lot verwendet, darf es nicht geloescht werden
		if (this.isLotAMergeLot(l.getLotname())) {
			throw new SplittingException("Operation not allowed : May not delete a lot using as merge lot in this operation.");
		}

		if (l.isJoined()) {
			throw new SplittingException("Operation not allowed : This Lot is joined.");
		}

		l.setDelFlag(b);
		return true;
	}

	/**
	 * Prueft ob das Lot sLotName in dieser Operation gesplittet wird.
	 */
	public boolean hasLotChildLots(String sLotName) {
		for (Lot lot : lots) {
			if (lot.hasParentLot()) {
				if (lot.getParentLot().equals(sLotName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Entfernt das merge-lot von allen lots.
	 */
	void removeMergeLots() {
		for (Lot lot : lots) {
			if (lot.hasMergeLot()) {
				lot.setMergeLot(null);
			}
		}
	}

	/**
	 * Entfernt das parent-lot von allen lots.
	 */
	void removeParentLots() {
		for (Lot lot : lots) {
			lot.setParentLot(null);
		}
	}

	/** Mergt alle Lots zusammen die gemergt wurden. */
	void mergeAllLots() {
		Vector<String> lots_to_remove = new Vector<String>();
		for (Lot lot : lots) {
			if (lot.hasMergeLot()) {
				// A non-null result is always returned here, since mergeLot falls back to the
				// destination name, so every merged lot is queued for removal.
				if (mergeLot(lot.getLotname(), lot.getMergeToLot(), false) != null) {
					lots_to_remove.add(lot.getLotname());
				}
			}
		}
		// Removal happens after the loop because removing inside a for-each over the Vector would
		// throw ConcurrentModificationException.
		for (int i = lots_to_remove.size() - 1; i >= 0; i--) {
			remove(lots_to_remove.elementAt(i));
		}
	}

	/**
	 * Mergt alle NEUEN Splitlots in ihre Muttersplit. Neu heisst in den aktuellen
	 * View dieser Tabelle erzeugt.
	 */
	protected void mergeAllNewLots() {
		/* merge alle neu erzeugten Lots */
		Vector<String> lots_to_remove = new Vector<String>();
		for (Lot src : lots) {
			if (src.hasParentLot()) {
				mergeLot(src.getLotname(), src.getParentLot(), false);
				lots_to_remove.add(src.getLotname());
			}
		}
		for (int i = lots_to_remove.size() - 1; i >= 0; i--) {
			remove(lots_to_remove.elementAt(i));
		}
	}

	/**
	 * Mergt softe die Lots zusammen. Im Fall Source und Ziellot sind vorhanden.
	 *
	 * @param sSrcLot
	 * @param sDstLot
	 * @return das Lot in das gemergt wurde. Ist das Source-Lot nicht vorhanden,
	 *         liefere null.
	 */
	String mergeLot(String sSrcLot, String sDstLot, boolean bWithLotRemove) {
		Lot src = this.getLot(sSrcLot);
		Lot dest = this.getLot(sDstLot);
		String newmergelotname = null;

		if (src == null) {
			return null;
		} else if (dest != null) {
			// The final target of the merge chain is read before wafers move; if dest is not
			// itself merged the result falls back to sDstLot.
			newmergelotname = getMergeMergeLot(dest.getLotname());
			for (int j = 0; j < src.getWaferArraySize(); j++) {
				if (src.isWafersAt(j)) {
					src.moveWafer(dest, j);
				}
			}

			/* alle lots setzten deren mergelot das Lot sSrcLot ist */
			for (Lot lot : lots) {
				if (lot.hasMergeLot()) {
					if (lot.getMergeToLot().equals(sSrcLot)) {
						lot.setMergeLot(sDstLot);
					}
				}
			}

		}

		if (bWithLotRemove) {
			this.remove(sSrcLot);
		}

		if (newmergelotname == null) {
			newmergelotname = sDstLot;
		}

		return newmergelotname;
	}

	/**
	 * Prueft ob Lot neu erzeugt wurde in dieser Operation.
	 *
	 * @param iIdxLot
	 * @return true wenn Lot neu erzeugt wurde in dieser Operation.
	 */
	public boolean isNewInThisOp(int iIdxLot) {
		Lot lot = this.getLot(iIdxLot);
		if (lot == null) {
			return false;
		} else {
			return lot.hasParentLot();
		}
	}

	/**
	 * Gibt das Mergelot zurueck, dem das Lot zugeordnet ist. Ist das Lot nicht
	 * vorhanden oder wird es nicht gemergt, liefert diese Methode null.
	 *
	 * @param sLotName
	 */
	public String getMergeMergeLot(String sLotName) {
		Lot lot = getLot(sLotName);
		if (lot == null) {
			return null;
		}

		Lot ml = null;
		if (!lot.hasMergeLot()) {
			return null;
		}

		do {
			// Follows merge links until a lot without one; a link to a missing lot throws
			// NullPointerException, and a cycle of links never ends.
			Lot lot_ml = this.getLot(lot.getMergeToLot());
			if (lot_ml.hasMergeLot()) {
				lot = lot_ml;
			} else {
				ml = lot_ml;
			}
		} while (ml == null);

		return ml.getLotname();
	}

	/**
	 * Anzahl aktuell eingetragener Lots in dieser LotList.
	 */
	public int getLotCount() {
		return lots.size();
	}

	/**
	 * Entfernt einen Lot, welches in dieser Operation geloescht wurde.
	 */
	void deleteSplitLot(String sLotName) {
		remove(sLotName);
	}

	/**
	 * Anzahl zu loeschender Lots.
	 */
	public int getLotsToDelCount() {
		return lotIdsToDel.size();
	}

	/**
	 * Gibt zurueck ob in dieser Liste Lots vorhanden sind die gespittet wurden.
	 */
	public boolean hasSplits() {
		for (Lot lot : lots) {
			if (lot.hasParentLot()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gibt zurueck ob in dieser Liste Lots sind die gemergt wurden sind.
	 */
	public boolean hasMerge() {
		for (Lot lot : lots) {
			if (lot.hasMergeLot()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finde den Parentlotnamen in dieser Liste. Wurden mehrere splits stufen
	 * durchgegangen muss, das nicht dieses hier addressierte Lot sein.
	 */
	public String findParentLotnameInLotList() {
		for (Lot lot : lots) {
			// Returns the parent of the first split lot only; with several split levels this need
			// not be the lot being asked about.
			if (lot.getParentLot() != null) {
				return lot.getParentLot();
			}
		}
		return null;
	}

	/**
	 * Prueft ob der Split auch tatsaechlich an diesem Lot hier erfolgen darf.
	 *
	 * @param sLotname
	 */
	protected boolean isOperSplitlot(String sLotname) {
		String sOperSplitLot = findParentLotnameInLotList();
		// With no split in this list, any lot may be split.
		if (sOperSplitLot == null) {
			return true;
		}
		return sOperSplitLot.equals(sLotname);
	}

	/**
	 * Falls die Lots das Lot oldlotname hat und dieses umbenannt wird, so aendern
	 * sich auch die Abhaengigkeiten der Lots, in den LotList.
	 *
	 * @param oldlotname
	 * @param newlotname
	 */
	protected void renameLotname(String oldlotname, String newlotname) {
		for (int i = 0; i < this.getLotCount(); i++) {
			getLot(i).renameLotname(oldlotname, newlotname);
		}
	}

	/**
	 * Prueft ob ein Lot mit diesem Namen "neu" ist. Ist kein solches Lot
	 * enthalten, gilt es ebenfalls als neu.
	 *
	 * @param lotname
	 */
	protected boolean isNew(String lotname) {
		Lot l = getLot(lotname);
		if (l == null) {
			return true;
		} else if (l.isNew()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Prueft ob splitten moeglich ist: entweder gibt es bereits Splits in dieser
	 * Liste oder es gibt nur ein Lot.
	 */
	public boolean checkMaySplit() {
		// A split is allowed when one already exists here or the list holds exactly one lot; an
		// empty list may not split.
		if (hasSplits()) {
			return true;
		} else if (getLotCount() == 1) {
			return true;
		} else {
			return false;
		}
	}

}
