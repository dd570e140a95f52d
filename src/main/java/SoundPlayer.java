/*
 * Plays one clip at a time through a single static MMAPI Player, chosen by track number. The
 * constructor numbers the tracks in groups: each init method sets its group's archive ids and
 * kind, numbers the group's tracks from just past the previous group's last number, and returns
 * its own last number. The group counts add up to 25, which sizes trackData and trackKinds.
 * loadTracks fills both in the same group order, so a track's number is its index. playTrack
 * releases the old player, builds a new one from the bytes using the MIME type for the kind, and
 * waits through realize and prefetch before it starts.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{

	public static SoundPlayer instance;

	/**
	 * While false, playTrack returns before releasing anything, so whatever is already playing
	 * keeps playing.
	 */
	public boolean enabled;

	/**
	 * Static and shared by all instances, so only one clip exists at a time.
	 */
	private static Player player;

	/**
	 * Compared with baseTrack by isPlayingCurrent; releasePlayer resets it to -1.
	 */
	private static int currentTrack = -1;

	private static byte[][] trackData;

	/**
	 * Per track: 0 is MIDI, 1 is AMR and 2 is AAC, as createPlayer reads it.
	 */
	private static int[] trackKinds;

	/**
	 * Set by onPause and consumed by onResume.
	 */
	private boolean pending = false;
	
	/**
	 * Set by setPosition. playPendingOne and playMidTrack act only while it is positive.
	 */
	private long position;

	
	/**
	 * Group A: one MIDI track, numbered 0 as baseTrack.
	 */
	private static int countA = 0;
	private static int kindA;
	private static int[] idsA;
	
	private static int baseTrack = -1;

 
	/**
	 * Group B: 16 AMR tracks numbered 1 (highTrack) to 16 (finalTrack), in declaration order.
	 */
	private static int countB = 0;
	private static int kindB;
	private static int[] idsB;
	
	private static int highTrack = -1;
	private static int midTrack = -1;
	private static int lowTrack = -1;
	private static int levelTrackA = -1;
	private static int levelTrackDefault = -1; 
	private static int levelTrackB = -1;
	private static int levelTrackC = -1;
	private static int fastTrackA = -1;
	private static int fastTrackDefault = -1;
	private static int fastTrackB = -1;
	private static int idleTrack = -1; 
	private static int menuTrackA = -1;
	private static int lateTrack = -1;
	private static int lateDefault = -1;
	private static int menuTrackB = -1;
	private static int finalTrack = -1;
	
	
	/**
	 * Group C: MIDI tracks 17 to 20, reachable by index through volumeTrackIds.
	 */
	private static int countC = 0;
	private static int kindC;
	private static int[] idsC;

	private static int volumeA = -1;
	private static int volumeB = -1;
	private static int volumeC = -1;
	private static int volumeD = -1;
	public static int[] volumeTrackIds;



	
	/**
	 * Group D: tracks 21 and 22.
	 */
	private static int countD = 0;
	private static int kindD;
	private static int[] idsD;

	private static int pageA = -1;
	private static int pageB = -1;


	
	/**
	 * Group E: tracks 23 and 24.
	 */
	private static int countE = 0;
	private static int kindE;
	private static int[] idsE;

	private static int lastTrackA = -1;
	private static int lastTrackB = -1;



	
	/**
	 * Group F is empty.
	 */
	private static int countF = 0;
	private static int kindF;
	private static int[] idsF;




	/**
	 * 1 + 16 + 4 + 2 + 2 + 0 = 25.
	 */
	public static int trackCount;

	public SoundPlayer()
	{
		// The chain starts at -1, so numbering begins at 0. The order matters because loadTracks
		// reads the groups in this same order.
		finishInit(initFifth(initFourth(initThird(initSecond(initFirst(-1))))));

		SoundPlayer.trackCount = SoundPlayer.countA + SoundPlayer.countB + SoundPlayer.countC + SoundPlayer.countD + SoundPlayer.countE + SoundPlayer.countF;
		// Allocated before loadTracks, which writes each track's kind into it.
		SoundPlayer.trackKinds = new int[SoundPlayer.trackCount];

		loadTracks();
	}

	public static SoundPlayer getInstance()
	{
		return instance;
	}

	/**
	 * Exceptions in either block are swallowed. A failure while starting releases the player.
	 */
	private void playTrack(int track)
	{
		try
		{
			if (!enabled)
			{
				return;
			}

			if (track < 0)
			{
				return;
			}

			if (track > trackCount)
			{
				return;
			}

			// player is one static field, so the old clip is released before createPlayer
			// overwrites it.
			releasePlayer();
		}
		catch (Exception err)
		{
		}

		try
		{
			createPlayer(track);
			currentTrack = track;

			if (player == null)
			{
				return;
			}

			// Each step busy-waits with Thread.yield until the next state is reached, so an
			// unrealized player ends up prefetched.
			if (player.getState() == Player.UNREALIZED)
			{
				player.realize();
				while (player.getState() != Player.REALIZED)
				{
					Thread.yield();
				}
			}

			if (player.getState() == Player.REALIZED)
			{
				player.prefetch();
				while (player.getState() != Player.PREFETCHED)
				{
					Thread.yield();
				}
			}

			((VolumeControl)((Controllable)player).getControl("VolumeControl")).setLevel(100);

			player.start();
		}
		catch (Exception e)
		{
			releasePlayer();
		}
	}

	/**
	 * Reloads from the archive when the data is missing. For any other kind no player is made and
	 * the field is left as it was.
	 */
	private static void createPlayer(int track)
	{
		try
		{
			if (trackKinds[track] == 0)
			{
				if (trackData == null)
				{
					loadTracks();
				}

				if (trackData[track] == null)
				{
					loadTracks();
				}

				player = Manager.createPlayer(new ByteArrayInputStream(trackData[track]), "audio/midi");
			}
			else if (trackKinds[track] == 1)
			{
				if (trackData == null)
				{
					loadTracks();

					if (trackData == null)
					{
						return;
					}
				}

				if (trackData[track] == null)
				{
					loadTracks();

					if (trackData[track] == null)
					{
						return;
					}
				}

				player = Manager.createPlayer(new ByteArrayInputStream(trackData[track]), "audio/amr");
			}
			else if (trackKinds[track] == 2)
			{
				if (trackData == null)
				{
					loadTracks();

					if (trackData == null)
					{
						return;
					}
				}

				if (trackData[track] == null)
				{
					loadTracks();

					if (trackData[track] == null)
					{
						return;
					}
				}

				player = Manager.createPlayer(new ByteArrayInputStream(trackData[track]), "audio/aac");
			}
		}
		catch (Exception err)
		{

		}
	}

	/**
	 * Builds a player for baseTrack only when none exists, and reports whether one exists
	 * afterwards; it does not start it.
	 */
	public static boolean reloadCurrent()
	{
		boolean result = false;

		try
		{
			if (player == null)
			{
				createPlayer(baseTrack);
			}
			result = player != null;
		}
		catch (Exception err)
		{
			result = false;
		}

		return result;
	}

	public static void stopAll()
	{
		releasePlayer();
	}

	public static void stopAndReset()
	{
		currentTrack = -1;
		releasePlayer();
	}

	/**
	 * Steps down from STARTED to PREFETCHED to REALIZED and then closes, waiting at each step. The
	 * field is nulled only if all of these succeed.
	 */
	private static void releasePlayer()
	{
		currentTrack = -1;

		try
		{
			if (player == null)
			{
				return;
			}

			if (player.getState() == Player.STARTED)
			{
				player.stop();
				while (player.getState() != Player.PREFETCHED)
				{
					Thread.yield();
				}
			}

			if (player.getState() == Player.PREFETCHED)
			{
				player.deallocate();
				while (player.getState() != Player.REALIZED)
				{
					Thread.yield();
				}
			}

			player.close();

			while (player.getState() != Player.CLOSED)
			{
				Thread.yield();
			}

			player = null;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Opens the archive block holding the first group's id and reads each group's bytes in
	 * constructor order. The arrays are filled only while trackData is null; later calls just load
	 * and unload the block.
	 */
	private static void loadTracks()
	{
		try
		{
			int track = -1;

			ResourceArchive.loadBlock(ResourceArchive.getArchiveId(idsA[0]));

			if (trackData == null)
			{
				track = 0;
				trackData = new byte[SoundPlayer.trackCount][];
				
				for (int i = 0; i < countA; ++i)
				{
					trackData[track] = ResourceArchive.getBytes(idsA[i]);
					trackKinds[track] = kindA;
					++track;
				}
				
				for (int i = 0; i < countB; ++i)
				{
					trackData[track] = ResourceArchive.getBytes(idsB[i]);
					trackKinds[track] = kindB;
					++track;
				}
				
				for (int i = 0; i < countC; ++i)
				{
					trackData[track] = ResourceArchive.getBytes(idsC[i]);
					trackKinds[track] = kindC;
					++track;
				}
				
				for (int i = 0; i < countD; ++i)
				{
					trackData[track] = ResourceArchive.getBytes(idsD[i]);
					trackKinds[track] = kindD;
					++track;
				}
				
				for (int i = 0; i < countE; ++i)
				{
					trackData[track] = ResourceArchive.getBytes(idsE[i]);
					trackKinds[track] = kindE;
					++track;
				}
				
				for (int i = 0; i < countF; ++i)
				{
					trackData[track] = ResourceArchive.getBytes(idsF[i]);
					trackKinds[track] = kindF;
					++track;
				}
			}

			ResourceArchive.unloadBlock(ResourceArchive.getArchiveId(idsA[0]));
		}
		catch (Exception err)
		{
			try
			{
				// The block is unloaded on failure too.
				ResourceArchive.unloadBlock(ResourceArchive.getArchiveId(idsA[0]));
			}
			catch (Exception e)
			{
			}

		}
	}

	/**
	 * Remembers to restart if the top flow state has mode 1 or the alternate controller is active;
	 * it always stops.
	 */
	public final void onPause()
	{
		if (GameScreen2.gameFlow.peekTop().mode == 1 || GameScreen2.events.isAltControllerActive())
		{
			pending = true;
		}
		
		stopAndReset();
	}

	public final void onResume()
	{
		if (pending)
		{	
			restart();
			pending = false;
		}
	}

	private static int initFirst(final int baseId)
	{
		countA = 1;
		kindA = 0;
		idsA = new int[countA];
		idsA[0] = 318;

		baseTrack = baseId + 1;

		return SoundPlayer.baseTrack;
	}

	/**
	 * Plays baseTrack unless it is already playing; pending forces a replay anyway.
	 */
	public final void restart()
	{
		if (!isPlayingCurrent() || pending)
		{
			playTrack(baseTrack);
		}
	}

	private static boolean isPlayingCurrent()
	{
		boolean result = false;

		if (currentTrack == baseTrack && player != null)
		{
			if (player.getState() == Player.STARTED)
			{
				result = true;
			}
		}

		return result;
	}
	
	
	private static int initSecond(final int baseId)
	{
    		
		countB = 16;
    	kindB = 1;
		idsB = new int[countB];
		idsB[0] = 319;
	    idsB[1] = 320;
	    idsB[2] = 321;
	    idsB[3] = 322;
	    idsB[4] = 323;
	    idsB[5] = 324;
	    idsB[6] = 325;
	    idsB[7] = 326;
	    idsB[8] = 327;
	    idsB[9] = 328;
		idsB[10] = 329;
		idsB[11] = 330;
		idsB[12] = 331;
		idsB[13] = 332;
		idsB[14] = 333;
		idsB[15] = 334;
		
		highTrack = baseId + 1;
		midTrack = SoundPlayer.highTrack + 1;
		lowTrack = SoundPlayer.midTrack + 1;
		levelTrackA = SoundPlayer.lowTrack + 1;
		levelTrackDefault = SoundPlayer.levelTrackA + 1;
		levelTrackB = SoundPlayer.levelTrackDefault + 1;
		levelTrackC = SoundPlayer.levelTrackB + 1;
		fastTrackA = SoundPlayer.levelTrackC + 1;
		fastTrackDefault = SoundPlayer.fastTrackA + 1;
		fastTrackB = SoundPlayer.fastTrackDefault + 1;
		idleTrack = SoundPlayer.fastTrackB + 1;
    	menuTrackA = SoundPlayer.idleTrack + 1;
    	lateTrack = SoundPlayer.menuTrackA + 1;
    	lateDefault = SoundPlayer.lateTrack + 1;
		menuTrackB = SoundPlayer.lateDefault + 1;
    	finalTrack = SoundPlayer.menuTrackB + 1;
		
		return SoundPlayer.finalTrack;
	}
	
	
	private static long durationOf(Vector3 information){
		return information.length();
	}
	
	/**
	 * Example: a length of 10000000 falls between 8192000 and 14745600 and picks levelTrackB,
	 * track 6.
	 */
	private int pickLevelTrack(Vector3 information){
		long speed = durationOf(information);
		int midSpeed = SoundPlayer.levelTrackDefault;
		
		if (speed >= 18350080L)
		{
			midSpeed = levelTrackC;
		}
		else if (speed >= 14745600L)
		{
			midSpeed = levelTrackA;
		}
		else if (speed >= 8192000L)
		{
			midSpeed = levelTrackB;
		}
		
		return midSpeed;
	}
	
	/**
	 * Example: 60000 reaches 55705 and picks lateTrack (13); below that it is lateDefault (14).
	 */
	private static int pickLateTrack(long speed)
	{
		int midSpeed = SoundPlayer.lateDefault;
		
		if (speed >= 55705L)
		{
			midSpeed = SoundPlayer.lateTrack;
		}
		
		return midSpeed;
	}
	
	private static int pickIdleTrack()
	{
		return SoundPlayer.idleTrack;
	}
	
	/**
	 * At or above 11796480 it is highTrack (1), at or above 6553600 lowTrack (3), otherwise
	 * midTrack (2).
	 */
	private int pickSpeedTrack(Vector3 information)
	{
		long speed = durationOf(information);
		
		int midSpeed = SoundPlayer.midTrack;
		
		if (speed >= 11796480L)
		{
			midSpeed = SoundPlayer.highTrack;
		}
		else if (speed >= 6553600L)
		{
			midSpeed = SoundPlayer.lowTrack;
		}
		
		return midSpeed;
	}
	
	/**
	 * At or above 14417920 it is fastTrackA (8), at or above 8192000 fastTrackB (10), otherwise
	 * fastTrackDefault (9).
	 */
	private int pickFastTrack(Vector3 information)
	{
		long speed = durationOf(information);
		int midSpeed = SoundPlayer.fastTrackDefault;
		
		if (speed >= 14417920L)
		{
			midSpeed = SoundPlayer.fastTrackA;
		}
		else if (speed >= 8192000L)
		{
			midSpeed = SoundPlayer.fastTrackB;
		}
		
		return midSpeed;
	}
	
	public final void playDefault()
	{
		playTrack(pickLevelTrack(new Vector3(0,0,0)));
	}
	
	public final void setPosition(long value)
	{
		position = value;
		playTrack(pickLateTrack(position));
	}
	
	/**
	 * Zeroing position means the idle track plays once for each positive setPosition.
	 */
	public final void playPendingOne()
	{
		if (position > 0)
		{
			playTrack(pickIdleTrack());
			position = 0;
		}
	}
	
	public final void playIdle()
	{
		playTrack(pickIdleTrack());
		position = 0;
	}
	
	public final void playMidTrack()
	{
		
		// Leaves position as it is, so repeated calls keep replaying.
		if (position > 0)
		{
			playTrack(pickSpeedTrack(new Vector3(0,0,0)));
		}
	}
	
	public final void playHighTrack()
	{
		playTrack(pickFastTrack(new Vector3(0,0,0)));
	}
	
	public final void playFinal()
	{
		playTrack(finalTrack);
	}

	private static int initThird(final int baseId)
	{
    		
		countC = 4;
    	kindC = 0;
		idsC = new int[countC];
		idsC[0] = 335;
		idsC[1] = 336;
		idsC[2] = 337;
		idsC[3] = 338;
		
		volumeA = baseId + 1;
		volumeB = SoundPlayer.volumeA + 1;
		volumeC = SoundPlayer.volumeB + 1;
		volumeD = SoundPlayer.volumeC + 1;

		volumeTrackIds = new int[SoundPlayer.countC];
		volumeTrackIds[0] = SoundPlayer.volumeA;
		volumeTrackIds[1] = SoundPlayer.volumeB;
		volumeTrackIds[2] = SoundPlayer.volumeC;
		volumeTrackIds[3] = SoundPlayer.volumeD;
		
		return SoundPlayer.volumeD;
	}

	/**
	 * Out-of-range indices fall back to 0. Example: 5 plays volumeA, track 17.
	 */
	public final void playVolumeTrack(int track)
	{
		if (track < 0)
		{
			track = 0;
		}
		else if (track >= 4)
		{
			track = 0;
		}

		playTrack(volumeTrackIds[track]);
	}


	private static int initFourth(final int baseId)
	{
    		
		countD = 2;
    	kindD = 0;
		idsD = new int[countD];
		idsD[0] = 339;
		idsD[1] = 340;
		
		pageA = baseId + 1;
		pageB = SoundPlayer.pageA + 1;
		
		return SoundPlayer.pageB;
	}

	public final void playFirstMenu()
	{
		playTrack(SoundPlayer.pageA);
	}
	
	public final void playSecondMenu()
	{
		playTrack(SoundPlayer.pageB);
	}


	private static int initFifth(final int baseId)
	{
    		
		countE = 2;
    	kindE = 0;
		idsE = new int[countE];
		idsE[0] = 341;
		idsE[1] = 342;
		
		lastTrackA = baseId + 1;
		lastTrackB = SoundPlayer.lastTrackA + 1;
		
		return SoundPlayer.lastTrackB;
	}

	public final void playLastTrackB()
	{
		playTrack(SoundPlayer.lastTrackB);
	}

	public final void playLastTrackA()
	{
		playTrack(SoundPlayer.lastTrackA);
	}

	/**
	 * Group F has no tracks, so the last number passes through unchanged.
	 */
	private static int finishInit(final int baseId)
	{
    	
		countF = 0;
		
		return baseId;
	}

	/**
	 * Plays track id, as the menu and state code name it.
	 */
	public final void play(int id)
	{
		playTrack(id);
	}

	public final boolean isPlaying()
	{
		return player != null && player.getState() == Player.STARTED;
	}

	public final void enable()
	{
		enabled = true;
		restart();
	}

	/**
	 * Sound on while a game runs: the level music takes over from the menu music.
	 */
	public final void enableInGame()
	{
		enabled = true;
		playDefault();
	}

	/**
	 * Sound on or off; on in a game plays the level music, on in the menus the menu music.
	 */
	public final void setState(boolean on, boolean inGame)
	{
		if (!on)
		{
			disable();
		}
		else if (inGame)
		{
			enableInGame();
		}
		else
		{
			enable();
		}
	}

	/**
	 * Later playTrack calls return early until sound is enabled again.
	 */
	public final void disable()
	{
		enabled = false;
		stopAndReset();
	}
}
