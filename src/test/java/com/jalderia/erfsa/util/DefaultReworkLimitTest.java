package com.jalderia.erfsa.util;

import static org.junit.Assert.assertEquals;

import com.jalderia.erfsa.serializables.siview.setup.ReworkCount;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The default rework limit of a main PD is its rework count of class "Default", else the one of the
 * setup constants (the shipped server/scripts/AutoSetup/SetupConstants.json).
 */
public class DefaultReworkLimitTest {

	@BeforeClass
	public static void useShippedScripts() {
		ScriptProxy.setScriptsLocation(new File("server/scripts").getAbsolutePath());
	}

	@Test
	public void defaultClassWinsOverTheSetupConstant() {
		assertEquals(7, SetupModelHelper.getMainPDDefaultReworkLimit(
				Arrays.asList(new ReworkCount("Chamber", 9), new ReworkCount("Default", 7))));
		assertEquals(3, SetupModelHelper.getMainPDDefaultReworkLimit(Collections.singletonList(new ReworkCount("Chamber", 9))));
	}
}
