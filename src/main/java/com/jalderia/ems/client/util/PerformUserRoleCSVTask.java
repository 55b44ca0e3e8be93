/*
 * Turns a CSV of user ids and role names into PL/SQL statements, one block per user with at least
 * one role, appended to the builder bound under ENTRIES. onExecute reads the whole file with the
 * separator from CSVSEPARATOR and locates the user-id column with getColIdx4UserId. It takes every
 * later non-empty cell of the first row holding one as a role column via getColIdx4Roles. For each
 * data row it collects the non-empty role cells, quotes and prefixes them with buildRoleArrStr and
 * fills the mf template.
 */
package com.jalderia.ems.client.util;

import au.com.bytecode.opencsv.CSVReader;

import com.jalderia.ems.client.gui.UserRoleConstants;
import com.jalderia.erfsa.client.gui.workerwizard.CancelableTask;
import com.jalderia.erfsa.util.Helper;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PerformUserRoleCSVTask extends CancelableTask implements UserRoleConstants {
	private static final String USER = "user";
	private static final String ID = "id";
	private static final String literalSign = "'";
	private static final String prefix = "MODULE"; 
	public PerformUserRoleCSVTask() {
		super(true, false, false);
		setInitialized(true);
	}
	
	/**
	 * In MessageFormat a doubled single quote prints one quote, so the output line holds a quoted
	 * string; {0} gets the quoted user id, {1} the role list and {2} the role count. Example: user
	 * jsmith with roles APC Platform and AREA Local gives namearray('jsmith'),
	 * namearray('MODULEAPCPlatform','MODULEAREALocal') and a line saying 2 roles to add.
	 */
	MessageFormat mf = new MessageFormat("mynames := namearray({0});\n" +
								"myroles := namearray({1});\n" +
								"addUserRoles( mynames, myroles );\n" +
								"dbms_output.put_line(''-------{2} roles to add --------------'');\n");

	
	@Override
	protected void onExecute(Map<String, Object> binding)throws Exception{
		
		List<String[]> csvContent = null;
		CSVReader reader = null;
		int idxUserid = -1;
		Integer [] idxRoles = null;
		
		String userId = null;
		String strAllRoles = "";
		
		String[] arrAllRoles = null;
		Object[] outArgs = null;
        String outAllRoles = null;
        String oneEntry = null;
        StringBuilder allEntries = new StringBuilder();
        
        String filename = (String) binding.get("CSVFILENAME");
        Character separator = (Character) binding.get("CSVSEPARATOR");
        
        // The builder is bound before the file is read, so a failure part way through leaves the
        // blocks built so far under ENTRIES.
        binding.put("ENTRIES", allEntries);
        
        try {
	        reader = new CSVReader(new FileReader(filename),separator.charValue());
			csvContent = reader.readAll();
			
			// -1 means no cell in any row matched; the task then fails before emitting anything.
			idxUserid = getColIdx4UserId( csvContent );
			if( idxUserid == -1 )
				throw new Exception( "No column header started with " + USER + " found!");
				
			// Role columns start right after the user column, so cells to its left are never read
			// as roles.
			idxRoles = getColIdx4Roles( csvContent, idxUserid + 1 );
						
			//---loop all rows---
			for ( int rowIndex = 0; rowIndex < csvContent.size(); rowIndex++ ) {
				// Progress runs from 0 to (n-1)/n; with 4 rows it reports 0, 0.25, 0.5 and 0.75.
				fireSetPercentage(((double) rowIndex) / csvContent.size());
				Thread.sleep( 20L );

				String[] rowSrc = csvContent.get( rowIndex );
				
				// A row shorter than the user column index is skipped.
				if( idxUserid >= rowSrc.length ) {
					continue;
				}
				userId = rowSrc[idxUserid];
				// Any row whose id cell starts with user in any case is skipped, which covers the
				// header but also an id such as user01.
				if( userId.toUpperCase().startsWith( USER.toUpperCase() ) ) { // title line
					continue;
				}
				if( Helper.isStrEmpty( userId ) ) {
					continue;
				}

				//---extract all roles---
				strAllRoles = "";
				String oneRole = null;
				// idxRoles is ascending, so once one index is past the row end every later one is
				// too, which is why the loop can break.
				for( int roleIdx = 0; roleIdx < idxRoles.length; roleIdx++ ) {
					// Role columns come from one row only. Cells missing from a shorter data row count as empty.
					if( idxRoles[roleIdx] >= rowSrc.length )
						break;
					oneRole = rowSrc[idxRoles[roleIdx]];
					//---separate non-empty roles by a newline---
					if( roleIdx > 0 && !Helper.isStrEmpty( oneRole ) && !Helper.isStrEmpty( strAllRoles ) )
						strAllRoles += "\n";
					if( !Helper.isStrEmpty( oneRole ) )
						strAllRoles += oneRole;
				}
				
				//---create PL/SQL for the role changes---
				if( !Helper.isStrEmpty( strAllRoles ) ) {
					// Roles were joined by newline, so a role cell that itself holds a newline
					// yields one role per line here.
					arrAllRoles = strAllRoles.split( "\n" );
					outAllRoles = buildRoleArrStr(arrAllRoles, separator);
					
					//---quotation marks---
					outArgs = new Object[] { new String(literalSign + escapeLiteral(userId) + literalSign), outAllRoles, arrAllRoles.length };
					oneEntry = mf.format(outArgs);
					allEntries.append(oneEntry);
				}				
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

	/**
	 * Scans rows from the top and returns, from startIdx on, the indexes of every non-empty cell
	 * in the first row that has at least one; later rows are ignored, and when none is found the
	 * array is empty, so no row yields roles.
	 */
	private Integer [] getColIdx4Roles(List<String[]> csvContent, int startIdx) {
		int actRoleIdx = startIdx;
		String strCandidateId = null;
		ArrayList<Integer> res = new ArrayList<>();
		for ( int rowIndex = 0; rowIndex < csvContent.size(); rowIndex++ ) {
			String[] rowSrc = csvContent.get( rowIndex );
			for( int i = startIdx; i < rowSrc.length; i++ ) {
				strCandidateId = rowSrc[i];
				if( !Helper.isStrEmpty( strCandidateId ) ) {
					actRoleIdx = i;
					res.add(actRoleIdx);
				}
			}
			if(res.size() > 0)
				break;
		}
		Integer[] resArr = new Integer[res.size()];
		return res.toArray(resArr);
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}
	
	/**
	 * Returns the first column whose cell starts with user and ends with id, ignoring case
	 * (UserID, user_id), taken from the first row holding such a cell, or -1.
	 */
	private int getColIdx4UserId(List<String[]> csvContent) {
		int idxUserid = -1;
		for ( int rowIndex = 0; rowIndex < csvContent.size(); rowIndex++ ) {
			String[] rowSrc = csvContent.get( rowIndex );
			for( int i = 0; i < rowSrc.length; i++ ) {
				String userId = rowSrc[i];
				if( !Helper.isStrEmpty( userId ) && 
						userId.toUpperCase().startsWith( USER.toUpperCase() ) &&
						userId.toUpperCase().endsWith( ID.toUpperCase() ) ) {
					idxUserid = i;
					break;
				}
			}
			if(idxUserid > -1)
				return idxUserid;
		}
		return idxUserid;
	}
	
	/**
	 * Example:
	 * In:
	 * { "APC Platform", "AREA Local" }
	 * Out:
	 * 'MODULEAPCPlatform','MODULEAREALocal'
	 * @param arrAllRoles the role names.
	 * @param separator the CSV separator; the quoted roles are always joined by ','.
	 * @return the quoted, prefixed roles joined by commas.
	 */
	private String buildRoleArrStr(String[] arrAllRoles, Character separator) {
		StringBuilder bldOutAllRoles = new StringBuilder();
		// The caller passes at least one role, so index 0 exists. The array's separator is always
		// ',', whatever the CSV separator is.
		buidOneRole(arrAllRoles[0], bldOutAllRoles);
		for( int k = 1; k < arrAllRoles.length; k++ ) {
			bldOutAllRoles.append(',');
			buidOneRole(arrAllRoles[k], bldOutAllRoles);
		}
		return bldOutAllRoles.toString();
	}

	/**
	 * Appends one role as a quoted literal: the MODULE prefix, then the name with spaces removed
	 * and quotes doubled.
	 */
	private void buidOneRole(String oneInRoleStr, StringBuilder bldOutAllRoles) {
		bldOutAllRoles.append(literalSign);
		bldOutAllRoles.append(prefix);
		String oneRole = oneInRoleStr;
		oneRole = Helper.replace(oneRole, " ", "");
		bldOutAllRoles.append(escapeLiteral(oneRole));
		bldOutAllRoles.append(literalSign);
	}

	/**
	 * Doubles each single quote so the value stays one SQL literal, e.g. O'Brien becomes O''Brien.
	 */
	private static String escapeLiteral(String value) {
		return value.replace(literalSign, literalSign + literalSign);
	}
}
