/*
 * Command-line tool that attaches to a running JVM and writes a description of it and the call
 * stack of every thread to the console and a dated dump file, then detaches. main parses
 * name/value pairs, builds a JvmInfo and connects. It then suspends the target so that thread
 * frames can be read, and FrameInfo renders each frame. All output goes through dump, which logs
 * to the dump file and traces to stdout or stderr according to the JvmInfo trace level. After a
 * successful attach, the finally block resumes and disposes the target, so it is not left
 * suspended.
 */
package com.dalrolia.common.core.debug;

import com.dalrolia.common.core.util.log.SimpleDatedLogFile;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VirtualMachine;

import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteDebug
{
   /**
    * Extension set at construction, before any dump file name is derived.
    */
   private static String DUMP_EXTEND = ".dump";
   /********************************************************/
   private JvmInfo jvmRemote = null;
   private SimpleDatedLogFile dumpFile = null;

   /********************************************************/
   public RemoteDebug()
   {
      dumpFile = new SimpleDatedLogFile();
      dumpFile.setExtend(DUMP_EXTEND);
   }

   /********************************************************/
   public static void main(String[] args)
   {
      RemoteDebug remoteDebug = new RemoteDebug();

      String transport = JvmInfo.SOCKET_TRANSPORT;
      Map<String, String>  mapArg = new HashMap<String, String>();

      int traceLevel = JvmInfo.TRACE_ERR;
      boolean dumpFile = true;

      // A single argument starting with -h, /h or /? in any case prints help. Any other lone
      // argument falls through to the pair parsing below.
      if(args.length == 1)
      {
         String h = args[0].toUpperCase();
         if(h.startsWith("-H") || h.startsWith("/H") || h.startsWith("/?"))
         {
            usage();
            return;
         }
      }
      // Arguments come as name/value pairs: i advances by 2 and stops before a trailing name that
      // has no value. For example, "hostname srv port 9000" puts hostname=srv and port=9000 into
      // mapArg. Unrecognized names go into mapArg as well, and getConnectorArguments drops those
      // the connector does not know. A non-numeric traceLevel value throws NumberFormatException.
      for(int i = 0; i < args.length - 1; i += 2)
      {
         if(args[i].equalsIgnoreCase("dumpFile"))
            dumpFile = isTrue(args[i + 1], dumpFile);
         else if(args[i].equalsIgnoreCase("traceLevel"))
            traceLevel = Integer.parseInt(args[i + 1]);
         else if(args[i].equalsIgnoreCase("transport"))
            transport = args[i + 1];
         else if(args[i].equalsIgnoreCase(JvmInfo.SOCKET_HOST))
            mapArg.put(JvmInfo.SOCKET_HOST, args[i + 1]);
         else if(args[i].equalsIgnoreCase(JvmInfo.SOCKET_PORT))
            mapArg.put(JvmInfo.SOCKET_PORT, args[i + 1]);
         else if(args[i].equalsIgnoreCase(JvmInfo.SHARED_MEM_NAME))
            mapArg.put(JvmInfo.SHARED_MEM_NAME, args[i + 1]);
         else
            mapArg.put(args[i], args[i + 1]);
      }

      // Set before connecting so that the connector tracing inside connect follows it.
      JvmInfo.setTrace(traceLevel);

      remoteDebug.jvmRemote = new JvmInfo(transport, mapArg);
      remoteDebug.jvmRemote.connect();
      // connect only traces attach errors, so the outcome is checked here.
      if(!remoteDebug.jvmRemote.isConnected())
      {
         JvmInfo.printerr("fail to attach process", null);
         return;
      }

      JvmInfo.printout("Process attached", null);

      VirtualMachine debuggeeVM = remoteDebug.jvmRemote.getDebuggeeVM();

      try
      {
         // When dumpFile is false the file is not opened, and output reaches only the console, as
         // far as the trace level allows.
         if(dumpFile)
         {
            String fileName = remoteDebug.getLogFileName();
            FileWriter writer = remoteDebug.openDumpFile(false);
         }
         remoteDebug.dumpVMInfo();

         // BE CAREFUL: when a JVM(Java Virtual Machine) is suspended, that JVM is completely stopped.
         debuggeeVM.suspend();
         // JDI reads frames only from suspended threads; suspending the whole VM first lets every
         // thread be listed.
         remoteDebug.printAllStackFrames(debuggeeVM);
      }
      catch(IncompatibleThreadStateException e)
      {
         remoteDebug.dumpError("Error while retrieving call stack for all thread : " + e.getMessage());
      }
      catch(Exception e)
      {
         remoteDebug.dumpError("Error while retrieving call stack for all thread : " + e.getMessage());
      }
      finally
      {
         // Resume balances the single suspend above; dispose then releases the JDI connection.
         debuggeeVM.resume();
         debuggeeVM.dispose();
         remoteDebug.closeDumpFile();
         JvmInfo.printout("Process detached", null);
      }
   }

   /********************************************************/
   public static void usage()
   {
      // The help text lists the defaults that main and the JvmInfo constructor apply: dt_socket,
      // localhost, 8000, dumpFile true and traceLevel 2.
      System.out.println("Get all stack frame (for all threads) from a remote JAVA process");
      System.out.println("\tThe remote JAVA process should be started ");
      System.out.println("\twith remote debug option On, see at the end of this page.");
      System.out.println("RemoteDebug [transport " + JvmInfo.SOCKET_TRANSPORT
            + "]" + " [" + JvmInfo.SOCKET_HOST + " hostName]"
            + " [" + JvmInfo.SOCKET_PORT + " port]"
            + " [dumpFile true|false]"
            + " [traceLevel 0|1|2|3]"
            );
      System.out.println("\ttransport (optional) = connection mode to remote JVM(Java virtual machine)");
      System.out.println("\t\t its default is " + JvmInfo.SOCKET_TRANSPORT);
      System.out.println("\t" + JvmInfo.SOCKET_HOST + " (optional) = remote host name that hold the JVM");
      System.out.println("\t\t its default is localhost");
      System.out.println("\t" + JvmInfo.SOCKET_PORT + " (optional) = remote TCP port name that hold the JVM");
      System.out.println("\t\t its default is 8000");
      System.out.println("\tdumpFile (optional) = enable/disable dump result in a file like 'yyyy-MM-dd_HH-mm-ss" + DUMP_EXTEND + "'");
      System.out.println("\t\t its default is true");
      System.out.println("\ttraceLevel (optional) = activate trace on console");
      System.out.println("\t\t its default is 2 : 0=none, 1=stdout, 2=stderr, 3=stdout+stderr");

      System.out.println("\nHow to start a JVM with remote debug option On ?");
      System.out.println("\nSimply by add these define in the java command line option :");
      System.out.println("\t -Xdebug -Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=8000");

      System.out.println("\nExample in a batch file:");
      System.out.println("\tSET REMOTE_DEBUG_PORT=8000");
      System.out.println("\tSET DEBUG=-Xdebug -Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=%REMOTE_DEBUG_PORT%");
      System.out.println("\tjava DEBUG myMainClass myOption");

      System.out.println("\nExample in a .sh file:");
      System.out.println("\tREMOTE_DEBUG_PORT=8000");
      System.out.println("\tJAVA_DEBUG=\"-Xdebug -Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=${REMOTE_DEBUG_PORT}\"");
      System.out.println("\texport JAVA_DEBUG");
      System.out.println("\tjava ${JAVA_DEBUG} myMainClass myOption");

      System.out.println("\nBatch Example to connect to Remote JVM hold on 'myRemoteHost':");
      System.out.println("\tRemoteDebug hostname myRemoteHost");

      System.out.println("\nConsole Example to connect to Remote JVM hold on 'myRemoteHost':");
      System.out.println("\tjava -cp .;RemoteDebug.jar;tools.jar com.dalrolia.common.core.debug.RemoteDebug");
   }

   /********************************************************/
   public String getLogFileName()
   {
      // Name of the dated file, ending with DUMP_EXTEND.
      return getDumpFile().getLogFileName();
   }

   public FileWriter openDumpFile(boolean append)
   {
      return getDumpFile().openLogFile(append);
   }

   public void closeDumpFile()
   {
      getDumpFile().closeLogFile();
   }

   public void dumpError(String data)
   {
      dump(data, true);
   }

   public void dumpData(String data)
   {
      dump(data, false);
   }

   /**
    * Every message goes to the dump file. Errors are also echoed to stderr and the rest to stdout,
    * each only when the matching trace level is on. For example, with traceLevel 2, data lines
    * reach only the file.
    */
   public void dump(String data, boolean isError)
   {
      getDumpFile().log(data);
      if(isError)
         JvmInfo.printerr(data, null);
      else
         JvmInfo.printout(data, null);
   }

   /**
    * True when the first character is one of 1, t, T, Y, y, O, o; for example "true", "yes" and
    * "1" give true. Any other non-empty value, such as "false", "off" or "0", gives false. Null or
    * empty returns the default.
    */
   public static boolean isTrue(String s, boolean defaulValue)
   {
      if(s == null || s.length() == 0)
         return defaulValue;

      // Check if the first letter contains one of "1tTYyOo"
      if( "1tTYyOo".indexOf(s.charAt(0)) >= 0 && !s.regionMatches(true, 0, "off", 0, 3) )
         return true;

      return false;
   }

   public void dumpVMInfo()
   {
      // Requires a successful connect, since the VM handle is taken from jvmRemote.
      VirtualMachine debuggeeVM = jvmRemote.getDebuggeeVM();

      dumpData("JVM.description = " + debuggeeVM.description());
      dumpData("JVM.version = " + debuggeeVM.version());
      dumpData("JVM.name = " + debuggeeVM.name());
      dumpData("JVM.toString = " + debuggeeVM.toString());
      dumpData("");

      dumpData("Attachment.transport = " + jvmRemote.getTransport());
      // Shows the map after the JvmInfo constructor added its defaults, including names the
      // connector ignored.
      dumpData("Attachment.args = " + jvmRemote.getMapArgs().toString());
      dumpData("");
      dumpData("");
   }

   /**
    * Writes the thread count, then for each thread a header line from retrieveFrames followed by
    * one tab-indented line per frame.
    */
   public void printAllStackFrames(VirtualMachine debuggeeVM) throws IncompatibleThreadStateException
   {
       List<?> threadList = debuggeeVM.allThreads();
       List<?> frames = null;
       StackFrame stackFrame;
       Object t;
       ThreadReference thrdRef = null;
       FrameInfo f;

       dumpData("number of Thread = "+threadList.size());

       for(int i = 0; i < threadList.size(); i++)
       {
          t = threadList.get(i);
          // Entries that are null are skipped, and entries that are not a ThreadReference are
          // reported, so neither stops the loop.
          if(t != null)
          {
             if( t instanceof ThreadReference )
             {
                thrdRef = (ThreadReference)t;
                if (thrdRef != null)
                {

                   // Up to 10 attempts per thread. Null means every attempt threw, and the
                   // thread's suspension and monitor state is printed instead of frames.
                   frames = retrieveFrames(thrdRef,10) ;
                   if( frames == null )
                   {
                       try
                       {
                           dumpData("\t" + "suspend count=" + thrdRef.suspendCount()
                                   +" suspended="+thrdRef.isSuspended()
                                   +" breakpoint="+thrdRef.isAtBreakpoint()
                                   +" entryCount="+thrdRef.entryCount()
                                   +" collected="+thrdRef.isCollected());
                       }
                       catch(Exception e)
                       {
                            dumpData("\t [" + i + "] " + "Cannot get Thread and/or frame infoamtion");
                       }
                   }
                   else
                   {
                       for(int k = 0; k < frames.size(); k++)
                       {
                          // frame(k) is outside the try, so an IncompatibleThreadStateException
                          // from it ends the whole listing and reaches main. A failure while
                          // building FrameInfo only skips that one frame.
                          stackFrame = thrdRef.frame(k);
                          try
                          {
                             // k becomes the frame number, so frames are printed top first,
                             // starting at 0.
                             f = new FrameInfo(stackFrame, k);
                             dumpData("\t" + f.getInfo());
                          }
                          catch(Exception e)
                          {
                             dumpData("\t [" + k + "] " + "Cannot get frame infoamtion");
                          }

                       }
                   }
                }
             } else {

               dumpData("unknown thread : " + t.toString());
             }
          }
       }
   }

   /********************************************************
    * Retrieves the frames of the thread, retrying up to nRetry times
    * on failure; returns null if no attempt succeeded.
    */
   public List<?> retrieveFrames(ThreadReference thrdRef, int nRetry)
   {
       List<?> frames = null;
       int trial = 0;
       // With nRetry 10, a thread whose frames keep failing costs ten calls and about 50 ms of
       // pauses; nRetry 0 skips the loop and returns null at once.
       while(trial < nRetry)
       {
           int nFrames=0;
           try
           {
              // frames() throws IncompatibleThreadStateException for a thread that is not
              // suspended; the header line is written only on success.
              frames = thrdRef.frames();
              dumpData("Name = " + thrdRef.name()
                    +"(" + thrdRef.uniqueID()
                    +"," + getThreadStatus(thrdRef)
                    +")"
                    +" number of frames = "+frames.size()
                    );
              return frames;
           }
           catch(Exception e)
           {
              trial ++;
              try{
                 Thread.sleep(5);  // short pause before retrying
              }catch (InterruptedException e1) {
                 e1.printStackTrace();
              }
           }
       }
       // The failure header shows "?" in place of the frame count.
       dumpData("Name = " + thrdRef.name()
             +"(" + thrdRef.uniqueID()
             +"," + getThreadStatus(thrdRef)
             +")"
             +" number of frames = ? (nRetry="+nRetry+")"
             );
       return null;
   }

   public String getThreadStatus(ThreadReference thrdRef)
   {
       // Maps the JDI status constant to a label; a value outside these constants gives "?".
       switch(thrdRef.status())
       {
           case ThreadReference.THREAD_STATUS_ZOMBIE:  return "ZOMBIE";
           case ThreadReference.THREAD_STATUS_MONITOR: return "MONITOR";
           case ThreadReference.THREAD_STATUS_NOT_STARTED: return "NOT_STARTED";
           case ThreadReference.THREAD_STATUS_RUNNING: return "RUNNING";
           case ThreadReference.THREAD_STATUS_SLEEPING: return "SLEEPING";
           case ThreadReference.THREAD_STATUS_UNKNOWN: return "UNKNOWN";
           case ThreadReference.THREAD_STATUS_WAIT: return "WAIT";
           default: return "?";
       }
   }

    public SimpleDatedLogFile getDumpFile()
    {
        // Every dump and file method reaches the dump file through this getter, so setDumpFile
        // redirects all of them.
        return dumpFile;
    }

    public void setDumpFile(SimpleDatedLogFile dumpFile)
    {
        this.dumpFile = dumpFile;
    }

}
