package com.dalrolia.common.circularbuffer;

import com.dalrolia.common.circularbuffer.interfaces.BufferMessage;
import com.dalrolia.common.circularbuffer.interfaces.BufferWritable;
import com.dalrolia.common.circularbuffer.interfaces.MessageSender;
import com.dalrolia.common.circularbuffer.sender.interfaces.Sender;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 *
 *	Consumer class allows to read current message contains in factory buffer
 *  and send message to destination by multiple channels
 *
 */
public class Consumer implements Runnable, MessageSender, BufferWritable {
	private static final Log 		    log  			     = LogFactory.getLog(Consumer.class);
	/** Circular buffer */
	private CircularObjectBuffer buffer = null;
    /** Contains true if current Consumer instance sending data */
	private boolean sending 			= true;
	/** Sender that will send message to server */
	private Sender senderProtocol 	= null;
	/** Sender to the server backup */
	private Sender senderProtocolBkp = null;
	/** Sleep time in milliseconds */
	private long  sleepTime 			= 100;
	/** Current send method, default is this consumer */
    private MessageSender sender 	= null;
    /** Stop consummer */
    private volatile boolean stop = false;
    private boolean needRead = false;
    
    /** Current sender state */
    private int state = Consumer.SENDER_STATE_WAIT;
    /**
     * Values returned by getSenderState.
     */
    public static final int SENDER_STATE_WAIT   = 1;
    public static final int SENDER_STATE_SEND   = 2;
    public static final int SENDER_STATE_ERROR  = 3;
    public static final int SENDER_STATE_STOP   = 4;
    

    /**
     * Constructor
     * @param buffer buffer containing live messages
     * @param senderProtocol Sender that allows the message to be sent 
     * @param sleepTime time in ms to wait between list processing  
     */
	public Consumer(CircularObjectBuffer buffer, Sender senderProtocol, long sleepTime) {
		this.buffer 				= buffer;
		this.senderProtocol 		= senderProtocol;
		this.sleepTime 				= sleepTime;
		// Default send path is this class's sendMessage, which uses senderProtocol and its backup.
		this.sender                 = this;
		// Registers through addWriter; notifyWrite then sets needRead.
		buffer.addWriter(this);
	}

    /**
     * Constructor with a custom send method
     * @param buffer buffer containing live messages
     * @param senderProtocol Sender that allows the message to be sent
     * @param sleepTime time in ms to wait between list processing
     * @param sender send method message
     */
	public Consumer(CircularObjectBuffer buffer, Sender senderProtocol, long sleepTime, MessageSender sender) {
		this.buffer 				= buffer;
		this.senderProtocol 		= senderProtocol;
		this.sleepTime 				= sleepTime;
		this.sender                 = sender;
		buffer.addWriter(this);
	}
	
	/**
	 * Default run method, it read current message on buffer
	 * and stops when interrupted
	 */
	public void run() {
	    String  lasterror = null;
        BufferMessageImpl read = null;
        
	    // Checked once per iteration, so done() takes effect after the current message.
	    while (!stop) {
		    try {
		    	if (sending()){
					read = (BufferMessageImpl)buffer.read();
	    			// A false return from sendMessage means delivered. Only then is the read
	    			// committed, and listeners are notified after the commit. A null read or null
	    			// sender just waits.
	    			if (read!=null && sender!=null && !sender.sendMessage(read.getMessage())){
                            setSenderState(Consumer.SENDER_STATE_SEND);
                            buffer.commitRead(read);
                            buffer.notifyReadListeners(read);
                            lasterror = null;
                    } else{
    	    			setSenderState(Consumer.SENDER_STATE_WAIT);
    					Thread.sleep(sleepTime);
                    }
		    	} else {
	    			setSenderState(Consumer.SENDER_STATE_STOP);
		    		Thread.sleep(sleepTime);
		    	}
		    } catch (InterruptedException e) {
                // An interrupt ends the consumer thread.
                log.error("An InterruptedException has occured: ", e);
                break;
		    } catch (Exception e) {
                // commitRead was not reached, so the same message is tried again after the sleep.
                setSenderState(Consumer.SENDER_STATE_ERROR);
                
                // Logs only when the error text changes, so a repeated failure does not flood the
                // log.
                if (lasterror == null || !lasterror.equals(e.getMessage())){
                    log.error("Exception consummer run : ", e);
                    lasterror = e.getMessage();
                }
                
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e2) {
                    log.error("An InterruptedException has occured: ", e2);
                    break;
                }
		    }
	    }
	}
	
	/**
	 * Stop sending activity
	 */
	public synchronized void stopSending() {
		if ( log.isDebugEnabled() ) {
			log.debug("Stop sending activated");
		}
		
		this.sending = false;
	}
	
	/**
	 * Resume sending activity
	 */
	public synchronized void resumeSending() {
		if ( log.isDebugEnabled() ) {
			log.debug("Resume sending activated");
		}
		
		this.sending = true;
	}
	
	/**
	 * Return sending state
	 * @return true if current instance is sending message, false otherwise
	 */
	public synchronized boolean sending() {
		return this.sending; 		
	}
	
	/**
	 * Set the send method message when sender need one
	 * @param sender send method message
	 */
	public void setSendMethod(MessageSender sender) {
		this.sender = sender;		
	}

	/* (non-Javadoc)
	 * @see com.dalrolia.common.circularbuffer.interfaces.MessageSender#sendMessage(java.lang.String)
	 */
	public boolean sendMessage(String msg) throws Exception {
		try {
			senderProtocol.sendMessage(msg);
		} catch (Exception e) {
			// Without a backup the primary error propagates. A backup failure also propagates.
			if (senderProtocolBkp == null) throw e;
			
			log.warn("Error sending message, try with server backup !");
			
			senderProtocolBkp.sendMessage(msg);
		}

		// False signals success to run(), which commits the read on false.
		return false;
	}


	/**
	 * Stop consummer thread after current message finish to be sent
	 */
	public void done() {
		stop  = true;
	}
	
	/**
	 * Finish to read start of buffer
	 */
	public synchronized void clearNeedRead (){
		this.needRead = false;
	}

	/**
	 * Return true if consummer read the buffer, false otherwise 
	 * @return true if consummer read the buffer, false otherwise 
	 */
	public synchronized boolean needToRead (){
		return this.needRead;
	}
	
	/**
	 * Implement method of BufferWritable interface
	 * @see com.dalrolia.common.circularbuffer.interfaces.BufferWritable#notifyWrite(BufferMessage)
	 */
	public synchronized  void notifyWrite(BufferMessage msg) {
		// Set on each buffer write and cleared only by clearNeedRead.
		this.needRead = true;
	}

	/**
	 *  
	 * @param senderProtocolBkp Sender which send message to server backup
	 */
	public synchronized void setServerBKUP(Sender senderProtocolBkp) {
		this.senderProtocolBkp = senderProtocolBkp;		
	}
	
	/**
	 * Return sender state
	 * @return send state
	 */
	public synchronized int getSenderState() {
		return state;
	}

	/**
	 * Set sender state
	 * @param state new state
	 */
	private synchronized void setSenderState(int state) {
		this.state = state;
	}

}
