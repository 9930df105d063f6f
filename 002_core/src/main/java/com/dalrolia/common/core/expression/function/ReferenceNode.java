package com.dalrolia.common.core.expression.function;

import com.dalrolia.common.core.expression.interfaces.DataGenerator;
import com.dalrolia.common.core.expression.interfaces.NodeFactory;
import com.dalrolia.common.core.expression.interfaces.ReferenceResolver;
import com.dalrolia.common.core.parameter.ParameterResolver;

import java.util.Set;

/**
 * Represents a variable (a reference to a value) in the expression.
 *
 */
public class ReferenceNode extends BasicFunctiontNodeImpl {

    /** The name of the variable. */
    protected String id         = "";
    protected String propName   = "";
    protected String containerId = "";


    /**
     * Constructs the node.
     *
     */
    public ReferenceNode(NodeFactory nodeFactory, final String nodeType) {
        super(nodeFactory, nodeType);
    }


    public boolean isReference() {
        return true;
    }

    public String getContainerId() {
        return this.containerId;
    }

    public String getPropName() {
        return this.propName;
    }

    /**
     * Gets the value of this node from the reference resolver.
     * @return the value.
     */
    public Object getValue(final ReferenceResolver refResolver, final ParameterResolver paramResolver) {
        return getSimulatedValue(refResolver, paramResolver, null);
    }
    
    /**
     * The reference resolver takes precedence. The generator supplies data only when there is no
     * resolver, and with neither the value is null.
     */
    public Object getSimulatedValue(final ReferenceResolver refResolver, final ParameterResolver paramResolver, final DataGenerator generator) {
        if (refResolver != null) {
            // The id is the lookup key, and the same string is what getDependencies reports.
            return refResolver.getValue(this.id);
        } else if (generator != null) {
            return generator.nextData();
        }
        return null;
    }



    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }


    /**
     * A built id uses propName and containerId as they are at this call, so set both first. Later
     * changes to them do not update the id. Example: propName "amount" and containerId "C1" give
     * "amount@C1".
     */
    public void setId(String id) {
        // Without an explicit id, it is built as propName@containerId.
        if (id == null) {
            this.id = this.propName + "@" + this.containerId;
        } else {
            this.id = id;
        }
    }


    /**
     * Returns the id of the referenced variable.
     * @return the id.
     */
    public String toString () {

        return id;
    }

    public String getFormula() {
        return id;
    }

    public void getDependencies(final Set dependencies) {
        dependencies.add(this.id);
    }

}
