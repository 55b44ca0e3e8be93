package com.jalderia.erfsa.util;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.util.Iterator;

/**
 * This is a helper class which parses through the new ERF Spec and checks
 * if the Lot wafer count has increased
 * 
 *
 */
public final class WaferCountHelperUtils
{

	/**
	 * This helper method is used to compare old and new ERF Spec
	 * @param oldErfSpec			: Old ERFSpec
	 * @param newErfSpec			: New ERFSpec
	 * @return						: boolean variable, returns true if lot wafer count 
	 * 								  increases
	 */
	public static boolean isErfWaferCountIncrease(SerializableErfSpec oldErfSpec, SerializableErfSpec newErfSpec)
	{

		// Get the Erf Areas
		PDListMgr oldPdListMgr = oldErfSpec.getPDListMgr();
		// Stays null unless the old spec has ERF areas; without them the method returns false and
		// the new spec is not read.
		SplitMergeLotList oldErfAreas = null;
		if (oldPdListMgr.getErfAreas() != null) {

			// Present Erf Areas
			oldErfAreas = oldPdListMgr.getErfAreas();

			// New Erf Areas
			SplitMergeLotList newErfAreas = newErfSpec.getPDListMgr().getErfAreas();

			// Both lists are walked in step by position, so lot i of the new spec is only ever
			// compared with lot i of the old spec.
			Iterator<SplitMergeLot> newErfLotIterator = newErfAreas.iterator();
			Iterator<SplitMergeLot> oldErfLotIterator = oldErfAreas.iterator();

			// Compare lot wise in the erf
			while (newErfLotIterator.hasNext()) {
				SplitMergeLot newErfLot = newErfLotIterator.next();
				// Assumes the old list is at least as long as the new one; an extra new lot makes
				// this next() throw NoSuchElementException.
				SplitMergeLot oldErfLot = oldErfLotIterator.next();

				// Identical lots cannot change any wafer count, so they are skipped.
				if (newErfLot.equals(oldErfLot)) {
					// do not process for the same old and new Erf Spec
					continue;
				}

				// check lot names before processing
				if (newErfLot.getLotname().equalsIgnoreCase(oldErfLot.getLotname())) {
                    // PDs are paired by position as well, so the old lot must have at least as
                    // many PDs as the new one.
                    int pdindex = 0;
                    
                    // Compare lotPD wise
                    for (PD newPd : newErfLot.getPDList().getAllPDs()) {
                        PD oldPd = oldErfLot.getPDList().getAllPDs().get(pdindex++);
                        int lotPdlen = newPd.getLotPDList().getLotPDListSize();
                        // Loops over the new PD's lot PDs and reads the old PD at the same index,
                        // so the old PD needs at least as many entries.
                        for (int lotPdIndex = 0; lotPdIndex < lotPdlen ; ++lotPdIndex) {
                            int presentWfrCnt = newPd.getLotPD(lotPdIndex).getWaferCount();
                            int prevWfrCnt = oldPd.getLotPD(lotPdIndex).getWaferCount();
                            // A drop on the "00" lot counts as an increase here, since the wafers
                            // it lost went to other lots of the same PD.
                            if (presentWfrCnt < prevWfrCnt) {
                                if (newPd.getLotPD(lotPdIndex).getLotname().equalsIgnoreCase("00")) {
                                    return true;
                                }
                            }else if (presentWfrCnt > prevWfrCnt ) {
                                // Only a gain on a lot other than "00", at a main-flow PD, is
                                // checked further.
                                if (!(newPd.getLotPD(lotPdIndex).getLotname().equalsIgnoreCase("00")) && (newPd.isAtMainFlow())) {
                                    // When index 0 is the "00" lot, a gain elsewhere only counts
                                    // if the "00" count also changed; with no "00" lot at index 0,
                                    // any gain counts.
                                    if (newPd.getLotPDList().getLotPDListSize() > 0 && newPd.getLotPD(0).getLotname().equalsIgnoreCase("00")) {
                                        int presentWfrCnt00Lot = newPd.getLotPD(0).getWaferCount();
                                        int prevWfrCnt00Lot = oldPd.getLotPD(0).getWaferCount();
                                        if (presentWfrCnt00Lot != prevWfrCnt00Lot) {
                                            return true;
                                        }
                                    }else {
                                        return true;
                                    }
                                }    
                            }
                        }       
                    }
                }    
			}
		}

		// Also reached when no lot names match or when every lot is equal.
		return false;
	}
}
