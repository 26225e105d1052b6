/*
 * Checks that ZipDecryptInputStream, given a password, passes an archive with no encrypted entries
 * through byte for byte. It covers a STORED entry that has its size and CRC up front and a default
 * deflated entry that is written with a data descriptor.
 */
package com.pellalor.ziputils;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;

public class ZipDecryptInputStreamTest {

    @Test
    public void entriesThatAreNotEncryptedPassThroughUnchanged() throws Exception {
        byte[] content = "plain commands".getBytes();
        // ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry, so both
        // are computed in advance.
        CRC32 crc = new CRC32();
        crc.update(content);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            ZipEntry stored = new ZipEntry("stored");
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(content.length);
            stored.setCrc(crc.getValue());
            out.putNextEntry(stored);
            out.write(content);
            // written with a data descriptor and no sizes in its local header
            out.putNextEntry(new ZipEntry("deflated"));
            out.write(content);
        }

        // Reads the whole stream and compares it with the archive bytes.
        byte[] read = new ZipDecryptInputStream(new ByteArrayInputStream(zip.toByteArray()), "free").readAllBytes();
        assertArrayEquals(zip.toByteArray(), read);
    }
}
