/*
 * A repeatable background task that saves the spec's branch type on the server, post-compiles the
 * generated setup with the dynamic flag, and generates setup files. It stores the updated setup
 * and the file bundle under "GeneratedSetup" and "TextDocumentBundle". It needs "GeneratedSetup"
 * already in the binding, where CompileSetupTask puts it. Any failure is logged and rethrown,
 * wrapped with a generic message.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.workerwizard.AbstractBackgroundTask;
import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.serializables.support.TextDocumentBundle;

import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * This BackgroundTask will build the CSV files according to the current ERF spec setup information.
 */
public class BuildCsvOutputTask extends AbstractBackgroundTask {

	public BuildCsvOutputTask() {
		setShortDescription("Building CSV output files...");
		setInitialized(true);
	}

	@Override
	protected void onExecute(Map<String, Object> binding) throws Exception {
		try {
			ErfsaService erfsaService = (ErfsaService) binding.get("ErfsaInterface");
			EMServiceInterface emService = erfsaService.getServerInterface();
			SerializableErfSpec spec = (SerializableErfSpec) binding.get("SerializableErfSpec");

			// save the spec's branch type (D = dynamic, S = static)
			ErfError err = emService.saveErfBranchType(
					spec.getErfId(),
					spec.getGeneral().isBranchTypeDynamic() ? "D" : "S");
			
			// A non-null ErfError stops the task before the setup is touched; the outer catch
			// wraps it again, so the message reads "Error while generating files!" then "Error
			// while compiling setup!!" and the error text.
			if (err != null) {
				throw new Exception("Error while compiling setup!!\n\n" + err.getErrTxt());
			}

			GeneratedSetup setup = (GeneratedSetup) binding.get("GeneratedSetup");
			setup.setDynamic(spec.getGeneral().isBranchTypeDynamic());
			// The returned setup replaces the binding entry, so later steps see the post-compiled
			// version.
			setup = emService.postCompileSetup(setup);
			binding.put("GeneratedSetup", setup);
			TextDocumentBundle files = emService.generateSetupFiles(setup, true);
			binding.put("TextDocumentBundle", files);

		} catch (Exception ex) {
			LoggerFactory.getLogger(BuildCsvOutputTask.class).error(ex.toString());
			throw new Exception("Error while generating files!\n\n" + ex.getMessage(), ex);
		}
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}
}
