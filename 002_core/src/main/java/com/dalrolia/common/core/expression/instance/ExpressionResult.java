package com.dalrolia.common.core.expression.instance;

/**
 * Contains the result of an execution of an expression.
 * <li shouldReturn>If true: we should stop executing the rule, either
 *   because we have no more formulas to execute, or we executed a <<if>>, and
 *   it failed.
 * </li>
 * <li newValue>If not null, this contains the new value for the object, or
 *   for the node the rule applies to.
 * </li>
 * <li initialValue>The initial value that we read -- you can use this value
 *   when you check, in the code that calls the rule, that the initial value
 *   has not been modified by an external source, while we were evaluating
 *   the rule.
 * </li>
 * <li error>Not null if an error occured. You generally should throw an
 *   exception at that point, as the object value could not be modified
 *   correctly, and thus you should not allow modification to happen.
 * </li>
 * <li testOk>If true, the test <<if>> has succeeded and we may execute the rule.
 * </li>
 */
public class ExpressionResult
{
  /**
   * The fields are not reset between rules of one expression. Whoever creates the instance
   * supplies the starting state.
   */
  public boolean shouldReturn = false;
  public Object newValue = null;
  public Object initialValue = null;
  public String error = null;
  /**
   * IfThenExpressionInstanceImpl sets this to true before running its if formula, so a rule
   * without an if always counts as passed.
   */
  public boolean testOk = false;
}
