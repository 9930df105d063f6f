package com.dalrolia.common.circularbuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Header information of a circular buffer file
 */
public class HeaderFileInfo {
	private final static Log log = LogFactory.getLog(HeaderFileInfo.class);

	/**
	 * Filled by retrieveHeaderInfo: inPosition is field 0 (read position), outPosition field 1
	 * (write position), maxOutPosition field 2, nbmsgLate field 3.
	 */
	private long inPosition = 0;
	private long outPosition = 0;
	private long maxOutPosition = 0;
	private long nbmsgLate = 0;
	/**
	 * Set only by a full retrieval. nextMsgToRead is also set only when messages are pending, so
	 * both can be null.
	 */
	private String header = null;
	private String nextMsgToRead = null;

	/**
	 * @return the inPosition
	 */
	public long getInPosition() { return inPosition; }
	/**
	 * @param inPosition the inPosition to set
	 */
	public void setInPosition(long inPosition) { this.inPosition = inPosition; }
	/**
	 * @return the maxOutPosition
	 */
	public long getMaxOutPosition() { return maxOutPosition; }
	/**
	 * @param maxOutPosition the maxOutPosition to set
	 */
	public void setMaxOutPosition(long maxOutPosition) {this.maxOutPosition = maxOutPosition; }
	/**
	 * @return the nbmsgLate
	 */
	public long getNbmsgLate() {return nbmsgLate; }
	/**
	 * @param nbmsgLate the nbmsgLate to set
	 */
	public void setNbmsgLate(long nbmsgLate) { this.nbmsgLate = nbmsgLate; }
	/**
	 * @return the outPosition
	 */
	public long getOutPosition() { return outPosition; }
	/**
	 * @param outPosition the outPosition to set
	 */
	public void setOutPosition(long outPosition) { this.outPosition = outPosition; }

	/**
	 * @return the header
	 */
	public String getHeader() { return header; }
	/**
	 * @param header the header to set
	 */
	public void setHeader(String header) { this.header = header; }

	/**
	 * @return the nextMsgToRead
	 */
	public String getNextMsgToRead() {return nextMsgToRead; }
	/**
	 * @param nextMsgToRead the nextMsgToRead to set
	 */
	public void setNextMsgToRead(String nextMsgToRead) {this.nextMsgToRead = nextMsgToRead; }

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		String str = "Circular buffer file header information:\n\n";
		str += "Position reader = " + inPosition + "\n";
		str += "Position writer = " + outPosition + "\n";
		str += "Maximum position writer = " + maxOutPosition + "\n";
		str += "Number of messages remain to read = " + nbmsgLate + "\n";
		// Null fields are left out of the text.
		str += nextMsgToRead != null ? "Next message to read = " + nextMsgToRead + "\n" : "";
		str += header != null ? "Header = " + header + "\n" : "";

		return str;
	}


}
