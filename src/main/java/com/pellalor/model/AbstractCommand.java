/*
 * Defines the tagged binary encoding of drawing and navigation commands. Each command writes a
 * one-byte request code and then its own fields to a DataOutputStream. The static load reads that
 * byte, builds the matching subclass with its no-argument constructor and lets it read its fields
 * back. Each subclass's store and loadParameters must agree on field order and size, because the
 * stream carries no lengths. The frame classes call load once per command when reading and store
 * once per command when writing.
 */
package com.pellalor.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Subclasses hold their parameters in public fields; the no-argument constructor leaves them at
 * zero until loadParameters fills them.
 */
public abstract class AbstractCommand {

	public AbstractCommand() {
	}
	/**
	 * Implementations write their request code first, since load reads that byte to choose the
	 * subclass before any parameters.
	 */
	public abstract void store(DataOutputStream dout) throws IOException;
	/**
	 * Called only by load after the request byte is consumed, so it reads the fields alone, in the
	 * order store wrote them.
	 */
	protected abstract void loadParameters(DataInputStream din)  throws IOException;
	
	/**
	 * Returns null for an unknown code; an IOException, such as EOFException at end of stream,
	 * passes to the caller.
	 */
	public static AbstractCommand  load(DataInputStream din) throws IOException {
		AbstractCommand command = null;
		
		// readByte sign-extends, matching the negative codes: REQUEST_SELECT_PEN is -5, writeByte
		// stores 0xFB and readByte gives back -5.
		int  request = din.readByte();
		
		// Only fourteen codes are matched; any other byte, such as REQUEST_PEN_UP, leaves command
		// null.
		switch (request) {
			
			case ElearningConstants.REQUEST_SELECT_PEN:	
				command = new SelectPenCommand();
				break;
			case ElearningConstants.REQUEST_SELECT_ERASE:	
				command = new SelectEraserCommand();
				break;
			case ElearningConstants.REQUEST_CLEAR_ALL:	
				command = new ClearAllCommand();
				break;
			case ElearningConstants.REQUEST_PEN_DOWN:	
				command = new PenDownCommand();
				break;
			case ElearningConstants.REQUEST_PEN_MOVE:	
				command = new PenMoveCommand();
				break;
			case ElearningConstants.REQUEST_CHANGE_PEN_INFO:	
				command = new ChangePenInfoCommand();
				break;
			case ElearningConstants.REQUEST_CHANGE_ERASER_INFO:	
				command = new ChangeEraserInfo();
				break;				
			case ElearningConstants.REQUEST_CHANGE_BACKGROUND:	
				command = new ChangeBackgroundCommand();
				break;				
			case ElearningConstants.REQUEST_GOTO_AREA:	
				command = new GoToAreaCommand();
				break;				

			case ElearningConstants.REQUEST_NEXT_PAGE:	
				command = new SelectNextPageCommand();
				break;				
			case ElearningConstants.REQUEST_PREV_PAGE:	
				command = new SelectPrevPageCommand();
				break;				

			case ElearningConstants.REQUEST_GOTO_LAST_PAGE:	
				command = new SelectGoToLastPageCommand();
				break;				

			case ElearningConstants.REQUEST_FINGURE_MOVE:
				command = new FingerMoveCommand();
				break;							
			case ElearningConstants.REQUEST_FINGURE_DOWN:
				command = new FingerDownCommand();
				break;
			
		}
		// For an unmatched code nothing past the tag byte is read and null is returned, so callers
		// receive null in place of a command.
		if (command != null)
			command.loadParameters(din);
		return command;
	}
	/**
	 * Select-pen, select-eraser, clear-all and the three page commands carry no parameters and
	 * take one byte on the stream.
	 */
	static public class SelectPenCommand extends AbstractCommand {
		
		public SelectPenCommand() {
		}
		public void store(DataOutputStream dout)  throws IOException {
			dout.writeByte(ElearningConstants.REQUEST_SELECT_PEN);
		}
		
		protected void loadParameters(DataInputStream din)  throws IOException {
		}
		/**
		 * Text used by the frames' toString listings, one command per line.
		 */
		public String toString() {
			return "select pen";
		}
	}
	
	static public class SelectEraserCommand extends AbstractCommand {
		
		public SelectEraserCommand() {
		}
		public void store(DataOutputStream dout)  throws IOException {
			dout.writeByte(ElearningConstants.REQUEST_SELECT_ERASE);
		}
		
		protected void loadParameters(DataInputStream din)  throws IOException {
		}
		public String toString() {
			return "select Eraser"; 
		}
	}
	
	static public class ClearAllCommand extends AbstractCommand {
		
		public ClearAllCommand() {
		}
		public void store(DataOutputStream dout)  throws IOException {
			dout.writeByte(ElearningConstants.REQUEST_CLEAR_ALL);
		}
		
		protected void loadParameters(DataInputStream din)  throws IOException {
		}
		public String toString() {
			return "clear All";
		}
	}

	static public class ChangeEraserInfo extends AbstractCommand {

		public float size;
		
		public ChangeEraserInfo() {
		}
		
		/**
		 * Used by the sender before store; load uses the no-argument constructor instead.
		 */
		public ChangeEraserInfo(float size) {
			this.size = size;
		}
		/**
		 * Five bytes: tag then the size float, read back by loadParameters into size.
		 */
		public void store(DataOutputStream dout)  throws IOException {
			dout.writeByte(ElearningConstants.REQUEST_CHANGE_ERASER_INFO);
			dout.writeFloat(size);
		}
		
		protected void loadParameters(DataInputStream din)  throws IOException {
			size = din.readFloat();
		}
		public String toString() {
			return "Eraser info: size = " + size;
		}
	}
	
	static public class ChangePenInfoCommand extends AbstractCommand {

		public float size;
		public int color;
		
		public ChangePenInfoCommand() {
		}
		
		public ChangePenInfoCommand(float size, int color) {
			this.size = size;
			this.color = color;
		}
		/**
		 * Nine bytes: tag, size as a 4-byte float, color as a 4-byte int; loadParameters must read
		 * size before color or the bits of one would land in the other.
		 */
		public void store(DataOutputStream dout)  throws IOException {
			dout.writeByte(ElearningConstants.REQUEST_CHANGE_PEN_INFO);
			dout.writeFloat(size);
			dout.writeInt(color);
		}
		
		protected void loadParameters(DataInputStream din)  throws IOException {
			size = din.readFloat();
			color = din.readInt();
		}
		public String toString() {
			return "Pen Info: size = " + size + ",color = " + color;
		}
	}
	
	static public class ChangeBackgroundCommand extends AbstractCommand {

		public int colorValue;
		
		public ChangeBackgroundCommand() {
		}
		
		public ChangeBackgroundCommand(int colorValue) {
			this.colorValue = colorValue;
		}
		/**
		 * Five bytes: tag then the background color int.
		 */
		public void store(DataOutputStream dout)  throws IOException {
			dout.writeByte(ElearningConstants.REQUEST_CHANGE_BACKGROUND);
			dout.writeInt(colorValue);
		}
		
		protected void loadParameters(DataInputStream din)  throws IOException {
			colorValue = din.readInt();
		}
		public String toString() {
			return "Chng Bck: color = " + colorValue;
		}
	}
	
	static public class PenMoveCommand extends AbstractCommand {

		public float x;
		public float y;
		
		
		public PenMoveCommand() {
		}
		
		public PenMoveCommand(float x, float y) {
			this.x = x;
			this.y = y;
		}
		/**
		 * Nine bytes: tag, x float, y float, each big-endian as DataOutputStream writes them.
		 */
		public void store(DataOutputStream dout)  throws IOException {
			dout.writeByte(ElearningConstants.REQUEST_PEN_MOVE);
			dout.writeFloat(x);
			dout.writeFloat(y);
		}
		
		protected void loadParameters(DataInputStream din)  throws IOException {
			x = din.readFloat();
			y = din.readFloat();
		}
		public String toString() {
			return "Pen Move: x = " + x + ",y = " + y;
		}
	}
	
	static public class PenDownCommand extends AbstractCommand {

		public float x;
		public float y;
		
		public PenDownCommand() {
		}
		
		public PenDownCommand(float x, float y) {
			this.x = x;
			this.y = y;
		}
		/**
		 * Same nine-byte layout as the move command; only the tag tells them apart on the stream.
		 */
		public void store(DataOutputStream dout)  throws IOException {
			dout.writeByte(ElearningConstants.REQUEST_PEN_DOWN);
			dout.writeFloat(x);
			dout.writeFloat(y);
		}
		
		protected void loadParameters(DataInputStream din)  throws IOException {
			x = din.readFloat();
			y = din.readFloat();
		}
		public String toString() {
			return "Pen Dn: x = " + x + ",y = " + y;
		}
	}
	
	
	static public class GoToAreaCommand extends AbstractCommand {

		public float x;
		public float y;
		
		public GoToAreaCommand() {
		}
		
		public GoToAreaCommand(float x, float y) {
			this.x = x;
			this.y = y;
		}
		/**
		 * Also tag plus x and y floats, nine bytes in all.
		 */
		public void store(DataOutputStream dout)  throws IOException {
			dout.writeByte(ElearningConstants.REQUEST_GOTO_AREA);
			dout.writeFloat(x);
			dout.writeFloat(y);
		}
		
		protected void loadParameters(DataInputStream din)  throws IOException {
			x = din.readFloat();
			y = din.readFloat();
		}
		public String toString() {
			return "Go to Area: x = " + x + ",y = " + y;
		}
	}
	static public class FingerMoveCommand extends AbstractCommand {

		public float x;
		public float y;
		
		public FingerMoveCommand() {
		}
		
		public FingerMoveCommand(float x, float y) {
			this.x = x;
			this.y = y;
		}
		/**
		 * Finger move uses the coordinate layout too, under its own REQUEST_FINGURE_MOVE tag.
		 */
		public void store(DataOutputStream dout)  throws IOException {
			dout.writeByte(ElearningConstants.REQUEST_FINGURE_MOVE);
			dout.writeFloat(x);
			dout.writeFloat(y);
		}
		
		protected void loadParameters(DataInputStream din)  throws IOException {
			x = din.readFloat();
			y = din.readFloat();
		}
		public String toString() {
			return "Finger Move: x = " + x + ",y = " + y;
		}
	}
	static public class FingerDownCommand extends AbstractCommand {

		public float x;
		public float y;
		
		public FingerDownCommand() {
		}
		
		public FingerDownCommand(float x, float y) {
			this.x = x;
			this.y = y;
		}
		/**
		 * Finger down differs from pen down only by its tag, so swapping the two tags would replay
		 * finger input as pen input.
		 */
		public void store(DataOutputStream dout)  throws IOException {
			dout.writeByte(ElearningConstants.REQUEST_FINGURE_DOWN);
			dout.writeFloat(x);
			dout.writeFloat(y);
		}
		
		protected void loadParameters(DataInputStream din)  throws IOException {
			x = din.readFloat();
			y = din.readFloat();
		}
		public String toString() {
			return "Finger Dn: x = " + x + ",y = " + y;
		}
	}
	

	static public class SelectNextPageCommand extends AbstractCommand {
		
		public SelectNextPageCommand() {
		}
		public void store(DataOutputStream dout)  throws IOException {
			dout.writeByte(ElearningConstants.REQUEST_NEXT_PAGE);
		}
		
		protected void loadParameters(DataInputStream din)  throws IOException {
		}
		public String toString() {
			return "next page";
		}
	}
	static public class SelectPrevPageCommand extends AbstractCommand {
		
		public SelectPrevPageCommand() {
		}
		public void store(DataOutputStream dout)  throws IOException {
			dout.writeByte(ElearningConstants.REQUEST_PREV_PAGE);
		}
		
		protected void loadParameters(DataInputStream din)  throws IOException {
		}
		public String toString() {
			return "previous page";
		}
	}
	
	static public class SelectGoToLastPageCommand extends AbstractCommand {
		
		public SelectGoToLastPageCommand() {
		}
		public void store(DataOutputStream dout)  throws IOException {
			dout.writeByte(ElearningConstants.REQUEST_GOTO_LAST_PAGE);
		}
		
		/**
		 * As with the other parameterless commands, nothing follows the tag, so this reads
		 * nothing.
		 */
		protected void loadParameters(DataInputStream din)  throws IOException {
		}
		public String toString() {
			return "goto last page";
		}
	}
	
}
