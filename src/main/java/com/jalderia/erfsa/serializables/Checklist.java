package com.jalderia.erfsa.serializables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The checklist object is used to build a checklist. The header is set with
 * {@link #setHeader(String[])}.
 * <p>
 * With {@link #addRow(ChecklistItem[])} you are able to add a full row. The
 * number of cells must match with the number of headings.
 *
 */
public class Checklist implements Serializable {
    
    private static final long serialVersionUID = -2321472020402274025L;
    
    /**
     * The header fixes the column count; rows can only be added once a header with at least one
     * column is set.
     */
    private String[] header = null;
    
    private List<ChecklistItem[]> rows= new ArrayList<ChecklistItem[]>();
    
    /**
     * Set header for checklist, may be null to remove it.
     * 
     * @param header
     */
    public void setHeader(String[] header) {
        // Rows already added are not checked again, so a new header can leave them with a
        // different length.
        this.header = header;
    }
    
    /**
     * Returns an unmodifiable list of rows (which are arrays of ChecklistItem).
     * 
     * @return rows
     */
    public List<ChecklistItem[]> getRows() {
        // The list itself is read-only, but the row arrays inside it are shared and can still be
        // changed.
        return Collections.unmodifiableList(rows);
    }
    
    public String[] getHeader() {
        return header;
    }
    
    /**
     * Adds a row (which is an array of ChecklistItem) to this checklist, at the
     * specified index. Shifts the element currently at that position (if any)
     * and any subsequent elements to the right (adds one to their indices).
     * 
     * @param index
     * @param row
     */
    public void addRow(int index, ChecklistItem[] row) {
        // A null row is ignored silently; an out-of-range index throws from the list.
        if(checkNewRow(row)) {
            rows.add(index, row);
        }
    }
    
    /**
     * Appends the specified row (which is an array of ChecklistItem) to the end
     * of this checklist.
     * 
     * @param row
     * @return <code>true</code> if row has been added successfully
     */
    public boolean addRow(ChecklistItem[] row) {
        if(checkNewRow(row)) {
            return rows.add(row);
        }
        return false;
    }
    
    /**
     * Returns the row (which is an array of ChecklistItem) at the specified
     * position.
     * 
     * @param index
     * @return row of ChecklistItem's
     */
    public ChecklistItem[] getRow(int index) {
        return rows.get(index);
    }
    
    /**
     * Removes the row at the specified position (which is an array of
     * ChecklistItem) in this checklist. Shifts any subsequent elements to the
     * left (subtracts one from their indices). Returns the element that was
     * removed from the checklist.
     * 
     * @param index
     * @return removed row
     */
    public ChecklistItem[] removeRow(int index) {
        return rows.remove(index);
    }
    
    /**
     * Removes all of the rows (which is an array of ChecklistItem) from this
     * checklist.
     */
    public void removeClearRows() {
        rows.clear();
    }

    /**
     * Checks row
     * 
     * @param row
     * @return <code>false</code> means row is invalid and shouldn't be added
     * @throws IllegalStateException
     *             if no header is set
     * @throws IllegalArgumentException
     *             if row lenght doesn't match with header length
     */
    private boolean checkNewRow(ChecklistItem[] row) {
        // Null means "do not add" rather than an error, unlike a header or length problem, which
        // throws.
        if (row == null) {
            return false;
        }
        if (header == null || header.length < 1) {
            throw new IllegalStateException("You must set a checklist header before you can add rows!");
        }
        if (row.length != header.length) {
            throw new IllegalArgumentException("Column count mismatch between row and header!");
        }
        return true;
    }
    
}
