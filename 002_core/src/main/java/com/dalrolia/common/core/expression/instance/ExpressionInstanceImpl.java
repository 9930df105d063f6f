package com.dalrolia.common.core.expression.instance;

import com.dalrolia.common.core.exception.ValidateException;
import com.dalrolia.common.core.expression.interfaces.ExpressionInstance;
import com.dalrolia.common.core.expression.interfaces.FormulaManager;
import com.dalrolia.common.core.expression.interfaces.HierarchyResolver;
import com.dalrolia.common.core.expression.interfaces.ReferenceResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * The implementation of an expression.
 * An expression is a list of <<if>><<then>> rules, evaluated in order
 * until one of them asks to stop.
 */
public class ExpressionInstanceImpl implements ExpressionInstance
{
  /**
   * Rules run in list order, which is the order their tags were read.
   */
  protected List<IfThenExpressionInstanceImpl> ifThenList;
  protected boolean validated = false;
  /**
   * The container id.
   */
  private String containerId = null;
  /**
   * The main container id (this container belongs to this container).
   */
  private String mainContainerId = null;

  /**
   * Create a rule.
   */
  public ExpressionInstanceImpl()
  {
    this(null);
  }
  /**
   * Create an expression object with a mainContainerId.
   * @param mainContainerId The mainContainerId. The default is null.
   */
  public ExpressionInstanceImpl(String mainContainerId)
  {
    validated = false;
    ifThenList = new ArrayList<>();
    this.mainContainerId = mainContainerId;
  }

  /**
   * Return true is this rule is really empty.
   * @return true or false
   */
  public boolean isEmpty()
  {
    // The list is created by the constructor and only added to, so no rules means the expression
    // is empty.
    if (ifThenList == null)
      return true;
    if (ifThenList.size() == 0)
      return true;
    return false;
  }
  /**
   * Fill in the set of formulae used in this expression.
   * @param formulaIds The set to fill in.
   * @return The given set.
   */
  public Set<String> getFormulae(Set<String> formulaIds)
  {
    for(int i = 0; i < ifThenList.size(); i++)
    {
      IfThenExpressionInstanceImpl ifThen = ifThenList.get(i);
      ifThen.getFormulae(formulaIds);
    }
    return formulaIds;
  }

  /**
   * True if this object has been validated correctly.
   */
  public boolean isValidated()
  {
    return validated;
  }

  //XmlTagNodeReadable.
  public ExpressionInstance readXmlTagExpressionInstance(String text, Map<?, ?> attributes)
  {
    // Returning this makes the nested rule tags read into this same expression.
    return this;
  }
  public ExpressionInstance readXmlTagRuleInstance(String text, Map<?, ?> attributes)
  {
    // Each rule inherits this expression's main container id, which the references in its formulas
    // may use.
    IfThenExpressionInstanceImpl ifThen = new IfThenExpressionInstanceImpl(this.getMainContainerId());
    ifThenList.add(ifThen);
    return ifThen;
  }

  /**
   * Verify if this rule has correct built formulas,
   * <i>before</i> evaluating them.<br>
   * This method does not execute the
   * formula, but checks that the references are resolved to a correct
   * formula reference.
   * <br>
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
    // The container id is stored before the loop because each rule receives it through
    // getContainerId(). If a rule throws, validated keeps its previous value.
    this.containerId = containerId;
    for(int i = 0; i < ifThenList.size(); i++)
    {
      IfThenExpressionInstanceImpl ifThen = ifThenList.get(i);
      ifThen.validate(fManager, hierResolver, this.getContainerId());
    }
    validated = true;
  }

  /**
   * Return the list of dependencies for this rule.
   * @param dependencies
   */
  public void getDependencies(Set dependencies)
  {
    for(int i = 0; i < ifThenList.size(); i++)
    {
      IfThenExpressionInstanceImpl ifThen = ifThenList.get(i);
      ifThen.getDependencies(dependencies);
    }
  }

  /**
   * One result object is shared by all rules, so a later rule sees and may overwrite the values
   * left by an earlier one. An empty list leaves the result untouched.
   */
  public void getValue(ReferenceResolver refResolver, ExpressionResult result, Log log)
  { //Stop at the first rule that asks to return.
    for(int i = 0; i < ifThenList.size(); i++)
    {
      IfThenExpressionInstanceImpl ifThen = ifThenList.get(i);
      ifThen.getValue(refResolver, result, log);
      if (result.shouldReturn)
        return;
    }
  }
  /**
   * @return Returns the containerId.
   */
  public String getContainerId()
  {
    return this.containerId;
  }

  /**
   * @return Returns the mainContainerId.
   */
  public String getMainContainerId()
  {
    return mainContainerId;
  }
}
