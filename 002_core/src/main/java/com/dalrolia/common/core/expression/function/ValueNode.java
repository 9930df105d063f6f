package com.dalrolia.common.core.expression.function;

import com.dalrolia.common.core.expression.interfaces.DataGenerator;
import com.dalrolia.common.core.expression.interfaces.NodeFactory;
import com.dalrolia.common.core.expression.interfaces.ReferenceResolver;
import com.dalrolia.common.core.parameter.ParameterResolver;

/**
 * Represents a literal in the expression.
 *
 */
public class ValueNode extends BasicFunctiontNodeImpl {

    /**
     * The literal returned by getValue. It may be null.
     */
    private Object  value = null;

    /**
     * Constructs the node.
     *
     */
    public ValueNode(NodeFactory nodeFactory, final String nodeType) {
        super(nodeFactory, nodeType);
    }

    public void setValue(final Object value) {
        this.value = value;
    }


    public boolean isValue() {
        return true;
    }

    /**
     * Gets the value of this node. Ignores the resolvers.
     * @return the value.
     */
    public Object getValue(final ReferenceResolver refResolver, final ParameterResolver paramResolver) {
        return this.value;
    }


    @Override
    public Object getSimulatedValue(final ReferenceResolver refResolver, final ParameterResolver paramResolver, final DataGenerator generator) {
        // The generator is ignored, so a literal keeps the same value in simulation and
        // evaluation.
        return getValue(refResolver, paramResolver);
    }


    /**
     * Returns the value as a String, using the toString () of the value object.
     * @return value.toString (), or a placeholder when the value is null.
     */
    public String toString () {
        if (value != null) {
            return value.toString();
        } else {
            return "'<null value>'";
        }
    }

    public String getFormula() {
        return toString();
    }

}
