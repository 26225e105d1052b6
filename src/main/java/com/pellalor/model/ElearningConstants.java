/*
 * Request codes shared by the command and frame classes. Codes used as command tags are written
 * with writeByte and read with readByte, so each must lie in -128..127. They must also stay
 * distinct, because AbstractCommand.load switches on them.
 */
package com.pellalor.model;

public interface ElearningConstants {
	
	//constant requests while video mode
	
	final static int REQUEST_TYPE_TABLET = -1;
	final static int REQUEST_TYPE_CLIENT = -2;
	final static int REQUEST_SELECT_PEN = -5;
	final static int REQUEST_SELECT_ERASE = -4;
	final static int REQUEST_TERMINATION = -9;
	final static int REQUEST_POINTS = -10;
	final static int REQUEST_CLOSE = -20; 
	final static int REQUEST_CLEAR_ALL = -15;
	final static int REQUEST_PEN_DOWN = -11;
	final static int REQUEST_PEN_UP = -12;
	final static int REQUEST_PEN_MOVE= -24;
	final static int REQUEST_CHANGE_PEN_INFO= -3;
	final static int REQUEST_CHANGE_ERASER_INFO= -16;
	final static int REQUEST_CHANGE_BACKGROUND= -8;
	final static int REQUEST_GOTO_AREA= -26;
	final static int REQUEST_NEXT_PAGE= -27;
	final static int REQUEST_PREV_PAGE= -28;
	final static int REQUEST_GOTO_LAST_PAGE= -29;
	/**
	 * Not a request code: HeaderVideoFrame.store writes its low byte as the version byte.
	 */
	final static int VIDEO_VERSION_NUMBER=1;
	final static int REQUEST_DRAW_WITH_PEN= -6;
	final static int REQUEST_DRAW_WITH_ERASER= -7;
	/**
	 * Finger codes -23 and -21 sit beside the pen codes; only move and down are handled by
	 * AbstractCommand.load.
	 */
	final static int REQUEST_FINGURE_MOVE= -23;
	final static int REQUEST_FINGURE_UP= -22;
	final static int REQUEST_FINGURE_DOWN= -21;
	final static int REQUEST_NEW_PAGE = -13;
	final static int REQUEST_PAGE = -14;
	final static int REQUEST_MIC_ON = -17;
	final static int REQUEST_MIC_OFF = -18;
	final static int REQUEST_TEXT_MSG = -19;
	final static int REQUEST_START = -25;
	
}
