package com.dalrolia.common.core.connection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * InetAddress utility methods
 */
public class InetUtil {

	private static final Log log = LogFactory.getLog(InetUtil.class);

	// test purpose
	public static void main(String args[]) {
		NetworkInterface ni = null;
		String hostAddr = "";
		if ((args == null) || (args.length == 0)) {
			System.out
					.println("Enter a hostname (empty for all local network interfaces):");
			hostAddr = readInLine();
		} else {
			hostAddr = args[0];
		}
		if ((hostAddr == null) || (hostAddr.length() == 0)) {
			displayAllNetworkInterfaces();
			return;
		}
		System.out.println("getInetAddress for '" + hostAddr + "'");
		InetAddress inetAddr = getInetAddress(hostAddr);
		if (inetAddr == null) {
			System.out.println(hostAddr + " is a remote host.");
			return;
		}
		displayAllInetAddress(inetAddr);
		System.out.println("host used = " + inetAddr.getCanonicalHostName());
		if (inetAddr != null) {
			System.out.println("serviceURl = "
					+ getServiceURL(inetAddr.getCanonicalHostName(), "1308",
							"apiClient"));
		}

		System.out.println("server Socket on port 1308 = "
				+ inetAddr.getCanonicalHostName());
		ServerSocket srvSocket = null;
		try {
			srvSocket = getSocketServer(1308, 20, inetAddr
					.getCanonicalHostName());
			System.out.println("listen to : " + getSocketServerURL(srvSocket));
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("Fail to start serverSocket on "
					+ inetAddr.getCanonicalHostName());
		} finally {
			try {
				if (srvSocket != null) {
					srvSocket.close();
					System.out.println("stop listening.");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Read in String in System.in until new line detected.
	 * 
	 * @return a String containing data in standard input.
	 */
	private static String readInLine() {
		int r;
		char c;
		String line = "";
		if (System.in == null) {
			return line;
		}
		BufferedInputStream br = new BufferedInputStream(System.in);
		try {
			while ((r = br.read()) != -1) {
				c = (char) r;
				if ((c == '\n') || (c == '\r')) {
					break;
				}
				line += c;
			}
		} catch (Exception e) {
			// return what was read so far
		} finally {
			try {
				br.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return line;
	}

	/**
	 * List Network interfaces, its Inet Address and Address attributes
	 */
	public static void displayAllNetworkInterfaces() {
		Enumeration<NetworkInterface> enumNetInterfaces = null;
		int i = 0;
		try {
			enumNetInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			System.out.println("Error enumerating network interfaces");
			e.printStackTrace();
			return;
		}
		NetworkInterface ni;
		while (enumNetInterfaces.hasMoreElements()) {
			i++;
			ni = enumNetInterfaces.nextElement();
			System.out.println("Network Interface #" + i);
			displayNetworkInterface(ni);
		}

	}

	/**
	 * @param inetAddress
	 * @return true if inetAddress is a local host address
	 */
	public static boolean isLocalINetAddress(InetAddress inetAddress) {
		InetAddress localAddr = getLocalInetAddress();
		try {
			if (inetAddress.isLoopbackAddress()
					|| (localAddr != null && inetAddress.getHostAddress().equals(
							localAddr.getHostAddress()))
					|| inetAddress.getHostName().equalsIgnoreCase("0.0.0.0")
					|| inetAddress.getHostName().equalsIgnoreCase("::")
					|| inetAddress.getHostName().equalsIgnoreCase(
							"0:0:0:0:0:0:0:0")) {
				return true;
			}
			if (NetworkInterface.getByInetAddress(inetAddress) != null) {
				return true;
			}
		} catch (SocketException e1) {
			// considered as not local
		}
		return false;
	}

	/**
	 * @return the localhost InetAddress.
	 */
	public static InetAddress getLocalInetAddress() {
		InetAddress hostAddr = null;
		try {
			hostAddr = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			log.error("Fail to get localhost!");
		}
		return hostAddr;
	}

	/**
	 * @param hostAddr
	 *            is the target hostAddress or name.
	 * @return the inetAddress if inetAddr is a local address, null for remote
	 *         address and unvalid address too.
	 */
	public static InetAddress getLocalInetAddress(String hostAddr) {
		InetAddress inetAddr = getInetAddress(hostAddr);
		if ((inetAddr != null) && (isLocalINetAddress(inetAddr))) {
			return inetAddr;
		}
		return null;

	}

	/**
	 * @return the localhost name.
	 */
	public static String getLocalHostName() {
		try {
			String localhost = getCanonicalHostName(InetAddress.getLocalHost());
			return localhost.toLowerCase();
		} catch (UnknownHostException e) {
			log.error("Fail to get localhost name!");
		}
		return "localhost";
	}

	/**
	 * @return the localhost name (short format without dns domain).
	 */
	public static String getShortLocalHostName() {
		String localhost = "localhost";
		try {
			localhost = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			log.error("Fail to get localhost name!");
		}
		localhost = localhost.toLowerCase();
		return localhost;
	}

	/**
	 * @param hostAddr
	 *            a host address (IPv4)
	 * @return the hostAddress from a local or remote address.
	 */
	public static String getHostAddress(String hostAddr) {

		InetAddress inetAdress = getInetAddress(hostAddr);
		if (inetAdress == null) {
			return "";
		}
		return inetAdress.getHostAddress();
	}

	/**
	 * @param hostAddr
	 *            a host address (IPv4)
	 * @return the address bytes array
	 */
	public static byte[] getAddressBytes(String hostAddr) {
		byte[] b = new byte[4];
		StringTokenizer token = new StringTokenizer(hostAddr, ".");
		int i = 0;
		while (token.hasMoreTokens()) {
			String str = token.nextToken();
			if (i >= b.length) {
				// more than four parts: not an IPv4 address
				return null;
			}
			try {
				int part = Integer.parseInt(str);
				if ((part < 0) || (part > 255)) {
					// out of range part: not an IPv4 address
					return null;
				}
				b[i] = (byte) part;
				i++;
			} catch (NumberFormatException e) {
				// invalid format address
				return null;
			}
		}
		if (i == 4) {
			return b;
		}
		return null;
	}

	/**
	 * @param hostAddr
	 * @return an InetAdress if the hostAddr is a local/remote address, otherwise
	 *         return null.
	 */
	public static InetAddress getInetAddress(String hostAddr) {
		if (hostAddr == null) {
			hostAddr = "0.0.0.0";
		}
		InetAddress inetAdress = null;
		hostAddr = hostAddr.trim();

		if (hostAddr.toLowerCase().equals("localhost")) {
			try {
				inetAdress = InetAddress.getLocalHost();
			} catch (UnknownHostException e) {
				log.error("Fail to get localhost '" + hostAddr + "'");
			}
		} else {
			byte[] hostAddrBytes = getAddressBytes(hostAddr);
			if (hostAddrBytes != null) {
				try {
					inetAdress = InetAddress.getByAddress(hostAddrBytes);
				} catch (Exception e) {
					// continue on by Name
					log.error("Fail to get by address '" + hostAddr
							+ "', try by name...");
				}
			}
			if (inetAdress == null) {
				try {
					inetAdress = InetAddress.getByName(hostAddr);
				} catch (UnknownHostException e1) {
					// not an local or valid address
					log.error("Fail to get by name '" + hostAddr + "' ");
				}
			}
		}
		return inetAdress;
	}

	/**
	 * @param inetAdress an address of a local poste or null.
	 * Display all compatible address of the network interface to which inetAdress belong to.
	 */
	public static void displayAllInetAddress(InetAddress inetAdress) {
		if (inetAdress == null) {
			return;
		}
		displayInetAdress(inetAdress);
		NetworkInterface ni = null;
		try {
			ni = NetworkInterface.getByInetAddress(inetAdress);
		} catch (SocketException e) {
			// No problem
			return;
		}
		if (ni == null) {
			return;
		}
		displayNetworkInterface(ni);
	}

	/**
	 * Display name and list InetAddress attached to a NetworkInterface
	 */
	public static void displayNetworkInterface(NetworkInterface ni) {
		Enumeration<InetAddress> enumInetAddr = ni.getInetAddresses();
		System.out.println("getDisplayName = '" + ni.getDisplayName() + "'");
		System.out.println("getName = '" + ni.getName() + "'");
		int j = 0;
		while (enumInetAddr.hasMoreElements()) {
			j++;
			System.out.println("Inet Address #" + j);
			InetAddress inetAddr = enumInetAddr.nextElement();
			displayInetAdress(inetAddr);
		}

	}

	/**
	 * Display all available address information.
	 */
	public static void displayInetAdress(InetAddress inetAddr) {
		if (inetAddr == null) {
			System.out.println("inetAddress is null !!!");
			return;
		}
		System.out.println("\tgetCanonicalHostName = '"
				+ inetAddr.getCanonicalHostName() + "'");
		System.out.println("\tgetHostAddress = '" + inetAddr.getHostAddress()
				+ "'");
		System.out.println("\tgetHostName = '" + inetAddr.getHostName() + "'");
		System.out.println("\tisLoopbackAddress = '"
				+ inetAddr.isLoopbackAddress() + "'");
		System.out.println("\tisAnyLocalAddress = '"
				+ inetAddr.isAnyLocalAddress() + "'");
		System.out.println("\tisLinkLocalAddress = '"
				+ inetAddr.isLinkLocalAddress() + "'");
		System.out.println("\tisMulticastAddress = '"
				+ inetAddr.isMulticastAddress() + "'");
		System.out.println("\tisSiteLocalAddress = '"
				+ inetAddr.isSiteLocalAddress() + "'");
		if (inetAddr.isMulticastAddress()) {
			System.out.println("\tis Multicast has global scope = '"
					+ inetAddr.isMCGlobal() + "'");
			System.out.println("\tis Multicast has link scope = '"
					+ inetAddr.isMCLinkLocal() + "'");
			System.out.println("\tis Multicast has node scope = '"
					+ inetAddr.isMCNodeLocal() + "'");
			System.out.println("\tis Multicast has organisation scope = '"
					+ inetAddr.isMCOrgLocal() + "'");
			System.out.println("\tis Multicast has site scope = '"
					+ inetAddr.isMCSiteLocal() + "'");
		}
	}

	/**
	 * Create a default TCP java socket server with all necessary verifications.
	 * 
	 * @param tcpPort
	 * @param poolSize
	 * @param hostName
	 * @return the SocketServer if every is ok
	 * @throws IOException
	 *             if the creation of the socket server fail.
	 */
	public static ServerSocket getSocketServer(int tcpPort, int poolSize,
			String hostName) throws IOException {
		// test if the host name is a valid address
		InetAddress bindAddr = InetUtil.getInetAddress(hostName);
		if (bindAddr == null) {
			throw new UnknownHostException(
					"Cannot listen to TCP port " + tcpPort + " on " + hostName
							+ " invalid hostname.");
		}
		// test if the host name is a valid address for this poste
		if (!isLocalINetAddress(bindAddr)) {
			throw new UnknownHostException("Cannot listen to TCP port "
					+ tcpPort + " on a remote host " + hostName
					+ " host is not a local hostname.");
		}
		return new ServerSocket(tcpPort, poolSize, bindAddr);
	}

	/**
	 * @param srvSocket a socketServer
	 * @return the String Equivalent to RMI RemoteServer pattern in order to
	 *         connect on this server socket.
	 */
	public static String getSocketServerURL(ServerSocket srvSocket) {
		if ((srvSocket == null) || (srvSocket.getInetAddress() == null)) {
			log.error("HTTP like String connection : serverSocket = "
					+ srvSocket);
			return null;
		}
		String res = "//" + getCanonicalHostName(srvSocket.getInetAddress())
				+ ":" + srvSocket.getLocalPort();
		if (log.isDebugEnabled()) {
			log.debug(res);
		}
		return res;
	}

	/**
	 * @param host
	 *            the jndi host name
	 * @param port
	 *            the jndi port
	 * @param serviceName
	 *            the jndi service name
	 * @return a rmi service jndi reference like "rmi://&lt;host&gt;:&lt;port&gt;/&lt;serviceName&gt;"
	 */
	public static String getServiceURL(String host, String port,
			String serviceName) {

		return getRmiURL(host, port, serviceName, false);
	}

	/**
	 * @param host
	 *            the jndi host name
	 * @param port
	 *            the jndi port
	 * @param serviceName
	 *            the jndi service name
	 * @return a rmi service jndi reference like "rmi://ipAddr:&lt;port&gt;/&lt;serviceName&gt;"
	 */
	public static String getIPServiceURL(String host, String port,
			String serviceName) {

		return getRmiURL(host, port, serviceName, true);
	}

	/**
	 * @param host
	 *            the jndi host name
	 * @param port
	 *            the jndi port
	 * @param serviceName
	 *            the jndi service name
	 * @param byAddress
	 *            the service URL is based on the IP address instead of full hostname
	 * @return a rmi service jndi reference like "rmi://&lt;host&gt;:&lt;port&gt;/&lt;serviceName&gt;"
	 */
	private static String getRmiURL(String host, String port,
			String serviceName, boolean byAddress) {
		InetAddress inetaddr = null;
		if ((host != null)
				&& (!host.equalsIgnoreCase("localhost") && !host.equalsIgnoreCase("127.0.0.1") && !host
						.equalsIgnoreCase("0.0.0.0"))
				&& (!host.equalsIgnoreCase("::1") && !host.equalsIgnoreCase("::") && !host
						.equalsIgnoreCase("0:0:0:0:0:0:0:1")
						&& !host
								.equalsIgnoreCase("0:0:0:0:0:0:0:0"))) {
			inetaddr = getInetAddress(host);
		} else {
			inetaddr = getInetAddress("localhost");
		}
		if (inetaddr != null) {
			host = byAddress ? inetaddr.getHostAddress() : getCanonicalHostName(inetaddr);
			String res = "rmi://" + (host.trim()) + ":" + (port.trim()) + "/"
					+ serviceName.trim();
			if (log.isDebugEnabled()) {
				log.debug(res);
			}
			return res;
		}
		log.error("invalid host '" + host
				+ "' cannot get RMI serviceName for port = " + port
				+ ", service = " + serviceName);
		return null;
	}

	/**
	 * @return the most qualified of the canonical host name and the host name.
	 */
	public static String getCanonicalHostName(InetAddress inetAddr) {
		String canonicalHost = inetAddr.getCanonicalHostName();
		String host = inetAddr.getHostName();
		if (host.startsWith(canonicalHost + ".")
				|| (canonicalHost.indexOf('.') == -1 && host.indexOf('.') != -1)) {
			return host;
		}
		return canonicalHost;
	}
}
