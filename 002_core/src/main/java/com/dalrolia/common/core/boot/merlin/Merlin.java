/*
 * Crypter that codes strings, byte arrays and whole files by delegating to one MerlinEncode, whose
 * version is fixed in the constructor. cryptFile checks the input and writes a MerlinHeader
 * holding version, file name, length and encoding, followed by the coded body and a fixed footer.
 * uncryptFile reads a header back from the stream and decodes the body that follows. The
 * MerlinEncode keeps its random state in fields that every call advances, so calls on one instance
 * share that state.
 */
package com.dalrolia.common.core.boot.merlin;

import com.dalrolia.common.core.boot.merlin.encode.MerlinEncode;
import com.dalrolia.common.core.boot.merlin.header.MerlinHeader;
import com.dalrolia.common.core.interfaces.Crypter;
import com.dalrolia.common.core.util.xml.IANAJavaEncodingMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <P>Description: Merlin class
 *
 * @see Crypter
 */
public class Merlin implements Crypter
{
    private static String FTR_MERLIN = "]]>\r\n</DALROLIA_MERLIN>";
    private static String CHARSET_MERLIN = "ISO-8859-1";

    private MerlinEncode encode;
    /**
     * Written into each file header; the constructor replaces this start value with the default
     * XML file encoding.
     */
    private String encoding = CHARSET_MERLIN;

    /// constructor
    public Merlin()
    {
        // Defaults to crypt version 2.
        this(2);
    }

    /// constructor
    public Merlin(int ver)
    {
        encoding = IANAJavaEncodingMap.getDefaultXMLFileEncoding();
        // A ver of 1 selects version 1.0; any other value, 0 or 3 included, selects 2.0.
        encode = new MerlinEncode(ver);
    }

    /**
     * @see Crypter
     */
    public byte[] crypt(byte[] byteIn)
    {
        // With version 2 each input byte becomes two characters from 0-9, a-z, A-Z, '+' and '/',
        // so 3 bytes give 6.
        return encode.encode(byteIn, true);
    }

    /**
     * @see Crypter
     */
    public String crypt(String plainText)
    {
        // String forms convert with the platform default charset in both directions.
        byte[] byteIn = plainText.getBytes();
        byte[] crpt = crypt(byteIn);

        return new String(crpt);
    }

    /**
     * @see Crypter
     */
    public byte[] uncrypt(byte[] byteIn)
    {
        // For version 2 the input length is halved; a one-byte input is returned unchanged.
        return encode.encode(byteIn, false);
    }

    /**
     * @see Crypter
     */
    public String uncrypt(String cryptedStr)
    {
        byte[] byteCrpt = cryptedStr.getBytes();
        byte[] bytePlain = uncrypt(byteCrpt);

        return new String(bytePlain);
    }

    /**
     * @see Crypter
     */
    @Override
    public String cryptPwd(String plainPassword)
    {
        return crypt(plainPassword);
    }

    /**
     * @see Crypter
     */
    @Override
    public String uncryptPwd(String cryptedPassword)
    {
        return uncrypt(cryptedPassword);
    }

    /**
     * @see Crypter
     */
    public void cryptFile(String inFileName, String outFileName)
        throws Exception
    {
        File inFile = new File(inFileName);
        File outFile = new File(outFileName);
        cryptFile(inFile, outFile);
    }

    /**
     * @see Crypter
     */
    public void cryptFile(File inFile, File outFile)
        throws Exception
    {
        // All checks run before the output file is opened, so a bad input creates no output.
        if (!inFile.exists())
        {
            throw new IllegalArgumentException("File not found " + inFile);
        }
        if (!inFile.isFile())
        {
            throw new IllegalArgumentException("Not a file " + inFile);
        }
        if (!inFile.canRead())
        {
            throw new IllegalArgumentException("Can't read file " + inFile);
        }
        // The length is taken up front; the header records it and the encoder reads exactly that
        // many bytes.
        long fLength = inFile.length();

        FileOutputStream fWriter = null;
        FileInputStream fReader = null;

        try
        {
            fWriter = new FileOutputStream(outFile);
            fReader = new FileInputStream(inFile);

            // The header carries this instance's version, so uncryptFile can later decode with the
            // matching scheme.
            MerlinHeader hdr = new MerlinHeader(encode.getCryptVersion(), inFile.getName(), fLength, encoding);
            byte[] bytes = hdr.toString().getBytes();
            fWriter.write(bytes);

            encode(hdr, fReader, fWriter, true);

            bytes = FTR_MERLIN.getBytes();
            fWriter.write(bytes);
        }
        catch (IOException e)
        {
            throw new Exception(e.getMessage());
        }
        finally
        {
            try
            {
                if (fReader != null) {fReader.close();}
                if (fWriter != null) {fWriter.flush(); fWriter.close();}
            }
            catch (IOException e)
            {
                throw new Exception(e.getMessage());
            }
        }
    }

    /**
     * @see Crypter
     */
    public void uncryptFile(String inFileName, String outFileName)
    throws Exception
    {
        File fin = new File(inFileName);
        if (!fin.exists())
        {
            throw new IllegalArgumentException("bad inputFileName");
        }
        if (!fin.isFile())
        {
            throw new IllegalArgumentException("bad inputFileName");
        }
        if (!fin.canRead())
        {
            throw new IllegalArgumentException("bad inputFileName");
        }
        File fout = new File(outFileName);

        FileOutputStream fWriter = null;
        FileInputStream fReader = null;

        try
        {
            fWriter = new FileOutputStream(fout);
            fReader = new FileInputStream(fin);

            // The header is read from the same stream, so decoding starts where it ends; the
            // header's version, not this instance's, decides the scheme.
            MerlinHeader hdr = new MerlinHeader(fReader);
            // With version 2, decoding stops after twice the recorded length, so the footer
            // written by cryptFile is left unread.
            encode(hdr, fReader, fWriter, false);
        }
        catch (IOException e)
        {
            throw new Exception(e.getMessage());
        }
        finally
        {
            try
            {
                if (fReader != null) {fReader.close();}
                if (fWriter != null) {fWriter.flush(); fWriter.close();}
            }
            catch (IOException e)
            {
                throw new Exception(e.getMessage());
            }
        }
    }

    public void encode(MerlinHeader hdr, InputStream reader, OutputStream writer, boolean bCrypt) throws Exception
    {
        encode.encode(hdr, reader, writer, bCrypt);
    }
}
