// Stand-in for the SiView setup-manager proxy enum telling whether a main PD's module PDs are to be expanded.
package com.ibm.siview.workflow.connector.siviewproxy.client;

public enum BrEnumExpandFlag {
	notNeedToExpand
}
