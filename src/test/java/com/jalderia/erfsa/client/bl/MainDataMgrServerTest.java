package com.jalderia.erfsa.client.bl;

import static org.junit.Assert.assertEquals;

import java.rmi.Naming;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jalderia.ems.api.EMServiceInterface;

import standin.host.EmsServerLauncher;

/** The choices the General Info tab of a new ERF loads from the running server through the client's MainDataMgr. */
public class MainDataMgrServerTest
{
    private static final int OFFSET = Integer.getInteger("ems.port.offset", 0);

    private static MainDataMgr mainData;

    @BeforeClass
    public static void connectClient() throws Exception
    {
        EmsServerLauncher.start();
        final EMServiceInterface ems = (EMServiceInterface) Naming.lookup("//localhost:" + (15011 + OFFSET) + "/ErfSaServer");
        ErfsaService service = new ErfsaService();
        service.setRMIServer(() -> ems);
        mainData = service.getMainDataMgr();
    }

    @Test
    public void newErfGetsLotTypesSublotTypesAndTheDefaultRouteVersion()
    {
        List<String> lotTypes = new ArrayList<>();
        for (Vector<String> lotType : mainData.getLotTypeList())
        {
            lotTypes.add(lotType.get(1));
        }
        assertEquals("[Engineering, Production]", lotTypes.toString());
        assertEquals("[DEV, PROD, QUAL]", mainData.getSubLotTypeHierarchy().toString());
        assertEquals("RT-PRODA.01",
                mainData.getRouteVersionForSelectedMainPD("PRODA.01", "RT-PRODA").getProductDefaultMainPD().getMainPDID().toString());
    }
}
