/*
 * Reads the CSV named by CSVFILENAME with the separator from CSVSEPARATOR and writes it as
 * tab-separated text into the builder bound under RAWENTRIES, one output line per CSV row.
 */
package com.jalderia.ems.client.util;

import au.com.bytecode.opencsv.CSVReader;

import com.jalderia.ems.client.gui.UserRoleConstants;
import com.jalderia.erfsa.client.gui.workerwizard.CancelableTask;
import com.jalderia.erfsa.util.Helper;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ReadRawCSVTask extends CancelableTask implements UserRoleConstants {
	public ReadRawCSVTask() {
		super(true, false, false);
		setInitialized(true);
	}
	
	@Override
	protected void onExecute(Map<String, Object> binding)throws Exception{
		
		List<String[]> csvContent = null;
		CSVReader reader = null;

        StringBuilder allEntries = new StringBuilder();
        
        String filename = (String) binding.get("CSVFILENAME");
        Character separator = (Character) binding.get("CSVSEPARATOR");
        
        binding.put("RAWENTRIES", allEntries);
        
        try {
	        reader = new CSVReader(new FileReader(filename),separator.charValue());
			csvContent = reader.readAll();
			
			//---loop all rows---
			for ( int rowIndex = 0; rowIndex < csvContent.size(); rowIndex++ ) {
				// Progress is reported before each row, so it ends at (n-1)/n, not 1.
				fireSetPercentage(((double) rowIndex) / csvContent.size());

				String[] rowSrc = csvContent.get( rowIndex );
				String col = null;			
				for( int i = 0; i < rowSrc.length; i++ ) {
					col = rowSrc[i];
					// Newlines inside a quoted cell become commas so each CSV row stays on one
					// output line.
					col = Helper.replace(col, "\n", ",");
					allEntries.append(col);
					// A tab follows every cell, the last one too: a row with cells a and b,
					// newline, c becomes a, tab, b,c, tab, then a newline.
					allEntries.append("\t");
				}
				//---add NewLine---
				allEntries.append("\n");
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			if (reader != null)
				reader.close();
		}
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}
}
