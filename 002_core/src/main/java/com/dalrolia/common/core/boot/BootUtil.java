package com.dalrolia.common.core.boot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class BootUtil {

    /**
     * Check if a File Object exists an correspond to a directory or a file.
     * 
     * @param f
     *            File object to check
     * @param forDirectory
     *            true when checking a directory, false when checking a file
     * @return true if file exists and correspond to the expected type
     */
    public static boolean checkFileDirectory(File f, boolean forDirectory) {
        if (f == null) {
            return false;
        }
        // A missing path is false whatever forDirectory says. An existing path must also match the
        // requested type.
        if (!f.exists()) {
            return false;
        }

        if (forDirectory && !f.isDirectory()) {
            return false;
        }
        if (!forDirectory && !f.isFile()) {
            return false;
        }

        return true;
    }

    /**
     * Create the directory (or directories) if it does not exist.
     * 
     * @param trace
     *            trace to use to print error messages
     * @param dir
     *            the name of the directory to create
     * @return true if the directory exists or is created
     */
    public static boolean createDirectory(BootTrace trace, String dir) {
        if (dir == null) {
            return false;
        }

        boolean ok = true;

        File f = new File(dir);
        // An existing path counts as success whatever its type. mkdirs also creates missing parent
        // directories.
        if (!f.exists()) {
            ok = f.mkdirs();
            if (!ok) {
                trace.printMessage("Cannot create directory '" + f.getPath() + "'");
            }
        }

        return ok;
    }

    /**
     * Copy a file.
     * 
     * @param trace
     *            trace to use to print error messages
     * @param source
     *            the source file to copy
     * @param dest
     *            the destination file
     * @return true if the copy has been done
     */
    public static boolean copy(BootTrace trace, File source, File dest) {
        FileChannel in = null, out = null;
        try {
            in = new FileInputStream(source).getChannel();
            // The destination is created or truncated before any byte is copied.
            out = new FileOutputStream(dest).getChannel();

            long size = in.size();
            // The whole source is mapped and written in one call.
            MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);

            out.write(buf);

            // The finally block still closes both channels. A close failure is only traced and
            // does not change the result.
            return true;
        } catch (IOException e) {
            trace.printError("cannot copy '" + source.getPath() + "' to '" + dest.getPath() + "'", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                trace.printError("cannot close '" + source.getPath() + "'", e);
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                trace.printError("cannot close '" + dest.getPath() + "'", e);
            }
        }

        return false;
    }

    /**
     * Copy a file from a source name to a destination name
     * 
     * @param trace
     *            trace to use to print error messages
     * @param fromName
     *            the source file name to copy
     * @param toName
     *            the destination file name
     * 
     */
    public static void copyFile(BootTrace trace, String fromName, String toName) {
        File from = new File(fromName);
        File to = new File(toName);

        // The copy result is dropped; failures show only in the trace.
        copy(trace, from, to);
    }
}
