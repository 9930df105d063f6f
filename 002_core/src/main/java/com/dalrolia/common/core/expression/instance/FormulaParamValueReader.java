package com.dalrolia.common.core.expression.instance;

import com.dalrolia.common.core.util.NamedObject;
import com.dalrolia.common.core.util.StringUtil;

import java.util.Map;

/**
 * Read a formula parameter.
 *
 * <p>In this implementation, we read <u><i>references</i></u> and <u><i>values</i></u>
 * (e.g. <i>4</i> or <i>Random</i>, etc), or the
 * formula's parameter object from the <i>Reference, Value</i>
 * XML tags representing the parameter.</p><br/>
 *
 * @see FormulaParamValue
 */

public class FormulaParamValueReader
{
	public static final String OBJECT_PARAM = "OBJECT";
  /**
   * The parameter object to construct.
   */
	public FormulaParamValue paramValue;
  /**
   * If not null, this is the enclosing container id.
   */
  public String mainContainerId;
  /**
   * The parameter type for this reader.
   */
  public String paramType;
  /**
   * Construct the reader object with no enclosing id (and thus no paramType).
   * @param paramValue The value to read.
   */
  public FormulaParamValueReader(FormulaParamValue paramValue)
  {
    // An empty paramType never equals OBJECT, so references read by this reader are kept as given.
    this(paramValue, null, "");
  }
  /**
   * Construct the reader object.
   * @param paramValue The value to read.
   * @param mainContainerId The enclosing container id (for implicit copy).
   * @param paramType The parameter type for this reader.
   *                  OBJECT parameters can benefit from the enclosing container
   *                  id (by using implicit copy).
   */
  public FormulaParamValueReader(FormulaParamValue paramValue, String mainContainerId, String paramType)
  {
    this.paramValue = paramValue;
    this.mainContainerId = mainContainerId;
    this.paramType = paramType;
  }
  /**
   * When reading a &lt;Reference&gt; tag.
   * @param reference
   * @param attributes
   */
  public Object readXmlTagReference(String reference, Map<?, ?> attributes)
  {
    // A null paramType throws here. Only OBJECT parameters with a container id get the implicit
    // copy.
    if (this.paramType.equalsIgnoreCase(OBJECT_PARAM) && (mainContainerId != null))
    {
      //Transform currentId in containerId
      //Sample : mainContainerId = j.1234, reference = @dateFin : @j.dateFin
      //
      //get the object tag (with no ref to sub object)
      String prefix = mainContainerId;
      // Only the part before the first '.' is used. For example, "j.1234" gives "j", and an id
      // without a '.' is used whole.
      int posPoint =  mainContainerId.indexOf('.');
      if (posPoint >= 0)
        prefix = mainContainerId.substring(0,posPoint);
      // References that already contain a '.' are left unchanged. For example, with prefix "j",
      // "dateFin" becomes "j.dateFin" and "@dateFin" becomes "@j.dateFin".
      if (reference.indexOf('.') < 0)
      { //The implicit copy.
        int pos = reference.indexOf('@');
        if (pos < 0)
          reference = prefix + "." + reference;
        if (pos >= 0)
          reference = StringUtil.replace(reference, "@", "@" + prefix +".", 1);
      }
    }
    NamedObject namedObject = new NamedObject(reference, null);
    // paramValue.namedObjects has to be assigned before any tag is read, because FormulaParamValue
    // leaves it unset.
    paramValue.namedObjects.add(namedObject);
    return null;
  }

  /**
   * When reading a &lt;Value&gt; tag.
   * @param value
   * @param attributes
   */
  public Object readXmlTagValue(Object value, Map<?, ?> attributes)
  {
    // A value entry has a null name, while a reference entry has a null value, and that is what
    // tells them apart.
    NamedObject namedObject = new NamedObject(null, value);
    paramValue.namedObjects.add(namedObject);
    return null;
  }
}
