package com.jalderia.erfsa.util;

import static org.junit.Assert.assertEquals;

import com.jalderia.erfsa.serializables.siview.setup.ReworkCount;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The default rework limit of a main PD is its rework count of class "Default", else the one of the
 * setup constants (AutoSetup/SetupConstants.json of the scripts location).
 */
public class DefaultReworkLimitTest {

	@BeforeClass
	public static void writeSetupConstants() throws Exception {
		File scripts = Files.createTempDirectory("scripts").toFile();
		File autoSetup = new File(scripts, "AutoSetup");
		autoSetup.mkdir();
		Files.write(new File(autoSetup, "SetupConstants.json").toPath(),
				"{ \"SETUP_MAINPD_DEFAULT_REWORK_LIMIT\": 5, \"SETUP_OWNER\": \"X-EMS\" }".getBytes(StandardCharsets.UTF_8));
		ScriptProxy.setScriptsLocation(scripts.getPath());
	}

	@Test
	public void defaultClassWinsOverTheSetupConstant() {
		assertEquals(3, SetupModelHelper.getMainPDDefaultReworkLimit(
				Arrays.asList(new ReworkCount("Chamber", 9), new ReworkCount("Default", 3))));
		assertEquals(5, SetupModelHelper.getMainPDDefaultReworkLimit(Collections.singletonList(new ReworkCount("Chamber", 9))));
	}
}
