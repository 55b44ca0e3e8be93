package com.jalderia.erfsa.client.bl;

import com.jalderia.ems.api.EMServiceInterface;

/**
 * this interface is used internally in the JVM of the client
 * to access the facility to contact the server (= rmi interface)
 */
public interface IErfsaEnv {

    /**
     * @return EMServiceInterface
     */
	public EMServiceInterface getServerInterface();
}
