package com.dalrolia.common.circularbuffer;

import com.dalrolia.common.circularbuffer.interfaces.BufferMessage;
import com.dalrolia.common.circularbuffer.interfaces.CircularBuffer;
import com.dalrolia.common.core.bytecode.ClassUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CircularBuffer implementation - This implementation use file persistence
 * 
 */
public class CircularObjectBufferFile implements CircularBuffer {
	private final static Log log = LogFactory.getLog(CircularObjectBufferFile.class);
	
	/** Circular buffer file header version information */
	private static String HEADER = "Circular buffer file version " + ClassUtil.getManifestImplementationVersion(CircularObjectBufferFile.class);
	/**
	 * HEADER must fit in HEADER_LENGTH-1 bytes, or buildHeader runs past the array.
	 */
	private static int HEADER_LENGTH = 1000;

	/** Circular buffer file header size in bytes */
	private static int FILE_HEADER_LENGTH = 4 + 4 * CircularObjectBuffer.MAX_BUFFER_SIZE_LENGTH + HEADER_LENGTH;

	/** Empty character for file buffer */
	public static char EMPTY_CHAR = 'x';
	
	/** File to store the buffer */
	private RandomAccessFile file = null;
	private String filename = null;
	
	/** 
	 * Constructor - one parameter
	 * Create a RandomAccessFile object on a file
	 * @param filename name of the file
	 */
	public CircularObjectBufferFile(String filename){
		this(filename, false);
	}

	/** 
	 * Constructor - two parameters
	 * Create a RandomAccessFile object on a file
	 * @param filename name of the file
	 * @param clear if true, the existing buffer file is removed
	 */
	public CircularObjectBufferFile(String filename, boolean clear){
		if ( filename == null)
			throw new IllegalArgumentException("null file name is not allowed !");
		
		// Appends ".dat" unless present, so "buf" and "buf.dat" both open "buf.dat".
		this.filename = filename + (filename.endsWith(".dat")?"":".dat");
		if (clear)
			removeFile(this.filename);
		
		// Creates parent directories so that opening in "rw" mode can later create the file.
		createBufferDir();
	}

	/** 
	 * Remove file
	 * @param fileName Name of the file to remove
	 */
	private static void removeFile(String fileName) {
		File f = new File(fileName);
		if (f.exists()){ //remove buffer
			if (!f.delete()) {
				log.error("Can't remove file '" + fileName + ".dat' !");
			}
		}
	}

	private void createBufferDir() {
		File f = new File(this.filename);
		if (f!=null){
			File parentFile = f.getParentFile();
			if (parentFile!=null){
				parentFile.mkdirs();
			}
		}
	}
	
	/**
	 * Return true if file is closed, false otherwise
	 * @return true if is closed, false otherwise
	 */
	public boolean isClosed() {
		return file==null;
	}

	/**
	 * Util methods to retrieve header informations on the given file
	 * @param full true to return all information, false to only return positions information
	 * @return an HeaderFileInfo object which contain all header info
	 */
	public HeaderFileInfo retrieveHeaderInfo(boolean full) throws Exception {
		// Needs a closed instance. The file is opened read-only just for this call and closed on
		// every path.
		if (file != null) throw new IllegalStateException("file already open");
		HeaderFileInfo headerInfo = new HeaderFileInfo();
		try {
			file = new RandomAccessFile(filename, "r");
			
			// Field order on disk: 0 read position, 1 write position, 2 max write position, 3
			// messages left to read.
			headerInfo.setInPosition( getHeaderParameter( 0 ) );
			headerInfo.setOutPosition( getHeaderParameter( 1 ) );
			headerInfo.setMaxOutPosition( getHeaderParameter( 2 ) );
			headerInfo.setNbmsgLate( getHeaderParameter( 3 ) );
			if ( full ) {
				headerInfo.setHeader( getHeader() );
				// The next message is decoded only when messages are pending. It is read at the
				// read position, while the file is still open.
				if ( headerInfo.getNbmsgLate() > 0 ) headerInfo.setNextMsgToRead( this.read( headerInfo.getInPosition() ).toStringRepresentation() );
			}
		} catch (Exception e) {
			if (file!=null) file.close();
			file = null;
			throw e;
		}
		
		file.close();
		file = null;
		return headerInfo;
	}

	/**
	 * Open the file and check the header - If file is empty, create buffer
	 * @param size size of the buffer
	 */
	public void openBuffer(final long size) throws Exception {
		if (file!=null) throw new IllegalStateException("file already open");
		File f = new File(filename);

		if (f.exists()){
			file = new RandomAccessFile(filename, "rw");
			long nbmsgtosend = 0;
			
			try {
				// Parsing the four fields checks the format. Only IOException is turned into the
				// "Bad file format" error.
				getHeaderParameter( 0 );
				getHeaderParameter( 1 );
				getHeaderParameter( 2 );
				nbmsgtosend = getHeaderParameter( 3 );
				
				// Rewrites the version block so an existing file carries the current HEADER.
				setHeader(file);
			} catch (IOException e) {
				if (file!=null) file.close();
				file = null;

				String msg = "Bad file format : '" + filename + "'";  
				log.error(msg, e);
				throw new Exception(msg, e);
			} catch (NumberFormatException e) {
				file.close();
				file = null;
				throw e;
			}
			
			// Resize errors are ignored while the file stays open, so an existing file keeps its
			// size when a shrink is refused because messages are pending.
			if (size > 0){
				try {
					//Update file if necessary
					resize(size, nbmsgtosend);
				} catch (Exception e) {
					//Can't resize buffer, shrink is not possible if there are messages in the buffer !
					if (file == null) throw e;
				}
			}
		}else{
			// Size 0 means "open an existing file only"; it never creates one.
			if (size == 0) {
				throw new IllegalArgumentException("file '" + filename + "' doesn't exist");
			}
			if (size <= 50) {
				throw new IllegalArgumentException("file should have size greater than 100 bytes : size=" + size);
			}
			log.debug("File doesn't exists, create it !");
			file = new RandomAccessFile(filename, "rw");
			// New file: zeroed fields, then the version block, then size bytes of EMPTY_CHAR.
			setHeaderParameters(0, 0, 0, 0);
			file.write(buildHeader());
			appendData(file, size);
		}
	}
	
	/**
	 * Close the buffer, close the file
	 * @throws IOException
	 */
	public void closeBuffer() throws IOException {
		if (file!=null) file.close();
		file = null;
	}

	/**
	 * Return buffer size
	 * @return buffer size 
	 */
	public long getBufferSize() throws IOException {
		long size = -1;
		
		// Data region only, without the file header. Requires an open file.
		size = file.length() - FILE_HEADER_LENGTH;
		
		return size;
	}

	/**
	 * Read buffer at position readPosition
	 * @param readPosition position to read
	 * @return Buffer message read 
	 * @throws IOException 
	 */
	public BufferMessage read(long readPosition) throws IOException {
		return read(readPosition, null);
	}

	/**
	 * Read buffer at position readPosition
	 * @param readPosition position to read
	 * @param charsetName a string containing the name of the Charset encoding 
	 * @return Buffer message read 
	 * @throws IOException 
	 */
	public BufferMessage read(long readPosition, String charsetName ) throws IOException {
		if (file==null) throw new IOException("file is closed or never openned ");
		// Record layout: a decimal length of BufferMessageImpl.HEADER_LENGTH bytes, a ':', then
		// that many payload bytes.
		byte[] buffer = new byte[BufferMessageImpl.HEADER_LENGTH];
		
		file.seek(readPosition + FILE_HEADER_LENGTH);
		
		int bRead = file.read(buffer);
		// -1 only means the prefix starts at or past the end of the file.
		if (bRead == -1) throw new IOException("cannot read at position " + (readPosition + FILE_HEADER_LENGTH) + "fileLength = " + file.length());

		String s = new String(buffer);
		
		int length = Integer.parseInt(s);
		file.read();//read ':'
		
		byte[] buffer2 = new byte[length];
		file.read(buffer2);
        String message = null;
        if (charsetName==null) {
        	message = new String(buffer2);
		} else {
			message = new String(buffer2, charsetName);
		}
        
        BufferMessageImpl msg = new BufferMessageImpl(message, charsetName);
	    if (msg.getMessage()!=null)
	    	return msg;
	    else
	    	return null;
	}
	
	/**
	 * Write in buffer at position writePosition
	 * @param writePosition position to write
	 * @param message Buffer message to write 
	 * @throws IOException 
	 */
	public void write(long writePosition, BufferMessage message ) throws IOException {
		write(writePosition, message, null);
	}

	/**
	 * Write in buffer at position writePosition
	 * @param writePosition position to write
	 * @param message Buffer message to write
	 * @param charsetName a string containing the name of the Charset encoding 
	 * @throws IOException 
	 */
	public void write(long writePosition, BufferMessage message, String charsetName ) throws IOException {
		if (file==null) throw new IOException("file is closed or never openned ");
		if (message!=null) {
			byte[] b = null;
			if (charsetName==null) 
				b =  message.toStringRepresentation().getBytes();
			else
				b = message.toStringRepresentation().getBytes(charsetName);
			//Write buffer message
			file.seek(writePosition + FILE_HEADER_LENGTH);
			file.write(b);
		}
	}
	

	/* (non-Javadoc)
	 * @see com.dalrolia.common.circularbuffer.interfaces.CircularBuffer#write(long, java.lang.Object, long, long)
	 */
	public void write(long srcPos, Object dest, long destPos, long length) { }

	/* (non-Javadoc)
	 * @see com.dalrolia.common.circularbuffer.interfaces.CircularBuffer#read(java.lang.Object, long, long, long)
	 */
	public void read(Object src, long srcPos, long destPos, long length) { }

	/** @return init read position */
	public long getInitReadPosition() throws IOException {
		return getHeaderParameter(0);
	}
	/** @return init write position */
	public long getInitWritePosition() throws IOException {
		return getHeaderParameter(1);
	}
	/** @return init max write position */
	public long getInitMaxWritePosition() throws IOException {
		return getHeaderParameter(2);
	}
	/** @return init number of message to read */
	public long getInitNbMsgToRead() throws IOException {
		return getHeaderParameter(3);
	}
	
	/**
	 * Format a value as a zero-padded header field followed by ':'
	 * @param length value to format
	 * @return formatted field, or null if length is -1
	 */
	public static String lengthToString (long length){
		// Example with a width of 10: 42 becomes "0000000042:". A value of -1 gives null, and
		// digits longer than the width are not cut.
		String res = null;
		if (length!=-1) {
			int i;
			String lengthStr = new Long(length).toString();
			StringBuffer tmp = new StringBuffer();
			
			for (i = 0 ; i < CircularObjectBuffer.MAX_BUFFER_SIZE_LENGTH - lengthStr.length(); i ++) 
				tmp.append("0");
			tmp.append(lengthStr);
			tmp.append(':');
			res = new String(tmp);
		}
		return res;
	}
	
	/**
	 * Set file header parameters :
	 * 		Write position in the buffer
	 * 		Read position in the buffer
	 * 		Maximum write position in the buffer
	 * 		Number of message that should be read
	 * @param writePosition Write position in the buffer
	 * @param readPosition Read position in the buffer
	 * @param maxWritePosition Max write position 
	 * @param nbMsgToRead Number of message to be read 
	 * @throws IOException 
	 */
	public void setHeaderParameters(long readPosition, long writePosition, long maxWritePosition, long nbMsgToRead) throws IOException {
		if (file==null) throw new IOException("file is closed or never openned ");
		// Fields are written in the order read, write, max write, count, matching
		// getHeaderParameter(0..3).
		String header = 
			lengthToString(readPosition) +
			lengthToString(writePosition) +
			lengthToString(maxWritePosition) +
			lengthToString(nbMsgToRead);
		
		writeHeaderParameters(file, header);
	}
	
	private static void writeHeaderParameters (RandomAccessFile bFile, String header) throws IOException{
		// Header fields always start at offset 0 and end exactly where the version block begins.
		bFile.seek(0);
		bFile.write( header.getBytes() );
	}
	
	/**
	 * Writes at the current file pointer in 1 MiB chunks, which avoids one array as large as the
	 * buffer. Example: 5,000,000 bytes gives 4 chunks of 1,048,576 plus a rest of 805,696.
	 */
	private static void appendData(RandomAccessFile bFile, long size) throws IOException {
		// Number of full MBytes to write
		long div = size / 0x100000;
		// Remaining bytes to write
		long rest = size % 0x100000;
		
		// Fill buffer with x's for each MBytes
		for (int i = 0; i < div; i++) {
			byte[] buffer = new byte[0x100000];
			for (int j = 0; j < 0x100000; j++)
				buffer[j] = (byte) EMPTY_CHAR;
			
			bFile.write(buffer);
		}
		// Fill the rest of the buffer with 0x78 ('x' in hexa)
		byte[] buffer = new byte[(int) rest];
		for (int k = 0; k < rest; k++)
			buffer[k] = (byte) EMPTY_CHAR;
		bFile.write(buffer);
	}
	
	/**
	 * Resize file buffer (Resize file)
	 * @param size new buffer size 
	 * @param nbMsgToRead number of messages remain to read for ensure that buffer can be resize
	 * @return if file has been recreated 
	 * @throws Exception 
	 */
	public boolean resize(long size, long nbMsgToRead) throws Exception {
		if (file==null) throw new IOException("file is closed or never openned ");
		boolean clearPosition = false;
		boolean deleted = true;
		
		long actualSize = getBufferSize();

		// An equal or zero size changes nothing and returns false.
		if (size != actualSize && size != 0){
			if (size < actualSize){ //buffer cannot shrink in place, need to delete all
				// A shrink recreates the file, dropping all data. It is allowed only when no
				// messages are pending. A true return tells the caller to reset its positions.
				if (nbMsgToRead == 0){ //remove buffer
					closeBuffer();
					File f = new File(filename);
					deleted = true;
					if (f.exists()){ //remove buffer
						deleted = f.delete();
						if (!deleted) {
							log.error("Can't remove file '" + filename + ".dat' !");
						}
					}
					// If the delete failed, size 0 reopens the old file unchanged. If it
					// succeeded, openBuffer builds a new file of the new size with zeroed fields.
					openBuffer( (deleted ? size : 0) );
					clearPosition = true;
				}else if( file != null) 
					throw new IllegalStateException("Size is smaller ("+size+") than actual size ("+actualSize+") ! Can't resize buffer, there are some messages left in the buffer !");
			}else{
				// Growth appends EMPTY_CHAR bytes at the end. Stored positions stay valid, so the
				// return stays false.
				file.seek( file.length() );
				size = size - actualSize;
				appendData( file, size);
			}
		}
		return clearPosition;
	}

	/**
	 * Return the value of a parameter header of the buffer
	 * @param num number of parameter
	 * @return value of parameter
	 * @throws IOException 
	 */
	private long getHeaderParameter( int num ) throws IOException {
		if (file==null) throw new IOException("file is closed or never openned ");
		long ret = 0;
		// Field num starts at num*(width+1): the digits are read and the ':' is skipped.
		// Non-digits throw NumberFormatException.
		file.seek(num * (CircularObjectBuffer.MAX_BUFFER_SIZE_LENGTH + 1));
		byte[] b = new byte[CircularObjectBuffer.MAX_BUFFER_SIZE_LENGTH];
		file.read(b);
		ret = Long.parseLong(new String(b));
		
		return ret;
	}
	
	/**
	 * Build the version header, padded with spaces and ended by '\r'
	 * @return header bytes
	 */
	private static byte[] buildHeader (){
		int i = 0;
		byte[] b = new byte[HEADER_LENGTH];
		byte[] b2 = HEADER.getBytes();
		
		for ( i = 0 ; i < b2.length ; i++)
			b[i] = b2[i];
		
		// Pads with spaces and ends with '\r', so the block is always exactly HEADER_LENGTH bytes.
		for ( ; i < HEADER_LENGTH-1 ; i++) b[i] = " ".getBytes()[0];
		b[i] = '\r';
		
		return b;
	}
	
	/**
	 * Write the version header after the header parameters
	 * @param file file to write to
	 * @throws IOException
	 */
	private void setHeader(RandomAccessFile file) throws IOException {
		// The version block starts right after the four fields.
		file.seek(4 * (CircularObjectBuffer.MAX_BUFFER_SIZE_LENGTH + 1));
		file.write( buildHeader() );
	}
	
	/**
	 * Read the version header stored after the header parameters
	 * @return header read
	 * @throws IOException
	 */
	private String getHeader() throws IOException {
		file.seek(4 * (CircularObjectBuffer.MAX_BUFFER_SIZE_LENGTH + 1));
		byte[] b = new byte[HEADER_LENGTH];
		file.read(b);
		return new String( b ); 
	}
	
	/**
	 * Initiate a buffer and create file on which buffer will work
	 * @param fileName Name of the file to create
	 * @param size Size of buffer / file
	 * @throws IOException 
	 */
	public static void initBuffer(String fileName, long size) throws IOException{
		initBuffer(fileName, size, true);
	}

	/**
	 * Initiate a buffer and create file on which buffer will work
	 * @param fileName Name of the file to create
	 * @param size Size of buffer / file
	 * @param removeExisting if true, the buffer will be delete before created, otherwise use existing buffer
	 * @throws IOException 
	 */
	public static void initBuffer(String fileName, long size, boolean removeExisting) throws IOException{
		
		// Unlike the constructor, the name is used as given, with no ".dat" added and no size
		// check.
		if (removeExisting) removeFile(fileName);
		
		RandomAccessFile bFile = null;
		
		try {
			bFile = new RandomAccessFile(fileName, "rw");
			
			//Header information
			String h0 = lengthToString(0);
			// Same layout openBuffer writes for a new file: four zeroed fields, the version block,
			// then the data.
			String header = h0 + h0 + h0 + h0;
			
			//Write header information
			writeHeaderParameters(bFile, header);
			bFile.write(buildHeader());
			
			appendData(bFile, size);
		} finally {
			if (bFile!=null){
				bFile.close();
			}
		}
	}
}
