package com.dalrolia.common.core.expression.function;

import com.dalrolia.common.core.expression.interfaces.DataGenerator;
import com.dalrolia.common.core.expression.interfaces.NodeFactory;
import com.dalrolia.common.core.expression.interfaces.ReferenceResolver;
import com.dalrolia.common.core.parameter.ParameterResolver;

/**
 * Represents a parameter in the expression, resolved through a ParameterResolver.
 *
 */
public class ParameterNode extends BasicFunctiontNodeImpl {

    /**
     * Stays null until setParameter is called, and setParameter rejects null. So toString shows
     * the placeholder only for a node never given a parameter.
     */
    private String  parameter = null;

    /**
     * Constructs the node.
     *
     */
    public ParameterNode(NodeFactory nodeFactory, final String nodeType) {
        super(nodeFactory, nodeType);
    }

    public void setParameter(String parameter) {
        if (parameter == null) {
            throw new IllegalArgumentException("Invalid null parameter");
        }
        this.parameter = parameter;
    }



    public boolean isValue() {
        return true;
    }

    /**
     * Gets the value of this node: the resolved parameter, or the parameter itself
     * when there is no resolver.
     * @return the value.
     */
    public Object getValue(final ReferenceResolver refResolver, final ParameterResolver paramResolver) {
        if (paramResolver != null) {
            // The resolver is asked for the parameter's value. Without a resolver, the parameter
            // text itself is the value.
            return paramResolver.getResolvedValue(parameter);
        }
        return parameter;
    }


    @Override
    public Object getSimulatedValue(final ReferenceResolver refResolver, final ParameterResolver paramResolver, final DataGenerator generator) {
        // The generator is ignored, so simulation resolves parameters exactly like evaluation.
        return getValue(refResolver, paramResolver);
    }


    /**
     * Returns the parameter.
     * @return the parameter, or a placeholder when it is not set.
     */
    public String toString() {
        if (parameter != null) {
            return parameter;
        } else {
            return "'<null parameter>'";
        }
    }

    public String getFormula() {
        return toString();
    }

}
