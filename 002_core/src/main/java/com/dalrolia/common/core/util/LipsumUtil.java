package com.dalrolia.common.core.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * LipsumUtil provides functions to generate random word(s).
 * Dummy implementation for singleton behaviour and avoiding loading word/s data each request.
 *
 */
public class LipsumUtil
{
	private final static String DEFAULT_WORD = "Lipsum";

	private final static String RESOURCE_NAME = "lipsum.properties";
	
	/** Single instance */
	private static LipsumUtil lipsum = null;

    /** Words of dictionary read at once */
	private static ArrayList<String> words = new ArrayList<String>();

    /** Private constructor, use getInstance() */
	private LipsumUtil(){};

	/**
	 * @return Single instance of lipsum class
	 */
	public static synchronized LipsumUtil getInstance()
    {
        // The first call creates the instance and loads the word list; later calls reuse both.
        if (lipsum == null)
        {
        	lipsum = new LipsumUtil();
        	readDictionary();
        }
        return lipsum;
    }

    /**
     * Gets unmodifiable list of available words.
     *
     * @return An unmodifiable List of available words.
     */
    public final List<String> getDictionary()
    {
        // A read-only view backed by the shared list, not a copy.
        return Collections.unmodifiableList(words);
    }

    /**
     * Gets amount of available words inside.
     *
     * @return Amount of words inside
     */
    public final int getAvailableWordsCount()
    {
        return words.size();
    }

    /**
     * Gets a word from specified index
     *
     * @param i Index for the word from the dictionary
     * 
     * @return The word if index is inside sie of Arraylist, else return DEFAULT_WORD
     */
    public final String getWordAt(int i)
    {
        // Any index at or beyond the count gives DEFAULT_WORD, and so does every index if the
        // dictionary failed to load.
        if(i<getAvailableWordsCount())
        	return words.get(i);
        return DEFAULT_WORD;
    }
    
    /**
     * getRandomWord()
     * Gets a random word from the dictionary
     * @return String word
     */
    public final String getRandomWord()
    {
    	return getWordAt(RandomUtil.nextIntNotZero(getAvailableWordsCount()));
    }

    /**
     * Reads the dictionary words from the lipsum.properties resource
     */
    private static final void readDictionary()
    {
    	URL url = ResLoader.get(LipsumUtil.class,RESOURCE_NAME);
    	Reader r = null;
    	try {
    		r = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
			StreamTokenizer tokens = 
				new StreamTokenizer(r);
			// With the default StreamTokenizer syntax, only runs of letters count as words;
			// numbers, punctuation and quoted strings are skipped, and '/' starts a comment.
			while (true)
			{
				int type = tokens.nextToken();
				
				if (type==StreamTokenizer.TT_EOF)
					break;
				
				switch (type)
				{
					case StreamTokenizer.TT_WORD:
						words.add(tokens.sval);	
						break;
					default: break;
				}
			}
		} catch (Exception ex)
		{
			// A load failure is only printed; the list stays empty or partial and lookups fall
			// back to DEFAULT_WORD.
			System.out.println("Loading dictionary error: "+ex);
		} finally
		{
			if (r != null)
			{
				try { r.close(); } catch (Exception closeEx) { }
			}
		}
    }
    
}
