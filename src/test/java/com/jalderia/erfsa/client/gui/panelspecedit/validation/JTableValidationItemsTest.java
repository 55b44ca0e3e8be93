/*
 * Checks how JTableValidationItems treats the requestor comment in column 1. A comment survives
 * revalidation for results that stay the same, and once given, it can be edited only in admin
 * mode.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.validation.ValidationSeverity;
import com.jalderia.erfsa.serializables.erfspec.ValidationResult;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Requestor comments on validation results (run with -Djava.awt.headless=true).
 */
public class JTableValidationItemsTest
{
    /**
     * Every item gets the same category and error code, so items differ only by message and
     * severity.
     */
    private static ValidationResultItem item(String message, ValidationSeverity severity)
    {
        return new ValidationResultItem.Builder().message(message).severity(severity).category("Splitting").errorCode("E1").build();
    }

    @Test
    public void revalidationKeepsTheCommentsOfEqualResults()
    {
        JTableValidationItems table = new JTableValidationItems();
        table.updateModelData(Arrays.asList(item("wafer count", ValidationSeverity.Warning), item("no tool", ValidationSeverity.Error)));
        // sorted by severity: the error comes first
        table.getModel().setValueAt("tool is known", 0, 1);

        // "no tool" comes back unchanged and keeps its comment; "new issue" has none. The "wafer
        // count" warning is gone.
        table.updateModelData(Arrays.asList(item("no tool", ValidationSeverity.Error), item("new issue", ValidationSeverity.Warning)));
        List<ValidationResult> results = table.getModelData();
        assertEquals("no tool", results.get(0).getMessage());
        assertEquals("tool is known", results.get(0).getRequestorComment());
        assertNull(results.get(1).getRequestorComment());
    }

    @Test
    public void givenCommentsCanOnlyBeChangedByAnAdmin()
    {
        JTableValidationItems table = new JTableValidationItems();
        table.setModelData(Arrays.asList(
                new ValidationResult.Builder().message("a").severity("Error").requestorComment("ok by me").build(),
                new ValidationResult.Builder().message("b").severity("Error").build()));
        // Row 0 already has a comment and cannot be edited, while row 1 has none and can. Admin
        // mode unlocks row 0.
        assertFalse(table.getModel().isCellEditable(0, 1));
        assertTrue(table.getModel().isCellEditable(1, 1));
        table.setAdminMode(true);
        assertTrue(table.getModel().isCellEditable(0, 1));
    }
}
