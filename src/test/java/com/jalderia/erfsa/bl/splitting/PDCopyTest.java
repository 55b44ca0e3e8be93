package com.jalderia.erfsa.bl.splitting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A copied PD gets its own tool-recipe relations: changing the copy leaves the original as it was.
 */
public class PDCopyTest {

	@Test
	public void copyHoldsCopiesOfTheToolRecipeRelations() {
		PD original = new PD();
		original.getToolRecipeRelations().put("ETC01", new ToolRecipeRelation(7, "ETC01", "PM1"));

		PD copy = new PD(original);
		copy.getToolRecipeRelations().get("ETC01").setErsChambers("PM2");

		assertEquals("PM1", original.getToolRecipeRelations().get("ETC01").getErsChambers());
		assertEquals("ETC01", copy.getToolRecipeRelations().get("ETC01").getEntity());
		assertEquals(7, copy.getToolRecipeRelations().get("ETC01").getPdId());
	}
}
