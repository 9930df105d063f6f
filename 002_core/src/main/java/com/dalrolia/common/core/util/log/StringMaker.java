package com.dalrolia.common.core.util.log;

import com.dalrolia.common.core.bytecode.ClassUtil;
import com.dalrolia.common.core.util.ArrayUtil;

/**
 *
 *  La classe StringMaker est un outil pour simplifier la construction de chaines de caractères.
 *
 *      addValue(chaineDeCaractere);
 *      addValue("Nom", chaineDeCaractere);
 *
 */
public class StringMaker {

    /**
     * Séparateur de chaines par défaut
     */
    private static final String SEP_STRING = ", ";

    /**
     * La chaine créée.
     */
    private StringBuffer buffer = new StringBuffer(100);

    /**
     * Taille maximal de la chaine créée (-1 : pas de limite).
     */
    private int maxSize;

    /**
     * Le constructeur par défaut, sans taille maximale.
     */
    public StringMaker() {
        // A maxSize of -1 means no size limit.
        this((String) null, -1);
    }

    /**
     * Le constructeur autorisant la gestion de la taille maximale de la chaine.
     */
    public StringMaker(int maxSize) {
        this((String) null, maxSize);
    }

    /**
     * Le constructeur commençant la chaine par le nom court de la classe.
     */
    public StringMaker(Class<?> clazz) {
        this(clazz, -1);
    }

    /**
     * Le constructeur autorisant la gestion de la taille maximale de la chaine et commençant la chaine par le nom court de la classe.
     */
    public StringMaker(Class<?> clazz, int maxSize) {
        // Example: for a class whose short name is "Foo", the text starts with "Foo: ". The ": "
        // is appended without testing the limit.
        this(ClassUtil.getShortClassName(clazz), maxSize);
        this.buffer.append(": ");
    }

    /**
     * Le constructeur commençant la chaine par une valeur initiale.
     */
    public StringMaker(String initialValue) {
        this(initialValue, -1);
    }

    /**
     * Le constructeur autorisant la gestion de la taille maximale de la chaine et commençant la chaine par une valeur initiale.
     */
    public StringMaker(String initialValue, int maxSize) {
        // Only -1 disables the limit. Any other negative value makes every later append a no-op,
        // because the length is always greater. The initial value is appended whatever the limit.
        this.maxSize = maxSize;
        if (initialValue != null) {
            buffer.append(initialValue);
        }
    }

    /**
     * Ajout de la chaine de caractere au buffer de caractere.
     * @param s1 la chaine de caractere a ajouter
     */
    public void append(String s1) {
        // The limit is tested before appending, so the text can end up longer than maxSize by the
        // last piece added.
        if (isBufferTooBig()) {
            return;
        }
        buffer.append(s1);
    }

    /**
     * Ajout de la chaine de caractere au buffer de caractere.
     * @param s1 la chaine de caractere a ajouter
     * @param s2 la seconde chaine de caractere a ajouter
     */
    public void append(String s1, String s2) {
        // The limit is tested once for the whole call, so either all pieces are added or none are.
        if (isBufferTooBig()) {
            return;
        }
        buffer.append(s1);
        buffer.append(s2);
    }

    /**
     * Ajout de la chaine de caractere au buffer de caractere.
     * @param s1 la chaine de caractere a ajouter
     * @param s2 la seconde chaine de caractere a ajouter
     * @param s3 la troisieme chaine de caractere a ajouter
     */
    public void append(String s1, String s2, String s3) {
        if (isBufferTooBig()) {
            return;
        }
        buffer.append(s1);
        buffer.append(s2);
        buffer.append(s3);
    }

    /**
     * Ajout de la chaine de caractere au buffer de caractere.
     * @param s1 la chaine de caractere a ajouter
     * @param s2 la seconde chaine de caractere a ajouter
     * @param s3 la troisieme chaine de caractere a ajouter
     * @param s4 la quatrieme chaine de caractere a ajouter
     */
    public void append(String s1, String s2, String s3, String s4) {
        if (isBufferTooBig()) {
            return;
        }
        buffer.append(s1);
        buffer.append(s2);
        buffer.append(s3);
        buffer.append(s4);
    }

    /**
     * Ajout la chaine de caractere entourrée d'apostrophes au buffer de caractere.
     */
    public void addValue(String value) {
        if (isBufferTooBig()) {
            return;
        }
        // A null value is written as the marker "<?null?>" without quotes, so it stays distinct
        // from the text "null".
        if (value == null) {
            buffer.append("<?null?>");
        } else {
            buffer.append("'");
            buffer.append(value);
            buffer.append("'");
        }
    }

    /**
     * Ajout la valeur boolean au buffer de caractere.
     */
    public void addValue(boolean value) {
        if (isBufferTooBig()) {
            return;
        }
        buffer.append("'");
        buffer.append(value);
        buffer.append("'");
    }

    /**
     * Ajout la valeur int au buffer de caractere.
     */
    public void addValue(int value) {
        if (isBufferTooBig()) {
            return;
        }
        buffer.append("'");
        buffer.append(value);
        buffer.append("'");
    }

    /**
     * Ajout la valeur long au buffer de caractere.
     * @param value
     */
    public void addValue(long value) {
        if (isBufferTooBig()) {
            return;
        }
        buffer.append("'");
        buffer.append(value);
        buffer.append("'");
    }

    /**
     * Créé et ajoute la variable formatée au StringMaker.
     * @param name
     * @param value
     */
    public void addValue(String name, String value) {
        if (isBufferTooBig()) {
            return;
        }
        // A null value drops the whole entry, name included. Example: name "id" and value "7" add
        // 'id'='7' followed by ", ".
        if (value != null) {
            addValue(name);
            buffer.append("=");
            addValue(value);
            buffer.append(SEP_STRING);
        }
    }

    /**
     * Créé et ajoute la chaine de caractere d'un objet format au StringMaker.
     * @param name
     * @param value
     */
    public void addValue(String name, Object value) {
        if (isBufferTooBig()) {
            return;
        }
        if (value != null) {
            addValue(name, value.toString());
        }
    }

    /**
     * Créé et ajoute la variable booléenne formatée au StringMaker.
     * @param name
     * @param value
     */
    public void addValue(String name, boolean value) {
        if (isBufferTooBig()) {
            return;
        }
        // The nested calls test the limit again, so an entry that crosses the limit midway can
        // keep its name and separators but lose its value.
        addValue(name);
        buffer.append("=");
        addValue(value);
        buffer.append(SEP_STRING);
    }

    /**
     * Créé et ajoute la variable entière formatée au StringMaker.
     * @param name
     * @param value
     */
    public void addValue(String name, int value) {
        if (isBufferTooBig()) {
            return;
        }
        addValue(name);
        buffer.append("=");
        addValue(value);
        buffer.append(SEP_STRING);
    }

    /**
     * Créé et ajoute la variable entière long au StringMaker.
     * @param name
     * @param value
     */
    public void addValue(String name, long value) {
        if (isBufferTooBig()) {
            return;
        }
        addValue(name);
        buffer.append("=");
        addValue(value);
        buffer.append(SEP_STRING);
    }

    /**
     * Ajoute une chaine de caractère entre accolades pouvant représenter un objet collection.
     * @param collection
     */
    public void addCollection(Object collection) {
        if (isBufferTooBig()) {
            return;
        }
        if (collection == null) {
            buffer.append("<?null?>");
        } else {
            // The object's toString result is placed between braces inside quotes. For example, a
            // list of a and b gives '{[a, b]}'.
            buffer.append("'{");
            buffer.append(collection);
            buffer.append("}'");
        }
    }

    /**
     * Ajoute une chaine de caractère entre accolades pouvant représenter un objet collection avec son nom.
     * @param name
     * @param collection
     */
    public void addCollection(String name, Object collection) {
        if (isBufferTooBig()) {
            return;
        }
        // As with the named addValue, a null collection adds nothing at all.
        if (collection != null) {
            addValue(name);
            buffer.append("=");
            addCollection(collection);
            buffer.append(SEP_STRING);
        }
    }

    /**
     * Ajoute un tableau de chaines au buffer de caractère.
     * @param name
     * @param array
     */
    public void addStringArray(String name, String[] array) {
        // There is no limit test here. The named addValue tests the limit only after the array
        // text is built, so a large array is still converted. A null array adds nothing.
        if (array != null) {
            String str = ArrayUtil.stringArrayToString(array);
            this.addValue(name, str);
        }
    }

    /**
     * Ajoute un tableau de chaine à deux dimension au buffer de caractère.
     * @param name
     * @param array
     */
    public void addStringArray(String name, String[][] array) {
        if (array != null) {
            String str = ArrayUtil.stringArrayToString(array);
            this.addValue(name, str);
        }
    }

    /**
     * Ajoute un tableau d'objet au buffer de caractère.
     * @param name
     * @param array
     */
    public void addArray(String name, Object[] array) {
        if (array != null) {
            String str = ArrayUtil.arrayToString(array);
            this.addValue(name, str);
        }
    }

    /**
     * Ajoute un tableau d'objet à deux dimensions au buffer de caractère.
     * @param name
     * @param array
     */
    public void addArray(String name, Object[][] array) {
        if (array != null) {
            String str = ArrayUtil.arrayToString(array);
            this.addValue(name, str);
        }
    }

    /**
     * @return true si la chaine dépasse la taille max donnée lors de la construction.
     */
    public boolean isBufferTooBig() {
        // The test is strictly greater. With maxSize 10, a buffer of exactly 10 characters still
        // accepts one more append.
        if (maxSize == -1) {
            return false;
        }
        if (buffer.length() > maxSize) {
            return true;
        }
        return false;
    }

    /**
     * Convertie la chaine créée en chaine de caractère.
     * @return La chaine contenu dans le buffer en chaine de caractère.
     */
    @Override
    public String toString() {
        int len = buffer.length();
        if (len > 2) {
            if ((buffer.charAt(len - 2) == ',') && (buffer.charAt(len - 1) == ' ')) {
                    return buffer.substring(0, len - 2);
            }
        }
        return buffer.toString();
    }
}
