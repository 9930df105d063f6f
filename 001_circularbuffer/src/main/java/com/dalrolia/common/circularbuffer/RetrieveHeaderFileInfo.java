package com.dalrolia.common.circularbuffer;

import com.dalrolia.common.core.bytecode.ClassUtil;

/**
 * Main to get detail information of the header file.
 */
public class RetrieveHeaderFileInfo {

	/**
	 * Entry point printing the header information.
	 * @param args full path of the circular buffer file, optionally followed by -full.
	 */
	public static void main(String[] args) {
		// With no argument, -help or /?, only usage is printed. "Missing argument!" appears only
		// when nothing was given.
		if ((args.length == 0) || (args[0].compareTo("-help")==0) || (args[0].compareTo("/?")==0)) {
			if(args.length == 0)
				System.out.println("Missing argument!");
			System.out.println("RetrieveHeaderFileInfo version "+ClassUtil.getManifestImplementationVersion(RetrieveHeaderFileInfo.class));
			System.out.println("usage : RetrieveHeaderFileInfo full_path_circularbuffer_file_name [-full]");
			return;
		}	
		CircularObjectBufferFile circularbuffer  = new CircularObjectBufferFile(args[0]);
		try {
			// Only an exact second argument "-full" asks for full detail; other extra arguments
			// are ignored.
			if((args.length==2) && (args[1].compareTo("-full")==0))
				System.out.println(circularbuffer.retrieveHeaderInfo(true));
			else
				System.out.println(circularbuffer.retrieveHeaderInfo(false));
		}  catch (Exception e) {	
			// Errors are printed here, not rethrown.
			System.out.println("Error retrieving header file information: \n");
			e.printStackTrace();
		}
	}
}
