package com.jalderia.erfsa.service;

import com.jalderia.erfsa.client.gui.rule.JavaUserRule;
import com.jalderia.erfsa.client.gui.window.LogoErfsaWindow;
import com.jalderia.erfsa.client.gui.window.MainErfsaWindow;
import com.jalderia.fabgui.webgui.data.Selector;
import com.jalderia.fabgui.webgui.exception.FactoryCreationException;
import com.jalderia.fabgui.webgui.plugin.UIComponent;
import com.jalderia.fabgui.webgui.plugin.UIException;
import com.jalderia.fabgui.webgui.plugin.UIRule;

/**
 * UIComponent Factory
 */
public class ComponentFactory {

	public static final String WINDOW_ERFSA = "EFSA.Window.MainErfsaWindow";
	public static final String LOGO_ERFSA = "EFSA.Window.LogoErfsaWindow";
	public static final String RULE_JAVA_USER = "EFSA.Rule.JavaUser";

	/**
	 * Creates the UIComponent registered for the given selector.
	 * @param theSelector the globally unique identifier of the UIComponent
	 * @return            the instance of the UIComponent
	 * @throws UIException if the selector is unknown
	 */
	public static UIComponent createUIComponent( String theSelector) throws UIException {

		// The raw string is wrapped in a Selector and then replaced by its getSelector() value, so
		// comparisons below use the selector as Selector reports it, and the same Selector is
		// handed to the new component.
		Selector theData = new Selector( theSelector);
		theSelector = theData.getSelector();

		// Selectors are matched exactly and case-sensitively; any other value, including one for a
		// rule, ends in FactoryCreationException.
		if ( theSelector.equals(WINDOW_ERFSA)) {
			return new MainErfsaWindow( theData);
		} else if ( theSelector.equals(LOGO_ERFSA)) {
			return new LogoErfsaWindow( theData);
		} else {
			throw new FactoryCreationException(theSelector);
		}
	}

	/**
	 * Creates the UIRule registered for the given selector.
	 * @param theSelector the globally unique identifier of the UIRule
	 * @return            the instance of the UIRule
	 * @throws UIException if the selector is unknown
	 */
	public static UIRule createUIRule( String theSelector) throws UIException {

		// Same normalisation as createUIComponent; only RULE_JAVA_USER is known here.
		Selector theData = new Selector( theSelector);
		theSelector = theData.getSelector();

		if ( theSelector.equals(RULE_JAVA_USER)) {
			return new JavaUserRule( theData);
		} else {
			throw new FactoryCreationException(theSelector);
		}
	}

}
