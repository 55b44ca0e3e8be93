/*
 * Wraps a SplitMergeLot built from another one for transfer through the AWT data transfer API. It
 * offers one serialized-object flavor naming the SplitMergeLot class and returns the object itself
 * as the data.
 */
package com.jalderia.erfsa.bl.splitting;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import org.slf4j.LoggerFactory;

/**
 * description - Transferable copy of a SplitMergeLot. The embedded flavor
 * object identifies the transferred object as SplitMergeLot.
 *
 */
public class SplitMergeLotTransferable extends SplitMergeLot implements Transferable
{

	private static final long serialVersionUID = -7921442476063528294L;
	/**
	 * Shared by all instances and reassigned by each constructor; the flavor checks below compare
	 * against its current value.
	 */
	public static DataFlavor myFlavour;
	/**
	 * Filled before the constructor body runs, so it holds the previous static value until the
	 * constructor replaces element 0.
	 */
	private DataFlavor supportedFlavors[] = {SplitMergeLotTransferable.myFlavour};

	public SplitMergeLotTransferable(SplitMergeLot rhs)
	{
		super(null, rhs);
		try {
			String className = SplitMergeLot.class.getName();
			myFlavour = new DataFlavor(DataFlavor.javaSerializedObjectMimeType + "; class=" + className);
	  		supportedFlavors[0] = myFlavour;
		} catch (ClassNotFoundException e) {
			LoggerFactory.getLogger(SplitMergeLotTransferable.class).error("SplitMergeLotTransferable", e);
		}
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return supportedFlavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		if (flavor == null)  return false;
		return flavor.equals(myFlavour);
	}

	/**
	 * A null flavor yields null rather than an exception; any other flavor but myFlavour throws
	 * UnsupportedFlavorException.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		if (flavor == null)
			return null;

		if (flavor.equals(myFlavour))
			return this;
		else
			throw new UnsupportedFlavorException(myFlavour);
	}
}
