package com.jalderia.erfsa;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Constants of the ERF spec assistant shared by the plug-in classes.
 */
public interface EFSAConstants {

	/** text colour of the default version of a main PD in version lists */
	Color MAINPD_DEFAULTVERSION_FOREGROUND = new Color(0, 100, 0);

	/** background colour of the default version of a main PD in version lists */
	Color MAINPD_DEFAULTVERSION_BACKGROUND = new Color(220, 245, 220);

	/** text colour of obsolete main PD versions */
	Color MAINPD_OBSOLETE_FOREGROUND = Color.GRAY;

	/** values of the PD user data "AutomationType" that keep a PD from being separated automatically */
	Collection<String> PD_UDATA_AUTOMATION_TYPE_DONT_SEPARATE_LIST = Collections.unmodifiableList(Arrays.asList("AUTO-3"));
}
