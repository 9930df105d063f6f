/*
 * Builds expression nodes while an XML function definition is read: BasicFunctiontNodeImpl asks
 * isXmlTagValide whether a parent/child tag pair is known, then its readXmlTag calls
 * getNodeInstance and adds the returned node as a child. The xmlTags table maps each pair, keyed
 * by makeKey, to a node type, and getNodeInstance dispatches on that type either to create a new
 * node or to write tag text or attributes into the parent. Methods that only fill in the parent
 * return null or the parent itself, and addChild drops both, so such tags add no child. The
 * factory also supplies the epsilon that ArithmeticOperator uses to treat tiny operands as zero.
 */
package com.dalrolia.common.core.expression.function;

import com.dalrolia.common.core.expression.interfaces.FunctionNode;
import com.dalrolia.common.core.expression.interfaces.NodeFactory;

import java.util.HashMap;
import java.util.Map;

public class BasicNodeFactory
implements NodeFactory {
    
    public static final String NODE_FUNCTION_MAIN = "FunctionMain";
    public static final String NODE_FUNCTION = "Function";
    public static final String NODE_REFERENCE = "Reference";
    public static final String NODE_OPERATOR = "Operator";
    public static final String NODE_VALUE = "Value";
    public static final String NODE_PARAMETER = "Parameter";
    
    public static final String NODE_DATASOURCE = "DataSource";
    public static final String NODE_PROPERTY_NAME = "PropName";
    public static final String NODE_PARAMETER_VALUE = "ParameterValue";
    public static final String NODE_CONSTANTE = "Constante";
    
    public static final String ADD = "ADD";
    public static final String SUB = "SUB";
    public static final String MUL = "MUL";
    public static final String DIV = "DIV";
    
    public static final String MIN = "MIN";
    public static final String MAX = "MAX";
    public static final String SUM = "SUM";
    public static final String MEAN = "MEAN";
    
    /**
     * Static, so shared by every factory; Double.MIN_VALUE is the smallest positive double, so
     * ArithmeticOperator's abs <= epsilon test in MUL and DIV matches only zero and plus or minus
     * that one value.
     */
    private static double epsilon = Double.MIN_VALUE;
    
    /**
     * Lookup from a makeKey pair to one of the NODE_ constants; filled once in the constructor and
     * only read afterwards.
     */
    private Map<String, String> xmlTags = null;
    
    public BasicNodeFactory() {
        xmlTags = new HashMap();
        
        // Maps each "parent-child" xml tag pair to the node type it builds.
        xmlTags.put( makeKey("", "Function"), NODE_FUNCTION_MAIN );
        // CriteriaFunction also maps to FunctionMain, but under a non-empty parent name, so
        // getNodeInstance returns the parent node itself instead of a new node.
        xmlTags.put( makeKey("Function", "CriteriaFunction"), NODE_FUNCTION_MAIN );
        xmlTags.put( makeKey("CriteriaFunction", "LogicalNodeFunction"), NODE_OPERATOR );
        xmlTags.put( makeKey("CriteriaFunction", "Function"), NODE_FUNCTION );
        xmlTags.put( makeKey("CriteriaFunction", "FunctionLeaf"), NODE_REFERENCE );
        xmlTags.put( makeKey("CriteriaFunction", "FunctionCstLeaf"), NODE_VALUE );
        xmlTags.put( makeKey("CriteriaFunction", "FunctionParameterLeaf"), NODE_PARAMETER );
        
        // Operator tags may nest inside operator tags, so arithmetic and aggregate nodes form a
        // tree of any depth.
        xmlTags.put( makeKey("LogicalNodeFunction", "LogicalNodeFunction"), NODE_OPERATOR  );
        xmlTags.put( makeKey("LogicalNodeFunction", "FunctionLeaf"), NODE_REFERENCE );
        xmlTags.put( makeKey("LogicalNodeFunction", "FunctionCstLeaf"), NODE_VALUE );
        xmlTags.put( makeKey("LogicalNodeFunction", "Function"), NODE_FUNCTION );
        xmlTags.put( makeKey("LogicalNodeFunction", "FunctionParameterLeaf"), NODE_PARAMETER );
        
        // These detail tags build no node of their own; they only set fields on the reference,
        // constant or parameter node that encloses them.
        xmlTags.put( makeKey("FunctionLeaf", "DataSource"), NODE_DATASOURCE);
        xmlTags.put( makeKey("FunctionLeaf", "fieldDescriptor"), NODE_PROPERTY_NAME);
        xmlTags.put( makeKey("FunctionCstLeaf", "valueString"), NODE_CONSTANTE);
        xmlTags.put( makeKey("FunctionParameterLeaf", "parameter"), NODE_PARAMETER_VALUE);
    }
    
    /**
     * Joins with a hyphen: ("CriteriaFunction", "Function") gives "CriteriaFunction-Function" and
     * the root ("", "Function") gives "-Function".
     */
    public String makeKey(String parentTagName, String xmlTagName) {
        return parentTagName + "-" + xmlTagName;
    }
    /** 
     * Returns the min double of epssilon value ( Not 0.0)
     *
     * @return min value of double.
     */
    public double getEpsilon() {
        return epsilon;
    }
    
    public boolean isXmlTagValide(String parentTagName, String tagName) {
        // Only pairs registered in the constructor are readable, matched by exact, case-sensitive
        // key.
        return xmlTags.containsKey( makeKey(parentTagName, tagName) );
    }
    
    public FunctionNode getNodeInstance(Object parentObject, String parentTagName, String tagName, String text, Map<String, String> attributes) {
        // Every branch below returns the parent, fills it in, or builds a node to go under it, so
        // a parent that is not a FunctionNode is rejected.
        if(!(parentObject instanceof FunctionNode)) {
            throw new IllegalArgumentException("Bad function Object " + parentObject.getClass());
        }
        
        FunctionNode fNode = (FunctionNode) parentObject;
        // Callers are expected to have passed this pair through isXmlTagValide first, since the
        // chain below calls equals on the looked-up type.
        String nodeType = xmlTags.get( makeKey(parentTagName, tagName) );
        
        if(nodeType.equals(NODE_FUNCTION_MAIN)) {
            // An empty parent name marks the root tag, whose id and name attributes go onto the
            // parent BasicFunction.
            if(parentTagName == "") {
                return getFunctionMainAttributes(parentObject, attributes);
            } else {
                // Returning the parent makes addChild reject it (node == this), so the nested
                // CriteriaFunction adds no extra level to the tree.
                return fNode;
            }
        } else if ( nodeType.equals(NODE_FUNCTION) ) {
            return getFunctionInstance(attributes);
        } else if ( nodeType.equals(NODE_REFERENCE) ) {
            return new ReferenceNode(this, NODE_REFERENCE);
        } else if ( nodeType.equals(NODE_OPERATOR) ) {
            return getOperatorInstance(attributes);
        } else if ( nodeType.equals(NODE_VALUE) ) {
            return new ValueNode(this, NODE_VALUE);
        } else if ( nodeType.equals(NODE_PARAMETER) ) {
            return new ParameterNode(this, NODE_PARAMETER);
        } else if ( nodeType.equals(NODE_DATASOURCE) ) {
            // The four branches from here on only write into the parent and return null, which
            // addChild ignores.
            return getDataSourceID( parentObject, attributes );
        } else if ( nodeType.equals(NODE_PROPERTY_NAME) ) {
            return getPropertyName( parentObject, text );
        } else if ( nodeType.equals(NODE_CONSTANTE) ) {
            return getContanteAttribute( parentObject, text );
        } else if ( nodeType.equals(NODE_PARAMETER_VALUE) ) {
            return getParameterAttribute ( parentObject, text );
        } else {
            return null;
        }
    }
    
    public FunctionNode getOperatorInstance(Map<String, String> attributes) {
        // The operator name is matched case-insensitively: "add" or "ADD" builds an
        // ArithmeticOperator of type ArithmeticOperator.ADD, MIN, MAX, SUM and MEAN build
        // CommonFunction nodes, and a missing or unknown name returns null, so no child is added.
        String nodeType = attributes.get("operator");
        if(nodeType == null) {
            return null;
        }
        if ( nodeType.equalsIgnoreCase(BasicNodeFactory.ADD) ) {
            return new ArithmeticOperator(this, BasicNodeFactory.ADD, ArithmeticOperator.ADD);
        } else if ( nodeType.equalsIgnoreCase(BasicNodeFactory.SUB) ) {
            return new ArithmeticOperator(this, BasicNodeFactory.SUB, ArithmeticOperator.SUB);
        } else if ( nodeType.equalsIgnoreCase(BasicNodeFactory.MUL) ) {
            return new ArithmeticOperator(this, BasicNodeFactory.MUL, ArithmeticOperator.MUL);
        } else if ( nodeType.equalsIgnoreCase(BasicNodeFactory.DIV) ) {
            return new ArithmeticOperator(this, BasicNodeFactory.DIV, ArithmeticOperator.DIV);
        } else if ( nodeType.equalsIgnoreCase(BasicNodeFactory.MIN) ) {
            return new CommonFunction(this, BasicNodeFactory.MIN, CommonFunction.MIN);
        } else if ( nodeType.equalsIgnoreCase(BasicNodeFactory.MAX) ) {
            return new CommonFunction(this, BasicNodeFactory.MAX, CommonFunction.MAX);
        } else if ( nodeType.equalsIgnoreCase(BasicNodeFactory.SUM) ) {
            return new CommonFunction(this, BasicNodeFactory.SUM, CommonFunction.SUM);
        } else if ( nodeType.equalsIgnoreCase(BasicNodeFactory.MEAN) ) {
            return new CommonFunction(this, BasicNodeFactory.MEAN, CommonFunction.MEAN);
        } else {
            return null;
        }
    }
    
    /**
     *
     * Set the Data Source value.
     *
     * @return Object null
     **/
    public FunctionNode getDataSourceID(Object parentObject, Map<String, String> attributes) {
        if (parentObject instanceof ReferenceNode) {
            ReferenceNode referenceNode = ( ReferenceNode ) parentObject ;
            // The id is rebuilt whenever either half arrives, so once both DataSource and
            // fieldDescriptor have been read it is propName@containerId in either order, e.g.
            // "amount@src1".
            referenceNode.setContainerId(attributes.get("id"));
            referenceNode.setId(referenceNode.getPropName() + "@" + referenceNode.getContainerId());
        }
        return null;
    }
    
    /**
     *
     * Set the property Name.
     *
     * @return Object null
     **/
    public FunctionNode getPropertyName(Object parentObject, String text) {
        if (parentObject instanceof ReferenceNode) {
            ReferenceNode referenceNode = ( ReferenceNode ) parentObject ;
            // Sets the property half of the reference id; getDataSourceID composes the id the same
            // way.
            referenceNode.setPropName(text);
            referenceNode.setId(referenceNode.getPropName() + "@"
            + referenceNode.getContainerId());
        }
        
        return null ;
    }
    
    /**
     *
     * Set the Constante value.
     *
     * @return Object null
     **/
    public FunctionNode getContanteAttribute(Object parentObject, String text) {
        if (parentObject instanceof ValueNode) {
            ValueNode valueNode = ( ValueNode ) parentObject;
            // The constant is stored as the raw tag text, with no conversion here; a parent of
            // another type is left untouched.
            valueNode.setValue( text );
        }
        
        return null;
    }
    
    /**
     * Set the Parameter Value.
     * @return Object null
     **/
    public FunctionNode getParameterAttribute(Object parentObject, String text) {
        if (parentObject instanceof ParameterNode) {
            ParameterNode parameterNode = ( ParameterNode ) parentObject ;
            // Stores the tag text as the node's parameter; a parent of another type is left
            // untouched and null is still returned.
            parameterNode.setParameter(text);
        }
        
        return null;
    }
    
    /**
     * get ID form tag FunctionMain.
     * 
     * @return Object
     */
    public FunctionNode getFunctionMainAttributes(Object parentObject, Map<String, String> attributes) {
        // Only a BasicFunction root takes the id and name; a missing id attribute leaves id null,
        // which BasicFunction.getFormula then prints as "null".
        if (parentObject instanceof BasicFunction) {
            BasicFunction f = (BasicFunction) parentObject;
            f.setId(attributes.get("id"));
            f.setName(attributes.get("name"));
            return f;
        } else {
            return null;
        }
    }
    
    /**
     * get the id from tag Function.
     * @return Object BasicFunction
     */
    public FunctionNode getFunctionInstance(Map<String, String> attributes) {
        // Nested functions get node type Function rather than FunctionMain and start with an empty
        // child list, so later tags can be added under them.
        BasicFunction f = new BasicFunction(this, NODE_FUNCTION);
        f.setId(attributes.get("id"));
        f.setName(attributes.get("name"));
        return f;
    }
}
