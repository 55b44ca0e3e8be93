package com.jalderia.erfsa.client.gui.util;

import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * <p>
 * A formatted text field which will only allow the user to type positive
 * integer values. No negatives.
 * </p>
 * 
 */
public class PositiveIntegerTextField extends JFormattedTextField {

	private static final long serialVersionUID = 1822925760075522917L;

	public PositiveIntegerTextField() {
		PositiveIntegerNumberFormatter formatter = new PositiveIntegerNumberFormatter();
		setFormatterFactory(new DefaultFormatterFactory(formatter));
	}

	/**
	 * The formatter's own NumberFormat is not restricted to integers here.
	 */
	public class PositiveIntegerNumberFormatter extends NumberFormatter {

		private static final long serialVersionUID = -3728880762233821014L;

		public PositiveIntegerNumberFormatter() {
			super();
			// A minimum of 0 rejects negative values while accepting zero.
			setMinimum(0);
		}

		public PositiveIntegerNumberFormatter(NumberFormat format) {
			super(format);
			setMinimum(0);
		}

	}

}
