/*
 * Encodes an ordinary frame as a 4-byte frame number, a one-byte command count and the commands in
 * order; a frame holding one pen move takes 4 + 1 + 9 = 14 bytes.
 */
package com.pellalor.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class NormalVideoFrame extends AbstractVideoFrame {

	
	
	public NormalVideoFrame() {
		super();
		commands = new ArrayList <AbstractCommand>();
	}
	
	
	public void store(DataOutputStream dout) throws IOException {
		dout.writeInt(frameNumber);  //4 bytes
		// The same 0..255 count limit applies here as in the header frame.
		dout.writeByte(commands.size());
		for (AbstractCommand command:commands) {
			command.store(dout);
		}
	}

	public void load(DataInputStream din) throws IOException {
		frameNumber = din.readInt();
		int numberOfCommands = din.readUnsignedByte();
		// Cleared before reading so a reused frame holds only the commands of this read; a null
		// from AbstractCommand.load is added as is.
		commands.clear();
		for (int i = 0; i < numberOfCommands; i++) {
			AbstractCommand command = AbstractCommand.load(din);
			commands.add(command);
		}
	}
	
	public String toString() {
		String s = "Framenumber=" + frameNumber;
		for (int i = 0; i < commands.size(); i++) {
			s+= "   "+commands.get(i) + "\n";
		}
		return s;
	}
	
	

}
