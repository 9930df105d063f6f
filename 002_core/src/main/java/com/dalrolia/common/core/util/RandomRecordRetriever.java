package com.dalrolia.common.core.util;

import com.dalrolia.common.core.extractor.StringExtractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Random;

/**
 * Retrieve a random record in a file.
 */
public class RandomRecordRetriever
{
    private static Random random = new Random();
    /**
     * Keyed by file path and shared by all callers: the expression used for the last drawn
     * position, and that position.
     */
    private static HashMap<String, String> mapExpressions = new HashMap<String, String>();
    private static HashMap<String, Long> mapPositions = new HashMap<String, Long>();

    /** Draws after which a line that does not match the expression is reported, not skipped. */
    private static final int MAX_DRAWS = 100;

    /**
     * Returns the record corresponding to the given expression in the given String.
     * If the expression is null, the original string will be returned.
     * @param line is the String where we try to get a record using the given expression on it.
     * @param expression will help to get a record in the given String.
     * @return an instance of a <code>String</code> representing the corresponding record.
     * @throws Exception if the given line is not following to the expression.
     */
    private static String getRecordUsingExpression(final String line, final String expression)
        throws Exception
    {
        if (expression == null)
        {
            return line;
        }
        else
        {
            // The expression must match the line and yield an attribute named "record". Its value
            // is returned; otherwise an Exception is thrown.
            String value = null;
            StringExtractor strExtractor = new StringExtractor();
            if (strExtractor.stringMatch(expression, line))
            {
                value = strExtractor.getAttributeValue("record");
                if (value == null)
                {
                    throw new Exception("Attribute record must exist in the expression!");
                }
            }
            else
            {
                throw new Exception("Line '" + line + "' doesn't match with the expression '" + expression + "'!");
            }
            return value;
        }
    }

    /**
     * Retrieve a random record from a file.
     * @param fullPathFile the full path of the file.
     * @return an instance of a <code>String</code> representing a random record.
     * @throws Exception given when file is not found or a problem occur while trying to retrieve the record.
     */
    public static String getRandomRecord(final String fullPathFile)
        throws Exception
    {
        return getRandomRecord(fullPathFile, null);
    }
    
    /**
     * This method will read the first line of the given File.
     * @param f a File to read.
     * @return the first line of the given File as a String instance.
     * @throws Exception if anything goes wrong.
     */
    private static String readFirstLines(final File f)
        throws Exception
    {
        String record = null;
        BufferedReader br = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        try
        {
            fis = new FileInputStream(f);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            // This is null only for an empty file, and getRandomRecord calls this only when the
            // length is above 0.
            record = br.readLine();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (br != null)
            {
                br.close();
            }
            if (isr != null)
            {
                isr.close();
            }
            if (fis !=null)
            {
                fis.close();
            }
        }
        return record;
    }
    
    private static String getMatchingRecord(final String fullPathFile, final String line,
        final String expression, final int draw) throws Exception
    {
        if (expression != null && draw < MAX_DRAWS && !new StringExtractor().stringMatch(expression, line))
        {
            // Storing this expression makes getPreviousPosition draw a fresh position.
            mapExpressions.put(fullPathFile, expression);
            return getRandomRecord(fullPathFile, expression, draw + 1);
        }
        return getRecordUsingExpression(line, expression);
    }

    private static long getPreviousPosition(final String fullPathFile, final String newExpression)
    {
        // Returns -1 (draw a new position) when the file has no stored expression or the new
        // expression equals the stored one. A stored position is reused only when a different or
        // null expression follows a non-null stored one.
        String oldExpression = mapExpressions.get(fullPathFile);
        if (oldExpression != null)
        {
            if (newExpression != null)
            {
                if (oldExpression.equals(newExpression))
                {
                    return -1;
                }
                else
                {
                    return (mapPositions.get(fullPathFile)).longValue();
                }
            }
            else
            {
                return (mapPositions.get(fullPathFile)).longValue();
            }
        }
        return -1;
    }
    
    /**
     * Retrieve a random record from a file.
     * @param fullPathFile the full path of the file.
     * @param expression the expression that must follow the record... if not, another record will be retrieved.
     * @return an instance of a <code>String</code> representing a random record.
     * @throws Exception given when file is not found or a problem occur while trying to retrieve the record.
     */
    public static String getRandomRecord(final String fullPathFile, final String expression)
        throws Exception
    {
        return getRandomRecord(fullPathFile, expression, 0);
    }

    private static String getRandomRecord(final String fullPathFile, final String expression, final int draw)
        throws Exception
    {
        if (fullPathFile == null)
        {
            throw new IllegalArgumentException("The full file path can't be null!");
        }
        
        String record = null;
        File f = new File(fullPathFile);
        if (f.exists())
        {
            long length = f.length();
            if (length > 0)
            {
                BufferedReader br = null;
                FileInputStream fis = null;
                InputStreamReader isr = null;
                try
                {
                    long pos = getPreviousPosition(fullPathFile, expression);
                    if (pos < 0)
                    {
                        // The remainder lies in (-length, length), so the absolute value is an
                        // offset from 0 to length-1. Length 100 and a draw of -1234 give 34. The
                        // position is stored with this expression for the file.
                        pos = Math.abs(random.nextLong() % length);
                        mapExpressions.put(fullPathFile, expression);
                        mapPositions.put(fullPathFile, new Long(pos));
                    }
                    
                    // read the first line.
                    record = readFirstLines(f);
                    
                    // Now if we have a position >= the length of the first record,
                    // we will read the file from this position...
                    if (pos >= record.length())
                    {
                        fis = new FileInputStream(f);
                        isr = new InputStreamReader(fis);
                        br = new BufferedReader(isr);
                        // The skip usually lands mid-line, so the first readLine discards the rest
                        // of that line and the second reads a whole record.
                        br.skip(pos);
                        if (br.ready())
                        {
                            // -> 2 fois car BR : avance la position d'un bloc de mémoire
                            //en cas d'appel d'une méthode de lecture.
                            record = br.readLine();
                        }
                        if (br.ready())
                        {
                            record = br.readLine();
                            record = getMatchingRecord(fullPathFile, record, expression, draw);
                        }
                        else
                        {
                            // No complete line follows the position. The retry draws a fresh one,
                            // because the stored expression now equals this one (or both are
                            // null), which makes getPreviousPosition return -1.
                            record = getRandomRecord(fullPathFile, expression, draw + 1);
                        }
                    }
                    else
                    {
                        // A position inside the first line selects the first line.
                        record = getMatchingRecord(fullPathFile, record, expression, draw);
                    }
                }
                catch (Exception e)
                {
                    throw e;
                }
                finally
                {
                    if (br != null)
                    {
                        br.close();
                    }
                    if (isr != null)
                    {
                        isr.close();
                    }
                    if (fis !=null)
                    {
                        fis.close();
                    }
                }
            }
            else
            {
                throw new Exception("File '" + fullPathFile + "' is empty!");
            }
        }
        else
        {
            throw new Exception("File '" + fullPathFile + "' doesn't exist!");
        }
        return record;
    }
    
    /**
     * Just a test!
     * @param args args
     */
    public static void main(String args[])
    {
        String fullPathFile = "toto.txt";
        try
        {
            String record = getRandomRecord(fullPathFile);
            System.out.println("record = " + record);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
