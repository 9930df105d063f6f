/*
 * Runs RADIUS authentication through one shared module instance that loads a client controller by
 * class name and keeps session state between calls. init stores the settings and builds the
 * controller once; authenticate throws ModuleNotInitializedException until that has succeeded.
 * Each authenticate call reuses a stored RadiusSession or makes a new one, sets the passcode and
 * hands it to the controller with the configured retry count. A session answered with a challenge
 * is kept under its session id for the next call; any other answer drops it, as does abort.
 */
package com.dalrolia.common.core.radiusclient.api;

import com.dalrolia.common.core.radiusclient.api.exception.ModuleNotInitializedException;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RadiusAuthenticationModule {

    /**
     * Sessions awaiting a challenge reply, keyed by session id; the synchronized wrapper guards
     * each single get, put or remove.
     */
    private Map radiusSessions = Collections.synchronizedMap(new HashMap());

    private RadiusClientControllerInterface clientController = null;

    private RadiusSettings settings = null;

    private static RadiusAuthenticationModule instance = null;

    /**
     * Set only after the controller was built, so a failed init leaves it false and a later init
     * call runs again.
     */
    private boolean initialized = false;

    // singleton
    private RadiusAuthenticationModule() {
    }

    public static RadiusAuthenticationModule getInstance() {
        if (instance == null)
            instance = new RadiusAuthenticationModule();
        return instance;
    }

    public void init(RadiusSettings radiusSettings, String clientControllerClassName) throws Exception {
        // Once initialization has succeeded, later calls with other settings are ignored.
        if (!initialized) {
            settings = radiusSettings;
            initRadiusClientController(clientControllerClassName);
            initialized = true;
        }
    }

    public void init(RadiusSettings radiusSettings) throws Exception {
        init(radiusSettings, "com.dalrolia.common.core.radiusclient.impl.jradius.JRadiusClientController");
    }

    private void initRadiusClientController(String clientControllerClassName) throws Exception {
        Class controllerClass = null;
        Constructor constructor = null;
        try {
            controllerClass = Class.forName(clientControllerClassName);
        } catch (ClassNotFoundException e) {
            throw new Exception("Could not find Radius Client controller class : " + clientControllerClassName);
        }

        try {
            // The controller needs a public constructor taking exactly one RadiusSettings, because
            // getConstructor only finds public ones.
            constructor = controllerClass.getConstructor(new Class[] { RadiusSettings.class });
        } catch (Exception e) {
            throw new Exception("Could not find valid constructor for class : " + clientControllerClassName + "\n Must have a default constructor with a RadiusSetting instance as parameter");
        }

        RadiusClientControllerInterface controller = null;

        try {
            // Passes the settings already stored by init, which is why init assigns settings
            // before calling this method.
            controller = (RadiusClientControllerInterface) constructor.newInstance(new Object[] { settings });
        } catch (Exception e) {
            throw new Exception("Could not instanciate the radius controller class : " + clientControllerClassName, e);
        }

        clientController = controller;
    }

    public RadiusResponse authenticate(String userID, String password) throws ModuleNotInitializedException, Exception {
        // The user id doubles as the session key, so abort(userID) matches sessions started
        // through this overload.
        return authenticate(userID, userID, password);
    }

    public RadiusResponse authenticate(String sessionID, String userID, String password) throws ModuleNotInitializedException, Exception {
        if (!initialized)
        {
            throw new ModuleNotInitializedException();
        }
        
        RadiusSession session = getOrCreateSession(sessionID, userID);
        session.setPasscode(password);
        RadiusResponse response = clientController.authenticate(session, settings.getRetriesCount());
        // A challenge needs a second round with the same session, so the session is stored;
        // accept, reject or any other code ends the exchange and frees the slot.
        if (response.getReponseType() == RadiusResponse.ACCESS_CHALLENGE)
        {
            radiusSessions.put(sessionID, session);
        }
        else
        {
            radiusSessions.remove(sessionID);
            session = null;
        }
        return response;
    }

    public void abort(String userID) {
        if (radiusSessions.containsKey(userID))
            radiusSessions.remove(userID);
    }

    /**
     * A new session is not stored here; authenticate stores it only when the answer is a
     * challenge.
     */
    private RadiusSession getOrCreateSession(String sessionID, String userID) {
        RadiusSession session = (RadiusSession) radiusSessions.get(sessionID);
        if (session == null) {
            session = new RadiusSession(userID);
        }
        return session;
    }

}
