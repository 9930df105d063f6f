/*
 * Captures one stack frame of a debuggee JVM, read through JDI, as plain strings and renders it as
 * a single text line. The constructor reads the frame's location, declaring class and method right
 * away, so getInfo later needs no further access to the target VM. getMethodArgsAndValue formats
 * each argument through getObjectValueAndId, and troncate cuts long texts. getInfo joins the
 * stored fields into one line. When argument values could not be read, it falls back to the
 * argument type names.
 */
package com.dalrolia.common.core.debug;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.ByteValue;
import com.sun.jdi.CharValue;
import com.sun.jdi.DoubleValue;
import com.sun.jdi.FloatValue;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Location;
import com.sun.jdi.LongValue;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.ShortValue;
import com.sun.jdi.StackFrame;
import com.sun.jdi.StringReference;
import com.sun.jdi.Value;

import java.util.ArrayList;
import java.util.List;

public class FrameInfo
{
   /********************************************************/
   private String className = null;
   /**
    * Unique ID of the mirror of the declaring type's Class object, not of the receiving instance;
    * getInfo does not print it.
    */
   private long objectId = -1;    // unique ID in the virtual machine
   /********************************************************/
   private String methodName = null;
   private String sourceName = null;
   private int line = -1;
   private boolean sync = false; // is the method is synchronized
   /**
    * Argument type names from the method signature; getInfo uses them only when argNamesAndValue
    * is empty.
    */
   private List<?> argNames = null;
   private String returnTypeName = null;
   /********************************************************/
   private List<?> argNamesAndValue = null;
   /********************************************************/
   private int number = -1;
   
   /********************************************************/
   public FrameInfo(StackFrame frame, int number)
   {
      this.number = number;
      
      Location loc = frame.location();
      
      // Stays null when the class has no source attribute, which later drops the bracketed source
      // part from getInfo.
      sourceName = getSource(loc);
      // JDI gives -1 when no line table exists, and getInfo then prints the source name without a
      // line.
      line = loc.lineNumber();
      
      ReferenceType refType = loc.declaringType();
      className = refType.name();
      objectId = refType.classObject().uniqueID();
      
      Method method = loc.method();
      methodName = method.name();
      sync = method.isSynchronized();
      argNames = method.argumentTypeNames();
      returnTypeName = method.returnTypeName();
      
      // Values are read now because a JDI frame mirror becomes invalid once its thread resumes.
      argNamesAndValue = getMethodArgsAndValue(frame, method);      
   }

   public String getSource(Location loc)
   {
      try
      {
         return loc.sourceName();
      }
      catch(AbsentInformationException e)
      {
         return null;
      }
   }

   public List<String> getMethodArgsAndValue(StackFrame frame, Method method)
   {
      List<String> l = new ArrayList<String>();
      
      try
      {
         // arguments() throws AbsentInformationException for classes compiled without local
         // variable tables; the exception is swallowed, so the list comes back empty and getInfo
         // falls back to type names.
         List<?> args = method.arguments();
         for(int i = 0; i < args.size(); i++)
         {
            LocalVariable lv = (LocalVariable)args.get(i);
            l.add(getObjectValueAndId(frame, lv));
         }
      }
      catch (AbsentInformationException e)
      {
      }
      return l;
   }

   public String getObjectValueAndId(StackFrame frame, LocalVariable lv)
   {
      String res = null;
      long uniqueId = -1;
      Value localRef = frame.getValue(lv);
      // getValue returns null for a null reference, so only the variable name is printed, without
      // brackets.
      if(localRef == null)
      {
         return lv.name();
      }

      // Only object references have a unique ID; for primitives uniqueId stays -1, so an int
      // argument count holding 3 prints "count<[-1] 3>".
      if(localRef instanceof ObjectReference)
      {// for any JAVA objects
         ObjectReference objRef = (ObjectReference)localRef;
         uniqueId = objRef.uniqueID();
      }

      if(localRef instanceof ByteValue)
      {// 8-bit signed integer value 
         byte b = ((ByteValue)localRef).value();
         return lv.name() + "<[" + uniqueId + "] " + b + ">";
      }
      else
      if(localRef instanceof CharValue)
      {// a 16-bit Unicode character
         char c = ((CharValue)localRef).value();
         return lv.name() + "<[" + uniqueId + "] " + c + ">";
      }
      else
      if(localRef instanceof DoubleValue)
      {// double-precision floating point value
         double d = ((DoubleValue)localRef).value();
         return lv.name() + "<[" + uniqueId + "] " + d + ">";
      }
      else
      if(localRef instanceof FloatValue)
      {// A Single-precision floating point value
         float f = ((FloatValue)localRef).value();
         return lv.name() + "<[" + uniqueId + "] " + f + ">";
      }
      else
      if(localRef instanceof IntegerValue)
      {// 32-bit signed integer value
         int i = ((IntegerValue)localRef).value();
         return lv.name() + "<[" + uniqueId + "] " + i + ">";
      }
      else
      if(localRef instanceof LongValue)
      {// 64-bit signed integer value
         long l = ((LongValue)localRef).value();
         return lv.name() + "<[" + uniqueId + "] " + l + ">";
      }
      else
      if(localRef instanceof ShortValue)
      {// 16-bit signed integer value
         short s = ((ShortValue)localRef).value();
         return lv.name() + "<[" + uniqueId + "] " + s + ">";
      }
      else
      if(localRef instanceof StringReference)
      {// ---------------  java.lang.String -------------------
         String s = ((StringReference)localRef).value();
         // A String longer than 50 characters is cut, so the shown value has at most 53 characters
         // including the trailing "...".
         return lv.name() + "<[" + uniqueId + "] " + troncate(s) + ">";
      }
      else
      if(localRef instanceof ArrayReference)
      {// ---------------  java array  -------------------
         ArrayReference a = (ArrayReference)localRef;
         // getValues reads every element from the target before truncation. Elements are joined
         // with ", ", and null entries show as "null".
         List<?> listValues = a.getValues();
         String sVal = "";
         for(int i = 0; i < listValues.size(); i++)
         {
            Value v = (Value)listValues.get(i);
            if(v == null)
            {
               sVal += "null";
            }
            else
            {
               sVal += v.toString();
            }
            if(i < listValues.size() - 1)
               sVal += ", ";
         }
         return lv.name() + "<[" + uniqueId + "] " + troncate(sVal) + ">";
      }
      else
      if(localRef instanceof ObjectReference)
      {// ---------------  java Object  -------------------
         ObjectReference objRef = (ObjectReference)localRef;
         ReferenceType refType = objRef.referenceType();
         List<?> fields = refType.fields();         
         
         // Printed through the JDI mirror's own toString, which runs locally and does not call
         // toString inside the target VM.
         return lv.name() + "<[" + uniqueId + "] " + objRef.toString() + ">";
      }
      else
      {// for unknown type of object
         // Values that match none of the branches above, such as booleans, land here and are
         // printed without the ID part.
         return lv.name() + "<" + troncate(localRef) + ">";
      }
   }       

   /**
    * Null gives "?"; any other object is truncated through its toString.
    */
   public String troncate(Object o)
   {
      if(o != null)
         return troncate(o.toString());
      else
         return "?";
   }
   
   /**
    * Keeps the first 50 characters and appends "..." when longer, so a 60-character text becomes
    * 53 characters; null passes through unchanged.
    */
   public String troncate(String s)
   {
      if(s != null && s.length() > 50)
      {
         return s.substring(0, 50) + "...";
      }
      else
         return s;
   }

   // -------------------------------------------------------------------
   public String getInfo()
   {
       // Builds for example "0 pkg.A.run(n<[-1] 3>) [A.java(12)]"; with sync set, " S " follows
       // the number, giving "0  S pkg.A.run(...)".
       StringBuffer res = new StringBuffer();
       
       if(number>=0)
       {
          res.append(number);
          res.append(" ");
       }
       
       if(sync)
          res.append(" S ");         
       
       res.append(className);

       res.append(".");
       
       res.append(methodName);
       
       res.append("(");

       List<?> arg = argNamesAndValue;
       // An empty value list means argument information was absent or the method takes no
       // arguments, so the signature's type names are used instead.
       if(arg==null || arg.size()==0)
          arg = argNames;
       
       if(arg.size() > 0)
       {
          for(int i = 0; i < arg.size(); i++)
          {
             res.append(arg.get(i));
             if(i < arg.size() - 1)
                res.append(", ");
          }
       }
       res.append(")");

       // The bracketed part appears only when a source name is known, and the line inside it only
       // when it is non-negative.
       if(sourceName != null)
       {
          res.append(" [");
          res.append(sourceName);
          if(line >= 0)
          {
             res.append("(");
             res.append(line);
             res.append(")");
          }
          res.append("]");
       }
       return res.toString();
   }
   
   
   
   
}
