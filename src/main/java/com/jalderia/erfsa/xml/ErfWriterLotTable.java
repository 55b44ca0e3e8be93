/*
 * Renders a list of lots as a fixed-width plain-text table, one block of rows per lot. getLotlist
 * supplies eight column descriptors. createLotList walks every lot and every descriptor, turning
 * each lot field into an array of padded column lines with lineMaker (split on a delimiter) or
 * printEachForward2 (word wrap), after createWaferString compresses wafer numbers into ranges. The
 * shared field maxToken records the tallest column built so far; _printElements emits that many
 * rows side by side and the caller resets it. strFormat and printEachForward build a separate
 * free-text buffer wrapped at 71 characters.
 */
package com.jalderia.erfsa.xml;

import com.jalderia.erfsa.bl.splitting.Lot;
import com.jalderia.erfsa.bl.splitting.LotList;
import com.jalderia.erfsa.serializables.SerializableWriteInfo;

import java.text.BreakIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances keep state between calls in maxToken, m_sNewString and m_sErrTxt, so one call's output
 * can depend on what earlier calls left there.
 */
public class ErfWriterLotTable {


	/**
	 * Row count of the tallest column built since the last print. lineMaker and printEachForward2
	 * raise it, and createLotList reads it and resets it to 0.
	 */
	private int maxToken = 0;

	/**
	 * Text buffer that strFormat appends to and rewraps; nothing in this class clears it.
	 */
	private String m_sNewString = "";
	
	/**
	 * Collects '|'-separated messages about the critical column; createLotList appends to it and
	 * nothing in this class reads it.
	 */
	private String m_sErrTxt = "";
	
	private Logger logger = LoggerFactory.getLogger(ErfWriterLotTable.class);
	
/**
 * Appends oldString, trimmed, to m_sNewString so it starts at the 1-based column pos, then rewraps
 * the buffer once it is longer than 71 characters. A null oldString makes trim throw, which is
 * caught and replaced by a single space.
 */
private void strFormat(String oldString, int pos) {
	
	try{
		oldString = oldString.trim();
	}catch (Exception exp){
		oldString = " ";
	}

	
	// With a 3-character buffer and pos 6, 6-3-1 = 2 spaces put the text at index 5, column 6. A
	// buffer already past pos gives a negative count and no padding.
	int numSpaces = pos - m_sNewString.length() - 1;
	if (pos != 1){
		for (int x=0; x< numSpaces; x++){
			m_sNewString = m_sNewString + " ";
		}
	}

	m_sNewString = m_sNewString + oldString;

	// The check measures the whole buffer, earlier lines included, so once past 71 characters
	// every later call rewraps it again.
	if (m_sNewString.length() > 71) {
		BreakIterator boundary = BreakIterator.getWordInstance();
		boundary.setText(m_sNewString);
		String formattedString = printEachForward(boundary, m_sNewString);
		m_sNewString = formattedString;
	}

}



/**
 * Joins row i of each column array for rows 0 to iMaxRows-1, each row ending in a newline. Every
 * array must be non-null with at least iMaxRows entries; the builders return 100-entry arrays.
 */
private String _printElements(String lotNumTokens[],
											   String numWaferTokens[],
											   String waferTokens[], 
											   String recipeTokens[], 
											   String criticalTokens[],
											   String entityTokens[],
											   String eqprecipeTokens[],
											   String recipeDescTokens[],
											   int iMaxRows
											   ) {

	String result = "";
	
	for(int i=0; i < iMaxRows;i++) {

		result = result + lotNumTokens[i];
		result = result + numWaferTokens[i];
		result = result + waferTokens[i] + "  ";
		result = result + recipeTokens[i] + " ";
		result = result + criticalTokens[i] + " ";
		result = result + entityTokens[i] + "  ";
		result = result + eqprecipeTokens[i] + " ";
		result = result + recipeDescTokens[i];
		result = result + "\n";

	}

	return result;
}



/**
 * Splits stringToSplit on delimeter into lines padded to length, keeping the delimiter at the end
 * of each continued line, and fills the unused entries of the 100-entry array with length spaces.
 * For '1,2,3-5,7' with ',' and width 10 the joined lengths 3, 7 and 9 stay under 10, giving the
 * single line '1,2,3-5,7 '.
 */
private String[] lineMaker(String stringToSplit, String delimeter, int length) {

	// More than 100 lines would index past this array and throw.
	String[] lines   = new String[100];
	int i            = 0;
	String padding   = " ";

	for(int e=1; e < length; e++) {
		padding = padding + " ";
	}

	for(int s=0; s < 100; s++) {
		lines[s] = "";
	}


	// A null input throws here, and createLotList catches the NullPointerException.
	stringToSplit = stringToSplit.trim();

	StringTokenizer splitString = new StringTokenizer(stringToSplit, delimeter);

	int totalTokens             = splitString.countTokens();
	String currentToken         = null;


	if (splitString.hasMoreElements()) {
		lines[0] = splitString.nextToken();
	}else {
		lines[0] = "";
	}


	// A single token is only padded; a token longer than length is kept whole, so the line exceeds
	// length.
	if (totalTokens == 1) {

		for(int k=lines[i].length(); k < length; k++) {
			lines[i] = lines[i] + " ";
		}
	}else{
		for (int x=1; x < totalTokens; x++) {

			currentToken = splitString.nextToken();

			// A token joins only while line, delimiter and token stay strictly under length, so
			// joined lines hold at most length-1 characters before padding.
			if (lines[i].length() + 1 + currentToken.length() < length) {
				if(lines[i].length()==0) {
					lines[i] = currentToken;
					lines[i] = lines[i].replace('\n',' ');
				}else{
					lines[i] = lines[i] + delimeter + currentToken;
				}

			}else{
				// The full line gets a trailing delimiter and padding, then the token starts the
				// next line.
				if (totalTokens - x > 0) {
					lines[i] = lines[i] + delimeter;
				}

				for(int k=lines[i].length(); k < length; k++) {
					lines[i] = lines[i] + " ";
				}
				lines[i] = lines[i].replace('\n',' ');

				i++;
				lines[i] = currentToken;
				lines[i] = lines[i].replace('\n',' ');
			}
		}
	}

	// Pads the last used line; i then becomes the count of used lines, which may raise maxToken.
	for(int k=lines[i].length(); k < length; k++) {
		lines[i] = lines[i] + " ";
	}

	i++;
	
	if(maxToken < i) {
		maxToken = i;
	}

	for(int x = i; x < 100; x++) {
		lines[x] = padding;
	}

	return lines;

}



/**
 * Rewraps source at the word boundaries of boundary, putting '\n' before any word that would bring
 * the line to 71 characters. A word containing a character of the platform line separator flushes
 * the pending text and resets the line, so existing breaks stay. Exceptions are logged and the
 * text built so far is returned.
 */
private String printEachForward(BreakIterator boundary, String source) {

	int start = boundary.first();
	String returnString = "";
	String tmpString = "";
	String lineSerapator = System.getProperty("line.separator");
	char[] lineSepratorArray = lineSerapator.toCharArray();

	try{

		for (int end = boundary.next();
			 end != BreakIterator.DONE;
			 start = end, end = boundary.next()) {

			String currentWord = source.substring(start,end);
			if( (lineSepratorArray.length >0 && currentWord.indexOf(lineSepratorArray[0]) > -1) ||
				(lineSepratorArray.length >1 && currentWord.indexOf(lineSepratorArray[1]) > -1) ) { 
				returnString = returnString + tmpString.trim() + currentWord;
				tmpString = "";
			}else{
				// With 68 pending characters and a 3-character word the sum is 71, so the pending
				// text is emitted trimmed with '\n' and the word starts the next line.
				if (tmpString.length() + currentWord.length() >= 71) {
					returnString = returnString + tmpString.trim() + "\n";
					tmpString = currentWord;
				}else{
					tmpString = tmpString + currentWord;
				}
			}
		}

		if (tmpString.length()>0) {
			returnString = returnString + tmpString;
		}

	}
	catch (Exception e) {
		logger.error("printEachForward",e);
	}
	return returnString;
}




/**
 * Word-wraps source into a 100-entry array of lines padded to length, fills unused entries with
 * length spaces, and raises maxToken to the number of lines used. With bExactly a line may reach
 * exactly length characters; otherwise it breaks before reaching length. For 'AB CD' at width 4
 * with bExactly, the pieces 'AB', ' ', 'CD' give 'AB  ' and 'CD  ', two lines.
 */
public String[] printEachForward2(String source, int length, boolean bExactly) {

	BreakIterator boundary = BreakIterator.getWordInstance();

	if(source==null)  source = "";

	boundary.setText(source);

	int start                = boundary.first();
	int returnStringIterator = 0;
	// More than 100 lines runs past this array; the exception is logged below and the partly
	// filled array returned.
	String[] returnString    = new String[100];
	String tmpString         = "";
	String lineSerapator     = System.getProperty("line.separator");
	char[] lineSepratorArray = lineSerapator.toCharArray();
	String padding           = "";

	try{

		for(int pad=0;pad<length;pad++){
			padding = padding + " ";
		}

		for(int ii=0; ii<100;ii++){
			returnString[ii]="";
		}



		for (int end = boundary.next();
			 end != BreakIterator.DONE;
			 start = end, end = boundary.next()) {

			String currentWord = source.substring(start,end);

			// A line-separator piece ends the current line without being copied into it.
			if((lineSepratorArray.length>0 && currentWord.indexOf(lineSepratorArray[0])>-1) ||
			   (lineSepratorArray.length>1 && currentWord.indexOf(lineSepratorArray[1])>-1)){

				returnString[returnStringIterator] = returnString[returnStringIterator]
														+ tmpString.trim();

				tmpString   = "";
				for(int z=returnString[returnStringIterator].length(); z<length; z++) {
					returnString[returnStringIterator] = returnString[returnStringIterator] + " ";
				}

				returnStringIterator++;

			}else{

				boolean b = false;

				if(bExactly && (tmpString.length() + currentWord.length()) > length) {
					b=true;
				}
				if(!bExactly && (tmpString.length() + currentWord.length()) >= length) {
					b=true;
				}

				// A break needs pending text, so a word longer than length stays whole on its own
				// line.
				if(b && tmpString.length()>0){

					returnString[returnStringIterator] = returnString[returnStringIterator]
															+ tmpString.trim();
					tmpString   = currentWord;

					for(int z=returnString[returnStringIterator].length(); z<length; z++){
						returnString[returnStringIterator] = returnString[returnStringIterator] + " ";
					}

					returnStringIterator++;
				}else{
					tmpString = tmpString + currentWord;
				}
			}
		}

		// The last pending text is not trimmed, so a space carried over from a break stays at its
		// start.
		if(tmpString.length()>0){
			returnString[returnStringIterator] = returnString[returnStringIterator]+ tmpString;
		}


		for(int z=returnString[returnStringIterator].length(); z<length;z++){
			returnString[returnStringIterator] = returnString[returnStringIterator] + " ";
		}


		for(int x=(returnStringIterator+1);x<100;x++){
			returnString[x] = padding;
		}

		// returnStringIterator indexes the last line, so the line count is one more.
		if(maxToken<=returnStringIterator){
			maxToken=returnStringIterator + 1;
		}

	}
	catch (Exception e) {
		logger.error("printEachForward2",e);
	}

	return returnString;

}


/**
 * Builds the table text for each lot. For each descriptor the switch on getUniqueId fills one
 * column array from the lot: 50 lot name, 51 wafer count, 52 wafer ranges, 53 recipe, 54 critical
 * flag, 55 entity, 56 equipment recipe, 57 instructions. Other ids pass getValue to strFormat.
 * After a descriptor with non-zero getSpaces on a lot not flagged deleted, the columns are printed
 * followed by that many blank lines.
 */
private String createLotList(
		LotList lotlist, String roname, String opname, Vector<SerializableWriteInfo> controlVector40) {

	

	// These arrays live outside the lot loop, so a column not rebuilt for a lot before printing
	// keeps the previous lot's lines.
	String recipeTokens[]       = null;
	String eqprecipeTokens[]    = null;
	String recipeDescTokens[]   = null;
	String entityTokens[]       = null;
	String critTokens[]         = null;
	String waferTokens[]        = null;
	String numWaferTokens[]        = null;	
	String lotNumTokens[]       = null;
	Lot lotInfoObject = null;
	String result = "";



	if (lotlist != null && lotlist.getLotCount() != 0) {

			for (int counter = 0; counter < lotlist.getLotCount(); counter++) {

				lotInfoObject = lotlist.getLot(counter);
				
				int x = 0;
				Lot.WaferArray Wafers = lotInfoObject.getWaferArray();

				for (x = 0; x < controlVector40.size(); x++) {
					String sDefault = controlVector40.elementAt(x).getValue();
					int iUniqueId = controlVector40.elementAt(x).getUniqueId();
					int iPos = controlVector40.elementAt(x).getPosition();

					int iSpaces = controlVector40.elementAt(x).getSpaces();
					boolean bFlag = controlVector40.elementAt(x).getState();


					// Column widths in characters; rows line up only while each field fits its
					// width.
					int iBreiteLotName = 4;
					int iBreiteNumberWafers = 5;
					int iBreiteWaferListe = 10;
					int iBreiteRecipeID = 18;
					int iBreiteCritical = 9;
					int iBreiteEntity = 18;
					int iBreiteEqpRecipeID = 18;
					int iBreiteRecipeDesc = 24;

					switch(iUniqueId) {

						case 50 :
							try {
								String tmp = lotInfoObject.getLotname();
								if(tmp == null) tmp = "";
								lotNumTokens = lineMaker (tmp, " " , iBreiteLotName);
							}
							catch (NullPointerException e50) {
								logger.error("writeErf, Case" + iUniqueId,e50);
							}
							break;

						case 51 :
							try {
								// A null wafer array makes Wafers.length throw; the exception is
								// logged and numWaferTokens keeps its earlier value.
								String tmp = Integer.valueOf(Wafers.length).toString();
								if (tmp == null) {
									tmp = "";
								}
								numWaferTokens = lineMaker (tmp, " ", iBreiteNumberWafers);
							}
							catch (NullPointerException e51) {
								logger.error("writeErf, Case"+ iUniqueId,e51);
							}
							break;

						case 52 :
							try {

								// Wafer numbers become a string such as '1-3,5,7-8', split on
								// commas into lines of width 10.
								waferTokens = lineMaker(createWaferString(Wafers), ",", iBreiteWaferListe);
							}
							catch (NullPointerException e52) {
								logger.error("writeErf, Case 52",e52);
							}
							break;

						case 53 :
							try {
								String tmp = lotInfoObject.getLogicalRecipeId();
								if(tmp == null) tmp = "";

								recipeTokens = printEachForward2(tmp, iBreiteRecipeID, true);
							}
							catch (NullPointerException e53) {
								logger.error("writeErf, Case"+iUniqueId,e53);
							}
							break;

						case 54 :
							try {
								// The flag is 'Y' or 'N', padded to width 9.
								String sCrit = lotInfoObject.isToolCritical() ? "Y" : "N";
								if( ! sCrit.trim().equals("")) {
									critTokens  = printEachForward2(sCrit, iBreiteCritical, true);
								}
								else {
									
									if (bFlag) m_sErrTxt = m_sErrTxt + "|Critical for Route " + roname + " operation " + opname;
									break;
								}
							}
							catch (NullPointerException e54) {
								logger.error("writeErf, Case 54",e54);
							} catch (Exception e54) {
								logger.error("writeErf, Case 54",e54);
							}
							break;

						case 55 :

							try {
								String tmp = lotInfoObject.getEntity();
								if(tmp == null)  tmp = "";
								entityTokens = printEachForward2(tmp, iBreiteEntity, true);
							}
							catch (NullPointerException e54) {
								logger.error("writeErf, Case 54",e54);
							} catch (Exception e54) {
								logger.error("writeErf, Case 54",e54);
							}
							break;

						case 56 :

							try {
								String tmp = lotInfoObject.getEqpRecipeId();
								if(tmp == null)  tmp = "";
								eqprecipeTokens = printEachForward2(tmp, iBreiteEqpRecipeID, true);
							}
							catch (NullPointerException e54) {
								logger.error("writeErf, Case 54",e54);
							} catch (Exception e54) {
								logger.error("writeErf, Case 54",e54);
							}
							break;

						case 57 :

							try {
								String tmp = lotInfoObject.getInstructions();
								if(tmp == null)  tmp = "";
								// bExactly is false here, so a description line breaks before
								// reaching 24 characters.
								recipeDescTokens = printEachForward2(tmp, iBreiteRecipeDesc, false);
							}
							catch (NullPointerException e55) {
								logger.error("writeErf, case 55",e55);
							} catch (Exception e55) {
								logger.error("writeErf, case 55",e55);
							}
							break;

						default :

							try{
								if (sDefault != null) {
									strFormat(sDefault, iPos);
								}
							}catch (NullPointerException e54d){
								logger.error("writeErf, Case Default after 54",e54d);
							}
					}

					// Prints maxToken rows, the tallest column since the last print, then resets
					// it so the next block is measured afresh.
					if (iSpaces != 0 && lotInfoObject.isDelFlag() == false) {

						result  = result + _printElements(
																	 lotNumTokens,
																	 numWaferTokens,
																	 waferTokens,
																	 recipeTokens,
																	 critTokens,
																	 entityTokens,
																	 eqprecipeTokens,
																	 recipeDescTokens,
																	 maxToken
																	 );
						maxToken = 0;

						for(int z=0; z < iSpaces; z++){
							result = result + "\n";
						}
					}
				}
			}
		logger.info("lotlist ="+result);
		return result;
	}

	logger.info("lotlist null or empty, return empty string");

	return result;
}


/**
 * Returns the lot table for lotlist, or an empty string when lotlist is null or has no lots. The
 * descriptors carry ids 50 to 57 in column order, so the default strFormat branch is not reached
 * from here.
 */
public String getLotlist(LotList lotlist, String roname, String opname)
{
	Vector<SerializableWriteInfo> controlVector40 = new Vector<SerializableWriteInfo>();

	controlVector40.addElement(new SerializableWriteInfo(  0,  1, 50, "v_lot",															false ) );
	controlVector40.addElement(new SerializableWriteInfo(  0,  6, 51, "v_wafer_count",														false ) );
	controlVector40.addElement(new SerializableWriteInfo(  0, 12, 52, "v_wafer_text",														false ) );
	controlVector40.addElement(new SerializableWriteInfo(  0, 44, 53, "v_recipe_id",														true ) );
	controlVector40.addElement(new SerializableWriteInfo(  0, 12, 54, "v_critical",															true ) );
	controlVector40.addElement(new SerializableWriteInfo(  0, 44, 55, "v_entity",															true) );
	controlVector40.addElement(new SerializableWriteInfo(  0, 44, 56, "v_eqprecipeid",														true) );
	controlVector40.addElement(new SerializableWriteInfo(  1, 55, 57, "v_recipe_desc",														true) );





	if (lotlist != null && lotlist.getLotCount() != 0) {
		return createLotList(lotlist, roname, opname, controlVector40);
	}

	logger.info("lotlist null or empty, return empty string");

	return "";

}



/**
 * Compresses wafer numbers, in array order, into comma-separated values with consecutive runs
 * written 'first-last'. For 1,2,3,5,7,8: 2 and 3 extend the run, 5 gives '1-3,5', 7 gives
 * '1-3,5,7', and 8 ends the array right after 7, giving '1-3,5,7-8'. An empty array gives an empty
 * string, a null one null.
 */
public String createWaferString(Lot.WaferArray Wafers) {

		String waferTxt = "";
		int last = 0;
		int first = 0;
		int current = 0;

		if (Wafers == null) return null;

		for (int m = 0 ; m < Wafers.length; m++){

			current = Wafers.get(m);

			if (m == 0) {
				first = Wafers.get(m);
				last= Wafers.get(m);
				waferTxt = String.valueOf(last);
			}
			else if (current == last + 1) {

				// Mid-run elements only advance last; a run is written out when it breaks or at
				// the final element.
				if (m != Wafers.length - 1) {
					last = current;
				}
				else {
					// current equals last+1 here, so this test fails and the run closes with a
					// dash, as in '7-8'.
					if (last == first && last != current - 1) {
						waferTxt = waferTxt + "," + current;
					}
					else {
						waferTxt = waferTxt + "-" + current;
					}
				}
			}
			else {
				// A gap closes the run: a lone value adds ',current', a longer run adds
				// '-last,current', and current starts a new run. Repeats count as gaps, so 4,4
				// gives '4,4'.
				if (last == first) {
					waferTxt = waferTxt + "," + current;
				}
				else {
					waferTxt = waferTxt + "-" + last + "," + current;
				}

				last = current;
				first = current;
			}
		}
		return waferTxt;
	}
}
