/*
 * Defines the string keys for the wizard binding and the card ids that ApprovalRoleAssociator and
 * the card classes share by implementing this interface. The card classes compare these ids with
 * equals to choose per-step behaviour.
 */
package com.jalderia.ems.client.gui;

public interface UserRoleConstants {

    /**
     * Keys for values exchanged between cards and tasks through the binding map.
     */
    public static final String CSVSEPARATOR = "CSVSEPARATOR";
    public static final String CSVFILENAME = "CSVFILENAME";
    public static final String RAWENTRIES = "RAWENTRIES";
    public static final String ENTRIES = "ENTRIES";
    public static final String TEMPLATEENTRIES = "TEMPLATEENTRIES";
    public static final String TEMPLATEFILENAME = "TEMPLATEFILENAME";
    public static final String RESULT = "RESULT";
    /**
     * Holds the same string as TEMPLATEFILENAME, so both constants address one binding entry.
     */
    public static final String WRITEFILENAME = "TEMPLATEFILENAME";
    /**
     * Card ids passed to each card's constructor and compared against getId().
     */
    public static final String FILESELECT_CARD = "FileSelectCard";
    public static final String READRAW_CARD = "ReadRawCard";
    public static final String READRAW_RESULT_CARD = "ReadRawResultCard";
    public static final String PERFORM_CSV_CARD = "PerformCsvCard";
    public static final String PERFORM_CSV_RESULT_CARD = "PerformCsvResultCard";
    public static final String FILETEMPLATE_CARD = "FileTemplateCard";
    public static final String READTEMPLATE_CARD = "ReadTemplateCard";
    public static final String TEMPLATECONTENT_CARD = "TemplateContentCard";
    public static final String REPLACE_CARD = "ReplaceCard";
    public static final String RESULT_CARD = "ResultCard";
    public static final String FILEWRITE_CARD = "FileWriteCard";
    public static final String FILEWRITE_CARD2 = "FileWriteCard2";
    /**
     * Matches the key under which ApprovalRoleAssociator puts the wizard into the binding.
     */
    public static final String THE_WIZARD = "Wizard";
    public static final String REPLACE = "{<<  r e p l a c e  with performed CSV  >>}";

}
