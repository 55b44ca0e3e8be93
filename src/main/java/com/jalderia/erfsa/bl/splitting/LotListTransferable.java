/*
 * Packages a copy of a LotList for AWT data transfer under a single serialized-object flavor. The
 * constructor copies the lots and then builds the shared static flavor, which the flavor queries
 * and getTransferData compare against before handing out this copy.
 */
package com.jalderia.erfsa.bl.splitting;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import org.slf4j.LoggerFactory;

public class LotListTransferable extends LotList implements Transferable {

	private static final long serialVersionUID = -7921442476063528293L;
	/** DataFlavor fuer serialisierte LotList Instanzen. */
	public static DataFlavor myFlavour;
	/** Unsere Flavour list. */
	private DataFlavor[] supportedFlavors = { myFlavour };

	public LotListTransferable(LotList rhs) {
		// Copies each lot and its merge and parent links; pending deletion ids are not carried
		// over.
		super(rhs);
		// statische DataFlavour Instanz.
		try {
			String className = LotList.class.getName();
			// Static, so each construction replaces it; the MIME class named is LotList.
			myFlavour = new DataFlavor("application/x-java-serialized-object; class=" + className);
		} catch (ClassNotFoundException e) {
			LoggerFactory.getLogger(LotListTransferable.class).error("LotListTransferable", e);
		}
		// The field initializer ran before myFlavour was set here, so the array is rebuilt to hold
		// the current flavor.
		supportedFlavors = new DataFlavor[] { myFlavour };
	}

	/**
	 * Fragt die unterstuetzten DataFlavours.
	 *
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return supportedFlavors;
	}

	/**
	 * Ist die Flavor erstuetzt.
	 *
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor == null) {
			return false;
		}

		return flavor.equals(myFlavour);
	}

	/**
	 * Zurueck gebe die gespeicherte LotList Instanz.
	 *
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (flavor == null) {
			return null;
		}

		if (flavor.equals(myFlavour)) {
			// Returns the copy made at construction, not the source list.
			return this;
		}

		throw new UnsupportedFlavorException(myFlavour);
	}
}
