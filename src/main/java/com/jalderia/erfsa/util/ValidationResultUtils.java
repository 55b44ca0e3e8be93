package com.jalderia.erfsa.util;

import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.validation.ValidationSeverity;
import com.jalderia.erfsa.client.gui.panelsetupprep.JTableLotAttachmentValidationItems;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.serializables.erfspec.ValidationResult;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringUtils;

/**
 * Validation result item related methods.
 */
public final class ValidationResultUtils {

	private ValidationResultUtils() {
	}

	/**
	 * Check if fatal validation result exist.
	 * 
	 * @param validationResult Validation result items.
	 * @return if there is a validation item with severity fatal.
	 */
	public static boolean hasFatals(List<ValidationResultItem> validationResult) {
		return hasSeverity(ValidationSeverity.Fatal, validationResult);
	}

	/**
	 * Check if error validation result exist.
	 * 
	 * @param validationResult Validation result items.
	 * @return if there is a validation item with severity error.
	 */
	public static boolean hasErrors(List<ValidationResultItem> validationResult) {
		return hasSeverity(ValidationSeverity.Error, validationResult);
	}

	/**
	 * Check if warning validation result exist.
	 * 
	 * @param validationResult Validation result items.
	 * @return if there is a validation item with severity warning.
	 */
	public static boolean hasWarnings(List<ValidationResultItem> validationResult) {
		return hasSeverity(ValidationSeverity.Warning, validationResult);
	}

	/**
	 * Check if validation result exist for a severity.
	 * 
	 * @param severity which has to be checked.
	 * @param validationResult Validation result items.
	 * @return if there is a validation item with the given severity.
	 */
	private static boolean hasSeverity(ValidationSeverity severity, List<ValidationResultItem> validationResult) {
		// A null or empty list means no issues of any severity.
		if ((validationResult == null) || (validationResult.isEmpty())) {
			return false;
		}

		for (ValidationResultItem item : validationResult) {
			if (item.getSeverity() == severity) {
				return true;
			}
		}

		return false;
	}

		/**
		 * Gets the indicator color for a given validation result
		 * 
		 * @param item Validation result item
		 * @return Color for given validation item, e.g. blue for fatal.
		 */
	public static Color getIndicatorColor(ValidationResult item) {
		switch (item.getSeverity()) {
			case Fatal:
				return Color.BLUE;
			case Error:
				return Color.RED;
			case Warning:
				return Color.ORANGE;
			default:
				return Color.BLACK;
		}
	}

	/**
	 * Gets the indicator color for a given validation result
	 * 
	 * @param item Validation result item
	 * @return Color for given validation item, e.g. blue for fatal.
	 */
	public static Color getIndicatorColor(ValidationResultItem item) {
		switch (item.getSeverity()) {
			case Fatal:
				return Color.BLUE;
			case Error:
				return Color.RED;
			case Warning:
				return Color.ORANGE;
			default:
				return Color.BLACK;
		}
	}

	/**
	 * Retrieves lot names of all lots with validation issues.
	 * 
	 * @param validationResult Validation result items.
	 * @param limit including all severe ranks up to limit.
	 * @return Set of all lot names with validation issues.
	 */
	public static Set<String> getLotsWithValidationIssues(List<ValidationResultItem> validationResult, ValidationSeverity limit) {
		Set<String> result = new HashSet<>();
		for (ValidationResultItem item : validationResult) {
			// This relies on enum declaration order running from most to least severe; an item
			// counts if it is at least as severe as limit.
			if (item.getSeverity().ordinal() <= limit.ordinal()) {
				// The context is used as the lot name, so items for the same lot are counted once.
				result.add(item.getContext());
			}
		}
		return result;
	}
	
	/**
	 * Filters warnings from validation result
	 * 
	 * @param validationResult Validation result items
	 * @return only with severity warning
	 */
	public static List<ValidationResultItem> filterWarnings(List<ValidationResultItem> validationResult) {
		List<ValidationResultItem> result = new ArrayList<>();
		for (ValidationResultItem item : validationResult) {
			if (ValidationSeverity.Warning == item.getSeverity()) {
				result.add(item);
			}
		}
		
		return result;
	}
	
	/**
	 * Converts a list of error messages into one comma separated string.
	 * 
	 * @param validationResults Validation result items with error messages to be turned into a string.
	 * @return Comma separated string of validation messages
	 */
	public static String toErrorString(List<ValidationResultItem> validationResults) {
		return toErrorString(validationResults, ", ");
	}

	/**
	 * Converts a list of error messages into one separated string.
	 * 
	 * @param validationResults Validation result items with error messages to be turned into a string.
	 * @param joinString String by which the validation messages will be separated in the resulting string.
	 * @return Joined string of validation messages
	 */
	public static String toErrorString(List<ValidationResultItem> validationResults, String joinString) {
		List<String> resultList = new ArrayList<>();
		for (ValidationResultItem item : validationResults) {
			resultList.add(item.getMessage());
		}
		// With the default separator, messages "a" and "b" give "a, b"; an empty list gives "".
		return StringUtils.join(resultList, joinString);
	}
	
	/**
	 * Shows the given list of validation warnings in a dialog.
	 * @param parent Parent component of the dialog
	 * @param title Dialog title
	 * @param tsgUrl URL to the Troubleshooting Guide wiki page.
	 * @param dialogOptions
	 * @param abortOption Must be one of dialogOptions
	 * @param validationResult The list of validation warnings to be shown. The list is assumed to contain only warnings and to be already filtered this way.
	 * @return The dialog option that was selected.
	 */
	public static String showValidationResult(Component parent, String title, String tsgUrl, String[] dialogOptions,
			String abortOption, List<ValidationResultItem> validationResult) {
		JTableLotAttachmentValidationItems table = new JTableLotAttachmentValidationItems();
		table.setModelData(validationResult);
		table.setTroubleshootingGuideUrl(tsgUrl);

		JScrollPane validationResultPane = new JScrollPane(table);
		// The 800x600 preferred size only sets the initial dialog size; the listener below makes
		// the dialog resizable.
		validationResultPane.setPreferredSize(new Dimension(800, 600));

		SwingHelper.addJOptionPaneResizableHierarchyListener(validationResultPane);

		int dialogResult = JOptionPane.showOptionDialog(
				parent,
				validationResultPane,
				title,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				null,
				dialogOptions,
				abortOption);

		// Closing the dialog without choosing counts as aborting.
		if (dialogResult == JOptionPane.CLOSED_OPTION) {
			return abortOption;
		} else {
			// The returned index maps back into dialogOptions, because the dialog's buttons come
			// from that same array.
			return dialogOptions[dialogResult];
		}
	}
}
