/*
 * Holds the settings for attaching to a running JVM through a JDI attaching connector and owns the
 * resulting VirtualMachine handle. The constructor turns a transport keyword into a connector name
 * and fills in default connection arguments. connect then looks up that connector, copies the
 * accepted arguments onto its defaults and attaches. isConnected probes the link, and disconnect
 * releases it. A static trace level, shared by all instances, decides whether printout and
 * printerr write to standard output, standard error, both or neither.
 */
package com.dalrolia.common.core.debug;

import com.sun.jdi.Bootstrap;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.VirtualMachineManager;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JvmInfo
{
   public static String SOCKET_TRANSPORT = "dt_socket";
   public static String SOCKET_HOST = "hostname";
   public static String SOCKET_PORT = "port";
   public static String DEFAULT_SOCKET_HOST = "localhost";
   public static String DEFAULT_SOCKET_PORT = "8000";

   public static String SHARED_MEM_TRANSPORT = "shared_mem";
   public static String SHARED_MEM_NAME = "name";
   public static String DEFAULT_SHARED_MEM_NAME = "Name";

   /**
    * TRACE_ALL enables both outputs; any value other than 1, 2 or 3, such as 0, silences both.
    */
   public static int TRACE_OUT = 1, TRACE_ERR = 2, TRACE_ALL = 3;

   /********************************************************/
   private VirtualMachine debuggeeVM;
   /********************************************************/
   private static int trace = 0;
   /**
    * The constructor replaces this with a JDI connector name for the two known transport keywords.
    */
   private String transport = SOCKET_TRANSPORT;
   private Map<String, String> mapArgs = null;

   /********************************************************/
   public JvmInfo(String transport, Map<String, String> mapArgs)
   {
      // The caller's map is filled in place with defaults, so a socket attach with an empty map
      // ends up with hostname=localhost and port=8000. A null transport or map throws
      // NullPointerException.
      if(transport.equals(SOCKET_TRANSPORT))
      {
         this.transport = "com.sun.jdi.SocketAttach";
         if(!mapArgs.containsKey(SOCKET_HOST))
            mapArgs.put(SOCKET_HOST, DEFAULT_SOCKET_HOST);
         if(!mapArgs.containsKey(SOCKET_PORT))
            mapArgs.put(SOCKET_PORT, DEFAULT_SOCKET_PORT);
      }
      else
         if(transport.equals(SHARED_MEM_TRANSPORT))
         {
            this.transport = "com.sun.jdi.SharedMemoryAttach";
            if(!mapArgs.containsKey(SHARED_MEM_NAME))
               mapArgs.put(SHARED_MEM_NAME, DEFAULT_SHARED_MEM_NAME);
         }
      this.mapArgs = mapArgs;
   }

   public boolean isConnected()
   {
      if(debuggeeVM == null)
         return false;
      try
      {
         // Any query on a disposed or lost target throws VMDisconnectedException, which serves
         // here as the disconnection test.
         return debuggeeVM.topLevelThreadGroups() != null;
      }
      catch(VMDisconnectedException vmde)
      {
         return false;
      }
   }

   public void disconnect()
   {
      // Disposes the JDI connection and drops the reference.
      if(debuggeeVM != null)
      {
         try
         {
            debuggeeVM.dispose();
         }
         catch(VMDisconnectedException vmde)
         {
            // The target is already gone; nothing left to release.
         }
      }
      // Cleared even when dispose threw, so isConnected reports false afterwards.
      debuggeeVM = null;
   }

   public VirtualMachine connect()
   {
      printout("Connecting using transport = ", transport);
      // Throws Error when no attaching connector carries the expected name.
      AttachingConnector attachConn = findAttachingConnector(transport);
      Map<String, Connector.Argument> m = getConnectorArguments(attachConn, mapArgs);

      // Create the TargetVM object and attach to it
      try
      {
         // On either failure below, the error is only traced and debuggeeVM keeps its previous
         // value, normally null, so callers must check the result or call isConnected.
         debuggeeVM = attachConn.attach(m);
      }
      catch(IOException e)
      {
         printerr("Cannot attach process to remote : transport method = ", transport);
         printerr("arguments = ", mapArgs.toString());
      }
      catch(IllegalConnectorArgumentsException e)
      {
         printerr("Bad argument, cannot attach process to remote : transport method = ", transport);
         printerr("arguments = ", mapArgs.toString());
      }
      // Connector details are printed after the attempt, whatever its outcome, when stdout tracing
      // is on.
      printoutConnector(attachConn);

      return debuggeeVM;
   }

   public static void printout(String label, String value)
   {
      // Prints "label = value", or the label alone when value is null, and only when stdout
      // tracing is on.
      if(!isTraceOut())
         return;

      if(value == null)
         System.out.println(label);
      else
         System.out.println(label + " = " + value);
   }

   public static void printerr(String label, String value)
   {
      if(!isTraceErr())
         return;

      if(value == null)
         System.err.println(label);
      else
         System.err.println(label + " = " + value);
   }

   public AttachingConnector findAttachingConnector(String transport)
   {
      // Each connector is printed while searching, so with stdout tracing on the output lists
      // every candidate up to the match.
      VirtualMachineManager vmm = Bootstrap.virtualMachineManager();
      List<?> connectors = vmm.attachingConnectors();

      Iterator<?> iter = connectors.iterator();
      while(iter.hasNext())
      {
         Connector connector = (Connector)iter.next();
         printoutConnector(connector);
         if(connector.name().equals(transport))
         {
            return (AttachingConnector)connector;
         }
      }
      throw new Error("No launching connector");
   }

   public void printoutConnector(Connector connector)
   {
      if(!isTraceOut())
         return;

      printout("Connector.name", connector.name());
      printout("Connector.description", connector.description());

      Map<?, ?> arguments = connector.defaultArguments();
      Iterator<?> iterArg = arguments.keySet().iterator();
      while(iterArg.hasNext())
      {
         String argName = (String)iterArg.next();
         Connector.Argument a = (Connector.Argument)arguments.get(argName);
         printout("\targ.name", a.name());
         printout("\t  label", a.label());
         printout("\t  description", a.description());
         printout("\t  requirer", "" + a.mustSpecify());
         printout("\t  value", a.value());
      }
   }

   public Map<String, Connector.Argument> getConnectorArguments(Connector connector, Map<String, String> mapArgs)
   {
      // Starts from the connector's own default arguments and overwrites only those the caller
      // named and the connector accepts. Unknown names and invalid values are traced and skipped,
      // leaving the default in place. For example, {port=9000, foo=1} sets port and ignores foo.
      Map<String, Connector.Argument> arguments = connector.defaultArguments();

      Map<String, String> argValues = new HashMap<String, String>(); // list of verified arguments

      Iterator<String> iterArg = mapArgs.keySet().iterator();
      while(iterArg.hasNext())
      {
         String argName = iterArg.next();
         String argValue = mapArgs.get(argName);
         if(!arguments.containsKey(argName))
         {
            printerr("ignore arg value", argName + " " + argValue);
            continue;
         }
         Connector.Argument a = arguments.get(argName);
         if(!a.isValid(argValue))
         {
             printerr("bad arg value", argName + " " + argValue);
             continue;
         }

         argValues.put(argName, argValue);
         a.setValue(argValue);
      }
      return arguments;
   }

   /**
    * Synchronized on the class because the trace level is static and may be changed from another
    * thread.
    */
   public static synchronized boolean isTraceOut()
   {
      return trace == TRACE_OUT || trace == TRACE_ALL;
   }

   public static synchronized boolean isTraceErr()
   {
      return trace == TRACE_ERR || trace == TRACE_ALL;
   }

   public static synchronized void setTrace(int trace)
   {
      JvmInfo.trace = trace;
   }

   public synchronized VirtualMachine getDebuggeeVM()
   {
      return debuggeeVM;
   }

   public synchronized Map<String, String> getMapArgs()
   {
      return mapArgs;
   }

   public synchronized String getTransport()
   {
      return transport;
   }
}
