package com.dalrolia.common.core.expression.function;

import com.dalrolia.common.core.expression.interfaces.DataGenerator;
import com.dalrolia.common.core.expression.interfaces.Dependency;
import com.dalrolia.common.core.expression.interfaces.FunctionNode;
import com.dalrolia.common.core.expression.interfaces.NodeFactory;
import com.dalrolia.common.core.expression.interfaces.ReferenceResolver;
import com.dalrolia.common.core.interfaces.XmlTagElementReadable;
import com.dalrolia.common.core.parameter.ParameterResolver;
import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.xml.XmlDataBinderException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base for expression nodes. children stays null unless a subclass creates the list. With null
 * children, addChild refuses every node, and the string, formula and dependency methods treat the
 * node as childless.
 */
public class BasicFunctiontNodeImpl
implements FunctionNode, Dependency, XmlTagElementReadable {
    
    /**
     * the LOGGER for this class.
     */
    protected static final Log log = LogFactory.getLog(
    BasicFunctiontNodeImpl.class );
    
    protected String nodeType = null;
    protected List children = null;
    protected NodeFactory nodeFactory = null;
    
    public BasicFunctiontNodeImpl( NodeFactory nodeFactory, String nodeType ) {
        this.nodeFactory = nodeFactory;
        this.nodeType = nodeType;
    }
    
    /**
     * check if the node is a value.
     * @return true when this node is a value.
     */
    public boolean isValue() {
        return false;
    }
    
    /**
     * check if the node is a reference.
     * @return this node is a reference.
     */
    public boolean isReference() {
        return false;
    }
    
    /**
     * check if the node is a operator.
     * @return this node is a operator.
     */
    public boolean isOperator() {
        return false;
    }
    
    /**
     * get the type of the node.
     * @return Type of Node.
     */
    public String getNodeType() {
        return nodeType;
    }
    
    /**
     * get the List of children of the node.
     * the children are of FunctionNode type.
     * @return Children
     */
    public List getChildList() {
        return children;
    }
    
    /**
     * Compute a value for the object in the context of
     * the refResolver and ParameterResolver. this method should be implemented
     * by all implementation of this interface.
     * @param refResolver context to evaluate the reference
     * @return value compute from this Object.
     */
    public Object getValue( ReferenceResolver refResolver ) {
        // No parameter resolver is supplied on this path.
        return getValue( refResolver, null );
    }
    /**
     * Compute a value for the object in the context of
     * the refResolver and ParameterResolver. this method should be implemented
     * by all implementation of this interface.
     * @param refResolver context to evaluate the reference
     * @param paramResolver context to evaluate paramters
     * @return value compute from this Object.
     */
    public Object getValue( ReferenceResolver refResolver,
    ParameterResolver paramResolver ) {
        // Fallback for subclasses that do not override this method. It logs an error and yields
        // null rather than throwing.
        log.error( "The FunctionNode  : "
        + StringUtil.printString( "nodeType", getNodeType() )
        + " should implement getValue()!!!" );
        return null;
    }
    
    public Object getSimulatedValue( ReferenceResolver refResolver, DataGenerator generator ) {
        return getSimulatedValue( refResolver, null, generator );
    }
    
    public Object getSimulatedValue( ReferenceResolver refResolver, ParameterResolver paramResolver, DataGenerator generator ) {
        // Without a generator this is plain evaluation. With one, the node's value is replaced by
        // the generator's next data and children are not evaluated; nodes that combine children
        // override this.
        if(generator == null) {
            return getValue( refResolver, paramResolver );
        }
        return generator.nextData();
    }
    
    
    /** Add a child node to the <code>children</code> list.
     * @param node node to add to list
     * @return boolean
     */
    protected boolean addChild( FunctionNode node ) {
        // Null and the node itself are refused with false. Only direct self-reference is blocked,
        // not longer cycles.
        if( node == null ) { return false; }
        if( node == this ) { return false; }
        
        if (children != null) {
            return children.add(node);
        }
        return false;
    }
    
    
    
    /**
     * This method is called everytimes the SAX Parser finds an object.
     * The Object should now how to add the new object in their value.<br>
     * @param parentName the name of the parent xml tag.
     * @param tagName the name of the readed xml tag.
     * @param text The Text of the tag.
     * @param attributes attributes of the XmlTag.
     * @return Object the object to build for this tag.
     */
    public Object readXmlTag(String parentName, String tagName, String text,
    Map<String, String> attributes) {
        // After updating the parent, the factory returns null for leaf-content tags and the parent
        // itself for the function root. addChild drops both, so only newly built nodes become
        // children.
        FunctionNode node = nodeFactory.getNodeInstance(this, parentName, tagName, text, attributes);
        addChild( node );
        return node;
    }
    
    /**
     * This method check if the next xml tag is readable by the object
     * or not. if not, the readed tag should be aource like this :
     * &lt;classNmaePackageName&gt;&lt;Ignored&gt;.<br>
     * this method should analyse the Xml tag name readed and say oui the xml Tag
     * should be build ore readed.
     * @param parentTagName the parent name of the current xml tag.
     * @param tagName the name of the xml tag that we want to know
     * if the object should read it or not.
     * @return boolean check if the xml tagName should be read or ignored.
     */
    public boolean isXmlTagReadable(String parentTagName, String tagName) {
        return nodeFactory.isXmlTagValide(parentTagName, tagName);
    }
    
    /**
     * This method is called when the xml reader build successfuly a Xml Tag.<br>
     * It should be used to test the Xml tag that have been built and
     * notify a observator if existe any Exception or other BuildXerPlus Exception.<br>
     * @param parentName the name of the parent xml tag.
     * @param tagName the name of the readed xml tag.
     * @param subObject the object readed (all object you sen in the ReadXmlTag(String text)).
     */
    public void validateXmlTag(String parentName, String tagName, Object subObject) {
    }
    
    /**
     * This method is called when the xml reader can't build successfuly a Xml Tag.<br>
     * It should be used to notify this problem to the programmer and describe
     * as clearly as possible the exception.<br>
     * @param parentName the name of the parent xml tag.
     * @param tagName the name of the tag with a problem to build in a object.
     * @param subObject the sub object readed while foundind the exception (all object you sen in the ReadXmlTag(String text)).
     * @param exceptionDescription the exception Description reason of the problem.
     * @exception XmlDataBinderException to throw XmlDataBinderException.
     */
    public void unValidateXmlTag(String parentName, String tagName, Object subObject,
    Throwable exceptionDescription) throws XmlDataBinderException {
        // A failed tag always becomes an XmlDataBinderException that keeps the original cause.
        throw new XmlDataBinderException( "Error reading tag " + tagName
        + " in " +StringUtil.printString("object", subObject) ,
        exceptionDescription);
    }
    
    /**
     * create a String that decrase the Node structure.
     * @return expression in String format.
     */
    public String toString() {
        String result = "";
        if(children == null) {
            result = result
            + (getNodeType() == null ? "'<null>'" : getNodeType())
            + ":\n";
            return result;
        }
        
        // Writes one line per child, each prefixed by the node type. A node with an empty list
        // gives an empty string.
        for(int i=0; i<children.size(); i++) {
            Object o = children.get(i);
            result = result
            + (getNodeType() == null ? "'<null>'" : getNodeType())
            + ":"
            + ( o==null ? "'<null>'" : o.toString())
            + "\n" ;
        }
        return result;
    }
    
    /**
     * create a String that decrase the Node structure.
     * @return expression in String format.
     */
    public String getFormula() {
        String formule="";
        if(children == null) {
            return formule;
        }
        // Children are comma-separated, and parenthesised only when there are two or more.
        if( children.size() > 1) {
            formule = formule + "(";
        }
        for( int i=0; i< children.size(); i++) {
            if( i > 0 ) {
                formule = formule + ( ", ");
            }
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
    
    
    public void getDependencies(Set dependencies) {
        if(children == null) {
            return ;
        }
        for(int i=0; i<children.size(); i++) {
            // Every child must implement Dependency, or a ClassCastException results, and a null
            // child fails with NullPointerException. Results are added to the caller's set.
            Dependency dep = (Dependency) children.get(i);
            dep.getDependencies(dependencies);
        }
    }
}
