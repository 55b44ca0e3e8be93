package com.jalderia.erfsa.client.gui.panelspecedit.validation;

import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.client.gui.panelsetupprep.JTableLotAttachmentValidationItems.ValidationItemCellEditor;
import com.jalderia.erfsa.client.gui.panelsetupprep.JTableLotAttachmentValidationItems.ValidationItemCellRenderer;
import com.jalderia.erfsa.client.gui.panelsetupprep.JTableLotAttachmentValidationItems.ValidationItemComparator;
import com.jalderia.erfsa.serializables.erfspec.ValidationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.StringUtils;

/**
 * Table of the validation results of an ERF spec (sorted by severity, category, message), each
 * with the requestor's comment on it. A comment that came with the results can only be changed by
 * an ERF admin (admin mode); new results can be commented by everybody.
 */
public class JTableValidationItems extends JTable {
	private static final long serialVersionUID = 1L;

	private static final int COL_ITEM = 0;
	private static final int COL_COMMENT = 1;

	public JTableValidationItems() {
		super(new ValidationResultsTableModel());
		getColumnModel().getColumn(COL_ITEM).setCellRenderer(new ValidationItemCellRenderer());
		getColumnModel().getColumn(COL_ITEM).setCellEditor(new ValidationItemCellEditor());
		getColumnModel().getColumn(COL_ITEM).setPreferredWidth(500);
		getColumnModel().getColumn(COL_COMMENT).setPreferredWidth(200);
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		setRowHeight(75);
	}

	@Override
	public ValidationResultsTableModel getModel() {
		return (ValidationResultsTableModel) super.getModel();
	}

	public void setTroubleshootingGuideUrl(String url) {
		((ValidationItemCellRenderer) getColumnModel().getColumn(COL_ITEM).getCellRenderer()).setTroubleshootingGuideUrl(url);
		((ValidationItemCellEditor) getColumnModel().getColumn(COL_ITEM).getCellEditor()).setTroubleshootingGuideUrl(url);
	}

	public void setAdminMode(boolean adminMode) {
		getModel().adminMode = adminMode;
	}

	public List<ValidationResult> getModelData() {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
		return new ArrayList<ValidationResult>(getModel().results);
	}

	public void setModelData(List<ValidationResult> results) {
		getModel().setData(results);
	}

	/**
	 * Takes the results of a new validation; the comment given on an equal earlier result is kept.
	 */
	public void updateModelData(List<ValidationResultItem> items) {
		Map<String, String> comments = new HashMap<String, String>();
		for (ValidationResult result : getModelData()) {
			comments.put(key(result.getMessage(), result.getCategory(), result.getErrorCode()), result.getRequestorComment());
		}
		List<ValidationResult> results = new ArrayList<ValidationResult>();
		for (ValidationResultItem item : items) {
			results.add(new ValidationResult.Builder().message(item.getMessage())
					.severity(item.getSeverity() == null ? null : item.getSeverity().name()).errorCode(item.getErrorCode())
					.category(item.getCategory()).departmentName(item.getDepartmentName()).context(item.getContext())
					.requestorComment(comments.get(key(item.getMessage(), item.getCategory(), item.getErrorCode()))).build());
		}
		getModel().setData(results);
	}

	private static String key(String message, String category, String errorCode) {
		return message + '\u0000' + category + '\u0000' + errorCode;
	}

	/**
	 * Only equal heights are skipped: the renderer sets the height on every paint.
	 */
	@Override
	public void setRowHeight(int row, int rowHeight) {
		if (rowHeight != getRowHeight(row)) {
			super.setRowHeight(row, rowHeight);
		}
	}

	private static ValidationResultItem toItem(ValidationResult result) {
		return new ValidationResultItem.Builder().message(result.getMessage()).severity(result.getSeverity())
				.errorCode(result.getErrorCode()).category(result.getCategory()).departmentName(result.getDepartmentName())
				.context(result.getContext()).build();
	}

	public static class ValidationResultsTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		private List<ValidationResult> results = new ArrayList<ValidationResult>();
		/** the results that came with a comment: only an admin may change it */
		private Set<ValidationResult> commentedResults = new HashSet<ValidationResult>();
		private boolean adminMode;

		private void setData(List<ValidationResult> newResults) {
			results = new ArrayList<ValidationResult>(newResults);
			Collections.sort(results, new Comparator<ValidationResult>() {
				private ValidationItemComparator itemComparator = new ValidationItemComparator();

				@Override
				public int compare(ValidationResult o1, ValidationResult o2) {
					return itemComparator.compare(toItem(o1), toItem(o2));
				}
			});
			commentedResults.clear();
			for (ValidationResult result : results) {
				if (StringUtils.isNotBlank(result.getRequestorComment())) {
					commentedResults.add(result);
				}
			}
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return results.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == COL_ITEM ? "Validation issue" : "Requestor comment";
		}

		/**
		 * The issue cell is editable only so that its hyperlink can be clicked; its value stays.
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			return column == COL_ITEM || adminMode || !commentedResults.contains(results.get(row));
		}

		@Override
		public Object getValueAt(int row, int column) {
			ValidationResult result = results.get(row);
			return column == COL_ITEM ? toItem(result) : result.getRequestorComment();
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			if (column != COL_COMMENT) {
				return;
			}
			ValidationResult old = results.get(row);
			ValidationResult changed = new ValidationResult.Builder().message(old.getMessage())
					.severity(old.getSeverity() == null ? null : old.getSeverity().name()).errorCode(old.getErrorCode())
					.category(old.getCategory()).departmentName(old.getDepartmentName()).context(old.getContext())
					.requestorComment(value == null ? null : value.toString()).build();
			results.set(row, changed);
			if (commentedResults.remove(old)) {
				commentedResults.add(changed);
			}
			fireTableCellUpdated(row, column);
		}
	}
}
