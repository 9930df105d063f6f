package com.dalrolia.common.core.util;

import com.dalrolia.common.core.util.log.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Class implementing in/out of a packed string buffer. It implements an iterator
 * to retrieve successives values into the packed string. Items must be
 * retrieved IN the order they were written. The packed string format is :
 * <ul>
 * <li>the buffer begins with the delimiter ( '|' by default)</li>
 * <li>if item is null, write an empty length followed by a delimiter
 * ("0" length when csv compatible)</li>
 * <li>write numbers of char of the string, followed by a delimiter</li>
 * <li>write the string, followed by a delimiter</li>
 * </ul>
 * 
 */
public class PackedString implements Iterator
{

    /**
     * A null is written as an empty length field plus its closing delimiter. After the leading
     * delimiter, a lone null gives "|||".
     */
    final static public String NULL_VALUE = "||"; // value for null

    /**
     * A zero length, its delimiter and the empty value's closing delimiter: "0||", written for
     * null when csvUtilCompatible is set, so null reads back as "" as CsvUtil writes it.
     */
    final static public String EMPTY_VALUE = "0||"; // value for zero
    
    /**
     * Equals 2. A non-null element spans at least 3 characters (one length digit and two
     * delimiters), so a size of 2 always marks a null.
     */
    final static public int NULL_ELEMENT_LENGTH = NULL_VALUE.length(); // length for null

    /**
     * Re-read from the first character of the buffer whenever parsing starts at offset 0.
     * Appending always writes '|'.
     */
    private char inputSeparator = '|'; // input Separator use to find length

    private boolean csvUtilCompatible = false; // if true use csv like format

    private StringBuffer packedBuffer = null; // buffer
    
    private int cursorOffset = 0; // current offset in buffer;
    
    /**
     * Appending sets this again without moving the cursor, so reading can resume after new
     * elements are added.
     */
    private boolean hasMoreElement = false;

    private int extractPositionBegin = 0;
    private int extractPositionEnd = 0;

    /**
     * Constructor.
     * use methode setBuffer to initialize buffer.
     * default compatible and initial capacity.
     */
    public PackedString()
    {
        this( false, 1000 );
    }

    /**
     * Constructor.
     * use methode setBuffer to initialize buffer.
     */
    public PackedString( boolean csvUtilCompatible, int initiCapacity )
    {
        this.csvUtilCompatible = csvUtilCompatible;
        this.packedBuffer = new StringBuffer( initiCapacity );
    }

    /**
     * Clear the buffer and reset pointers.
     */
    public void clear()
    {
        this.packedBuffer.setLength( 0 );
        this.cursorOffset = 0;
        this.hasMoreElement = false;
    }
    
    /**
     * set the packed String Buffer
     * 
     * @param packedStringBuffer String The packedformated String buffer 
     */
    public void setBuffer( StringBuffer packedStringBuffer )
    {
         this.packedBuffer = packedStringBuffer;
         this.cursorOffset = 0;
         this.hasMoreElement=( packedBuffer.length() > 0 );
    }

    /**
     * try to parse buffer and return next element size. The next element buffer size include begin and end delimiters.
     * Returns 0 at end of buffer, -1 if the buffer ends unexpectedly and -2 if the length can't be parsed.
     * 
     * @return int real element size
     */

    public int getNextElementSize()
    {
        if (!hasMoreElement)
            return 0;

        int i;
        int max = packedBuffer.length();

        if (cursorOffset >= max)
        {
            hasMoreElement = false;
            extractPositionBegin = extractPositionEnd = max;
            return 0;
        }

        if (cursorOffset == 0)
        {
            inputSeparator = packedBuffer.charAt( 0 );
            cursorOffset++;
        }

        // find next delimiter
        for (i = cursorOffset; i < max && packedBuffer.charAt( i ) != inputSeparator; i++)
                ;

        // empty length field : null element
        if (cursorOffset == i)
        {
            // The value position points at the second delimiter, so extractNextElement moves the
            // cursor just past it.
            extractPositionBegin = cursorOffset + NULL_ELEMENT_LENGTH - 1;
            extractPositionEnd = extractPositionBegin;
            return NULL_ELEMENT_LENGTH;
        }

        // A length field with no closing delimiter means the buffer was cut short, so iteration
        // stops.
        if (i >= max) // return buffer is not big enough
        {
            hasMoreElement = false;
            extractPositionBegin = extractPositionEnd = max;
            return - 1;
        }

        // return the data
        try
        {
            // Example: in "|3|abc|" the cursor is 1 and the delimiter is at 2. Length 3 makes the
            // value span 3 to 6, and 6 is returned for "3|abc|". The value is cut by its length,
            // so it may itself contain the delimiter.
            String sLength = packedBuffer.substring( cursorOffset, i );
            int valueLength = Integer.parseInt( sLength );
            extractPositionBegin = i + 1;
            extractPositionEnd = extractPositionBegin+valueLength;
            if (extractPositionEnd > max) // value cut short by the end of buffer
            {
                hasMoreElement = false;
                extractPositionBegin = extractPositionEnd = max;
                return - 1;
            }
            return extractPositionEnd + 1 - cursorOffset; // +1 because we had to take the last delimiter.
        }
        catch (Exception e)
        {
            // A non-numeric length also stops iteration; next() turns -2 into
            // NoSuchElementException.
            hasMoreElement = false;
            extractPositionBegin = extractPositionEnd = max;
            return - 2;
        }

    }
    
    /**
     * extract element buffer if related expected size is positive.
     * The cursor offset is updated by pointing to next element.
     * 
     * @throws java.lang.NoSuchElementException
     * @return String related to element.
     */
    
    private String extractNextElement(int elementSize)
        throws NoSuchElementException
    {
        // Uses the positions left by the last getNextElementSize call, so it must run straight
        // after it.
        cursorOffset = extractPositionEnd +1;
    
        if (cursorOffset >= packedBuffer.length() )
            hasMoreElement=false;
    
        if (elementSize ==  NULL_ELEMENT_LENGTH )
            return null;
    
        return packedBuffer.substring( extractPositionBegin, extractPositionEnd );
    }

    /**
     * format and appendString.
     * 
     * @param value String to append.
     */
    public void appendString( String value )
    {
        // The first append writes the leading delimiter that the reader takes as the separator.
        if (packedBuffer.length() == 0)
        {
            packedBuffer.append( '|' );
        }

        if (value == null)
        {
            packedBuffer.append( this.csvUtilCompatible ? EMPTY_VALUE : NULL_VALUE );
        }
        else
        {
            // The length is the String char count, which matches how the reader cuts the value.
            packedBuffer.append( value.length() );
            packedBuffer.append( '|' );
            packedBuffer.append( value );
            packedBuffer.append( '|' );
        }

        this.hasMoreElement=true;
    }

    // throw exception if wrong related buffer size
    private void validateElementSize(int elementSize)
    {
    	// Only sizes -1, -2 and 0 are rejected; any positive size passes.
    	if (elementSize == -1) {
            throw new NoSuchElementException(LogUtil.makeLoggableString(
            		"unexpected enf of buffer : " + this.packedBuffer.toString()));
    	}
        if (elementSize == -2) {
            throw new NoSuchElementException(LogUtil.makeLoggableString(
            		"unexpected enf of buffer : " + this.packedBuffer.toString()));
    	}
        if (elementSize == 0) {
            throw new NoSuchElementException(LogUtil.makeLoggableString(
            		"enf of buffer reached: "));
    	}
    	
    }
    
    
    /* (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext()
    {
        return this.hasMoreElement;
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    public Object next()
    {
        int elementSize = getNextElementSize();
        validateElementSize(elementSize);
        return this.extractNextElement(elementSize);
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
    
    public void remove()
    {
        // Removes the element at the cursor (the one next() would return) and leaves the cursor in
        // place, so the following element moves up to it.
        int elementSize = getNextElementSize();
        validateElementSize(elementSize);
        // move data after the element (including its last delimiter) to cursorOffset
        this.packedBuffer.delete(this.cursorOffset,this.extractPositionEnd + 1);
        
        if (this.cursorOffset >= this.packedBuffer.length()){ // end of buffer reach
            
            // Only the leading delimiter is left, so the buffer is emptied and the next append
            // writes a fresh one.
            if(this.cursorOffset==1) { //reset data
                this.packedBuffer.setLength(0);
                this.cursorOffset=0;
            }
            this.hasMoreElement=false;
        }  
    }
    
    
    /**
     * Set Map data.
     * 
     * @param map Map to add.
     * @return the packed buffer.
     */
    public String appendMap( Map map )
    {
        // A null map is stored as a single null element.
        if (map == null)
        {
            if (packedBuffer.length() == 0)
            {
                packedBuffer.append( '|' );
            }
            packedBuffer.append( this.csvUtilCompatible ? EMPTY_VALUE : NULL_VALUE );
            return (toString());
           
        }

        Object key;
        Object value;
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext())
        {
            key = iter.next();
            value = map.get( key );
            // An entry with a null key is skipped together with its value. Other entries add key
            // then value, in the map's iteration order.
            if (key == null)
                continue;

            appendString( key.toString() );

            if (value == null)
            {
                appendString( null );
            }
            else
            {
                appendString( value.toString() );
            }
        }
        // Returns the whole buffer, including anything appended earlier.
        return (toString());
    }

    /**
     * reset position of iterator.
     *
     */
    public void rewind()
    {
        // Offset 0 makes the next read take the separator from the first character again.
        this.cursorOffset=0;
        this.hasMoreElement=(packedBuffer.length() > 0);
    }
    
    /**
     * extract Map from Iterator.
     * @param map a map
     * @return the map
     */
    public Map toMap( Map map )
    {
    	return this.toMap(map, false);
    }
    
    
    /**
     * extract Map from Iterator.
     * @param map a map
     * @param ignoreNullAndEmpty if true ignore this entry
     * @return the map
     */
    public Map toMap( Map map, boolean ignoreNullAndEmpty )
    {
    	 // Reading starts at the current cursor, not at the start of the buffer; call rewind first
    	 // to read the whole buffer.
    	 if (map == null)
         {
             map = new HashMap();
         }

         Object key;
         String value;
         while (this.hasNext())
         {
             key = this.next();
             // A trailing key with no value is dropped.
             if (key == null || !this.hasNext())
                 continue;
             if (ignoreNullAndEmpty)
             {
            	    // The value is consumed even when it is not stored, so the next read is again
            	    // a key.
            	    value = (String)this.next();
            	   	if(value!=null && value.length()>0)
            	   	{
                 	   map.put( key, value );
            	   	}
             } else
             {
            	 map.put( key, this.next() );
             }
         }
         return (map);
    }
    /**
     * get the String.
     * @param maxSize 's maximum size to return (-1 means no maximum)
     * @return String packed String
     */
    public String toString(int maxSize)
    {
        
        // A negative maxSize returns the whole buffer; the cut may fall inside an element.
        if (maxSize >= 0 && maxSize < packedBuffer.length())
        {
           return packedBuffer.substring(0,maxSize);
        }
        return packedBuffer.toString();
    }
    
    /*
     * get the String.
     */
    public String toString()
    {
        return packedBuffer.toString();
    }
    
    
}
