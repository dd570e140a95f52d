/*
 * Loads every sound clip into memory once, keeps one JSR-135 Player slot per clip, and starts
 * clips through playTrack, which first stops the clip recorded in currentIndex. The constructor
 * runs the init methods as a chain. Each takes the last slot used and returns its own last slot,
 * so the groups sit in consecutive slots: music 0, sound effects 1–16, levels 17–20, pitch 21–22,
 * effects 23–24 and voices 25–32, for a soundCount of 33. loadSoundData reads the groups in that
 * same order, so one slot constant indexes soundData, soundTypes and players alike. The public
 * play methods only choose which slot to pass to playTrack.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {
  public static SoundManager instance;

  /**
   * When false, playTrack returns before touching any player, so every play method is silent; the
   * release methods still work.
   */
  public boolean enabled;

  /**
   * One player per slot. createPlayer rebuilds a slot on each play, and releasePlayer only stops
   * and deallocates it without closing it.
   */
  private static Player[] players;

  /**
   * The slot last passed to playTrack, or -1. releasePlayer resets it to -1 whatever index it is
   * given, and isCurrentPlaying compares it with musicIndex.
   */
  private static int currentIndex = -1;

  /**
   * Raw clip bytes by slot, read once by loadSoundData and kept so players can be rebuilt from
   * memory on every play.
   */
  private static byte[][] soundData;

  /**
   * Format code per slot, which createPlayer maps to a MIME type: 0 gives MIDI, 1 gives AMR and 2
   * gives AAC.
   */
  private static int[] soundTypes;

  /**
   * Set by playAtTime. A positive value lets playPending and playPendingSized play; playPending
   * and playFixed reset it to 0.
   */
  private long pendingTime;

  public static int soundCount;

  /**
   * Carries the fact that music was playing from pauseMusic to resumeMusic, and forces
   * playCurrentMusic to restart it.
   */
  private boolean wasPlaying = false;

  /**
   * Each clip group keeps a count, a format code copied into soundTypes and an array of resource
   * ids for ResourceLoader.readResource; the groups below follow the same pattern.
   */
  private static int midiCount = 0;

  private static int midiType;

  private static int[] midiIds;

  private static int musicIndex = -1;

  private static int amrCount = 0;

  private static int amrType;

  private static int[] amrIds;

  private static int sfxIndexLarge = -1;

  private static int sfxIndexSmall = -1;

  private static int sfxIndexMedium = -1;

  private static int sfxIndexTier3 = -1;

  private static int sfxIndexTier4 = -1;

  private static int sfxIndexTier5 = -1;

  private static int sfxIndexTier6 = -1;

  private static int sfxIndexTier7 = -1;

  private static int sfxIndexTier8 = -1;

  private static int sfxIndexTier9 = -1;

  private static int sfxFixedIndex = -1;

  private static int sfxIndexTier11 = -1;

  private static int sfxIndexTier12 = -1;

  private static int sfxDefaultIndex = -1;

  private static int sfxIndexTier14 = -1;

  private static int sfxIndexTier15 = -1;

  public static int[] levelIndices;

  private static int levelCount = 0;

  private static int levelType;

  private static int[] levelIds;

  private static int levelIndexA = -1;

  private static int levelIndexB = -1;

  private static int levelIndexC = -1;

  private static int levelIndexD = -1;

  private static int pitchCount = 0;

  private static int pitchType;

  private static int[] pitchIds;

  private static int pitchIndexLow = -1;

  private static int pitchIndexHigh = -1;

  private static int effectCount = 0;

  private static int effectType;

  private static int[] effectIds;

  private static int effectIndexA = -1;

  private static int effectIndexB = -1;

  private static int voiceCount = 0;

  private static int voiceType;

  private static int[] voiceIds;

  private static int voiceIndexA = -1;

  private static int voiceIndexB = -1;

  private static int voiceIndexC = -1;

  private static int voiceIndexD = -1;

  private static int voiceIndexE = -1;

  private static int voiceIndexF = -1;

  private static int voiceIndexG = -1;

  private static int voiceIndexH = -1;

  public SoundManager() {
    int i = initMidi(-1);
    i = initSfxIndices(i);
    i = initLevels(i);
    i = initPitch(i);
    i = initEffects(i);
    i = initVoices(i);

    // With the counts set by the init methods this is 1 + 16 + 4 + 2 + 2 + 8 = 33.
    soundCount = midiCount + amrCount + levelCount
        + pitchCount + effectCount + voiceCount;
    // soundTypes must exist before loadSoundData writes into it, and loadSoundData sizes soundData
    // from soundCount, so both must come first.
    soundTypes = new int[soundCount];
    loadSoundData();
    players = new Player[soundCount];
  }

  public static SoundManager getInstance() {
    return instance;
  }

  /**
   * Stops the current clip and rebuilds the player for index from the stored bytes. It then drives
   * that player through realize and prefetch before calling start. Each wait spins on Thread.yield
   * until the JSR-135 state changes (100 unrealized, 200 realized, 300 prefetched, 400 started),
   * so the caller blocks until the device reaches that state.
   */
  private void playTrack(final int index) {
    try {
      if (!enabled) {
        return;
      }

      if (index < 0) {
        return;
      }

      if (index > soundCount) {
        return;
      }

      // releasePlayer also clears currentIndex, which is set again only after createPlayer.
      releasePlayer(currentIndex);
    } catch (final Exception localException) {
    }

    try {
      createPlayer(index);
      currentIndex = index;

      if (players[index] == null) {
        return;
      }

      if (players[index].getState() == 100) {
        players[index].realize();

        while (players[index].getState() != 200) {
          Thread.yield();
        }
      }

      if (players[index].getState() == 200) {
        players[index].prefetch();

        while (players[index].getState() != 300) {
          Thread.yield();
        }
      }

      players[index].start();
    } catch (final Exception ex) {
      // On any failure the slot is stopped and deallocated and currentIndex becomes -1, so
      // isCurrentPlaying then reports false.
      releasePlayer(index);
    }
  }

  /**
   * Closes any existing player in the slot, then builds a new one from soundData with the MIME
   * type for the slot's format. Exceptions are swallowed and missing bytes return early. Either
   * way the slot can stay null, which playTrack checks before using it.
   */
  private static void createPlayer(final int index) {
    try {
      if (players != null) {
        if (players[index] != null) {
          players[index].close();
          players[index] = null;
        }
        if (soundTypes[index] == 0) {
          if (soundData == null) {
            loadSoundData();

            if (soundData == null) {
              return;
            }
          }

          if (soundData[index] == null) {
            // With soundData already allocated, loadSoundData skips its reading loops, so a slot
            // that is still null stays null and the method returns.
            loadSoundData();

            if (soundData[index] == null) {
              return;
            }
          }

          ByteArrayInputStream is = new ByteArrayInputStream(soundData[index]);
          players[index] = Manager.createPlayer(is, "audio/midi");
        } else if (soundTypes[index] == 1) {
          if (soundData == null) {
            loadSoundData();

            if (soundData == null) {
              return;
            }
          }

          if (soundData[index] == null) {
            loadSoundData();

            if (soundData[index] == null) {
              return;
            }
          }

          ByteArrayInputStream is = new ByteArrayInputStream(soundData[index]);
          players[index] = Manager.createPlayer(is, "audio/amr");
        } else {
          if (soundTypes[index] == 2) {
            if (soundData == null) {
              loadSoundData();

              if (soundData == null) {
                return;
              }
            }

            if (soundData[index] == null) {
              loadSoundData();

              if (soundData[index] == null) {
                return;
              }
            }

            ByteArrayInputStream is = new ByteArrayInputStream(soundData[index]);
            players[index] = Manager.createPlayer(is, "audio/aac");
          }
        }
      }
    } catch (final Exception localException) {
    }
  }

  /**
   * Builds a fresh player for every slot in order and returns true once the loop ends, since
   * createPlayer catches its own exceptions.
   */
  public static boolean createAllPlayers() {
    try {
      for (int index = 0; index < soundCount; ++index) {
        createPlayer(index);
      }

      return true;
    } catch (final Exception localException) {
    }

    return false;
  }

  public static void releaseCurrent() {
    releasePlayer(currentIndex);
  }

  /**
   * Stops and deallocates every slot, not just the current one. The player objects remain so that
   * createPlayer can close them on the next play.
   */
  public static void releaseAll() {
    currentIndex = -1;
    for (int index = 0; index < soundCount; ++index) {
      releasePlayer(index);
    }
  }

  /**
   * Moves a player down from started to prefetched with stop, then to realized with deallocate,
   * spinning on Thread.yield between steps; it never closes the player. currentIndex is cleared
   * first, even when index is out of range or the slot is empty.
   */
  private static void releasePlayer(final int index) {
    currentIndex = -1;

    try {
      if ((index < 0) || (index >= soundCount)) {
        return;
      }

      if (players == null) {
        return;
      }

      if (players[index] == null) {
        return;
      }

      if (players[index].getState() == 400) {
        players[index].stop();

        while (players[index].getState() != 300) {
          Thread.yield();
        }
      }

      if (players[index].getState() == 300) {
        players[index].deallocate();

        while (players[index].getState() != 200) {
          Thread.yield();
        }
      }
    } catch (final Exception localException) {
    }
  }

  /**
   * Reads every clip into soundData in the same group order as the constructor's init chain and
   * records each slot's format. The reads sit between ResourceLoader.prepareResource and
   * releaseResource on the resource opened from midiIds[0]. When soundData already exists, only
   * those two calls run.
   */
  private static void loadSoundData() {
    try {
      Object scratch = null;

      ResourceLoader.prepareResource(ResourceLoader.openResource(midiIds[0]));

      if (soundData == null) {
        int index = 0;
        soundData = new byte[soundCount][];

        for (int offset = 0; offset < midiCount; ++offset) {
          soundData[index] = ResourceLoader.readResource(midiIds[offset]);

          soundTypes[index] = midiType;
          ++index;
        }

        for (int offset = 0; offset < amrCount; ++offset) {
          soundData[index] = ResourceLoader.readResource(amrIds[offset]);

          soundTypes[index] = amrType;
          ++index;
        }

        for (int offset = 0; offset < levelCount; ++offset) {
          soundData[index] = ResourceLoader.readResource(levelIds[offset]);

          soundTypes[index] = levelType;
          ++index;
        }

        for (int offset = 0; offset < pitchCount; ++offset) {
          soundData[index] = ResourceLoader.readResource(pitchIds[offset]);

          soundTypes[index] = pitchType;
          ++index;
        }

        for (int offset = 0; offset < effectCount; ++offset) {
          soundData[index] = ResourceLoader.readResource(effectIds[offset]);

          soundTypes[index] = effectType;
          ++index;
        }

        for (int offset = 0; offset < voiceCount; ++offset) {
          soundData[index] = ResourceLoader.readResource(voiceIds[offset]);

          soundTypes[index] = voiceType;
          ++index;
        }
      }

      ResourceLoader.releaseResource(ResourceLoader.openResource(midiIds[0]));
    } catch (final Exception localException) {
    }
  }

  /**
   * Records whether music was playing before releaseAll resets currentIndex, because
   * isCurrentPlaying could not tell afterwards.
   */
  public final void pauseMusic() {
    if (isCurrentPlaying()) {
      wasPlaying = true;
    }
    releaseAll();
  }

  /**
   * wasPlaying is cleared only after playCurrentMusic, because that method reads it to force a
   * restart.
   */
  public final void resumeMusic() {
    if (wasPlaying) {
      playCurrentMusic();
      wasPlaying = false;
    }
  }

  public final void playCurrentMusic() {
    // Skips replaying music that is already started, unless a resume has set wasPlaying.
    if ((!isCurrentPlaying()) || (wasPlaying)) {
      playTrack(musicIndex);
    }
  }

  /**
   * True only when the music slot is current and its player is in state 400 (started).
   */
  private static boolean isCurrentPlaying() {
    return (currentIndex == musicIndex) && (players != null)
        && (players[musicIndex] != null)
        && (players[musicIndex].getState() == 400);
  }

  /**
   * With base -1 the single MIDI clip takes slot 0, and that slot is returned as the next base.
   */
  private static int initMidi(final int base) {
    midiCount = 1;
    midiType = 0;
    midiIds = new int[midiCount];

    midiIds[0] = 282;
    musicIndex = base + 1;

    return musicIndex;
  }

  /**
   * Gives the sixteen AMR effect slots consecutive numbers from base + 1. With base 0 they run
   * from sfxIndexLarge = 1 to sfxIndexTier15 = 16, and 16 is returned.
   */
  private static int initSfxIndices(final int base) {
    amrCount = 16;
    amrType = 1;
    amrIds = new int[amrCount];

    amrIds[0] = 283;
    amrIds[1] = 284;
    amrIds[2] = 285;
    amrIds[3] = 286;
    amrIds[4] = 287;
    amrIds[5] = 288;
    amrIds[6] = 289;
    amrIds[7] = 290;
    amrIds[8] = 291;
    amrIds[9] = 292;
    amrIds[10] = 293;
    amrIds[11] = 294;
    amrIds[12] = 295;
    amrIds[13] = 296;
    amrIds[14] = 297;
    amrIds[15] = 298;

    sfxIndexLarge = base + 1;
    sfxIndexSmall = sfxIndexLarge + 1;
    sfxIndexMedium = sfxIndexSmall + 1;
    sfxIndexTier3 = sfxIndexMedium + 1;
    sfxIndexTier4 = sfxIndexTier3 + 1;
    sfxIndexTier5 = sfxIndexTier4 + 1;
    sfxIndexTier6 = sfxIndexTier5 + 1;
    sfxIndexTier7 = sfxIndexTier6 + 1;
    sfxIndexTier8 = sfxIndexTier7 + 1;
    sfxIndexTier9 = sfxIndexTier8 + 1;
    sfxFixedIndex = sfxIndexTier9 + 1;
    sfxIndexTier11 = sfxFixedIndex + 1;
    sfxIndexTier12 = sfxIndexTier11 + 1;
    sfxDefaultIndex = sfxIndexTier12 + 1;
    sfxIndexTier14 = sfxDefaultIndex + 1;
    sfxIndexTier15 = sfxIndexTier14 + 1;

    return sfxIndexTier15;
  }

  private static long toMillis(final Location loc) {
    return loc.getMillis();
  }

  /**
   * Checks the value from getMillis against the highest threshold first. For example 20,000,000
   * gives sfxIndexTier6, 16,000,000 gives sfxIndexTier3, 10,000,000 gives sfxIndexTier5, and
   * anything below 8,192,000 gives sfxIndexTier4.
   */
  private int selectByLength(final Location loc) {
    long len = toMillis(loc);
    int idx = sfxIndexTier4;

    if (len >= 18350080L) {
      idx = sfxIndexTier6;
    } else if (len >= 14745600L) {
      idx = sfxIndexTier3;
    } else if (len >= 8192000L) {
      idx = sfxIndexTier5;
    }

    return idx;
  }

  /**
   * A time of 55705 or more selects sfxIndexTier12 (slot 13); anything lower, including 0 or a
   * negative time, gives sfxDefaultIndex (slot 14).
   */
  private static int selectByTime(final long time) {
    int idx = sfxDefaultIndex;

    if (time >= 55705L) {
      idx = sfxIndexTier12;
    }

    return idx;
  }

  private static int getFixedIndex() {
    return sfxFixedIndex;
  }

  /**
   * For example 12,000,000 gives sfxIndexLarge, 7,000,000 gives sfxIndexMedium, and anything below
   * 6,553,600 gives sfxIndexSmall.
   */
  private int selectSmallIndex(final Location loc) {
    long len = toMillis(loc);
    int idx = sfxIndexSmall;

    if (len >= 11796480L) {
      idx = sfxIndexLarge;
    } else if (len >= 6553600L) {
      idx = sfxIndexMedium;
    }

    return idx;
  }

  /**
   * For example 15,000,000 gives sfxIndexTier7, 9,000,000 gives sfxIndexTier9, and anything below
   * 8,192,000 gives sfxIndexTier8.
   */
  private int selectMediumIndex(final Location loc) {
    long len = toMillis(loc);
    int idx = sfxIndexTier8;

    if (len >= 14417920L) {
      idx = sfxIndexTier7;
    } else if (len >= 8192000L) {
      idx = sfxIndexTier9;
    }

    return idx;
  }

  public final void playAuto() {
    // A new Location(0, 0, 0) is built on each call, so the chosen slot depends only on what
    // getMillis returns for it.
    playTrack(selectByLength(new Location(0, 0, 0)));
  }

  /**
   * Storing time lets a later playPending or playPendingSized know that a timed sound was started.
   */
  public final void playAtTime(final long time) {
    pendingTime = time;
    playTrack(selectByTime(time));
  }

  /**
   * Plays the fixed slot only after playAtTime has set a positive time, then clears it so a second
   * call is silent.
   */
  public final void playPending() {
    if (pendingTime > 0L) {
      playTrack(getFixedIndex());
      pendingTime = 0L;
    }
  }

  public final void playFixed() {
    playTrack(getFixedIndex());
    pendingTime = 0L;
  }

  /**
   * Unlike playPending this leaves pendingTime set, so it keeps playing on each call until
   * playPending or playFixed clears it.
   */
  public final void playPendingSized() {
    if (pendingTime > 0L) {
      playTrack(selectSmallIndex(new Location(0, 0, 0)));
    }
  }

  public final void playMedium() {
    playTrack(selectMediumIndex(new Location(0, 0, 0)));
  }

  public final void playDefault() {
    playTrack(sfxIndexTier15);
  }

  /**
   * Four MIDI-format clips take slots base + 1 to base + 4 (17 to 20 in the chain), and
   * levelIndices mirrors them for lookup by level number.
   */
  private static int initLevels(final int base) {
    levelCount = 4;
    levelType = 0;
    levelIds = new int[levelCount];

    levelIds[0] = 299;
    levelIds[1] = 300;
    levelIds[2] = 301;
    levelIds[3] = 302;

    levelIndexA = base + 1;
    levelIndexB = levelIndexA + 1;
    levelIndexC = levelIndexB + 1;
    levelIndexD = levelIndexC + 1;

    // 初始化索引数组
    levelIndices = new int[levelCount];
    levelIndices[0] = levelIndexA;
    levelIndices[1] = levelIndexB;
    levelIndices[2] = levelIndexC;
    levelIndices[3] = levelIndexD;

    return levelIndexD;
  }

  public final void playLevel(final int level) {
    // 边界检查
    int safeLevel = level;
    // For example playLevel(7) plays slot 17, the same as playLevel(0).
    if (level < 0 || level >= 4) {
      safeLevel = 0;
    }
    playTrack(levelIndices[safeLevel]);
  }

  /**
   * Two MIDI-format clips, at slots 21 (low) and 22 (high) in the constructor chain.
   */
  private static int initPitch(final int base) {
    pitchCount = 2;
    pitchType = 0;
    pitchIds = new int[pitchCount];

    pitchIds[0] = 303;
    pitchIds[1] = 304;

    pitchIndexLow = base + 1;
    pitchIndexHigh = pitchIndexLow + 1;

    return pitchIndexHigh;
  }

  public final void playPitchLow() {
    playTrack(pitchIndexLow);
  }

  public final void playPitchHigh() {
    playTrack(pitchIndexHigh);
  }

  /**
   * Two MIDI-format clips, at slots 23 and 24 in the constructor chain.
   */
  private static int initEffects(final int base) {
    effectCount = 2;
    effectType = 0;
    effectIds = new int[effectCount];

    effectIds[0] = 305;
    effectIds[1] = 306;

    effectIndexA = base + 1;
    effectIndexB = effectIndexA + 1;

    return effectIndexB;
  }

  public final void playEffectB() {
    playTrack(effectIndexB);
  }

  public final void playEffectA() {
    playTrack(effectIndexA);
  }

  /**
   * Eight AMR-format clips (voiceType 1), at slots 25 to 32 in the constructor chain.
   */
  private static int initVoices(final int base) {
    voiceCount = 8;
    voiceType = 1;
    voiceIds = new int[voiceCount];

    voiceIds[0] = 307;
    voiceIds[1] = 308;
    voiceIds[2] = 309;
    voiceIds[3] = 310;
    voiceIds[4] = 311;
    voiceIds[5] = 312;
    voiceIds[6] = 313;
    voiceIds[7] = 314;

    voiceIndexA = base + 1;
    voiceIndexB = voiceIndexA + 1;
    voiceIndexC = voiceIndexB + 1;
    voiceIndexD = voiceIndexC + 1;
    voiceIndexE = voiceIndexD + 1;
    voiceIndexF = voiceIndexE + 1;
    voiceIndexG = voiceIndexF + 1;
    voiceIndexH = voiceIndexG + 1;

    return voiceIndexH;
  }

  /**
   * Offsets from voiceIndexA, so indexes 0 to 7 map to slots 25 to 32; playTrack ignores negative
   * results.
   */
  public final void playVoice(final int index) {
    playTrack(voiceIndexA + index);
  }

  public final void playWinSound(int character) {
    System.out.println("Playing Win Sound for Char: " + character);
    // Starts from voiceIndexE (slot 29), so character 0 plays slot 29 and character 3 plays slot
    // 32.
    playTrack(voiceIndexE + character);
  }
}
