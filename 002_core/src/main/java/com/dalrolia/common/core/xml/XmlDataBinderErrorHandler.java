/*
 * Receives SAX parser warnings, errors and fatal errors, formats each one with the exception's
 * position data, logs it at the matching level and rethrows it when its severity reaches the
 * configured interrupt level. If a parser was attached via setActiveParser, its current state is
 * added to the message. Logging and interruption are independent, so with no logger an exception
 * is still rethrown according to the level.
 */
package com.dalrolia.common.core.xml;

import org.apache.commons.logging.Log;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implementing ErrorHandler
 */
public class XmlDataBinderErrorHandler implements ErrorHandler
{
	
   /**
    * Higher values stop on more kinds of problem. Each callback rethrows when interruptLevel is at
    * or above its own threshold, so INTERRUPT_ON_ERROR (2) only logs warnings but rethrows errors
    * and fatal errors.
    */
   public static final int INTERRUPT_ON_WARNING = 3;
   public static final int INTERRUPT_ON_ERROR = 2;
   public static final int INTERRUPT_ON_FATAL_ERROR = 1;
   public static final int NEVER_INTERRUPT = 0;

   private int interruptLevel = INTERRUPT_ON_FATAL_ERROR;

   private Log logger = null;
   private XmlDomParser activeParser = null;

   public XmlDataBinderErrorHandler()
   {
      // With a null logger nothing is logged until setLogger is called, yet fatal errors still
      // stop parsing at this default level.
      this(null, INTERRUPT_ON_FATAL_ERROR);
   }

   public XmlDataBinderErrorHandler(Log log)
   {
      this(log, INTERRUPT_ON_FATAL_ERROR);
   }

   public XmlDataBinderErrorHandler(Log log, int interruptlevel)
   {
      logger = log;
      interruptLevel = interruptlevel;
   }

   public void setLogger(Log log)
   {
      logger = log;
   }

   public void setInterruptlevel(int interruptlevel)
   {
      interruptLevel = interruptlevel;
   }

   public String printMessage(SAXParseException spe)
   {

      String parserState = "";
      // Without an attached parser the state part of the message stays empty.
      if (activeParser != null)
         parserState = activeParser.getCurrentStateInfo();

      return "SAXParseException: parser state = " + parserState + ", " +
      // Print spe data
            "line=" + spe.getLineNumber() + ", column=" + spe.getColumnNumber() + ", SystemID=" + spe.getSystemId()
            + ", publicID=" + spe.getPublicId() + ": " + spe.getMessage();

   }

   public String printMessage(SAXException se)
   {
      // If SAXParseException....
      if (se instanceof SAXParseException)
      {
         // ...then cast to SAXParseException
         SAXParseException spe = (SAXParseException) se;
         // ...and print data from spe
         return printMessage(spe);
      }

      // Else it's just a SAXException
      // So simply print the SaxException exception
      return se.getMessage();
   }

   public void warning(SAXParseException e) throws SAXParseException
   {

      if (logger != null)
         logger.warn(printMessage(e));

      if (interruptLevel >= XmlDataBinderErrorHandler.INTERRUPT_ON_WARNING)
      {
         throw e;
      }
   }

   public void error(SAXParseException e) throws SAXParseException
   {
      if (logger != null)
         logger.error(printMessage(e));

      if (interruptLevel >= XmlDataBinderErrorHandler.INTERRUPT_ON_ERROR)
      {
         throw e;
      }
   }

   public void fatalError(SAXParseException e) throws SAXParseException
   {
   	
      if (logger != null)
         {
         logger.fatal(printMessage(e), e);
         }

      // Any level below 1, such as NEVER_INTERRUPT, lets even a fatal error pass without being
      // rethrown.
      if (interruptLevel >= XmlDataBinderErrorHandler.INTERRUPT_ON_FATAL_ERROR)
      {
         throw e;
      }
   }

   /**
    * @param parser
    */
   public void setActiveParser(XmlDomParser parser)
   {
      this.activeParser = parser;

   }

}
