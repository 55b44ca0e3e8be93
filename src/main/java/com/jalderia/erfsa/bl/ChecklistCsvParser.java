package com.jalderia.erfsa.bl;

import au.com.bytecode.opencsv.CSVReader;

import com.jalderia.erfsa.serializables.Checklist;
import com.jalderia.erfsa.serializables.ChecklistItem;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.IOUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for parsing checklist csv.
 */
public class ChecklistCsvParser {

	// logger
	private static Logger logger = LoggerFactory
			.getLogger(ChecklistCsvParser.class);

	/**
	 * Reads checklist file into a checklist object.
	 */
	public static Checklist parse(String rawData) {

		List<String[]> csvContent;
		CSVReader reader = null;
		try {

			reader = new CSVReader(new StringReader(rawData), ',');
			csvContent = reader.readAll();

		} catch (Exception ex) {
			logger.error("Error while reading checklist file", ex);
			return null;
		} finally {
			IOUtils.closeQuietly(reader);
		}

		// A parse error returns null earlier. A file with no rows at all also returns null.
		if (csvContent.size() < 1) {
			logger.warn("Checklist is empty (No header, no data).");
			return null;
		}

		// A file with only a header still produces a checklist with a header and no rows.
		if (csvContent.size() < 2) {
			logger.warn("Checklist is empty (Header, but no data).");
		}

		Checklist list = new Checklist();
		int columnCountCsv = 0;
		int columnCountList = 0;
		
		// Get number of columns from csv
		for(String[] row: csvContent) {
			// Rows can differ in length, so the widest row sets how many source columns are
			// scanned.
			if (row.length > columnCountCsv) {
				columnCountCsv = row.length;
			}
		}
		
		// Read csv header, get only non-empty column values to list header.
		// Create column mapping for populating rest of the data.
		int[] columnMapping = new int[columnCountCsv];
		ArrayList<String> cleanHeader = new ArrayList<>(columnCountCsv);
		String[] srcHeader = csvContent.get(0);
		for(int colIndex = 0; colIndex < columnCountCsv; colIndex++) {
			// Blank or missing header cells are dropped. columnMapping maps each source column to
			// its compact target index, or to -1 when the column is skipped. For example, the
			// header [A,"",B] maps to [0,-1,1].
			if ((srcHeader.length > colIndex) && !Helper.isStrBlank(srcHeader[colIndex])) {
				columnMapping[colIndex] = cleanHeader.size();
				cleanHeader.add(srcHeader[colIndex]);
			} else {
				columnMapping[colIndex] = -1;
			}
		}
		columnCountList = cleanHeader.size();
		list.setHeader(cleanHeader.toArray(new String[columnCountList]));

		// Copy the rest of the data.
		for (int rowIndex = 1; rowIndex < csvContent.size(); rowIndex++) {
			String[] rowSrc = csvContent.get(rowIndex);
			ChecklistItem[] row = new ChecklistItem[columnCountList];
			for(int colIndex = 0; colIndex < columnCountCsv; colIndex++) {
				int targetColIndex = columnMapping[colIndex]; 
				if (targetColIndex >= 0) {
					
					// Rows may be shorter than the widest row; missing cells are empty.
					ChecklistItem item = new ChecklistItem(colIndex < rowSrc.length ? rowSrc[colIndex] : "");
					// Every cell in the row is bold when the first source cell is "X", even if
					// that first column is dropped from the output.
					item.setBold(rowSrc[0].equalsIgnoreCase("X"));
					row[targetColIndex] = item;
					
				}
			}
			list.addRow(row);
		}

		return list;
	}
}
