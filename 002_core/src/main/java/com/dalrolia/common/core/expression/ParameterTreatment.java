/*
 * Holds how one formula parameter is selected and formatted: a validated selection keyword, level
 * bounds, and a prefix and suffix that may carry a braced id. readXmlTagSelection fills the
 * selection and levels from XML attributes, and getIds turns the selection into a set of ids by
 * calling the matching HierarchyResolver method. The braced part of the prefix or suffix is read
 * by findId, which either returns the id (used by isLinked and getLink) or swaps in a link value
 * (used by the three-argument applyFormat). Instances are mutable with no synchronisation.
 */
package com.dalrolia.common.core.expression;

import com.dalrolia.common.core.collection.MapUtil;
import com.dalrolia.common.core.converters.NumberConverter;
import com.dalrolia.common.core.expression.interfaces.HierarchyResolver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ParameterTreatment
{

    /**
     * Selection keywords; setSelection lowercases its input before comparing, so these must stay
     * lowercase to be matched.
     */
    public static final String SELECTION_USER = "$selection";
    public static final String SELECTION_MAIN = "$main";
    public static final String SELECTION_ROOT = "$root";
    public static final String SELECTION_THIS = "$this";
    public static final String SELECTION_FATHER = "$father";
    public static final String SELECTION_CHILDREN = "$children";
    public static final String SELECTION_BROTHEHS = "$brothers";
    public static final String SELECTION_HIERARCHY = "$hierrarchy";
    /**
     * Lists the keywords for the setSelection error message; setSelection accepts only an exact
     * keyword, so the spacing and joins here affect only that text.
     */
    public static final String ALLOWED_SELECTION_VALUE = SELECTION_USER+" "+SELECTION_MAIN+SELECTION_ROOT+" "+SELECTION_THIS+SELECTION_FATHER+" "+SELECTION_CHILDREN+SELECTION_BROTHEHS+" "+SELECTION_HIERARCHY;

    private String type = null;
    /**
     * Prefix and suffix start empty rather than null because isFormated, isLinked and findId call
     * methods on them directly.
     */
    private String suffix = "";
    private String selection = null;
    private String prefix = "";
    /**
     * Both levels default to 0 and are passed unchanged to the resolver for the children and
     * hierarchy selections.
     */
    private int fromLevel = 0;
    private int levels = 0;
    private boolean readOnly = false;

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String aPrefix)
    {
        prefix = aPrefix;
    }

    public String getSelection()
    {
        return selection;
    }

    public void setSelection(String aSelection)
    {
        // A null argument clears the selection without validation, which isHitByUser then treats
        // as a user selection.
        if(aSelection != null)
        {
        	// Lowercasing first lets input such as "$Main" match "$main"; the stored value is the
        	// lowercased form.
        	aSelection = aSelection.toLowerCase();
        	if(!Arrays.asList(SELECTION_USER, SELECTION_MAIN, SELECTION_ROOT, SELECTION_THIS, SELECTION_FATHER, SELECTION_CHILDREN, SELECTION_BROTHEHS, SELECTION_HIERARCHY).contains(aSelection))
        	{
        		throw new IllegalArgumentException("Illegal type value of <Treatment type=\""+aSelection+"\" ...> type should be one of"+ALLOWED_SELECTION_VALUE);
        	}
        }
        selection = aSelection;
    }

    public String getSuffix()
    {
        return suffix;
    }

    public void setSuffix(String aSuffix)
    {
        suffix = aSuffix;
    }
    
    /**
	 * @return the type
	 */
	public String getType()
	{
		return type;
	}

	public Object readXmlTagSelection(String dataString, Map<String, String> attributes)
    {
		// The XML attribute named type feeds the selection, not the type field; absent fromLevel
		// or levels attributes fall back to 0.
		setSelection(MapUtil.getString(attributes, "type", null, true));
		setFromLevel(MapUtil.getInt(attributes,"fromLevel",0));
		setLevels(MapUtil.getInt(attributes,"levels",0));
        return null;
    }

    
    public void setType(String type)
    {
        this.type = type;
    }

    public boolean isHitByUser()
    {
        // No selection counts as a user hit, the same as an explicit "$selection".
        if(selection == null)
            return true;
        return selection.equals(SELECTION_USER);
    }

    public Set<String> getIds(HierarchyResolver hierResolver, String id)
    {
        Set<String> set = new HashSet<String>();
        // Null and "$selection" give an empty set, "$main" wraps the single hierarchy id, and
        // every other keyword returns the resolver's set as is.
        if(selection == null)
            return set;
        if(selection.equals(SELECTION_USER))
            return set;
        if(selection.equals(SELECTION_MAIN))
        {
            set.add(hierResolver.getHierarchyId(id));
            return set;
        }
        if(selection.equals(SELECTION_ROOT))
            return hierResolver.getRootId(id);
        if(selection.equals(SELECTION_THIS))
            return hierResolver.getThisId(id);
        if(selection.equals(SELECTION_FATHER))
            return hierResolver.getFatherId(id);
        if(selection.equals(SELECTION_CHILDREN))
            return hierResolver.getChildIds(id,levels);
        if(selection.equals(SELECTION_BROTHEHS))
            return hierResolver.getBrotherIds(id);
        if(selection.equals(SELECTION_HIERARCHY))
            return hierResolver.getHierarchyIds(id,fromLevel,levels);
        return set;
    }

    public boolean isLinked()
    {
        // Linked when either the prefix or the suffix has a non-empty braced part, as found by
        // findId.
        String idPrefix = findId(prefix,null);
        String idSuffix = findId(suffix,null);
        if(idPrefix == null && idSuffix == null)
            return false;
        return true;
    }

    public boolean isFormated()
    {
        // Formatted when either the prefix or the suffix is non-empty; braces are not considered
        // here.
        if(prefix.length() <= 0 && suffix.length() <= 0)
            return false;
        return true;
    }

    // Apply the format to a single value (no treatment of id)
    public String applyFormat(String value)
    {
        // A null value becomes empty, so prefix "[" and suffix "]" give "[x]" for "x" and "[]" for
        // null.
        return prefix+(value != null?value:"")+suffix;
    }

    public String applyFormat(String valueId, String prefixLinkValue, String suffixLinkValue)
    {
        // Null link values become empty so the braced part is removed rather than replaced with
        // "null".
        if(prefixLinkValue == null)
            prefixLinkValue = "";
        if(suffixLinkValue == null)
            suffixLinkValue = "";
        String prefixReplacement = findId(prefix,prefixLinkValue);
        String suffixReplacement = findId(suffix,suffixLinkValue);
        // A prefix or suffix without a valid brace pair contributes nothing; for example prefix
        // "A{1}B", link "v", value "id" and an empty suffix give "AvBid".
        return (prefixReplacement != null?prefixReplacement:"")+(valueId != null?valueId:"")+(suffixReplacement != null?suffixReplacement:"");
    }

    // Without a replacement, returns the id between braces; otherwise returns the field with the braced part replaced
    protected String findId(String field, String replace)
    {
        // Uses the first '{' and the first '}' and needs at least one character between them, so
        // "{}" and "}{" both yield null.
        int start = field.indexOf('{');
        int end = field.indexOf('}');
        if(start < 0 || end <= start + 1)
            return null;
        if(replace == null)
            return field.substring(start + 1,end).trim();
        // With a replacement the surrounding text is kept: "x{ 3 }y" with "v" gives "xvy".
        return field.substring(0,start)+replace+field.substring(end + 1);
    }

    public Integer getPrefixLink()
    {
        return getLink(prefix);
    }

    public Integer getSuffixLink()
    {
        return getLink(suffix);
    }

    /**
     * Turns the braced id of a prefix or suffix into an Integer via NumberConverter; NaN or
     * infinite results give null, and fractions are truncated, so "{2.7}" gives 2.
     */
    public Integer getLink(String field)
    {
        String idPrefix = findId(field,null);
        if(idPrefix == null)
            return null;
        Double d = new Double(NumberConverter.getDouble(idPrefix));
        if(d.isNaN() || d.isInfinite())
            return null;
        return new Integer(d.intValue());
    }

    /**
     * @return the readOnly
     */
    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * @param readOnly the readOnly to set
     */
    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

	public int getFromLevel()
	{
		return fromLevel;
	}

	public void setFromLevel(int fromLevel)
	{
		this.fromLevel = fromLevel;
	}

	public int getLevels()
	{
		return levels;
	}

	public void setLevels(int levels)
	{
		this.levels = levels;
	}
}
