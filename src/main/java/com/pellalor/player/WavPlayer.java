/*
 * Streams PCM audio from a file that holds a 9-byte prefix, an 8-byte length and a block of that
 * many bytes, then a WAV header and sample data. The constructor skips to the header, reads it
 * into WavHeader, builds a streaming AudioTrack and skips ahead to a start second. start schedules
 * a TimerTask that reads chunks from the shared stream and writes them to the track. pause cancels
 * the timer and pauses the track, and resume schedules a fresh task that restarts it. Listeners
 * hear of each elapsed notification period and of the end of data, which calls stop and closes the
 * stream.
 */
package com.pellalor.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class WavPlayer {
	private DataInputStream din;
	private int bufferSize = 0;
	private AudioTrack track;
	private Object object = new Object();
	private Timer timer;
	private boolean isPlaying = false;
	public WavHeader header;
	private PlaybackPositionListener positionListener;
	private long positionNotificationPeriod;
	private long notifiedPeriods = 0;
	private WavPlayerListener wavPlayerListener;
	private int offsetPlayedMillis = 0;
	
	public WavPlayer(String filename, int second) throws Exception {
		
		din = new DataInputStream(new FileInputStream(filename));
		try {
			// skip the leading commands block that precedes the WAV data
			din.skip( 9);
			// DataInputStream reads this length as 8 big-endian bytes.
			long commandsSize = din.readLong();

			din.skipBytes((int) commandsSize);

			init();

			// One second of audio is sampleRate × channels × bytes per sample, so 44100 Hz stereo
			// 16-bit at second 3 skips 44100×3×2×2 = 529200 bytes.
			int skippedBytes = (header.sampleRate * second * header.numChannels * (header.bitsPerSample / 8));
			din.skipBytes(skippedBytes);
		} catch (Exception ex) {
			// the file is closed before the failure is passed on
			din.close();
			throw ex;
		}
		// Playback head positions count from the start second, so this offset makes
		// getPlayedTimeMillis report time from the file's beginning.
		offsetPlayedMillis = second * 1000;
		 
	}
	
	
	public WavPlayer(String filename) throws Exception {
		this(filename, 0);
	}
	
	private void init() throws Exception {
		header = new WavHeader();
		header.readHeader(din);
		// The track buffer holds one second of audio, for example 2×44100×16/8 = 176400 bytes.
		long bufSize = (long) header.getNumChannels() * header.getSampleRate()
				* header.getSampleSizeInBits() / 8;
		if (bufSize <= 0 || bufSize >= Integer.MAX_VALUE) {
			throw new IOException("Unsupported WAV header");
		}
		bufferSize = (int) bufSize;

		// readHeader accepts only 8 or 16 bits, so the encoding choice covers every accepted
		// header; any channel count other than 1 is played as stereo.
		track = new AudioTrack(AudioManager.STREAM_MUSIC, header
				.getSampleRate(), (header.getNumChannels() == 1) ? AudioFormat.CHANNEL_OUT_MONO
				: AudioFormat.CHANNEL_OUT_STEREO,
				(header.getSampleSizeInBits() == 16) ? AudioFormat.ENCODING_PCM_16BIT
						: AudioFormat.ENCODING_PCM_8BIT,
				bufferSize,
				AudioTrack.MODE_STREAM);
		// Created here so that pause or stop called before start still has a timer to cancel.
		timer = new Timer();
	}

	public void setPositionNotificationPeriod(long period) {
		positionNotificationPeriod = period;
	}

	public void setPlaybackPositionListener(PlaybackPositionListener listener) {
		positionListener = listener;
	}
	
	public void setWavPlayerListener(WavPlayerListener listener)
	{
		wavPlayerListener = listener;
	}

	public void start() {
		
		
        if (!isPlaying) {
			// the timer made in init, or one that pause cancelled, is replaced
			timer.cancel();
			timer = new Timer();
			// Fires every 2 ms. Each tick writes up to bufferSize bytes, and AudioTrack.write in
			// stream mode blocks until they are queued, so playback paces the ticks.
			timer.schedule(new TimerAction(), 0, 2);
		}
		isPlaying = true;
	}

	private boolean isPaused;
	
	/**
	 * The track stays paused until the next task scheduled by start sees PLAYSTATE_PAUSED and
	 * calls play.
	 */
	public void pause() {
		timer.cancel();
		track.pause();
		isPlaying = false;
	}	
	
	public void resume() {	
		start();
	}		

	
	/**
	 * java.util.Timer allows cancel from inside its own task, as TimerAction does at end of data;
	 * the running tick finishes first.
	 */
	public void stop() {		
		timer.cancel();
		timer.purge();
		track.stop();
		try {
			if (din != null) {
				din.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		isPlaying = false;
	}

	public int getDurationInSeconds() {
		return (header != null) ? header.durationInSeconds : 0;
	}

	public int getPlayedTimeSeconds() {
		return getPlayedTimeMillis() / 1000;
	}

	/**
	 * The head position counts frames, so 88200 frames at 44100 Hz gives 2000 ms, plus an offset
	 * of 3000 gives 5000.
	 */
	public int getPlayedTimeMillis() {
		return (int) ((double) track.getPlaybackHeadPosition()
				/ track.getSampleRate() * 1000)
				+ offsetPlayedMillis;
	}
	
	/**
	 * start always schedules a new instance, and the track is then stopped (new) or paused, so
	 * each instance allocates its buffer on its first run.
	 */
	private class TimerAction extends TimerTask {
		byte buffer[];
		@Override
		public void run() {
			synchronized (track) {
				try {
					if (track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED
							) {
						track.play();
						// one spare byte for padding an odd-sized read
						buffer = new byte[bufferSize + 1];
					} else if(track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)
					{
						track.play();
						buffer = new byte[bufferSize + 1];
					}
					// The listener hears of each period of played time, counted from the start second.
					long playedPeriods = positionNotificationPeriod > 0 ? (getPlayedTimeMillis() - offsetPlayedMillis) / positionNotificationPeriod : 0;
					// Missed periods are caught up in one tick: with a 500 ms period and 1700 ms
					// played after one notification, the listener is called twice.
					while (positionListener != null && playedPeriods > notifiedPeriods) {
						notifiedPeriods++;
						positionListener.onPeriodicNotification(WavPlayer.this);
					}
					// No bytes left to read counts as the end of playback.
					if( din.available() > 0)
					{
						int readBytes = din.read(buffer, 0, bufferSize);
						if (readBytes > 0) {
							// pad an odd byte count with one more byte from the stream
							if (readBytes % 2 != 0) {
								// If the stream ends here, readByte throws EOFException, which the
								// catch below prints.
								buffer[readBytes] = din.readByte();
								track.write(buffer, 0, readBytes + 1);
							} else
								track.write(buffer, 0, readBytes);
						} else {
							// A read returning no bytes also ends playback.
							stop();
							if(wavPlayerListener != null)
								wavPlayerListener.onStopPlaying(WavPlayer.this);
						}
					}else
					{
						stop();
						if(wavPlayerListener != null)
							wavPlayerListener.onStopPlaying(WavPlayer.this);
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}			
		}
	}
	
	public static interface PlaybackPositionListener {
		public void onPeriodicNotification(WavPlayer player);
	}
	
	public static interface WavPlayerListener
	{
		public void onStopPlaying(WavPlayer player);
	}		

	/**
	 * The fields follow the header's byte order; the four byte arrays hold the chunk tags.
	 */
	public class WavHeader {
		public byte[] riffString = new byte[4];
		public int chunkSize;
		public byte[] wavString = new byte[4];
		public byte[] fmtString = new byte[4];
		public int subChunk1Size;
		public short audioFormat;
		public short numChannels;
		public int sampleRate;
		public int byteRate;
		public short blockAlign;
		public short bitsPerSample;
		public byte[] dataString = new byte[4];
		public int subChunk2Size;
		public int durationInSeconds;

		WavHeader() {
		}
		
		/**
		 * Reads a fixed 44-byte layout that expects the data chunk right after a 16-byte fmt
		 * chunk; subChunk1Size is stored but not used to skip.
		 */
		public void readHeader(DataInputStream din) throws IOException {
			din.read(riffString);
			chunkSize = readLittleEndianInt(din);
			din.read(wavString);
			din.read(fmtString);
			subChunk1Size = readLittleEndianInt(din);
			audioFormat = readLittleEndianShort(din);
			numChannels = readLittleEndianShort(din);
			sampleRate = readLittleEndianInt(din);
			byteRate = readLittleEndianInt(din);
			blockAlign = readLittleEndianShort(din);
			bitsPerSample = readLittleEndianShort(din);
			din.read(dataString);
			subChunk2Size = readLittleEndianInt(din);
			// Only 8- and 16-bit PCM is played; fewer than 8 bits would also make bytesPerSecond 0
			// and the division below fail.
			if (numChannels <= 0 || sampleRate <= 0 || (bitsPerSample != 8 && bitsPerSample != 16)) {
				throw new IOException("Unsupported WAV header");
			}
			long bytesPerSecond = (long) (bitsPerSample / 8) * sampleRate * numChannels;
			// Integer division truncates: 1764000 data bytes at 176400 bytes per second gives 10,
			// and 1800000 also gives 10.
			durationInSeconds = (int) (subChunk2Size / bytesPerSecond);
		}
		
		
		/**
		 * For 3725 seconds this gives 01:02:05; hours wrap at 24.
		 */
		public String getFormatedDuration() {
			int sec = durationInSeconds % 60;
			int min = (durationInSeconds / 60) % 60;
			int hours = (durationInSeconds / 3600) % 24;
			return String.format("%02d:%02d:%02d", hours, min, sec);
		}
		

		/**
		 * Lowest byte first: 0x44 0xAC 0x00 0x00 gives 0xAC44 = 44100; the unmasked top byte
		 * carries the sign.
		 */
		private int readLittleEndianInt(DataInputStream in) throws IOException {
			byte[] intBuf = new byte[4];
			in.read(intBuf);
			return (intBuf[3] << 24) | ((intBuf[2] & 0xff) << 16) | ((intBuf[1] & 0xff) << 8)
					| (intBuf[0] & 0xff);
		}

		/**
		 * Bytes 0x10 0x00 give 16.
		 */
		private short readLittleEndianShort(DataInputStream in)
				throws IOException {
			byte[] shortBuf = new byte[2];
			in.read(shortBuf);
			return (short) ((shortBuf[1] << 8) | (shortBuf[0] & 0xff));
		}
		
		
		public int getSampleRate() {
			return sampleRate;
		}

		public int getSampleSizeInBits() {
			return bitsPerSample;
		}

		public int getNumChannels() {
			return numChannels;
		}


		/**
		 * Lists one field per line, turning the tag arrays into text with the platform default
		 * charset.
		 */
		@Override
		public String toString() {
			return "riff         = " + new String(riffString) + "\n"
					+ "chunkSize    = " + chunkSize + "\n" + "wav          = "
					+ new String(wavString) + "\n" + "fmt          = "
					+ new String(fmtString) + "\n" + "Chunk 1 Size = "
					+ subChunk1Size + "\n" + "audio Format = " + audioFormat
					+ "\n" + "numChannels  = " + numChannels + "\n"
					+ "sampleRate   = " + sampleRate + "\n" + "byteRate     = "
					+ byteRate + "\n" + "blockAlign   = " + blockAlign + "\n"
					+ "bitsPerSample= " + bitsPerSample + "\n" + "data         = "
					+ new String(dataString) + "\n" + "subChunk2Size= "
					+ subChunk2Size + "\n";
		}
	}

}
