/*
 * Describes the first frame of a recording: counts, page and area sizes and a version byte ahead
 * of an initial command list, on top of the frame-number plus commands model of
 * AbstractVideoFrame. store and load must walk the same fixed 26-byte prefix (three ints, a byte,
 * six shorts, a count byte) before the commands.
 */
package com.pellalor.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class HeaderVideoFrame extends AbstractVideoFrame {

	
	public byte videoVersion;
	public int  videoId;
	public int  totalFrames;
	public int  actualStoredFrames;
	public int  numberOfPages;
	public int  visibleAreaWidth;
	public int  visibleAreaHeight;
	public int  virtualPageWidth;
	public int  virtualPageHeight;
	public int  courseId;
	
	
	/**
	 * The list is created here because the base class leaves commands unset.
	 */
	public HeaderVideoFrame () {
		super();
		commands = new ArrayList <AbstractCommand>();
	}
	
	
	@Override
	public void store(DataOutputStream dout) throws IOException {
		dout.writeInt(totalFrames);
		dout.writeInt(actualStoredFrames);
		dout.writeInt(frameNumber);
		// Writes the low byte of VIDEO_VERSION_NUMBER, not the videoVersion field; load reads it
		// into videoVersion.
		dout.write(ElearningConstants.VIDEO_VERSION_NUMBER);
		// Two zero bytes keep the layout aligned with the short that load skips.
		dout.writeShort(0);
		dout.writeShort(numberOfPages);
		dout.writeShort(visibleAreaWidth);
		dout.writeShort(visibleAreaHeight);
		dout.writeShort(virtualPageWidth);
		dout.writeShort(virtualPageHeight);
		// The count goes out as one byte and is read back unsigned, so 0..255 commands round-trip.
		dout.writeByte(commands.size());

		for (AbstractCommand command:commands){
			command.store(dout);
		}
		// Prints the header fields to standard output on each store.
		this.dumpVideoHeader();
	}

	@Override
	public void load(DataInputStream din) throws IOException {
		totalFrames = din.readInt();
		actualStoredFrames = din.readInt();
		frameNumber = din.readInt();
		videoVersion = din.readByte();
		din.readShort(); // unused field
		// numberOfPages and the visible sizes are read signed, so only 0..32767 come back
		// unchanged.
		numberOfPages = din.readShort();
		visibleAreaWidth= din.readShort();
		visibleAreaHeight = din.readShort();
		// Masking makes these unsigned: a stored 40000 reads as -25536 and becomes 40000 again
		// after &0xffff.
		virtualPageWidth= din.readShort()&0xffff;
		virtualPageHeight = din.readShort()&0xffff;
		int numberOfCommands = din.readUnsignedByte();
		// Clearing first lets a reused frame replace its commands rather than append to them.
		commands.clear();
		for (int i = 0; i < numberOfCommands; i++) {
			AbstractCommand command = AbstractCommand.load(din);
			commands.add(command);
		}
		
	}
	
	
	public void dumpVideoHeader(){
		System.out.println("video version "+ videoVersion);
		System.out.println("video id = "+ videoId);
		System.out.println("video totalframes = "+ totalFrames );
		System.out.println("actual frames = "+ actualStoredFrames );
		System.out.println("number of pages = "+ numberOfPages);
		System.out.println("video visibleAreaWidth = "+ visibleAreaWidth);
		System.out.println("video visibleAreaHeight = "+ visibleAreaHeight);
		System.out.println("video virtualPageWidth = "+ virtualPageWidth);
		System.out.println("video virtualPageHeight = "+ virtualPageHeight);
	}
	
	
	public String toString() {
		String s = "";
		s+= "Framenumber=" + frameNumber+"\n";
		s+= "video version "+ videoVersion +"\n";
		s+= "video id = "+ videoId+"\n";
		s+= "video totalframes = "+ totalFrames +"\n";
		s+= "number of pages = "+ numberOfPages +"\n";
		s+= "actual frames = "+ actualStoredFrames +"\n";
		s+= "video visibleAreaWidth = "+ visibleAreaWidth+"\n";
		s+= "video visibleAreaHeight = "+ visibleAreaHeight+"\n";
		s+= "video virtualPageWidth = "+ virtualPageWidth +"\n";
		s+= "video virtualPageHeight = "+ virtualPageHeight+"\n";
		
		
		for (int i = 0; i < commands.size(); i++) {
			s+= "   "+commands.get(i) + "\n";
		}
		return s;
	}
}
