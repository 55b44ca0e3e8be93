package com.jalderia.ems.client.util;

import com.jalderia.erfsa.util.Helper;

/**
 * A class to simplify the usage of the CSV format.
 * Supports defining the column count, separator & delimiter
 * and set or get each column value per name or position.
 *
 */
public class CsvRow {

    public static final char DEFAULT_DELIMITER = '"';
    public static final char DEFAULT_SEPARATOR = ',';
    /**
     * Delimiter for CSV content.
     * Default is a double quote.
     */
    private char delimiter = DEFAULT_DELIMITER;
    /**
     * Separator for CSV elements.
     * Default is a comma;
     */
    private char separator = DEFAULT_SEPARATOR;
    /**
     * How many columns does the CSV contain?
     */
    private int columnCount;
    /**
     * Header names per column, used by findColumn to map a name to its position. reset() starts
     * every entry as "".
     */
    private String[] columnHeader;
    /**
     * The values of the row.
     */
    private String[] columns;
    
    /**
     * A mask to de/activate columns from the output.
     */
    private boolean[] columnMask;

    public char getDelimiter() {
        return delimiter;
    }

    public char getSeparator() {
        return separator;
    }

    public int getColumnCount() {
        return columnCount;
    }
    
    /**
     * Returns how many columns are active. 
     * 
     * @return Count of active columns.
     */
    public int getActiveColumnCount() {
        int count = 0;
        // Throws NullPointerException if setColumnMask was given null, because the length check
        // there dereferences it first.
        for (boolean b : columnMask) {
            if (b) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return The mask of the columns which will be rendered.
     */
    public boolean[] getColumnMask() {
        return columnMask;
    }

    /**
     * @param columnMask the mask to define active columns.
     */
    public void setColumnMask(boolean[] columnMask) throws IllegalArgumentException {
        // The mask must match the column count so createRowString can index it for every column.
        // The array is stored as given, not copied, so later changes by the caller affect
        // rendering.
        if (columnMask.length != columnCount) {
            throw new IllegalArgumentException("The size of the mask array has to match the column count.");
        }
        this.columnMask = columnMask;
    }

    /**
     * A CSV row with a default delimiter.
     * 
     * @param columnCount How many columns the row will support?
     * @param separator Column separator for this file.
     * @throws IllegalArgumentException 
     */
    public CsvRow(int columnCount, char separator) throws IllegalArgumentException {
        // Zero or negative counts are rejected, so a row always has at least one column.
        if (columnCount <= 0) {
            throw new IllegalArgumentException("Column count of a CSV row hast to be greater than zero.");
        }
        this.columnCount = columnCount;
        this.separator = separator;

        // Allocates the arrays; without it every put or render would hit null arrays.
        reset();
    }

    /**
     * A CSV row.
     * 
     * @param columnCount How many columns the row will support?
     * @param separator Column separator for this file.
     * @param delimiter Text delimiter for this file.
     * @throws IllegalArgumentException 
     */
    public CsvRow(int columnCount, char separator, char delimiter) throws IllegalArgumentException {
        this(columnCount, separator);
        // Set after the two-argument constructor runs, so the default delimiter is replaced here.
        this.delimiter = delimiter;
    }

    /**
     * Clears all values and resets the header names + mask.
     */
    public void reset() {
        // New arrays are created rather than cleared, so arrays handed out earlier (such as a mask
        // from getColumnMask) are no longer linked to this row.
        this.columnHeader = new String[columnCount];
        this.columns = new String[columnCount];
        this.columnMask = new boolean[columnCount];
        for (int i = 0; i < columnCount; i++) {
            this.columnHeader[i] = "";
            this.columns[i] = "";
            // All columns start active, so a fresh row renders every column.
            this.columnMask[i] = true;
        }
    }

    /**
     * Resets the values.
     */
    public void resetValues() {
        // Headers and mask are kept; only the values go back to "".
        this.columns = new String[columnCount];
        for (int i = 0; i < columnCount; i++) {
            this.columns[i] = "";
        }
    }

    /**
     * A raw header string for the given columns
     * @return the header line.
     */
    public String createHeaderString() {
        return createRowString(true);
    }

    /**
     * A raw data string for the given columns
     * @return the data line.
     */
    public String createRowString() {
        return createRowString(false);
    }

    /**
     * Shared by header and data output so both honour the same mask and separator. If every column
     * is masked off, the result is an empty string.
     */
    private String createRowString(boolean headerOnly) {
        StringBuilder line = new StringBuilder();
        boolean first = true;
        for (int i = 0; i < columnCount; i++) {
            // render only active columns
            if (columnMask[i]) {
                // is the first entry or the only entry?
                if (!first) {
                    // The separator goes before every active column except the first, e.g. active
                    // values a, b, c give "a","b","c".
                    line.append(this.separator);
                } else {
                    first = false;
                }

                if (headerOnly) {
                    line.append(csvString(this.columnHeader[i]));
                } else {
                    line.append(csvString(this.columns[i]));
                }
            }
        }
        return line.toString();
    }

    /**
     * Finds the index of the column given by the column name.
     * 
     * @param columnName the name of the column.
     * @return The column index to use in further get or check.
     */
    private int findColumn(String columnName) {
        for (int i = 0; i < columnCount; i++) {
            // Headers are compared exactly and case-sensitively. The first match wins when names
            // repeat. A null header compares through Helper.getStringEmpty.
            if (Helper.getStringEmpty(this.columnHeader[i]).equals(columnName)) {
                return i;
            }
        }
        
        // Unknown names fail rather than being ignored, so a misspelt name never writes silently
        // to no column.
        throw new IllegalArgumentException("The given column name '" + columnName + "' is unknown!");
    }
    
    /**
     * Puts a string value into the CSV and escapes the string, if it has some CSV relevant chars. 
     * @param columnName the name of the column.
     * @param value The value to put.
     * @throws IllegalArgumentException 
     */
    public void put(String columnName, String value) throws IllegalArgumentException {
        // The name overloads resolve the position and delegate. Escaping happens only when
        // rendering, not on storing.
        this.put(findColumn(columnName), value);
    }

    /**
     * Puts a long value into the CSV and escapes the string, if it has some CSV relevant chars. 
     * @param columnName the name of the column.
     * @param value The value to put.
     * @throws IllegalArgumentException 
     */
    public void put(String columnName, long value) throws IllegalArgumentException {
        this.put(findColumn(columnName), value);
    }
    
    /**
     * Puts a double value into the CSV and escapes the string, if it has some CSV relevant chars. 
     * @param columnName the name of the column.
     * @param value The value to put.
     * @throws IllegalArgumentException 
     */
    public void put(String columnName, double value) throws IllegalArgumentException {
        this.put(findColumn(columnName), value);
    }
    
    /**
     * Puts a boolean value into the CSV and escapes the string, if it has some CSV relevant chars. 
     * @param columnName the name of the column.
     * @param value The value to put.
     * @throws IllegalArgumentException 
     */
    public void put(String columnName, boolean value) throws IllegalArgumentException {
        this.put(findColumn(columnName), value);
    }

    /**
     * Puts a char value into the CSV and escapes the string, if it has some CSV relevant chars. 
     * @param columnName the name of the column.
     * @param value The value to put.
     * @throws IllegalArgumentException 
     */
    public void put(String columnName, char value) throws IllegalArgumentException {
        this.put(findColumn(columnName), value);
    }
    
    
    /**
     * Puts a string value into the CSV and escapes the string, if it has some CSV relevant chars. 
     * @param position the position of the column.
     * @param value The value to put.
     * @throws ArrayIndexOutOfBoundsException 
     */
    public void put(int position, String value) throws ArrayIndexOutOfBoundsException {
        // A null value is stored as given; csvString handles empty values when rendering.
        this.columns[position] = value;
    }

    /**
     * Puts a long value into the CSV and escapes the string, if it has some CSV relevant chars. 
     * @param position the position of the column.
     * @param value The value to put.
     * @throws ArrayIndexOutOfBoundsException 
     */
    public void put(int position, long value) throws ArrayIndexOutOfBoundsException {
        this.put(position, Long.toString(value));
    }
    
    /**
     * Puts a double value into the CSV and escapes the string, if it has some CSV relevant chars. 
     * @param position the position of the column.
     * @param value The value to put.
     * @throws ArrayIndexOutOfBoundsException 
     */
    public void put(int position, double value) throws ArrayIndexOutOfBoundsException {
        // Double.toString may give exponent forms such as 1.0E10 and renders NaN or Infinity as
        // words.
        this.put(position, Double.toString(value));
    }
    
    /**
     * Puts a boolean value into the CSV and escapes the string, if it has some CSV relevant chars. 
     * @param position the position of the column.
     * @param value The value to put.
     * @throws ArrayIndexOutOfBoundsException 
     */
    public void put(int position, boolean value) throws ArrayIndexOutOfBoundsException {
        this.put(position, Boolean.toString(value));
    }

    /**
     * Puts a char value into the CSV and escapes the string, if it has some CSV relevant chars. 
     * @param position the position of the column.
     * @param value The value to put.
     * @throws ArrayIndexOutOfBoundsException 
     */
    public void put(int position, char value) throws ArrayIndexOutOfBoundsException {
        this.put(position, Character.toString(value));
    }
 
    
    /**
     * Gets a column.
     * 
     * @param columnName The name of the column.
     * @return the value of the column.
     * @throws IllegalArgumentException 
     */
    public String get(String columnName) throws IllegalArgumentException {
        // The stored value comes back raw, without delimiters or escaping.
        return this.columns[findColumn(columnName)];
    }
    
    /**
     * Gets a column.
     * 
     * @param position the position of the column.
     * @return the value of the column.
     * @throws ArrayIndexOutOfBoundsException 
     */
    public String get(int position) throws ArrayIndexOutOfBoundsException {
        return this.columns[position];
    }
    
    
    
    /**
     * Sets the header for a column.
     * @param position the position of the column.
     * @param value The value to put.
     * @throws ArrayIndexOutOfBoundsException 
     */
    public void putHeader(int position, String value) throws ArrayIndexOutOfBoundsException {
        this.columnHeader[position] = value;
    }

    /**
     * Sets the header for a column.
     * @param position the position of the column.
     * @param value The value to put.
     * @throws ArrayIndexOutOfBoundsException 
     */
    public void putHeader(int position, long value) throws ArrayIndexOutOfBoundsException {
        this.putHeader(position, Long.toString(value));
    }

    /**
     * Sets the header for a column.
     * @param position the position of the column.
     * @param value The value to put.
     * @throws ArrayIndexOutOfBoundsException 
     */
    public void putHeader(int position, double value) throws ArrayIndexOutOfBoundsException {
        this.putHeader(position, Double.toString(value));
    }
    
    /**
     * Sets the header for a column.
     * @param position the position of the column.
     * @param value The value to put.
     * @throws ArrayIndexOutOfBoundsException 
     */
    public void putHeader(int position, boolean value) throws ArrayIndexOutOfBoundsException {
        this.putHeader(position, Boolean.toString(value));
    }
    
    /**
     * Sets the header for a column.
     * @param position the position of the column.
     * @param value The value to put.
     * @throws ArrayIndexOutOfBoundsException 
     */
    public void putHeader(int position, char value) throws ArrayIndexOutOfBoundsException {
        this.putHeader(position, Character.toString(value));
    }
    
    /**
     * Gets a column header.
     * 
     * @param position the position of the column.
     * @return the header of the column.
     * @throws ArrayIndexOutOfBoundsException 
     */
    public String getHeader(int position) throws ArrayIndexOutOfBoundsException {
        return this.columnHeader[position];
    }
    
    
    /**
     * Transforms the string into a CSV string content.
     * @param text the raw value.
     * @return the escaped and delimited value, or an empty string.
     */
    private String csvString(String text) {
        // Empty values render as nothing between separators, not as a quoted empty string, so ",,"
        // rather than ,"",.
        if (Helper.isStrEmpty(text)) {
            return "";
        }
        
        // escape the delimiter by doubling
        text = text.replace(String.valueOf(this.delimiter), "" + this.delimiter + this.delimiter);
        // wrap with delimiter
        return this.delimiter + text + this.delimiter;
    }


    @Override
    public String toString() {
        // Renders the data line, not the header.
        return createRowString();
    }

}
