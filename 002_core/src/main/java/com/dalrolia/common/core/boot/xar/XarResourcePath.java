package com.dalrolia.common.core.boot.xar;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The XarResourcePath represents a list of XarResourceContainer. 
 * Each XarResourceContainer can be a jar, xar, zip archive or simply a file or a directory.
 */
public class XarResourcePath {
   private static final Log log = LogFactory.getLog(
         XarResourcePath.class);

   /**
    * Order matters: lookups return the first container that holds a name.
    */
   private ArrayList<XarResourceContainer> xarResources = new ArrayList<XarResourceContainer>();
	/**
	 * Constructor. Associate the XarResourcePath to an array of files.
	 * @param files array or null
	 */
	public XarResourcePath( File[] files ) {
		if( files != null ) {
			for( int i = 0; i < files.length; i++ ) {
				addResource( files[i] );
			}
		}
	}
	
	/**
	 * Add a file or directory to the path.
	 * @param file File or directory to add
	 */
	public void addFile( File file ) {
      synchronized( xarResources ) {
      	addResource( file );
      }
	}
	/**
	 * Callers must hold the xarResources lock. addFile does, and the constructor runs before the
	 * object is shared.
	 */
	private void addResource( File file ) {
      if( !file.exists() ) {
         log.error( "File not found: "+file.getPath()+" - Ignoring..." );
         return;
      }
      if( !file.canRead() ) {
         log.error( "Can't read file: "+file.getPath()+" - Ignoring..." );
         return;
      }
      if( !file.isDirectory() && !file.isFile() ) {
         log.error( "Must be a file or a directory: "+file.getPath()+" - Ignoring..." );
         return;
      }
      XarResourceContainer container = new XarResourceContainer( file );
      xarResources.add( container );
	}

	/**
	 * Return a String that can be used as a classpath.
	 * @return classpath
	 */
	public String getClassPath() {
		File[] files = getFiles();
		StringBuffer str = new StringBuffer(100);
		for( int i=0; i< files.length; i++ ) {
			str.append( files[i].toString() );
			if( i+1<files.length ) {
				// The separator is the platform path separator.
				str.append( File.pathSeparatorChar );
			}
		}
		return str.toString();
	}
	/**
	 * Return files added to the XarResourcePath constructor or the 
	 * addFile() method. Entries are returned in the same order.
	 * @return an array of files.
	 */
	public File[] getFiles() {
      synchronized( xarResources ) {
         File[] files = new File[xarResources.size()];
         for( int i = 0; i< files.length; i++ ) {
         	XarResourceContainer container = xarResources.get(i);
         	files[i] = container.getFile();
         }
         return files;
		}
	}
	
	/**
	 * Retrieve a resource.
	 * This will look into each resource container till a resource is found.
	 * If the resource can't be found, null is returned. A resource can also
	 * be a class resource. In this case, name must be dot '.' separated,
	 * without the .class suffix.
	 * The returned resource is the first occurrence of the resource in the
	 * order the containers were added.
	 * @param name The resource name. One of the container must contain the resource
	 * if not, null is returned.
	 * @param remove If true, the resource is deleted once returned.
	 * @return The resource
	 */
	public XarResource getResource( String name, boolean remove ) {
      // The lock is held while containers load on first access. The first lookup can therefore
      // read and decode every earlier archive.
      synchronized( xarResources ) {
         for( int i=0; i< xarResources.size(); i++ ) {
         	XarResourceContainer container = xarResources.get(i);
         	// With remove, only the first container loses the entry. A duplicate in a later
         	// container becomes the result of the next call.
         	XarResource res = container.getResource( name, remove );
         	if( res != null ){
         		return res;
         	}
         }
         return null;
      }
	}
}
