/*
 * Holds the app-wide state shared by every activity: it opens the greenDAO SQLite session, builds
 * a ModelUtils on top of it, prepares a SoundPool with the two sound effects, and keeps the
 * current scorecard and the dice-roller state in memory. Activities reach all of these through
 * getApplication(). onCreate must finish before any getter or playSound is used, because the
 * session, ModelUtils and audio pool are only built there. Scorecard files are read and deleted
 * from a private app directory. A small private file records the versionCode whose release notes
 * were dismissed.
 */
package com.peltelin.scorekeeper;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.Nullable;

import com.peltelin.scorekeeper.models.DaoMaster;
import com.peltelin.scorekeeper.models.DaoSession;
import com.peltelin.scorekeeper.models.DiceRollerState;
import com.peltelin.scorekeeper.models.ModelUtils;
import com.peltelin.scorekeeper.models.Scorecard;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Scorekeeper extends Application
{
    /**
     * Name of the private file holding one int: the versionCode for which release notes were
     * dismissed.
     */
    public static final String FILE_SUPPRESS_RELEASE_NOTES = "release_notes_md5";
    public static final String FILE_SCORECARD_SAVE_DIR = "scorecards";

	public static final int NOTIFICATION_TIMER = 1;

    /**
     * SoundPool sample IDs, set when AudioPool is built in onCreate; both stay 0 before that, and
     * playSound expects one of them.
     */
    static public int SOUND_BELL;
    static public int SOUND_DICE;

	private DiceRollerState diceRollerState = new DiceRollerState(2);
	private AudioPool audioPool;

    private DaoSession daoSession;
    private ModelUtils modelUtils;
    private Scorecard currentScorecard;

    /**
     * The DAO session is created before ModelUtils because ModelUtils is built from it; the audio
     * pool comes last and fills the static sound IDs.
     */
    @Override
	public void onCreate(){
        super.onCreate();

        // --- SQLite setup ---
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(this, "scorekeeper-db", null){
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
                // Not implemented
            }
        };

        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        modelUtils = new ModelUtils(this, daoSession);

		audioPool = new AudioPool();
	}

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public ModelUtils getModelUtils() {
        return modelUtils;
    }

    public Scorecard getScorecard(){
	    return currentScorecard;
    }

    /**
     * Reads one string written by writeUTF, which is a two-byte length followed by modified UTF-8,
     * and parses it as JSON against the DAO session; a missing or truncated file ends in an
     * IOException.
     */
    public Scorecard loadScorecard(String scorecardFile) throws IOException{
        File dir = getDir(Scorekeeper.FILE_SCORECARD_SAVE_DIR, Context.MODE_PRIVATE);
        File inFile = new File(dir, scorecardFile);

        DataInputStream dataStream = new DataInputStream(new FileInputStream(inFile));
        String json = dataStream.readUTF();

        Scorecard toReturn = Scorecard.fromJSON(json, this.getDaoSession());

        dataStream.close();

        return toReturn;
    }

    /**
     * Removes the scorecard's database record through ModelUtils first, then the file itself; the
     * return value only reports whether File.delete succeeded.
     */
    public boolean deleteScorecard(String scorecardFile){
        modelUtils.deleteScorecardFile(scorecardFile);

        File dir = getDir(Scorekeeper.FILE_SCORECARD_SAVE_DIR, Context.MODE_PRIVATE);
        File inFile = new File(dir, scorecardFile);

        return inFile.delete();
    }

    /**
     * Returns false only when the stored int matches the installed versionCode; a missing or
     * unreadable file, or any other exception, falls through to true, so notes show on first run
     * and after each version change.
     */
    public boolean shouldShowReleaseNotes(){
        try{
            FileInputStream iStream = openFileInput(FILE_SUPPRESS_RELEASE_NOTES);
            DataInputStream dataStream = new DataInputStream(iStream);

            int suppressedVersion;
            try {
                suppressedVersion = dataStream.readInt();
            } finally {
                dataStream.close();
            }
            int currentVersion = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;

            if(suppressedVersion == currentVersion) {
                return false;
            }
        }catch(Exception e) {}

        return true;
    }

    /**
     * Overwrites the file with the current versionCode, so shouldShowReleaseNotes returns false
     * until the versionCode changes; any failure is silently ignored.
     */
    public void suppressReleaseNotes(){
        try{
            FileOutputStream oStream = openFileOutput(FILE_SUPPRESS_RELEASE_NOTES, Context.MODE_PRIVATE);
            DataOutputStream dataStream = new DataOutputStream(oStream);

            int currentVersion = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
            dataStream.writeInt(currentVersion);

            dataStream.close();
        }catch(Exception e) {
        }
    }

    /**
     * Empties the external cache directory of its files, then returns an uncreated File named by
     * the current millisecond count plus the extension, e.g. extension "png" gives "<millis>.png".
     */
    public File getTemporaryShareImageFile(String extension){
        File dir = getExternalCacheDir();
        for (File child:dir.listFiles())
            child.delete();

        return new File(dir, Long.toString(System.currentTimeMillis())+"."+extension);
    }

    public void setScorecard(@Nullable Scorecard scorecard){
        this.currentScorecard = scorecard;
    }

    public DiceRollerState getDiceRollerState(){
	    return this.diceRollerState;
    }

	public void playSound(int soundType){
		audioPool.playSoundHelper(soundType);
	}

	private class AudioPool
	{
		private SoundPool soundPool;

		private AudioPool() {
			SoundPool.Builder poolBuilder = new SoundPool.Builder();
			AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
			attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
			attrBuilder.setUsage(AudioAttributes.USAGE_GAME);
			poolBuilder.setAudioAttributes(attrBuilder.build());
			// At most five sounds play at once; further play calls compete by priority.
			poolBuilder.setMaxStreams(5);
			soundPool = poolBuilder.build();
            // load returns the sample ID later passed to SoundPool.play; priority 1 for both.
            SOUND_BELL = soundPool.load(Scorekeeper.this, R.raw.school_bell, 1);
            SOUND_DICE = soundPool.load(Scorekeeper.this, R.raw.dice_audio, 1);
		}

		private void playSoundHelper(int soundType){
			// Left and right volume 1, priority 1, no looping (0), normal playback rate (1f).
			soundPool.play(soundType, 1f, 1f, 1, 0, 1f);
		}
	}
}
