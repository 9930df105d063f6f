package com.dalrolia.common.core.exception;

import java.util.Map;

/**
 * Interface definissant une liste de paramètres pouvant être ajoutée à une exception. Ces paramètres fournissent des
 * informations contextuelles sur les évenements ayant entrainés l'exception.
 * 
 */

public interface ExceptionParameters
{
    /**
     * Ajoute un paramètre à la liste des paramètres
     * 
     * @param name
     *            clé du paramètre (ou le nom du paramètre)
     * @param value
     *            valeur du paramètre. Dans le cas où la valeur retournée n'est pas un String, c'est la valeur retournée
     *            par la méthode toString() de l'objet qui est utilisé.
     */
    public void addParameter(String name, Object value);

    /**
     * Retourne la valeur d'un paramètre spécifique
     * 
     * @param name
     *            nom du paramètre à retourner
     * @return valeur du paramètre
     */
    public Object getParameter(String name);

    /**
     * Retourne la liste des paramètres. Chaque clé de la map retournée est un String, correspondant au nom du paramètre.
     * La valeur correspondante est un Object pouvant être de type quelconque.
     * 
     * @return Un objet de type map contenant la liste des paramètres.
     */
    public Map getParameters();
}
