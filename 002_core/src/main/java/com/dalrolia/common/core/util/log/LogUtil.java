package com.dalrolia.common.core.util.log;

import com.dalrolia.common.core.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.log4j.Appender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;

/**
 * Static helpers over commons-logging. Level queries and changes act only when the Log behind a
 * class is a Log4JLogger.
 */
public class LogUtil {
	public static final String FATAL = "fatal";
	public static final String ERROR = "error";
	public static final String WARN = "warn";
	public static final String INFO = "info";
	public static final String DEBUG = "debug";
	public static final String TRACE = "trace";
	public static final String PARENT_LEVEL = "inherited";
	
	/**
	 * quick check for the logging environment settings.
	 * <ul>
	 * <li>current directory</li>
	 * <li>log4j located parameters file</li>
	 * <li>log content according to log mode</li>
	 * </ul>
	 */
	public static void checkEnvironment( Class<?> clazz ) {
		//check current directory
		String curDir = System.getProperty("user.dir");
		System.out.println("curDir=" + curDir );
		
		String file = System.getProperty("log4j.configuration");
		System.out.println("file=" + file );
		
		//test the differents modes
		Log log = LogFactory.getLog(clazz);		
		// Logs one message per level, each carrying the level's name, so the output shows which
		// levels pass this class's threshold.
		log.fatal(FATAL);
		log.error(ERROR);
		log.warn(WARN);
		log.info(INFO);
		log.debug(DEBUG);
		log.trace(TRACE);
	}

	/**
	 * @param value
	 *            string value that we want to make loggable.
	 * @param onlyFirstLine
	 *            set to true if log-string is limited to first line.
	 * @return a loggable String
	 * 
	 * Same as {@link #makeLoggableString(String, boolean, int)} without size
	 * limit.
	 */
	public static String makeLoggableString(String value, boolean onlyFirstLine) {
		return makeLoggableString(value, onlyFirstLine, -1);
	}

	/**
	 * @param value
	 *            string value that we want to make loggable.
	 * @param onlyFirstLine
	 *            set to true if log-string is limited to first line.
	 * @param maxSize
	 *            maximum size of Loggable string (-1 means no limit).
	 * @return a loggable String
	 * 
	 * Will reduce all spaces and new lines to one single space unless first
	 * trimmed (in the case of multi-line strings). If onlyFirstLine, the string
	 * returned will be contained in one line.
	 */
	public static String makeLoggableString(String value, boolean onlyFirstLine, int maxSize) {
		// Null gives the literal "<null>" instead of throwing. The Object overloads do the same
		// before calling toString.
		if (value == null) {
			return "<null>";
		}

		char[] bytes = value.toCharArray();
		int spaceCount = 0;
		boolean gotValidChars = false;

		StringBuffer result = new StringBuffer();
		
		// A maxSize of zero or less means no limit. The cap counts input characters, not output,
		// so an inserted "[...]" can make the result longer than maxSize.
		int max = (maxSize > 0 && (bytes.length > maxSize) ? maxSize : bytes.length);
		for (int i = 0; i < max; i++) {
			char curChar = bytes[i];
			// A run of exactly one whitespace character becomes a single ' '. A run of two or more
			// becomes "[...]". Example: "a b  c" gives "a b[...]c".
			if (StringUtil.isSpace(curChar)) {
				// With onlyFirstLine, the first line break after any visible character ends the
				// result with "[...]". Line breaks before the first visible character count as
				// ordinary whitespace.
				if (gotValidChars && onlyFirstLine
						&& StringUtil.isNewLine(curChar)) {
					result.append("[...]");
					// Cleared so the check after the loop does not add a space after the marker.
					spaceCount = 0;
					break;
				}
				// Only the second whitespace of a run emits the marker. Later ones only raise the
				// count.
				if (spaceCount == 1) {
					result.append("[...]");
				}
				spaceCount++;
			} else {
				if (spaceCount == 1) {
					result.append(' ');
				}
				gotValidChars = true;
				spaceCount = 0;
				result.append(curChar);
			}
		}
		// A single trailing whitespace is kept as one space.
		if (spaceCount == 1) {
			result.append(' ');
		}

		return result.toString();
	}

	/**
	 * @param value
	 *            string value that we want to make loggable.
	 * @return a loggable String
	 * 
	 * Will reduce all spaces and new lines to one single space unless first
	 * trimmed.
	 */
	public static String makeLoggableString(String value) {
		return makeLoggableString(value, false);// by default, don't limit the
												// loggable string to its first
												// line
	}

	/**
	 * @param o
	 *            Object that we want to make loggable.
	 * @param onlyFirstLine
	 *            set to true if log-string is limited to first line.
	 * @return a loggable String
	 * 
	 * Will reduce all spaces and new lines to one single space unless first
	 * trimmed (in the case of multi-line strings). If onlyFirstLine, the string
	 * returned will be contained in one line.
	 */
	public static String makeLoggableString(Object o, boolean onlyFirstLine) {
		if (o == null) {
			return "<null>";
		}
		return makeLoggableString(o.toString(), onlyFirstLine);
	}

	/**
	 * @param o
	 *            Object that we want to make loggable.
	 * @return a loggable String
	 * 
	 * Will reduce all spaces and new lines to one single space unless first
	 * trimmed.
	 */
	public static String makeLoggableString(Object o) {
		if (o == null) {
			return "<null>";
		}
		return makeLoggableString(o.toString(), false);// by default, don't limit the
														// loggable string to its first
														// line
	}

	/**
	 * @param line
	 *            line to wrap ("&lt;null&gt;" is returned for null).
	 * @param maxLineSize
	 *            maximum size of a line, in number of non-space characters.
	 *            The last white char seen before reaching this size is
	 *            replaced by a new line.
	 * @return the wrapped line
	 */
	public static String autoWrapLine(String line, int maxLineSize) {
		if (line == null) {
			return "<null>";
		}

		// Only existing whitespace is turned into '\n', so the length never changes. lineSize
		// counts non-space characters. When it reaches maxLineSize, the last whitespace seen since
		// the previous break becomes the break. Without such whitespace, the line runs on until
		// one appears. Example: "aaa bbb ccc" with 4 gives "aaa\nbbb\nccc".
		char[] bytes = line.toCharArray();
		int lastSpaceIndex = -1;
		int lineSize = 0;
		for (int i = 0; i < bytes.length; i++) {
			char curChar = bytes[i];
			if (StringUtil.isSpace(curChar)) {
				lastSpaceIndex = i;
			} else {
				lineSize++;
				if (lineSize >= maxLineSize) {
					if (lastSpaceIndex != -1) {
						// replace the last space seen by a new line
						bytes[lastSpaceIndex] = '\n';
						lastSpaceIndex = -1;// reset the flag
						lineSize = 0;
					}
				}
			}
		}
		return new String(bytes);
	}

	/**
	 * retrieves the log level for the given class.
	 * 
	 * @return the log level as a String
	 */
	public static String getLogLevel(Class<?> clazz) {
		Level level = null;
		String levelSt = null;

		// Any Log other than Log4JLogger leaves level null, so "inherited" is returned.
		Log log = LogFactory.getLog(clazz);
		if (log instanceof Log4JLogger) {
			Log4JLogger wrapper = (Log4JLogger) log;
			Logger logger = wrapper.getLogger();
			level = logger.getEffectiveLevel();
		}
		if (level == null) {
			return PARENT_LEVEL;
		}

		// Levels are matched by identity against these five log4j constants. Any other effective
		// level returns null.
		if (level == Level.FATAL) {
			levelSt = FATAL;
		}
		if (level == Level.ERROR) {
			levelSt = ERROR;
		}
		if (level == Level.WARN) {
			levelSt = WARN;
		}
		if (level == Level.INFO) {
			levelSt = INFO;
		}
		if (level == Level.DEBUG) {
			levelSt = DEBUG;
		}
		return levelSt;
	}

	/**
	 * set the log level for the given class.
	 * 
	 * @param newLevelSt
	 *            the new level to define
	 */
	public static void setLogLevel(Class<?> clazz, String newLevelSt) {

		// Unknown names, null included, throw before any logger is touched. "trace" is applied as
		// log4j DEBUG. "inherited" sets a null level, so log4j falls back to the parent's level.
		Level newLevel = null;
		if (FATAL.equals(newLevelSt)) {
			newLevel = Level.FATAL;
		} else if (ERROR.equals(newLevelSt)) {
			newLevel = Level.ERROR;
		} else if (WARN.equals(newLevelSt)) {
			newLevel = Level.WARN;
		} else if (INFO.equals(newLevelSt)) {
			newLevel = Level.INFO;
		} else if (DEBUG.equals(newLevelSt)) {
			newLevel = Level.DEBUG;
		} else if (TRACE.equals(newLevelSt)) {
			newLevel = Level.DEBUG;
		} else if (PARENT_LEVEL.equals(newLevelSt)) {
			newLevel = null;
		}
		else
			throw new IllegalArgumentException("Invalid newLevelSt: " + newLevelSt);

		//set the new level for the given class
		Log log = LogFactory.getLog(clazz);
		if (log instanceof Log4JLogger) {
			Log4JLogger wrapper = (Log4JLogger) log;
			Logger logger = wrapper.getLogger();
			logger.setLevel(newLevel);
		}
	}

	/**
	 * produce a Map containing informations
	 * about the client implementation for Logging 
	 */
	public static Map<String, String> getLoggerMap() {
		//retrieve the factory
		LogFactory factory = LogFactory.getFactory();

		//retrieve the class
		Log logClass = factory.getInstance(LogUtil.class);//any class could be used
		// Callers must handle a null result.
		if ( logClass instanceof org.apache.commons.logging.impl.Log4JLogger) 
			return getLog4jLoggerMap();
		else if ( logClass instanceof java.util.logging.Logger )
			return getSunLoggingMap();

		//return null in case no implementation has been identified
		return null;
	}

	/**
	 * produce a Map containing informations
	 * about the Sun Implementation (java.util.logging) for Logging 
	 */
	private static Map<String, String> getSunLoggingMap() {
		return null;
	}

	/**
	 * produce a Map containing informations
	 * about the Log4j Implementation for Logging
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> getLog4jLoggerMap() {
		// Holds one entry per repository logger, keyed by name and kept in enumeration order by
		// the LinkedHashMap. Each value lists level, effective level, additivity and the appenders
		// attached directly to that logger.
		LoggerRepository log4jRepository = LogManager.getLoggerRepository();
		@SuppressWarnings("rawtypes")
		Enumeration e;
		Map<String, String> logInfo = new LinkedHashMap<String, String> ();

		e = log4jRepository.getCurrentLoggers();
		if (e == null){
			System.out.println("no loggers found !!");
			return null;
		}
		int i=0;
		while (e.hasMoreElements()) {
			Logger curlogger = (Logger) e.nextElement();
			if ( curlogger == null){
				// Numbered keys keep several null loggers from overwriting each other.
				logInfo.put(""+i +": Null Logger", "Error in log4j Repository !!!\n");
				i++;
				continue;
			}

			boolean useAdditivity = curlogger.getAdditivity();

			String msg = StringUtil.printString( "Level", curlogger.getLevel() );
			msg += StringUtil.printString( "Effective Level", curlogger.getEffectiveLevel() );
			msg += StringUtil.printString( "Additivity", ""+useAdditivity );

			Enumeration eA = curlogger.getAllAppenders(); 
			if ( eA == null){
				logInfo.put( curlogger.getName(), msg);
				continue;
			}

			int appenderCount = 0;
			while (eA.hasMoreElements()) {
				Appender curAppender = (Appender)eA.nextElement();
				// Null appenders are not counted, so the Appender# numbering stays contiguous.
				if (curAppender == null) {
					msg += "null appender";
					continue;
				}
				appenderCount++;
				msg += "\n";
				msg += StringUtil.printString( "Appender#" + appenderCount, curAppender.getName() );
				Layout layout = curAppender.getLayout();
				if (layout != null) {
					String contentType = layout.getContentType();
					if (contentType != null) 
						msg += StringUtil.printString("ContentType",contentType);
				}							
			}//appender
			msg += "\n";
			logInfo.put( curlogger.getName(), msg);
		}//logger
		return logInfo;
	}

	/**
	 * retrieve the requested StackTraceElement
	 * 
	 * @param callerNumber
	 *            0 is for the current calling Method<br>
	 *            1 is for the previous noticed calling Method,....<br>
	 *            still within the hierarchy StackTrace of the actual Thread.
	 * @return a StackTraceElement
	 */
	public static StackTraceElement getCallerStackTraceElement(int callerNumber){
		// Element 0 of a fresh Throwable's trace is this method, hence the increment: callerNumber
		// 0 returns the direct caller. Negative input and depths past the stack throw
		// IllegalArgumentException, and the message shows the incremented value.
		Throwable t = new Throwable(); 
		StackTraceElement[] elements = t.getStackTrace(); 
		//we increment the callerNumber to take into accout the internal called function "getCallerStackTraceElement" 
		if ( ++callerNumber <= 0)
			throw new IllegalArgumentException( "Invalid negative callerNumer: "+ callerNumber );
		if ( callerNumber >= elements.length )
			throw new IllegalArgumentException( "Invalid callerNumer(" + callerNumber + ") >= stackLength("+elements.length+")");

		return elements[ callerNumber ];
	}

	/**
	 * retrieve the requested ClassName
	 * 
	 * @param callerNumber
	 *            0 is for the current calling Method<br>
	 *            1 is for the previous noticed calling Method,....<br>
	 *            still within the hierarchy StackTrace of the actual Thread.
	 * @return a String
	 */
	public static String getCallerClassName(int callerNumber){
		// The extra 1 skips this method's own frame. Example: A calls getCallerClassName(0). The
		// trace is getCallerStackTraceElement, getCallerClassName, A, and index 2 is A.
		return getCallerStackTraceElement( callerNumber + 1 ).getClassName();
	}

	/**
	 * retrieve the requested MethodName
	 * 
	 * @param callerNumber
	 *            0 is for the current calling Method<br>
	 *            1 is for the previous noticed calling Method,....<br>
	 *            still within the hierarchy StackTrace of the actual Thread.
	 * @return a String
	 */
	public static String getCallerMethodName(int callerNumber){
		return getCallerStackTraceElement( callerNumber + 1 ).getMethodName();
	}

	/**
	 * retrieve the StackTrace of provided Throwable as a String
	 * 
	 * @param e
	 *            an Throwable containing a StackTrace to display
	 * @return a String (empty if e is null)
	 */
	public static String getErrorStackTrace (Throwable e){
		// A null Throwable gives an empty string.
		String stackTrace = "";
		StringWriter swriter = new StringWriter();
		PrintWriter pwriter = new PrintWriter(swriter);
		if (e != null) {
			e.printStackTrace(pwriter);
			stackTrace = swriter.toString();
		}
		return stackTrace;
	}

}
