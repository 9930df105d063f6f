package com.dalrolia.common.core.util;

import com.dalrolia.common.core.exception.ExtendedParseException;

import java.awt.List;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String Utils
 *
 */
public class StringUtil 
{

    // --------------------------------------------
    // Constants
    // --------------------------------------------
    /**
     * Ineger infinite constant
     */
    public static final int INT_INFINITE = Integer.MAX_VALUE;

    /**
     * Long infinite constant
     */
    public static final long LONG_INFINITE = Long.MAX_VALUE;

    /**
     * UpperCase letters String constant
     */
    public static final String AZ = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * LowerCase letters String constant
     */
    public static final String az = "abcdefghijklmnopqrstuvwxyz";

    /**
     * Digits String constant
     */
    public static final String o9 = "0123456789";

    /**
     * Normal specials chars
     */
    public static final String specials = "_-. ";
    
    /**
     * Slash and backslash, rejected in request names by checkValidRequestName.
     */
    public static final String unauthorizedchars = "\\/";

    public final static String SPACE_CHARS = " \t\n\r"; 

    public final static String NEWLINE_CHARS = "\n\r"; 

    /***********************************************************************************************/
    /**
     * helper method to simplify char testing
     * @return boolean
     * @param c char to be tested
     */
    public final static boolean isSpace(char c)
    {
        int i = SPACE_CHARS.indexOf(c);

        if (i == -1)
            return false;
        else
            return true;
    }

    /**
     * helper method to simplify char testing
     * @return boolean
     * @param c char to be tested
     */

    public final static boolean isNewLine(char c)
    {
        int i = NEWLINE_CHARS.indexOf(c);

        if (i == -1)
            return false;
        else
            return true;
    }


    // --------------------------------------------
    // String Checking
    // --------------------------------------------
    /**
     * return true if str begins with prefix string
     * @param ignoreCase	if trie, do not take care of case sensitivity
     * @param str			String to start compare
     * @param prefix		prefixe to search
     * @return true if str begin with perfix
     */
    public static boolean startsWith(boolean ignoreCase, String str, String prefix)
    {
        if (str == null)
            throw	new IllegalArgumentException("Invalid null str");
        if (prefix == null)
            throw	new IllegalArgumentException("Invalid null prefix");

        boolean	equals;

        // An empty prefix always matches, and null arguments raise IllegalArgumentException.
        if (str.length() < prefix.length())
            return	false;
        
        String	begin = str.substring(0, prefix.length());
        if (ignoreCase)
        	equals = begin.equalsIgnoreCase(prefix);
        else
        	equals = begin.equals(prefix);

        return	equals;
    }

    /**
     * return true if str ends with suffix string
     * @param ignoreCase	if true, do not take care of case sensitivity
     * @param str			String to start compare
     * @param suffix		suffix to search
     * @return true if str ends with suffix
     */
    public static boolean endsWith(boolean ignoreCase, String str, String suffix)
    {
        if (str == null)
            throw	new IllegalArgumentException("Invalid null str");
        if (suffix == null)
            throw	new IllegalArgumentException("Invalid null suffix");

        boolean	equals;
        String	end;

        if (str.length() < suffix.length())
            return	false;
        
        end = str.substring(str.length()-suffix.length(), str.length());
        if (ignoreCase)
        	equals = end.equalsIgnoreCase(suffix);
        else
        	equals = end.equals(suffix);
        return	equals;
    }

    /**
     * find one of the separators
     * @param	str		String to Seek into
     * @param	chars	characters to search for
     * @param	fromIndex	offset for the search
     * @return index of occurence that was founded
     */
    public static int findOneChar(String str, String chars, int fromIndex)
    {
        int		tmpPos;
        int		minSepPos;

        if (str == null)
            throw	new IllegalArgumentException("Invalid null str");
        if (chars == null)
            throw	new IllegalArgumentException("Invalid null chars");

        tmpPos		= -1;
        // str.length() serves as "not found", since any real hit is smaller. findOneChar("a,b;c",
        // ";,", 0) gives 1.
        minSepPos	= str.length();

        for (int i = 0; i < chars.length(); i++)
        {
            tmpPos = str.indexOf(chars.charAt(i), fromIndex);
            if (tmpPos != -1)
            {
                minSepPos = Math.min(minSepPos, tmpPos);
            }
        }

        if (minSepPos >= str.length())
            minSepPos = -1;

        return	minSepPos;
    }

    /**
     * Complete le String <code>source</code> but jusqu'à atteindre la taille
     * <code>n</code>, avec des caractères <code>car</code> à gauche
     *
     * @param source the string to pad out
     * @param n the size that the string should be
     * @param car the character to  pad to the string with
     * @return the supplied string with a padding of characters so it is n chars long
     */
    public static final String pad(String source, int n, char car)
    {
        source = noNull(source);
        StringBuffer sb = new StringBuffer(n);
        // When source is already n characters or longer, size is not positive and source comes
        // back unchanged, never cut. pad("7", 3, '0') gives "007", and a null source is treated as
        // "".
        int size = n - source.length();
        for (int i = 0; i < size; ++i)
        {
            sb.append(car);
        }
        sb.append(source);
        return sb.toString();
    }

    /**
     * Complete le String <code>source</code> but jusqu'à atteindre la taille
     * <code>n</code>, avec des caractères <code>car</code> à droite
     *
     * @param source the string to pad out
     * @param n the size that the string should be
     * @param c the character to  pad to the string with
     * @return the supplied string with a padding of characters so it is n chars long
     */
    public static final String padRight(String source, int n, char c)
    {
        source = noNull(source);
        StringBuffer sb = new StringBuffer(n);
        // Same rule as pad: padRight("7", 3, '.') gives "7..".
        int size = n - source.length();
        for (int i = 0; i < size; ++i)
        {
            sb.append(c);
        }
        return source.concat(sb.toString());
    }

    /**
     * Retourne une chaine vide si la chaine <code>source</code> est null
     * @param source the string to check
     * @return the string passed in if not null, otherwise an empty String
     */
    public final static String noNull(String source)
    {
        return source == null ? "" : source;
    }

    /**
     * Prints a string in the format '<code>label</code>'='<code>value</code>'.
     * If label == null then it displays &lt;?null?&gt;
     * If value == null then it displays &lt;?null?&gt;
     * @param label is a String label
     * @param value is an Object whose toString() method will be called
     * @return the formatted String
     */
    public static final String printString(String label, Object value)
    {
        String msg = label != null ? "'" + label + "'=" : "<?null?>=";
        msg = msg.concat(value != null ? "'" + value.toString() + "'" : "<?null?>");
        return msg;
    }

    /**
     * Prints a string in the format '<code>label</code>'='<code>value</code>'
     * @param label is a String label
     * @param value is an int value
     * @return the formatted String
     */
    public final static String printString(String label, int value)
    {
        return printString(label, new Integer(value));
    }

    /**
     * Compare string in tab and returns index for string found, -1 else
     *
     * @param tab   tableau de chaines de caracteres
     * @param s     chain to search
     * @return Returns index for string found, -1 else
     */
    public final static int getIndexString(String[] tab, String s)
    {
        // tab must not be null, and its null entries never match.
        if (s == null)
            return -1;
        for (int i = 0; i < tab.length; i++)
        {
            if (s.equals(tab[i]))
                return i;
        }
        return -1;
    }

    /**
     * Compare string in tab and returns index for string found, -1 else
     * doesn't take care of case
     *
     * @param tab   tableau de chaines de caracteres
     * @param s     chain to search
     * @return Returns index for string found, -1 else
     */
    public final static int getIndexIgnoreCaseString(String[] tab, String s)
    {
        if (s == null)
            return -1;
        for (int i = 0; i < tab.length; i++)
        {
            if (s.equalsIgnoreCase(tab[i]))
                return i;
        }
        return -1;
    }

    /**
     * Compare string in tab and returns true if string found false else
     *
     * @param tab   tableau de chaines de caracteres
     * @param s     chain to search
     * @return true if string found false else
     */
    public final static boolean findExactString(String[] tab, String s)
    {
    	return	(getIndexString(tab, s) >= 0);
    }

    /**
     * Compare string in tab and returns true if string found false else
     * doesn't take care of case
     *
     * @param tab   tableau de chaines de caracteres
     * @param s     chain to search
     * @return true if string found false else
     */
    public final static boolean findIgnoreCaseString(String[] tab, String s)
    {
    	return	(getIndexIgnoreCaseString(tab, s) >= 0);
    }

    /**
     * Replace all occurences of substring in string by string replacer
     * starting from the end of the string
     * @param source the source of the String
     * @param replace Pattern to replace
     * @param newValue The new String
     * @param nReplace Number of replacing occurence
     * @return the new String
     */
    public final static String replaceAtEnd(String source, String replace, String newValue, int nReplace)
    {
    	if ((source == null) || (replace == null) || (replace.isEmpty()))
    		return	source;
    	// Unlike replace, a source equal to the pattern is returned unchanged here.
    	if (source.equals(replace))
    		return	source;
        // Source, pattern and new value are all reversed, so the left-to-right scan of
        // bufferReplace counts occurrences from the end. replaceAtEnd("a.b.c", ".", "-", 1) gives
        // "a.b-c".
        String reverseReplace = new StringBuffer(replace).reverse().toString();
    	String reverseNewValue = null;
        StringBuffer buf = new StringBuffer(source).reverse();
        if (newValue != null)
        {
            StringBuffer tmpBuf = new StringBuffer(newValue);
            reverseNewValue = tmpBuf.reverse().toString();
        }
        bufferReplace(buf, reverseReplace, reverseNewValue, nReplace);
        return buf.reverse().toString();
    }

    /**
     * Replace all occurences of substring in string by string replacer
     * @param source the source of the String
     * @param replace Pattern to replace
     * @param newValue The new String
     * @return the new String
     */
    public final static String replaceAll(String source, String replace, String newValue)
    {
        return replace( source, replace, newValue, Integer.MAX_VALUE );
    }

    /**
     * Replace an occurence of substring newValue at index pos in String source
     * @param source the source of the String
     * @param replace Pattern to replace
     * @param newValue The new String
     * @param nReplace Number of replacing occurence
     * @return the new String
     */
    public final static String replace(String source, String replace, String newValue, int nReplace)
    {
    	if ((source == null) || (replace == null) || (replace.isEmpty()))
    		return	source;
    	// A source equal to the whole pattern yields newValue itself, which may be null.
    	if (source.equals(replace))
    		return	newValue;

    	// single character replaced by a single character, every occurrence
    	if (replace.length() == 1 && newValue != null && newValue.length() == 1 && nReplace == INT_INFINITE) 
    		return	source.replace(replace.charAt(0), newValue.charAt(0));
    	
        StringBuffer buf = new StringBuffer(source);
        bufferReplace(buf, replace, newValue, nReplace);
        return buf.toString();
    }

    /**
     * suppress or replace all occurences of substring in buffer by string newValue if not null
     * @param buf		The StringBuffer to manage
     * @param replace	Pattern to replace
     * @param newValue	new String for replace passe for Pattern
     * @param nReplace Number of replacing occurence
     */
    private final static void bufferReplace(StringBuffer buf, String replace, String newValue, int nReplace)
    {
        int pos = 0;
        int replacelength = replace.length();
        int newValueLength = (newValue != null) ? newValue.length() : 0;

        int replaceCount = 0;
        // pos moves past the inserted text, so a replacement is never searched again. Replacing
        // "a" by "aa" in "aa" gives "aaaa" rather than looping. nReplace caps the number of
        // replacements.
        while ( replaceCount < nReplace && (pos = buf.indexOf( replace, pos )) >= 0 )
        {
            buf.delete(pos, pos + replacelength);

            // A null or empty newValue only deletes the match.
            if (newValueLength > 0)
            {
                buf.insert(pos, newValue);
            }

            pos += newValueLength;

            replaceCount ++;
        }
    }

    /**
     * Removes preceding (leftmost) characters of a String.
     * All characters contained in the second parameter are omitted.
     * <br>Replace the deprecated method String.lTrim() of 1.1 API:
     * <br>String.trim() is missing the new line character...
     * @params src  the String where to remove characters
     * @params chars the characters to remove
     * @return the String with trimmed characters
     */
    public final static String leftTrimChars(String src, String chars)
    {
        if (src == null) return src;
        // A null chars falls back to String.trim().
        if (chars == null) return src.trim();

        int firstPos = leftTrimIndex(src, chars);

        if (firstPos < 0)
            return src;
        else
            return src.substring(firstPos);
    }

    /**
     * Removes following (rightmost) characters of a String.
     * All characters contained in the second parameter are omitted.
     * <br>Replace the deprecated method String.lTrim() of 1.1 API:
     * String.trim() is missing the new line character...
     * @param src     the String where to remove characters
     * @param chars   the characters to remove
     * @return the String with trimmed characters
     */
    public final static String rightTrimChars(String src, String chars)
    {
        if (src == null) return src;
        if (chars == null) return src.trim();

        int lastPos = rightTrimIndex(src, chars);

        if (lastPos < 0)
            return src;
        else
            return src.substring(0, lastPos);
    }

    /**
     * Removes preceding and following (leftmost and rightmost) characters of a String.
     * All characters contained in the second parameter are omitted.
     * <br>Replace the deprecated method String.lTrim() of 1.1 API:
     * String.trim() is missing the new line character...
     * @param src    the String where to remove characters
     * @param chars  the characters to remove
     * @return the String with trimmed characters
     */
    public final static String trimChars(String src, String chars)
    {
        if (src == null) return src;
        if (chars == null) return src.trim();

        int lastPos = rightTrimIndex(src, chars);
        int firstPos = leftTrimIndex(src, chars);

        // When every character is trimmed, first is the length and last is 0. trimChars("--ab-",
        // "-") gives "ab".
        if (lastPos <= firstPos)
            return "";
        else
            return src.substring(firstPos, lastPos);
    }

    /**
     * Find first non trim character in a String
     * @param src    the String where to remove characters
     * @param chars  the characters to remove
     * @return the supplied string with trimmed characters
     */
    public final static int leftTrimIndex(String src, String chars)
    {
        char[]			ch = src.toCharArray();
        int				idx;

        int length = ch.length;
        // Returns src.length() when every character is a trim character. src and chars must not be
        // null.
        for (idx = 0; idx < length && ( chars.indexOf(ch[idx])) >= 0; idx++);

        return idx;
    }

    /**
     * Find last non trim character in a String
     * @param src    the String where to remove characters
     * @param chars  the characters to remove
     * @return the supplied string with trimmed characters
     */
    public final static int rightTrimIndex(String src, String chars)
    {
        char[]			ch = src.toCharArray();
        int				idx;

       for (idx = ch.length-1; idx >= 0 && ( chars.indexOf(ch[idx])) >= 0; idx--);

       // Returns the index after the last kept character, and 0 when every character is trimmed.
       return idx + 1;
    }

    // -----------------------------------------------------------------------
    // Formating methods
    // -----------------------------------------------------------------------
    /**
     * format number beetween 00 and 99
     * @param val value to format
     * @return formated value as String in two digitFormat
     */
    public final static String twoDigit(long val)
    {
        if (val < 10)
        {
            return "0" + val;
        }
        // Above 99 only the last two digits are kept, so 123 gives "23".
        if (val > 99)
        {
            return "" + val % 100;
        }
        return "" + val;
    }

    /**
     * format number beetween 000 and 999
     * @param val value to format
     * @return formated value as String in three digit Format
     */
    public final static String threeDigit(long val)
    {
        if (val < 10)
        {
            return "00" + val;
        }
        if (val < 100)
        {
            return "0" + val;
        }
        // Above 999 only the last three digits are kept, so 1234 gives "234".
        if (val > 999)
        {
            return "" + val % 1000;
        }
        return "" + val;
    }

    /**
     * format String adding spaces at its right
     * @param s strings to format
     * @return formated value
     * @param iSize final number of characters if smaller than size of string : truncate
     */
    public static String leftAlign(String s, int iSize)
    {
        String r = s;
        int i = s.length();
        // s must not be null, and a longer s is returned as is.
        if (i < iSize)
        {
            while (i < iSize)
            {
                r = r.concat(" ");
                i++;
            }
        }
        return r;
    }

    /**
     * format String adding spaces at its right
     * @param s strings to format
     * @param size final number of characters if smaller than size of string : truncate
     * @return String ajust to size
     */
    public static String adjustStringToSize(String s, int size)
    {
        int i = 0;
        String r = "";
        // Null is treated as "". Shorter text is padded with spaces and longer text is cut to
        // size.
        if (s != null)
        {
            i = s.length();
            r = s;
        }
        if (i < size)
        {
            while (i < size)
            {
                r = r.concat(" ");
                i++;
            }
            return r;
        }
        else
        {
            return r.substring(0, size);
        }
    }

    /**
     * test if an array of strings is an array of valid integers
     * @param strings strings to test
     * @return true if the array of strings is an array of valid integers
     */
    public static boolean isintArray(String[] strings)
    {
        // A null array, or a null or non-numeric element, makes parsing throw and gives false. An
        // empty array gives true.
        try
        {
            for (int i = 0; i < strings.length; i++)
            {
                Integer.parseInt(strings[i]);
            }
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Compare 2 strings
     *
     * @param a string to compare
     * @param b string to compare
     * @return true if *a* equals *b* false else
     */
    public static boolean areEquals(String a, String b)
    {
        if ((a == null) && (b == null))
            return true;
        if ((a == null) || (b == null))
            return false;

        if (a.compareTo(b) == 0)
            return true;
        return false;
    }

    /**
     * Compare 2 string arays
     * @param str1 str1
     * @param str2 str1
     * @return boolean areEquals
     */
    public static boolean areEquals(String[] str1, String[] str2)
    {
        if ((str1 == null) && (str2 == null))
            return true;
        if ((str1 == null) || (str2 == null))
            return false;

        if (str1.length != str2.length)
            return false;
        for (int i = 0; i < str1.length; i++)
        {
            if (!areEquals(str1[i], str2[i]))
                return false;
        }
        return true;
    }

    /**
     * Compare one string and an array string when str1 have only one element
     * @param str1 array of string
     * @param str2 single string
     * @return boolean areEquals
     */
    public static boolean areEquals(String[] str1, String str2)
    {
        // str1 must not be null. A null str2 matches a one-element array holding null.
        if (str1.length != 1)
            return false;
        String[] str3 = new String[1];
        str3[0] = str2;
        return areEquals(str1, str3);
    }

    /**
     * Compare one string and an array string when saisi one only element
     * @param str1 array of string
     * @param str2 single string
     * @return boolean areEquals
     */
    public static boolean areEquals(String str1, String[] str2)
    {
        return areEquals(str2, str1);
    }

    /**
	 * Compar 2 String with preg character in second chaine 
	 * @param str	String to compare
	 * @param wildcardPattern	string with wildcard char
	 * @return true if string str fit wildcardPattern string or regex str fit wildcardPattern regex
	 */
	public static boolean areEqualsWildCard(String str, String wildcardPattern)
    {
    	return areEqualsWildCard(str, wildcardPattern, '?', '*');
    }
    
	/**
	 * Compar 2 String with preg character in second chaine with Sql pattern 
	 * @param str	String to compare
	 * @param wildcardPattern	string with wildcard char
	 * @return true if string str fit wildcardPattern string or sql str fit wildcardPattern regex
	 */
	public static boolean areEqualsWildCardSql(String str, String wildcardPattern)
    {
    	return areEqualsWildCard(str, wildcardPattern, '_', '%');
    }

	/**
	 * Compar 2 String with preg character in second chaine 
	 * @param str	String to compare
	 * @param wildcardPattern	string with wildcard char
	 * @param maskOneChar	character that mask one char
	 * @param maskSeveralChar character that mask several chars
	 * @return true if string str fit wildcardPattern string or regex str fit wildcardPattern regex
	 */
	protected static boolean areEqualsWildCard(String str, String wildcardPattern, char maskOneChar, char maskSeveralChar)
    {

        int		i = 0;
        String	regex = "";
        // Regex metacharacters in the pattern are escaped. '*' and '?' are escaped only when they
        // are not the masks, as in the SQL form.
        String  specialCharacters = "{}[]^.()$+|\\";

        if( maskSeveralChar != '*' )
            specialCharacters+="*";

        if( maskOneChar != '?' )
            specialCharacters+="?";

    	if ((str == null) || (wildcardPattern == null))
    		return	false;
    	int patternLength = wildcardPattern.length();
    	// An empty pattern matches any string, while a null on either side never matches.
    	if (patternLength == 0)
    		return	true;

    	// Mask characters are tested before escaping, so a mask is never taken literally: "a?c*"
    	// becomes "a.{1}c.*".
    	for (i = 0; i < patternLength; i++)
    	{
            if( wildcardPattern.charAt(i) == maskOneChar )
            {
                regex += ".{1}";
            }
            else if( wildcardPattern.charAt(i) == maskSeveralChar )
            {
                regex += ".*";
            }
    		else
            {
    			if( specialCharacters.indexOf(wildcardPattern.charAt(i) ) >= 0 )
    				regex += "\\";
    			regex += wildcardPattern.charAt(i);
            }
    	}

    	// DOTALL lets the masks match newlines, and matches() requires the whole string to fit.
    	Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();

    }

    /**
	 * Insert a character in a String at wanted position
	 * @param original	String to modify
	 * @param index		index to where insert
	 * @param car		character to insert
	 * @return String modify
	 */
    public static String insertCharAt(String original, int index, char car)
    {
    	String retour = original.substring(0, index);
    	retour += car;
		retour += original.substring(index, original.length());
    	return retour;
    }

    /**
	 * Insert a string in a String at wanted position
	 * @param original	String to modify
	 * @param index		index to where insert
	 * @param add		String to insert
	 * @return String modify
	 */
    public static String insertStringAt(String original, int index, String add)
    {
    	String retour = original.substring(0, index);
    	retour += add;
		retour += original.substring(index, original.length());
    	return retour;
    }

    /**
	 * Substitute une String dans une autre String par une autre String (Sensitive)
	 * @param original	String ou rechercher
	 * @param toBeReplaced toBeReplaced
	 * @param by		String de remplcement
	 * @return String modify
	 */
    public static String substituteString(String original,
                                          String toBeReplaced, String by)
    {
        // if by contains toBeReplaced, the recursion would never end
        if (by.indexOf(toBeReplaced) != -1)
            return original;
        // Each match is replaced and the whole result is searched again from the start, so text
        // formed around a replacement is matched too: replacing "ab" by "b" in "aabb" gives "bb".
        // Each match adds one level of recursion. An empty toBeReplaced is found in any by, so the
        // guard above returns original unchanged.
        String retour = original;
        int index = original.indexOf(toBeReplaced);

        if (index != -1)
        {
            retour = original.substring(0, index);
            retour += by;
            retour += original.substring(index + toBeReplaced.length(),
                                         original.length());
            retour = substituteString(retour, toBeReplaced, by);
        }
        return retour;
    }

    /**
	 * Substitute une String dans une autre String par une autre String (Insensitive)
	 * @param original	String ou rechercher
	 * @param toBeReplaced toBeReplaced
	 * @param by		String de remplcement
	 * @return String modify
	 */
    public static String substituteStringIgnoreCase(String original,
                                          			String toBeReplaced,
                                          			String by)
    {
        // if by contains toBeReplaced, the recursion would never end
        if (by.toLowerCase().indexOf(toBeReplaced.toLowerCase()) != -1)
            return original;
        // Matching ignores case, but the replaced span is toBeReplaced.length() characters of
        // original, and the surrounding text keeps its case.
        String retour = original;
        int index = original.toLowerCase().indexOf(toBeReplaced.toLowerCase());
        if (index != -1)
        {
            retour = original.substring(0, index);
            retour += by;
            retour += original.substring(index + toBeReplaced.length(),
                                         original.length());
            retour = substituteStringIgnoreCase(retour, toBeReplaced, by);
        }
        return retour;
    }

    /**
	 * remplace les variable symbolique par les valeurs contenues dans la table de hashage
	 * format des variable %XXXXX%
	 * si la variable n'est pas trouvée alors elle n'est pas remplacee
	 * si la variable est %% alors le signe % doit etre ajoute en resultat
	 * @param original	String ou effectuer le traitement
	 * @param liste		liste of symbolic variables
	 * @return	String update with symbolic variable replace by its value
	 */
    public static String substituteSymbolicVar(String original, Hashtable<String,String> liste)
    {
    	return	substituteSymbolicVar(original, liste, "%", "%", 0, original.length());
    }
    
    /**
	 * remplace les variable symbolique par les valeurs contenues dans la table de hashage
	 * format des variable with start and end delimiters
	 * si la variable n'est pas trouvée alors elle n'est pas remplacee
	 * si la variable est %% alors le signe % doit etre ajoute en resultat
	 * @param original	String ou effectuer le traitement
	 * @param liste		liste of symbolic variables
	 * @param startStr	String delimiter for the start of a symbolic var
	 * @param endStr	String delimiter for the end of a second var
	 * @param startIdx	start index of the problem case
	 * @param endIdx	end index of the problem case start index included end Included
	 * @return	String update with symbolic variable replace by its value
	 */	
    public static String substituteSymbolicVar(String original, 
    		Hashtable<String,String> liste,
    		String startStr, String endStr, int startIdx, int endIdx)
    {
        int		    firstDel;
        int		    secondDel;
    	int			endVar;
    	int		    startVar;
        String		token = "";
        String		retour = "";

    	// Strings shorter than two characters cannot hold a delimiter pair and are returned as
    	// they are. A null liste also leaves the text unchanged.
    	if ((original == null) || (original.length() < 2) || (liste == null))
    		return original;

        // endIdx is exclusive, as substring uses it. Text outside startIdx..endIdx is copied
        // unchanged by the last assignment to retour.
        String process = original.substring(startIdx, endIdx);
        // token is reset to null on each pass and set only when both a start and an end delimiter
        // are found, so the loop ends at the first pass without a complete pair.
        while (token != null)
    	{
    		token = null;
    		firstDel = process.indexOf(startStr);
            // The name starts one character after the start delimiter, and the next pass resumes
            // one character after the end delimiter, so the offsets assume one-character
            // delimiters. With "%" and USER mapped to "bob", "x%USER%y%%z" gives "xboby%z".
            startVar = firstDel + 1;
            secondDel = process.substring(startVar, process.length()).indexOf(endStr);
            endVar = startVar+secondDel;
    		if ((firstDel != -1) && (secondDel != -1))
    		{
                // An empty name, with the two delimiters side by side, always yields a literal
                // "%", whatever startStr and endStr are.
                if (secondDel == 0)
    				// cas %%
    				token = "%";
    			else
    			{
    				// Names are looked up upper-cased, so the keys of liste must be upper-case. An
    				// unknown name is written back with its delimiters and stays in the output.
    				token = process.substring(startVar, endVar);
                    // on ecrit la valeur de la variable symbolique isolee
                    if ((token = liste.get(token.toUpperCase())) == null)
                        token = startStr + process.substring(startVar, endVar) + endStr;
    			}
    			retour += (process.substring(0, firstDel) + token);
                process = process.substring(endVar+1, process.length());
    		}
    	}
    	retour = original.substring(0, startIdx) + retour + process + original.substring(endIdx, original.length());
    	return retour;
    }

    /**
     * add a list of string in a list of string in position index
     * creation d'un nouveau tableau at each time because tabs ar save
     * @param original source tab
     * @param add strings to add
     * @param index position to where strings has to be afin
     * @return tab of updated strings
     */
    public static String[] insertStringsAt(String[] original, String[] add, int index)
    {
    	// An empty original yields add itself, which may be null. A null or empty add, or an index
    	// past the end, yields original itself, not a copy.
    	if ((original == null) || (original.length == 0))
    		return add;
    	if ((add == null) || (add.length == 0) || (index > original.length))
    		return original;
        int dimension = original.length + add.length;
        String[] retour = new String[dimension];

        int j;
        int i;
        for (i = 0; i < index; i++)
            retour[i] = original[i];

        for (j = 0; j < add.length; j++)
            retour[i + j] = add[j];

        // After the middle loop, j equals add.length, so the rest of original shifts by that much.
        // Inserting {"b"} into {"a","c"} at 1 gives {"a","b","c"}.
        for (i = index; i < original.length; i++)
            retour[i + j] = original[i];

        return retour;
    }

    /**
     * Add a string list at the end of another string list
     * @param original		string list
     * @param add			string to append
     * @return	string appended
     */
    public static Object[][] append(Object[][] original, Object[][] add)
    {
    	if ((original == null) || (original.length == 0))
    		return add;
    	if ((add == null) || (add.length == 0))
    		return original;
    	// Every row takes the column count of original[0]. Rows of add must be at least that long,
    	// and any extra columns are dropped.
    	Object[][] o = new Object[original.length + add.length][original[0].length];
    	for (int r = 0; r < o.length; r++)
    		for (int c = 0; c < original[0].length; c++)
    		{
    			o[r][c] = ( r < original.length ? original[r][c] : add[r-original.length][c] );
    		}
    	return o;
    }

    /**
     * Add a string list at the end of another string list
     * @param original		string list
     * @param add			string to append
     * @return	string appended
     */
    public static String[] append(String[] original, String[] add)
    {
    	if ((original == null) || (original.length == 0))
    		return add;
    	if ((add == null) || (add.length == 0))
    		return original;
    	return insertStringsAt(original, add, original.length);
    }

    /**
     * Add a string at the end of another string list
     * @param original		string list
     * @param add			string to append
     * @return	string appended
     */
    public static String[] append(String[] original, String add)
    {
    	String[] str = new String[1];
    	str[0] = add;
    	// With a null or empty original, the one-element array is returned even when add is null.
    	if ((original == null) || (original.length == 0))
    		return str;
    	if (add == null)
    		return original;
    	return insertStringsAt(original, str, original.length);
    }

    /**
     * Add a vector of string at the end of another vector of string
     * @param v1	vector of string
     * @param v2	vector of string
     * @return	vector concated
     */
    @SuppressWarnings("unchecked")
    public static <T> Vector<T> append(Vector<T> v1, Vector<T> v2)
    {
    	// A null v1 yields null even when v2 holds elements.
    	if (v1 == null)
    		return null;
    	else if (v2 == null)
    		return v1;
    	// v1 is cloned, so neither argument is changed.
    	Vector<T> v = (Vector<T>)v1.clone();
    	for (int i = 0; i < v2.size(); i++)
    		v.add(v2.get(i));
    	return v;
    }


    /**
     * String to Vector conversion
     * @param str string to conver
     * @return vector created converted
     */
    public static Vector<String> stringToVector(String str)
    {
    	if (str == null)
    		return null;
        Vector<String> strVector = new Vector<String>();
        strVector.addElement(str);
        return strVector;
    }

    /**
     * Strings table to Vector conversion
     * @param strings String table
     * @return Vector of string
     */
    public static Vector<String> stringsToVector(String[] strings)
    {
    	if (strings == null)
    		return null;
        Vector<String> strVector = new Vector<String>();
        for (int i = 0; i < strings.length; i++)
        {
            strVector.addElement(strings[i]);
        }
        return strVector;
    }

    /**
     * conversion de vector de string en tableau de String
     * @param vector vector to convert
     * @return String[] , null if vector is null or empty
    */
    public static String[] vectorToStrings(Vector<String> vector)
    {
    	// An empty vector gives null, not an empty array.
    	if ((vector == null) || (vector.size() == 0))
    		return null;
        String[] strings = new String[vector.size()];
        int i;
        try
        {
	        for (i = 0; i < vector.size(); i++)
	            strings[i] = vector.elementAt(i);
	        return strings;
        }
        catch (ClassCastException cce)
        {
        	return null;
        }
    }

    /**
     * concatenates the strings of a vector, separated by new lines
     * @param vector vector to convert
     * @return String, "" if vector is null
     */
    public static String vectorToString(Vector<String> vector)
    {
        if (vector == null)
            return "";
        String s = "";
        for (int i = 0; i < vector.size(); i++)
        {
            // No newline follows the last element, and null elements print as "null".
            s += vector.get(i) + (i < (vector.size() -1) ? "\n" : "");
        }
        return s;
    }
    /**
     * conversion de tableau d'object en tableau de String
     * @param o Object a converti en String
     * @return tableau de String
    */
    public static String[] objectsToStrings(Object[] o)
    {
    	if (o == null)
    		return null;
        String[] s = new String[o.length];
        for (int i = 0; i < s.length; i++)
        {
        	// Every element must be a String or null, or the cast throws.
        	s[i] = (String)o[i];
        }
        return s;
    }

    /**
     * Convert String to Integer
     * @param str String to Convert
     * @return Integer BMaxInt if pb conversion
     */
    public static int strToInt(String str)
    {
    	// Integer.MAX_VALUE marks null or unparsable input, so a parsed "2147483647" cannot be
    	// told apart from a failure.
    	if (str == null)
    		return Integer.MAX_VALUE;
        try
        {
            Integer m = new Integer(str);
            return m.intValue();
        }
        catch (NumberFormatException e)
        {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Convert String to Long
     * @param str String to Convert
     * @return Long LONG_INFINITE if pb conversion
     */
    public static long strToLong(String str)
    {
    	// Long.MAX_VALUE marks null or unparsable input, in the same way as strToInt.
    	if (str == null)
    		return Long.MAX_VALUE;
        try
        {
        	Long m = new Long(str);
        	return m.longValue();
        }
        catch (NumberFormatException e)
        {
        	return Long.MAX_VALUE;
        }
    }
    
    /**
     * return "NULL" if String str is null
     * @param str str
     * @return return "NULL" if String str is null
     */
    public static String  nullToNULL(String str)
    {
    	if  (str  ==  null)
    		return  "NULL";
        return str;
    }

    /**
     * convertit le temps en secondes au format "Hh Mm Ss"
     * @param s secondes a convertir
     * @return formatted duration
    */
    public static String sToHHMMSS(int s)
    {
        // s is multiplied in int arithmetic, so values of s above 2147483 overflow.
        return  msToHHMMSS(s*1000);
    }

    /**
     * convertit le temps en MS au format "Hh Mm Ss"
     * @param ms milliseconds a convertir
     * @return formatted duration
    */
    public static String  msToHHMMSS(int ms)
    {
        String pattern;
        // The duration is formatted as a Date ms after the epoch. H is the hour of day, so only
        // durations under 24 hours come out in full.
        if (ms < 60000)
            pattern = "s's'";
        else if (ms >= 60000 && ms < 3600000)
            pattern = "m'm 's's'";
        else
            pattern = "H'h 'm'm 's's'";
        SimpleDateFormat sdf = new  SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(ms));
    }

    /**
     * return null if  compare  'NULL' with null
     * @param str str
     * @return return null if he compare 'NULL' with null, str  else
     */
    public static String  NULLTonull(String str)
    {
    	// Only the exact upper-case "NULL" becomes null.
    	if  (areEquals(str, "NULL") == true)
    		return  null;
        return str;
    }

    /**
     * copies the bytes of the substring from <code>begin</code>
     * to <code>end</code> (excluded) into <code>tab</code>
     * @param in src to write
     * @param begin index begin
     * @param end index end
     * @param tab tab passe to write
     * @param startIdx index in tab where the copy starts
     */
    public static void stringToBytes(String in, int begin, int end, byte[] tab, int startIdx)
    {
        String substr = in.substring(begin, end);
        // Uses the platform default charset, so the byte count can differ from end - begin. tab
        // needs room for every byte from startIdx on.
        byte[] subbytes = substr.getBytes();
        int n = subbytes.length;
        for(int i = 0; i < n; i++)
        {
            tab[i+startIdx]	= subbytes[i];
        }
        return;
    }

    /**
     * convert double into String, with format 1.0 returns 1, 1.5 returns 1.5
     * @param d Double to convert
     * @return String formated
     * ex: 32.0 returns 32
     */
    public static String getFormattedDouble(double d)
    {
        String s = "" + d;
        // Only a trailing ".0" is dropped: 32.0 gives "32", while 1.0E10 keeps its exponent form.
        if (s.endsWith(".0"))
        	return s.substring(0, s.length() - 2);
        else
        	return s;
    }

    /**
     * convert double into String, with format 1.0 returns 1, 1.5 returns 1.5
     * @param min minimum
     * @param minincluded minimum included
     * @param max maximum
     * @param maxincluded maximum included
     * @return String formated
     * like getFormattedInterval(5.0, true, 10.5, false) return [5..10.5[
     */
    public static String getFormattedInterval(double min, boolean minincluded, double max, boolean maxincluded)
    {
        return  (minincluded ? "[" : "]")
                + getFormattedDouble(min)
                + ".." + getFormattedDouble(max)
                + (maxincluded ? "]" : "[");
    }

    /**
     * format an interval from its bounds
     * @param min minimum
     * @param minincluded minimum included
     * @param max maximum
     * @param maxincluded maximum included
     * @return String formated
     * like getFormattedInterval("5", true, "10.5", false) return [5..10.5[
     */
    public static String getFormattedInterval(String min, boolean minincluded, String max, boolean maxincluded)
    {
        return  (minincluded ? "[" : "]")
                + min
                + ".." + max
                + (maxincluded ? "]" : "[");
    }

    /**
     * Check if a String is an Integer
     * @param s The String to check
     * @return true if given parameter is an integer, false otherwise
     */
    public static boolean isInteger(String s)
    {
        try
        {
            Integer.parseInt(s);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Check if a String is an Double
     * @param s The String to check
     * @return true if given parameter is an double, false otherwise
     */
    public static boolean isDouble(String s)
    {
        try
        {
            // Double.parseDouble also accepts forms such as "NaN", "Infinity" and surrounding
            // whitespace.
            Double.parseDouble(s);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * count pattern appearance in a string
     * @param s string where counting is consider
     * @param c character to count
     * @return number of occurences in string
    */
    public static int countChar(String s, char c)
    {
    	int cpt = 0;
    	// A null s gives -1, which callers can tell apart from a count of 0.
    	if (s == null)
    		return -1;
        for (int i = 0; i < s.length(); i++)
        {
            if (s.charAt(i) == c)
                cpt++;
        }
        return cpt;
    }

    /**
     * count pattern appearance in a string
     * @param s string where counting is consider
     * @param pattern pattern to search
     * @return number of occurences in string
    */
    public static int countString(String s, String pattern)
    {
        // A null s or pattern counts 0.
        int cpt = 0;
        int i = 0;

        while( i != -1 )
        {
            i = indexOfIgnoreCase(s, pattern, i);
            if( i != -1 )
            {
                cpt++;
                // Advancing by one counts overlapping matches, and matching ignores case: "AaA"
                // with "aa" counts 2.
                i++;
            }
        }

        return cpt;
    }
    
    public static int indexOfIgnoreCase(String string, String pattern, int beginIndex)
    {
    	if ((string == null) || (pattern == null))
    		return	-1;
    	// Both strings are upper-cased before searching. beginIndex and the result refer to the
    	// upper-cased string.
    	return	string.toUpperCase().indexOf(pattern.toUpperCase(), beginIndex);
    }

    public static int indexOfIgnoreCase(String string, String pattern)
    {
        return indexOfIgnoreCase(string, pattern, 0);
    }

    /**
     * returns the index of the string s in tab
     * @param tab table to parse
     * @param s string to find
     * @return index for found string, -1 else
     */
    public static int getIndexOf(String[] tab, String s)
    {
        for (int i = 0; i < tab.length; i++)
        {
            // Entries of tab must not be null. A null s is never found.
            if ( tab[i].equals(s) )
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * returns the index of the string s in tab, ignoring case
     * @param tab table to parse
     * @param s string to find
     * @return index for found string, -1 else
     */
    public static int getIndexOfIgnoreCase(String[] tab, String s)
    {
        for (int i = 0; i < tab.length; i++)
        {
            if ( tab[i].equalsIgnoreCase(s) )
            {
                return i;
            }
        }
        return -1;
    }
    /**
     * returns line number where string<s> is found into table<tab> for column <col>
     * @param s string to found
     * @param tab table to parse
     * @param col column to consider
     * @param casesensitive compare with case sensitivity
     * @return index for found string
     */
    public static int getIndexOf(String s, String[][] tab, int col, boolean casesensitive)
    {
        for (int i = 0; i < tab.length; i++)
        {
            // Each row needs an entry at col, and that entry must not be null.
            if (casesensitive ? tab[i][col].equals(s) :
                tab[i][col].equalsIgnoreCase(s))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * get valid file name: characters outside 33..126 and some special
     * characters are replaced by % followed by their hexa value
     *
     * @param fname string to transform
     * @return caracters transformed string
     */
    public static String getValidURLFName(String fname)
    {
    	char[] hexnum =
    	{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    	// fname must not be null.
    	String		out = new String();
    	int			n		= fname.length();

    	for (int i = 0; i < n; i++)
    	{
    		char	c = fname.charAt(i);
    		// Only the low 8 bits of each char are kept. Because byte is signed, 128..255 become
    		// negative and fall under b <= 32, so 0xE9 is written "%e9" and a space is written
    		// "%20".
    		byte	b = (byte)c;

    		if (b <= 32 || b >= 127 ||
    			c == '%' || c == '<' || c== '>' || c=='\"' || c=='\\' || c=='^' || c=='`')
    		{
    			out += "%";
    			out += (hexnum[(b>>4) & 0xF] + "" + hexnum[b&0xF]);
    		}
    		else
    			out += c;
    	}
    	return out;
    }   

    // Invert an oject table       
    @SuppressWarnings("unchecked")
	public static <T> Vector<T> invert(Vector<T> in)
    {
       if( in == null || in.size() < 2 )
          return in;
       int max = in.size();
       int middle = max/2;
       T tmp;
 
       // Elements are swapped in place up to the middle and the same instance is returned. With an
       // odd size, the middle element stays put.
       for( int i = 0; i < middle; i++ )
       {
          tmp = in.get(max-1-i);
          in.set(max-1-i, in.get(i));
          in.set(i, tmp);
       }
 
       return in;
    }
    public static Object[] invert(Object[] in)
    {
       if( in == null || in.length < 2 )
          return in;
       int max = in.length;
       int middle = max/2;
       Object tmp;
 
       for( int i = 0; i < middle; i++ )
       {
          tmp = in[max-1-i];
          in[max-1-i] = in[i];
          in[i] = tmp;
       }
 
       return in;
    }


    public static boolean updateList( List list, Vector items )
    {
        if( items==null )
            return false;
        String[] strings = new String[items.size()];
        // Every element of items must be a String.
        for( int i=0; i<strings.length; i++ )
            strings[i] = (String)items.elementAt(i);
        return updateList( list, strings );
    }

    public static boolean updateList( List list, String[] items )
    {
        boolean need = false;
        if( list==null || items==null )
            return false;
        // The AWT list is rebuilt only when its size or some item differs, and true means it was
        // rebuilt. items must not hold nulls.
        if( list.getItemCount()!=items.length )
            need = true;
        for( int i=0; !need && i<items.length; i++ )
            if( items[i].compareTo( list.getItem(i) ) != 0 )
                need = true;
        if( need )
        {
            list.removeAll();
            for( int i=0; i<items.length; i++ )
                list.add( items[i] );
            return true;
        }
        return false;
    }
    
    public static String removeCarriageReturn( String s )
    {
        int idx=-1;

        // Only '\n' is removed and '\r' stays. s must not be null.
        while( (idx = s.indexOf( '\n' )) != -1 )
        {
            StringBuffer temp = new StringBuffer(s);
            s = temp.deleteCharAt(idx).toString();
        }
        return s;
    }

    public static String replaceCarriageReturn( String s, String c )
    {
        int idx=-1;

        // Each pass searches from the start, so c must not contain '\n'.
        while( (idx = s.indexOf( '\n' )) != -1 )
        {
            StringBuffer temp = new StringBuffer(s);
            s = temp.replace(idx, idx + 1, c).toString();
        }
        return s;
    }

    /**
     * Entoure <code>source</code> par des chaines de caracteres HTML et encode
     * les caracteres speciaux en entites HTML...
     *
     * @param source la chaine qu'on veut presenter en HTML
     * @return la chaine qu'on donne avec des tags HTML et sans carriage return
     */
    public final static String toHTML(String source)
    {
        source = noNull(source);
        StringBuffer sb = new StringBuffer(source.length() + 12);
        sb.append("<html>");
        sb.append(encodeStringToHTML(source));
        sb.append("</html>");
        // The newline-to-"<br>" step runs after encoding, so the inserted tags are not escaped.
        return replaceAll(sb.toString(), "\n", "<br>");
    }
    /**
     * Removes the HTML tags added by toHTML and decodes the HTML entities
     * @param s String to convert
     * @return String formatted
     */
    public final static String fromHTML(String s)
    {
      // Input must start with the six characters "<html>" and end with the seven of "</html>", as
      // toHTML writes them. Anything shorter than 13 characters throws.
      s = StringUtil.noNull(s);
      // suppression du </html>
      s = s.substring(0, s.length() - 7);

      StringBuffer sb = new StringBuffer(s.length());
      // HTML de la description
      sb.append(StringUtil.decodeStringFromHTML(s.substring(6, s.length())));
      // Entities are decoded before "<br>" turns back into a newline.
      return StringUtil.replaceAll(sb.toString(), "<br>", "\n");
    }

    /**
     * Encode les caracteres speciaux en HTML
     *
     * @param s string to convert
     * @return String whith HTMLCode
     */
    public final static String encodeStringToHTML(String s)
    {
    	StringBuffer sb = new StringBuffer(s.length());
    	for (int idx = 0; idx < s.length(); idx++)
    	{
			char c = s.charAt(idx);
    		switch (c) {
    			case '&':
    				sb.append("&amp;");
    				break;
    			case '<':
    				sb.append("&lt;");
    				break;
    			case '>':
    				sb.append("&gt;");
    				break;
    			case '\"':
    				sb.append("&quot;");
    				break;
    			default:
                    sb.append(c);
    		}
    	}
    	return (sb.toString());
    }

    /**
     * decodage des caracteres speciaux HTML
     *
     * @param s string to convert
     * @return String whithout HTMLCode
     */
    public final static String decodeStringFromHTML(String s)
    {
      String str = s;
      str = StringUtil.replaceAll(str, "&amp;", "&");
      str = StringUtil.replaceAll(str, "&lt;", "<");
      str = StringUtil.replaceAll(str, "&gt;", ">");
      str = StringUtil.replaceAll(str, "&quot;", "\"");
      return str;
    }

    /*
     * formater une requete SQL en la reorganisant
     * Formatage d'une requete pour une comparaison aisee de 2 rêquetes
     * @param sqlRequest request to format
     * @return Hashtable where fill
     * - keys are 'SELECT', 'FROM', 'WHERE' and value is string select, from, where
     * separees par des espaces
     */
    public static Hashtable<String,String> formatSQL(String sqlRequest)
    {
    	// detection des mots clefs
        Hashtable<String,String> lines = new Hashtable<String,String>(20);

        lines.put("SELECT", "");
        lines.put("FROM", "");
        lines.put("WHERE", "");
        lines.put("UNION", "");
        lines.put("ORDER_BY", "");
        lines.put("GROUP_BY", "");

        // Only '\n' is removed and tokens are split on spaces alone, so tabs and '\r' stay inside
        // tokens. Keywords match only in upper case.
        String s = StringUtil.removeCarriageReturn(sqlRequest).trim();
        // Each two-word keyword is joined into one token so it can serve as a key. The space is
        // restored when the keyword starts the clause value.
        s = StringUtil.substituteString(s, "ORDER BY", "ORDER_BY");
        s = StringUtil.substituteString(s, "GROUP BY", "GROUP_BY");
		String key = "";
		String value = "";
    	// ajout d'espace pour le mot cles du script SQL
        StringTokenizer st = new StringTokenizer(s, " ");
        while (st.hasMoreTokens())
        {
        	String token = st.nextToken();
        	// A keyword closes the previous clause. A repeated keyword, such as a second SELECT
        	// after UNION, overwrites the earlier value. Words before the first keyword are stored
        	// under the key "".
        	if (lines.containsKey(token))
        	{
        		if (value.length() > 0)
        			lines.put(key, value);
        		key = new String(token);
                value = new String((token.equals("ORDER_BY")) ? "ORDER BY " : (token.equals("GROUP_BY") ? "GROUP BY " : token+" "));
        		continue;
        	}
            value += token +" ";
        }
        // This stores the last clause. "SELECT a FROM t WHERE x=1" gives SELECT="SELECT a ",
        // FROM="FROM t " and WHERE="WHERE x=1 ", each with a trailing space. Absent clauses stay
        // "".
        lines.put(key, value);
        return lines;
    }
    /**
     * Cut strings with basic lenght
     * @param str str
     * @param index index
     * @return String  cutted
     */
    public static String getCutString(String str, int index)
    {
        String str1 = "";
        String loopStr = "";
        String	end = "...\n";
        int start = 0;
        int pos = 0;
        boolean done = false;

        // minimum line length
        if( index < 20 )
            index = 20;
        // Lines are at least 20 characters long. Null input, or input shorter than index, is
        // returned unchanged.
        if( str==null || str.length() < index )
            return str;

        // With index 20, a 30-character string whose only blank is at position 18 becomes its
        // first 18 characters, then "\n", then the last 11.
        while( ! done )
        {
            loopStr = str.substring(start);
            if( loopStr.length() > index )
            {
                pos = getBlankNearestToIndex( loopStr, index );
                // At a blank the line ends there and the blank is dropped. Otherwise the text is
                // cut at index and "...\n" marks the split, with no character lost.
                if( loopStr.charAt(pos)==' ' )
                {
                    str1 += loopStr.substring(0, pos) + "\n";
                    start += pos + 1;
                }
                else
                {
                    str1 += loopStr.substring(0, pos) + end;
                    start += pos;
                }
            }
            else
            {
                str1 += loopStr;
                done = true;
            }
        }
        return str1;
    }

    /**
     * return index blank nearest to index parameter, return index when fails
     * @param str str
     * @param index index
     * @return index of nearest point
     */
    private static int getBlankNearestToIndex( String str, int index )
    {
        int incr=0;
        int idx=-1;
        int pos=index;
        boolean found=false;

        // Positions are tried in the order index, index+1, index-1, index+2, index-2 and so on.
        // The search gives up at the first position outside 1..length-1 or farther than
        // round(index/2) from index, and then returns index itself.
        while( ! found )
        {
            // charAt(index) is valid because getCutString calls this only with a string longer
            // than index.
            if( str.charAt(pos)==' ' )
            {
                found = true;
                idx = pos;
            }
            else
            {
                // alternate search: index+1, index-1, index+2, index-2...
                if( incr>0 )
                    incr = 0 - incr;
                else
                    incr = 0 - incr + 1;
                pos = index + incr;
                // Si on sort du cadre de la chaine
                if ( (pos <= 0) || (pos >= str.length()) ||
                     (Math.abs(incr) > Math.round(index*0.5f)) )
                {
                    pos = index;
                    idx = pos;
                    break;
                }
            }
        }
        return idx;
    }

    /**
     * Cut lines in recovering charcter for line cut
     * @param input String to decompose
     * @param delimiters delimitors
     * @param delimiterAsGroup delimiter considere it separator between each tokens
     * @return strings table
     */
    public static String[] tokenize(String input, String delimiters, boolean delimiterAsGroup)
    {
    	Vector<String> v = new Vector<String>();
    	String[] toks = null;

        // With delimiterAsGroup false, each character of delimiters separates tokens and empty
        // tokens are dropped.
        if (!delimiterAsGroup)
        {
            StringTokenizer t = new StringTokenizer(input, delimiters);
            while (t.hasMoreTokens()) {
                v.addElement(t.nextToken());
            }
        }
        else
        {
            int start = 0;
            int end = input.length();
    		while (start < end)
            {
                // Here delimiters is one whole separator. "a::::b" split on "::" gives {"a", "",
                // "b"}, and a trailing separator adds no empty last token.
                int delimIdx = input.indexOf(delimiters, start);
                if (delimIdx < 0)
                {
                    String tok = input.substring(start);
                    v.addElement(tok);
                    start = end;
                    continue;
                }
                // token before the separator
                String tok = input.substring(start, delimIdx);
                v.addElement(tok);

                start = delimIdx + delimiters.length();
            }
        }
        int cnt = v.size();
        // No tokens at all, including from empty input, gives null rather than an empty array.
        if (cnt > 0)
        {
        	toks = new String[cnt];
        	v.copyInto(toks);
        }
        return toks;
    }
    /**
     * sort and concat collection value in a String seprated by ', ' and delimited by '{', etr '}' 
     * if collection is null, pointer returns '=Null Collection pointer' or Title+'=Null Collection pointer'
     * @param collection collection to sort
     * @param comp Comparator to use
     * @param title title
     * @return String reprensation
     */
    public static String sortCollectionToString(Collection<?> collection, Comparator<?> comp, String title)
    {
        return mapOrColectionToString(false, collection, null, comp, title);
    }
    /**
     * sort and concat Map keys and values in a String seprated by ', ' and delimited by '{', etr '}' 
     * key and value are separated by '='
     * @param map Map to sort
     * @param comp Comparator to use
     * @param title title
     * @return String reprensation
     */
    public static String sortMapToString(Map<?,?> map, Comparator<?> comp, String title)
    {
        // map must not be null. Only a null collection gets the "=Null Collection pointer" text.
        return mapOrColectionToString(true, map.keySet(), map, comp, title);
    }
    /**
     * sort and concat Map keys and values in a String seprated by ', ' and delimited by '{', etr '}' 
     * key and value are separated by '='
     * @param hasMap	true if usage is a map key sort or collection objects sort
     * @param collection collection that contains objects to sort
     * @param map		map that contains objects to sort, that is used to get value to print 
     * @param comp Comparator to use
     * @param title title
     * @return String reprensation
     */
    @SuppressWarnings("unchecked")
	private static String mapOrColectionToString(boolean hasMap, Collection<?> collection, Map<?,?> map, Comparator comp, String title)
    {
    	String	result = null;
    	String	localTitle = (title == null ? "" : title);
    	
    	if (collection == null)
    		return	localTitle + "=Null Collection pointer";
    	
      	// A null or empty title gives "{...}", any other title gives "title={...}". Map entries
      	// print as "key=value", with '<?null?>' for null keys or values.
      	result = (localTitle.length() == 0 ? "{" : localTitle + "={");
       	if (collection.size() == 0)
       		return	result + "}";
       	
    	java.util.List sortedObjects = null;
    	Iterator	iter = null;
    
       	// A copy is sorted, so the caller's collection keeps its order. Without a comparator,
       	// elements must be Comparable and non-null.
       	sortedObjects = new ArrayList(collection);
    	if (comp != null)
    		Collections.sort(sortedObjects, comp);
    	else
    		Collections.sort(sortedObjects);
    	
    	iter = sortedObjects.iterator();

    	while (iter.hasNext())
    	{
    		Object o = iter.next();
    		if (map == null)
    			result += (o == null ? "'<?null?>'" : o.toString());
    		else
    		{
    			result += (o == null ? "'<?null?>'" : o.toString()) + "=";
    			Object value = map.get(o);
    			result += (value == null ? "'<?null?>'" : value.toString());
    		}
    		if (iter.hasNext())
    			result += ", ";
    	}
    	result += "}";
    	return	result;
    }
    
    public static String findUnusedStringInStrings(String[] strings)
    {
    	String foundChar = null;
    	String lowerLetters = az;
    	String upperLetters = AZ;
    	String digits = o9;
    	String symbols = "&\u00e9(-\u00e8_\u00e7\u00e0)=#~{[|@]+}$\u00a3\u00a4\u00f9%*\u00b5,?;.:!\u00a7<>\u00b2 ";
    	String allChars = symbols+digits+upperLetters+lowerLetters;
    	String concatStrings = "";
    	
    	boolean found = false;
    	
    	int idx = -1;
    	int incr = 0;
    	
    	// strings must not be null, and null elements add the text "null" to what is searched.
    	for (int cpt = 0; cpt < strings.length; cpt++)
    		concatStrings += strings[cpt];
    	
    	// The inner loop ends normally only once a candidate is absent. The result is therefore
    	// the first character of allChars, in order, that appears in none of the strings: when no
    	// string contains '&', the result is '&'.
    	while (found == false)
    	{
    		incr++;
    		idx = -1;
    		while (found == false)
    		{
    			if (idx == -1)
    				idx++;
    			else
    				idx += incr;
       			found = !(concatStrings.indexOf(allChars.substring(idx, idx+incr)) >= 0);
    		}
    		if (incr == (allChars.length()-1))
    			break;
    	}
    	if (found == true)
    		foundChar = allChars.substring(idx, idx+incr);
    	return	foundChar;
    }

    public static boolean checkValidName( String name, String authorizedchars ) throws ParseException
    {
      // A null or empty name throws with offset -1. Otherwise the offset is the index of the first
      // character outside authorizedchars.
      if( name==null || name.length() == 0 )
          throw new ParseException( "", -1 );
        
      for ( int i = 0; i < name.length() ; i++ )
        if ( authorizedchars.indexOf( name.charAt(i) ) == -1 )
            throw new ParseException( "", i );

      return( true );
    }

    public static boolean checkName( String name, String unauthorizedchars ) throws ParseException
    {
      if( name==null || name.length() == 0 )
          throw new ParseException( "", -1 );
        
      // The check is inverted here: any character found in unauthorizedchars is rejected.
      for ( int i = 0; i < name.length() ; i++ )
        if ( unauthorizedchars.indexOf( name.charAt(i) ) != -1 )
            throw new ParseException( "", i );

      return( true );
    }

    public static boolean checkValidAttributeName( String name, String authorizedchars ) throws ParseException
    {
      if( name==null || name.length() == 0 )
          throw new ParseException( "", -1 );
        
      for ( int i = 0; i < name.length() ; i++ )
        if ( authorizedchars.indexOf( name.charAt(i) ) == -1 )
            throw new ParseException( "", i );

      return( true );
    }

    public static boolean checkValidRequestName( String name ) throws ExtendedParseException
    {
    	try
    	{
  			return checkName( name , unauthorizedchars );
    	}
    	catch( ParseException e )
    	{
	         throw new ExtendedParseException( e.getMessage(), e.getErrorOffset(), name,
	        							unauthorizedchars,
	        							null ); 		
    	}
    }

    public static boolean checkValidShortName( String name ) throws ExtendedParseException
    {
    	try
    	{
    		return checkValidName( name, AZ+az+o9+specials );
    	}
    	catch( ParseException e )
    	{
	         throw new ExtendedParseException( e.getMessage(), e.getErrorOffset(), name,
	        							"[A-Z][a-z][0-9]"+ specials ); 		
    	}
    }

    public static boolean checkValidObjectShortName( String name ) throws ExtendedParseException
    {
    	try
    	{
    		// trim() drops the space from specials, so object short names may not contain spaces.
    		return checkValidName( name, AZ+az+o9+specials.trim() );
    	}
    	catch( ParseException e )
    	{
	         throw new ExtendedParseException( e.getMessage(), e.getErrorOffset(), name,
	        							"[A-Z][a-z][0-9]"+ specials.trim() ); 		
    	}
    }

    public static boolean checkValidLongName( String name ) throws ExtendedParseException
    {
    	try
    	{
    		// Long names also accept '/'.
    		return checkValidName( name , AZ+az+o9+specials+"/" );
    	}
    	catch( ParseException e )
    	{
	         throw new ExtendedParseException( e.getMessage(), e.getErrorOffset(), name,
	         							null,	        							
	        							"[A-Z][a-z][0-9]"+ specials + "/" ); 		
    	}
    }

    public static boolean checkValidPath( String path, String authorizedchars ) throws ParseException
    {
      if( path==null || path.length() == 0 )
          throw new ParseException( "", -1 );
        
      for ( int i = 0; i < path.length() ; i++ )
        if ( authorizedchars.indexOf( path.charAt(i) ) == -1 )
            throw new ParseException( "", i );

      return( true );
    }

    public static boolean checkValidShortPath(String path) throws ExtendedParseException
    {
    	try
    	{
    		return checkValidPath( path, AZ+az+o9+specials );
    	}
    	catch( ParseException e )
    	{
	         throw new ExtendedParseException( e.getMessage(), e.getErrorOffset(), path,
	         										null,
	        										"[A-Z][a-z][0-9]"+ specials ); 		
    	}
    }

    public static boolean checkValidLongPath( String path ) throws ExtendedParseException
    {
    	try
    	{
    		// Long paths also accept '/', '\\' and ':'.
    		return checkValidPath( path, AZ+az+o9+specials+"/\\:" );
    	}
    	catch( ParseException e )
    	{
	         throw new ExtendedParseException( e.getMessage(), e.getErrorOffset(), path,
	         										null,
	        										"[A-Z][a-z][0-9]"+ specials + "/\\:" ); 		
    	}
    }
    // Function for use lipsum

    public final static String randomString()
    {
        return LipsumUtil.getInstance().getRandomWord();
    }

    /**
     * Only the listed ASCII characters are escaped. Letters, digits and non-ASCII characters are
     * copied unchanged, and '/' is kept when allowPathSep is true. Null input is treated as "".
     */
    public final static String encodeURL(String s, boolean allowPathSep)
    {
        s = noNull(s);
        int size = s.length();
        StringBuffer sb = new StringBuffer(size);
        for (int i = 0; i < size; ++i)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '/':
                {
                    if (allowPathSep)
                        sb.append(c);
                    else
                        sb.append("%2F");
                }
                break;

                case '$':
                    sb.append("%24");
                    break;

                case '&':
                    sb.append("%26");
                    break;

                case '+':
                    sb.append("%2B");
                    break;

                case ',':
                    sb.append("%2C");
                    break;

                case ':':
                    sb.append("%3A");
                    break;

                case ';':
                    sb.append("%3B");
                    break;

                case '=':
                    sb.append("%3D");
                    break;

                case '?':
                    sb.append("%3F");
                    break;

                case '@':
                    sb.append("%40");
                    break;

                case ' ':
                    sb.append("%20");
                    break;

                case '<':
                    sb.append("%3C");
                    break;

                case '>':
                    sb.append("%3E");
                    break;

                case '#':
                    sb.append("%23");
                    break;

                case '%':
                    sb.append("%25");
                    break;

                case '{':
                    sb.append("%7B");
                    break;

                case '}':
                    sb.append("%7D");
                    break;

                case '|':
                    sb.append("%7C");
                    break;

                case '\\':
                    sb.append("%5C");
                    break;

                case '^':
                    sb.append("%5E");
                    break;

                case '~':
                    sb.append("%7E");
                    break;

                case '[':
                    sb.append("%5B");
                    break;

                case ']':
                    sb.append("%5D");
                    break;

                case '`':
                    sb.append("%60");
                    break;

                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }
    /**
    * Encode un fragment URL. Attention cette méthode n'encode pas '/'.
    * 
    * @param s 
    * @return la string avec les fragments encodés en URL
    */
   public static final String encodeURL(String s)
   {
       return encodeURL(s, true);
   }
   /**
   *   Décode un fragment URL depuis une string
   *  @param s la chaine contenant les fragments URLs
   *  @return une String avec les fragments décodés
   */
  @SuppressWarnings("boxing")
public final static String decodeURLFragment(String s)
  {
      s = noNull(s);
      int size = s.length();
      StringBuffer sb = new StringBuffer(size);
      int i = 0;
      // The loop stops two characters before the end, so a '%' always has two characters after it.
      // Those last characters are copied as they are after the loop.
      while (i < size - 2)
      {
          char c = s.charAt(i);
          int value;
          if (c == '%')
          {
              String replacer = s.substring(i + 1, i + 3);
              try
              {
                  // Lowercase hex digits parse too, so "%2f" decodes like "%2F".
                  value = Integer.parseInt(replacer, 16);
              }
              catch (NumberFormatException ne)
              {
                  // la donnée n'est pas une valeur valide
                  // on met quand même le % dans la donnée
                  value = -1;
              }
              switch (value)
              {
                  // The cases mirror the characters encodeURL escapes, so decoding encodeURL(s,
                  // false) gives s back.
                  case 0x2F:
                      sb.append('/');
                      i = i + 3;
                      continue;

                  case 0x24:
                      sb.append('$');
                      i = i + 3;
                      continue;

                  case 0x26:
                      sb.append('&');
                      i = i + 3;
                      continue;

                  case 0x2B:
                      sb.append('+');
                      i = i + 3;
                      continue;

                  case 0x2C:
                      sb.append(',');
                      i = i + 3;
                      continue;

                  case 0x3A:
                      sb.append(':');
                      i = i + 3;
                      continue;

                  case 0x3B:
                      sb.append(';');
                      i = i + 3;
                      continue;

                  case 0x3D:
                      sb.append('=');
                      i = i + 3;
                      continue;

                  case 0x3F:
                      sb.append('?');
                      i = i + 3;
                      continue;

                  case 0x40:
                      sb.append('@');
                      i = i + 3;
                      continue;

                  case 0x20:
                      sb.append(' ');
                      i = i + 3;
                      continue;

                  case 0x3C:
                      sb.append('<');
                      i = i + 3;
                      continue;

                  case 0x3E:
                      sb.append('>');
                      i = i + 3;
                      continue;

                  case 0x23:
                      sb.append('#');
                      i = i + 3;
                      continue;

                  // After "%25", decoding resumes past the code, so "%2541" gives "%41".
                  case 0x25:
                      sb.append('%');
                      i = i + 3;
                      continue;

                  case 0x7B:
                      sb.append('{');
                      i = i + 3;
                      continue;

                  case 0x7D:
                      sb.append('}');
                      i = i + 3;
                      continue;

                  case 0x7C:
                      sb.append('|');
                      i = i + 3;
                      continue;

                  case 0x5C:
                      sb.append('\\');
                      i = i + 3;
                      continue;

                  case 0x5E:
                      sb.append('^');
                      i = i + 3;
                      continue;

                  case 0x7E:
                      sb.append('~');
                      i = i + 3;
                      continue;

                  case 0x5B:
                      sb.append('[');
                      i = i + 3;
                      continue;

                  case 0x5D:
                      sb.append(']');
                      i = i + 3;
                      continue;

                  case 0x60:
                      sb.append('`');
                      i = i + 3;
                      continue;

                  // Codes not listed, and text that is not hex, keep the '%' and move on by one
                  // character, so "%41" stays "%41".
                  default:
                      sb.append(c);
                      i++;
                      continue;

              }
          }// Fin :  si c == '%'
          sb.append(c);
          i++;

      }// Fin : while
      if (i < size)
      {
          sb.append(s.substring(i));
      }
      return sb.toString();
  }
}
