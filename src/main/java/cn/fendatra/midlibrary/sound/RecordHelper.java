/*
 * Wraps a MediaRecorder and a MediaPlayer in one state machine where at most one of them is live.
 * startRecording and startPlayback both call stop first, which releases whichever is active and
 * returns to IDLE_STATE. mSampleFile is the hand-off between the two sides: recording or
 * writeByteToSampleFile sets it, and startPlayback plays it. setState reports only real changes,
 * setError reports failures without touching the state, and the two MediaPlayer callbacks also end
 * in stop.
 */
package cn.fendatra.midlibrary.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a voice clip from the microphone into a sample file in the app's cache folder, and plays
 * a sample file back. The listener hears every state change (IDLE_STATE, RECORDING_STATE,
 * PLAYING_STATE) and errors (SDCARD_ACCESS_ERROR, INTERNAL_ERROR).
 */
public class RecordHelper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Values passed to onStateChanged and returned by state().
	 */
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;

	/**
	 * Codes passed to onError; their numbers overlap the state values, so the two callbacks are
	 * told apart by which one is called.
	 */
	public static final int SDCARD_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;

	public interface OnStateChangedListener {
		public void onStateChanged(int state);

		public void onError(int error);
	}

	/**
	 * Used for the cache folder in writeByteToSampleFile; startRecording uses its own context
	 * argument instead.
	 */
	private Context mContext;
	private int mState = IDLE_STATE;
	private File mSampleFile;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	private OnStateChangedListener mOnStateChangedListener;

	public RecordHelper(Context context) {
		mContext = context;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mOnStateChangedListener = listener;
	}

	public int state() {
		return mState;
	}

	/** The last recorded or written sample, or null. */
	public File sampleFile() {
		return mSampleFile;
	}

	/** Loudest level since the last call while recording (0 to 32767), else 0. */
	public int getMaxAmplitude() {
		if (mState != RECORDING_STATE) {
			return 0;
		}
		// MediaRecorder returns the peak since its previous call, so each poll, such as VUMeter's
		// per frame, also resets that peak.
		return mRecorder.getMaxAmplitude();
	}

	/**
	 * Starts recording into a new sample file with the given extension.
	 *
	 * @param outputfileformat a MediaRecorder.OutputFormat holding AMR_NB sound
	 */
	public void startRecording(int outputfileformat, String extension, Context context) {
		// Any running recorder or player is released first, so a second start never leaves the
		// first one open.
		stop();
		try {
			// createTempFile puts a random part after "recording", so each call gets a new name;
			// the extension is used as given, so it needs its dot, as in ".amr".
			mSampleFile = File.createTempFile("recording", extension, context.getCacheDir());
		} catch (IOException e) {
			setError(SDCARD_ACCESS_ERROR);
			return;
		}

		// The setters below run in the order MediaRecorder requires: source, format, encoder,
		// output file, then prepare and start.
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(outputfileformat);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// On any failure the half-configured recorder is reset and released, and the field is
			// cleared so stopRecording later finds nothing to stop; the state stays IDLE_STATE.
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			setError(INTERNAL_ERROR);
			return;
		}
		setState(RECORDING_STATE);
	}

	public void stopRecording() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop right after start has no data; the file then holds nothing playable
		}
		// Released even when stop threw; only after that does the state return to IDLE_STATE.
		mRecorder.release();
		mRecorder = null;
		setState(IDLE_STATE);
	}

	/** Puts the bytes (for example a received voice message) into a new sample file to play. */
	public void writeByteToSampleFile(byte[] data, String extension) throws IOException {
		// Unlike startRecording, this uses the constructor's context, and it does not stop a
		// playback that is already running.
		File file = File.createTempFile("playback", extension, mContext.getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		// Set only after the bytes are written and the stream is closed; if the write throws, the
		// previous sample file stays current.
		mSampleFile = file;
	}

	/**
	 * Plays the sample file; the state goes back to IDLE_STATE when it ends. A file that cannot be
	 * played throws, and the state stays IDLE_STATE.
	 */
	public void startPlayback() throws IOException {
		stop();
		mPlayer = new MediaPlayer();
		try {
			// mSampleFile must already be set by a recording or by writeByteToSampleFile; if it is
			// null, the NullPointerException is caught as a RuntimeException, the player is
			// released and the exception is rethrown.
			mPlayer.setDataSource(mSampleFile.getAbsolutePath());
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			// prepare is synchronous, so a bad file fails here, before start and before any state
			// change.
			mPlayer.prepare();
		} catch (IOException | RuntimeException e) {
			mPlayer.release();
			mPlayer = null;
			// Rethrows the caught exception; Java's precise rethrow lets the method still declare
			// only IOException.
			throw e;
		}
		mPlayer.start();
		setState(PLAYING_STATE);
	}

	public void stopPlayback() {
		if (mPlayer == null) {
			return;
		}
		try {
			mPlayer.stop();
		} catch (IllegalStateException e) {
			// a player in its error state cannot be stopped; it is released below
		}
		mPlayer.release();
		mPlayer = null;
		setState(IDLE_STATE);
	}

	/** Stops recording and playback. */
	public void stop() {
		stopRecording();
		stopPlayback();
	}

	public void onCompletion(MediaPlayer mp) {
		// Playback reached its end: stop releases the player and reports IDLE_STATE.
		stop();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		setError(INTERNAL_ERROR);
		// Returning true tells MediaPlayer the error was handled, so it does not also call
		// onCompletion.
		return true;
	}

	private void setState(int state) {
		// stop calls both halves, but the repeated IDLE_STATE is dropped here, so the listener
		// hears it once.
		if (state == mState) {
			return;
		}
		mState = state;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(state);
		}
	}

	private void setError(int error) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onError(error);
		}
	}
}
