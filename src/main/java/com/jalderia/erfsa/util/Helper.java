package com.jalderia.erfsa.util;

import com.jalderia.erfsa.client.applet.AppletErfsaMain;

import java.awt.Component;
import java.awt.Cursor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

//=============================================================================
//
// CLASS:         Helper
//
// DESCRIPTION:   - static methods for common operations
//
//=============================================================================
public class Helper {

	// ========================================================================
	// static data members
	// ========================================================================

	public static final String ALL = "all";
	public static final String DEFAULT_SEPARATOR = ",";
	public static final String COMMA_AND_SPACE = ", ";
	public static final String EMPTY_STRING = "";
	public static final String SPACE = " ";
	public static final String SLASH = "/";
	public static final String LEFT_BRACKET = "(";
	public static final String RIGHT_BRACKET = ")";
	public static final String CURLY_LEFT_BRACKET = "{";
	public static final String CURLY_RIGHT_BRACKET = "}";
	public static final String SQUARE_LEFT_BRACKET = "[";
	public static final String SQUARE_RIGHT_BRACKET = "]";
	public static final String POINT = ".";
	public static final String COLON = ":";
	public static final String NEWLINE = "\n";
	public static final String TAB = "\t";
	public static final String SUFFIX_S = "s";
	public static final String INVERTED_COMMA = "'";
	public static final String QUOTE = "'";
	public static final String EQUALSIGN = "=";
	public static final String HYPHEN = "-";
	public static final String LINEHYPHEN = "----------------------------------------------------------";
	public static final String NONE = "NONE";
	public static final String None = "None";
	public static final String NULL = "null";
	public static final String YES = "Yes";
	public static final String NO = "No";
	public static final String AND_SO_ON = "...";
	public static final String SPACED_OR = " or ";
	public static final String DRAFT_STATE_DISPLAY_NAME = "DRAFTS";

	public static final String REGEX_POINT = "\\.";
	public static final java.text.SimpleDateFormat SORTABLE_DATE_FORMAT = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm");
	public static final java.text.SimpleDateFormat SORTABLE_DATE_FORMAT_LONG = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm:ss.SSS zzz");

	public static final String ZERO = "0";

	// constants for special character
	public static final String ASTERISK = "*";

	private static final String URL_REGEX = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
	private static final Pattern URL_PATTERN = Pattern.compile(URL_REGEX);

	public static final String ERFLIST_MAXRECS_DEFAULT = "100";

	// ========================================================================
	// public static methods
	// ========================================================================
	public static String[] arrayDiff(String[] arr1, String[] arr2) {
		// When arr2 is null or empty, arr1 itself is returned, not a copy, so changes to the
		// result also change the caller's array.
		if (arr2 == null || arr2.length == 0)
			return arr1;

		int resDim = 0;
		Boolean[] existingElems = new Boolean[arr1.length];
		Boolean myTrue = new Boolean(true);
		Boolean myFalse = new Boolean(false);
		int i = 0, j = 0;

		// The inner loop over arr2 repeats the same containsItem check once for each element of
		// arr2, and every pass gives the same answer. Removing it would not change the result.
		for (i = 0; i < arr1.length; ++i) {
			for (j = 0; j < arr2.length; ++j) {
				if (containsItem(arr2, arr1[i]))
					existingElems[i] = myTrue;
				else
					existingElems[i] = myFalse;
			}
		}

		// Each element of the result is an element of arr1 that is not in arr2. Duplicates in arr1
		// are kept. For example, {"a","b","a"} minus {"b"} gives {"a","a"}.
		resDim = countOccurence(existingElems, myFalse);

		String[] res = new String[resDim];
		int resIdx = 0;
		for (i = 0; i < existingElems.length; ++i) {
			// Every entry of existingElems was set in the loop above, but only if arr2 is
			// non-empty, and the early return covers that case. Without the guard this equals call
			// would hit a null.
			if (existingElems[i].equals(myFalse)) {
				res[resIdx] = arr1[i];
				resIdx++;
			}
		}

		return res;
	}

	/**
	 * @param p_array
	 * @param p_item
	 * @return the number of occurrences of the item in the array, -1 if the
	 *         array is null
	 */
	public static int countOccurence(Object[] p_array, Object p_item) {
		int occ = 0;
		// Returning -1 for a null array lets callers tell a missing array apart from an array with
		// zero matches.
		if (p_array == null)
			return -1;

		for (int _i = 0; _i < p_array.length; ++_i) {
			// A null item matches null slots, so counting null in {null,"x",null} gives 2.
			if (p_item == null && p_array[_i] == null) {
				++occ;
			}

			if (p_item != null && p_array[_i] != null
				&& p_array[_i].equals(p_item)) {
				++occ;
			}
		}

		return occ;
	}

	public static String strArray2String(String[] arr, String sep) {
		String l_tmp = "";
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				l_tmp += arr[i] + sep;
			}
		}

		// The loop adds a separator after every element, so the last one is cut off here. For
		// example, {"a","b"} with "," builds "a,b," and returns "a,b". A null or empty array gives
		// "".
		if (l_tmp.length() > 0)
			l_tmp = l_tmp.substring(0, l_tmp.length() - sep.length());
		return l_tmp;
	}

	/**
	 * Argument has to be an array of Strings!!
	 *
	 * @param arr
	 */
	public static String strArray2String(String[] arr) {
		return strArray2String(arr, DEFAULT_SEPARATOR);
	}

	/**
	 * Argument is an array of Objects but every element has to be a String
	 *
	 * @param arr
	 */
	public static String objArray2String(Object[] arr) {
		return objArray2String(arr, DEFAULT_SEPARATOR);
	}

	public static String objArray2String(Object[] arr, String delimiter) {
		String l_tmp = "";
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				// This cast throws ClassCastException if any element is not a String or null. A
				// null element is written as "null".
				l_tmp += ((String) arr[i] + delimiter);
			}
		}
		if (l_tmp.length() > 0)
			l_tmp = l_tmp.substring(0, l_tmp.length() - String.valueOf(delimiter).length());
		return l_tmp;
	}

	public static String vector2String(List<?> v, String sep) {
		return StringUtils.join(v, sep);
	}

	public static boolean containsItem(Object[] p_array, Object p_item) {
		// Unlike countOccurence, a null array here throws NullPointerException rather than
		// returning a sentinel value.
		for (int _i = 0; _i < p_array.length; ++_i) {
			if (p_item == null && p_array[_i] == null) {
				return true;
			}

			if (p_array[_i] != null && p_item != null
				&& p_array[_i].equals(p_item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param p_array
	 * @param p_item
	 * @return Return the position of the item on the array
	 */
	public static int itemPosition(Object[] p_array, Object p_item) {
		int ret = -1;

		for (int _i = 0; _i < p_array.length; ++_i) {
			// ret is increased before each test, so it equals _i whenever a match returns. The
			// result is the index of the first match, or -1.
			++ret;
			if (p_item == null && p_array[_i] == null) {
				return ret;
			}

			if (p_array[_i] != null && p_item != null
				&& p_array[_i].equals(p_item)) {
				return ret;
			}
		}
		return -1;
	}

	/**
	 * Transform the current mouse icon in a clock showing the program doing
	 * something
	 */
	public static void HourglasOn(Component p_c) {
		p_c.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		p_c.getCursor();
	}

	/**
	 * Set the default cursor
	 */
	public static void HourglasOff(Component p_c) {
		p_c.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		p_c.getCursor();
	}

	/**
	 * @param date
	 *            the date to format
	 * @return a sortable user readable representation of the passed date
	 */
	public static synchronized String sortableDateTime(final Date date) {
		if (date == null) {
			return Helper.EMPTY_STRING;
		} else {
			return SORTABLE_DATE_FORMAT.format(date);
		}
	}

	/**
	 * @param date
	 *            the date to format
	 * @return a long sortable user readable representation of the passed date
	 */
	public static synchronized String sortableDateTimeLong(final Date date) {
		if (date == null) {
			return Helper.EMPTY_STRING;
		} else {
			return SORTABLE_DATE_FORMAT_LONG.format(date);
		}
	}

	/**
	 * Returns an ImageIcon, or null if the path was invalid.
	 */
	public static ImageIcon createImageIcon(String path, String description) {
		// The path is resolved relative to AppletErfsaMain's class, unless it starts with "/", in
		// which case it is taken from the classpath root.
		java.net.URL imgURL = AppletErfsaMain.class.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		} else {
			LoggerFactory.getLogger(Helper.class).warn("Couldn't find file: {}",
				path);
			return null;
		}
	}

	public static void setChildButtonsEnabled(boolean b, JPanel p) {
		// This recurses into nested JPanels only. Buttons inside other container types, such as
		// scroll panes, are left unchanged.
		for (int i = 0; i < p.getComponentCount(); ++i) {
			Component c = p.getComponent(i);
			if (c instanceof AbstractButton) {
				c.setEnabled(b);
			} else if (c instanceof JPanel) {
				setChildButtonsEnabled(b, (JPanel) c);
			}
		}
	}

	/**
	 * If argument for replacement is null, the occurrence of it in the original
	 * string will be removed (replaced with an empty string)
	 *
	 * @param orig
	 * @param toReplace
	 * @param replacement
	 * @return
	 */
	public static String replace(String orig, String toReplace,
		String replacement) {
		String res = "";
		String myReplacement = replacement == null ? "" : replacement;

		// A null or empty orig is returned as it is, so a null input gives null, not "".
		if (orig == null || orig.length() == 0)
			return orig;

		int idxBeg = 0;
		// toReplace must be non-empty. An empty string is found at idxBeg every time, so idxBeg
		// never advances and the loop never ends.
		int idxEnd = orig.indexOf(toReplace, idxBeg);
		while (idxEnd > -1) {
			res += (orig.substring(idxBeg, idxEnd) + myReplacement);
			idxBeg = idxEnd + toReplace.length();
			idxEnd = orig.indexOf(toReplace, idxBeg);
		}
		// After the last match, the rest of the original string is appended unchanged.
		res += orig.substring(idxBeg);
		return res;
	}

	/**
	 * Null-safe method
	 *
	 * @param oLst
	 * @return
	 */
	public static boolean isListEmpty(Object[] oLst) {
		return (oLst == null || oLst.length == 0);
	}

	public static int getItemIndex(Object[] p_array, Object p_item) {
		for (int _i = 0; _i < p_array.length; ++_i) {
			if (p_item == null && p_array[_i] == null) {
				// A null item returns -1 even when a null slot exists, so unlike itemPosition this
				// never reports the index of a null.
				return -1;
			}

			if (p_array[_i] != null && p_item != null
				&& p_array[_i].equals(p_item)) {
				return _i;
			}
		}

		return -1;
	}

	/**
	 * This method is used to determine if the string is empty.
	 *
	 * @param str
	 *            -String input,null or any other string
	 * @return boolean-returns true if the string is null or empty
	 */
	public static boolean isStrEmpty(String str) {
		if (str == null || str.length() == 0)
			return true;

		return false;
	}

	/**
	 * This method is used to determine if the string is blank. Compared to
	 * isStrEmpty it will also return true if the string only contains space
	 * chars.
	 *
	 * @param str
	 *            -String input,null or any other string
	 * @return boolean-returns true if the string is null or blank
	 */
	public static boolean isStrBlank(String str) {
		if (str == null || str.trim().length() == 0)
			return true;

		return false;
	}

	/**
	 * @param str
	 * @return empty String if argument is null, argument otherwise
	 */
	public static String getStringEmpty(String str) {
		if (str == null)
			return "";
		return str;
	}

	/**
	 * @param value
	 * @return empty String if argument is null or value.toString()
	 */
	public static String getStringEmpty(Object value) {
		if (value == null) {
			return "";
		}
		return String.valueOf(value);
	}

	/**
	 * This method is used to determine if the string is empty.
	 *
	 * @param str
	 *            -String input,null or any other string
	 * @return boolean-returns true if the string is null or empty
	 */
	public static boolean toEmptyString(String str) {
		if (str == null || str.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * removes illegal XML characters from input String
	 *
	 * @param source
	 *            input string that may contain illegal XML characters
	 * @param replacement
	 *            char or String to replace illegal characters such as "&#2;". If
	 *            null the input source string is just cleaned, illegal XML
	 *            removed
	 * @return
	 */
	public static String removeIllegalXmlCharacters(String source,
		String replacement) {
		if (isStrEmpty(source)) {
			return source;
		}

		// This strips control characters other than tab, LF and CR, plus DEL (0x7F). Tab (0x09),
		// LF (0x0A) and CR (0x0D) are kept because the ranges skip them.
		return source.replaceAll("[\\x00-\\x08\\x0B-\\x0C\\x0E-\\x1F\\x7F]",
			replacement == null ? "" : replacement);
	}

	/**
	 * utility method to compare two Strings for equality by taking into account
	 * that any of them could be null or empty or contain only spaces.</br>
	 * the method will trim any of the Strings if they are not null if the third
	 * argument is set to true.</br>
	 * examples:</br>
	 * <ul>
	 * <li>compareStringNull("abc", "abc", true) return true</li>
	 * <li>compareStringNull("abc"," abc ", true) will return true</li>
	 * <li>compareStringNull("abc"," abc", false) will return false</li>
	 * <li>compareStringNull("abc", "cde", true) will return false</li>
	 * <li>compareStringNull("abc", null, true) will return false</li>
	 * <li>compareStringNull("abc", " ", true) will return false</li>
	 * <li>compareStringNull("abc", "", true) will return false</li>
	 * <li>compareStringNull(null, " ", true) will return true</li>
	 * <li>compareStringNull(null, null, true) will return true</li>
	 * <li>compareStringNull("", " ", true) will return true</li>
	 * <li>compareStringNull(" ", "", true) will return true</li>
	 * <li>compareStringNull(" ", "", false) will return false</li>
	 * <li>compareStringNull(null, " ", false) will return false</li>
	 * <li>compareStringNull(null, null, false) will return true</li>
	 * </ul>
	 *
	 * @param a
	 *            First string
	 * @param b
	 *            Second string
	 * @param doTrim
	 *            if true String values will be trimmed if they are not null
	 * @return true if the two Strings are equal
	 */
	public static boolean compareStringNull(String a, String b, boolean doTrim) {
		// A null string equals any blank string when trimming, and only the empty string when not.
		// For example, (null, " ", false) gives false.
		if (a == null) {
			if (doTrim) {
				return isStrBlank(b);
			} else {
				return isStrEmpty(b);
			}
		}
		if (b == null) {
			if (doTrim) {
				return isStrBlank(a);
			} else {
				return isStrEmpty(a);
			}
		}
		if (doTrim) {
			return a.trim().equals(b.trim());
		} else {
			return a.equals(b);
		}
	}

	/**
	 * returns the class name without the path, only the class name
	 *
	 * @param o
	 * @return
	 */
	public static String getClassName(Object o) {
		String classString = o.getClass().getName();
		// If the name has no dot, lastIndexOf returns -1 and substring(0) returns the whole name.
		// A null o throws NullPointerException.
		int dotIndex = classString.lastIndexOf(".");
		return classString.substring(dotIndex + 1);
	}

	/**
	 *
	 * @param v
	 *            a list of String
	 * @return String array resulted from converting the list
	 */
	public static String[] toStringArray(List<String> v) {
		String[] array = new String[v.size()];
		for (int j = 0; j < v.size(); j++) {
			array[j] = v.get(j);
		}
		return array;
	}

	/**
	 * this function encode a message using an encoding key. It is the same to
	 * decode an encoded message so the same function is used for two operations
	 *
	 * @param msg
	 * @param key
	 * @return
	 */
	public static String encode(String msg, int key) {
		if (msg == null || msg.length() == 0)
			return "";

		char one;
		char[] resArr = new char[msg.length()];
		for (int i = 0; i < msg.length(); ++i) {
			// XOR with the same key twice gives back the original char, so encode also serves as
			// decode. Only the low 16 bits of the key have any effect after the char cast.
			one = (char) (msg.charAt(i) ^ key);
			resArr[i] = one;
		}

		return new String(resArr);
	}

	/**
	 * this function decode a message that have been encoded using an encoding
	 * key.
	 *
	 * @param msg
	 * @param key
	 * @return
	 */
	public static String decode(String msg, int key) {
		return encode(msg, key);
	}

	/**
	 * Retrieval of the filename (basename only) without extension
	 *
	 * @param filename
	 * @return "" if the passed filename is blank or does only specify an
	 *         extension.
	 */
	public static String getFilenameWithoutExtension(final String filename) {
		if (Helper.isStrBlank(filename) == true) {
			return "";
		}
		int index = filename.lastIndexOf('.');

		// it's either no dot specified or the filename just starts with it
		if (index <= 0) {
			return "";
		}
		// it's at the very end
		if (index > (filename.length() - 2)) {
			return "";
		}

		return filename.substring(0, index);
	}

	/**
	 * Retrieval of the relative path for the passed path parameter
	 *
	 * @param base
	 *            Normally the path of the config.properties location
	 * @param path
	 *            Path to be made relative
	 * @return relative path or an empty string if the parameters could not be
	 *         processed
	 */
	public static String getRelativePath(final String base, final String path) {
		if (Helper.isStrBlank(base) == true) {
			// then see if we can/should at least return the non-relative one
			if (Helper.isStrBlank(path) == true) {
				return "";
			}
			return path;
		}
		if (Helper.isStrBlank(path) == true) {
			return "";
		}

		// get the relative path for import files
		File inputfile = new File(base);
		// This relativizes URIs. If path is not under base, the URI is returned unchanged and
		// getPath gives the absolute path. For example, base "/x/" and path "/x/y/z.txt" give
		// "y/z.txt".
		return inputfile.toURI().relativize(new File(path).toURI()).getPath();
	}

	/**
	 * Retrieval of the files in the passed directory.
	 *
	 * @param path
	 *            - path to the directory to retrieved the files from.
	 * @param extension
	 *            - optional, string extension without a dot for files type to
	 *            return, if empty returns all types
	 * @return array of files that were found in the directory. If the passed
	 *         path was not a valid pathname or it was not possible to read the
	 *         contents of the pathname, the method returns array of zero size.
	 */
	public static File[] getFilesInDirectory(String path, String extension) {
		return getFilesInDirectory(path, extension, false);
	}

	/**
	 * @param recursively
	 *            - process content subdirectories recursively or not.
	 * @see #getFilesInDirectory(String, String)
	 */
	public static File[] getFilesInDirectory(final String path,
		String extension, final boolean recursively) {
		ArrayList<File> newListOfFiles = new ArrayList<File>();

		File[] listOfFiles;
		try {
			File folder = new File(path);
			// listFiles returns null when the path is not a directory or cannot be read. That case
			// is turned into an empty array below, the same as an exception.
			listOfFiles = folder.listFiles();
		} catch (Exception ex) {
			// this may happen if the passed path is not valid
			listOfFiles = null;
		}
		if (listOfFiles == null) {
			return new File[0];
		}

		for (File file : listOfFiles) {
			if (file.isFile() == true && (Helper.isStrBlank(extension) == true
				|| file.getName().matches("(?i)" + ".*\\." + extension) == true)) {
				newListOfFiles.add(file);
			} else if (recursively == true && file.isDirectory() == true) {
				newListOfFiles.addAll(Arrays.asList(getFilesInDirectory(
					file.getAbsolutePath(), extension, recursively)));
			}
		}

		return newListOfFiles.toArray(new File[newListOfFiles.size()]);
	}

	/**
	 * Read a file content to string
	 */
	public static String readFile(String file)
		throws FileNotFoundException, IOException, UnsupportedEncodingException {
		byte[] line = new byte[60];
		StringBuffer readBuf = new StringBuffer();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		int nbBytes = 1;
		// Bytes are read in 60-byte chunks and decoded as UTF-8 once the whole file has been read.
		try (FileInputStream inputStream = new FileInputStream(file)) {
			while (nbBytes > 0) {
				nbBytes = inputStream.read(line);
				if (nbBytes > 0) {
					bytes.write(line, 0, nbBytes);
				}
			}
		}
		readBuf.append(new String(bytes.toByteArray(), "UTF-8"));

		String txt = readBuf.toString();
		return txt;
	}

	/**
	 * Read the content of the passed stream using the passed encoding
	 */
	public static StringBuffer read(InputStream istream, String encoding) {
		byte[] line = new byte[80];
		int nbBytes = 1;
		StringBuffer buf = new StringBuffer();
		while (nbBytes > 0) {
			try {
				nbBytes = istream.read(line);
				if (nbBytes > 0) {
					buf.append(new String(line, 0, nbBytes, encoding));
				}
			} catch (IOException e) {
				e.printStackTrace();
				// On an IOException, reading stops and the text read so far is returned, without
				// the error being passed to the caller. The stream is not closed here.
				nbBytes = -1;
			}
		}
		return buf;
	}

	/**
	 * @param val
	 * @return true if the given value is either none, no, na. (case insensitive
	 *         check)
	 */
	public static boolean isNoneValue(final String val) {

		if (Helper.isStrEmpty(val) == true) {
			return false;
		}

		// none, no value
		if (val.equalsIgnoreCase("no") == true
			|| val.equalsIgnoreCase("None") == true
			|| val.equalsIgnoreCase("na") == true) {
			return true;
		}
		return false;
	}

	public static String padRight(String s, int n) {
		// "%1$-10s" pads s on the right with spaces up to 10 characters. n must be at least 1, or
		// the format string is invalid.
		return String.format("%1$-" + n + "s", s);
	}

	public static String padLeft(String s, int n) {
		// "%1$10s" pads s on the left with spaces up to 10 characters. n must be at least 1, or
		// the format string is invalid.
		return String.format("%1$" + n + "s", s);
	}

	/**
	 * @return true if any of the Objects in {@code b} are contained in
	 *         {@code a}, otherwise returns false.
	 * @param a
	 *            - supposed to be the String list.
	 * @param b
	 *            - supposed to be the list with objects to check for in a
	 */
	public static boolean containsAny(final Collection a,
		final Collection b) {

		for (Object o : b) {
			if (a.contains(o)) {
				return true;
			}
		}
		return false;
	}

	public static <T> List<T> toList(Iterator<T> iterator) {
		final List<T> result = new ArrayList<T>();
		while (iterator.hasNext()) {
			result.add(iterator.next());
		}
		return result;
	}

	public static boolean isURL(String text) {
		// A null text throws NullPointerException. Only http, https, ftp and file schemes match,
		// and the whole string must match.
		Matcher matcher = URL_PATTERN.matcher(text);
		return matcher.matches();
	}

	/**
	 * Create a more readable textual representation of a list for display
	 * purposes.<br>
	 * If false is passed for <code>treatNullPoibterAsEmptyList</code>
	 * then the String "null" is returned if <code>list</code> is a null
	 * pointer.
	 *
	 * @param list
	 *            - list with the content to print
	 * @param header
	 *            - string with the header format string.
	 * @param separator
	 *            - the separator to use
	 * @param footer
	 *            - footer to add at the end
	 * @param treatNullPoibterAsEmptyList
	 *            - if true then just add the list header and footer if false
	 *            just print "null" as list content.
	 * @return String with the list representation.
	 */
	public static String listToString(List<? extends Object> list,
		String header, String separator, String footer,
		boolean treatNullPoibterAsEmptyList) {

		if (list == null) {
			if (treatNullPoibterAsEmptyList == false) {
				return Helper.NULL;
			}
			list = new ArrayList<>();
		}

		StringBuilder sb = new StringBuilder(header);
		String delimiter = "";
		for (Object listItem : list) {
			// Concatenating with "" prints null items as "null". The separator goes only between
			// items.
			sb.append(delimiter).append("" + listItem);
			delimiter = separator;
		}

		return sb.append(footer).toString();
	}

	public static Vector<String> str2Vector(String s, String sep) {
		// The characters of sep each act as a single delimiter, and empty tokens are skipped. For
		// example, "a,,b" with "," gives [a, b].
		StringTokenizer st = new StringTokenizer(s, sep);
		Vector<String> v = new Vector<String>();
		while (st.hasMoreElements())
			v.add((String) st.nextElement());
		return v;
	}

	/**
	 * Join the passed array values using the passed separator.<br>
	 * For each list entry the <code>toString()</code> method is called.
	 *
	 * @param array
	 * @param separator
	 * @param includeNullAndEmptyEntries
	 *            - if false then don't include entries with Strings without any
	 *            (real) character or null pointers
	 * @return
	 */
	public static String join(final Object[] array,
		final String separator, final boolean includeNullAndEmptyEntries) {
		// Passing -2 and -1 gets past the start >= end check, and both values are then mapped to
		// the full range 0 to length-1.
		return join(array, separator, -2, -1, includeNullAndEmptyEntries);
	}

	/**
	 * Join the passed array values using the passed separator.<br>
	 * For each list entry the <code>toString()</code> method is called.<br>
	 * Values less than 0 will result in output starting at index <code>0</code> and
	 * ending with index <code>array.length-1</code>.
	 *
	 * @param array
	 * @param separator
	 * @param startIndex
	 * @param endIndex
	 * @param includeNullAndEmptyEntries
	 *            - if false then don't include entries with Strings without any
	 *            (real) character or null pointers
	 * @return
	 */
	public static String join(final Object[] array,
		final String separator, int startIndex, int endIndex,
		final boolean includeNullAndEmptyEntries) {

		if (array == null) {
			return null;
		}
		// This check runs before negative values are mapped, so it applies only when endIndex is
		// not negative; a negative endIndex means the last index.
		if (endIndex >= 0 && startIndex >= endIndex) {
			throw new IllegalArgumentException(
				"Start index must not be greater or equal than end index.");
		}

		StringBuilder builder = new StringBuilder();
		startIndex = (startIndex >= 0) ? startIndex : 0;
		endIndex = (endIndex >= 0) ? endIndex : array.length - 1;
		for (int idx = startIndex; idx < endIndex + 1; idx++) {
			// ObjectUtils.toString gives "" for null, so with includeNullAndEmptyEntries true a
			// null entry adds an empty field between two separators.
			String val = ObjectUtils.toString(array[idx]);

			if (StringUtils.isBlank(val) == true
				&& includeNullAndEmptyEntries == false) {
				continue;
			}

			// The separator is added only once the builder holds text, so if the first kept values
			// are empty, no separator comes before them.
			if (builder.length() > 0) {
				builder.append(separator);
			}
			builder.append(val);
		}

		return builder.toString();
	}

	/**
	 * If the passed message is empty or a blank String then a default message
	 * is returned.<br>
	 * This is to add information to an exception that otherwise result in
	 * easier to identify information.
	 *
	 * @param exClass
	 *            - Exception for which the errorMessage is provided
	 * @param message
	 *            - Potential exception message content
	 * @return Either errorMessage or substituted message if the errorMessage
	 *         parameter was empty or blank.
	 */
	public static String getExceptionMessage(
		final Class<? extends Throwable> exClass, final String message) {

		return StringUtils.isBlank(message)
			? "No message provided for exception " + exClass.getName() : message;
	}

	/**
	 * If the passed message is empty or a blank String then a default message
	 * is returned.<br>
	 * This is to add information to an exception that otherwise result in
	 * easier to identify information.
	 *
	 * @param className
	 *            - class that raised the exception
	 * @param message
	 *            - Potential exception message content
	 * @return Either errorMessage or substituted message if the errorMessage
	 *         parameter was empty or blank.
	 */
	public static String getExceptionMessage(final String className,
		final String message) {

		return StringUtils.isBlank(message)
			? "No message provided for exception in " + className : message;
	}

	/**
	 * Conversion from String array to List<String>.
	 */
	public static List<String> strArray2strList(String[] arr) {
		List<String> l_tmp = new ArrayList<>();
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				l_tmp.add(arr[i]);
			}
		}

		return l_tmp;
	}
}
