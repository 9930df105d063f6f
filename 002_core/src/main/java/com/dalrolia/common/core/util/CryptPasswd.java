/*
 * Command-line tool that prints the encrypted form of a password given as its first argument. The
 * algorithm name is the optional second argument and defaults to UserAccess.SENTINEL_ENCRYPT. The
 * name is checked with UserAccess.isValidAuthentication before encryption is delegated to
 * UserAccess.cryptPwd. Any argument problem prints usage to stderr and nothing to stdout.
 */
package com.dalrolia.common.core.util;

import com.dalrolia.common.core.connection.UserAccess;

/**
 * This class provides a way to crypt a password using a
 * Sentinel's specific algorithm. 
 */
public class CryptPasswd
{
	public static void main(String[] args) 
	{
		String plainPasswd = null ;
		String crypter = UserAccess.SENTINEL_ENCRYPT ;
		String cryptPasswd = null ;
		
		if ( (args == null) || (args.length < 1) )
		{
			usage();
			return;
		}
		else
		{
			if (args.length >= 1)
			{
				// The first argument is trimmed, and "-help" or "/?" in any letter case shows
				// usage instead of encrypting.
				plainPasswd = args[0].trim();
				if ( plainPasswd.equalsIgnoreCase("-help") ||
					 plainPasswd.equalsIgnoreCase("/?")  )
				{
					usage();
					return;
				}
			}
			
			// The second argument counts only with exactly two arguments; with three or more, the
			// default algorithm stays.
			if (args.length == 2)
			{
				crypter = args[1].trim();
			}

			if (!UserAccess.isValidAuthentication(crypter))
			{
				usage();
				return;
			}

			
			try
			{
				// Only the encrypted password goes to stdout. Failures are reported on stderr, and
				// main still returns normally.
				cryptPasswd = getCryptedPassword(plainPasswd, crypter);
				System.out.println(cryptPasswd);
			}	
			catch (Exception e)
			{
				System.err.println("Error while trying to crypt password using authentication "+crypter);
				System.err.println("Exception info : "+e.getMessage());
			}
			
		}
		
		
	}
	
	/**
	 * 
	 * @param plainPassword  : password to crypt
	 * @param authentication : indicate which calcul to use (e.g : SENTINEL_ENCRYPT, JUST_ENCRYPT,...)
	 * @throws Exception 
	 */
	public static String getCryptedPassword(String plainPassword,String authentication) throws Exception
	{
		String cryptPasswd = null ;
		// Exceptions from cryptPwd are not caught here; they reach the caller.
		cryptPasswd = UserAccess.cryptPwd(plainPassword,authentication);
		return  cryptPasswd ;
	}
	
	/**
	 * Affiche le message d'utilisation de cette classe.
	 *
	 */
	private static void usage() 
	{
		System.err.println("This program crypt a password using a Sentinel Authentication algorithm.");
		System.err.println("usage: " + CryptPasswd.class.getName() + ".main" +
		                   " [ plainPassword [ authentication ] ]");
		System.err.println("\t plainPassword = password to crypt.");
		// Lists the accepted names through the toString of what getValidAuthentication returns.
		System.err.println("\t authentication = one of " + UserAccess.getValidAuthentication().toString());
		System.err.println("\t default authentication alogorithm is SENTINEL_ENCRYPT");
		
	}
}
