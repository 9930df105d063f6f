package com.dalrolia.common.core.util.log;

import com.dalrolia.common.core.util.CsvUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes audit records. Each record is one CsvUtil message, logged at info level on this class's
 * own logger, so a SentinelPatternLayouter on that logger can lay its fields out in columns:
 * column 1 is the product, column 2 the group (or the transaction for a deploy record), and so
 * on in argument order. Null fields are written as "".
 */
public class AuditLog {

	private static final Log log = LogFactory.getLog(AuditLog.class);

	public static void audit(String product, String group, String sessionId, String user, String type, String object,
			String action, String message, String count, String status, String detail, String extra) {
		write(new String[] { product, group, sessionId, user, type, object, action, message, count, status, detail,
				extra });
	}

	public static void auditDeploy(String product, String transactionName, String user, String type, String object,
			String action, String message, String status, String detail, String extra, String other) {
		write(new String[] { product, transactionName, user, type, object, action, message, status, detail, extra,
				other });
	}

	private static void write(String[] fields) {
		log.info(CsvUtil.stringArrayToCsv(fields));
	}
}
