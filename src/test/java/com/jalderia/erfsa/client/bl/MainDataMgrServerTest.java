/*
 * Starts the EMS server, looks up its RMI service and wires an ErfsaService client to it. The
 * tests then check what MainDataMgr and ConfigMgr return. The first test reads master data for a
 * new ERF. The second fetches the plug-in servlet's properties over HTTP, parses them into
 * ConfigMgr, and checks the master-data tabs and the queue time choices against the server's data.
 */
package com.jalderia.erfsa.client.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataServiceLoader;
import com.jalderia.erfsa.serializables.mds.QueueTime;

import standin.host.EmsServerLauncher;

/**
 * The choices the General Info tab of a new ERF loads from the running server through the client's MainDataMgr, and
 * the master-data tabs and Q-time choices the portal window takes from the plug-in servlet's published parameters.
 */
public class MainDataMgrServerTest
{
    /**
     * Shifts both the RMI port 15011 and the HTTP port 15080, and must match the offset the
     * launcher used.
     */
    private static final int OFFSET = Integer.getInteger("ems.port.offset", 0);

    private static EMServiceInterface ems;
    private static ErfsaService service;
    private static MainDataMgr mainData;

    @BeforeClass
    public static void connectClient() throws Exception
    {
        EmsServerLauncher.start();
        ems = (EMServiceInterface) Naming.lookup("//localhost:" + (15011 + OFFSET) + "/ErfSaServer");
        service = new ErfsaService();
        // The client is handed a supplier that always returns the looked-up server, so it does no
        // lookup of its own.
        service.setRMIServer(() -> ems);
        mainData = service.getMainDataMgr();
    }

    @Test
    public void newErfGetsLotTypesSublotTypesAndTheDefaultRouteVersion()
    {
        List<String> lotTypes = new ArrayList<>();
        for (Vector<String> lotType : mainData.getLotTypeList())
        {
            // Only the second element of each lot type vector is compared.
            lotTypes.add(lotType.get(1));
        }
        assertEquals("[Engineering, Production]", lotTypes.toString());
        assertEquals("[DEV, PROD, QUAL]", mainData.getSubLotTypeHierarchy().toString());
        assertEquals("RT-PRODA.01",
                mainData.getRouteVersionForSelectedMainPD("PRODA.01", "RT-PRODA").getProductDefaultMainPD().getMainPDID().toString());
    }

    @Test
    public void publishedChoicesGiveTheTabsAndCoverTheQueueTimesOfMds1() throws Exception
    {
        Properties published = new Properties();
        try (InputStream in = new URL("http://localhost:" + (15080 + OFFSET) + "/erfsa/plugin").openStream())
        {
            published.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        ConfigMgr config = service.getConfigManager();
        // Each published property is parsed into its own ConfigMgr table, which the getters below
        // then read.
        config.parseArrayStr(published.getProperty("GUI.Param.EFSA.MasterData.Enabled"), ConfigMgr.HashDestination.MASTERDATASERVICE);
        config.parseArrayStr(published.getProperty("GUI.Param.EFSA.QTime.Actions"), ConfigMgr.HashDestination.QT_ACTIONS);
        config.parseArrayStr(published.getProperty("GUI.Param.EFSA.QTime.ReasonCodes"), ConfigMgr.HashDestination.QT_RESON_CODES);
        config.parseArrayStr(published.getProperty("GUI.Param.EFSA.QTime.Criticalities"), ConfigMgr.HashDestination.QT_CRITICALITIES);

        List<String> tabs = new ArrayList<String>();
        for (ErfMasterDataService masterData : new ErfMasterDataServiceLoader().getMasterDataServices(config.getEnabledMasterDataServices()))
        {
            tabs.add(masterData.getID());
        }
        assertEquals(Arrays.asList("QueueTime", "Rework", "ContaminationControl", "CarrierCategory", "PhotoLayer", "LagTime"), tabs);

        // Every action and criticality of the queue times for route RT-PRODA.01 and product
        // PRODA.01 must be among the published choices. Null reason codes are skipped.
        List<QueueTime> queueTimes = ems.getQueueTimesByContext("RT-PRODA.01", service.getMainDataMgr().getProductDetails("PRODA.01"));
        assertFalse(queueTimes.isEmpty());
        for (QueueTime qt : queueTimes)
        {
            assertTrue(qt.getSvAction(), config.getQTimeActions().contains(qt.getSvAction()));
            assertTrue(qt.getSvCriticality(), config.getQTimeCriticalities().contains(qt.getSvCriticality()));
            if (qt.getSvReasonCode() != null)
            {
                assertTrue(qt.getSvReasonCode(), config.getQTimeReasonCodes().contains(qt.getSvReasonCode()));
            }
        }
    }
}
