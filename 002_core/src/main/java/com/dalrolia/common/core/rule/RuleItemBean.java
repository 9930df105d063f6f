package com.dalrolia.common.core.rule;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Data structure for the items (catcher, decision, command, ...) of a Rule 
 */
public class RuleItemBean implements Serializable {

	/**
	 * Changing this stops earlier serialized RuleItemBean instances from being deserialized.
	 */
	private static final long serialVersionUID = -6991609527459183263L;
	
	/**
	 * The internal id of the rule item 
	 */
	private long internalId = RuleSymbols.UNDEFINED_INTERNAL_ID;

	/**
	 * The parent rule item id of this rule item. 
	 * is UNDEFINED_INTERNAL_ID if there is no parent (first item of the rule)
	 * The parent id is used to build complex structure such as 'rule sequence' or association of 'several commands to a decision'
	 * The graphic relation between the item and its parent is described in the "parentLinkType" property
	 * <ul>
	 *     <li>'Execute'        = Execute item without any control condition</li>
	 *     <li>'ExecuteIfTrue'  = Execute item only if the control value of the parent is True</li>
	 *     <li>'ExecuteIfFalse' = Execute item only if the control value of the parent is False</li>
	 * </ul>
	 */
	private long parentId = RuleSymbols.UNDEFINED_INTERNAL_ID;
	
	/**
	 * The rule id of the rule. 
	 */
	private long ruleId = RuleSymbols.UNDEFINED_INTERNAL_ID;

	/**
	 * The designer id of the rule item. 
	 */
	private String designerId = null;
	
	
	/**
	 * Identifier of a link between an parent item and this item.
	 */
	private String parentLinkType = null;
	
	/**
	 * The type of the item
	 */
	private String type = null;
	
	/**
	 * The name of the item
	 */
	private String name = null;
	
	/**
	 * The description of the rule item
	 */
	private String description = null;
	
	/**
	 * The Map of Extended Parameters
	 */
	private Map<String, Object> extendedParametersMap = null;


	/**
	 * Graphic X position of the rule item inside the graphic Area in Ruleserver 
	 */
	private long x = -1;
	
	/**
	 * Graphic Y position of the rule item inside the graphic Area in Ruleserver 
	 */
	private long y = -1;

	/**
	 * Default Constructor of RuleItemBean
	 */
	public RuleItemBean()  {
		// Ids stay at UNDEFINED_INTERNAL_ID (-1), x and y at -1, and the strings at null.
		super();
		// Every constructor chains here and no setter replaces the map, so it is never null.
		this.extendedParametersMap = new HashMap<String, Object>();
	}
	
	/**
	 * Constructor of RuleItemBean
	 * 
	 * @param ruleItemType
	 */
	public RuleItemBean(String ruleItemType)
	{
		this();
		this.type = ruleItemType;
	}

	/**
	 * Constructor of RuleItemBean
	 * 
	 * @param itemType
	 * @param designerId
	 * @param internalId
	 * @param ruleId
	 * @param name
	 * @param description
	 * @param x
	 * @param y
	 * @param parentId
	 * @param parentLinkType
	 */
	public RuleItemBean(
			String itemType,
			String designerId,
			long internalId,
			long ruleId,
			String name,
			String description,
			long x,
			long y,
			long parentId,
			String parentLinkType
	) {
		// Goes through the type constructor so the extended parameter map exists first.
		this(itemType);
		
		this.designerId = designerId;
		this.internalId = internalId;
		this.ruleId = ruleId;
		this.name = name;
		// A null description or parentLinkType becomes an empty string only in this constructor.
		// The setters and other constructors leave null as it is.
		this.description = description!=null?description:"";
		this.x = x;
		this.y = y;
		this.parentId = parentId;
		this.parentLinkType = parentLinkType!=null?parentLinkType:"";
	}

	/**
	 * Get the value of the description
	 * 
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Get the value of the extendedParametersMap
	 * 
	 * @return extendedParametersMap
	 */
	public Map<String, Object> getExtendedParametersMap() {
		// Returns the stored map itself, so adding to it adds extended parameters to this item.
		return extendedParametersMap;
	}

	/**
	 * Get the value of an extended Parameter
	 * 
	 * @return value of the parameter
	 */
	public Object getExtendedParameter(String parameterName) {
		// Returns null both when the name is absent and when it maps to null.
		return this.extendedParametersMap.get(parameterName);
	}

	/**
	 * Get the value of the internalId
	 * 
	 * @return internalId
	 */
	public long getInternalId() {
		return internalId;
	}

	/**
	 * Get the value of the name
	 * 
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the value of the designerId
	 * 
	 * @return designerId
	 */
	public String getDesignerId() {
		return designerId;
	}

	/**
	 * Get the value of the parentId
	 * 
	 * @return parentId
	 */
	public long getParentId() {
		return parentId;
	}

	/**
	 * Get the value of the parentLinkType
	 * 
	 * @return parentLinkType
	 */
	public String getParentLinkType() {
		return parentLinkType;
	}

	/**
	 * Get the value of the ruleId
	 * 
	 * @return ruleId
	 */
	public long getRuleId() {
		return ruleId;
	}

	/**
	 * Get the value of the type
	 * 
	 * @return type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Get the value of the x
	 * 
	 * @return x
	 */
	public long getX() {
		return x;
	}

	/**
	 * Get the value of the y
	 * 
	 * @return y
	 */
	public long getY() {
		return y;
	}
	/**
	 * Set the value of the description
	 * 
	 * @param description value of the description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Set the value of the internalId
	 * 
	 * @param internalId value of the internalId
	 */
	public void setInternalId(long internalId) {
		this.internalId = internalId;
	}

	/**
	 * Set the value of the name
	 * 
	 * @param name value of the name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Set the value of the parentId
	 * 
	 * @param parentId value of the parentId
	 */
	public void setParentId(long parentId) {
		// UNDEFINED_INTERNAL_ID marks an item with no parent, which is the first item of the rule.
		this.parentId = parentId;
	}

	public void setDesignerId(String id) {
		this.designerId = id;
	}
	
	/**
	 * Set the value of the parentLinkType
	 * 
	 * @param parentLinkType value of the parentLinkType
	 */
	public void setParentLinkType(String parentLinkType) {
		// Values correspond to the RULE_LINKTYPE_ constants in RuleSymbols. Nothing is checked
		// here.
		this.parentLinkType = parentLinkType;
	}

	/**
	 * Set the value of the ruleId
	 * 
	 * @param ruleId value of the ruleId
	 */
	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
	}

	/**
	 * Set the value of the type
	 * 
	 * @param type value of the type
	 */
	public void setType(String type) {
		// Values correspond to the RULE_ITEM_ constants in RuleSymbols. Nothing is checked here.
		this.type = type;
	}

	/**
	 * Set the value of the x
	 * 
	 * @param x value of the x
	 */
	public void setX(long x) {
		this.x = x;
	}

	/**
	 * Set the value of the y
	 * 
	 * @param y value of the y
	 */
	public void setY(long y) {
		this.y = y;
	}

}
