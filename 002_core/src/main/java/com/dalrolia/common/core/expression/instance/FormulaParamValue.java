package com.dalrolia.common.core.expression.instance;

import com.dalrolia.common.core.interfaces.NamedObjectList;

/**
 * Hold primitive values or references for a formula's parameter.<br/>
 * A typical example of a value parameter is a <i>string</i>,<i>5</i>
 * or a <i>Calendar</i> instance.<br/>
 * A typical example for a reference parameter is <i>@j.site.name</i> for
 * instance.
 */
public class FormulaParamValue
{
  /**
   * The parameter's (formula) id.
   */
  public String paramId = null;
  /**
   * The parameter's name or alias.
   */
  public String paramName = null;
  /**
   * True if the parameter is real-only: the corresponding
   * object should not be modified.
   */
  public boolean readOnly = false;

  /**
   * The list of object values for the parameter.
   */
  public NamedObjectList namedObjects;
}
