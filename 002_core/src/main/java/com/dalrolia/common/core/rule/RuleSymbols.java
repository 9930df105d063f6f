/*
 * Holds the shared constants of the rule code as public static final fields: XML tag and attribute
 * names, item type and link type labels, table, field and sequence names, help entry fields,
 * tracking labels and cron keys. The class has no state and no methods. These are compile-time
 * constants, so a class that uses them takes a copy of the value when it is compiled. After any
 * value here changes, those classes must be rebuilt too.
 */
package com.dalrolia.common.core.rule;

/**
 * Symbols used in the Rule management. 
 */
public class RuleSymbols {
	
	/**
	 * Definition of "Undefined" Internal Id 
	 */
	public static final long UNDEFINED_INTERNAL_ID = -1;


	/**
	 * XML Tag to describe a Rule
	 */
	public static final String XML_TAG_RULE = "Rule";
	/**
	 * XML tag names are case-sensitive, so "RuleItem" and "ruleitem" are different tags.
	 */
	public static final String XML_TAG_RULE_STRUCTURE = "RuleStructure";
	public static final String XML_TAG_RULE_ITEM = "RuleItem";
	public static final String XML_TAG_RULE_PARAMETER = "RuleParameter";
	

	/**
	 * XML Attribute to describe an Rule item
	 */
	public static final String XML_ATTR_ID = "id";
	public static final String XML_ATTR_NAME = "name";
	public static final String XML_ATTR_ACTIVATED = "activated";
	/**
	 * The graphic position attributes are the upper-case letters X and Y, unlike the lower-case
	 * id, name and activated.
	 */
	public static final String XML_ATTR_GRAPHIC_X = "X";
	public static final String XML_ATTR_GRAPHIC_Y = "Y";
	

	/**
	 * Symbols to identified Rule item types
	 */
	public static final String RULE_ITEM_CATCHER         = "RuleItemCatcher";
	public static final String RULE_ITEM_DECISION        = "RuleItemDecision";
	public static final String RULE_ITEM_INIT            = "RuleItemInit";
	public static final String RULE_ITEM_COMMAND         = "RuleItemCommand";
	public static final String RULE_ITEM_COMMAND_ERROR   = "RuleItemCommandError";
	public static final String RULE_ITEM_TIMER           = "RuleItemTimer";

	/**
	 * Symbols to identified Link between items of a Rule
	 */
	public static final String RULE_LINKTYPE_EXECUTE_ALWAYS = "Execute";
	/**
	 * RuleItemBean's full constructor turns a null parentLinkType into an empty string, and that
	 * string equals none of these five labels.
	 */
	public static final String RULE_LINKTYPE_EXECUTE_IF_TRUE = "ExecuteIfTrue";
	public static final String RULE_LINKTYPE_EXECUTE_IF_FALSE = "ExecuteIfFalse";
	public static final String RULE_LINKTYPE_EXECUTE_ON_TIMER = "ExecuteOnTimer";
	public static final String RULE_LINKTYPE_EXECUTE_ON_ERROR = "ExecuteOnError";
	
	
	/**
	 * Rule_fieldId, RuleItem_fieldRuleId and RuleCmd_fieldRuleId all hold "RuleId", so the three
	 * groups share that name.
	 */
	public static final String Rule_tableIdentifier = "Rulelist";
	public static final String Rule_fieldId = "RuleId";
	/**
	 * Sequence names carry a leading C and differ from the field beside them, such as CRuleId next
	 * to RuleId.
	 */
	public static final String Rule_sequenceRuleId = "CRuleId";
	public static final String Rule_fieldName = "Name";
	public static final String Rule_fieldDescription = "Description";
	public static final String Rule_fieldIsActive = "IsActive";

	public static final String RuleItem_tableIdentifier = "RuleItem";
	public static final String RuleItem_fieldItemId = "RuleItemId";
	public static final String RuleItem_sequenceRuleItemId = "CRuleItemId";
	public static final String RuleItem_fieldRuleId = "RuleId";
	public static final String RuleItem_fieldItemType = "ItemType";
	/**
	 * Name and Description repeat the values of Rule_fieldName and Rule_fieldDescription.
	 */
	public static final String RuleItem_fieldName = "Name";
	public static final String RuleItem_fieldDescription = "Description";
	public static final String RuleItem_fieldGraphicX = "GraphicX";
	public static final String RuleItem_fieldGraphicY = "GraphicY";
	public static final String RuleItem_fieldParentId = "ParentId";
	public static final String RuleItem_fieldParentLinkType = "ParentLinkType";

	public static final String RuleCmd_tableIdentifier = "RuleCmd";
	public static final String RuleCmd_fieldCommandId = "CommandId";
	public static final String RuleCmd_sequenceCommandId = "CCmdId";
	public static final String RuleCmd_fieldRuleId = "RuleId";
	public static final String RuleCmd_fieldCommand = "Command";
	public static final String RuleCmd_fieldGroupId = "GroupId";
	public static final String RuleCmd_fieldCommandOrder = "CommandOrder";

	public static final String RuleCatcher_fieldObjectId = "ObjectId";
	/**
	 * RuleCatcher_fieldObjectFilter, RuleControler_fieldControlCmd and RuleTimer_fieldTimerCmd are
	 * separate constants with the same value "ItemCmd". Changing one leaves the others unchanged.
	 */
	public static final String RuleCatcher_fieldObjectFilter = "ItemCmd";
	public static final String RuleCatcher_fieldObjectPublicName = "ObjectPublicName";

	public static final String RuleControler_fieldControlOperator = "ControlOperator";
	public static final String RuleControler_fieldControlValue = "ControlValue";
	public static final String RuleControler_fieldNumericControlValue = "NumericControlValue";
	public static final String RuleControler_fieldControlCmd = "ItemCmd";

	public static final String RuleTimer_fieldTimerCmd = "ItemCmd";
	
	/**
	 * HelpDescription_Field has the same value as Rule_fieldDescription. The value of
	 * HelpExemple_Field is spelled Exemple, so a key written as Example will not match it.
	 */
	public static final String HelpFunction_Field = "Function";
	public static final String HelpArgument_Field = "Argument";
	public static final String HelpDescription_Field = "Description";
	public static final String HelpExemple_Field = "Exemple";
	public static final String HelpNote_Field = "Note";
	public static final String HelpGroup_Field = "Group";
	public static final String HelpArgMin_Field = "MinArgCount";
	public static final String HelpArgMax_Field = "MaxArgCount";
	
	
	
	
	
	/**
	 * Symbols for Tracking system
	 */
	public static final String LOG_CREATE = "Create";
	public static final String LOG_MODIFY = "Modify";
	public static final String LOG_RENAME = "Rename";
	public static final String LOG_DELETE = "Delete";
	/**
	 * LOG_OBJECT_RULE and LOG_OBJECT_ITEM have the same values as XML_TAG_RULE and
	 * XML_TAG_RULE_ITEM, but they are separate constants.
	 */
	public static final String LOG_OBJECT_RULE = "Rule";
	public static final String LOG_OBJECT_ITEM = "RuleItem";

	/**
	 * Symbols for Tracking variable type
	 */
	public static final String TRK_VARIABLETYPE_STRING          = "String";
	public static final String TRK_VARIABLETYPE_NUMERIC         = "Numeric";
	public static final String TRK_VARIABLETYPE_BOOLEAN         = "Boolean";
	public static final String TRK_VARIABLETYPE_DATE            = "Date";
	public static final String TRK_VARIABLETYPE_TIME            = "Time";
	
	
	/**
	 * Symbols reference cron properties
	 */
	public static final String CRON_MINUTE                    = "MN";
	public static final String CRON_HOUR_OF_DAY               = "HH";
	public static final String CRON_DAY_OF_MONTH              = "DD";
	/**
	 * Minute is MN and month is MM, so the two keys differ by one letter and are easy to swap.
	 */
	public static final String CRON_MONTH                     = "MM";
	public static final String CRON_DAY_OF_WEEK               = "DW";
	
}
