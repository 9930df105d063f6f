package com.dalrolia.common.core.expression.function;

import com.dalrolia.common.core.expression.interfaces.DataGenerator;
import com.dalrolia.common.core.expression.interfaces.FunctionNode;
import com.dalrolia.common.core.expression.interfaces.NodeFactory;
import com.dalrolia.common.core.expression.interfaces.ReferenceResolver;
import com.dalrolia.common.core.parameter.ParameterResolver;
import com.dalrolia.common.core.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class is responsible of the computation of the result for a succession of functions.
 */
public class BasicFunction extends BasicFunctiontNodeImpl {
    
    /**
     * These default to empty, but the factory passes attribute values through the setters, and
     * those may be null.
     */
    private String id = "";
    private String name = "";
    
    /**
     * Root function, built with its own factory and the FunctionMain node type.
     */
    public BasicFunction() {
        this(new BasicNodeFactory(), "FunctionMain");
    }
    
    public BasicFunction(NodeFactory nodeFactory, String nodeType) {
        super(nodeFactory, nodeType);
        children = new ArrayList();
    }
    
    /**
     * @param name sets the name of the function.
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * @return the name.
     */
    public String getName() {
        return name;
    }
    
    /**
     * @return the id.
     */
    public String getId() {
        return id;
    }
    
    /**
     * @param id sets the id to the function.
     */
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * Résolution des dépendances de la fonction par l'appel récursif sur les fonctions.
     * @param refResolver the refResolver.
     * @param paramResolver the ParameterResolver.
     * @return the value of the function.
     */
    public Object getValue( ReferenceResolver refResolver,
    ParameterResolver paramResolver ) {
        return getSimulatedValue( refResolver, paramResolver, null );
    }
    
    /**
     * The result shape depends on the child count. No children give null, one gives that child's
     * value unwrapped, and more give an Object[] in child order. A non-null generator is passed
     * down to every child.
     */
    public Object getSimulatedValue( ReferenceResolver refResolver,
    ParameterResolver paramResolver,  DataGenerator generator ) {
        if(log.isDebugEnabled()) {
            log.debug("Start "
            + ( generator == null ? "Evaluation" : "Simulation")
            + StringUtil.printString(" of function", getId()));
        }
        Object value;
        int nbChildren = children.size();
        switch(nbChildren) {
            case 0 :
                if(log.isDebugEnabled()) {
                    log.debug("Start "
                    + ( generator == null ? "Evaluation" : "Simulation")
                    + StringUtil.printString(" of function", getId()) + "null Value"
                    );
                }
                return null;
            case 1 :
            {
                FunctionNode child = (FunctionNode) children.get(0);
                if(generator != null) {
                    value = child.getSimulatedValue(refResolver, paramResolver, generator);
                } else {
                    value = child.getValue(refResolver, paramResolver);
                }
                
                if(log.isDebugEnabled()) {
                    log.debug("End "
                    + ( generator == null ? "Evaluation" : "Simulation")
                    + StringUtil.printString(" of function", getId())
                    + StringUtil.printString("Value", value));
                }
                return value;
            }
            default :
            {
                value = new Object[nbChildren];
                for( int i=0; i<children.size(); i++) {
                    FunctionNode child = (FunctionNode) children.get(i);
                    if(generator != null) {
                        ((Object[])value)[i] = child.getSimulatedValue(refResolver, paramResolver, generator);
                    } else {
                        ((Object[])value)[i] = child.getValue(refResolver, paramResolver);
                    }
                }
                
                if(log.isDebugEnabled()) {
                    log.debug("End "
                    + ( generator == null ? "Evaluation" : "Simulation")
                    + StringUtil.printString(" of function", getId())
                    + StringUtil.printString("ArrayValue", (Object[]) value));
                }
                return (Object[]) value;
            }
        }
    }
    
    public String getSimulatedValue(double min, double max) {
        return getSimulatedValue(null, min, max);
    }
    
    /**
     * A new generator is made on each call, so values are drawn in [min, max), and no parameter
     * resolver is supplied. A null result is shown as '<null>'. An array result is rendered element
     * by element.
     */
    public String getSimulatedValue(ReferenceResolver refResolver, double min, double max) {
        DataGenerator generator = new BasicDataGeneratorImpl(min, max);
        Object result = getSimulatedValue(refResolver, null, generator);
        if (result instanceof Object[]) {
            return Arrays.deepToString((Object[]) result);
        }
        return result == null ? "'<null>'" : result.toString();
    }
    
    /**
     * The id is prefixed even when it was set to null from a missing attribute; in that case it
     * prints as "null".
     */
    public String getFormula() {
        return id + " = " + super.getFormula();
    }
    /**
     * @return the formula of the function.
     */
    public String toString() {
        return getFormula();
    }
    
    /**
     * @return The function's representation.
     */
    public String toDebugString() {
        // Uses the base toString (one line per child), because toString in this class returns the
        // formula.
        String str = super.toString();
        str = str + id;
        return str;
    }
    
}
