package com.dalrolia.common.core.connection;

import com.dalrolia.common.core.boot.merlin.Merlin;
import com.dalrolia.common.core.interfaces.Crypter;
import com.dalrolia.common.core.interfaces.NamedObjectList;
import com.dalrolia.common.core.interfaces.XmlTagAttributesWritable;
import com.dalrolia.common.core.interfaces.XmlTagElementReadable;
import com.dalrolia.common.core.interfaces.XmlTagElementsWritable;
import com.dalrolia.common.core.interfaces.XmlTagNameable;
import com.dalrolia.common.core.util.StringUtil;
import com.dalrolia.common.core.xml.XmlDataBinderException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * An object class represents a user access composed with a login and a password.
 * By default, it takes the default user access tag name and the SENTINEL encryption mode.
 */
public class UserAccess implements XmlTagElementReadable, XmlTagElementsWritable, XmlTagNameable, XmlTagAttributesWritable, Serializable {

	/**
	 * Version number for serialization.
	 */
	private static final long serialVersionUID = 2943489386178596236L;

	/**
	 * The XML tag attribute name concerning the level of encryption for a user.
	 */
	public static final String AUTHENTICATION_ATTRIBUTE_NAME = "authentication";

	/**
	 * The value of the user access tag attribute for Plain password.
	 */
	public static final String PLAIN_PWD = "PLAIN";

	/**
	 * The value of the user access tag attribute for Base64ex password.
	 */
	public static final String BASE64EX_PWD = "BASE64EX";

	/**
	 * The value of the user access tag attribute for Sentinel password.
	 */
	public static final String SENTINEL_PWD = "SENTINEL";

	/**
	 * The value of the user access tag attribute for SentinelV2 password.
	 */
	public static final String SENTINEL2_PWD = "SENTINELV2";

	/**
	 * The value of the user access tag attribute for internal Merlin password.
	 */
	public static final String INTERNAL_PWD = "INTERNAL";

	/**
	 * The value of the user access tag attribute for SentinelHash Hash password.
	 */
	public static final String SENTINEL_HASH = "SENTINEL_HASH";

	/**
	 * The value of the user access tag attribute for SentinelHash Encrypt password.
	 */
	public static final String SENTINEL_ENCRYPT = "SENTINEL_ENCRYPT";

	/**
	 * The default XML tag name used to store a user login and password.
	 */
	protected static final String DEFAULT_TAG_NAME = "UserAccess";

	/**
	 * The XML tag used for storing the data represented by this object class.
	 */
	protected String mainTagName = null;

	/**
	 * The authentication mode.
	 */
	protected String authentication = null;

	/**
	 * The login of the user.
	 */
	protected String user = null;

	/**
	 * The password of the user.
	 */
	protected String password = null;

	/**
	 * The Map object which contains all the Crypters supported by this class. The key of the Map is one of the
	 * following Strings to know the crypter that is used as a cryptographic algorithm :
	 * <ul>
	 * <li>"PLAIN"</li>
	 * <li>"BASE64EX"</li>
	 * <li>"SENTINEL"</li>
	 * <li>"SENTINELV2"</li>
	 * <li>"INTERNAL"</li>
	 * <li>"SENTINEL_HASH"</li>
	 * <li>"SENTINEL_ENCRYPT"</li>
	 * </ul>
	 */
	private static Map<String, Crypter> crypters = null;

	/**
	 * Initialization of the Map object.
	 */
	static {
		// Shared by every instance and by the static crypt methods. Keys are matched exactly and
		// with case, so "plain" is not a valid mode.
		crypters = new HashMap<String, Crypter>();
		crypters.put(PLAIN_PWD, new PlainCrypter());
		crypters.put(BASE64EX_PWD, new Base64ExCrypter());
		crypters.put(SENTINEL_PWD, new SentinelCrypter());
		crypters.put(SENTINEL2_PWD, new SentinelV2Crypter());
		crypters.put(INTERNAL_PWD, new Merlin());
		crypters.put(SENTINEL_HASH, new SentinelHasher());
		crypters.put(SENTINEL_ENCRYPT, new SentinelEncrypter());

	}

	/**
	 * Create a user access with default main tag name(this is equivalent to use UserAccess(getDefaultTagName())).
	 */
	public UserAccess() {
		this(DEFAULT_TAG_NAME);
	}

	/**
	 * Create a user access with the default main tag.
	 *
	 * @param user the login of this user access
	 * @param password the password of this user access
	 */
	public UserAccess(String user, String password) {
		this(DEFAULT_TAG_NAME, user, password);
	}

	/**
	 * Create a user access with specific main tag.
	 *
	 * @param mainTagName the XML tag name for the user access, the default one if null.
	 * @param user the login of this user access
	 * @param password the password of this user access
	 */
	public UserAccess(String mainTagName, String user, String password) {
		// A null tag takes the default here instead of reaching the null check of the one-argument
		// constructor.
		this(mainTagName != null ? mainTagName : DEFAULT_TAG_NAME);
		// The delegated constructor has already set SENTINEL, so the password below is encoded
		// with that mode.
		setLogin(user);
		setPassword(password);
	}

	/**
	 * Create a user access with specific main tag.
	 *
	 * @param mainTagName the XML tag name for the user access.
	 */
	public UserAccess(String mainTagName){
		if (mainTagName == null){
			throw new IllegalArgumentException("mainTagName should not be null : " + StringUtil.printString("mainTagName", mainTagName));
		}
		this.mainTagName = mainTagName;
		// This must be set before any password is encoded, because cryptPwd throws on an
		// unregistered or null mode.
		this.authentication = SENTINEL_PWD;
		// These are stored as is, without going through cryptPwd.
		this.password = "";
		this.user = "";
	}

	/**
	 * Get the value of the password without encryption.
	 * @return the password without encryption
	 * @see #getPassword()
	 */
	public String getPlainPassword(){
		// The stored value is decoded with the current mode on every call.
		return uncryptPwd(password, authentication);
	}

	/**
	 * Gets the method of encryption.
	 * @return the password encryption.
	 */
	public String getAuthentication() {
		return authentication;
	}

	/**
	 * Assigns a value to the encryption level.
	 * @param authentication the type of encryption.
	 */
	public void setAuthentication(String authentication) {
		// Only registered modes are accepted. The stored password is not re-encoded, so a password
		// set before the change is later decoded with the new mode.
		Crypter c = crypters.get(authentication);
		if (c == null) {
			throw new IllegalArgumentException("Non supported authentication value : " + authentication);
		}
		this.authentication = authentication;
	}

	/**
	 * Returns the mainTagName variable.
	 * @return the mainTagName variable.
	 */
	public String getMainTagName() {
		return mainTagName;
	}

	/**
	 * Assigns a value to the mainTagName variable.
	 * @param mainTagName the XML tag name for the user access.
	 */
	public void setMainTagName(String mainTagName) {
		this.mainTagName = mainTagName;
	}

	/**
	 * Get the plain password, or the stored password as is when it is a hash.
	 * @return the password
	 * @see #getPlainPassword()
	 */
	public String getPassword() {
		// For SENTINEL_HASH the stored value is returned without decoding.
		if (authentication.equals(SENTINEL_HASH)) {
			return password;
		}
		return getPlainPassword();
	}

	/**
	 * Assigns a value to the password.
	 * @param password the password uncrypted.
	 */
	public void setPassword(String password) {
		// The password is encoded with the mode current at call time, so change the mode before
		// setting the password.
		this.password = cryptPwd(password, authentication) ;
	}

	/**
	 * Returns the login of the user.
	 * @return the login of the user.
	 */
	public String getLogin() {
		return this.user;
	}

	/**
	 * Assigns a value to the login of the user.
	 * @param user the login of the user.
	 */
	public void setLogin(String user) {
		this.user = user;
	}

	/**
	 * Get the default tag name used to store a user access as an XML tag.
	 *
	 * @return the default tag name for a user access.
	 */
	static public String getDefaultTagName() {
		return DEFAULT_TAG_NAME;
	}

	// ///////////////////////////////////////////
	// Elements to be read by XmlDataBinder
	// ///////////////////////////////////////////
	public Object readXmlTag(String parentTagName, String tagName, String text, Map<String, String> attributes) {
		if (tagName.equalsIgnoreCase(this.mainTagName)){
			// The attribute on the main tag gives the mode the password text is held in. A missing
			// attribute keeps the current mode, and an unregistered one throws
			// IllegalArgumentException.
			String auth = attributes.get(AUTHENTICATION_ATTRIBUTE_NAME);
			if (auth != null) {
				setAuthentication(auth);
			}
			return this;
		}

		/* Main child elements */
		else if (tagName.equalsIgnoreCase("login")){
			this.user = text;

			return this;
		}
		else if (tagName.equalsIgnoreCase("password")){
			// The XML holds the password already encoded, so it is stored without cryptPwd and
			// decoded later with whatever mode is then in force.
			this.password = text;

			return this;
		}
		else {
			return null;
		}
	}

	public boolean isXmlTagReadable(String parentTagName, String tagName) {
		// Any tag accepted
		return true;
	}

	public void validateXmlTag(String parentTagName, String tagName, Object subObject) {
		/* Nothing to do here for the moment */
	}

	public void unValidateXmlTag(String parentTagName, String tagName, Object subObject, Throwable e) throws XmlDataBinderException {
		/* Nothing to do here for the moment */
	}

	// ///////////////////////////////////////////
	// Elements to be written by XmlDataBinder
	// ///////////////////////////////////////////
	public void writeXmlTagElements(String tagName, NamedObjectList namedObjectList) {
		/* Tag main elements */
		namedObjectList.add("login", this.user);
		// This writes the stored encoded form, not the plain password.
		namedObjectList.add("password", this.password);
	}

	public String writeXmlTagName(String tagName) {
		if (tagName == null){
			return this.mainTagName;
		}
		else {
			return tagName;
		}
	}

	public void writeXmlTagAttributes(String tagName, Map map) {
		/* Sentinel hash and Sentinel encrypt authentications are transparent */
		if (authentication.equals(SENTINEL_HASH) || authentication.equals(SENTINEL_ENCRYPT)) {
			return;
		}
		map.put(AUTHENTICATION_ATTRIBUTE_NAME, authentication);
	}

	/**
	 * Crypt the specified password thanks to the specified Authentication.
	 * @param plainPassword the password to crypt
	 * @param authentication the authentication used to crypt
	 *
	 * @return the cipher password
	 */
	static public String cryptPwd(String plainPassword, String authentication) {
		// An unregistered or null mode throws IllegalStateException here, while setAuthentication
		// throws IllegalArgumentException.
		Crypter c = crypters.get(authentication);
		if (c == null) {
			throw new IllegalStateException("Authentication member variable is invalid : "+ authentication);
		}
		return c.cryptPwd(plainPassword);
	}

	/**
	 * Uncrypt the password according to the method of encryption.
	 * @param cryptedPassword the password encrypted
	 * @param authentication the authentication used to uncrypt
	 *
	 * @return the clear text password.
	 */
	static public String uncryptPwd(String cryptedPassword, String authentication) {
		Crypter c = crypters.get(authentication);
		if (c == null) {
			throw new IllegalStateException("Authentication member variable is invalid : "+ authentication);
		}
		return c.uncryptPwd(cryptedPassword);
	}

	/**
	 * Try to Uncrypt the password with the first method of encryption, then with the second one if the first fails.
	 * @param cryptedPassword the password encrypted
	 * @param authentication the list of the authentications used to uncrypt
	 *
	 * @return the clear text password.
	 */
	static public String uncryptPwd(String cryptedPassword, String[] authentication) {
		// The array needs at least one element. The second is used only when the first crypter
		// throws, and an exception from the second propagates.
		Crypter c = crypters.get(authentication[0]);
		if (c == null) {
			throw new IllegalStateException("Authentication member variable is invalid : "+ Arrays.toString(authentication));
		}
		try {
			return c.uncryptPwd(cryptedPassword);
		} catch (Exception e) {
			c = authentication.length > 1 ? crypters.get(authentication[1]) : null;
			if (c == null) {
				throw (RuntimeException) e;
			}
			return c.uncryptPwd(cryptedPassword);
		}	
	}

	/**
	 * Get whether the specified authentication value is valid.
	 * @param authentication the authentication.
	 * @return true if this authentication is known, false otherwise.
	 */
	static public boolean isValidAuthentication(String authentication) {
		return crypters.containsKey(authentication);
	}

	/**
	 * Get the supported authentication.
	 * @return the valid authentications.
	 */
	static public Set<String> getValidAuthentication() {
		// This is the live key view of the shared map, so it reflects later putCrypter calls.
		return crypters.keySet();
	}

	/**
	 * Add a Crypter to the UserAccess Map of Crypters. It allows to make UseAccess compatibility with several
	 * cryptographic algorithm.
	 * @param crypterName String used in the map to specified the crypter
	 * @param crypter Crypter to allow
	 */
	static public void putCrypter(String crypterName, Crypter crypter) {
		// Registering an existing name replaces that crypter for all instances, so passwords
		// already stored under that name are then decoded by the new one.
		crypters.put(crypterName, crypter);
	}

	//Used to crypt a password using SENTINEL_ENCRYPT method.
	public static void main(String[] args) {
		System.out.println(UserAccess.cryptPwd("Sentinel",UserAccess.SENTINEL_ENCRYPT));
	}
}
