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
 * The ArithmeticOperator class implements arithmetical operations. the
 * Expression contain only one operator and all Member are in NodeList.<br>
 * Ex : (A + B + C).<br>
 * 
 */
public class ArithmeticOperator extends BasicFunctiontNodeImpl {
    
    /**
     * Operator codes. The constructor accepts only 0 to 3, so these four values are the whole
     * range internalOperator switches on.
     */
    public static final int ADD = 0;
    public static final int SUB = 1;
    public static final int MUL = 2;
    public static final int DIV = 3;
    
    private int operatorType;
    
    /**
     * Constructeur instantiate the operator Node.
     * @param nodeFactory the NodeFactory of this node
     * @param nodeType the type of the operator.
     * @param operatorType the type of the operator.
     */
    public ArithmeticOperator(NodeFactory nodeFactory,
    String nodeType, int operatorType ) {
        super(nodeFactory, nodeType);
        children = new ArrayList();
        
        this.operatorType = operatorType;
        // Only ADD through DIV are accepted. Any other code ends construction with an unchecked
        // exception.
        if( (operatorType < ADD) || (operatorType > DIV) ) {
            throw new CommonCoreUncheckedException("Unsupported Node type :'" + nodeType+ "' operatorType = " + operatorType);
        }
    }
    /**
     * check if the node is a operator.
     * @return this node is a operator.
     */
    public boolean isOperator() {
        return true;
    }
    
    /**
     * A NaN operand is returned as is, before any arithmetic. An operand whose magnitude is at
     * most epsilon is treated as exact zero. With epsilon = Double.MIN_VALUE, MUL of 4.9E-324 and
     * 1E300 gives 0 instead of about 4.9E-24. DIV of 1E-300 by 4.9E-324 gives Infinity instead of
     * about 2E23.
     */
    private static double internalOperator(double d1, double d2, int operatorType, double epsilon) {
        if(Double.isNaN(d1)) {
            return d1;
        }
        if(Double.isNaN(d2)) {
            return d2;
        }
        switch( operatorType ) {
            case ADD:
                return d1 + d2;
            case SUB:
                return d1 - d2;
            case MUL:
                // The near-zero left operand is checked first. So 0 * Infinity still yields NaN,
                // and 0 * -3 yields -0.0.
                if (Math.abs(d1) <= epsilon) {
                    return 0 * d2;
                } else if (Math.abs(d2) <= epsilon) {
                    return d1 * 0;
                } else {
                    return d1 * d2;
                }
            case DIV:
                // The near-zero dividend is checked first, so 0 / 0 yields NaN rather than
                // Infinity. A near-zero divisor alone yields Infinity with the sign of d1.
                if (Math.abs(d1) <= epsilon) {
                    return 0 / d2;
                } else if (Math.abs(d2) <= epsilon) {
                    return d1 / 0;
                } else {
                    return d1 / d2;
                }
            default:
                return Double.NaN;
        }
        
    }
    
    /** Do operator between 2 values.
     * 
     * @param value1 first value
     * @param value2 second value
     * @param operatorType type of the operation. <br>
     * ADD : 0, SUB 1, MUL 2, DIV 3
     * @return result of calculation between value1 and value2.
     */
    public static double doOperator(Object value1, Object value2, int operatorType, double epsilon) {
        // Both values go through NumberConverter.getDouble first. If either conversion yields NaN,
        // the result is NaN.
        double d1 = NumberConverter.getDouble(value1);
        double d2 = NumberConverter.getDouble(value2);
        return internalOperator(d1, d2, operatorType, epsilon);
    }
    
    /** Do add operator between 2 values.
     * 
     * @param value value to Add
     * @param toAdd value to add
     * @return result of calculation.
     */
    public static double doAdd(double value, double toAdd, double epsilon) {
        return internalOperator(value, toAdd, ADD, epsilon);
    }
    
    /** Do subtility operator between 2 values.
     * 
     * @param value value to subtilize
     * @param toSub value to subtilize
     * @return result of calculation.
     */
    public static double doSub(double value, double toSub, double epsilon) {
        return internalOperator(value, toSub, SUB, epsilon);
    }
    
    /** Do multiplication operator between 2 values.
     * 
     * @param value value to multiply
     * @param toMul value to multiply
     * @return result of calculation.
     */
    public static double doMul(double value, double toMul, double epsilon) {
        return internalOperator(value, toMul, MUL, epsilon);
    }
    
    /** Do division operator between 2 values.
     * 
     * @param value value to divide
     * @param toDiv value to divide
     * @return result of calculation.
     */
    public static double doDiv(double value, double toDiv, double epsilon) {
        return internalOperator(value, toDiv, DIV, epsilon);
    }
    
    /**
     * Compute a value for the object in the context of
     * the refResolver and ParameterResolver. this method should be implemented
     * by all implementation of this interface.
     * @param refResolver context to evaluate
     * @param paramResolver context to evaluate paramters
     * @param generator DataGenerator ot create function value.
     * If generator is null, the result is the real
     * Value of the node.
     * @return value compute from this Object.
     */
    public Object getSimulatedValue( ReferenceResolver refResolver,
    ParameterResolver paramResolver, DataGenerator generator) {
        
        if(log.isDebugEnabled()) {
            log.debug("Start "
            + ( generator == null ? "Evaluation" : "Simulation")
            + StringUtil.printString(" of ArithmeticOperator", getNodeType()));
        }
        
        double epsilon = nodeFactory.getEpsilon();
        
        double value;
        // The identity seed (1 for MUL/DIV, 0 otherwise) is returned only when there are no
        // children. The first child replaces it at i == 0.
        switch( operatorType ) {
            case MUL:
            case DIV:
                value = 1.0;
                break;
            case ADD:
            case SUB:
            default:
                value = 0.0;
        }
        for( int i=0; i<children.size(); i++) {
            FunctionNode child = (FunctionNode) children.get(i);
            Object childValue;
            if(generator == null) {
                childValue = child.getValue(refResolver, paramResolver);
            } else {
                childValue = child.getSimulatedValue(refResolver, paramResolver, generator);
            }
            double currentValue = NumberConverter.getDouble(childValue);
            // The first NaN child stops the loop. Later children are not evaluated and the result
            // is NaN.
            if(Double.isNaN(currentValue)) {
                if(log.isDebugEnabled()) {
                    log.debug("End "
                    + ( generator == null ? "Evaluation" : "Simulation")
                    + StringUtil.printString(" of ArithmeticOperator", getNodeType())
                    + StringUtil.printString("op["+i+"]", child.toString())
                    + "Value is not a Number");
                }
                return new Double(Double.NaN);
            }
            
            // Seeding with the first child makes the fold left-associative: children 10, 2, 3 give
            // 5 for SUB and about 1.667 for DIV. A single child is returned unchanged, so a
            // one-child SUB does not negate.
            if(i == 0) {
                value = currentValue;
            } else {
                value = internalOperator(value, currentValue, operatorType, epsilon);
            }
        }
        
        Double retValue = new Double(value);
        if(log.isDebugEnabled()) {
            log.debug("End "
            + ( generator == null ? "Evaluation" : "Simulation")
            + StringUtil.printString(" of ArithmeticOperator", getNodeType())
            + StringUtil.printString("Value", retValue));
        }
        return retValue;
    }
    
    /**
     * Compute a value for the object in the context of
     * the refResolver and ParameterResolver. this method should be implemented
     * by all implementation of this interface.
     * @param refResolver context to evaluate
     * @param paramResolver context to evaluate paramters
     * @return value compute from this Object.
     */
    public Object getValue( ReferenceResolver refResolver,
    ParameterResolver paramResolver ) {
        return getSimulatedValue(refResolver, paramResolver, null);
    }
    
    
    /**
     * create a String that decrase the Node structure.
     * @return expression in String format.
     */
    public String getFormula() {
        String formule="";
        String op="";
        String startOp = "";
        if(children == null) {
            return formule;
        }
        
        switch( operatorType ) {
            case ADD:
                op = " + ";
                break;
            case SUB:
                op = " - ";
                break;
            case MUL:
                op = " * ";
                break;
            case DIV:
                op = " / ";
                break;
            default:
                op = op + " ??n ";
                startOp = " ??1 ";
                break;
        }
        // Parentheses are added only around two or more operands. A single child prints bare.
        if( children.size() > 1) {
            formule = formule + "(";
        }
        for( int i=0; i< children.size(); i++) {
            formule = formule + ( i == 0 ? startOp : op );
            FunctionNode node = (FunctionNode) children.get(i);
            if(node == null) {
                formule = formule + "'<null>'";
            } else {
                formule = formule + node.getFormula();
            }
        }
        if( children.size() > 1) {
            formule = formule + ")";
        }
        return formule;
    }
}
