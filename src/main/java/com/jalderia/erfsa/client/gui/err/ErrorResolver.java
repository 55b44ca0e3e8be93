/*
 * Shows one ErrorReport in a modal JOptionPane and returns the clicked button as a STATE_* code.
 * handleErrorSolution picks the dialog from the report. Reports that can't be resolved, or whose
 * solution type is none of SELECT, INPUT or COMMENT, get an acknowledge-only dialog; the others
 * get a combo box, a text field or a comment prompt. Every dialog body is built by createPanel.
 * After the dialog closes, the select and input variants write the user's value into the
 * solution's RESOLVED slot, and the comment variant does so only when resolved.
 */
package com.jalderia.erfsa.client.gui.err;

import com.jalderia.erfsa.client.gui.autosetup.tables.TableRenderer;
import com.jalderia.erfsa.serializables.err.AbstractErrorSolution;
import com.jalderia.erfsa.serializables.err.AbstractErrorSolution.ValueKind;
import com.jalderia.erfsa.serializables.err.ErrorReport;
import com.jalderia.erfsa.util.Helper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ErrorResolver {
	
	private static final String STR_RESOLVE_DONE = "<html>This is <b>Resolved</b></html>";
	private static final String STR_RESOLVE_LATERTHIS = "<html>Resolve this <b>Later</b></html>";
	private static final String STR_RESOLVE_LATERALL = "<html>Resolve <b>All Later</b></html>";
	/**
	 * The state values equal the indices in OPTIONS_RESOLVE, because getOptions returns the index
	 * of the clicked button as the state.
	 */
	public static final int STATE_RESOLVED = 0;
	public static final int STATE_LATERTHIS = 1;
	public static final int STATE_LATERALL = 2;	
	private static final String[] OPTIONS_RESOLVE = {STR_RESOLVE_DONE, STR_RESOLVE_LATERTHIS, STR_RESOLVE_LATERALL};

	
	/**
	 * Display Resolve options or acknowledge to the user and store user input in
	 * corresponding error solution fields.
	 * 
	 * @return see STATE_RESOLVED etc.
	 */
	public static int handleErrorSolution(Component parent, ErrorReport<?> errorReport, int errSeqNb, String at){
		if(!errorReport.canBeResolved())	return handleErrorAcknowledge(parent, errorReport, errSeqNb, at);
		
		if(errorReport.getSolution().getSolutionType().getId() == AbstractErrorSolution.SolutionType.SELECT.getId())	return handleErrorSolutionSelect(parent, errorReport, errSeqNb, at);
		if(errorReport.getSolution().getSolutionType().getId() == AbstractErrorSolution.SolutionType.INPUT.getId())	return handleErrorSolutionInput(parent, errorReport, errSeqNb, at);
		if(errorReport.getSolution().getSolutionType().getId() == AbstractErrorSolution.SolutionType.COMMENT.getId())	return handleErrorSolutionComment(parent, errorReport, errSeqNb, at);
		return handleErrorAcknowledge(parent, errorReport, errSeqNb, at);
	}
	
	public static int handleErrorAcknowledge(Component parent, ErrorReport<?> errorReport, int errSeqNb, String at){
		JPanel panel = createPanel(errorReport);
		int res = getOptions(parent, panel, OPTIONS_RESOLVE, STR_RESOLVE_LATERTHIS, errSeqNb, at);
		return res;
	}
	
	public static int handleErrorSolutionSelect(Component parent, ErrorReport<?> errorReport, int errSeqNb, String at){
		Vector<Object> comboValues = new Vector<>();
		// The DEFAULT value, when present, is added first so the combo box starts with it
		// selected; ALTERNATIVE may be a collection, an array or a single value and is appended
		// accordingly.
		if(errorReport.getSolution().getValue(ValueKind.DEFAULT) != null) comboValues.add(errorReport.getSolution().getValue(ValueKind.DEFAULT));
		Object altVal = errorReport.getSolution().getValue(ValueKind.ALTERNATIVE);
		if(altVal != null) {
			if(altVal instanceof Collection) comboValues.addAll((Collection<?>) altVal);
			else if(altVal instanceof Object[]) comboValues.addAll(Arrays.asList((Object[]) altVal));
			else comboValues.add(altVal);
		}
		JComboBox combo = new 	JComboBox(comboValues);
        JPanel msgPanel = createPanel(errorReport);
		JPanel panel = new JPanel(new BorderLayout(20,20));
		panel.add(msgPanel, BorderLayout.CENTER);
		panel.add(combo, BorderLayout.SOUTH);
		int res = getOptions(parent, panel, OPTIONS_RESOLVE, STR_RESOLVE_LATERTHIS, errSeqNb, at);
		// The selected item is stored whichever button closed the dialog; with no values at all it
		// is null.
		errorReport.getSolution().setValue(ValueKind.RESOLVED, combo.getSelectedItem());
		return res;
	}
	
	public static int handleErrorSolutionInput(Component parent, ErrorReport<?> errorReport, int errSeqNb, String at){
		JTextField textFieldInput = new JTextField();
		JPanel msgPanel = createPanel(errorReport);
		JPanel panel = new JPanel(new BorderLayout(20,20));
		panel.add(msgPanel, BorderLayout.CENTER);
		panel.add(textFieldInput, BorderLayout.SOUTH);
		List allowedValues = new ArrayList();
		Object altVal = errorReport.getSolution().getValue(ValueKind.ALTERNATIVE);
		// Only a collection or array of alternatives restricts the input; contains uses equals, so
		// typed text can match only String alternatives.
		if(altVal != null && altVal instanceof Collection) allowedValues.addAll((Collection<?>) altVal); 
		else if(altVal instanceof Object[]) allowedValues.addAll(Arrays.asList((Object[]) altVal));
		// inputVal starts null to force one pass; after that getText never returns null, so the
		// loop repeats only when Resolved is chosen with text outside a non-empty allowed list.
		// Example: with allowed {"A","B"}, typing "C" and choosing Resolved asks again, while "C"
		// with Later ends the loop and still stores "C".
		String inputVal = null;
		int res = STATE_LATERTHIS;
		// ask again while a resolved input is not among the allowed values
		while(inputVal == null || (!allowedValues.isEmpty() && !allowedValues.contains(inputVal) && res == STATE_RESOLVED)){
			res = getOptions(parent, panel, OPTIONS_RESOLVE, STR_RESOLVE_LATERTHIS, errSeqNb, at);
			inputVal = textFieldInput.getText();
		}
		errorReport.getSolution().setValue(ValueKind.RESOLVED, inputVal);
		return res;
	}
	
	public static int handleErrorSolutionComment(Component parent, ErrorReport<?> errorReport, int errSeqNb, String at){
		JPanel panel = createPanel(errorReport);
		//ugly hack to get a gap between msg and input comp
		panel.add(new JLabel("                                                                                                                                                                                                                                                                    "), BorderLayout.NORTH);
		// Cancel yields STATE_LATERTHIS and stores nothing; otherwise the prompt repeats until the
		// comment has at least three characters, so "ok" asks again and "okay" is accepted. This
		// variant never returns STATE_LATERALL.
		int res = STATE_RESOLVED;
		String comment = "";
		while(comment.length() < 3){
			comment = getInput(parent, panel);
			//null means cancel
			if(comment == null){
				res = STATE_LATERTHIS;
				break;
			}
		}
		if(res == STATE_RESOLVED)	errorReport.getSolution().setValue(ValueKind.RESOLVED, comment);
		return res;
	}
	
	/**
	 * The title reads like "Resolve Error 3 at <at>", and the "Resolve this Later" button is the
	 * initially selected option.
	 */
	private static int getOptions(Component parent, JPanel panel, String[] options, String defaultOptions, int errSeqNb, String at){
		String title = "Resolve Error " + errSeqNb;
		int res = JOptionPane.showOptionDialog(parent, panel, title + " at "+ at, JOptionPane.DEFAULT_OPTION, JOptionPane.DEFAULT_OPTION, TableRenderer.getCheckWrongIcon(), options, defaultOptions);
		// Closing the window without a button gives CLOSED_OPTION, which is treated like Resolve
		// this Later.
		if(res == JOptionPane.CLOSED_OPTION)	res = STATE_LATERTHIS;
		return res;
	}
	
	/**
	 * Returns the typed text, or null when the dialog is cancelled or closed.
	 */
	private static String getInput(Component parent, JPanel panel){
		return JOptionPane.showInputDialog(parent, panel, "Check Warnings", JOptionPane.INFORMATION_MESSAGE);
	}
	
	private static JPanel createPanel(ErrorReport<?> errorReport){
	      JPanel panel = new JPanel(new BorderLayout(20,20));
	      String lb1Str = getFormattedErrMsgString(errorReport);
	      // Bolds the first occurrence of the category in the message; replaceFirst treats the
	      // category as a regular expression.
	      if(errorReport.getSolution() != null && !Helper.isStrEmpty(errorReport.getSolution().getCategory())) lb1Str = lb1Str.replaceFirst(errorReport.getSolution().getCategory(), "<b>"+errorReport.getSolution().getCategory()+"</b>");
	      JPanel msgPane = new JPanel(new BorderLayout());
	      msgPane.add(new JLabel(lb1Str), BorderLayout.CENTER);
	      JScrollPane scrollPane = new JScrollPane(msgPane);
	      // More than 15 <br>-separated lines, that is at least 15 line breaks, get a fixed
	      // 800x300 scrolling viewport; shorter messages lose all scroll borders so they look like
	      // a plain label.
	      if(lb1Str.split("<br>").length > 15){
	    	  scrollPane.getViewport().setPreferredSize(new Dimension(800, 300));
	      }else{
	    	  scrollPane.setViewportBorder(null);
	    	  scrollPane.getViewport().setBorder(null);
	    	  scrollPane.setBorder(null);
	      }
	      panel.add(scrollPane, BorderLayout.CENTER);
	      // Reports without a solution show only the message.
	      if(errorReport.getSolution() != null)  panel.add(new JLabel(errorReport.getSolution().getResolveSuggestion()), BorderLayout.SOUTH);
	      return panel;
	}
	
	private static String getFormattedErrMsgString(ErrorReport<?> errorReport){
	      //wrapping in <html> makes the label parse html, so line breaks become <br>
	      String lb1Str = "<html>" + errorReport.getOwnErrorMessage().replaceAll("\n", "<br>") + "</html>";
	      return lb1Str;
	}
}
