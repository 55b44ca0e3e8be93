/*
 * Checked exception for rejected or inconsistent changes to lots and to their split and merge
 * data. Callers pass one of the message constants, and the constructor runs that text through
 * Helper.getExceptionMessage together with this class before it becomes the message. Most texts
 * start with "Internal error" for inconsistent model states or "Operation not allowed" for actions
 * that break a split or merge rule; the rest state the rule directly.
 */
package com.jalderia.erfsa.bl.splitting;

import com.jalderia.erfsa.util.Helper;

/**
 * description - The SplittingException is thrown if a problem was occured by modifying lots or erf splitdatas.
 *
 */
public class SplittingException extends Exception
{
  /**
   * Fixed so that serialized instances stay compatible while the class is unchanged.
   */
  private static final long serialVersionUID = 7169182670038279002L;

  /**
   * Raised when a lot that a step needs is missing, or is already present, at the operation being
   * edited.
   */
  public static final String ERR_PARENTDOESNTEXIST               = "Internal error : The parentlot doesnt exist at this operation.";
  public static final String ERR_CHILDLOTEXISTS                  = "Internal error : The childlot exists yet.";
  public static final String ERR_LOTDOESNTEXIST                  = "Internal error : Lot doesnt exist at this operation.";
  /**
   * Blocks changes to a lot that later operations still rely on as a merge lot, split source or
   * merge target.
   */
  public static final String ERR_LOTISUSEDASMLATNEXTOP           = "Operation not allowed : Lot is used as MergeLot in one of the next operations.";
  public static final String ERR_LOTWILLSPLITTEDATNEXT           = "Operation not allowed : Lot will splitted in this or one of the next operations.";
  public static final String ERR_LOTWILLSPLITTEDATTHIS           = "Operation not allowed : Lot is splitted in this operation.";
  public static final String ERR_LOTWILLMERGEDATNEXTOP           = "Operation not allowed : Lot will merged in one of a later operation.";
  public static final String ERR_MERGELOTDOESNTEXISTHERE         = "Internal error : Mergelot doesnt exist at this operation.";
  public static final String ERR_LOTISTCREATEDHEREBUTNOTMERGED  = "Operation not allowed : The lot is created here but will not merged here.";
  public static final String ERR_LOTISTCREATEDBEFOREREBUTMERGEDHERE = "Operation not allowed : The lot was created before but will merged here.";
  public static final String ERR_LOTDOESNTHASML                  = "Internal error : The Lot doesnt has a mergelot at this operation.";
  /**
   * The "this or next" forms cover the current and all following operations; the "this" forms only
   * the current one.
   */
  public static final String ERR_LOTISUSEDASMLATTHISORNEXTOP     = "Operation not allowed : May not delete a lot using as merge lot in this or a following operation.";
  public static final String ERR_LOTISUSEDASMLATTHISOP           = "Operation not allowed : May not delete a lot using as merge lot in this operation.";
  public static final String ERR_LOTWILLMERGEDATTHISORNEXTOP     = "Operation not allowed : Lot will merged in this or one of a later operation.";
  public static final String ERR_LOTWILLMERGEDATTHISOP           = "Operation not allowed : Lot will merged in this operation.";
  public static final String ERR_LOTHASYETAML                    = "Internal error : Lot has a mergelot yet.";
  public static final String ERR_MAYNOTDELETE                    = "Operation not allowed : This Lot may not be deleted.";
  /**
   * Undoing a split is allowed only at the operation where the lot was created.
   */
  public static final String ERR_LOTCANNOTUNSPLITTET             = "Operation not allowed : This Lot was not created here, you cannot undo that split.";
  public static final String ERR_LOTHASDELFLAG                   = "Operation not allowed : This Lot is deleted.";
  public static final String ERR_LOTHASJOINFLAG                  = "Operation not allowed : This Lot is joined.";
  public static final String ERR_LOTISCREATEDHERE                = "Operation not allowed : This Lot is created here.";
  /**
   * Ends with a space, so any text appended to it stays separated.
   */
  public static final String ERR_NOMATCHINGNEWLOTNAME            = "No matching new lotname for old lotname ";
  public static final String ERR_NEWLOTNAMENOTALLOWED            = "The use of this new lotname is not allowed.";
  public static final String ERR_LOTMAYMERGEDONLYINPARENT        = "Lot may only merged into parentlot.";
  public static final String ERR_LOTMAYMERGEDONLYWHENJOINED      = "Lot may only merged when joined.";
  /**
   * A child may be split only at the split operation, or once the other PSM is closed.
   */
  public static final String ERR_MAYNOTSPLITPSMOPEN              = "Child may only splitted at Splitoperation or when other PSM is closed.";
  public static final String ERR_MAYNOTREMOVEROUTEOPWHENJOIN     = "Operation may not removed when a lot is joined.";
  public static final String ERR_LOTMAYNOTJOINED                 = "Lot my not joined at this operation.";
  public static final String ERR_LOTMAYNOTUNJOINED               = "Join may not removed at this operation.";
  public static final String ERR_JOINROOPNOTFOUND                = "Join-Operation not found, joining of lot not possible.";
  public static final String ERR_MERGEROOPNOTFOUND               = "Merge-Operation not found, merging of lot not possible.";
  /**
   * Rules for removing an operation: not inside a split-merge area, not the last in the list, and
   * not just before a split operation, since a split operation may not come first.
   */
  public static final String ERR_PDMAYNOTREMOVEDINSPLITMEGRAREA  = "Operation is inside split-merge-area, it may not removed.";   
  public static final String ERR_PDMAYNOTREMOVEDLASTINLIST       = "Operation is the last one in Operation-list, it may not removed.";   
  public static final String ERR_PDMAYNOTREMOVEDNEXTISSPLIT      = "Next Operation is a split-operation, a split-operation may not be the first one, "+
                                                                   "this operation may not removed.";   
  /**
   * Thrown by SplitMergeLotList.setMainPD when the route would change after an Erf-Area was
   * defined.
   */
  public static final String ERR_MAYNOTCHANGEMAINPD       = "Erf-Area was defined, may not change Route.";               
  public static final String ERR_PDNOTFOUND               = "Operation ID was not found in new Erf-Area : ";               
  /**
   * The count must be above 0 and below the number of wafers in the lot.
   */
  public static final String ERR_WAFERSAMPLINGCOUNTNOTINRANGE = "Wafercount has to be greater than 0 and less than count of wafers in lot.";
  public static final String ERR_WAFERSAMPLINGNOWAFER     = "At this position isnt a wafer, cannot set samplingvalue.";
	/**
	 * Ends with ": " so that the split-merge in question can follow.
	 */
	public static final String ERR_ORPHANSLPIT = "SplitMerge without anchor splitPD found: ";

  
	/**
	 * The message is the text returned by Helper.getExceptionMessage for this class and s.
	 */
	public SplittingException(String s)
	{
		super(Helper.getExceptionMessage(SplittingException.class, s));
	}
}
