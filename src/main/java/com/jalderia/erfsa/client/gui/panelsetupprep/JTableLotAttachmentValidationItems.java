/*
 * Shows validation result items in a headerless one-column table. Each row is drawn as a panel
 * with a category label, a wrapped message, a troubleshooting-guide link and a severity color
 * strip. Because the cells are editable, the editor puts a live copy of that panel in the cell
 * instead of a painted stamp. The model stores a sorted copy of the items it is given, ordered by
 * severity, then category, then message. The renderer and the editor both resize their row to the
 * panel's preferred height every time they draw.
 */
package com.jalderia.erfsa.client.gui.panelsetupprep;

import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.client.gui.util.JLabelHyperlink;
import com.jalderia.erfsa.util.ValidationResultUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class JTableLotAttachmentValidationItems extends JTable {
	private static final long serialVersionUID = 4004277586394768770L;

	public JTableLotAttachmentValidationItems() {
		// Column 0 is the only column. Rows start 75 pixels high until the renderer resizes each
		// one.
		super(new ValidationItemsTableModel());
		getColumnModel().getColumn(0).setCellRenderer(new ValidationItemCellRenderer());
		getColumnModel().getColumn(0).setCellEditor(new ValidationItemCellEditor());
		setTableHeader(null);
		setRowHeight(75);
	}

	/**
	 * The editor owns a separate renderer instance, so the URL has to be pushed to both. The casts
	 * assume the renderer and editor installed by the constructor are still in place.
	 */
	public void setTroubleshootingGuideUrl(String url) {
		((ValidationItemCellRenderer) getColumnModel().getColumn(0).getCellRenderer()).setTroubleshootingGuideUrl(url);
		((ValidationItemCellEditor) getColumnModel().getColumn(0).getCellEditor()).setTroubleshootingGuideUrl(url);
	}

	@Override
	public ValidationItemsTableModel getModel() {
		return (ValidationItemsTableModel) super.getModel();
	}

	public List<ValidationResultItem> getModelData() {
		return getModel().getData();
	}

	public void setModelData(List<ValidationResultItem> newItems) {
		getModel().setData(newItems);
	}

	@Override
	public void setRowHeight(int row, int rowHeight) {
		// The renderer calls setRowHeight during every paint. Skipping unchanged heights keeps a
		// paint from setting off another resize and repaint.
		if (rowHeight != getRowHeight(row)) {
			super.setRowHeight(row, rowHeight);
		}
	}

	public static class ValidationItemsTableModel extends AbstractTableModel {
		private static final long serialVersionUID = -3174030353814772676L;

		private List<ValidationResultItem> model = new ArrayList<>();

		@Override
		public int getRowCount() {
			return model.size();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// columnIndex is ignored because there is one column.
			return model.get(rowIndex);
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// JTable calls this when an edit stops, passing getCellEditorValue, which is the item
			// that was being edited.
			model.set(rowIndex, (ValidationResultItem) aValue);
		}

		private List<ValidationResultItem> getData() {
			// A read-only view over the live list, so it reflects later setData calls.
			return Collections.unmodifiableList(model);
		}

		private void setData(List<ValidationResultItem> newItems) {
			// The incoming items are copied and the copy is sorted, so the caller's list and its
			// order are left untouched.
			model.clear();
			model.addAll(newItems);
			Collections.sort(model, new ValidationItemComparator());
			fireTableDataChanged();
		}
	}

	@SuppressWarnings("hiding")
	public static class ValidationItemCellRenderer extends JPanel implements TableCellRenderer {
		private static final long serialVersionUID = -3129106627647679430L;

		private JLabel lblValidatorCategory = new JLabel();
		private JTextArea txtMessage = new JTextArea();
		private JLabelHyperlink lblTroubleshootingGuide = new JLabelHyperlink();
		private JPanel pnlSeverityIndicator = new JPanel();

		/**
		 * While this is blank, a placeholder URL is used for every link.
		 */
		private String troubleshootingGuideUrl = "";

		public ValidationItemCellRenderer() {
			initializeComponents();
			initializeLayout();
		}

		public void setTroubleshootingGuideUrl(String url) {
			this.troubleshootingGuideUrl = url;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			ValidationResultItem item = (ValidationResultItem) value;

			lblValidatorCategory.setText(item.getCategory());
			txtMessage.setText(item.getMessage());
			lblTroubleshootingGuide.setAnchor(item.getErrorCode());

			// The URL is a MessageFormat pattern with {0} replaced by the item's error code. For
			// example, "guide/{0}.html" with error code "E42" gives "guide/E42.html".
			String formattedURL = StringUtils.isBlank(troubleshootingGuideUrl) ? "http://tsg.url.not.configured/" :
					MessageFormat.format(troubleshootingGuideUrl, item.getErrorCode());

			lblTroubleshootingGuide.setUrl(formattedURL);

			pnlSeverityIndicator.setBackground(ValidationResultUtils.getIndicatorColor(item));

			// The preferred height grows with the wrapped message lines. The row is set to that
			// height plus one pixel.
			int height = new Double(getPreferredSize().getHeight()).intValue();
			table.setRowHeight(row, height + 1);
			return this;
		}

		private void initializeComponents() {
			// The 1-pixel white border separates adjacent rows visually.
			setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));
			pnlSeverityIndicator.setOpaque(true);
			// The strip is a fixed 10 pixels wide and stretches to the full row height.
			pnlSeverityIndicator.setPreferredSize(new Dimension(10, 10));
			pnlSeverityIndicator.setMinimumSize(new Dimension(10, 0));
			pnlSeverityIndicator.setMaximumSize(new Dimension(10, Integer.MAX_VALUE));
			txtMessage.setWrapStyleWord(true);
			txtMessage.setLineWrap(true);
			txtMessage.setOpaque(true);

			// Copying the color into a plain Color stops look-and-feel updates from replacing it,
			// as they would replace a UIResource value.
			Color labelBGColor = new Color(UIManager.getColor("Label.background").getRGB());

			txtMessage.setBorder(null);
			txtMessage.setBackground(labelBGColor);
			txtMessage.setFont(UIManager.getFont("Label.font"));

			txtMessage.setEditable(false);

			setBackground(labelBGColor);
		}

		private void initializeLayout() {
			JPanel contentPanel = new JPanel();
			JScrollPane scpMessage = new JScrollPane(txtMessage);

			// With scrollbars disabled, the text area wraps to the available width and grows
			// taller. That height feeds the preferred height used for row sizing.
			scpMessage.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scpMessage.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			scpMessage.setViewportBorder(null);
			scpMessage.getViewport().setBorder(null);
			scpMessage.setBorder(null);

			// Row one holds the category on the left and the link pushed to the right. After the
			// wrap, row two holds the message, which grows.
			contentPanel.setLayout(new MigLayout("", "[grow][]", "[][]"));
			contentPanel.add(lblValidatorCategory);
			contentPanel.add(lblTroubleshootingGuide, "aligny top, align right, wrap");
			contentPanel.add(scpMessage, "grow, wmin 10, hmin 25");
			setLayout(new BorderLayout());
			add(pnlSeverityIndicator, BorderLayout.WEST);
			add(contentPanel, BorderLayout.CENTER);
		}
	}

	@SuppressWarnings("hiding")
	public static class ValidationItemCellEditor extends AbstractCellEditor implements TableCellEditor {
		private static final long serialVersionUID = 6856936685344357448L;

		/**
		 * A private renderer, so the component being edited is not the one shared for painting the
		 * other rows.
		 */
		private ValidationItemCellRenderer cellRenderer = new ValidationItemCellRenderer();
		private ValidationResultItem cachedValue;

		@Override
		public Object getCellEditorValue() {
			// Returns the edited item unchanged, so stopping the edit writes the same object back
			// into the model.
			return cachedValue;
		}

		public void setTroubleshootingGuideUrl(String url) {
			cellRenderer.setTroubleshootingGuideUrl(url);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column) {
			cachedValue = (ValidationResultItem) value;
			Component component = cellRenderer.getTableCellRendererComponent(table, cachedValue, isSelected, true, row,
					column);
			int height = new Double(component.getPreferredSize().getHeight()).intValue();
			table.setRowHeight(row, height + 1);
			return component;
		}

	}

	/**
	 * Sorts ascending by severity's natural order, then by category, then by message. Nulls sort
	 * before non-null values at each step.
	 */
	public static class ValidationItemComparator implements Comparator<ValidationResultItem> {
		@Override
		public int compare(ValidationResultItem o1, ValidationResultItem o2) {
			int severity = ObjectUtils.compare(o1.getSeverity(), o2.getSeverity());
			if (severity != 0) {
				return severity;
			}

			// Categories are compared case-insensitively using Locale.US, so the order doesn't
			// depend on the default locale. For example, "beta" against "Alpha" compares "beta"
			// with "alpha", so Alpha comes first.
			int validatorName = ObjectUtils.compare(
					o1.getCategory() == null ? null : o1.getCategory().toLowerCase(Locale.US),
					o2.getCategory() == null ? null : o2.getCategory().toLowerCase(Locale.US));

			if (validatorName != 0) {
				return validatorName;
			}

			// Messages are the final tie-breaker and are compared case-insensitively the same way.
			return ObjectUtils.compare(o1.getMessage() == null ? null : o1.getMessage().toLowerCase(Locale.US),
					o2.getMessage() == null ? null : o2.getMessage().toLowerCase(Locale.US));
		}
	}
}
