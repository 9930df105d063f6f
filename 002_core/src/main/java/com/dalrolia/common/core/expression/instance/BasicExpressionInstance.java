/*
 * Holds the values supplied for the parameters of one named formula and turns them into the
 * argument map that the formula's test or evaluate call receives. Values are first collected from
 * XML tags through readXmlTagParameterValue and validateXmlTagParameterValue into paramValues,
 * keyed by parameter id. validate must run next: it looks up the formula by expression type and
 * id, adds ids computed from the hierarchy for parameters the user does not supply, and formats
 * each parameter's values or combines them with those of linked parameters. Only once validate has
 * set validated does getValue resolve references and call the formula; getDependencies lists the
 * references getValue will read.
 */
package com.dalrolia.common.core.expression.instance;

import com.dalrolia.common.core.exception.ValidateException;
import com.dalrolia.common.core.expression.FormulaImpl;
import com.dalrolia.common.core.expression.FormulaParameter;
import com.dalrolia.common.core.expression.ParameterTreatment;
import com.dalrolia.common.core.expression.interfaces.Evaluator;
import com.dalrolia.common.core.expression.interfaces.ExpressionInstance;
import com.dalrolia.common.core.expression.interfaces.FormulaManager;
import com.dalrolia.common.core.expression.interfaces.HierarchyResolver;
import com.dalrolia.common.core.expression.interfaces.ReferenceResolver;
import com.dalrolia.common.core.expression.interfaces.Tester;
import com.dalrolia.common.core.interfaces.NamedObjectList;
import com.dalrolia.common.core.util.NamedObject;
import com.dalrolia.common.core.util.NamedObjectListImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Instance of a testable or evaluable formula, holding the values
 * of its parameters.
 */
public class BasicExpressionInstance implements ExpressionInstance {

    /**
     * Set true only at the end of a successful validate; getValue returns early while it is false.
     */
    private boolean                             validated = false;
    /**
     * Keyed by parameter id as a string; this same map is handed to the formula's test or evaluate
     * call.
     */
    private Map<String,FormulaParamValue>       paramValues = new HashMap<String,FormulaParamValue>();
    private String                              formulaId;
    /**
     * "TESTABLE" or "EVALUABLE" selects both the formula lookup and the call made in getValue; any
     * other value makes validate throw.
     */
    private String                              expressionType;
    /**
     * Set by validate and cast to Tester or Evaluator in getValue.
     */
    private FormulaImpl                         formula;
    /**
     * Set by validate before addAutomaticIds, which reads it to compute hierarchy ids.
     */
    private String                              containerId;
    private String                              mainContainerId;

    /**
     * Empty constructor.
     */

    public BasicExpressionInstance() {
        // Leaves the expression type null, so validate throws until setExpressionType is called.
        this (null, null);
    }

    /**
     *
     * @param mainContainerId Id of the main container
     */
    public BasicExpressionInstance (String mainContainerId) {
        this(mainContainerId, null);
    }

    /**
     * Constructor.
     *
     * @param mainContainerId Id of the main container
     * @param expressionType "TESTABLE" or "EVALUABLE"
     */

    public BasicExpressionInstance (String mainContainerId, String expressionType) {
        setExpressionType(expressionType);
        this.mainContainerId = mainContainerId;
        this.formulaId = null;
        this.validated = false;
    }

    public String getContainerId() {
        return this.containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }


    public void setExpressionType(String type) {
        this.expressionType = type;
    }


    public boolean isValidated() {
        return validated;
    }

    
    public void setId(String id) {
        this.formulaId = id;
    }

    public String getFormulaId() {
        return this.formulaId;
    }


    /**
     * Reads the id and type attributes of a parameter value tag.
     */

    public FormulaParamValueReader readXmlTagParameterValue(final String text, final Map<String, String> attributes) {
        // Starts each tag with a fresh value and an empty list; the "type" attribute goes only to
        // the reader, and the name stays null until addAutomaticIds copies it from the formula.
        FormulaParamValue paramValue = new FormulaParamValue();
        paramValue.paramId = attributes.get("id");
        final String paramType = attributes.get("type");
        paramValue.paramName = null;
        paramValue.namedObjects = new NamedObjectListImpl();
        return new FormulaParamValueReader(paramValue, mainContainerId, paramType);
    }

    /**
     * Stores the parameter value read by the given reader.
     */

    public void validateXmlTagParameterValue(FormulaParamValueReader paramValueReader)
    {
        FormulaParamValue paramValue = paramValueReader.paramValue;
        // A later tag with the same id replaces the earlier value.
        paramValues.put(paramValue.paramId, paramValue);
    }

    /**
     * A link may only point to a lower-numbered parameter; a null link always passes. E.g.
     * parameter 3 may link to 1 or 2 but not to 3 or 4.
     */
    protected boolean checkLink(final Integer linkNumber, final Integer currentNumber) {
        if (linkNumber == null) {
            return true;
        }
        if (linkNumber.intValue() >= currentNumber.intValue()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Prefers the reference name; otherwise the value's text, or null when both are absent.
     */
    protected String getParamValue(final NamedObject namedObj) {
        String ref = namedObj.getName();
        if (ref == null) {
            Object value = namedObj.getValue();
            if (value != null) {
                return value.toString();
            } else {
                return null;
            }
        } else {
            return ref;
        }
    }

    protected void applylinkFormat(final NamedObjectList newNamedObjects, final ParameterTreatment t,
                                   final String[] values, final boolean useRef, final boolean usePrefixLink) {
        String newValue = null;
        // With a prefix link the values are (own, prefix, suffix); without one, values[1] holds
        // the suffix and is passed in the third position with a null middle argument.
        if (usePrefixLink) {
            newValue = t.applyFormat(values[0], values[1], values[2]);
        } else {
            newValue = t.applyFormat(values[0], null, values[1]);
        }
        NamedObject newNamedObj = null;
        // The result stays a reference when the source entry was one, and becomes a literal value
        // otherwise.
        if (useRef) {
            newNamedObj = new NamedObject(newValue, null);
        } else {
            newNamedObj = new NamedObject(null, newValue);
        }
        newNamedObjects.add(newNamedObj);
    }

    /**
     * Walks parameters in the given order, creating an empty entry when no tag supplied one, so
     * every formula parameter ends up in paramValues. The name always comes from the formula. When
     * the treatment is not hit by the user, each id from getIds is appended as a reference with a
     * null value, after any entries already present.
     */
    protected void addAutomaticIds(final List<Integer> sortedParameters, final HierarchyResolver hierResolver) {
        for (int i = 0; i < sortedParameters.size(); i++) {
            FormulaParameter fp = this.formula.getParameter(sortedParameters.get(i));
            String fpId = fp.getId();
            ParameterTreatment t = fp.getTreatment();
            FormulaParamValue paramValue = null;
            paramValue = paramValues.get(fpId);
            if (paramValue == null) {
                paramValue = new FormulaParamValue();
                paramValue.paramId = fpId;
                paramValue.namedObjects = new NamedObjectListImpl();
                paramValues.put(paramValue.paramId, paramValue);
            }
            paramValue.paramName = fp.getName();
            if (!t.isHitByUser()) {
                Set<String> set = t.getIds(hierResolver, this.getContainerId());
                Iterator<String> iter = set.iterator();
                while (iter.hasNext()) {
                    String id = iter.next();
                    paramValue.namedObjects.add(new NamedObject(id, null));
                }
            }
        }
    }

    /**
     * Formats names and values in place; a formatted value is stored as a String whatever its
     * original type.
     */
    protected void formatValues(final FormulaParamValue paramValue, final ParameterTreatment t) {
        for (int k = 0; k < paramValue.namedObjects.size(); k++) {
            NamedObject namedObj = (NamedObject) paramValue.namedObjects.get(k);
            String ref = namedObj.getName();
            if (ref != null) {
                String newRef = t.applyFormat(ref);
                namedObj.setName(newRef);
            }
            Object value = namedObj.getValue();
            if (value != null) {
                String newValue = t.applyFormat(value.toString());
                namedObj.setValue(newValue);
            }
        }
    }

    /**
     * Builds the cross product of the parameter's own entries (slot 0) with the prefix and suffix
     * slots, where an empty slot counts as one null value. E.g. 2 own entries, 3 in slot 1 and an
     * empty slot 2 give 6 results; an empty own list is returned unchanged.
     */
    protected NamedObjectList formatLinks(final FormulaParamValue linksParam[], final ParameterTreatment t,
                                          final boolean usePrefixLink) {
        NamedObjectList newNamedObjects = new NamedObjectListImpl();
        String[] values = new String[] {null, null, null};

        if (linksParam[0].namedObjects.size() == 0) {
            return linksParam[0].namedObjects;
        }
        for (int n0 = 0; n0 < linksParam[0].namedObjects.size(); n0++) {
            NamedObject namedObj = (NamedObject) linksParam[0].namedObjects.get(n0);
            String ref = namedObj.getName();
            Object value = namedObj.getValue();
            boolean useRef = (ref != null);
            values[0] = useRef ? ref : value.toString();
            // Cleared for each own entry so linked values from the previous entry do not carry
            // over.
            values[1] = null;
            values[2] = null;
            if (linksParam[1].namedObjects.size() == 0) {
                for (int n2 = 0; n2 < linksParam[2].namedObjects.size(); n2++) {
                    values[2] = getParamValue((NamedObject) linksParam[2].namedObjects.get(n2));
                    applylinkFormat(newNamedObjects, t, values, useRef, usePrefixLink);
                }
                if (linksParam[2].namedObjects.size() == 0) {
                    applylinkFormat(newNamedObjects, t, values, useRef, usePrefixLink);
                }
                continue;
            }
            for (int n1 = 0; n1 < linksParam[1].namedObjects.size(); n1++) {
                NamedObject linkedNamedObj1 = (NamedObject) linksParam[1].namedObjects.get(n1);
                values[1] = getParamValue(linkedNamedObj1);
                // Cleared before each suffix pass so that, when slot 2 is empty, the format call
                // receives null.
                values[2] = null;
                if (linksParam[2].namedObjects.size() == 0) {
                    applylinkFormat(newNamedObjects, t, values, useRef, usePrefixLink);
                    continue;
                }
                for (int n2 = 0; n2 < linksParam[2].namedObjects.size(); n2++) {
                    NamedObject linkedNamedObj2 = (NamedObject) linksParam[2].namedObjects.get(n2);
                    values[2] = getParamValue(linkedNamedObj2);
                    applylinkFormat(newNamedObjects, t, values, useRef, usePrefixLink);
                }
            }
        }
        return newNamedObjects;
    }

    public void validate(final FormulaManager fManager, final HierarchyResolver hierResolver, final String containerId)
    throws ValidateException {
        // Stored first because addAutomaticIds reads it through getContainerId.
        this.containerId = containerId;

        // Find the formula, then format and link the values of its parameters.
        if (this.expressionType == null) {
            throw new ValidateException("Null expressionType : expression id " + this.formulaId + " not found");
        }
        this.formula = null;
        if (this.expressionType.equals("TESTABLE")) {
            this.formula = fManager.getTestFormula(this.formulaId);
        }
        if (this.expressionType.equals("EVALUABLE")) {
            this.formula = fManager.getEvalFormula(this.formulaId);
        }
        // An unknown expression type or an id the manager cannot find leaves formula null.
        if (this.formula == null) {
            throw new ValidateException("Formula '" + this.formulaId + "' not found");
        }
        Map<Integer,FormulaParameter> parameters = this.formula.getParameters();
        List<Integer> sortedParameters = new ArrayList<Integer>(parameters.keySet());
        // Ascending order matters: since links may only target lower numbers, a linked parameter
        // has already been formatted by the time it is used.
        Collections.sort(sortedParameters);
        // Runs first so that every parameter has an entry and the lookup below never returns null.
        addAutomaticIds(sortedParameters, hierResolver);
        for (int i = 0; i < sortedParameters.size(); i++) {
            FormulaParameter fp = this.formula.getParameter(sortedParameters.get(i));
            String fpId = fp.getId();
            ParameterTreatment t = fp.getTreatment();
            FormulaParamValue paramValue = null;
            paramValue = paramValues.get(fpId);
            // Read-only entries are skipped by getDependencies and by reference resolution in
            // getValue.
            paramValue.readOnly = t.isReadOnly();
            // An unlinked, unformatted parameter still goes through formatLinks below, with both
            // linked slots empty.
            if (!t.isLinked() && t.isFormated()) {
                formatValues(paramValue, t);
                continue;
            }
            Integer prefixLinkParamId = t.getPrefixLink();
            Integer suffixLinkParamId = t.getSuffixLink();
            // The parameter id must parse as an integer; otherwise Integer throws
            // NumberFormatException.
            Integer iId = new Integer(fpId);
            if (!checkLink(prefixLinkParamId, iId)) {
                throw new ValidateException("Invalid link: " + prefixLinkParamId + ", " + iId);
            }
            if (!checkLink(suffixLinkParamId, iId)) {
                throw new ValidateException("Invalid link: " + suffixLinkParamId + ", " + iId);
            }
            FormulaParamValue linksParam[] = {paramValue, null, null};
            boolean usePrefixLink = false;
            if (prefixLinkParamId != null) {
                // paramValues is keyed by string, so link 2 is looked up as "2"; a missing entry
                // becomes an empty placeholder below.
                linksParam[1] = paramValues.get(prefixLinkParamId.toString());
                usePrefixLink = true;
            }
            if (suffixLinkParamId != null) {
                // The suffix takes slot 1 when there is no prefix; e.g. only suffix link 2 gives
                // {own, parameter 2, empty} with usePrefixLink false.
                linksParam[usePrefixLink ? 2 : 1] = paramValues.get(suffixLinkParamId.toString());
            }
            // Empty placeholders let formatLinks call size on every slot without null checks.
            for (int idx = 0; idx <= 2; idx++) {
                if (linksParam[idx] == null) {
                    linksParam[idx] = new FormulaParamValue();
                    linksParam[idx].namedObjects = new NamedObjectListImpl();
                }
            }
            // Replaces the parameter's list with the newly formatted one.
            paramValue.namedObjects = formatLinks(linksParam, t, usePrefixLink);
        }
        validated = true;
    }

    /**
     * Adds the references used by the writable parameter values.
     */

    public void getDependencies (Set dependencies) {
        // Only reference names from non-read-only entries are added; literal values contribute
        // nothing.
        Iterator<FormulaParamValue> iter = paramValues.values().iterator();
        while (iter.hasNext()) {
            FormulaParamValue paramValue = iter.next();
            if (paramValue.readOnly) {
                continue;
            }
            for (int k = 0; k < paramValue.namedObjects.size(); k++) {
                NamedObject namedObj = (NamedObject) paramValue.namedObjects.get(k);
                String ref = namedObj.getName();
                if (ref != null) {
                    dependencies.add(ref);
                }
            }
        }

    }

    public void getValue (final ReferenceResolver refResolver, ExpressionResult result, final Log log) {
        // Before validation, getValue only sets shouldReturn and clears newValue; testOk and error
        // are left as they were.
        if (!this.validated) {
            result.shouldReturn = true;
            result.newValue = null;
            return;
        }
        Iterator<FormulaParamValue> iter = paramValues.values().iterator();
        while (iter.hasNext()) {
            FormulaParamValue paramValue = iter.next();
            if (paramValue.readOnly) {
                continue;
            }
            for (int k = 0; k < paramValue.namedObjects.size(); k++) {
                NamedObject namedObj = (NamedObject) paramValue.namedObjects.get(k);
                String ref = namedObj.getName();
                if (ref != null) {
                    // Each reference's value is refreshed in the shared map before every call, so
                    // the formula sees current values.
                    Object value = refResolver.getValue(ref);
                    namedObj.setValue(value);
                }
            }
        }
        result.shouldReturn = false;
        result.error = null;
        try {
            // Testing sets testOk and evaluating sets newValue; both receive result.initialValue.
            if ("TESTABLE".equals(this.expressionType)) {
                result.testOk = ((Tester) this.formula).test(this.formulaId, this.paramValues, result.initialValue, log);
            }
            if ("EVALUABLE".equals(this.expressionType)) {
                result.newValue = ((Evaluator) this.formula).evaluate(this.formulaId, this.paramValues, result.initialValue, log);
            }
        } catch (Exception e) {
            // Any exception from the formula is reported through error with shouldReturn set, and
            // testOk is left unchanged.
            result.shouldReturn = true;
            result.error = e.getMessage();
            result.newValue = null;
            return;
        }
    }


    /**
     * Tells if the expression instance is empty.
     *
     * @return always false.
     */
    public boolean isEmpty() {
        return false;
    }

}
