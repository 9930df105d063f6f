package com.dalrolia.common.core.util;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class used to load components (icons, images, etc.)
 * Prerequisite: resources are located in a "resources" sub-package of the class package
 */
public class ResLoader
{
    /**
     * Logger
     */
    private final static Log log = LogFactory.getLog(ResLoader.class);

    /**
     * Get resource according to class package
     * @param c Class used to access to the ressource
     * @param name Resource name
     * @return URL
     */
    public static final URL get(Class<?> c, String name) {
        // The relative name resolves against the class's package, e.g. a.b.Icon with "x.png" gives
        // a/b/resources/x.png. Returns null when nothing is found.
        return c.getResource("resources/"+ name);
    }

    /**
     * Get resource according to instance package
     * @param o Object used to access to the ressource
     * @param name Resource name
     * @return URL
     */
    public static final URL get(Object o, String name) {
        // Uses the runtime class, so a subclass in another package looks in its own package.
        return get(o.getClass(), name);
    }
}
