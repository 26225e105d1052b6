package com.pellalor.ziputils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipException;

/**
 * Gives the bytes of a zip whose entries are encrypted with the zip format's traditional PKWARE
 * encryption as a plain zip, so that ZipInputStream can read it. An encrypted entry loses its
 * encryption flag and its 12-byte encryption header, and the compressed size in its local header
 * and in its data descriptor shrinks by those 12 bytes. Everything else passes through unchanged.
 */
public class ZipDecryptInputStream extends InputStream {
    private static final int LOCAL_HEADER_SIGNATURE = 0x04034b50;
    private static final int DATA_DESCRIPTOR_SIGNATURE = 0x08074b50;
    private static final int ENCRYPTION_HEADER_SIZE = 12;
    private static final int[] CRC_TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
            }
            CRC_TABLE[n] = c;
        }
    }

    private final DataInputStream in;
    private final byte[] password;
    private final int[] keys = new int[3];

    // header bytes waiting to be read
    private byte[] pending = new byte[0];
    private int pendingPosition;
    // entry data still to be read, decrypted when the entry is encrypted
    private long dataLeft;
    private boolean decrypting;
    private boolean descriptorFollows;
    // once past the local entries, the rest passes through
    private boolean passingThrough;

    public ZipDecryptInputStream(InputStream in, String password) {
        this.in = new DataInputStream(new BufferedInputStream(in));
        this.password = password.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int read() throws IOException {
        if (pendingPosition < pending.length) {
            return pending[pendingPosition++] & 0xff;
        }
        if (dataLeft > 0) {
            dataLeft--;
            int b = in.readUnsignedByte();
            return decrypting ? decrypt(b) : b;
        }
        if (passingThrough) {
            return in.read();
        }
        return readRecord() ? read() : -1;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    /**
     * Reads the next data descriptor or local header into pending, and for an encrypted entry
     * its encryption header too. False at the end of the stream.
     */
    private boolean readRecord() throws IOException {
        int first = in.read();
        if (first < 0) {
            return false;
        }
        byte[] signature = new byte[4];
        signature[0] = (byte) first;
        in.readFully(signature, 1, 3);
        int signatureValue = getInt(signature, 0);

        if (descriptorFollows) {
            descriptorFollows = false;
            // the signature is optional: without it the record starts with the crc
            boolean signed = signatureValue == DATA_DESCRIPTOR_SIGNATURE;
            pending = new byte[signed ? 16 : 12];
            System.arraycopy(signature, 0, pending, 0, 4);
            in.readFully(pending, 4, pending.length - 4);
            if (decrypting) {
                int sizeOffset = signed ? 8 : 4;
                putInt(pending, sizeOffset, getInt(pending, sizeOffset) - ENCRYPTION_HEADER_SIZE);
            }
        } else if (signatureValue == LOCAL_HEADER_SIGNATURE) {
            byte[] header = new byte[30];
            System.arraycopy(signature, 0, header, 0, 4);
            in.readFully(header, 4, 26);
            int flags = getShort(header, 6);
            long compressedSize = getInt(header, 18) & 0xffffffffL;
            pending = new byte[30 + getShort(header, 26) + getShort(header, 28)];
            in.readFully(pending, 30, pending.length - 30);

            decrypting = (flags & 1) != 0;
            descriptorFollows = (flags & 8) != 0;
            dataLeft = compressedSize;
            if (decrypting) {
                putShort(header, 6, flags & ~1);
                putInt(header, 18, (int) (compressedSize - ENCRYPTION_HEADER_SIZE));
                dataLeft -= ENCRYPTION_HEADER_SIZE;
                readEncryptionHeader(descriptorFollows ? header[11] : header[17]);
            }
            System.arraycopy(header, 0, pending, 0, 30);
        } else {
            pending = signature;
            passingThrough = true;
        }
        pendingPosition = 0;
        return true;
    }

    /**
     * The last byte of the decrypted header must be the check byte: the high byte of the
     * modification time when a data descriptor follows, else of the crc.
     */
    private void readEncryptionHeader(byte checkByte) throws IOException {
        keys[0] = 0x12345678;
        keys[1] = 0x23456789;
        keys[2] = 0x34567890;
        for (byte b : password) {
            updateKeys(b & 0xff);
        }
        int last = 0;
        for (int i = 0; i < ENCRYPTION_HEADER_SIZE; i++) {
            last = decrypt(in.readUnsignedByte());
        }
        if (last != (checkByte & 0xff)) {
            throw new ZipException();
        }
    }

    private int decrypt(int b) {
        int temp = (keys[2] & 0xffff) | 2;
        int plain = (b ^ ((temp * (temp ^ 1)) >>> 8)) & 0xff;
        updateKeys(plain);
        return plain;
    }

    private void updateKeys(int b) {
        keys[0] = crc32(keys[0], b);
        keys[1] = (keys[1] + (keys[0] & 0xff)) * 134775813 + 1;
        keys[2] = crc32(keys[2], keys[1] >>> 24);
    }

    private static int crc32(int crc, int b) {
        return (crc >>> 8) ^ CRC_TABLE[(crc ^ b) & 0xff];
    }

    private static int getShort(byte[] buffer, int offset) {
        return (buffer[offset] & 0xff) | (buffer[offset + 1] & 0xff) << 8;
    }

    private static int getInt(byte[] buffer, int offset) {
        return getShort(buffer, offset) | getShort(buffer, offset + 2) << 16;
    }

    private static void putShort(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >>> 8);
    }

    private static void putInt(byte[] buffer, int offset, int value) {
        putShort(buffer, offset, value);
        putShort(buffer, offset + 2, value >>> 16);
    }
}
