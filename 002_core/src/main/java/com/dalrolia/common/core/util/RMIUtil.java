package com.dalrolia.common.core.util;

import java.rmi.Naming;
import java.rmi.Remote;
import java.util.Properties;

/**
 * Display available RMI services information.
 * <br>Parameters available are :
 * <br>properties : display JVM environment variables.
 * <br>hostName tcpPort : display RMI services available on 'hostName:tcpPort'.
 * <br>hostName tcpPort [rmiServiceName] : look up RMI service 'rmi://hostName:tcpPort/rmiServiceName' and display RMI services available information.
 */
public class RMIUtil {

    
    /**
     * Main method.
     * <br>Parameters available are :
     * <br>properties : display JVM environment variables.
     * <br>hostName tcpPort : display RMI services available on 'hostName:tcpPort'.
     * <br>hostName tcpPort [rmiServiceName] : look up RMI service 'rmi://hostName:tcpPort/rmiServiceName' and display RMI services available information.
     * @param args
     */
    public static void main(String[] args) {
        String url= "rmi://";
        Properties p ;
        // A single argument equal to "properties", in any case, lists the system properties and
        // nothing else.
        if (args.length==1 && args[0].equalsIgnoreCase("properties")){
            p = System.getProperties();
            p.list(System.out);
            return;
        } 
        
        if (args.length>2){
            url+=args[0] +":" +args[1] +"/" + args[2];
        } else {
            if (args.length>1){
                url+= args[0] +":" +args[1];
            } else {
                usage();
                return;
            }
        }
        
        // Two arguments list the registry; three or more look up the named object.
        if (args.length<=2 ){
            displayNamingList(url);
        } else {
            displayNamingLookupObject(url);
        }
    }

    /**
     * Display usage message.
     *
     */
    public static void usage() {
        System.out.println(RMIUtil.class.getName() +" properties" );
        System.out.println("\tDisplay JVM environment variables.");
        
        System.out.println(RMIUtil.class.getName() +" hostName tcpPort" );
        System.out.println("\tDisplay RMI services available on 'hostName:tcpPort'.");
        
        System.out.println(RMIUtil.class.getName() +" hostName tcpPort [rmiServiceName]" );
        System.out.println("\tBind RMI service 'rmi://hostName:tcpPort/rmiServiceName'");
        System.out.println("\tand display RMI services available information.");
    }
    
    /**
     * Connect to rmi or jrmp and display available service.
     * @param url for exemple rmi://host:port/name
     */
    public static void displayNamingList(String url) {
        
        try {
          // Prints each name bound in the registry at url. Any failure is printed as a stack trace
          // and not rethrown.
          String[] bindings = Naming.list(url);
          for (int i = 0; i < bindings.length; i++) {
            System.out.println(bindings[i]);
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }

    }
    
    /**
     * Connect to rmi or jrmp and do a lookup.
     * @param url for exemple rmi://host:port/name
     */
    public static void displayNamingLookupObject(String url) {
        try {
            // A failed lookup prints the URL and stack trace; nothing is thrown to the caller.
            Object o = Naming.lookup(url);
            if (o==null){
                System.out.println("Failed to lookup : " +url);
            } else {
                System.out.println("Bind = " + url);
                System.out.println("Object = " + o.toString());
            }
            
        }
            catch (Exception e) {
                System.out.println("Failed to lookup : " +url);
                e.printStackTrace();
            }
    }
    
    /**
     * Connect to rmi or jrmp and do a rebind.
     * @param url for exemple rmi://host:port/name
     */
    public static void displayNamingRebind(String url) {
        try {
            Remote r=null;
            Naming.rebind(url, r);
            if (r==null){
                System.out.println("Failed to rebind : " +url);
            } else {
                System.out.println("rebind = " + url);
                System.out.println("remote = " + r.toString());
            }
            
        }
            catch (Exception e) {
                System.out.println("Failed to rebind : " +url);
                e.printStackTrace();
            }
    }

}
