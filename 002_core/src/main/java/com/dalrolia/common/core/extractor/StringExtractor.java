package com.dalrolia.common.core.extractor;

import com.dalrolia.common.core.exception.StringExtractorException;
import com.dalrolia.common.core.util.ResIntl;
import com.dalrolia.common.core.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * StringExtractor
 * @see #isExpressionValid(String)
 * @see #stringMatch(String,String)
 **/

/** Syntax of the expression :
 * 
 * ($*)    	=> any string of any length (no greedy, go ahead until next matching key word found, if last key word, go to end of line)
 * ($:n)   	=> any string of fixed length n
 * ($func(OR)<|string1|string2|>)  => one of the listed strings found in the input
 * ($attribute_name:n) => string of fixed length n saved in the HashMap as attribute_name attribute
 * ($attribute_name)   => any string saved in the HashMap as attribute_name attribute
 **/

public class StringExtractor {
	private static final Log log = LogFactory.getLog(StringExtractor.class);
	
    /**
     * Cursor of the line being matched. stringMatchSingleLine resets these and the validateTypeN
     * methods advance them, so one instance handles one match at a time.
     */
    protected int indexExpression;
    protected int indexData;
    protected int lengthExpression;
    protected int lengthData;

    /**
     * Insertion order is kept so names come back in the order they appear in the expression. A
     * null value means the name was seen but not yet matched.
     */
    private LinkedHashMap<String, String> listAttributesValues;

    /**
     * The key scanners look only for the key begin marker. OR groups are therefore rewritten to
     * start with "(!" so they pass as literal text.
     */
    private static String DEFAULT_EXPRESSION_KEY_BEGIN = "($";
    private static String DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN = "(!";
    private static String DEFAULT_EXPRESSION_KEY_END = ")";
    private static String DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN = "func(OR)<|";
    private static String DEFAULT_EXPRESSION_KEY_FUNC_OR_END = "|>";
    private static char DEFAULT_EXPRESSION_KEY_ALL = '*';
    private static char DEFAULT_EXPRESSION_KEY_NB = ':';

    private String expressionKeyFuncBegin = null;
    private String expressionKeyFuncEnd = null;
    private String expressionKeyBegin = null;
    private String expressionKeyEnd = null;
    private int expressionKeyBeginLength;
    private int expressionKeyEndLength;
    private int expressionKeyFuncBeginLength;

    private static int DEFAULT_ATTRIBUTE_MAX_LENGTH = 50;

    /**
     * The allowed set is built once from these pieces at construction, so changing them later has
     * no effect. setAllowedChars replaces the set, and null turns the name check off.
     */
    private String bigAZ = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private String littleAZ = "abcdefghijklmnopqrstuvwxyz";
    private String number = "0123456789";
    private String other = "_-";
    // The programer can add here some custom characters to be valid inside attributes name
    private String custom = "";
    private int attributeMaxLength = DEFAULT_ATTRIBUTE_MAX_LENGTH;
    
    /**
     * Data splits on "\n\r" (LF then CR) only when that pair is present, otherwise on "\n".
     */
    public static String DEFAULT_EXPRESSION_RETURN_KEY = "\n";
    public static String DEFAULT_DATA_RETURN_KEY = "\n\r";
    
    /**
     * Concatenation of all valid char. Useful to attribute name validation
     */
    private String allowedChars = bigAZ + littleAZ + number + other + custom;
	
    public StringExtractor(){
        listAttributesValues = new LinkedHashMap<String, String>();
        indexExpression = 0;
        indexData = 0;

        this.expressionKeyBegin = StringExtractor.DEFAULT_EXPRESSION_KEY_BEGIN;
        this.expressionKeyEnd = StringExtractor.DEFAULT_EXPRESSION_KEY_END;
        this.expressionKeyBeginLength = StringExtractor.DEFAULT_EXPRESSION_KEY_BEGIN.length();
        this.expressionKeyEndLength = StringExtractor.DEFAULT_EXPRESSION_KEY_END.length();

        this.expressionKeyFuncBegin = StringExtractor.DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN;
        this.expressionKeyFuncEnd = StringExtractor.DEFAULT_EXPRESSION_KEY_FUNC_OR_END;
        this.expressionKeyFuncBeginLength = expressionKeyFuncBegin.length();
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void setAttributeMaxLength(int maxLength){
		// Zero or negative values are ignored and the current limit stays.
		if (maxLength > 0)
			this.attributeMaxLength = maxLength;
    }

    public int getAttributeMaxLength(){
		// attribute max length could be changed by application programmer
		return this.attributeMaxLength;
    }
	
    ///////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Return the sub-expressions names stored in "listAttributesValues"
	 * @return array of strings containing the names
	 */
    public ArrayList<String> getSubAttributes() {
        // Returns a copy, so changing it does not touch the stored names.
        return new ArrayList<String>(listAttributesValues.keySet());
    }
	
    /**
	 * Set the keys delimiters
	 * @param keyBegin value to set as the delimiter begin 
	 * @param keyEnd value to set as the delimiter end
	 */
    public final void setNewKeys(String keyBegin, String keyEnd){
        log.debug("setNewKeys: Entering ("+
                  "keyBegin = "+keyBegin+") ("+
                  "keyEnd = "+keyEnd+")");
        // Null or empty markers are ignored, and the previous pair stays. The OR-group markers and
        // the "(!" rewrite keep their defaults.
        if ((keyBegin != null) && (keyEnd != null) &&
		   (keyBegin.length() > 0) && (keyEnd.length() > 0)) {
            this.expressionKeyBegin = keyBegin;
            this.expressionKeyEnd = keyEnd;
            this.expressionKeyBeginLength = keyBegin.length();
            this.expressionKeyEndLength = keyEnd.length();
        }
        log.debug("setNewKeys: End");
    }
	
    public String getExpressionKeyBegin() {
        return expressionKeyBegin;
    }

    public String getExpressionKeyEnd() {
        return expressionKeyEnd;
    }
	
    /////////////////////////////////////////////////////////////////////////////
	
	/**
	 * clear the listAttributesValues hash table
	 */
    private final void clearListAttributesValues(){
       listAttributesValues.clear();
    }

    /////////////////////////////////////////////////////////////////////////////
	
	/**
	 * return the attribute's value from the listAttributesValues
	 * @param attribute the attribute to retrieve
	 */
    public final String getAttributeValue(String attribute){
       // Returns null both for unknown names and for names seen but not yet matched.
       return listAttributesValues.get(attribute);
    }

	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Get the last index expression is at time of check
	 * (used after main method to get expression analysed values and so on)
	 * @return the index expression
	 */
    public final int getIndexExpression()
    {
        return indexExpression;
    }

	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Get the last index data is at time of check
	 * (used after main method to get data analysed values and so on)
	 * @return the index data
	 */
    public final int getIndexData()
	{
        return indexData;
	}
	
    /////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Get the last expression's length
	 * @return the last length of expression
	 */
    public final int getLengthExpression()
	{
        return lengthExpression;
	}

	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Get the last data's length
	 * @return the last length of data
	 */
    public final int getLengthData()
	{
        return lengthData;
	}

    /////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Collect the attribute names used in the expression
	 * @param expression the expression to analyse
	 * @return list of the attribute names found
	 */
    public final ArrayList<String> getSubAttributes(String expression){

        // Clears values captured by an earlier stringMatch. A null expression returns an empty
        // list. Unlike isExpressionValid, no name checks are made here.
        clearListAttributesValues();
        if (expression != null)
        {
			// Replace all "($func(OR)<|" sequences with "(!func(OR)<|" sequences to avoid errors
			expression = StringUtil.replaceAll(expression,
											   StringExtractor.DEFAULT_EXPRESSION_KEY_BEGIN +
											   StringExtractor.DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN,
											   StringExtractor.DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN +
											   StringExtractor.DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN);
            // After the rewrite above, OR groups no longer start with the key begin marker, so the
            // scan treats them as literal text.
            int indexNextKey;
            int indexKeyEnd;

            int indexExpression = 0;
            int lengthExpression = expression.length();
            while (indexExpression < lengthExpression)
            {
                indexNextKey = expression.indexOf(expressionKeyBegin, indexExpression);
                log.debug("indexExpression = "+indexExpression);
                log.debug("indexNextKey = "+indexNextKey);

                // Same minimum-length rule as in stringMatchSingleLine: a tail too short for begin
                // marker, one character and end marker is literal text.
                if ((indexNextKey+expressionKeyBeginLength+expressionKeyEndLength) > lengthExpression)
                {
                    // Not enough of char for "$(x)"
                    indexNextKey = -1;
                }
                if (indexNextKey < 0)
                {
                    // c'est la fin
                    indexExpression = lengthExpression;
                }
                else
                {
                    if (indexNextKey != indexExpression)
                    {
                        // Chaine en : indexExpression a indexNextKey
						// Ce n'est pas une clé
                        indexExpression = indexNextKey;
                    }
                    else
                    {
                        // La chaîne commence par une clé
                        if (expression.charAt(indexExpression+expressionKeyBeginLength) == DEFAULT_EXPRESSION_KEY_ALL
                            && expression.regionMatches(indexExpression+expressionKeyBeginLength+1, expressionKeyEnd, 0,expressionKeyEndLength))
						{
							// "($*)"
							indexExpression = indexExpression + expressionKeyBeginLength + expressionKeyEndLength + 1;
						}
                        // Clé "($:n)"
                        else if (expression.charAt(indexExpression+expressionKeyBeginLength) == DEFAULT_EXPRESSION_KEY_NB)
                        {
                            // The first end marker after the key start closes it.
                            indexKeyEnd = expression.indexOf(expressionKeyEnd, indexExpression);
                            if (indexKeyEnd > 0)
                            {
                                // S'il y a un nombre derriere ":", on doit l'enlever
                                try
                                {
                                    String strnbchar = expression.substring(indexExpression + expressionKeyBeginLength + 1, indexKeyEnd);
                                    // Parsed only to check that n is a number; the value is not
                                    // needed when collecting names.
                                    Integer.parseInt(strnbchar);
                                    indexExpression = indexKeyEnd + expressionKeyEndLength;
                                }
                                catch (NumberFormatException  e)
                                {
                                    // Searching past the current begin marker means the same key
                                    // is never found again, so the loop always moves forward.
                                    indexNextKey = expression.indexOf(expressionKeyBegin, indexExpression + expressionKeyBeginLength );
                                    if (indexNextKey < 0)
                                    {
                                        indexExpression = lengthExpression;
                                    }
                                    else if (indexNextKey != indexExpression)
                                    {
                                        // Chaîne en : indexExpression a indexNextKey
                                        // Ce n'est pas une clé
                                        indexExpression = indexNextKey;
                                    }
                                }
                            }
                            else
                            {
                                indexExpression = lengthExpression;
                            }
                        }
                        else // Clé pour attribut
                        {
                            indexKeyEnd = expression.indexOf(expressionKeyEnd, indexExpression);
                            if (indexKeyEnd > 0)
                            {
                                String attribute = expression.substring(indexNextKey+expressionKeyBeginLength,indexKeyEnd);

                                // An empty name "($)" records nothing. The scan moves one
                                // character ahead and carries on.
                                if (attribute.length() == 0)
                                {
                                    // nothing...
                                    indexExpression = indexNextKey + 1;
                                }
                                else
                                {
                                    // attribute can be with ":n" or not...
                                    int indexSeparator = attribute.indexOf(DEFAULT_EXPRESSION_KEY_NB );

                                    // A colon at position 0 was taken by the ($:n) branch, so here
                                    // it always follows at least one name character.
                                    if (indexSeparator > 0)
                                    {
                                        // S'il y a un nombre derriere ":", on doit l'enlever
                                        try{
                                            Integer.parseInt(attribute.substring(indexSeparator+1));
                                            attribute = attribute.substring(0,indexSeparator);
                                            // Values stay null here. Only stringMatch fills them.
                                            listAttributesValues.put(attribute,null);
                                            indexExpression = indexKeyEnd + expressionKeyEndLength;
                                        }
                                        catch (NumberFormatException  e)
                                        {
                                           indexNextKey = expression.indexOf(expressionKeyBegin, indexExpression + expressionKeyBeginLength );
                                           if (indexNextKey < 0)
                                           {
                                                indexExpression = lengthExpression;
                                           }
                                           else if (indexNextKey != indexExpression)
                                           {
                                                // Chaîne en : indexExpression a indexNextKey
                                                // Ce n'est pas une clé
                                                indexExpression = indexNextKey;
                                           }
                                        }
                                    }
                                    else // no ":n"
                                    {
                                        listAttributesValues.put(attribute,null);
                                        indexExpression = indexKeyEnd + expressionKeyEndLength;
                                    }
                                }
                            }
                            else // indexKeyEnd < 0
                            {
                               // Dernière chaîne
                               indexExpression = lengthExpression;
                            }
                        }
                    }
                }
            }
        }
        // The names come back in order of first appearance, and a repeated name appears once.
        return getSubAttributes();
    }
	
    /////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Used by class to validate each character in attribute name
	 * @param attribute the attribute name
     * @throws StringExtractorException
	 */
	private void validateAttributechars(String attribute) 
	  throws StringExtractorException
	{
		String validChars = getAllowedChars();
		
		// If allowedChars contains null, disable local validation
		if (validChars == null)
			return;
		
		// Every character of the name must occur in the allowed set. The first one missing throws,
		// and the message lists the allowed set.
		char[] allChars = attribute.toCharArray();
		for (int idx1 = 0; idx1 < allChars.length; idx1++)
		{
			if (validChars.indexOf(allChars[idx1])==-1)
			{
				String msg = ResIntl.get(this, "ErrorBadAttributeName") +
							validChars + "' !";
				log.error(msg);
				throw new StringExtractorException(msg);
			}
		}
	}

    /////////////////////////////////////////////////////////////////////////////
	
    /**
	 * Check the expression's syntax
	 * @param expression the expression to check its syntax
     * @throws StringExtractorException
	 */
    public final void isExpressionValid(String expression) 
	  throws StringExtractorException
    {
        // Pair codes are checked only after the whole line is scanned. Name errors throw earlier,
        // during the scan.
        String simpleexpression = "";
        int indexNextKey;
        int indexKeyEnd;

        // Clears names left by any earlier call or match. If a check throws, the map keeps the
        // names recorded before the failing key.
        clearListAttributesValues();
		
        if (expression != null)
        {
			// Replace all "($func(OR)<|" sequences with "(!func(OR)<|" sequences to avoid error
			expression = StringUtil.replaceAll(expression,
						 StringExtractor.DEFAULT_EXPRESSION_KEY_BEGIN +
						StringExtractor.DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN,
						StringExtractor.DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN +
						 StringExtractor.DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN);
            int indexExpression = 0;
            int lengthExpression = expression.length();
            while (indexExpression < lengthExpression)
            {
                indexNextKey = expression.indexOf(expressionKeyBegin, indexExpression);
                log.debug("indexExpression = "+indexExpression);
                log.debug("indexNextKey = "+indexNextKey);
                if ((indexNextKey+expressionKeyBeginLength+expressionKeyEndLength) > lengthExpression)
                {
                    // Not enough of char for "$(x)"
                    indexNextKey = -1;
                }

                if (indexNextKey < 0)
                {
                    // c'est la fin
                    simpleexpression += "7";
                    indexExpression = lengthExpression;
                }
                else
                {
                    if (indexNextKey != indexExpression)
                    {
                        // Chaîne en : indexExpression a indexNextKey
                        // Ce n'est pas une clé
                        simpleexpression += "7";
                        indexExpression = indexNextKey;
                    }
                   else
                    {
                        // La chaîne commence par une clé
                        if (expression.charAt(indexExpression+expressionKeyBeginLength) == DEFAULT_EXPRESSION_KEY_ALL
                            && expression.regionMatches(indexExpression+expressionKeyBeginLength+1, expressionKeyEnd, 0,expressionKeyEndLength))
                        {
                            // "($*)"
                            indexExpression = indexExpression + expressionKeyBeginLength + expressionKeyEndLength + 1;
                            simpleexpression += "1";
                        }
                        else if (expression.charAt(indexExpression+expressionKeyBeginLength) == DEFAULT_EXPRESSION_KEY_NB)
                        {
                            // Clé "($:n)"
                            indexKeyEnd = expression.indexOf(expressionKeyEnd, indexExpression);
                            if (indexKeyEnd > 0)
                            {
                                // S'il y a un nombre derriere ":", on doit l'enlever
                                try
                                {
                                    String strnbchar = expression.substring(indexExpression + expressionKeyBeginLength + 1, indexKeyEnd);
                                    Integer.parseInt(strnbchar);
		
                                    // "$(:n)"
                                    simpleexpression += "3";
                                    indexExpression = indexKeyEnd + expressionKeyEndLength;
                                }
                                catch (NumberFormatException  e)
                                {
                                    indexNextKey = expression.indexOf(expressionKeyBegin, indexExpression + expressionKeyBeginLength );
                                    if (indexNextKey < 0)
                                    {
                                        simpleexpression += "7";
                                        indexExpression = lengthExpression;
                                    }else if (indexNextKey != indexExpression)
										  {
						                    // Chaîne en : indexExpression a indexNextKey
                        					// Ce n'est pas une clé
                        					simpleexpression += "7";
                       						indexExpression = indexNextKey;
										}
                                }
                            }
                            else
                            {
                                simpleexpression += "7";
                                indexExpression = lengthExpression;
                            }
                        }
                        else // Clé pour attribut
                        {
                            indexKeyEnd = expression.indexOf(expressionKeyEnd, indexExpression);
                            if (indexKeyEnd > 0)
                            {
                                // S'il y a un nombre derriere ":", on doit l'enlever
                                String attribute = expression.substring(indexNextKey + expressionKeyBeginLength, indexKeyEnd);
		
								// attribute can be with ":n" or not...
                                int indexSeparator = attribute.indexOf(DEFAULT_EXPRESSION_KEY_NB);

								// The part after ':' must parse as an int. Otherwise the whole key
								// counts as literal text (code 7) and no name is checked.
								// "($id:4)" records "id", while "($id:x)" is plain text.
								if (indexSeparator > 0)
								{
	                                try
	                                {
	                                    Integer.parseInt(attribute.substring(indexSeparator + 1));
	                                    attribute = attribute.substring(0,indexSeparator);
	                                    
										// Length and character checks apply to the name without
										// its ":n" part, so "($id:4)" is measured as 2 characters.
										if (attribute.length() > attributeMaxLength) {
											String msg = ResIntl.get(this, "ErrorBadLength") + 
														attributeMaxLength + " !";
											log.error(msg);
											throw new StringExtractorException(msg);
										}
										validateAttributechars(attribute);
                        			
										// Duplicates are detected only within this one expression
										// line, since the map is cleared on entry.
										if (listAttributesValues.containsKey(attribute)) {
											String msg = ResIntl.get(this, "ErrorDuplicateAttribute");
											log.error(msg);
											throw new StringExtractorException(msg);
										}
                        			
	                                    listAttributesValues.put(attribute,null);
	                                    simpleexpression += "4";
	                                    indexExpression = indexKeyEnd + expressionKeyEndLength;
	                                }
	                                catch (NumberFormatException  e)
	                                {
	                                    indexNextKey = expression.indexOf(expressionKeyBegin, indexExpression + expressionKeyBeginLength );
	                                    if (indexNextKey < 0)
	                                    {
	                                        simpleexpression += "7";
	                                        indexExpression = lengthExpression;
	                                    }
	                                    else if (indexNextKey != indexExpression)
	                                    {
	                                        // Chaîne en : indexExpression a indexNextKey
	                                        // Ce n'est pas une clé
	                                        simpleexpression += "7";
	                                        indexExpression = indexNextKey;
	                                    }
	                                }
								}
	                            else
	                            {
		                            // An empty name "($)" is an error here, while getSubAttributes
		                            // skips it.
		                            if (attribute.length() == 0)
	    	                        {
										String msg = ResIntl.get(this, "ErrorEmptyAttribute");
										log.error(msg);
										throw new StringExtractorException(msg);                        			
	                                }
	                        		
									if (attribute.length() > attributeMaxLength)
	                        		{
										String msg = ResIntl.get(this, "ErrorBadLength") + attributeMaxLength + " !";
				                		log.error(msg);
										throw new StringExtractorException(msg);
		                            }
									validateAttributechars(attribute);
                        			
									if (listAttributesValues.containsKey(attribute))
	                        		{
										String msg = ResIntl.get(this, "ErrorDuplicateAttribute");
		                                log.error(msg);
										throw new StringExtractorException(msg);
		                            }
                        			
	                                listAttributesValues.put(attribute,null);
	                                simpleexpression += "5";
	                                indexExpression = indexKeyEnd + expressionKeyEndLength;
	                            }
                            }
                            else // indexKeyEnd < 0
                            {
                                simpleexpression += "7";
                                // Dernière chaîne
                                indexExpression = lengthExpression;
                            }
                        }
                    }
                }
			}
            log.debug("simpleexpression = "+simpleexpression);
            // simpleexpression holds one code per scanned piece: 1 for ($*), 3 for ($:n), 4 for
            // ($name:n), 5 for ($name), and 7 for literal text or a key that did not parse. A
            // variable-length piece (1 or 5) directly followed by any key is rejected, because its
            // end is found by searching for the literal text after it. Example: "($a)($b)" gives
            // "55" and fails, while "($a)-($b)" gives "575" and passes.
            if (simpleexpression.indexOf("11") >= 0)
            {
                String msg = ResIntl.get(this, "syntaxError1");
				log.error(msg);
				throw new StringExtractorException(msg);
            }
            if (simpleexpression.indexOf("13") >= 0)
            {
                String msg = ResIntl.get(this, "syntaxError2");
				log.error(msg);
				throw new StringExtractorException(msg);
            }
            if (simpleexpression.indexOf("14") >= 0)
            {
                String msg = ResIntl.get(this, "syntaxError3");
				log.error(msg);
				throw new StringExtractorException(msg);
            }

            if (simpleexpression.indexOf("15") >= 0)
            {
                String msg = ResIntl.get(this, "syntaxError4");
				log.error(msg);
				throw new StringExtractorException(msg);
            }
            if (simpleexpression.indexOf("51") >= 0)
            {
                String msg = ResIntl.get(this, "syntaxError5");
				log.error(msg);
				throw new StringExtractorException(msg);
            }
            if (simpleexpression.indexOf("53") >= 0)
            {
                String msg = ResIntl.get(this, "syntaxError6");
				log.error(msg);
				throw new StringExtractorException(msg);
            }

            if (simpleexpression.indexOf("54") >= 0)
            {
                String msg = ResIntl.get(this, "syntaxError7");
				log.error(msg);
				throw new StringExtractorException(msg);
            }
            if (simpleexpression.indexOf("55") >= 0)
            {
                String msg = ResIntl.get(this, "syntaxError8");
				log.error(msg);
				throw new StringExtractorException(msg);
            }
		}
    }
	
    /////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Source data has to match the expression syntax
	 * @param expressionMultiLines expression required to compare with the source
	 * @param dataMultiLines bloc containing the source to compare with the expression
	 * @return boolean indicating if the data matches the expression
	 */
    public final boolean stringMatch(String expressionMultiLines, String dataMultiLines){
        log.debug("stringMatch: Entering ("+
                  "expression = "+expressionMultiLines+") ("+
                  "data = "+dataMultiLines+")");
        boolean isMatching = true;
        String[] expressions;
        String[] data;
        // Two nulls match. A single null never does.
        if ((expressionMultiLines == null) || (dataMultiLines == null))
        {
            return (expressionMultiLines == null) && (dataMultiLines == null);
        }
        // Expression lines always split on "\n". Empty pieces are kept, so a trailing "\n" adds an
        // empty last line.
        expressions = split(expressionMultiLines,StringExtractor.DEFAULT_EXPRESSION_RETURN_KEY);
        clearListAttributesValues();
		
		//First assume that data contains \n\r as line return,
		//so the split is done using \n\r
		if (dataMultiLines.indexOf(StringExtractor.DEFAULT_DATA_RETURN_KEY) > 0)
		 	data = split(dataMultiLines, StringExtractor.DEFAULT_DATA_RETURN_KEY);
		else 
		 	data = split(dataMultiLines, StringExtractor.DEFAULT_EXPRESSION_RETURN_KEY);
        // Line counts must be equal. "a\nb" against one data line fails without any matching. Data
        // is split on "\n\r" only when that pair occurs after position 0, otherwise on "\n". Data
        // such as "a\r\nb" therefore keeps a trailing '\r' on each line, and the expression must
        // match it.
        if (expressions.length == data.length)
        {
            for (int i=0;i < data.length;i++)
            {
                // Every line is validated before any line is matched. One invalid line returns
                // false with no values captured.
                try
                {
                    // Each call clears the map, so after this loop it holds only the last line's
                    // names. A name reused on another line is not flagged as a duplicate.
                    isExpressionValid(expressions[i]);
                }
                catch (StringExtractorException e)
                {
                    isMatching = false;
                    break;
                }
            }
            if (isMatching)
            {
				// Replace all "($func(OR)<|" sequences with "(!func(OR)<|" sequences to avoid error
                for (int i=0;i < data.length;i++)
                {
					// The rewrite is repeated here because isExpressionValid changed only its own
					// copy.
					String expr = StringUtil.replaceAll(expressions[i],
											StringExtractor.DEFAULT_EXPRESSION_KEY_BEGIN +
											StringExtractor.DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN,
											StringExtractor.DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN +
											StringExtractor.DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN);
                    // Values from all lines go into one map, so a name used on two lines keeps the
                    // later value. Matching stops at the first failing line, and the values
                    // captured up to that point stay in the map.
                    isMatching = stringMatchSingleLine(expr,data[i]);
                    if (!isMatching)
					break;
                }
            }
		}
		else
		{
	        isMatching = false;
	        log.debug("");
		}
        log.debug("stringMatch: End ("+
                  "ret = "+isMatching+")");
        return isMatching;
	}
   /**
     * Compare a expression "1 line" with the data "1 line".
     * @param expression one line expression
     * @param data one line data
     * @return true if they match completely
     */
	private final boolean stringMatchSingleLine(String expression, String data)
	{
        log.debug("stringMatchSingleLine: Entering ("+
                  "expression = "+expression+") ("+
                  "data = "+data+")");
   		boolean isMatching = true;
        int indexNextKey;
        int indexKeyEnd;

        // Resets the shared cursor fields. The validateTypeN methods read and advance them, and
        // the getters then report where this line stopped.
        lengthExpression = expression.length();
        lengthData = data.length();
        indexExpression = 0;
        indexData = 0;

        // Each step calls one validateTypeN. On success it must advance indexExpression; on
        // failure it returns false, which ends the loop.
        while ((indexExpression < lengthExpression) && isMatching)
        {
            indexNextKey = expression.indexOf(expressionKeyBegin, indexExpression);
            log.debug("indexExpression = "+indexExpression);
            log.debug("indexData = "+indexData);
            log.debug("indexNextKey = "+indexNextKey);
            // A key needs the begin marker, one character and the end marker. With "($" and ")", a
            // key starting at i needs i+3 <= length. A shorter tail counts as literal text, and
            // this keeps the charAt below in range.
            if ((indexNextKey+expressionKeyBeginLength+expressionKeyEndLength) > lengthExpression)
            {
                // Not enough of char for "$(x)"
                indexNextKey = -1;
            }
            if (indexNextKey < 0)
            {
                // c'est la fin
                isMatching = validateType7(expression, data, indexNextKey);
            }
            else
            {
                if (indexNextKey != indexExpression){
                    // Chaîne en : indexExpression a indexNextKey
                    // Ce n'est pas une clé
                    isMatching = validateType7(expression, data, indexNextKey);
                }
                else
                {
                    // La chaîne commence par une clé
                    if (expression.charAt(indexExpression+expressionKeyBeginLength) == DEFAULT_EXPRESSION_KEY_ALL
                        && expression.regionMatches(indexExpression+expressionKeyBeginLength+1,expressionKeyEnd, 0,expressionKeyEndLength))
                    {
                        // A ($*) followed by more expression hands the literal text up to the next
                        // key to validateType1. At the end of the line it takes all remaining
                        // data, even none.
                        if ((indexExpression+expressionKeyBeginLength+expressionKeyEndLength+1) != lengthExpression)
                        {
                            indexNextKey = expression.indexOf(expressionKeyBegin,
                            indexExpression+expressionKeyBeginLength+expressionKeyEndLength+1);
                            isMatching = validateType1(expression, data, indexNextKey);
                        }else{
                            // "($*)" at the end: takes the rest of the data
                            indexExpression = lengthExpression;
                            indexData = lengthData;
                        }
                    }
                    else if (expression.charAt(indexExpression+expressionKeyBeginLength) == DEFAULT_EXPRESSION_KEY_NB ){
                        // Clé "($:n)"
                        indexKeyEnd = expression.indexOf(expressionKeyEnd, indexExpression);
                        if (indexKeyEnd > 0)
                        {
                            // S'il y a un nombre derriere ":", on doit l'enlever
                            try
                            {
                                String str = expression.substring(indexExpression+expressionKeyBeginLength+1, indexKeyEnd);
                                int nbchar = Integer.parseInt(str);
                                isMatching = validateType3(expression, data, nbchar);
                            }
                            catch (NumberFormatException  e)
                            {
                                // A ':' key whose count is not a number is compared as literal
                                // text up to the next key. The search starts past this begin
                                // marker, so the same key is not found again.
                                indexNextKey = expression.indexOf(expressionKeyBegin, indexExpression +
                                expressionKeyBeginLength);
                                isMatching = validateType7(expression, data, indexNextKey);
                            }
                        }
                        else{

                            indexNextKey = -1;
                            isMatching = validateType7(expression, data, indexNextKey);
                        }
                    }
                    else{

                        // Clé pour attribut peut etre avec ":n" ou sans
                        int nbchar;

                        indexKeyEnd = expression.indexOf(expressionKeyEnd, indexExpression);
                        if (indexKeyEnd > 0) // If we have a key
                        {

                            String attribute = expression.substring(indexNextKey+expressionKeyBeginLength,indexKeyEnd);

                            // attribute can be with ":n" or not...
                            int indexSeparator = attribute.indexOf(DEFAULT_EXPRESSION_KEY_NB );

                            if (indexSeparator > 0)
                            {
                                try
                                {
                                    nbchar = Integer.parseInt(attribute.substring(indexSeparator+1));
                                    isMatching = validateType4(expression, data, nbchar,
                                    attribute.substring(0,indexSeparator));
                                }
                                catch (NumberFormatException  e)
                                {
                                    indexNextKey = expression.indexOf(expressionKeyBegin, indexExpression +
                                    expressionKeyBeginLength);
                                    isMatching = validateType7(expression, data, indexNextKey);
                                }
                            }
                            else
                            {
                                //Without :n
                                if ((indexKeyEnd+expressionKeyEndLength) == lengthExpression)
                                {
                                        isMatching = validateType5(expression, data, attribute);
                                }
                                else
                                {
                                    // Searching from the end marker finds the key after the
                                    // literal text that closes this value.
                                    indexNextKey = expression.indexOf(expressionKeyBegin,indexKeyEnd);
                                    isMatching = validateType6(expression, data, indexNextKey, attribute);
                                }
                            }
                        }else{
                            // indexKeyEnd < 0;
                            indexNextKey = -1;
                            isMatching = validateType7(expression, data, indexNextKey);
                        }
                    }
                }
            }
		}
        // The whole data line must be used up. Leftover characters fail the line even when every
        // piece matched. An empty expression therefore matches only empty data.
        if (indexData < lengthData)
        {
            isMatching = false;
        }

        log.debug("stringMatchSingleLine: End ("+
                  "ret = "+isMatching+")");

       return isMatching;
    }
	/**
     * Check the attribute's value during comparation
     * @param attribute the name of the attribute
     * @param value the value which will be affected.
     *
     * @return TYPE true if is a valid string
     */
    protected boolean validateAttributeValue(String attribute, String value)
    {
        // This method may be overloaded by child class below for custom validation
        return true;
    }
	
    /**
     * Case type 1 : 
     * <li> "($*)[string]"
     * <li> "($*)[string][key]"
     * @param expression current tested expression
     * @param data current tested data
     * @param indexNextKey the position of following key in expression, if found otherwize -1
     *
     * @return TYPE true if is a following string of a "any string type"
     */
    protected final boolean validateType1(String expression, String data,int indexNextKey){
        log.debug("validateType1: Entering ("+
                  "indexNextKey = "+indexNextKey+")");
        boolean ret = false;
        String str1; //temp string
        if (indexNextKey < 0)
        {
            // Type ($*)[string]
            log.debug("Type ($*)[string]");
            str1 = expression.substring(indexExpression+expressionKeyBeginLength+expressionKeyEndLength+1);
            indexExpression = lengthExpression;
        }
        else
        {
            // Type ($*)[string][key]
            log.debug("Type ($*)[string][key]");
            str1 = expression.substring(indexExpression+expressionKeyBeginLength+expressionKeyEndLength+1,indexNextKey);
            indexExpression = indexNextKey;
        }
		// An OR group in the literal is expanded. The choice found earliest in the data wins, and
		// on a tie the first listed choice wins.
		if( (str1.indexOf(
				StringExtractor.DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN +
				StringExtractor.DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN) >= 0))
        {
            String[] possibilities = getAllPossibilities(str1);
            if (possibilities!=null)
            {
                int good = -1;
                int minIndex = -1;
                for(int i=0; i<possibilities.length; i++)
                {
                    log.debug("search "+possibilities[i]+" in data");
                    int indexPoss = data.indexOf(possibilities[i],indexData);
                    if(indexPoss >= 0)
                    {
                        if (minIndex < 0 || indexPoss < minIndex)
                        {
                            minIndex = indexPoss;
                            good = i;
                        }
                    }
                }
                if (good>=0)
                {
                    ret = true;
                    indexData = minIndex + possibilities[good].length();
                }
            }
        }
        else
        {
            log.debug("search "+str1+" in data");
            // Non-greedy: takes the first occurrence after indexData. Example: ($*)ab at the end
            // of a line, on "xxabyy", sets indexData to 4, and the leftover "yy" then fails the
            // line.
            int indexStr1 = data.indexOf(str1, indexData);
            if(indexStr1>= 0)
            {
                ret = true;
                indexData = (indexStr1 + str1.length());
            }
        }
        log.debug("validateType1: End ("+
                  "ret = "+ret+")");
        return ret;
    }
	
    /**
     * Case type 3 : "($:n)"
     * @param expression current tested expression
     * @param data current tested data
     * @param nbchar the length of string to be skipped
     *
     * @return TYPE true if the data has enough characters left for the "any string fixed length type"
     */
    protected final boolean validateType3(String expression, String data, int nbchar){
        log.debug("validateType3: Entering ("+
                  "nbchar = "+nbchar+")");
        boolean ret = false;
        // Type ($:n)
        log.debug("Type ($:n) n = "+nbchar);
        // Fails without moving when fewer than n characters remain.
        if ((nbchar >= 0) && ((indexData+nbchar) <= lengthData))
        {
            {
                // Chaîne OK
                indexData += nbchar;
                // Skips "($:n)" up to and including its end marker, so n is skipped as written.
                indexExpression = expression.indexOf(expressionKeyEnd, indexExpression)+expressionKeyEndLength;
                ret = true;
                }
        }

        log.debug("validateType3: End ("+
                  "ret = "+ret+")");
         return ret;
    }
	
	/**
     * Case type 4 : "($attribute_name:n)"
     * @param expression current tested expression
     * @param data current tested data
     * @param nbchar the length of string to be saved (as "any string fixed length type" )
     * @param attribute the name of the attribute (as "any string 	 type" )
     *
     * @return TYPE true if well known length of string (as "any fixed length" attribute) as particular attribute
     
	 */
    protected final boolean validateType4(String expression, String data, int nbchar, String attribute){
        log.debug("validateType4: Entering ("+
                  "nbchar = "+nbchar+") ("+
                  "attribute = "+attribute+")");
        boolean ret = false;
        // Type ($attribute_name:n)
        log.debug("Type ($attribute_name:n) attribute_name = "+attribute+" n = "+nbchar);
        // Fails with nothing stored when fewer than n characters remain.
        if ((nbchar >= 0) && ((indexData+nbchar) <= lengthData))
        {
            {
                // Chaîne OK
                ret = validateAttributeValue(attribute, data.substring(indexData, indexData+nbchar));
                // The value is stored even when validateAttributeValue rejects it. The match then
                // fails with the value still in the map.
                listAttributesValues.put(attribute,data.substring(indexData, indexData+nbchar));
                // Same skip for "($id:4)": up to and including its end marker.
                indexExpression = expression.indexOf(expressionKeyEnd, indexExpression)+expressionKeyEndLength;
                indexData += nbchar;
            }
        }

        log.debug("validateType4: End ("+
                  "ret = "+ret+")");
        return ret;
    }
	
	/**
     * Case type 5 : "($attribute_name)" when attribute is the last attribute of expression
     * @param expression current tested expression
     * @param data current tested data
     * @param attribute the name of the attribute (as "any string type" )
     *
     * @return TYPE any string as particular attribute
     */
    protected final boolean validateType5(String expression, String data, String attribute){
        log.debug("validateType5: Entering ("+
                  "attribute = "+attribute+")");
        boolean ret = false;
        // Dernier attribut: on prend tout ce qui reste

        // Type ($attribute_name)
		log.debug("Type ($attribute_name) "+
                              "attribute_name = "+attribute);
                // Takes all remaining data, possibly empty, so it fails only when
                // validateAttributeValue does.
                ret = validateAttributeValue(attribute, data.substring(indexData));
                listAttributesValues.put(attribute, data.substring(indexData));
                indexData = lengthData;
                indexExpression = lengthExpression;

        log.debug("validateType5: End ("+
                  "ret = "+ret+")");
        return ret;
    }
	
	/**
     * Case type 6 : "($attribute_name)[string]" or "($attribute_name)[string][key]"
     * @param expression current tested expression
     * @param data current tested data
     * @param indexNextKey the index of following $( in expression
     * @param attribute the name of the attribute (as "any string type" )
     *
     * @return Type true if following any string ends with a string that will be stored in an attribute
     */
    protected final boolean validateType6(String expression, String data, int indexNextKey, String attribute){
        log.debug("validateType6: Entering ("+
                  "indexNextKey = "+indexNextKey+") ("+
                  "attribute = "+attribute+")");
       boolean ret = false;

        String str1; //temp string
        if (indexNextKey < 0)
        {
            // Type ($attribute_name)[string]
            log.debug("Type ($attribute_name)[string] attribute_name = "+attribute);
            // Skips "($name)" by its length: begin marker + name + end marker.
            str1 = expression.substring(indexExpression+expressionKeyBeginLength+attribute.length()+expressionKeyEndLength);
            indexExpression = lengthExpression;
        }
        else
        {
            // Type ($attribute_name)[string][key]
            log.debug("Type ($attribute_name)[string][key] attribute_name = "+attribute);
            str1 = expression.substring(indexExpression+expressionKeyBeginLength+attribute.length()+expressionKeyEndLength,indexNextKey);
            indexExpression = indexNextKey;
        }
		if( (str1.indexOf(
				StringExtractor.DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN +
				StringExtractor.DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN) >= 0))
        {
            String[] possibilities = getAllPossibilities(str1);
            if (possibilities!=null)
            {
                int good = -1;
                int minIndex = -1;
                for(int i=0; i<possibilities.length; i++)
                {
                    log.debug("search "+possibilities[i]+" in data");
                    int indexPoss = data.indexOf(possibilities[i],indexData);
                    if(indexPoss >= 0)
                    {
                        if (minIndex < 0 || indexPoss < minIndex)
                        {
                            minIndex = indexPoss;
                            good = i;
                        }
                    }
                }
                if (good>=0)
                {
                    // The value is the data between the cursor and the earliest choice found.
                    ret = validateAttributeValue(attribute, data.substring(indexData, minIndex));
                    listAttributesValues.put(attribute,data.substring(indexData, minIndex));
                    indexData = minIndex + possibilities[good].length();
                }
            }
        }
        else
        {
            log.debug("search "+str1+" in data");
            // The value runs up to the first occurrence of the literal, so it never contains that
            // literal. Example: "($user)@" on "bob@host" stores "bob" and leaves indexData at 4.
            int indexStr1 = data.indexOf(str1, indexData);
            if(indexStr1>= 0)
            {
                ret = validateAttributeValue(attribute, data.substring(indexData, indexStr1));
                listAttributesValues.put(attribute,data.substring(indexData, indexStr1));
                indexData = (indexStr1 + str1.length());
            }
        }
        log.debug("validateType6: End ("+
                  "ret = "+ret+")");
        return ret;
    }
	
    
	/**
     * Case type 7 : "[string]" or "[string][key]"
     * @param expression current tested expression
     * @param data current tested data
     * @param indexNextKey the index of following $( in expression
     *
     * @return Type true if matching exactly the expression given
     */
    protected final boolean validateType7(String expression, String data, int indexNextKey) {
       log.debug("validateType7: Entering ("+
                 "indexNextKey = "+indexNextKey+")");
        boolean ret = false;

        String str1, str2; // temp strings

        // With no following key, the rest of the data must equal the rest of the expression
        // exactly. Both cursors jump to the end either way, which ends the loop.
        if (indexNextKey<0)
        {
            // Type [string]
            log.debug("Type [string]");
            str1 = data.substring(indexData);
            str2 = expression.substring(indexExpression);

            // Every combination of the func(OR) choices is computed
            if( (str2.indexOf(
            StringExtractor.DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN +
            StringExtractor.DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN) >= 0) )
            {
                String[] possibilities = getAllPossibilities(str2);
                // Now we get every occurence for the full chain
                // we just need to compare it.
				if (possibilities!=null)
                for(int i=0; i<possibilities.length; i++){
                    log.debug("Compare ("+str1+") with ("+possibilities[i]+")");

                    // With OR groups, the whole remaining data must equal one expanded choice.
                    if(str1.compareTo(possibilities[i]) == 0)
                    {
                        ret = true;
                        break;
                    }
                 }
            }else{

	            log.debug("Compare ("+str1+") with ("+str2+")");
	            if (str1.compareTo(str2) == 0)
                    {
        	  	ret = true;		    
                }
	    }

            indexExpression = lengthExpression;
            indexData = lengthData;
        }
        else
        {
            // Type [string][key]

            log.debug("Type [string][key]");
            str2 = expression.substring(indexExpression,indexNextKey);
            // str2 corresponds to the substring up to the next key.
            // If it contains DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN, the data
            // has to start with one of its possibilities.
			
            if( (str2.indexOf(
                  StringExtractor.DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN +
                  StringExtractor.DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN) >= 0) )
            {
	  	str1 = data.substring(indexData);
	   
		String[] possibilities = getAllPossibilities(str2);
			if (possibilities!=null)
	   		for(int i=0; i<possibilities.length;i++){
	      		// The data must start with one choice. The first listed choice that fits wins, so
	      		// choices "a","ab" on "abc" take "a".
	      		if(str1.startsWith(possibilities[i])){
		  			ret = true;
		  			indexData += possibilities[i].length();
		  			indexExpression = indexNextKey;
		  			break;
				}
		    }
		}else
                /* we know there's no "func(OR)<|" into str2
				 * so we can normal comparison.
				 */
                if ((indexNextKey - indexExpression) <= (lengthData - indexData))
                {
                    // Compared only when enough data remains; otherwise the step fails without
                    // moving. Both cursors advance by the literal length even on a mismatch, and
                    // the false result ends the loop.
                    str1 = data.substring(indexData,indexData + (indexNextKey - indexExpression));
                    log.debug("Compare ("+str1+") with ("+str2+")");
                    if (str1.compareTo(str2) == 0)
                    {
                        ret = true;
                    }
                    indexData += (indexNextKey - indexExpression);
                    indexExpression = indexNextKey;
                }
            }
        log.debug("validateType7: End ("+
                  "ret = "+ret+")");

            return ret;
    }
	
    
	/**
     * This function computes the string and makes a team with every
     * occurrences found. It also takes account every separators found in
     * "<|string1|string2...|string_n|>".
     * @param str the string we have to compute to find possibilities for
     * the match after.
     * @return a table containing, for each func found, the list of its choices
     */
    protected String[][] retrieveAllPossibilitiesInTab(String str)
    {
        ArrayList<String[]> list=new ArrayList<String[]>();
        String[][] res;
        int index=0;
        // Finds each "(!func(OR)<|" and splits the text up to the next "|>" on '|'. Example:
        // "(!func(OR)<|a|bc|>)" gives {"a","bc"}. A group with no closing "|>", or with nothing
        // between the markers, adds no entry.
        for(index = str.indexOf(DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN + DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN);
        index>=0;
        index = str.indexOf(DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN + DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN,
        index+DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN.length()+DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN.length()))
        {
            String[] allRes;
            String r=isFuncOr(str,index);
            if(r!=null && r.length()>0)
            {
                allRes = split(r, "|");
                list.add(allRes);
            }
        }
        res=list.toArray(new String[0][0]);
        return res;
    }
	
    /**
     * This function replace by "i", "i" beeing the index in func list outputs from
     * retrieveAllPossibilitiesInTab.
     * @param str the string we have to compute
     * @return str calculated string with new chars
     */
    protected String replaceAllKeys(String str)
    {
        int indexBegin=0;
        int indexEnd=0;
        int compteur=0;
        indexBegin = str.indexOf(DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN + DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN);
        indexEnd = str.indexOf(DEFAULT_EXPRESSION_KEY_FUNC_OR_END, indexBegin);
        while(indexBegin != -1 && indexEnd != -1)
        {
            // Each group, from "(!" through "|>" plus one end marker, becomes "(!0)", "(!1)", ...
            // in order. Example: "x(!func(OR)<|a|b|>)y" becomes "x(!0)y". The loop stops at the
            // first group with no closing "|>".
            str = StringUtil.replace(str,str.substring(indexBegin,
            indexEnd+DEFAULT_EXPRESSION_KEY_FUNC_OR_END.length()+DEFAULT_EXPRESSION_KEY_END.length()),
            DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN+compteur+DEFAULT_EXPRESSION_KEY_END,1);
            indexBegin = str.indexOf(DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN + DEFAULT_EXPRESSION_KEY_FUNC_OR_BEGIN);
            indexEnd = str.indexOf(DEFAULT_EXPRESSION_KEY_FUNC_OR_END, indexBegin);
            compteur++;
        }
        return str;
    }
	
    /**
     * This function checks if the string given contains a "(!func(OR)<|" string corresponding
     * to the new definition of the replaceable words.
     * Which means that the string is really to compute.
     * @param expression the string to check
     * @param index the position where we might have a "(!func(OR)<|"
     * @return str the string containing the replaceable words separated by "|" if a match, null otherwise.
     */
    protected String isFuncOr(String expression, int index)
    {
        String res=null;
        if (expression.regionMatches(index+DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN.length(),expressionKeyFuncBegin, 0,expressionKeyFuncBeginLength))
        {
            try
            {
                // Returns the text between "<|" and the next "|>", e.g. "a|bc". With no "|>" the
                // substring end is -1, substring throws, and null is returned.
                res = expression.substring(index+DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN.length()+expressionKeyFuncBeginLength, expression.indexOf(expressionKeyFuncEnd, index+DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN.length()+expressionKeyFuncBeginLength));
            }
            catch (IndexOutOfBoundsException e) {res=null;}
        }
        return res;
    }
    /**
     * This function get every possibilities for a input string. The string
     * shall contains one or more replaceable words between "<|" and "|>" separated by "|".
     * @param str the string to compute
     * @return allPossibilities a String[] of all possibilities or null if no replaceable
     * option was found.
     */
    protected String[] getAllPossibilities(String str)
    {
        String[] allPossibilities = null;
        String[][] tabPossibilities = retrieveAllPossibilitiesInTab(str);
        int[] tabLength=new int[tabPossibilities.length];
        int[] tabRepet;
        // The count is the product of all group sizes, so it grows quickly as groups are added.
        int nbPossibilities = 1;
        for(int i=0; i<tabPossibilities.length; i++)
        {
            tabLength[i]=tabPossibilities[i].length;
            nbPossibilities *= tabLength[i];
        }
        // A string with no usable group gives null, and callers then report no match.
        if(tabLength.length>0)
        {
            // tabRepet[i] is the product of the sizes of the later groups, so the last group
            // varies fastest. Example: groups {a,b} and {x,y,z} give 6 results with tabRepet
            // {3,1}: ax, ay, az, bx, by, bz.
            tabRepet=new int[tabPossibilities.length];
            tabRepet[tabLength.length-1]=1;
            for(int i=tabLength.length-2; i>=0; i--)
            {
                tabRepet[i]=tabLength[i+1]*tabRepet[i+1];
            }
            str=replaceAllKeys(str);
            allPossibilities = new String[nbPossibilities];
            for(int i=0; i<nbPossibilities; i++) allPossibilities[i]=str;
            for(int indexX=0; indexX<tabPossibilities.length; indexX++)
            {
                String key=DEFAULT_EXPRESSION_IGNORE_KEY_BEGIN+indexX+DEFAULT_EXPRESSION_KEY_END;
                int nbrepet = tabRepet[indexX];
                int indexPossibilities=0;
                int indexY=0;
                while(indexPossibilities<nbPossibilities)
                {
                    for(int indexrepet=0; indexrepet<nbrepet; indexrepet++)
                    {
                        // Fills the first "(!indexX)" placeholder in blocks of nbrepet copies,
                        // cycling through that group's choices.
                        allPossibilities[indexPossibilities] = StringUtil.replace(allPossibilities[indexPossibilities],key,tabPossibilities[indexX][indexY],1);
                        indexPossibilities++;
                    }
                    indexY++;
                    if(indexY == tabLength[indexX]) indexY=0;
                }
            }
        }
        return allPossibilities;
    }

	/**
	 * Keeps empty pieces, including a trailing one: "a\n" split on "\n" gives {"a", ""}. Input
	 * with no separator gives one piece, so an empty input gives {""}. The separator must be
	 * non-empty, or the loop would never advance.
	 */
	private final String[] split(String data, String separator)
	{
		int indexbegin = 0;
		int indexend = -1;
		ArrayList<String> listData = new ArrayList<String>();
		String result[];
		while((indexend = data.indexOf(separator,indexbegin)) != -1)
		{
			 listData.add(data.substring(indexbegin,indexend));
			 indexbegin = indexend + separator.length();
		}
		listData.add(data.substring(indexbegin));
		result = listData.toArray(new String[0]);
		return result;
    }

    public String getAllowedChars() {
        return allowedChars;
    }

    public void setAllowedChars(String allowedChars) {
        this.allowedChars = allowedChars;
    }
		
}
