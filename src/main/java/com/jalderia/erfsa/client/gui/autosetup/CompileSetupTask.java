/*
 * A repeatable background task that compiles the ERF spec from the binding into a GeneratedSetup
 * on the server, adjusts its route data, and stores it under GENERATED_SETUP for later tasks. In
 * standalone mode the spec is first rebuilt through SVSetupMgr, and its PD list is replaced by a
 * setup loaded from the server when one comes back. Failures are logged and rethrown with the
 * cause attached.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.svsetup.SVSetupMgr;
import com.jalderia.erfsa.client.gui.workerwizard.AbstractBackgroundTask;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;

import java.io.Serializable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompileSetupTask extends AbstractBackgroundTask {
	private Logger logger = LoggerFactory
			.getLogger(CompileSetupTask.class);

	public CompileSetupTask() {
		setShortDescription("Compiling SiView setup data...");
		setInitialized(true);
	}

	@Override
	protected void onExecute(Map<String, Object> binding) throws Exception {
		logger.info("onExecute");
		try {
			ErfsaService erfsaService = (ErfsaService) binding
					.get(BindingConstants.ERFSA_SERVICE);
			SerializableErfSpec spec = (SerializableErfSpec) binding
					.get(BindingConstants.ERF_SPEC);
			// Auto-unboxing throws NullPointerException if STANDALONE is missing; the catch below
			// wraps it like any other failure.
			boolean standAlone = (Boolean) binding
					.get(BindingConstants.STANDALONE);
			if (standAlone)
				spec = this.enrichwithSVSetup(erfsaService.getServerInterface(), spec);

			GeneratedSetup setup = erfsaService.getServerInterface()
					.compileSetup(spec);
			// Route data is adjusted before storing, so every consumer of GENERATED_SETUP sees the
			// adjusted version.
			setup.adjustRouteData();
			binding.put(BindingConstants.GENERATED_SETUP, setup);
		} catch (Exception ex) {
			logger.error("onExecute:" + ex, ex);
			throw new Exception("Error while compiling setup: "
					+ ex.getMessage(), ex);
		}

	}

	private SerializableErfSpec enrichwithSVSetup(
			EMServiceInterface service, SerializableErfSpec spec)
			throws Exception {
		// The spec is replaced by the object SVSetupMgr returns, and every later step uses that
		// object.
		spec = SVSetupMgr.generateFromErfPDList(spec);
		String specid = spec.getSpecSystem().getSPECID();

		SerializableSiViewSetup svsetup = new SerializableSiViewSetup();
		svsetup.setPDListMgr(spec.getPDListMgr());

		// The current PD list manager is passed in a fresh SerializableSiViewSetup under the
		// "ERF_SV" key, together with the spec ID and revision.
		Serializable loaded = service.loadApplySpec(specid, spec.getSpecSystem().getSPECREV(), "ERF_SV", svsetup);
		// The PD list is replaced only when the server returns a SerializableSiViewSetup; a null
		// or other result leaves the generated list in place.
		if (loaded != null && loaded instanceof SerializableSiViewSetup) {
			spec.setPDList(((SerializableSiViewSetup) loaded).getPDListMgr());
		}
		return spec;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}
}
