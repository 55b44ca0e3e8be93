/*
 * Builds search criteria for main process definitions and runs them through the proxy held by the
 * given MuxService, always passing that service's user. The criteria always filter by main PD id
 * and flow type "Main", and add the version only when one is given. The obsolete variant also adds
 * the obsolete flag "1". The details variant asks for full object info instead of identifiers. The
 * class keeps no state, so the only precondition is a service with proxy and user already set.
 */
package com.jalderia.erfsa.bl.mux;

import com.jalderia.ems.mux.Mux;
import com.jalderia.ems.mux.MuxSmProxy;
import com.jalderia.ems.mux.struct.MuxAllObjectInfoResult;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrFieldSearchCriterias_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrSearchCriteria_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class that provides helper methods to execute M-UX queries.
 */
public final class MuxQueryUtils {

    private static Logger logger = LoggerFactory.getLogger(MuxQueryUtils.class);

    private static final String DATE_1901 = "1901-01-01-00.00.00.000000";

    private static final String DATE_1990 = "1990-01-01-00.00.00.000000";

    /**
     * Private so the class is used only through its static methods.
     */
    private MuxQueryUtils() {
    }

    /**
     * Returns the identifiers of main PDs with the given id, limited to one version when
     * specVersion is non-null; MuxMgr.getMainPDIds uses this list as its base set.
     */
    public static List<ObjectIdentifier_struct> getMainPDInfo(MuxService muxService, String specId,
                                                                                               String specVersion) {

        MuxSmProxy proxy = muxService.getMuxSmProxy();

        BrSearchCriteria_struct searchCriteria;

        // With specId "A" and version "2" the query has three field criteria (id, version, flow
        // type); with a null version it has two, so every version of "A" matches.
        if (specVersion != null) {
            searchCriteria = new Mux.SearchCriteria()
                    .fields(new BrFieldSearchCriterias_struct[]{
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_MAINPROCESSDEFINITIONID", new String[]{specId}),
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_VERSION", new String[]{specVersion}),
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_PROCESSFLOWTYPE", new String[]{"Main"})})
                    .build();
        } else {
            searchCriteria = new Mux.SearchCriteria()
                    .fields(new BrFieldSearchCriterias_struct[]{
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_MAINPROCESSDEFINITIONID", new String[]{specId}),
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_PROCESSFLOWTYPE", new String[]{"Main"})
                    })
                    .build();
        }

        // All three queries send the same object class code "PC03" and the caller's user, so only
        // the search criteria differ between them.
        return proxy.txGetObjectIds("PC03", searchCriteria, muxService.getMuxSmUser());
    }

    /**
     * Same criteria as getMainPDInfo plus the obsolete flag "1". MuxMgr.getMainPDIds matches these
     * identifiers against the getMainPDInfo results and marks each match as obsolete.
     */
    public static List<ObjectIdentifier_struct> getMainPDInfoBeingObsolete(MuxService muxService, String specId,
                                                                                               String specVersion) {

        MuxSmProxy proxy = muxService.getMuxSmProxy();

        BrSearchCriteria_struct searchCriteria;

        if (specVersion != null) {
            searchCriteria = new Mux.SearchCriteria()
                    .fields(new BrFieldSearchCriterias_struct[]{
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_MAINPROCESSDEFINITIONID", new String[]{specId}),
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_VERSION", new String[]{specVersion}),
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_PROCESSFLOWTYPE", new String[]{"Main"}),
                            Mux.fieldSearchCriteria("BR_FIELD_DOCUMENTENTITY_OBSOLETEFLAG", new String[]{"1"})
                    }).build();
        } else {
            // Without a version this finds obsolete entries across all versions of the id.
            searchCriteria = new Mux.SearchCriteria()
                    .fields(new BrFieldSearchCriterias_struct[]{
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_MAINPROCESSDEFINITIONID", new String[]{specId}),
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_PROCESSFLOWTYPE", new String[]{"Main"}),
                            Mux.fieldSearchCriteria("BR_FIELD_DOCUMENTENTITY_OBSOLETEFLAG", new String[]{"1"})
                    })
                    .build();
        }

        return proxy.txGetObjectIds("PC03", searchCriteria, muxService.getMuxSmUser());
    }

    /**
     * Same id, version and flow type criteria as getMainPDInfo, but the result holds full object
     * info instead of bare identifiers.
     */
    public static MuxAllObjectInfoResult getMainPDInfoWithDeatils(MuxService muxService, String specId,
                                                                                               String specVersion) {

        MuxSmProxy proxy = muxService.getMuxSmProxy();

        BrSearchCriteria_struct searchCriteria;

        if (specVersion != null) {
            searchCriteria = new Mux.SearchCriteria()
                    .fields(new BrFieldSearchCriterias_struct[]{
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_MAINPROCESSDEFINITIONID", new String[]{specId}),
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_VERSION", new String[]{specVersion}),
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_PROCESSFLOWTYPE", new String[]{"Main"})})
                    .build();
        } else {
            searchCriteria = new Mux.SearchCriteria()
                    .fields(new BrFieldSearchCriterias_struct[]{
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_MAINPROCESSDEFINITIONID", new String[]{specId}),
                            Mux.fieldSearchCriteria("BR_FIELD_MAINPROCESSDEFINITION_PROCESSFLOWTYPE", new String[]{"Main"})
                    })
                    .build();
        }

        // txGetAllObjectInfo is used here in place of txGetObjectIds, which is what makes the
        // result type differ.
        return proxy.txGetAllObjectInfo("PC03", searchCriteria, muxService.getMuxSmUser());
    }


}
