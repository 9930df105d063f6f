package com.dalrolia.common.core.boot.merlin.encode;

import com.dalrolia.common.core.boot.merlin.header.MerlinHeader;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <P>Description: Merlin encoding (crypting and decrypting of bytes).</p>
 *
 */
public class MerlinEncode
{
    private static String VERSION_1 = "1.0";
    private static String VERSION_2 = "2.0";

    private static int PERMUT_SIZE = 15;
    private static int BLOCK_SIZE = 2 * PERMUT_SIZE;

    private int [] permut;
    private int rnd = 17;
    private int rndStart = 13;
    private int rndMax = 257;  // some prime number
    private int rndMul = 127;  // some prime number

    private int rnd16 = 17;
    private int rndMax16 = 16 + 1;
    private int rndMul16 = 11;  // some prime number

    private String cryptVersion = VERSION_2;

    public MerlinEncode(int ver)
    {
        rnd = (int) (1 + System.currentTimeMillis() % (rndMax - 1));
        rnd16 = (int) (1 + System.currentTimeMillis() % (rndMax16 - 1));

        permut = new int [BLOCK_SIZE];

        if (ver == 1)
            this.cryptVersion = VERSION_1;

        int n = rndStart;
        for (int i = 0; i < BLOCK_SIZE; i++) //compute a sequence of nonrepeating numbers
        {
            permut[i] = n - 1;
            n = (n * rndMul16) % 31;
        }
    }

    public String getCryptVersion()
    {
        return this.cryptVersion;
    }

    private int getNextRnd()
    {
        rnd = (rnd * rndMul) % rndMax;
        if (rnd == 1) //never let rnd reach 1, so the result is never 0
            rnd = rndMul;
        return rnd - 1;
    }

    private int getNextRnd16(int r)
    {
        rnd16 = (r * rndMul16) % rndMax16; //randoms from 1 to 16
        return rnd16 - 1; // randoms from 0 to 15
    }


    /**
     * @param hdr The MerlinHeader object
     * @param reader The input stream
     * @param writer The output stream
     * @param bCrypt A boolean that equals true if crypting and false if decrypting
     * @throws Exception If an error occurs
     */
    public void encode(MerlinHeader hdr, InputStream reader, OutputStream writer, boolean bCrypt)
    throws Exception
    {
        int r;
        int readSize = bCrypt? PERMUT_SIZE : BLOCK_SIZE;

        byte[] out = null;
        byte[] byteIn = new byte[readSize];

        long readLength;
        long writeLength;

        // determine the version
        int ver = -1;

        if (hdr.getVersion().equals(VERSION_1))
            ver = 1;
        else if (hdr.getVersion().equals(VERSION_2))
            ver = 2;
        else
            throw new Exception("bad input file");

        // if crypting, readLength is the header's file size
        // if decrypting, writeLength is the header's file size
        if (bCrypt)
        {
            readLength = hdr.getInFileSize();
            if (ver == 1)
            {
                writeLength = BLOCK_SIZE * ((readLength + PERMUT_SIZE - 1) / PERMUT_SIZE);
                String s = writeLength+"";
                out = encode(ver, s.getBytes(), bCrypt); // crypt the length also
                writer.write(out);
            }
            else // version 2
                writeLength = 2 * readLength;
        }
        else
        {
            writeLength = hdr.getInFileSize();
            if (ver == 1)
            {
                r = reader.read(byteIn);
                if (r != readSize)
                    throw new Exception("bad input file");

                out = encode(ver, byteIn, bCrypt);
                String s = new String(out);
                readLength = Integer.parseInt(s);
            }
            else
                readLength = 2 * writeLength;
        }

        long nbWrite = 0;
        long nbRead = 0;

        do
        {
            if (nbRead == readLength) // empty content: read nothing (a footer may follow)
                break;

            if (ver == 2 && (nbRead + byteIn.length) > readLength)
                byteIn = new byte [(int) (readLength - nbRead)];

            r = reader.read(byteIn);
            if (r < 0)
                break;

            nbRead += r;

            out = encode(ver, byteIn, 0, r, bCrypt);
            writer.write(out);
            nbWrite += out.length;
        }
        while (nbRead < readLength && r > 0);

        if (nbRead != readLength)
            throw new Exception("action failed expected write is " + writeLength + " but it is " + nbWrite);
    }

    /**
     * Crypting and decrypting of the bytes.
     *
     * @param byteIn The String to crypt or decrypt.
     * @param bCrypt A boolean that equals true if crypting and false if decrypting
     * @return A Byte table (the crypted or decrypted String).
     */
    public byte[] encode(byte[] byteIn, boolean bCrypt)
    {
        int ver = 2;

        if (this.cryptVersion == VERSION_1)
            ver = 1;
        if (this.cryptVersion == VERSION_2)
            ver = 2;

        return encode(ver, byteIn, 0, byteIn.length, bCrypt);
    }

    private byte[] encode(int ver, byte[] byteIn, boolean bCrypt)
    {
        if (ver == 1)
        {
            if (bCrypt)
                return encode_Version_1(byteIn, 0, byteIn.length, bCrypt);
            else
                return encode_Version_1(byteIn, 0, PERMUT_SIZE, bCrypt);
        }
        else if (ver == 2)
            return encode_Version_64(byteIn, 0, byteIn.length, bCrypt);
        else // should not occur
            return encode_Version_64(byteIn, 0, byteIn.length, bCrypt);
    }
    /**
     * Crypting and decrypting of the bytes.
     *
     * @param byteIn The Byte table (the String to crypt or decrypt).
     * @param bCrypt A boolean that equals true if crypting and false if decrypting
     * @return A Byte table (the crypted or decrypted String).
     */
    private byte[] encode(int ver, byte[] byteIn, int startPos, int endPos, boolean bCrypt)
    {
        if (ver == 1)
            return encode_Version_1(byteIn, startPos, endPos, bCrypt);
        else if (ver == 2)
            return encode_Version_64(byteIn, startPos, endPos, bCrypt);
        else // should not occur
            return encode_Version_64(byteIn, startPos, endPos, bCrypt);
    }

    /**
     * Crypt version 1.
     */
    public byte[] encode_Version_1(byte[] byteIn, boolean bCrypt)
    {
        if (bCrypt)
            return encode_Version_1(byteIn, 0, byteIn.length, bCrypt);
        else
            return encode_Version_1(byteIn, 0, PERMUT_SIZE, bCrypt);
    }

    /**
     * Crypt version 1.
     * endPos is Exclusive.
     */
    private byte[] encode_Version_1(byte[] byteIn, int startPos, int endPos, boolean bCrypt)
    {
        int i,j;

        i = 0; j = PERMUT_SIZE;

        byte[] byteOut;
        int sm = 256;

        if (bCrypt)
        {
            byteOut = new byte [BLOCK_SIZE];

            for (i=0; i < endPos - startPos; i++)
            {
                byteOut[permut[i]] = (byte)getNextRnd();
                byteOut[permut[j]] = (byte)((byteIn[startPos + i] + byteOut[permut[i]]) % sm);
                j++;
            }
            for (i = endPos-startPos; i < PERMUT_SIZE; i++)
            {
                byteOut[permut[i]] = (byte)0;
                byteOut[permut[j]] = (byte)getNextRnd();
                j++;
            }
            return byteOut;
        }
        else
        {
            byteOut = new byte [PERMUT_SIZE];

            for (i = 0; i < PERMUT_SIZE; i++)
            {
                int r = byteIn[startPos + permut[i]];

                if (r == 0)
                    break;

                int p = byteIn[startPos + permut[j]];

                byteOut[i] = (byte)((p - r) % sm);
                j++;
            }

            if (i == PERMUT_SIZE)
                return byteOut;
            else
            {
                byte[] b = new byte [i];
                for (j=0; j<i; j++)
                    b[j] = byteOut[j];
                return b;
            }
        }
    }

    /**
     * Crypt version 2.
     */
    public byte[] encode_Version_64(byte[] byteIn, boolean bCrypt)
    {
        return encode_Version_64(byteIn, 0, byteIn.length, bCrypt);
    }

    private byte writeByte(int x64)
    {
        if (x64 < 10)
            return (byte) (48 + x64); // 0~9
        if (x64 < 36)
        {
            int y64 = x64 - 10;
            return (byte) (97 + y64); // a~z
        }
        if (x64 < 62)
        {
            int y64 = x64 - 36;
            return (byte) (65 + y64); // A~Z
        }

        if (x64 == 62)
            return (byte) 43; // '+'
        if (x64 == 63)
            return (byte) 47; // '/'

        return (byte) x64;
    }

    private int readByte(byte code)
    {
        if (code == 43) // '+'
            return 62;
        if (code == 47) // '/'
            return 63;

        if (code >= 48 && code <= 57) // 0~9
            return code - 48;
        if (code >= 97 && code <= 122) // a~z
            return 10 + code - 97;
        if (code >= 65 && code <= 90) // A~Z
            return 36 + code - 65;

        return code;
    }

    private byte[] encode_Version_64(byte[] byteIn, int startPos, int endPos, boolean bCrypt)
    {
        int i,j;

        i = 0; j = 0;

        int len = endPos - startPos;

        if (bCrypt)
        {
            byte[] byteOut = new byte [2 * len];

            for (i = startPos; i < endPos; i++)
            {
                int byteVal = (byteIn[i] >= 0)? byteIn[i] : 256 + byteIn[i];

                int r1 = getNextRnd16(rnd16);
                int r2 = getNextRnd16(r1 + 1);

                int a1r2 = (byteVal / 16 + r2) % 16;
                int x = a1r2 * 16 * 16 + r1 * 16 + (byteVal % 16 + getNextRnd16(r2 + 1)) % 16;

                byteOut[j] = writeByte(x / 64);
                byteOut[j+1] = writeByte(x % 64);

                int u = 0;

                if (u == 1)
                {
                    return byteOut;
                }
                j += 2;
            }
            return byteOut;
        }
        else
        {
            if (len == 1)
                return byteIn;

            int l = len / 2;
            byte[] byteOut = new byte [l];

            j = startPos;
            while (j < endPos)
            {
                int x = (readByte(byteIn[j]) * 64 + readByte(byteIn[j+1]));
                int a1r2 = x / 256;
                int r2 = getNextRnd16(1 + (x - a1r2 * 256) / 16);
                int a1 = (16 + a1r2 - r2) % 16;
                int a2 = (16 + x % 16 - getNextRnd16(r2 + 1)) % 16;
                byteOut[i] = (byte) (a1 * 16 + a2);

                int u = 0;

                if (u == 1)
                {
                    return byteOut;
                }
                i++;
                j += 2;
            }
            return byteOut;
        }
    }
}
