/*
 * Turns a CSV file of users and their roles into a SQL script of addUserRoles calls, or opens the
 * ApprovalRoleAssociator window when the GUI mode is chosen. execute stores the file name in a
 * field and then runs doWork. doWork reads the whole CSV. It finds the user column with
 * getColIdx4UserId and takes the next column as the roles. For each data row it fills the
 * MessageFormat template, using buildRoleArrStr and escapeLiteral to build the quoted SQL
 * literals. Each generated block is echoed to the console and appended to a .sql file named after
 * the input.
 */
package com.jalderia.ems.client.modules;

import au.com.bytecode.opencsv.CSVReader;

import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.args4modules.ArgumentRequirement;
import com.jalderia.ems.client.args4modules.ArgumentType;
import com.jalderia.ems.client.consolecore.AbstractConsoleModule;
import com.jalderia.ems.client.gui.ApprovalRoleAssociator;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.IOUtils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

public class ProgramApprovalRoleAssociator extends AbstractConsoleModule {

	/**
	 * Placed in front of every role name inside its quoted literal, so role "Admin" becomes
	 * 'MODULEINT-Admin'.
	 */
	private static final String prefix = "MODULEINT-";
	private static final String literalSign = "'";
	/**
	 * Compared case-insensitively as a prefix, both to locate the user column and to skip
	 * header-like rows.
	 */
	private static final String USER = "user";

	/**
	 * Set by execute from --file and read by doWork, so execute must run first.
	 */
	String filename = "";
	/**
	 * Used both as the CSV field separator and as the separator between role literals in the
	 * generated namearray list.
	 */
	char separator = ',';
	
	/**
	 * In a MessageFormat pattern a doubled quote yields one quote, so the last line prints a
	 * dashed separator as a normal SQL literal. {0} receives the quoted user ID and {1} the joined
	 * role literals. Argument values are inserted as-is and are not re-parsed as pattern text.
	 */
	MessageFormat mf = 
			new MessageFormat(
					"mynames := namearray({0});\n" +
					"myroles := namearray({1});\n" +
					"addUserRoles( mynames, myroles );\n" +
					"dbms_output.put_line(''-----------------------------'');\n"
	);	
	
	@Override
	protected void execute(Collection<Argument> args)
			throws IllegalArgumentException {
		String ui="console";
		for (Argument arg: args) {
			if (!arg.isPresent())
				continue;

			if (arg.getNameLong().equals("--file")) {
				filename = arg.getValue();
			}
			
			if(arg.getNameLong().equals("--userinterface")) {
				ui = arg.getValue();
			}
		}
		
		// Console is the default when --userinterface is absent. Any other value skips doWork and
		// hands the file name to the window instead.
		if( ui.equals("console")) {
			doWork();
		}
		else {
			ApprovalRoleAssociator wizard = new ApprovalRoleAssociator(null, filename);
			wizard.setVisible(true);
		}
		
	}

	@Override
	protected void getArguments(Collection<Argument> argTargetCollection) {
		Argument arg = new Argument("-f","--file","filename for read in, type=csv.",ArgumentType.STRING,ArgumentRequirement.MANDATORY);
		argTargetCollection.add(arg);		
		
		arg = new Argument("-ui","--userinterface","userinterface, console|gui",ArgumentType.STRING,ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);		
	}
	
	private void doWork() {
		List<String[]> csvContent = null;
		CSVReader reader = null;
		FileWriter writer = null;
		int idxUserid = -1;
		int idxRole = -1;
		String userId = null;
		String strAllRoles = null;
		String[] arrAllRoles = null;
		Object [] outArgs = null;
		String outAllRoles = null;
		String oneEntry = null;
			
		try {
			reader = new CSVReader( new FileReader(filename), separator);
			csvContent = reader.readAll();
			
			// The output goes beside the input, with the extension that Helper strips replaced by
			// .sql.
			String outFilename =
					Helper.getFilenameWithoutExtension(filename)+
					".sql";
			writer = new FileWriter(outFilename);
			writer.write("\ndbms_output.put_line('origFile='||'"+escapeLiteral(filename)+"');\n\n");
			writer.flush();
			
			idxUserid = getColIdx4UserId(csvContent);
			// The .sql file already holds its header line at this point; the finally block still
			// closes both streams on this return.
			if( idxUserid==-1) {
				getOutStream().println("No column header started with "+USER+" found!");
				return;
			}
			
			// The colunm where the role is stored is just right next the user column.
			idxRole = idxUserid+1; 
			
			for (int rowIndex = 0; rowIndex < csvContent.size(); rowIndex++) {
				String[] rowSrc = csvContent.get(rowIndex);
				// Rows too short to reach the role column are skipped, which keeps the index
				// access below in bounds.
				if (rowSrc.length <= idxRole) {
					continue;
				}
				userId = rowSrc[idxUserid];
				strAllRoles = rowSrc[idxRole];
				
				if( ! Helper.isStrEmpty(userId) ) {
					
					if( ! Helper.isStrEmpty(strAllRoles)) {
						//skip the columnheader, often "user".												
						if(!userId.toUpperCase().startsWith(USER.toUpperCase()) ) { 	
							
							// A multi-line cell lists one role per line; for example, "Admin\nRead
							// Only" gives two roles.
							arrAllRoles = strAllRoles.split("\n");
							
							outAllRoles = buildRoleArrStr( arrAllRoles );
	
							// Example: user O'Neil with roles "Admin\nRead Only" yields mynames :=
							// namearray('O''Neil'); myroles :=
							// namearray('MODULEINT-Admin','MODULEINT-ReadOnly');
							outArgs =
									new Object[]{
										new String(literalSign+escapeLiteral(userId)+literalSign),																				
										outAllRoles
									};
							oneEntry = mf.format( outArgs );
							
							getOutStream().print( oneEntry );
							getOutStream().flush();
							writer.write( oneEntry );
							writer.flush();						
						}
					}					
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace(getErrStream());
			return;
		} catch (IOException e) {
			e.printStackTrace(getErrStream());
			return;
		} finally {
			IOUtils.closeQuietly(reader);
			IOUtils.closeQuietly(writer);
		}
		
		
	}

	/**
	 * Scans rows top-down and returns the index of the first cell starting with "user" in the
	 * first row that has one, or -1. For example, header "Name,UserID,Roles" gives 1, so doWork
	 * reads roles from column 2.
	 */
	private int getColIdx4UserId(List<String[]> csvContent) {
		int idxUserid = -1;
		
		for (int rowIndex = 0; rowIndex < csvContent.size(); rowIndex++) {
			String[] rowSrc = csvContent.get(rowIndex);
			for (int i = 0; i < rowSrc.length; i++) {
				String userId =  rowSrc[i];
				if( ! Helper.isStrEmpty(userId) ) {
					if(userId.toUpperCase().startsWith(USER.toUpperCase()) ) {
						idxUserid = i;
						break;
					}
				}
			}
			//Stop at the first row with a user column, 
			//normally the columnheader!
			if( idxUserid > -1) break;
		}
		
		return idxUserid;
	}
	
	private String buildRoleArrStr(String[] arrAllRoles ) {
		StringBuilder bldOutAllRoles = new StringBuilder();
		
		buidOneRole( arrAllRoles[0], bldOutAllRoles );
		
		for (int k = 1; k < arrAllRoles.length; k++) {	
			bldOutAllRoles.append( separator );
			buidOneRole( arrAllRoles[k], bldOutAllRoles );
		}
		
		return bldOutAllRoles.toString();
	}
	
	/**
	 * Blanks are replaced before escaping, so " Read Only" becomes 'MODULEINT-ReadOnly'.
	 */
	private void buidOneRole(String oneInRoleStr, StringBuilder bldOutAllRoles) {
		bldOutAllRoles.append(literalSign);
		bldOutAllRoles.append( prefix );			
		String oneRole = oneInRoleStr;
		oneRole = Helper.replace(oneRole, " ", "");
		bldOutAllRoles.append(escapeLiteral(oneRole));
		bldOutAllRoles.append(literalSign);
	}
	
	/**
	 * Doubling each single quote keeps the value inside one SQL string literal.
	 */
	private String escapeLiteral(String value) {
		return value.replace(literalSign, literalSign + literalSign);
	}
	
}
