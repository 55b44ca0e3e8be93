/*
 * Builds a fixed-width text table of a child setup's process definitions, one block of rows per
 * PD, from the columns named in a control vector. getLotlist supplies eight control entries, and
 * createLotList walks each PD through them. Each entry turns one value into a column of up to 100
 * padded rows, using lineMaker or printEachForward2. Both helpers raise the shared maxToken field
 * to the tallest column seen. When an entry reports nonzero spaces, _printElements joins that many
 * rows across all columns and maxToken resets; blank required values add notes to m_sErrTxt
 * instead of failing.
 */
package com.jalderia.erfsa.xml;

import com.jalderia.erfsa.serializables.SerializableWriteInfo;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewSetupChild;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewSetupChildPD;

import java.text.BreakIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfWriterSVChildTable
{
	/**
	 * Row count of the tallest column built since the last table block was written; lineMaker and
	 * printEachForward2 only ever raise it, and createLotList sets it back to 0 after each block.
	 */
	private int maxToken=0;
	/**
	 * Free-text buffer that strFormat pads and appends to; it keeps growing across calls on the
	 * same instance.
	 */
	private String m_sNewString="";
	/**
	 * Collects missing-value notes, each starting with '|', such as "|Entity for pd P1 lot L1".
	 */
	private String m_sErrTxt="";
	
	private Logger logger = LoggerFactory.getLogger(ErfWriterSVChildTable.class);


	//Pads the buffer up to the given column and appends the trimmed text, wrapping long lines
	private void strFormat(String oldString,int pos)
	{
		try
		{
			// A null argument makes trim throw, and the catch swaps in a single space, so a null
			// still adds one character to the buffer.
			oldString=oldString.trim();
		}
		catch (Exception exp)
		{
			oldString=" ";
		}
		// pos is a 1-based column: with an empty buffer and pos 5, numSpaces is 5-0-1 = 4, so the
		// text starts at column 5; if the buffer is already past pos, numSpaces is negative and
		// nothing is padded.
		int numSpaces=pos-m_sNewString.length()-1;
		if (pos==1){}
		else{
			for(int x=0;x<numSpaces;x++)
			m_sNewString=m_sNewString+" ";
		}
		m_sNewString=m_sNewString+oldString;

		// Past 71 characters the whole buffer, not just the new text, is reflowed at word
		// boundaries.
		if (m_sNewString.length()>71){
			BreakIterator boundary = BreakIterator.getWordInstance();

			boundary.setText(m_sNewString);
			String formattedString=printEachForward(boundary,m_sNewString);
			m_sNewString=formattedString;
		}
	}

	//List table writter
	private String _printElements(String[] pdTokens,String[] pddescTokens,
		String[] operidTokens,String[] recipeTokens,
		String[] criticalTokens,String[] entityTokens,
		String[] eqprecipeTokens, String[] recipeDescTokens,int iMaxRows){

		String result="";

		// Row i of every column is joined with fixed gaps, so each of the eight arrays must be
		// non-null and hold at least iMaxRows entries; the 100-entry arrays built here meet that.
		for (int i=0;i<iMaxRows;i++){
			result=result+pdTokens[i]+pddescTokens[i]+operidTokens[i]+"  "+recipeTokens[i]+" "+criticalTokens[i]+" "+entityTokens[i]+"  "+eqprecipeTokens[i]+" "+recipeDescTokens[i]+"\n";
		}

		return result;
	}

	/**
	 * Splits the text at the delimiter and packs tokens greedily into rows exactly length
	 * characters wide, returning 100 rows with the unused ones all spaces. For "AA BB CC" with
	 * length 6, "AA BB" is 5, and adding CC would need 8, which is not under 6. So row 0 becomes
	 * "AA BB " and row 1 "CC    ", and maxToken becomes at least 2. The text must hold at least
	 * one token, since nextToken is called unchecked; callers test for a non-blank value first.
	 */
	private String[] lineMaker(String stringToSplit,String delimeter, int length){
		String[] lines = new String[100];
		int i = 0;
		String padding = " ";
		// padding starts as one space and gains length-1 more, so it is exactly length spaces.
		for (int pad=1;pad < length;pad++){
			padding=padding+" ";
		}

		for(int linenumber = 0;linenumber < 100;linenumber++){
			lines[linenumber] = "";
		}
		stringToSplit=stringToSplit.trim();
		StringTokenizer splitString = new StringTokenizer(stringToSplit, delimeter);
		int totalTokens = splitString.countTokens();


		//Take the first token and make it the first element of the lines
		lines[0] = splitString.nextToken();

		// If there is only one token then add spaces to the end
		if (totalTokens == 1){
			for (int k = lines[i].length();k < length;k++){
				lines[i] = lines[i] + " ";
			}
		}
		else{
			//LOOP through the string from the first string
			for (int x = 1; x < totalTokens; x++){
				String currentToken = splitString.nextToken();
				// The strict < keeps a joined row at most length-1 characters, leaving room for
				// the delimiter added when the row breaks.
				if (lines[i].length()+1+currentToken.length() < length){
					if (lines[i].length() == 0){
						lines[i] = currentToken;
						lines[i] = lines[i].replace('\n',' ');
					}
					else{
						lines[i] = lines[i] + delimeter + currentToken;
					}
				}
				else{
					// x is below totalTokens here, so every row that breaks ends with the
					// delimiter before padding.
					if (totalTokens - x > 0){
						lines[i] = lines[i] + delimeter;
					}
					for (int k = lines[i].length(); k < length;k++){
						lines[i] = lines[i] + " ";
					}
					lines[i] = lines[i].replace('\n',' ');
					i++;
					// A token longer than length starts its own row whole; the padding loops then
					// add nothing, so that row is wider than the column.
					lines[i] = currentToken;
					lines[i] = lines[i].replace('\n',' ');
				}
			}
		}
		// For the use of  the show  table to determine how many rows it will need to
		// actually display all the information.
		for (int k = lines[i].length();k < length;k++){
			lines[i] = lines[i] + " ";
		}
		// i turns from the last row index into a row count before it updates maxToken.
		i++;

		if (maxToken<i) maxToken=i;
		// Rows past the text are filled with spaces so _printElements can join any row index below
		// 100.
		for(int x=i;x<100;x++)
		lines[x]=padding;
		return lines;
	}

	/**
	 * Reflows source at word boundaries into lines under 71 characters joined by "\n". A segment
	 * holding a line separator character flushes the pending text, trimmed, followed by that
	 * segment, so the source's own breaks are kept. A single word of 71 or more characters stays
	 * on one line. Any exception is logged and the text built so far is returned.
	 */
	private String printEachForward(BreakIterator boundary, String source) {
	    int start = boundary.first();
	    String returnString="";
	    String tmpString="";
	    String lineSerapator = System.getProperty("line.separator");
	    	    
		char[] lineSepratorArray = lineSerapator.toCharArray();

	    try{
	    for (int end = boundary.next();
		 end != BreakIterator.DONE;
		 start = end, end = boundary.next()) {
		  String currentWord = source.substring(start,end);
		  // find any line break occurances
		  if (lineSepratorArray.length > 0 &&
		      currentWord.indexOf(lineSepratorArray[0]) > -1 ||
		      (lineSepratorArray.length > 1 &&
		       currentWord.indexOf(lineSepratorArray[1]) > -1)) {
		      // dump the tmpString to returnString.
		      returnString += tmpString.trim() + currentWord;
		      tmpString = "";
		    }
		 //if the length of the temp string + the current word being read is >= 71
		 // dump the tmp string to returnString and keep going.
		 else {
		     if((tmpString.length() + currentWord.length())>=71) {
			 returnString += tmpString.trim() + "\n";
			 tmpString = currentWord;
		     }
		     else {
			 tmpString += currentWord;
		     }
		 }
	    }
	    if (tmpString.length()>0) {
		returnString+=tmpString;
	    }
	    }catch (Exception e){
			logger.error("printEachForward",e);
	    }
	    return returnString;
	}//end printEachForward

	/**
	 * Wraps source at word boundaries into up to 100 rows, each padded with spaces to length, with
	 * the unused rows all spaces. With bExactly a row may reach exactly length characters;
	 * otherwise it stays under length. For "AB CD", length 4 and bExactly true, "AB" plus " " is
	 * 3, and adding "CD" makes 5 > 4. So row 0 is "AB  " and row 1 "CD  ", and maxToken becomes at
	 * least 2. An empty source yields one blank row and raises maxToken to at least 1.
	 */
	public String[] printEachForward2(String source, int length, boolean bExactly) {
	    BreakIterator boundary = BreakIterator.getWordInstance();

	    boundary.setText(source);
	    int start = boundary.first();
	    int returnStringIterator = 0;
	    String[] returnString = new String[100];
	    String tmpString="";
	    String lineSerapator = System.getProperty("line.separator");
	    char[] lineSepratorArray = lineSerapator.toCharArray();
		String padding = "";

	    try{	
			for (int pad=0;pad<length;pad++)
				padding = padding+" ";

		    for(int ii = 0;ii<100;ii++)
			returnString[ii]="";

		    for (int end = boundary.next();
			 end != BreakIterator.DONE;
			 start = end, end = boundary.next()) {
			String currentWord = source.substring(start,end);

			// find any line break occurances
			if (lineSepratorArray.length > 0 &&
			    currentWord.indexOf(lineSepratorArray[0]) > -1 ||
			    (lineSepratorArray.length > 1 &&
			     currentWord.indexOf(lineSepratorArray[1]) > -1)) {
				// dump the tmpString to returnString.
				returnString[returnStringIterator]=
					returnString[returnStringIterator] + tmpString.trim();
				// The separator segment itself is dropped and the row is closed even when nothing
				// is pending, so a blank line in the source gives a blank row.
				tmpString = "";
				for (int z=returnString[returnStringIterator].length();z<length;z++)
				returnString[returnStringIterator]=returnString[returnStringIterator]+" ";
				returnStringIterator++;
			}

			else {

			    boolean breakLine=false;

			    if((bExactly==true) && ( (tmpString.length() +currentWord.length())>length) )
			    	{ breakLine=true; }
			    if((bExactly==false) && ( (tmpString.length() +currentWord.length())>=length) )
			    	{ breakLine=true; }

			    // A word arriving with nothing pending is kept even when longer than length, so
			    // one long word makes a row wider than the column.
			    if (breakLine==true && tmpString.length()>0){
				//dump tmpString to show table
				returnString[returnStringIterator]=
				returnString[returnStringIterator] + tmpString.trim();
				tmpString= currentWord;
				for (int z=returnString[returnStringIterator].length();z<length;z++)
					returnString[returnStringIterator]=returnString[returnStringIterator]+" ";
				returnStringIterator++;
			    }else {
				tmpString+=currentWord;
			    }
			}
		    }//end for loop
		    // The last pending text is appended untrimmed, unlike the rows flushed above.
		    if(tmpString.length()>0) {
				returnString[returnStringIterator]=
				returnString[returnStringIterator]+tmpString;
			}

			for (int z=returnString[returnStringIterator].length();z<length;z++)
				returnString[returnStringIterator]=returnString[returnStringIterator]+" ";

			for(int x=returnStringIterator+1;x<100;x++)
				returnString[x]=padding;
			// returnStringIterator is the last row's index, so the row count is one more.
			if (maxToken<=returnStringIterator) maxToken=returnStringIterator+1;
		}//end try
		catch (Exception e){
			// An index past row 99 ends up here, returning the rows filled so far; later rows stay
			// empty strings rather than padding.
			logger.error("printEachForward2",e);
		}

	    return returnString;
	}//end printEachForward2

	/**
	* creates a lot list for siview operation setup and checks data for missing entities
	* @param childSetup
	* @param lotname
	* @param controlVector
	* @return
	**/
	private String createLotList(SerSiViewSetupChild childSetup, String lotname, Vector<SerializableWriteInfo> controlVector)
	{

		String[] pdTokens=null;
		String[] pdDescTokens=null;
		String[] operIdTokens=null;
		String[] recipeTokens=null;
		String[] critTokens=null;
        String[] entityTokens=null;
        String[] eqprecipeTokens=null;
        String[] recipeDescTokens=null;

		SerSiViewSetupChildPD lotInfoObject = null;

		String result="";
		String sDefault="";
		int iUniqueId=0;
		int iPos=0;
		int iSpaces=0;
		boolean bFlag=false;


		// A missing or empty setup gives an empty table; getLotlist already checks this, so the
		// test matters only for direct calls.
		if (childSetup==null || childSetup.getChildPDCount()==0)
		{
			logger.info("lotlist null or empty, return empty string");
			return result;
		}
		///
		for (int counter = 0; counter < childSetup.getChildPDCount(); counter++)
			{
				lotInfoObject=childSetup.getChildPD(counter);

				// Each PD walks the whole control vector in order; the column arrays and maxToken
				// carry over from entry to entry until an entry with nonzero spaces writes them
				// out.
				for (int x=0;x<controlVector.size();x++){

					sDefault = controlVector.elementAt(x).getValue();
					iUniqueId = controlVector.elementAt(x).getUniqueId();
					iPos = controlVector.elementAt(x).getPosition();
					iSpaces = controlVector.elementAt(x).getSpaces();
					bFlag = controlVector.elementAt(x).getState();

					// Column widths in characters; with the fixed gaps in _printElements, a row
					// whose cells all fill their width is 139 characters before the newline.
					int iBreitePD=19;
                    int iBreitePDDesc=19;
                    int iBreiteOperId=8;
					int iBreiteRecipeID=18;
					int iBreiteCritical=9;
					int iBreiteEntity=17;
					int iBreiteEqpRecipeID=18;
					int iBreiteRecipeDesc=24;

					switch ( iUniqueId )
					{
						case 50: //v_pd
							// A blank column is set first, so the column still has rows if the PD
							// value is blank or its getter throws.
							pdTokens = printEachForward2("",iBreitePD,true);
							try{
								String pd = lotInfoObject.getPD();
			
								if(!pd.trim().equals(""))
								{
									// PD, PD description and operation id are split on spaces by
									// lineMaker; the other text columns wrap at word boundaries
									// through printEachForward2.
									pdTokens = lineMaker(pd," ", iBreitePD);
								}
							}
							catch (NullPointerException e50){
								logger.error("writeErf, Case"+iUniqueId,e50);
							}
							break;

						case 51: //v_pddesc
							pdDescTokens = printEachForward2("",iBreitePDDesc,true);
							try{
								String s = lotInfoObject.getPDDESC();
			
								if(!s.trim().equals(""))
								{
									pdDescTokens = lineMaker(s," ", iBreitePDDesc);
								}
							}
							catch (NullPointerException e51){
								logger.error("writeErf, Case"+iUniqueId,e51);
							}
							break;

						case 52: //v_operid
							operIdTokens = printEachForward2("",iBreiteOperId,true);
							try{
								String s = lotInfoObject.getOPERID();
			
								if(!s.trim().equals(""))
								{
									operIdTokens = lineMaker(s," ", iBreiteOperId);
								}
							}
							catch (NullPointerException e52){
								logger.error("writeErf, Case 52",e52);
							}
							break;

						case 53: //recipe_id
							recipeTokens = printEachForward2("",iBreiteRecipeID,true);
							try{
								String recipe = lotInfoObject.getRECIPE();
			
								// Blank values add an error note only when the control entry's
								// state flag is set; the column is left blank either way.
								if(!recipe.trim().equals(""))
									recipeTokens = printEachForward2(recipe,iBreiteRecipeID,true);
								else if (bFlag==true) {
									//no recipe
									m_sErrTxt = m_sErrTxt+"|Recipe for pd "+lotInfoObject.getPD()+" lot "+lotname;
								}
							}
							catch (NullPointerException e53){
								logger.error("writeErf, Case"+iUniqueId,e53);
							}
							break;
						case 54: //critical
							// sCrit is always "Y" or "N", giving a one-row column padded to 9
							// characters.
							try{
								String sCrit;
								if(lotInfoObject.isTOOLCRITICAL())
									sCrit = "Y";
								else
									sCrit = "N";
			
								if(!sCrit.trim().equals(""))
									critTokens = printEachForward2(sCrit,iBreiteCritical,true);
								else if (bFlag==true) {
									//no critical
									m_sErrTxt = m_sErrTxt+"|Critical for pd "+lotInfoObject.getPD()+" lot "+lotname;
								}
							}
							catch (NullPointerException e54){
								logger.error("writeErf, Case 54",e54);
							}
							catch (Exception e54){
								logger.error("writeErf, Case 54",e54);
							}
							break;
						case 55: //entity
							entityTokens = printEachForward2("",iBreiteEntity,true);
							try{
								String entity = lotInfoObject.getENTITY();
			
								if(!entity.trim().equals(""))
								{
									entityTokens = printEachForward2(entity,iBreiteEntity,true);
								}
								else if (bFlag==true)
								{
									//no entity
									m_sErrTxt = m_sErrTxt+"|Entity for pd "+lotInfoObject.getPD()+" lot "+lotname;
								}
							}
							catch (NullPointerException e54){
								logger.error("writeErf, Case 54",e54);
							}
							catch (Exception e54){
								logger.error("writeErf, Case 54",e54);
							}
							break;
						case 56: //eqprecipeid
							eqprecipeTokens = printEachForward2("",iBreiteEqpRecipeID,true);
							try{
								String EqpRecId = lotInfoObject.getEQPRECIPE();
			
								if(!EqpRecId.trim().equals(""))
								{
									eqprecipeTokens = printEachForward2(EqpRecId,iBreiteEqpRecipeID,true);
								}
								else if (bFlag==true) 
								{
									//no eqp recipe
									m_sErrTxt = m_sErrTxt+"|EqpRecipeId for pd "+lotInfoObject.getPD()+" lot "+lotname;
								}
							}
							catch (NullPointerException e54){
								logger.error("writeErf, Case 54",e54);
							}
							catch (Exception e54){
								logger.error("writeErf, Case 54",e54);
							}
							break;
						case 57: //recipe_desc
							try{
								// A null description is wrapped as an empty string, giving one
								// blank row; with bExactly false, rows break before reaching 24
								// characters except for single long words.
								String comment=lotInfoObject.getINSTRUCTIONS();
								if (comment==null) comment="";

				    			recipeDescTokens = printEachForward2(comment,iBreiteRecipeDesc,false);
							}
							catch (NullPointerException e55){
								logger.error("writeErf, case 55", e55);
							}
							catch (Exception e55){
								logger.error("writeErf, case 55", e55);
							}
							break;
						default://all the rest
							try {

								// Other ids append their value text at column iPos of the
								// m_sNewString buffer.
								if (sDefault!=null) strFormat(	sDefault,iPos);

							}
							catch (NullPointerException e54){
								logger.error("writeErf, Case Default after 54", e54);
							}
							break;
					}

					// write the collected table rows followed by the requested empty lines
					if (iSpaces!=0){

						// All eight columns must have been set by earlier entries before this
						// join; maxToken then resets so the next block counts its rows afresh.
						result=result + _printElements(pdTokens,pdDescTokens,operIdTokens,recipeTokens,critTokens, entityTokens, eqprecipeTokens, recipeDescTokens,maxToken);
						maxToken=0;
						for(int z=0;z<iSpaces;z++)
						result=result+"\n";
					}

				}//for controlVector
			} //for lotList collection
			logger.info("svlottable ="+result);

		return result;

	}//end creatLotList method


	public String getLotlist(SerSiViewSetupChild childSetup, String lotname)
	{

	    // The eight entries fix the column order; their third arguments, 50 to 57, match the
	    // switch cases in createLotList.
	    Vector<SerializableWriteInfo> controlVector = new Vector<SerializableWriteInfo>();

		controlVector.addElement(new SerializableWriteInfo(0, 44, 50, "v_pd",false));
		controlVector.addElement(new SerializableWriteInfo(0, 44, 51, "v_pddesc",false));
		controlVector.addElement(new SerializableWriteInfo(0, 8, 52, "v_operid",false));
		controlVector.addElement(new SerializableWriteInfo(0, 44, 53, "v_recipe_id",true));
		controlVector.addElement(new SerializableWriteInfo(0, 12, 54, "v_critical",true));
		controlVector.addElement(new SerializableWriteInfo(0, 44, 55, "v_entity",true)); 
		controlVector.addElement(new SerializableWriteInfo(0, 44, 56, "v_eqprecipeid",true)); //eqprecipeid
		controlVector.addElement(new SerializableWriteInfo(1, 55, 57, "v_recipe_desc",true))	;//for recipe description	

		if (childSetup==null || childSetup.getChildPDCount()==0)
		{
			logger.info("lotlist null or empty, return empty string");
			return "";
		}
		///
		return createLotList(childSetup, lotname, controlVector);
	}

}
