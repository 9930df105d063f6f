package com.dalrolia.common.core.radiusclient.impl.jradius;

import com.dalrolia.common.core.radiusclient.api.RadiusResponse;
import com.dalrolia.common.core.radiusclient.api.RadiusServerParameters;
import com.dalrolia.common.core.radiusclient.api.RadiusSession;
import com.dalrolia.common.core.radiusclient.api.RadiusSettings;
import com.dalrolia.common.core.radiusclient.impl.AbstractRadiusClientController;

import java.util.ArrayList;
import java.util.Iterator;

import net.sourceforge.jradiusclient.RadiusAttribute;
import net.sourceforge.jradiusclient.RadiusClient;
import net.sourceforge.jradiusclient.RadiusPacket;
import net.sourceforge.jradiusclient.packets.ChapAccessRequest;
import net.sourceforge.jradiusclient.packets.PapAccessRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Radius Client Controller to authenticate Users through a RadiusServer using the module JRadiusClient (jradius lib) 
 */
public class JRadiusClientController extends AbstractRadiusClientController {

	private static final Log log = LogFactory.getLog(JRadiusClientController.class);

	/**
	 * Instance of the JRadiusClient to communicate with the Radius server
	 */
	private RadiusClient jRadiusClient = null;
	
	/**
	 * Holds the same object the superclass stores, so getRadiusSettings returns this same
	 * reference.
	 */
	private RadiusSettings settings = null;
	
	/**
	 * Probe credentials used only by initRadiusClient. Any probe reply that does not throw counts
	 * as a working server.
	 */
	private static final String DEFAULT_CHECK_RSA_SERVER_USERID = "badcheckuser";
	private static final String DEFAULT_CHECK_RSA_SERVER_PASSCODE = "01234567";
	/**
	 * Looked for in the reply message; the match is case-sensitive.
	 */
	private static final String NEW_PINMODE_ACK = "new PIN";

	private Boolean initializeClient = new Boolean(false);

	private final Object initializeLock = new Object();
	
	private boolean rsaSecurIdMode = false;
	
	
	/**
	 * Constructor of JRadiusClientController.
	 */
	public JRadiusClientController(RadiusSettings settings) throws Exception {
		super(settings);
		this.settings = settings;
		// Connects during construction, so if every listed server fails, the constructor throws.
		initRadiusClient();

		// Read once per controller. Any value other than "true", in any letter case, leaves RSA
		// mode off.
		rsaSecurIdMode = new Boolean(System.getProperty("RSASecurIdMode", "false")).booleanValue();
	}
	
	
	/**
	 * Initialize a RadiusClient (JRadius)
	 * Note : A complete initialization include the init of the RadiusClient and a basic access request 
	 * to check if we can connect to server.
	 */
	public void initRadiusClient() throws Exception {
		synchronized (this.initializeLock) {
			this.initializeClient = Boolean.TRUE;
			
			try {
				ArrayList listServers = settings.getListRadiusServers();

				Exception lastException = null;

				boolean connected = false;
				for (int i = 0 ; i < listServers.size() && !connected; i++) {
					RadiusServerParameters serverParameters = (RadiusServerParameters)listServers.get(i);
					try {
						// Replaced on every attempt, so after a total failure this holds the last
						// server's client.
						this.jRadiusClient = new RadiusClient(
									serverParameters.getServerHostname(), 
									serverParameters.getServerAuthPort(), 
									serverParameters.getServerAccPort(), 
									settings.getSharedSecret(),
									settings.getSocketTimeout());
						
						RadiusPacket request = null;
						
						if (settings.getAuthMode() == RadiusSettings.MODE_CHAP) {
							request = new ChapAccessRequest(DEFAULT_CHECK_RSA_SERVER_USERID, DEFAULT_CHECK_RSA_SERVER_PASSCODE);
						}
						else {
							request =  new PapAccessRequest(DEFAULT_CHECK_RSA_SERVER_USERID, DEFAULT_CHECK_RSA_SERVER_PASSCODE);
						}
						
						jRadiusClient.authenticate(request, settings.getRetriesCount());
						connected = true;
					} catch (Exception e) {
						log.error("Error initializing Radius Client to server Radius '" + serverParameters.getServerHostname() + "':", e);
				
						// Sleeps after each failed server, including the last, before the
						// exception is rethrown.
						Thread.sleep(settings.getDelayRetry());
						lastException = e;
					}
				}
				
				if (!connected) {
					if (lastException == null) {
						throw new Exception("Can't initialize radius client!");
					} else {
						throw lastException;
					}
				}
			} finally {
				// Reset even when every server fails, so waiting authenticate calls can continue.
				this.initializeClient = Boolean.FALSE;
			}
		}
	}
	
	
	
	/**
	 * Authenticate user against the radius server and return the response of the authentication.
	 * The reply message of the response depends on the server configuration and can be set in the
	 * parameter "reply-message" of the radius server.
	 */
	@Override
	public RadiusResponse authenticate(RadiusSession session, int retriesCount) throws Exception {
	
		RadiusPacket request = null;
		
		if (getRadiusSettings().getAuthMode() == RadiusSettings.MODE_CHAP) {
			request = new ChapAccessRequest(session.getUserID(), session.getPasscode());
		}
		else {
			request =  new PapAccessRequest(session.getUserID(), session.getPasscode());
		}
		
		// Sends back the State of an earlier Access-Challenge so the server can link this reply to
		// it.
		if (session.getChallengeState() != null) {
			request.setAttribute((RadiusAttribute)session.getChallengeState());
		}
		
		
		dumpRadiusPacket(request);

		RadiusPacket responsePacket = null;
		
		try {
			// wait until a running initialization is finished
			synchronized (this.initializeLock) {
				while (this.initializeClient.booleanValue()) {
					Thread.sleep(100);
				}
			}
			responsePacket = jRadiusClient.authenticate(request, retriesCount);
		} catch (Exception e) {
			log.error("Error authentication, try to reinitialize Radius client:", e);
			// Reinitializing may pick a different server from the list.
			initRadiusClient();
			responsePacket = jRadiusClient.authenticate(request, retriesCount);
		}
		
		dumpRadiusPacket(responsePacket);
		
		// Starts from the raw packet type. In RSA mode the type may be replaced below.
		RadiusResponse response = new RadiusResponse(responsePacket.getPacketType());
		
		// Get the reply message (attribute 18)
		try {
			// Attribute 18 is the RADIUS Reply-Message. If it is missing, the catch below leaves
			// the message unset and the type unchanged.
			RadiusAttribute replyMessage = responsePacket.getAttribute(18);
			String message = new String(replyMessage.getValue());
			if (rsaSecurIdMode) {
				if (message.indexOf(NEW_PINMODE_ACK) != -1) {
					response.setReponseType(RadiusResponse.NEW_PIN_MODE_REQUIRED);
				}
				
				// Workarround to handle RSA reject response
				// A challenge response (type 11) whose message contains the keyword denied
				// is turned into a response of type 3
				
				if (responsePacket.getPacketType() == RadiusResponse.ACCESS_CHALLENGE) {
					// Runs after the new PIN check, so a challenge message holding both keywords
					// ends with type 3.
					if (message.toLowerCase().indexOf("denied") != -1) {
						response.setReponseType(RadiusResponse.ACCESS_REJECT);
					}
				}
			}
			
			response.setReplyMessage(message);

		} catch (Exception e) {
			// Maybe there is no replymessage in the response
		}

		// Get the state (attribute 24) of the latest challenge response
		if (responsePacket.getPacketType() == RadiusResponse.ACCESS_CHALLENGE) {
			session.setChallengeState(responsePacket.getAttribute(RadiusResponse.ATTRIBUTE_CHALLENGE_STATE));
		}
		
		return response;
	}

	/**
	 * Dump the content of a RadiusPacket to the system.out
	 * @param packet
	 */
	private void dumpRadiusPacket(RadiusPacket packet) {
		// Verbose output goes to standard output, not to the log.
		if (settings.isVerbose()) {
			System.out.println("Packet : type="+packet.getPacketType());
			System.out.println("       : idf="+packet.getPacketIdentifier());
			
			if (!packet.getAttributes().isEmpty()) {
				Iterator attributes = packet.getAttributes().iterator();
				
				while (attributes.hasNext()) {
					RadiusAttribute att = (RadiusAttribute)attributes.next();
					System.out.println("Att : type = "+att.getType());
					System.out.println("    : val =  "+new String(att.getValue()));
				}
			}
		}
	}


	@Override
	public boolean allowChapAuthentication()
	{
		return true;
	}

}
