package com.dalrolia.common.core.rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data structure for a Rule
 */
public class RuleBean implements Serializable {

	/**
	 * Changing this stops earlier serialized RuleBean instances from being deserialized.
	 */
	private static final long serialVersionUID = -2355781828028167882L;

	/**
	 * The internal id identifying the rule 
	 */
	private long id = RuleSymbols.UNDEFINED_INTERNAL_ID;

	/**
	 * The designer id identifying the rule  
	 */
	private String designerId = null;
	
	/**
	 * The name of the rule
	 */
	private String name = null;
	
	/**
	 * The description of the rule
	 */
	private String description = null;
	
	/**
	 * <p>true if the rule is activated</p>
	 * <p>false if the rule is not activated</p>
	 */
	private boolean active = false; 

	/**
	 * <p>true if rule name must be used as the file id to identified the rule </p>
	 * <p>false if the rule name must be used as the friendly name of the rule</p>
	 */
	private boolean nameUsedAsFileId = false;
	
	/**
	 * The list of RuleParameterBean of the rule
	 */
	private List<RuleParameterBean> parameters = new ArrayList<RuleParameterBean>();

	
	/**
	 * Constructor of RuleBean.
	 *
	 */
	public RuleBean(
			String designerId, 
			long id,
			String name, 
			String description, 
			boolean active, 
			boolean useNameAsFileId,
			List<RuleParameterBean> parameters)  {
		
		this.designerId = designerId;
		this.id = id;
		this.name = name;
		this.description = description;
		this.active = active;
		this.nameUsedAsFileId = useNameAsFileId;
		// Keeps the caller's list reference, so later changes to that list appear in the bean. A
		// null list is stored as null.
		this.parameters = parameters;
	}

	/**
	 * Default constructor of RuleBean
	 */
	public RuleBean() {
		// nameUsedAsFileId and parameters keep their initial values here: false and a new empty
		// list.
		designerId = null;
		id = RuleSymbols.UNDEFINED_INTERNAL_ID;
		name = null;
		description = null;
		active = false;
	}
	
	/**
	 * Get the internal id of the rule
	 * 
	 * @returns internal id
	 */
	public long getId() {
		return id;
	}
	
	/**
	 * Get the designer id of the rule
	 * 
	 * @returns designer id
	 */
	public String getDesignerId() {
		return designerId;
	}
	
	/**
	 * Get the name of the rule
	 * 
	 * @returns name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the Rule description
	 * 
	 * @returns description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Is active
	 *  
	 * @returns true if the rule is active
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * is name used as fileId
	 * 
	 * @returns true if the rule name is used as fileId
	 */
	public boolean isNameUsedAsFileId() {
		return nameUsedAsFileId;
	}
	
	/**
	 * Get the parameters of the rule
	 * 
	 * @return list of parameters
	 */
	public List<RuleParameterBean> getParameters() {
		// Returns the stored list itself, so callers can change the rule's parameters through it.
		// May be null after a null was passed in.
		return parameters;
	}
	
	public void setDesignerId(String dId) {
		this.designerId = dId;
	}
	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param desc
	 */
	public void setDescription(String desc) {
		this.description = desc;
	}
	
	/**
	 * @param active
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * @param useNameAsFileId
	 */
	public void setNameUsedAsFileId(boolean useNameAsFileId) {
		this.nameUsedAsFileId = useNameAsFileId;
	}

	/**
	 * Stores the reference as given; null is accepted.
	 */
	public void setParameters(List<RuleParameterBean> parameters) {
		this.parameters = parameters;
	}

	

	
}
