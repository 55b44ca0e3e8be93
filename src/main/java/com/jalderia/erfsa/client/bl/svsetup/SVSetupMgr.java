/*
 * Static entry points that create a new SVSetupErfSpec for each call, so no setup state carries
 * over between calls. generateFromErfPDList returns the same spec object it modifies.
 */
package com.jalderia.erfsa.client.bl.svsetup;

import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;

public class SVSetupMgr {

    public static SerializableSiViewSetup generateFromErf(SerializableErfSpec erf) {
        SVSetupErfSpec sv = new SVSetupErfSpec(erf);
        SerializableSiViewSetup bean = sv.generateFromErf();
        return bean;
    }

    public static SerializableErfSpec generateFromErfPDList(SerializableErfSpec erf) {
        SVSetupErfSpec sv = new SVSetupErfSpec(erf);
        return sv.generateFromErfPDList();
    }
}
