// Stand-in for the SiView setup-manager proxy data struct BrCorrespondingOperation__101 (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrCorrespondingOperation__101 implements Serializable {
	private static final long serialVersionUID = 1L;
}
