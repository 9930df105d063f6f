/*
 * Writes start and end audit entries for add and remove transactions through the inherited audit
 * methods, filling in a fixed product name, configuration group and user. The public start and end
 * methods choose the entry by mode: when not disconnected an add is recorded as a send to
 * production and a remove as a back to design, both on the broadcast object type; when
 * disconnected they become add package and remove package on the package object type. Start and
 * end are separate calls, so passing the same name and mode to both keeps the pair under one
 * object type and action family. Start entries carry an empty message and a success status.
 */
package com.dalrolia.common.core.util.log;

public class SentinelAuditLog extends AuditLog {

	private static final String PRODUCT_NAME = "Sentinel";
	private static final String CONFIG_GROUP = "auditConfig";
	private static final String CONFIG_USER = "Sentinel";
	private static final String BROADCAST_OBJECT = "Broadcast";
	private static final String PACKAGE_OBJECT = "Package";
	private static final String START_ADD_PACKAGE = "Start add package";
	private static final String END_ADD_PACKAGE = "End add package";
	private static final String START_REMOVE_PACKAGE = "Start remove package";
	private static final String END_REMOVE_PACKAGE = "End remove package";
	private static final String START_SEND_TO_PRODUCTION = "Start send to production";
	private static final String END_SEND_TO_PRODUCTION = "End send to production";
	private static final String START_BACK_TO_DESIGN = "Start back to design";
	private static final String END_BACK_TO_DESIGN = "End back to design";

	/**
	 * Every private helper ends here: the transaction name fills the object slot, while session id
	 * and count are sent as empty strings and the last two arguments as null.
	 */
	private static void auditTransaction(String type, String transactioName, String action, String message, String status) {
		audit(PRODUCT_NAME, CONFIG_GROUP, "", CONFIG_USER, type, transactioName, action, message, "", status, null, null);
	}

	private static void auditStartSendToProdTransaction(String transactioName) {
		auditTransaction(BROADCAST_OBJECT, transactioName, START_SEND_TO_PRODUCTION, "", "Success");
	}

	private static void auditEndSendToProdTransaction(String transactioName, String message, String status) {
		auditTransaction(BROADCAST_OBJECT, transactioName, END_SEND_TO_PRODUCTION, message, status);
	}

	private static void auditStartBackToDesignTransaction(String transactioName) {
		auditTransaction(BROADCAST_OBJECT, transactioName, START_BACK_TO_DESIGN, "", "Success");
	}

	private static void auditEndBackToDesignTransaction(String transactioName, String message, String status) {
		auditTransaction(BROADCAST_OBJECT, transactioName, END_BACK_TO_DESIGN, message, status);
	}

	private static void auditStartAddPackageTransaction(String transactioName) {
		auditTransaction(PACKAGE_OBJECT, transactioName, START_ADD_PACKAGE, "", "Success");
	}

	private static void auditEndAddPackageTransaction(String transactioName, String message, String status) {
		auditTransaction(PACKAGE_OBJECT, transactioName, END_ADD_PACKAGE, message, status);
	}

	private static void auditStartRemovePackageTransaction(String transactioName) {
		auditTransaction(PACKAGE_OBJECT, transactioName, START_REMOVE_PACKAGE, "", "Success");
	}

	private static void auditEndRemovePackageTransaction(String transactioName, String message, String status) {
		auditTransaction(PACKAGE_OBJECT, transactioName, END_REMOVE_PACKAGE, message, status);
	}

	/**
	 * Same argument order as the inherited audit, with only the product name and the two trailing
	 * null arguments filled in.
	 */
	public static void audit(String group, String sessionId, String user, String type, String object, String action, String message, String count, String status) {
		audit(PRODUCT_NAME, group, sessionId, user, type, object, action, message, count, status, null, null);
	}
	
	/**
	 * The transaction name goes in the slot right after the product name, and the configuration
	 * user is always used.
	 */
	public static void auditDeploy(String transactioName, String type, String object, String action, String message, String status) {
		auditDeploy(PRODUCT_NAME, transactioName, CONFIG_USER, type, object, action, message, status, null, null, null);
	}

	public static void auditStartTransactionAdd(String transactionName, boolean isDisconnectedMode) {
		if (!isDisconnectedMode) {
			auditStartSendToProdTransaction(transactionName);
		} else {
			auditStartAddPackageTransaction(transactionName);
		}
	}

	/**
	 * Returns the message it wrote, which stays empty when error is null or empty; for example
	 * error "timeout" in disconnected mode gives "Add package aborted: timeout". Status is passed
	 * through unchanged, so a failure status has to come from the caller.
	 */
	public static String auditEndTransactionAdd(String transactionName, boolean isDisconnectedMode, String error, String status) {
		String message = "";
		if (!isDisconnectedMode) {
			if (error != null && error.length() != 0) {
				message = "Send to production aborted: " + error;
			}
			auditEndSendToProdTransaction(transactionName, message, status);
		} else {
			if (error != null && error.length() != 0) {
				message = "Add package aborted: " + error;
			}
			auditEndAddPackageTransaction(transactionName, message, status);
		}
		return message;
	}

	public static void auditStartTransactionRemove(String transactionName, boolean isDisconnectedMode) {
		if (!isDisconnectedMode) {
			auditStartBackToDesignTransaction(transactionName);
		} else {
			auditStartRemovePackageTransaction(transactionName);
		}
	}

	/**
	 * Works like the add variant: error "timeout" when not disconnected gives "Back to design
	 * aborted: timeout", and an empty error leaves the message empty.
	 */
	public static String auditEndTransactionRemove(String transactionName, boolean isDisconnectedMode, String error, String status) {
		String message = "";
		if (!isDisconnectedMode) {
			if (error != null && error.length() != 0) {
				message = "Back to design aborted: " + error;
			}
			auditEndBackToDesignTransaction(transactionName, message, status);
		} else {
			if (error != null && error.length() != 0) {
				message = "Remove package aborted: " + error;
			}
			auditEndRemovePackageTransaction(transactionName, message, status);
		}
		return message;
	}
}
