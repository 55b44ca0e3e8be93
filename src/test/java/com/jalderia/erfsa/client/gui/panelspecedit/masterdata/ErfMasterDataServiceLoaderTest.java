/*
 * Checks that the loader returns master-data services in the iteration order of the enabled set it
 * is given.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;

public class ErfMasterDataServiceLoaderTest
{
    @Test
    public void enabledMasterDataServicesAreFoundInTheOrderOfTheSetting()
    {
        List<String> ids = new ArrayList<String>();
        // LagTime is put first, so a matching result shows that the setting, not a fixed order,
        // decides. The LinkedHashSet keeps that insertion order.
        LinkedHashSet<String> enabled = new LinkedHashSet<String>(
                Arrays.asList("LagTime", "QueueTime", "Rework", "ContaminationControl", "CarrierCategory", "PhotoLayer"));
        for (ErfMasterDataService service : new ErfMasterDataServiceLoader().getMasterDataServices(enabled))
        {
            ids.add(service.getID());
        }
        assertEquals(new ArrayList<String>(enabled), ids);
    }
}
