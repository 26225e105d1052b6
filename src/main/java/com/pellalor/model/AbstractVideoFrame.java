/*
 * Base for stream frames: a frame number and command list, whose byte layout each subclass defines
 * in store and load.
 */
package com.pellalor.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class AbstractVideoFrame {


	public int frameNumber;

	public ArrayList<AbstractCommand> commands;

	
	public abstract void store(DataOutputStream dout) throws IOException;
	public abstract void load(DataInputStream din)  throws IOException;

}
