package com.dalrolia.common.core.expression.instance;

import com.dalrolia.common.core.exception.ValidateException;
import com.dalrolia.common.core.expression.interfaces.ExpressionInstance;
import com.dalrolia.common.core.expression.interfaces.FormulaManager;
import com.dalrolia.common.core.expression.interfaces.HierarchyResolver;
import com.dalrolia.common.core.expression.interfaces.ReferenceResolver;

import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * The implementation object for an <<if>><<then>> tag.
 */
public class IfThenExpressionInstanceImpl
  implements ExpressionInstance
{
  private BasicExpressionInstance ifExpression;
  private BasicExpressionInstance thenExpression;
  private boolean validated = false;
  private String mainContainerId = null;
  private String containerId = null;

  /**
   * Create a rule.
   */
  public IfThenExpressionInstanceImpl()
  {
    this(null);
  }
  /**
   * Create an expression object with a mainContainerId.
   * @param mainContainerId The mainContainerId. The default is null.
   */
  public IfThenExpressionInstanceImpl(String mainContainerId)
  {
    ifExpression = null;
    thenExpression = null;
    validated = false;
    this.mainContainerId = mainContainerId;
  }

  /**
   * True if this object has been validated correctly.
   */
  public boolean isValidated()
  {
    return validated;
  }

  /**
   * Fill in the set of formulae used in this <<if><then>> tag.
   * @param formulaIds The set to fill in. It is allowed to have <u>no</u> formula at all.
   * @return The given set.
   */
  public Set<String> getFormulae(Set<String> formulaIds)
  {
    if (ifExpression != null)
      formulaIds.add(ifExpression.getFormulaId());
    if (thenExpression != null)
      formulaIds.add(thenExpression.getFormulaId());
    return formulaIds;
  }

  //XmlTagNodeReadable.
  public ExpressionInstance readXmlTagIfFormulaInstance(String text, Map<?, ?> attributes)
  {
    // Reading a second If tag replaces the first. The kind marks this formula as a test, and the
    // Then formula as an evaluation.
    ifExpression = new BasicExpressionInstance(mainContainerId, "TESTABLE");
    return ifExpression;
  }
  public ExpressionInstance readXmlTagThenFormulaInstance(String text, Map<?, ?> attributes)
  {
    thenExpression = new BasicExpressionInstance(mainContainerId, "EVALUABLE");
    return thenExpression;
  }

  /**
   * Verify if this <<if>><<then>> has correct readable <<formula>> tags.
   * Note: As this does not require a reference resolver, we do not need
   * to resolve the references here.
   *
   * @param fManager The formula manager.
   * @param hierResolver The hierarchy resolver.
   * @param containerId The container id.
   * @throws ValidateException
   */
  public void validate(FormulaManager fManager, HierarchyResolver hierResolver, String containerId)
    throws ValidateException
  {
    // Either formula may be absent. The containerId field is not set here.
    if (ifExpression != null)
      ifExpression.validate(fManager, hierResolver, containerId);
    if (thenExpression != null)
      thenExpression.validate(fManager, hierResolver, containerId);
    validated = true;
  }

  /**
   * Return the list of dependencies for this <<if><then>> statement.
   * @param dependencies
   * @see com.dalrolia.common.core.expression.interfaces.ExpressionInstance#getDependencies(java.util.Set)
   */
  public void getDependencies(Set dependencies)
  {
    if (ifExpression != null)
      ifExpression.getDependencies(dependencies);
    if (thenExpression != null)
      thenExpression.getDependencies(dependencies);
  }

  public void getValue(ReferenceResolver refResolver, ExpressionResult result, Log log)
  {
    // This is set to true first, so a rule without an if runs its then formula.
    result.testOk = true;
    if (ifExpression != null)
    {
      ifExpression.getValue(refResolver, result, log);
      if (result.shouldReturn)
        return;
      // A failed test does not set shouldReturn, so the expression goes on to the next rule. An
      // if-only rule reports the failure as a Boolean false value.
      if (!result.testOk) //if exists and is false.
      {
        if (thenExpression == null)
          result.newValue = Boolean.valueOf(false);
        return;
      }
    }
    if (thenExpression != null)
    {
      thenExpression.getValue(refResolver, result, log);
    }
    // Only a rule with an if whose test passed stops the expression. A then-only rule lets later
    // rules run and possibly overwrite newValue.
    if (ifExpression != null)
      result.shouldReturn = true;
  }

  /**
   * @return Returns the containerId.
   */
  public String getContainerId()
  {
    return containerId;
  }

  /**
   * @param containerId The containerId to set.
   */
  public void setContainerId(String containerId)
  {
    this.containerId = containerId;
  }

  /**
   * Return true is this <<if><then>> is really empty or has no formula.
   * @return true or false
   */
  public boolean isEmpty()
  {
    // A rule with neither formula does nothing in getValue apart from setting testOk.
    if (ifExpression != null)
      return false;
    if (thenExpression != null)
      return false;
    return true;
  }

}
