/*
 * Turns cell values of the RMS result table into text and a tooltip. A PD or context result
 * becomes OK, TIMEOUT or FAILED in the status column and an explanation in every other column. Any
 * other non-null value is shown via String.valueOf. The tooltip repeats the shown text and uses
 * HTML line breaks when the text spans several lines.
 */
package com.jalderia.erfsa.client.gui.recipe.rms;

import com.jalderia.ems.bl.mq.rms.RmsContextQueryResult;
import com.jalderia.ems.bl.mq.rms.RmsPDQueryResult;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang.StringUtils;

public class RmsQueryResultTableCellRenderer extends DefaultTableCellRenderer {

    private static final String SUCCESS = "OK"; //$NON-NLS-1$
    private static final String TIMEOUT = "TIMEOUT"; //$NON-NLS-1$
    private static final String FAILED = "FAILED"; //$NON-NLS-1$

    /**
     * Index of the column that shows the short status word; this must be the same column the
     * highlighters test.
     */
    private int statusColumn;

    public RmsQueryResultTableCellRenderer(int statusColumn) {
        this.statusColumn = statusColumn;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        String renderedValue = null;

        if (value == null) {
            renderedValue = null;
        } else if ((value instanceof RmsPDQueryResult) || (value instanceof RmsContextQueryResult)) {
            renderedValue = renderRmsResult(value, (column == statusColumn));
        } else {
            renderedValue = String.valueOf(value);
        }

        // A blank text removes the tooltip. For example, "a\nb" becomes the tooltip
        // "<html>a<br/>b</html>", while the cell itself shows the raw text.
        if (StringUtils.isNotBlank(renderedValue)) {
            if (renderedValue.contains("\n")) {
                setToolTipText(htmlify(renderedValue));
            } else {
                setToolTipText(renderedValue);
            }
        } else {
            setToolTipText(null);
        }

        // The rendered string, not the original object, is handed to the default renderer, so the
        // cell shows the text worked out above.
        return super.getTableCellRendererComponent(table, renderedValue, isSelected, hasFocus, row, column);
    }

    private String renderRmsResult(Object value, boolean isStatusColumn) {
        if (value instanceof RmsPDQueryResult) {
            RmsPDQueryResult queryResult = (RmsPDQueryResult) value;

            // Example: available = true and returned = false gives TIMEOUT; available = false
            // gives FAILED whatever returned says.
            if (isStatusColumn) {
                if (queryResult.isAllRecipesAvailable() && queryResult.isAllRecipesReturned())
                    return SUCCESS;
                if (queryResult.isAllRecipesAvailable() && !queryResult.isAllRecipesReturned())
                    return TIMEOUT;
                return FAILED;
            }

            else {
                if (queryResult.isAllRecipesAvailable() && queryResult.isAllRecipesReturned())
                    return ""; //$NON-NLS-1$
                if (queryResult.isAllRecipesAvailable() && !queryResult.isAllRecipesReturned())
                    return "Some queries timed out"; //$NON-NLS-1$
                // isEmpty is only reached when not all recipes are available, which separates
                // "nothing was run" from "recipes missing".
                if (queryResult.isEmpty())
                    return "No queries were executed"; //$NON-NLS-1$
                return "Some recipes could not be found"; //$NON-NLS-1$
            }
        }

        if (value instanceof RmsContextQueryResult) {
            RmsContextQueryResult queryResult = (RmsContextQueryResult) value;

            if (isStatusColumn) {
                return (queryResult.isSuccess() ? SUCCESS : FAILED);
            }

            else {
                // A successful context shows an empty message cell; a failed one shows the
                // server's error message.
                return (queryResult.isSuccess() ? "" : queryResult.getErrorMessage()); //$NON-NLS-1$
            }
        }

        // The caller only passes the two result types, so this null is not reached from
        // getTableCellRendererComponent.
        return null;
    }

    private static String htmlify(String value) {
        if (StringUtils.isBlank(value))
            return null;
        return "<html>" + value.replaceAll("\n", "<br/>") + "</html>";
    }

}
