/*
 * Holds SerializableErfSpec objects by integer key, each with its own expiry time, and runs a
 * background thread that prunes expired entries. The thread starts from the constructor and wakes
 * every m_iIntervalInMinutes minutes to call cleanupCache, while put, get and remove act on the
 * shared Hashtable from the callers' threads. get does not look at the expiry, so an entry stays
 * readable until the next pruning pass removes it.
 */
package com.jalderia.erfsa.bl;

import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains a cache for erfspec 
 */
public class ErfSpecCache extends Thread {
    
	private Logger logger = LoggerFactory.getLogger(ErfSpecCache.class);

    private static final String CLEANUP_CACHE = "cleanupCache";
    private static final String LOG_FUNC2 = "remove key = ";
    private static final String LOG_FUNC1_1 = ", element = ";
    private static final String LOG_FUNC1 = "put key = ";
    protected Hashtable<Integer, CacheObject> specCache = new Hashtable<Integer, CacheObject>();
	/**
	 * Sleep between pruning passes; 360 minutes gives 360 * 60 * 1000 = 21,600,000 ms, six hours.
	 */
	protected long m_iIntervalInMinutes = 360;

	public ErfSpecCache() {
		logger.info("start thread");
        start();
    }

    @Override
	public void run() {
		while (!this.isInterrupted()) {
			try {
				Thread.sleep(m_iIntervalInMinutes * 60 * 1000);
				cleanupCache();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that sleep cleared, so the loop condition sees it
				// and the thread ends.
				this.interrupt();
			}
		}
	}

    @Override
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		Enumeration<Integer> e = specCache.keys();
		while (e.hasMoreElements()) {
			Integer key = e.nextElement();
			sb.append("Key : " + key + specCache.get(key) + "\n");

		}
		return sb.toString();

	}
    
    /**
     * save object in cache
     * @param key the hashkey
     * @param spectocache the object ErfSpec
     * @param iTimeOutInHours number of Hours the object is available in cache
     */
	public void put(Integer key, SerializableErfSpec spectocache,
            int iTimeOutInHours) {
		CacheObject co = new CacheObject(iTimeOutInHours, spectocache);
		logger.info(LOG_FUNC1 + key + LOG_FUNC1_1 + co); //$NON-NLS-1$
        specCache.put(key, co);

	}

	/**
	 * remove an erfspec in cache
	 */
	public void remove(Integer key) {
		logger.info(LOG_FUNC2 + key);
		specCache.remove(key);
    }
    
	/**
	 * get an element out of cache
	 */
	public SerializableErfSpec get(Integer key) {
		CacheObject co = specCache.get(key);
		if (co != null) {
			return co.spec;
		}
		return null;
	}

    private void cleanupCache() {
		logger.info(CLEANUP_CACHE);
        Date now = new Date();
        // Expired keys are gathered first and removed afterwards, so the table is not changed
        // while its keys are enumerated.
        Vector<Integer> delkeys = new Vector<Integer>();
        Enumeration<Integer> e = specCache.keys();
		while (e.hasMoreElements()) {
            Integer key = e.nextElement();
            CacheObject co = specCache.get(key);
            if (now.after(co.m_dtTimeOfExpiration)) {
                delkeys.add(key);
            }
        }
        for (int i = 0; i < delkeys.size(); i++) {
			logger.debug(LOG_FUNC2 + delkeys.elementAt(i)+", element = "+specCache.get(delkeys.elementAt(i)));
            specCache.remove(delkeys.elementAt(i));
        }

    }

    private class CacheObject {

		SerializableErfSpec spec;
        Date m_dtTimeOfExpiration;

        @Override
		public String toString() {
            return "        Specname : " + spec.getGeneral().getErfName() + ", Expirationdate : "
					+ DateFormat.getDateTimeInstance().format(m_dtTimeOfExpiration);
        }

        /**
         * Expiry is construction time plus the given hours, e.g. 24 gives one day later; a value
         * of 0 or below makes the entry due at the next pass.
         */
        public CacheObject(int iTimeOutInHours,  SerializableErfSpec spec) {
            Calendar ca = Calendar.getInstance();
            ca.setTime(new Date());
            ca.add(Calendar.HOUR, iTimeOutInHours);
            m_dtTimeOfExpiration = ca.getTime();
            this.spec = spec;
        }

    }

}
