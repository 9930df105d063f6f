/*
 * Folds the numeric values of a node's children into one result: the smallest, the largest, the
 * total or the average, chosen by an operator code fixed at construction. getValue calls
 * getSimulatedValue with no generator, so one loop serves both plain evaluation and simulation.
 * Each child is evaluated in list order, converted to a double and combined with an accumulator
 * through the static doMin, doMax and doSum helpers. MEAN divides the total by the child count at
 * the end, and getFormula renders the same children back as text in the form ' NAME(a, b)'.
 */
package com.dalrolia.common.core.expression.function;

import com.dalrolia.common.core.converters.NumberConverter;
import com.dalrolia.common.core.exception.CommonCoreUncheckedException;
import com.dalrolia.common.core.expression.interfaces.DataGenerator;
import com.dalrolia.common.core.expression.interfaces.FunctionNode;
import com.dalrolia.common.core.expression.interfaces.NodeFactory;
import com.dalrolia.common.core.expression.interfaces.ReferenceResolver;
import com.dalrolia.common.core.parameter.ParameterResolver;
import com.dalrolia.common.core.util.StringUtil;

import java.util.ArrayList;

/**
 * Node for <code>MIN</code>, <code>MAX</code>, <code>SUM</code> and <code>MEAN</code>,
 * applied to all the children of the node.
 *
 */
public class CommonFunction extends BasicFunctiontNodeImpl {

    /** Operator type for MIN. */
    public static final int MIN = 0;
    /** Operator type for MAX. */
    public static final int MAX = 1;
    public static final int SUM = 2;
    public static final int MEAN = 3;

    /**
     * One of MIN, MAX, SUM or MEAN (0 to 3); the constructor rejects any other code, so the switch
     * defaults are not reached on a constructed node.
     */
    private int         operatorType;

    public CommonFunction(NodeFactory nodeFactory, final String nodeType,final int operatorType) {
        super(nodeFactory, nodeType);
        this.children = new ArrayList();
        this.operatorType = operatorType;

        // The code is stored before this range check, but an out-of-range value such as 4 throws
        // before the constructor returns.
        if (operatorType < MIN || operatorType > MEAN) {
            throw new CommonCoreUncheckedException("Unsupported Node type :'"
            + nodeType + "' operatorType = " + operatorType);
        }
    }

    public boolean isOperator() {
        return true;
    }

    /**
     * Returns op1 whenever either operand is NaN, so a NaN accumulator stays NaN and a NaN operand
     * is ignored; on a tie op1 is kept.
     */
    public static double doMin
        (final double op1, final double op2, final double epsilon) {
        if (Double.isNaN(op1)) {
            // these functions are NaN tolerant).
            return op1;
        }
        // A NaN second operand leaves the first as the result, e.g. doMin(3.0, NaN, e) gives 3.0.
        if (Double.isNaN(op2)) {
            return op1;
        }
        if (op1 > op2) {
            return op2;
        } else {
            return op1;
        }
    }

    /**
     * Mirrors doMin with the comparison reversed; e.g. doMax(2.0, 5.0, e) gives 5.0 and doMax(2.0,
     * NaN, e) gives 2.0.
     */
    public static double doMax
        (final double op1, final double op2, final double epsilon) {
        if (Double.isNaN(op1)) {
            // these functions are NaN tolerant).
            return op1;
        }
        if (Double.isNaN(op2)) {
            return op1;
        }
        if (op1 < op2) {
            return op2;
        } else {
            return op1;
        }
    }

    public static double doSum
        (final double op1, final double op2, final double epsilon) {
        return ArithmeticOperator.doAdd(op1, op2, epsilon);
    }

    public static double doMean
        (final double sum, final int nbValue, final double epsilon) {
        // A zero or negative count yields NaN instead of dividing, so MEAN over no children
        // returns NaN.
        if (nbValue <= 0) {
            return Double.NaN;
        }
        // Multiplying by 1.0 widens the count to double; e.g. sum 9.0 over 3 values calls
        // doDiv(9.0, 3.0, epsilon).
        return ArithmeticOperator.doDiv(sum, 1.0 * nbValue, epsilon);
    }


    @Override
    public Object getSimulatedValue(final ReferenceResolver refResolver, final ParameterResolver paramResolver, final DataGenerator generator) {
        if (log.isDebugEnabled()) {
            log.debug ("Start " + ((generator == null) ? "Evaluation" : "Simulation")
                           + StringUtil.printString(" of CommonFunction" , getNodeType()));
        }
        double value = 0.0;
        // Seeds the accumulator so the first child always replaces it: MIN starts at
        // Double.MAX_VALUE, MAX at -Double.MAX_VALUE, SUM and MEAN at 0. With no children, MIN
        // returns Double.MAX_VALUE and SUM returns 0.0.
        switch (operatorType) {
            default: value = 0.0; break;
            case MIN: value = Double.MAX_VALUE; break;
            case MAX: value = - Double.MAX_VALUE; break;
        }
        // Read once and passed to every helper call in the loop.
        double epsilon = nodeFactory.getEpsilon();

        int nbChildren = this.children.size();
        for (int i = 0; i < nbChildren; i++) {
            FunctionNode child = (FunctionNode) this.children.get(i);
            Object childValue;
            // A null generator means plain evaluation; otherwise the generator is passed down so
            // children simulate too.
            if (generator == null) {
                childValue = child.getValue(refResolver, paramResolver);
            } else {
                childValue = child.getSimulatedValue(refResolver, paramResolver, generator);
            }
            double currentValue = NumberConverter.getDouble(childValue);
            // One NaN child ends the loop at once and the remaining children are not evaluated;
            // e.g. MIN(1, NaN, 3) gives NaN even though doMin alone would keep 1.
            if (Double.isNaN(currentValue)) {
                if (log.isDebugEnabled()) {
                    log.debug ("End " + ((generator == null) ? "Evaluation" : "Simulation")
                               + StringUtil.printString(" of CommonFunction" , getNodeType())
                               + "Value is not a Number");
                }
                return new Double(Double.NaN);
            }
            switch (operatorType) {
                case MIN: value = doMin(value, currentValue, epsilon); break;
                case MAX: value = doMax(value, currentValue, epsilon); break;
                case SUM: value = doSum(value, currentValue, epsilon); break;
                // MEAN accumulates like SUM; the division happens once after the loop.
                case MEAN: value = doSum(value, currentValue, epsilon); break;

                default: break;
            }
        }
        // Divides by every child counted, e.g. children 2, 4 and 9 give sum 15 and mean 5.
        if (operatorType == MEAN) {
            value = doMean(value, nbChildren, epsilon);
        }

        Double retValue = new Double(value);
        if (log.isDebugEnabled()) {
            log.debug ("End " + ((generator == null) ? "Evaluation" : "Simulation")
                       + StringUtil.printString(" of CommonFunction" , getNodeType())
                       + StringUtil.printString("Value" , retValue));
        }

        return retValue;
    }

    public Object getValue(final ReferenceResolver refResolver, final ParameterResolver paramResolver) {
        return getSimulatedValue(refResolver, paramResolver, null);
    }



    public String getFormula() {
        String formule = "";
        // A null child list yields an empty string rather than ' NAME()'.
        if (this.children == null) {
            return formule;
        }
        switch (operatorType) {
            case MIN: formule += " MIN("; break;
            case MAX: formule += " MAX("; break;
            case SUM: formule += " SUM("; break;
            case MEAN: formule += " MEAN("; break;

            default : formule += " ???(";break;
        }
        for (int i = 0; i < this.children.size(); i++) {
            if (i > 0) {
                formule += ", ";
            }
            FunctionNode node = (FunctionNode) this.children.get(i);
            // A null child is written as a placeholder, e.g. ' MAX(x, '<null>')' where x is the
            // first child's formula.
            if (node == null) {
                formule += "'<null>'";
            } else {
                formule += node.getFormula();
            }
        }
        formule += ")";
            
        return formule;
    }



}
