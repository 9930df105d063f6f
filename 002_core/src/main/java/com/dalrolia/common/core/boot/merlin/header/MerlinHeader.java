/*
 * Builds and parses the text header placed before a CDATA payload, which records encoding,
 * version, bare file name and file size. toString writes the literal parts in order with the four
 * values between them. The stream constructor reads the same layout back one byte at a time and
 * leaves the stream just after the opening CDATA marker.
 */
package com.dalrolia.common.core.boot.merlin.header;

import java.io.InputStream;

public class MerlinHeader {
	// Header layout, literals at even indexes and values at odd indexes:
	//	<?xml version="1.0" encoding="xxxx"?>
	//  <DALROLIA_MERLIN version="ffff" fileName="file.txt" fileSize="nnnn"><![CDATA[
	static String[] HDR = { "<?xml version=\"1.0\" encoding=\"",  "\"",
							"\"?>\r\n<DALROLIA_MERLIN version=\"",                 "\"",
							"\" fileName=\"",                "\"",
							"\" fileSize=\"",                "\"",
							"\"><![CDATA[",
							null
	  					  };
	/**
	 * The five literal parts that toString joins, in the order they are emitted.
	 */
	static String HDR_MERLIN_0                 = HDR[0];
	static String HDR_MERLIN_1                 = HDR[2];
	static String HDR_MERLIN_2                 = HDR[4];
	static String HDR_MERLIN_3                 = HDR[6];
	static String HDR_MERLIN_4                 = HDR[8];

	private String version;
	private String inFileName;
	private long inFileSize;
	private String encoding;

	public MerlinHeader( String version, String inFileName, long inFileSize, String encoding ) {
		this.version = version;
		// Only the last path segment is kept, with either slash style, so "dir\sub/data.txt"
		// becomes "data.txt". A name with no separator is stored unchanged.
		String s = inFileName.replace('\\','/');
		int pos = s.lastIndexOf( "/" );
		this.inFileName = pos<0?inFileName:s.substring(pos+1);
		this.inFileSize = inFileSize;
		this.encoding = encoding;

	}
	
	public MerlinHeader( InputStream fReader )  throws Exception {
		// Read Merlin Header
		this.version = null;
		this.inFileName = null;
		this.inFileSize = -1;
		this.encoding = null;
		StringBuffer buff = new StringBuffer();
		int readMode = 0; // even: match HDR literal, odd: read encoding/version/fileName/fileSize, 9: end
		do {
			int read = fReader.read();
			if( read == -1 ) {
				break;
			}
			// Each byte is taken as one char, so every literal and value is matched byte by byte.
			char ch = (char)read;
			switch( readMode ) {
			case 0:
			case 2:
			case 4:
			case 6:
			case 8:
				buff.append(ch);
				// Matching on the end of the buffer skips any bytes before a literal until the
				// whole literal has been read.
				if( buff.toString().endsWith(HDR[readMode]) ) {
					buff.delete(0,buff.length());
					readMode++;
				}
				break;
			case 1:
			case 3:
			case 5:
			case 7:
				if( ch=='"' ) {
					if( readMode == 1 ) {
						this.encoding = buff.toString();
					} else if( readMode == 3 ) {
						this.version = buff.toString();
					} else if( readMode == 5 ) {
						this.inFileName = buff.toString();
					} else if( readMode == 7 ) {
						// Integer.parseInt throws NumberFormatException for a non-numeric size or
						// one beyond int range.
						this.inFileSize = Integer.parseInt(buff.toString());
					}
					buff.delete(0,buff.length());
					// The closing quote is put back into the buffer because the next literal, such
					// as "\"?>...", starts with that quote.
					buff.append(ch);
					readMode++;
				} else {
					buff.append(ch);
				}
			}
		} while( readMode<9  );
		// This is reached when the stream ends before the CDATA marker has been matched.
		if( readMode != 9 ) {
			throw new Exception("Cannot recognize Header");
		}
	}

	public String getEncoding() {
		return encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	public String getInFileName() {
		return inFileName;
	}
	public void setInFileName(String inFileName) {
		this.inFileName = inFileName;
	}
	public long getInFileSize() {
		return inFileSize;
	}
	public void setInFileSize(long inFileSize) {
		this.inFileSize = inFileSize;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String toString() {
		StringBuffer result = new StringBuffer(100);
		result.append(HDR_MERLIN_0);
		result.append(this.encoding);
		result.append(HDR_MERLIN_1);
		result.append(this.version);
		result.append(HDR_MERLIN_2);
		result.append(this.inFileName);
		result.append(HDR_MERLIN_3);
		result.append(this.inFileSize);
		result.append(HDR_MERLIN_4);
		return result.toString();
	}
}
