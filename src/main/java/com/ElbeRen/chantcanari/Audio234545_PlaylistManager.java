/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. A load reads a file through PlaylistFile and checks its
 * age. An expand rebuilds the playlist from string-array resources with PlaylistBuilder, and a
 * save writes the playlist back to private storage. Load and expand both replace the static
 * currentPlaylist, which expand and save then read, so an expand needs an earlier load or
 * setCurrentPlaylist. Each status change is also written to shared preferences so that other
 * components can query progress through the static helpers.
 */
package com.ElbeRen.chantcanari;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.ElbeRen.chantcanari.Playlist.PlaylistBuilder;
import com.ElbeRen.chantcanari.Playlist.PlaylistBuilder.BuilderState;
import com.ElbeRen.chantcanari.Playlist.PlaylistFile;
import com.ElbeRen.chantcanari.Playlist.PlaylistFile.PlaylistFileState;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio234545_PlaylistManager extends IntentService {
	/**
	 * Request actions that onHandleIntent dispatches on; CANCEL is acted on in onStartCommand
	 * instead.
	 */
	private static final String ACTION_LOAD = "com.ElbeRen.chantcanari.Audio234545.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ElbeRen.chantcanari.Audio234545.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ElbeRen.chantcanari.Audio234545.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ElbeRen.chantcanari.Audio234545.PlaylistManager.action.CANCEL";
	
	/**
	 * Result actions. Every broadcast built here also adds CATEGORY_DEFAULT, so receivers must be
	 * able to match that category.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ElbeRen.chantcanari.Audio234545.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ElbeRen.chantcanari.Audio234545.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ElbeRen.chantcanari.Audio234545.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ElbeRen.chantcanari.Audio234545.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.ElbeRen.chantcanari.Audio234545.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys shared by incoming requests and outgoing broadcasts; FILENAME, STATUS and
	 * PLAYLIST_ID travel back to receivers.
	 */
	private static final String EXTRA_FILENAME = "com.ElbeRen.chantcanari.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ElbeRen.chantcanari.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.ElbeRen.chantcanari.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ElbeRen.chantcanari.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ElbeRen.chantcanari.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ElbeRen.chantcanari.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ElbeRen.chantcanari.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.ElbeRen.chantcanari.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ElbeRen.chantcanari.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Set on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced by each load and each save, so cancelling in onStartCommand or onDestroy reaches
	 * whichever file operation ran last.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * In-memory copy of the persisted status; broadcasts report its name, so it must be set before
	 * a broadcast is built.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistBuilder playlistBuilder;
	/**
	 * Static, so the playlist outlives this service instance and stays visible to the static
	 * accessors within the process.
	 */
	private static Playlist currentPlaylist;
	
	public Audio234545_PlaylistManager() {
        super("Audio234545_PlaylistManager");
    }
	
	@Override
	public void onCreate() {
	   super.onCreate();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored.
		if(intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Max age, in milliseconds, to consider the file still valid (one day by default).
				final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				
				// A missing or empty name fails straight away; the error broadcast omits the
				// filename extra when it is null.
				if((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
					
					return;
				}

				// loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING as a side effect, or
				// leaves LOADING in place when the file ends finished or in error.
				Playlist playlist = loadPlaylist(filename, max_age_millisecs);
				
				// The result is used only when no cancellation shows: the flag is clear, the file
				// is not finished and the builder, if any, is not cancelled.
				if(!cancelled && ((playlistFile == null) || (!playlistFile.isFinished())) && ((playlistBuilder == null) || (!playlistBuilder.isCancelled()))) {        		
					if(playlist == null) {
						// Failed to load
						Intent broadcastIntent = new Intent();
						
						// The status extra lets a receiver tell a stale file from a missing or
						// unreadable one.
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						
						sendBroadcast(broadcastIntent);
					}
					else if(playlist != null) {
						Intent broadcastIntent = new Intent();
						
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
		            	// The shared playlist is replaced only on success, so a failed load keeps
		            	// the previous one.
		            	currentPlaylist = playlist;
		            	
		            	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		            	
		                sendBroadcast(broadcastIntent);
					}
				}
				else {
					// Cancellation overrides whatever status loadPlaylist recorded.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					
					broadcastError(filename, null);
				}
			} 
			else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;
				// A local snapshot of the static field, so the rest of the expansion works on one
				// playlist even if another caller replaces it.
				Playlist oldCurrentPlaylist = currentPlaylist;
				
				if(oldCurrentPlaylist == null) {
					// Nothing to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					
					return;
				}
				
				String playlistId = oldCurrentPlaylist.id;
				// Absent resource ids default to 0 and are passed to getStringArray unchecked.
				final int FILESresId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0), 
						TITLESresId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0), 
						DESCRIPTIONSresId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0), 
						TRACK_TYPESresId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Example: filename "" gives false whatever the extra says, while a null filename
				// with the extra true gives true, and savePlaylist then reports ERROR_SAVING.
				final boolean isSaveNeeded = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
				
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			
					broadcastError(null, playlistId);
					return;
				}
				else if(oldCurrentPlaylist != null) {    				
    				Resources resources = getResources();
    				
    				if(resources != null) {
    					// Kept in a field so onStartCommand and onDestroy can cancel a build in
    					// progress.
    					playlistBuilder = new PlaylistBuilder(oldCurrentPlaylist.id, oldCurrentPlaylist.name);
    					
    					if(playlistBuilder != null) {
    	            		String[] FILES = resources.getStringArray(FILESresId), TITLES = resources.getStringArray(TITLESresId), 
    	            				DESCRIPTIONS = resources.getStringArray(DESCRIPTIONSresId), TRACK_TYPES = resources.getStringArray(TRACK_TYPESresId);
    	            		
    	            		// The builder starts from the current playlist's lists before build
    	            		// receives the resource arrays.
    	            		playlistBuilder.files = oldCurrentPlaylist.files;
    	            		playlistBuilder.titles = oldCurrentPlaylist.titles;
    	            		playlistBuilder.descriptions = oldCurrentPlaylist.descriptions;
    	            		playlistBuilder.trackTypes = oldCurrentPlaylist.trackTypes;
    	            		
    						playlist = playlistBuilder.build(FILES, TITLES, DESCRIPTIONS, TRACK_TYPES).create();
    					}
    				}
    			}

				// Cancellation is checked first, so a cancelled build reports CANCELLED_EXPANDING
				// even when it returned a playlist.
				if((playlistBuilder != null) && (playlistBuilder.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			
					broadcastError(null, playlistId);
				}
				else if(playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					
					Intent broadcastIntent = new Intent();
					
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
	    			// Replaced before the broadcast is sent, so receivers calling
	    			// getCurrentPlaylist see the expanded playlist.
	    			currentPlaylist = playlist;
					
	    			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	    			
	    			sendBroadcast(broadcastIntent);
	    			
					// Saving follows the EXPANDED broadcast and moves the status on to SAVING,
					// then SAVED or ERROR_SAVING.
					if(isSaveNeeded) {
					    savePlaylist(playlist, filename);
					}
				}
				else {
					// Error
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} 
			else if(ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Saves whatever the shared field holds; a null playlist or filename ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} 
			else if(ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	@Override 
	public int onStartCommand (Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while the
		// worker is still busy with an earlier request.
		final String action = intent != null ? intent.getAction() : null;
		
		if(ACTION_CANCEL.equals(action)) {
			cancelled = true;
			
			if(playlistFile != null) {
				playlistFile.state = PlaylistFileState.CANCELLED;
			}
			
			if(playlistBuilder != null) {
				playlistBuilder.cancel();
			}
			
			// Stopping leads to onDestroy, which also cancels outstanding file or builder work.
			stopSelf();
		}
		
		// The cancel intent is still passed on and queued; it later reaches the empty CANCEL
		// branch.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Cancels any file operation or expansion still in progress.
	 */
	@Override
	public void onDestroy() {		
		// A file that is loading or saving is cancelled unless the service status is SAVING, so a
		// save already under way is left to finish.
		if((status != PlaylistStatus.SAVING) && ((playlistFile != null) && ((playlistFile.state == PlaylistFileState.LOADING) || (playlistFile.state == PlaylistFileState.SAVING)))) {
			playlistFile.state = PlaylistFileState.CANCELLED;
		}
		
		// Only a builder in STARTED or RUNNING state is cancelled.
		if((playlistBuilder != null) && ((playlistBuilder.state == BuilderState.RUNNING) || (playlistBuilder.state == BuilderState.STARTED))) {
			playlistBuilder.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Loads a playlist file if file hasn't expired.
	 * @param filename Name of file to load.
	 * @param max_age_millisecs Max file age in milliseconds.
	 * @return Playlist from file. Null if file is invalid, couldn't be loaded, or is too old.
	 */
	private Playlist loadPlaylist(final String filename, final long max_age_millisecs) {
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
        
        if(playlistFile != null) {
        	try {
	    		// The time is taken before loading, so the age is measured from when the request
	    		// began.
	    		final long now = System.currentTimeMillis();
	    		playlistFile.load(this, filename);
	    		
	    		if((playlistFile.isFinished()) || (playlistFile.state == PlaylistFileState.ERROR)) {
	    			playlist = null;
	    		}
	    		else {
	    			final long lastModified = playlistFile.lastModified, age = now - lastModified;
	    			
	    			// A max age of zero or less turns expiry off. A negative age means the
	    			// modification time is in the future, and that also counts as stale. Example:
	    			// with one day (86,400,000 ms), a file 90,000,000 ms old is STALE and null is
	    			// returned.
	    			if((max_age_millisecs > 0) && ((age < 0) || (age > max_age_millisecs))) {
	    				// Playlist file expired
	    				setStatus(PlaylistStatus.STALE);
	    			}
	    			else {
	    				playlist = new Playlist(playlistFile, this);
	    				
	    				setStatus(PlaylistStatus.FRESH);
	    			}
	    		}        		
    		} catch (FileNotFoundException e) {
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException e) {
    			e.printStackTrace();
    			
    			// Other IO error
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
        }		

		return playlist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		// Checks both inputs before anything is written, so an invalid request leaves any existing
		// file untouched.
		if((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
			
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		
		playlistFile = new PlaylistFile(playlist);
		
		if(playlistFile == null) return;
		
		// While the status is SAVING, onDestroy leaves this file alone.
		playlistFile.state = PlaylistFileState.SAVING;

		DataOutputStream out = null;
		
		try {
			try {
				// MODE_PRIVATE truncates any existing file of that name.
				out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
				
				playlistFile.write(out);
				
				playlistFile.state = PlaylistFileState.SAVED;
								
			} catch (IOException e) {	
				// The exception is rethrown so the outer handler reports ERROR_SAVING.
				playlistFile.state = PlaylistFileState.ERROR;
				
				throw e;
			} finally {
			    // Free-up resources.
				try {
					// Close runs even if flush throws. An exception from flush or close replaces
					// any earlier one and reaches the outer handler.
					if(out != null) {
						try {
							out.flush();
						} finally {
							out.close();
						}
				    }
				}
				catch(IOException e) {
					throw e;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
			
			return;
		}
		
		// Reached only when the write, flush and close all succeeded.
		setStatus(PlaylistStatus.SAVED);
		
		Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		
        sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Static access for other components in the same process, without a service instance.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException if
	 * the stored name matches no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPrefs = cw.getSharedPreferences("com.ElbeRen.chantcanari.Audio234545.PlaylistManager", 
				Context.MODE_PRIVATE);
		
		if(sharedPrefs != null) {
			if(sharedPrefs.contains("STATUS")) {
				final String statusName = sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		
		return status;
	}
	
	/**
	 * commit writes synchronously, so the new status is stored before any broadcast that follows
	 * is sent.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sharedPrefs = getSharedPreferences("com.ElbeRen.chantcanari.Audio234545.PlaylistManager", 
				Context.MODE_PRIVATE);
		
		if(sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}			
	}
	
	/**
	 * Creates and sends the corresponding broadcast to indicate an error has ocurred.
	 * @param filename Playlist file name.
	 * @param playlistId Playlist id.
	 */
	private void broadcastError(String filename, String playlistId) {

		// The status extra comes from the field, so each caller calls setStatus before calling
		// this.
		Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(BROADCAST_ERROR);
		
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if(filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);			
		}
		
		if(playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);			
		}
		
        sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Helpful function to simplify status check.
	 * @param cw The context wrapper to access private status data from shared preferences.
	 * @return Whether the playlist is currently expanding.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		// Reads the persisted status, not the field, so the result reflects the last status
		// written, even after the service has stopped.
		final PlaylistStatus status = readStatus(cw);
		
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Helpful function to simplify status check.
	 * @param cw The context wrapper to access private status data from shared preferences.
	 * @return Whether the playlist is currently loading or expanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		final PlaylistStatus status = readStatus(cw);
		
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Helpful function to simplify status check.
	 * @param cw The context wrapper to access private status data from shared preferences.
	 * @return Whether the playlist is currently saving or expanding.
	 */
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		final PlaylistStatus status = readStatus(cw);
		
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
}
