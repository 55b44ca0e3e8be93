package com.jalderia.erfsa.util;

import com.jalderia.ems.api.EMService;
import com.jalderia.erfsa.client.bl.svsetup.SVSetupMgr;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;

import java.io.Serializable;

/**
 * Server side preparation of an ERF spec, as the client does it before setup or cleanup.
 */
public final class EMServiceUtils {

	private EMServiceUtils() {
	}

	/**
	 * Fills in the modules of the spec's PDs.
	 *
	 * @throws IllegalStateException if the modules cannot be determined
	 */
	public static SerializableErfSpec determineModule(EMService emService, SerializableErfSpec erfSpec) {
		try {
			return emService.determineModule(erfSpec);
		} catch (Exception e) {
			throw new IllegalStateException("Determine module failed for ERF " + erfSpec.getErfId(), e);
		}
	}

	/**
	 * Rebuilds the PD list from the ERF PD list and applies the SiView setup sub spec ("ERF_SV") of
	 * the spec to it: of the spec's revision, or the latest one if useLatest is set. The PD list
	 * generated from the ERF stays when there is no sub spec.
	 *
	 * @throws IllegalStateException if the sub spec cannot be loaded
	 */
	public static SerializableErfSpec enrichWithSVSubSpec(EMService emService, SerializableErfSpec erfSpec,
			boolean useLatest) {
		// Works on the spec generateFromErfPDList returns; that spec is what this method returns,
		// not the argument.
		SerializableErfSpec spec = SVSetupMgr.generateFromErfPDList(erfSpec);
		String specId = spec.getSpecSystem().getSPECID();
		// A null revision asks loadApplySpec for the latest revision.
		String specRev = useLatest ? null : spec.getSpecSystem().getSPECREV();

		SerializableSiViewSetup svsetup = new SerializableSiViewSetup();
		svsetup.setPDListMgr(spec.getPDListMgr());
		try {
			Serializable loaded = emService.loadApplySpec(specId, specRev, "ERF_SV", svsetup);
			// A result of any other type, or null, leaves the generated PD list in place.
			if (loaded instanceof SerializableSiViewSetup) {
				spec.setPDList(((SerializableSiViewSetup) loaded).getPDListMgr());
			}
		} catch (Exception e) {
			throw new IllegalStateException("Loading the SiView setup of " + specId + "/" + specRev + " failed", e);
		}
		return spec;
	}
}
