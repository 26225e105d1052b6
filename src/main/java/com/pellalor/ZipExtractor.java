/*
 * Splits a container file into a command file and an audio file inside a working directory beside
 * it. The container starts with 9 bytes, then an 8-byte big-endian length, then a
 * password-encrypted zip of that length, and finally the audio data to the end of the file.
 * extractElrFile makes the directory first, then runs the two extractors, each of which reopens
 * the file and skips the header itself. I/O errors are printed and not passed to the caller.
 */
package com.pellalor;

import com.pellalor.ziputils.ZipDecryptInputStream;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    public static void extractAudioWav(String filename, String targetDirectory) {
        try {
            File targetFile = new File(filename);
            // The working directory sits beside the input file: "/data/v/a.elr" with "tmp" gives
            // "/data/v/tmp".
            String extractInDirectory = targetFile.getAbsoluteFile().getParent() + "/" + targetDirectory;
            FileInputStream inStream = new FileInputStream(filename);
            DataInputStream din = new DataInputStream(inStream);
            // The 9 leading bytes come before the length field.
            din.skip(9);
            long commandsFileLength = din.readLong();

            // The zip is skipped, so with a length of 1000 the audio starts at byte 9 + 8 + 1000 =
            // 1017.
            din.skipBytes((int) commandsFileLength);


            int size;
            byte[] buffer = new byte[2048];
            FileOutputStream outStream = new FileOutputStream(extractInDirectory + "/audio.wav");
            BufferedOutputStream bufferOut = new BufferedOutputStream(outStream, buffer.length);
            // The rest of the file is copied unchanged into audio.wav.
            while ((size = din.read(buffer, 0, buffer.length)) != -1) {

                bufferOut.write(buffer, 0, size);
            }

            din.close();
            bufferOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void extractCommands(String filename, String password, String targetDirectory) {
        try {
            File targetFile = new File(filename);
            String extractInDirectory = targetFile.getAbsoluteFile().getParent() + "/" + targetDirectory;


            FileInputStream inStream = new FileInputStream(filename);
            // 17 is the 9 header bytes plus the 8-byte length, so the decrypting stream starts at
            // the first zip byte.
            inStream.skip(17);
            ZipDecryptInputStream zdis = new ZipDecryptInputStream(inStream, password);
            ZipInputStream zis = new ZipInputStream(zdis);


            // Only the first zip entry is written; any further entries are ignored.
            ZipEntry entry = zis.getNextEntry();

            if (entry != null) {
                int numReadBytes;
                byte[] buffer = new byte[2048];
                // keep only the file name so the entry cannot escape the working directory
                FileOutputStream outStream = new FileOutputStream(extractInDirectory + "/" + new File(entry.getName()).getName());
                BufferedOutputStream bufferOut = new BufferedOutputStream(outStream, buffer.length);
                while ((numReadBytes = zis.read(buffer, 0, buffer.length)) != -1) {
                    bufferOut.write(buffer, 0, numReadBytes);
                }
                bufferOut.flush();
                bufferOut.close();
            }
            inStream.close();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the directory that both extractors write into, using the same path rule.
     */
    public static  void createWorkingDirectory(String filename, String targetDirectory) {
        File targetFile = new File(filename);
        String extractInDirectory = targetFile.getAbsoluteFile().getParent() + "/" + targetDirectory;

        File newDir = new File(extractInDirectory);

        if (newDir.exists()) {
            newDir.delete();
            newDir.mkdir();
        } else {
            newDir.mkdir();
        }
    }

    public static void extractElrFile(String filename, String password, String targetDirectory) {


        // The directory must exist before the extractors open their output files inside it.
        createWorkingDirectory(filename,targetDirectory);

        extractCommands(filename, password, targetDirectory);
        extractAudioWav(filename, targetDirectory);


    }
}
