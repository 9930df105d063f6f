package com.dalrolia.common.core.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * natural order comparator The Natural sort order is defined as follow
 * <ul>
 * <li>spaces are insignificant</li>
 * <li>digits are less than other characters</li>
 * <li>compare 2 strings char by char</li>
 * </ul>
 * Example of usage :
 * 
 * <pre>
 *             String[] strings;  
 *             List orig=Arrays.asList(strings);
 *             List scrambled=Arrays.asList(strings);
 *             Collections.shuffle(scrambled);
 *        
 *             Collections.sort(scrambled, new NaturalOrderComparator() );
 * </pre>
 * 
 */
public class NaturalOrderComparator implements Comparator
{

    /**
     * These defaults only matter for the setters, because every constructor path assigns
     * ignoreCase and manageDoubleValues explicitly.
     */
    private boolean ignoreCase          = false;
    private boolean manageDoubleValues  = false;
    private boolean caseSensitiveOnSameChar = false;
    private boolean ignoreZeros         = true;

    /**
     * constructor.
     */
    public NaturalOrderComparator()
    {
        // The no-argument form ignores case and compares digit runs as integers, without decimal
        // handling.
        this( true );
    }

    /**
     * constructor.
     * 
     * @param ignoreCase
     */
    public NaturalOrderComparator( boolean ignoreCase )
    {
        this( ignoreCase, false );
    }

    /**
     * constructor.
     * 
     * @param ignoreCase
     * @param manageDoubleValues
     */
    public NaturalOrderComparator( boolean ignoreCase, boolean manageDoubleValues )
    {
        this.ignoreCase = ignoreCase;
        this.manageDoubleValues = manageDoubleValues;
    }

    /**
     * Set case sensitive if two chars are the same.
     * This property is only available when "ignoreCase" is true.
     * For example ('b', 'B') will return one than other.
     * @param value
     */
    public void setCaseSensitiveOnSameChar(boolean value)
    {
        caseSensitiveOnSameChar = value;
    }
    /**
     * Sets a value indicating if the comparator must ignore the zero value.
     * Default value is true, meaning than the comparator doesn't integer chars as '0'.
     * @param value
     */
    public void setIgnoreZeros(boolean value)
    {
        ignoreZeros = value;
    }

    /**
     * Compare the 2 strings again with "natural" order.
     * 
     * @param a String a
     * @param b String b
     * @return a negative number if a preceeds b, a positive number if a follows b, or 0 if they're equal
     */

    int compareRight( String a, String b )
    {
        // Both strings start at a digit when this is called. The longer digit run always wins. For
        // runs of equal length, the first differing digit (kept in bias) decides. Example: "123a"
        // against "99" gives +1 at index 2, since only a still has a digit; "12" against "13"
        // gives -1 from bias once both runs end.
        int bias = 0;
        int ia = 0;
        int ib = 0;

        // The longest run of digits wins. That aside, the greatest
        // value wins, but we can't know that it will until we've scanned
        // both numbers to know that they have the same magnitude, so we
        // remember it in BIAS.
        for (;; ia++, ib++)
        {
            // charAt yields 0 past the end, and 0 is not a digit, so every run ends and the loop
            // always returns.
            char ca = charAt( a, ia );
            char cb = charAt( b, ib );

            // With decimal handling, a dot on either side hands both whole substrings to
            // compareDouble while a digit or a second dot is involved. For "3.8" against "3.08"
            // the dots meet at index 1, so 3.8 is compared with 3.08 and the result is positive.
            if (manageDoubleValues && ( ca == '.' || cb == '.' ))
            {
                if (ca == '.' && cb == '.')
                    return compareDouble( a, b );
                if (Character.isDigit( ca ) || Character.isDigit( cb ))
                    return compareDouble( a, b );
                else
                    return bias;
            }

            // Both runs ended at the same length, so the earliest digit difference decides, or 0
            // if all digits matched.
            if (! Character.isDigit( ca ) && ! Character.isDigit( cb ))
            {
                return bias;
            }
            else
                if (! Character.isDigit( ca ))
                {
                    return - 1;
                }
                else
                    if (! Character.isDigit( cb ))
                    {
                        return + 1;
                    }
                    else
                        if (ca < cb)
                        {
                            if (bias == 0)
                            {
                                bias = - 1;
                            }
                        }
                        else
                            if (ca > cb)
                            {
                                if (bias == 0)
                                    bias = + 1;
                            }
                            else
                                if (ca == 0 && cb == 0)
                                {
                                    return bias;
                                }
        }
    }

    /**
     * compare 2 digit strings that contains floating point as double.
     * 
     * @param a String a
     * @param b String b
     * @return a negative number if a preceeds b, a positive number if a follows b, or 0 if they're equal
     */
    int compareDouble( String a, String b )
    {
        // Scans both strings in step and stops only once each side has found where its number
        // ends: the first character that is neither digit nor dot, a second dot, or the end of the
        // string.
        Double aValue = null;
        Double bValue = null;
        boolean aDot = false;
        boolean bDot = false;
        int ia = 0;
        int ib = 0;
        char ca = 0;
        char cb = 0;
        int iaFinal = - 1;
        int ibFinal = - 1;

        for (;; ia++, ib++)
        {
            ca = charAt( a, ia );
            cb = charAt( b, ib );

            // For "3.08bb" the end is index 4, so "3.08" is parsed; for "3.0.1" the second dot at
            // index 3 cuts it to "3.0".
            if (( ( ca == '.' && aDot ) || ca == 0 || ( ca != '.' && ! Character.isDigit( ca ) ) ) && iaFinal == - 1)
            {
                iaFinal = ia;
            }
            if (( ( cb == '.' && bDot ) || cb == 0 || ( cb != '.' && ! Character.isDigit( cb ) ) ) && ibFinal == - 1)
            {
                ibFinal = ib;
            }

            if (ca == '.')
            {
                aDot = true;
            }
            if (cb == '.')
            {
                bDot = true;
            }

            if (iaFinal != - 1 && ibFinal != - 1)
            {
                aValue = getDouble( a.substring( 0, iaFinal ) );
                bValue = getDouble( b.substring( 0, ibFinal ) );

                // A prefix that getDouble cannot parse sorts after any parsed number; if neither
                // parses, the result is 1.
                if (aValue == null)
                    return 1;

                if (bValue == null)
                    return - 1;

                return aValue.compareTo( bValue );
            }

        }
    }

    /**
     * Convert a string into a double value.
     * 
     * @param theDouble String to convert
     * @return the double value, null if not a number.
     */
    private final Double getDouble( String theDouble )
    {
        // Returns null instead of throwing; compareDouble relies on that to order unparsable
        // prefixes.
        Double ret = null;

        try
        {
            ret = Double.valueOf( theDouble );
        }
        catch (NumberFormatException exception)
        {
            // ignore;
        }

        return ret;
    }

    /**
     * Compare two string according to the natural sorting orders
     * 
     * @param o1 Object o1
     * @param o2 Object o2
     * @return a negative number if o1 preceeds o2, a positive number if o1 follows o2, or 0 if they're equal
     */
    public int compare( Object o1, Object o2 )
    {
        // A null object compares as an empty string. With ignoreCase the original strings are kept
        // in aCase and bCase for the same-letter tie-break below.
        String aCase = null;
        String bCase = null;
        
        String a = "";
        String b = "";

        if (o1 != null)
            a = o1.toString();
        if (o2 != null)
            b = o2.toString();

        if (ignoreCase)
        {
            aCase = a;
            bCase = b;
            a = a.toLowerCase();
            b = b.toLowerCase();
            
        }

        int ia = 0;
        int ib = 0;
        int nza = 0;
        int nzb = 0;
        char ca;
        char cb;


        while (true)
        {
            // Only count the number of zeroes leading the last number
            // compared.
            nza = nzb = 0;

            ca = charAt( a, ia );
            cb = charAt( b, ib );

            // skip over leading spaces or zeros; with decimals managed, a zero right before '.'
            // is kept
            while (Character.isSpaceChar( ca ) || ( this.ignoreZeros && ca == '0' && ! ( manageDoubleValues && charAt( a, ia + 1 ) == '.' ) ))
            {
                if (ca == '0')
                {
                    nza++;
                }
                else
                {
                    // Only count consecutive zeroes
                    nza = 0;
                }
                ia++;
                ca = charAt( a, ia );
            }

            while (Character.isSpaceChar( cb ) || ( this.ignoreZeros && cb == '0' && ! ( manageDoubleValues && charAt( b, ib + 1 ) == '.' ) ))
            {
                if (cb == '0')
                {
                    nzb++;
                }
                else
                {
                    // Only count consecutive zeroes
                    nzb = 0;
                }
                ib++;
                cb = charAt( b, ib );
            }

            // compareRight sees the rest of each string from the first significant digit, so with
            // ignoreZeros "007" and "7" both reach it as "7". A zero result falls through to the
            // character comparison below.
            int result;
            // Process run of digits
            if (Character.isDigit( ca ) && Character.isDigit( cb ) && ( result = compareRight( a.substring( ia ), b
                    .substring( ib ) ) ) != 0)
            {
                return result;
            }

            // Only zeros skipped in this final pass count. Example: "020" and "20" each skip one
            // zero right before their end, so they compare as 0.
            if (ca == 0 && cb == 0)
            {
                // The strings compare the same. Perhaps the caller
                // will want to call strcmp to break the tie.
                return nza - nzb;
            }

            // Original characters are compared only when the two lowercased letters are equal, and
            // the result is final at that position. Uppercase ASCII sorts first, so "Bx" precedes
            // "ba" even though 'x' follows 'a'.
            if (ignoreCase && this.caseSensitiveOnSameChar && ca == cb && Character.isLetter(ca) && Character.isLetter(cb))
            {
                ca = charAt(aCase, ia);
                cb = charAt(bCase, ib);
            }
            
            if (ca < cb)
            {
                return - 1;
            }
            else if (ca > cb)
            {
                return + 1;
            }

            ia++;
            ib++;
        }
    }

    /**
     * safe charAt.
     * 
     * @param s String to scan
     * @param i index of char to retrieve
     * @return char at position i or \0 if desired position is out of bound.
     */
    static char charAt( String s, int i )
    {
        // The 0 returned past the end is the end marker for every scan in this class.
        if (i >= s.length())
        {
            return 0;
        }
        else
        {
            return s.charAt( i );
        }
    }

    // exemple of usage
    public static void main( String[] args )
    {

        // Sample inputs covering digit runs, leading zeros, spaces, decimals, case and time-like
        // strings.
        String[] strings =
            {
            "1-2", "1-02", "1-20", "10-20", "fred", "jane", "pic01", "pic2",
            "pic02", "pic02a", "pic3", "pic4",
            "pic 4 else", "pic 5", "pic05", "pic 5", "pic 5 something",
            "pic 6", "pic   7", "pic100",  "pic100a", "pic120", "pic121",
            "pic02000", "tom", "x2-g8", "x2-y7", "x2-y08", "x8-y8" };
        
        String[] strings1 =
            {
            "3.8", "3.08", "3.9",
            "3.09", "2.8", "33.08", "3.08", "22.09", "33.", "33.8",
            "3.00", "3.01","3.000","3.0001",
            "-33.08","33.08"};
        String[] strings2 =
            {
            "pics3.8", "pics3.08",
            "pics3.9", "pics3.09", "pics2.8", "pics33.08",
            "pics3.08", "pics22.09", "33.", "pics33.8",
            "pics3.00","pics3.01","pics3.000","pics3.0001",
            "pics-33.08","pics33.08"
            
            };
        String[] strings3 =
            {
            "pics3.8aaaa", "pics3.08bbcc",
            "pics3.08bbbb", "pics3.9a", "pics3.09b", "pics2.8", "pics33.08",
            "pics3.08", "pics22.09", "33.", "pics33.8",
            "pics3.00","pics3.01","pics3.000","pics3.0001",
            "pics-33.08","pics33.08"
            
            };
        String[] strings4 =
        {
        "pics3.08bbcc",
        "pics3.08bbbb", "3.8","3"
        
        };
        String[] strings5 =
        {
        "pics3.0089bbcc",
        "pics3.089bbbb"
        
        };
        String[] strings6 =
        {
        "Cases",
        "jb", "historics","Historics_display", "JB","jb"
        
        };
        
        String[] strings7 =
        {
        "03:12:12",
        "00:01:11", "01:32:22","01:12:22", "22:58:01", "16:00:59",
        "12:00:00", "09:12:33"
       
        
        };
        String[] strings8 =
        {
        "0020",
        "021", "020","22"
        
        };
        
        String[] strings9 =
        {
        "0.3",
        "3.9", "3.09","3.08"
        
        };
                
        
        
        
        test(strings);
        test(strings1);
        test(strings2);
        test(strings3);
        test(strings4);
        test(strings5);
        test(strings6);
        test(strings7);
        test(strings8);
        test(strings9);
        // strings8 and strings9 are not part of the combined run.
        Object[] all= ArrayUtils.addAll(ArrayUtils.addAll(ArrayUtils.addAll(ArrayUtils.addAll(ArrayUtils.addAll(ArrayUtils.addAll(ArrayUtils.addAll(strings, strings1),
                        strings2), strings3),strings4),strings5),strings6),strings7);
        
        test(all);
        

    }

    /**
     * Sort a list of strings with a variants of the Natural Sort
     * 
     * @param strings list of strings to sort
     */
    public static void test( Object[] strings )
    {
        NaturalOrderComparator c;
        // Both lists are views of the same array. The shuffle and every sort below therefore
        // reorder orig and the caller's array too, and each sort starts from the previous sort's
        // order.
        List orig = Arrays.asList( strings );
        System.out.println( "Original: " + orig );

        List scrambled = Arrays.asList( strings );
        Collections.shuffle( scrambled );
        System.out.println( "Scrambled: " + scrambled );

        Collections.sort( scrambled, new NaturalOrderComparator() );
        System.out.println( "Sorted: " + scrambled );
        
        Collections.sort( scrambled, new NaturalOrderComparator(true,true) );
        System.out.println( "Sorted With float management: " + scrambled );
        
        c=new NaturalOrderComparator();
        c.setCaseSensitiveOnSameChar(true);
        Collections.sort( scrambled, c);
        System.out.println( "Sorted With case sensitive on a same char: " + scrambled );
        
        c=new NaturalOrderComparator();
        c.setIgnoreZeros(false);
        Collections.sort( scrambled, c);
        System.out.println( "Sorted taking into account zeros: " + scrambled );

        c=new NaturalOrderComparator(false,true);
        c.setIgnoreZeros(false);
        Collections.sort( scrambled, c);
        System.out.println( "Sorted set all - case sensitivity: " + scrambled );
        System.out.println("");
    }

}
