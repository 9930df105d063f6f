package com.dalrolia.common.core.boot.xar;

import com.dalrolia.common.core.boot.merlin.Merlin;
import com.dalrolia.common.core.boot.merlin.header.MerlinHeader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A resource container can be a jar, zip, xar or a file. 
 * When loaded, it parses the content and provides the bytes associated to a file name.
 */
public final class XarResourceContainer {
	private static final Log log = LogFactory.getLog( XarResourceContainer.class );

	private static final int BUFFER_SIZE = 2048;

	/**
	 * Stays null until the first lookup, title or manifest call. It is then filled once and never
	 * reloaded.
	 */
	private Hashtable<String,byte[]> resources = null;
	private File file;
	private String title = null;
	private Manifest manifest = null;

	/**
	 * Constructor. Associate the resource container to a file.
	 * @param file File or directory
	 */
	public XarResourceContainer( File file ) {
		this.file = file;
	}
	/**
	 * Return the file or directory passed to the constructor.
	 * @return File or directory
	 */
	public File getFile() {
		return file;
	}
	/**
	 * Return the resource container title. Title can
	 * be provided by the "Specification-Title" Manifest attribute.
	 * When no title can be found, getFile().getName() is used.
	 * @return Title
	 */
	public String getTitle() {
		loadContent();
		return title != null ? title : file.getName();
	}
	/**
	 * Return the resource container manifest. The manifest is defined
	 * for jar and xar archives
	 * @return Manifest or null 
	 */
	public Manifest getManifest() {
		loadContent();
		return manifest;
	}
	/*
	 * Retrieve a resource.
	 * A resource can also be a class resource. In this case, name 
	 * must be dot '.' separated, without the .class suffix.
	 * @param name The resource name.
	 * @param remove If true, the resource is deleted once returned.
	 * @return resource or null if the resource doesn't exist
	 */
	public XarResource getResource( String name, boolean remove ) {
		loadContent();
		
		byte[] data;
		if( remove ) {
			data = resources.remove(name);
		} else {
			data = resources.get(name);
		}
		if( data==null ) {
			return null;
		}
		return new XarResource( data, manifest );
	}
	/**
	 * Test if a resource exists.
	 * @param name Resource name
	 * @return True if resource exists
	 */
	public boolean isResource( String name ) {
		loadContent();
		return resources.containsKey( name );
	}

	private synchronized void loadContent() {
		if( resources != null ) {
			return;
		}
		// Assigned before loading, so a failed or partial load is not retried. Directories,
		// unknown extensions and errors leave the table empty or partial.
		resources = new Hashtable<String,byte[]>();
		if( file.isDirectory() ) {
			log.error("Directory resource can't be loaded :" + file.getPath() );
			return;
		}
		String fname = file.getName();
		InputStream stream = null;
		try {
			// Defaults to the file name. A Specification-Title in the manifest replaces it.
			title = file.getName();
			if( fname.endsWith(".jar") ) {
				stream = new BufferedInputStream( new FileInputStream(file) );
				JarInputStream jis = new JarInputStream( stream, true );
				// get the manifest
				manifest = jis.getManifest();
				if( manifest != null ) {
					Attributes attrs = manifest.getMainAttributes();
					String value = attrs.getValue("Specification-Title");
					if( value != null ) {
						title = value;
					}
				}
				// JarInputStream consumes the manifest itself, so it is not stored as a resource.
				loadZipContent( (ZipInputStream)jis );
			} else if( fname.endsWith(".zip") ) {
				stream = new BufferedInputStream( new FileInputStream(file) );
				ZipInputStream zip = new ZipInputStream(stream);
				loadZipContent( zip );
			} else if( fname.endsWith(".xar") ) {
				// A xar is a Merlin header followed by content that is passed through Merlin into
				// an in-memory archive.
				stream = getXarInputStream( file );
				JarInputStream jis = new JarInputStream( stream );
				// get the manifest
				manifest = jis.getManifest();
				if( manifest != null ) {
					Attributes attrs = manifest.getMainAttributes();
					String value = attrs.getValue("Specification-Title");
					if( value != null ) {
						title = value;
					}
				}
				loadZipContent( (ZipInputStream)jis );
			} else if( fname.endsWith(".class") ) {
				loadFileContent( file );
			} else {
				// Error
				log.error("Resource can't be loaded :" + file.getPath() );
			}

		} catch( Exception e ) {
			log.error("Got exception",e);
		} finally {
			try {
				if( stream!=null ) {
					stream.close();
				}
			} catch(IOException e) {}
		}
	}
	
	
	// Parses the Merlin header of the xar file and converts the rest of it into an in-memory archive stream
	private InputStream getXarInputStream( File file ) {
		InputStream inStream    = null;
		ByteArrayOutputStream outStream = null;
		try {
			inStream    = new BufferedInputStream(  new FileInputStream(file) );
			outStream = new ByteArrayOutputStream();
			// The header is read from the same buffered stream, so Merlin starts right after
			// "<![CDATA[".
			MerlinHeader hdr = new MerlinHeader(inStream);
			Merlin m = new Merlin();
			m.encode(hdr, inStream, outStream, false);
		} catch (Exception e) {
			log.error("Got exception",e);
		} finally {
			try {
				if( inStream != null) { 
					inStream.close(); 
				}
				if( outStream != null) { 
					outStream.flush(); 
					outStream.close(); 
				}
			} catch (IOException _ignored) {}
		}
		// If header parsing fails, this is an empty array and the archive yields no entries.
		return new ByteArrayInputStream( outStream.toByteArray());
	}
	
	private void loadZipContent( ZipInputStream zip ) {
		try {
			// One buffer is reused for every entry.
			byte[] data = new byte[BUFFER_SIZE];
			while( true ) {
				ZipEntry entry = zip.getNextEntry();
				if( entry == null ) {
					break;
				}
				if( entry.isDirectory() ) {
					// Ignore directory
					continue;
				}
				// Read file data
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while( true ) {
					// -1 marks the end of the current entry, not of the archive.
					int nbRead = zip.read(data,0, data.length);
					if( nbRead==-1 ) {
						break;
					}
					out.write(data,0, nbRead);
				}
				// A later entry with the same name replaces an earlier one.
				addEntry( entry.getName(), out.toByteArray() );
			}
		} catch( Exception e ) {
			// Entries read before the exception are kept.
			log.error("Got exception",e);
		}
		if( log.isDebugEnabled() ) {
			log.debug( "loaded file " + file.getPath() + ", title=" + title+ ", #entries="+resources.size() );
		}
	}


	private void loadFileContent( File file ) {
		if( log.isDebugEnabled() ) {
			log.debug( "loading file " + file.getPath() + ", title=" + title );
		}
		FileInputStream fi = null;
		try {
			fi = new FileInputStream(file);
			byte[] data = new byte[BUFFER_SIZE];
			// Read file data
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while( true ) {
				int nbRead = fi.read(data,0, data.length);
				if( nbRead==-1 ) {
					break;
				}
				out.write(data,0, nbRead);
			}
			// Stored under its path, and only '/' is turned into '.', so a path containing '\'
			// keeps it.
			addEntry( file.getPath(), out.toByteArray() );
		} catch( Exception e ) {
			log.error("Got exception: file="+file.getPath(), e);
		} finally {
			try {
				if( fi!=null ) {
					fi.close();
				}
			} catch(IOException e) {}
		}
	}
	
	/**
	 * Class entries are keyed by dotted name, e.g. "com/x/Foo.class" becomes "com.x.Foo". The 6 is
	 * the length of ".class".
	 */
	private void addEntry( String name, byte[] content ) {
		if( name.endsWith(".class") ) {
			// Replace every '/' with a '.' and strip ".class" at the end.
			name = name.replace('/','.');
			name = name.substring(0,name.length()-6);
			resources.put(name,content);
		} else {
			resources.put(name,content);
		}
	}

}
