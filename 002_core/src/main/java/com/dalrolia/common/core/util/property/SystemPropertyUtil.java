package com.dalrolia.common.core.util.property;

/**
 * La classe SystemPropertyUtil est un classe utilitaire servant à faciliter la
 * gestion des propriétés du système :
 *
 * <P> Lecture d'une propriété avec valeur par défaut : get&lt;Type&gt;Property
 *
 * <P> Ecriture d'une propriété : set&lt;Type&gt;Property
 *
 */
public class SystemPropertyUtil
{
    ////////////////////////////////////////////////////////////////////////////////
    // Lecture des propriétés du système.
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Lecture de la propriété de type string.
     *
     * @return La propriété sous forme de chaine de caractère.
     */
    public static String getStringProperty(String key, String defaultValue)
    {
        // An empty value counts as missing and yields the default.
        String value = System.getProperty(key);
        if ((value == null) || (value.length() == 0)) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Ecriture de la propriété de type string.
     */
    public static void setStringProperty(String key, String value)
    {
        // System.setProperty throws NullPointerException for a null key or value.
        System.setProperty(key, value);
    }

    /**
     * Lecture de la propriété d'une valeur entières.
     *
     * @return La valeur de la propriété sous forme d'entier.
     */
    public static int getIntProperty(String key, int defaultValue)
    {
        String value = System.getProperty(key);
        if ((value == null) || (value.length() == 0)) {
            return defaultValue;
        }
        // The value is not trimmed. Text that is not a plain decimal int throws
        // NumberFormatException rather than returning the default.
        return Integer.parseInt(value);
    }

    /**
     * Ecriture de la propriété sous forme d'entier.
     */
    public static void setIntProperty(String key, Integer value)
    {
        // A null Integer throws NullPointerException here.
        System.setProperty(key, value.toString());
    }

    /**
     * Ecriture de la propriété sous forme d'entier.
     */
    public static void setIntProperty(String key, int value)
    {
        System.setProperty(key, "" + value);
    }

    /**
     * Lecture de la valeur d'une propriété sous forme d'un long.
     *
     * @param key
     *            Nom de la propriété.
     * @param defaultValue
     *            Valeur par défaut.
     * @return La valeur de la propriété sous forme d'un long.
     */
    public static long getLongProperty(String key, long defaultValue)
    {
        String value = System.getProperty(key);
        if ((value == null) || (value.length() == 0)) {
            return defaultValue;
        }
        // Non-numeric text throws NumberFormatException; the default is used only when the value
        // is missing or empty.
        return Long.parseLong(value);
    }

    /**
     * Ecriture de la valeur sous forme d'un long.
     */
    public static void setLongProperty(String key, Long value)
    {
        System.setProperty(key, value.toString());
    }

    /**
     * Ecriture de la valeur sous forme d'un long.
     */
    public static void setLongProperty(String key, long value)
    {
        System.setProperty(key, "" + value);
    }

    /**
     * Lecture d'un booléen.
     *
     * @return La valeur de la propriété sous forme de boolean.
     */
    public static boolean getBooleanProperty(String key, boolean defaultValue)
    {
        String value = System.getProperty(key);
        if ((value == null) || (value.length() == 0)) {
            return defaultValue;
        }
        // Only "true", in any case, gives true. Any other non-empty text gives false, not the
        // default.
        return Boolean.valueOf(value).booleanValue();
    }

    /**
     * Lecture d'un booléen sous forme 1, OUI, YES, TRUE ou 0, NON, NO, FALSE
     * (sans tenir compte de la casse) ; la valeur par défaut sinon.
     *
     * @return La valeur de la propriété sous forme de boolean.
     */
    public static boolean isTrueProperty(String key, boolean defaultValue)
    {
        String value = System.getProperty(key);
        if ((value == null) || (value.length() == 0)) {
            return defaultValue;
        }
        // Surrounding spaces are ignored here, and unrecognised text falls back to the default,
        // unlike getBooleanProperty.
        value = value.trim().toLowerCase();
        if ((value.equals("1"))    || (value.equals("oui")) ||
            (value.equals("yes"))  || (value.equals("true"))) {
            return true;
        }
        if ((value.equals("0"))  || (value.equals("non")) ||
            (value.equals("no")) || (value.equals("false"))) {
            return false;
        }
        return defaultValue;
    }

    /**
     * Ecriture de la propriété sous forme d'un booléen.
     *
     * @param key
     *            : Nom de la propriété
     * @param value
     *            : Valeur de la propriété.
     */
    public static void setBooleanProperty(String key, Boolean value)
    {
        System.setProperty(key, value.toString());
    }

    /**
     * Ecriture de la propriété sous forme d'un booléen.
     *
     * @param key
     *            : Nom de la propriété
     * @param value
     *            : Valeur de la propriété.
     */
    public static void setBooleanProperty(String key, boolean value)
    {
        System.setProperty(key, "" + value);
    }
}
