package com.jalderia.erfsa.client.gui;

import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;

import java.util.List;

/**
 * Interface to retrieve data from MDSERVER, like Product details and
 * QueueTimes
 * 
 * 
 */
public interface IMasterDataService {
	/**
	 * Retrieves ProductDetails of the MAIN PD
	 * 
	 * @return ProductDetails of Main PD
	 */
	public abstract ProductDetails getProductDetails();

	/**
	 * Retrieves QTimes (Queue Times for given MAIN PD and Route)
	 * @param route 
	 * 
	 * @return List of the QTimes of MAIN PD
	 * @throws Exception
	 */
	public abstract List<QueueTime> loadQueueTimes(String route) throws Exception;

	/**
	 * Retrieves MAIN PD from ErfSpec
	 * @return MainPD
	 */
	public abstract String getMainPD();

}
