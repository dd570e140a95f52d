import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameCanvasEx extends Canvas implements Runnable
{
	public static int RM_Manager_Status;
	// Resource table
	private static Object[] RM_Resource;
	// Resource status
	private static byte[] RM_Resource_Status;
	// Archive information
	private static int[] RM_Archive_Information;
	// Progressive Resource Loading (I need to save the last status)
	private static int RM_Current_Open_Archive_Index = 0;
	/**
	 * These fields and Archive_InputStream keep the read position between time-sliced
	 * RM_Synchronize calls. They go back to zero and null whenever a sync finishes.
	 */
	private static int RM_Current_Resource_ID = 0;
	private static int RM_Current_Resource_Count_Remaining = 0;
	private static DataInputStream Archive_InputStream = null;
	// Number of resource to Load
	private static int RM_ResourceToLoad = 0;
	// Number of resource to Free
	private static int RM_ResourceToFree = 0;
	/**
	 * Load and Free move READY to NEERDSYNCH. Synchronize passes through SYNCING (free phase) and
	 * SYNCING_LOAD (load phase), and ends in READY, or in NEERDSYNCH if its time slice ran out.
	 */
	static final byte RM_MANAGER_STATUS_READY = 1;						// Each resource has been loaded/released
	static final byte RM_MANAGER_STATUS_NEERDSYNCH = 2;				// Something has been loaded/released
	static final byte RM_MANAGER_STATUS_SYNCING = 3;					// Executing Free Phase
	static final byte RM_MANAGER_STATUS_SYNCING_LOAD = 4;				// Executing Load Phase
	/**
	 * ENABLED means requested and LOADED means the object is in RM_Resource. ENABLED without
	 * LOADED is a pending load; LOADED without ENABLED is a pending free.
	 */
	static final byte RM_RESOURCESTATUS_ENABLED_MASK = 1;
	static final byte RM_RESOURCESTATUS_LOADED_MASK = 2;


	public static byte[] RM_GetResource_Array_Byte(int iResourceID)
	{
		return (byte[]) RM_Resource[iResourceID];
	}

	
	
	public static Image RM_GetResource_Image(int iResourceID)
	{
		return (Image) RM_Resource[iResourceID];
	}

	
	
	/**
	 * The ID packs the table slot in the high 16 bits and the array index in the low 16. For
	 * example, 0x000A0003 is string 3 of resource 10.
	 */
	public static String RM_GetString(int resourceID)
	{
		return ((String[]) RM_Resource[resourceID >>> 16])[resourceID & 0xFFFF];
	}

	
	
	private static int RM_GetNumberOfResourceToLoad()
	{
		return RM_ResourceToLoad;
	}

	
	
	/**
	 * Subtracts archive sizes until the ID goes negative. ID 20 gives 20-21=-1, so archive 0; ID
	 * 22 gives 22-21=1, then 1-3=-2, so archive 1. Expects 0 <= ID < 206.
	 */
	private static int RM_FindArchive(int Resource_ID)
	{
		int l_Archive = -1;
		do
		{
			l_Archive++;
			Resource_ID -= RM_Archive_Information[l_Archive];
		}
		while(Resource_ID >= 0);

		return l_Archive;
	}

	
	
	/**
	 * Big-endian base-128 integer: each byte adds 7 bits and a set high bit means more bytes
	 * follow. 0x81 0x05 gives (1<<7)|5 = 133. A read error returns what was gathered so far, which
	 * is 0 if the first byte fails.
	 */
	private static int RM_ProgressiveInteger_Read(DataInputStream In)
	{
		int l_Output = 0;
		try
		{
			byte b_Read;
			do
			{
				b_Read = In.readByte();
				l_Output = (l_Output << 7)|(((int)b_Read)&0x7F);
			}
			while(b_Read < 0);
		}catch (Exception stream) {}
		return l_Output;
	}

	
	
	// API

	public static void RM_Initialize()
	{
		RM_Manager_Status = RM_MANAGER_STATUS_READY;

		// Must equal the sum of RM_Archive_Information[0..24].
		RM_Resource = new Object[206];

		// Resource status
		RM_Resource_Status = new byte[206];

		// Archive information
		RM_Archive_Information = new int[75];

		// The 75 slots are three blocks of 25, one slot per archive: 0-24 hold how many resources
		// each archive contains, 25-49 count its pending loads and 50-74 its pending frees. Only
		// the first block is set here. The 25 counts add up to 206, the size of the resource
		// tables, so resource IDs run 0..205 in archive order.
		RM_Archive_Information[0] = 21;
RM_Archive_Information[1] = 3;
RM_Archive_Information[2] = 6;
RM_Archive_Information[3] = 4;
RM_Archive_Information[4] = 3;
RM_Archive_Information[5] = 3;
RM_Archive_Information[6] = 3;
RM_Archive_Information[7] = 7;
RM_Archive_Information[8] = 3;
RM_Archive_Information[9] = 3;
RM_Archive_Information[10] = 3;
RM_Archive_Information[11] = 4;
RM_Archive_Information[12] = 4;
RM_Archive_Information[13] = 2;
RM_Archive_Information[14] = 4;
RM_Archive_Information[15] = 3;
RM_Archive_Information[16] = 3;
RM_Archive_Information[17] = 3;
RM_Archive_Information[18] = 3;
RM_Archive_Information[19] = 3;
RM_Archive_Information[20] = 38;
RM_Archive_Information[21] = 26;
RM_Archive_Information[22] = 24;
RM_Archive_Information[23] = 16;
RM_Archive_Information[24] = 14;

		return;
	}

	
	
	/**
	 * Calling it twice has no extra effect. If the resource is still loaded with a free pending,
	 * that free is cancelled instead of queuing a load.
	 */
	public static void RM_Load(int resourceID)
	{
		if((RM_Resource_Status[resourceID] & RM_RESOURCESTATUS_ENABLED_MASK) == 0)
		{
			RM_Resource_Status[resourceID] |= RM_RESOURCESTATUS_ENABLED_MASK;
			RM_ResourceToLoad++;
			int iArchive = RM_FindArchive(resourceID);

			if((RM_Resource_Status[resourceID] & RM_RESOURCESTATUS_LOADED_MASK) == 0)
			{
				RM_Archive_Information[iArchive + 25]++;
			}
			else
			{
				RM_Archive_Information[iArchive + 50]--;
			}

			if(RM_Manager_Status == RM_MANAGER_STATUS_READY)
			{
				RM_Manager_Status = RM_MANAGER_STATUS_NEERDSYNCH;
			}
		}
	}

	
	
	/**
	 * Mirror of RM_Load. Freeing a resource whose load is still pending only cancels that load.
	 */
	public static void RM_Free(int resourceID)
	{
		if((RM_Resource_Status[resourceID] & RM_RESOURCESTATUS_ENABLED_MASK) != 0)
		{
			RM_Resource_Status[resourceID] &= (~RM_RESOURCESTATUS_ENABLED_MASK);
			RM_ResourceToFree++;

			int iArchive=RM_FindArchive(resourceID);

			if((RM_Resource_Status[resourceID] & RM_RESOURCESTATUS_LOADED_MASK) != 0)
			{
				RM_Archive_Information[iArchive + 50]++;
			}
			else
			{
				RM_Archive_Information[iArchive + 25]--;
			}

			if(RM_Manager_Status == RM_MANAGER_STATUS_READY)
			{
				RM_Manager_Status = RM_MANAGER_STATUS_NEERDSYNCH;
			}
		}
	}

	
	
	// iTime is the maximum time that the Load function will spend to complete resource loading (-1 means no limit)
	// it returns -1 if nothing had to be synchronized, otherwise the number of resources loaded by this call
	public static int RM_Synchronize(int iTimeSlice)
	{
		// Returns -1 when READY. Otherwise it returns the number of resources loaded by this call,
		// which may be 0.
		int iReturnStatus = 0;
		if(RM_Manager_Status == RM_MANAGER_STATUS_READY)		// no resource needs to be loaded nor deleted
		{
			RM_Current_Open_Archive_Index = 0;
			RM_Current_Resource_ID = 0;
			RM_Current_Resource_Count_Remaining = 0;
			try
			{
				if(Archive_InputStream != null)
				{
					Archive_InputStream.close();
					Archive_InputStream = null;
					System.gc();
				}
			}catch (Exception sex) { }
			return -1;
		}

		RM_Manager_Status = RM_MANAGER_STATUS_SYNCING;					// Free Phase

		// free all elements
		if(RM_ResourceToFree > 0)		// if there are some resources to free
		{
			// Walks the IDs archive by archive. Archives with no pending frees are skipped whole
			// by adding their size.
			int iFirst_ID = 0;
			for(int i = 0; i < 25; i++)
			{
				int iNum = RM_Archive_Information[i];

				while(RM_Archive_Information[i+50] > 0)
				{
					// Frees only entries that are loaded and no longer enabled, so resources
					// re-requested since RM_Free stay.
					if((RM_Resource_Status[iFirst_ID] & (RM_RESOURCESTATUS_ENABLED_MASK+RM_RESOURCESTATUS_LOADED_MASK)) == RM_RESOURCESTATUS_LOADED_MASK)
					{
						// Update global informations
						RM_ResourceToFree--;
						RM_Resource[iFirst_ID]=null;

						// Update individual informations
						RM_Resource_Status[iFirst_ID] &= (~RM_RESOURCESTATUS_LOADED_MASK);

						// Update Archive informations
						RM_Archive_Information[i+50]--;
					}

					iFirst_ID++;
					iNum--;
				}
				// iNum is what is left of this archive's IDs, so this lands on the first ID of the
				// next archive.
				iFirst_ID += iNum;
			}
			System.gc();
		}


		RM_Manager_Status = RM_MANAGER_STATUS_SYNCING_LOAD;						// Load phase

		// Total Data initialization
		int CurrentTime=0;
		int iDataLength=0;
		// A sync cut short by its time slice resumes from the saved archive, ID and remaining
		// count.
		int iStartResource_ID = RM_Current_Resource_ID;
		long lStartTime = System.currentTimeMillis();

		for(int iArchiveCurrent = RM_Current_Open_Archive_Index; iArchiveCurrent < 25; iArchiveCurrent++)		// iArchiveCurrent = Archive Number
		{

			// Initialize data
			int iResourcesInArchive;
			// Resume inside an archive only if the same archive's stream is still open; otherwise
			// start at its first entry.
			if((RM_Current_Open_Archive_Index == iArchiveCurrent) && (Archive_InputStream != null))
			{
				iResourcesInArchive = RM_Current_Resource_Count_Remaining;
			}
			else
			{
				iResourcesInArchive = RM_Archive_Information[iArchiveCurrent];
				RM_Current_Resource_Count_Remaining = iResourcesInArchive;
			}



			if(RM_Archive_Information[iArchiveCurrent + 25] > 0)		// if there are some resources to load
			{
				try
				{
					if((RM_Current_Open_Archive_Index != iArchiveCurrent) || (Archive_InputStream == null))
					{
						// Each archive is a root resource file named by its index, for example
						// "/3".
						Archive_InputStream = new DataInputStream(((new Object()).getClass()).getResourceAsStream("/"+iArchiveCurrent)); 				// I have to catch the data file for resource
						RM_Current_Open_Archive_Index = iArchiveCurrent;
					}

					while(RM_Archive_Information[iArchiveCurrent + 25] > 0)
					{							// If there are still resource to load
						// Every entry starts with its byte length, so unwanted entries can be
						// skipped whole.
						iDataLength = RM_ProgressiveInteger_Read(Archive_InputStream);
						if((RM_Resource_Status[iStartResource_ID] & (RM_RESOURCESTATUS_ENABLED_MASK+RM_RESOURCESTATUS_LOADED_MASK)) == RM_RESOURCESTATUS_ENABLED_MASK)
						{			// but you load only the ENABLED ones
							// Update global informations
							iReturnStatus++;
							RM_ResourceToLoad--;

							// The length includes the type byte read next.
							iDataLength--;
							int iType = (int)Archive_InputStream.readUnsignedByte();
							switch(iType)
							{
							// String table: a count, then for each string a length and its
							// ISO8859_1 bytes.
							case 3:	
								String[] AString = new String[RM_ProgressiveInteger_Read(Archive_InputStream)];
								for(int i_st =0; i_st < AString.length; i_st++)
								{
									byte[] app = new byte[RM_ProgressiveInteger_Read(Archive_InputStream)];

									Archive_InputStream.read(app); 
									try
									{
										AString[i_st]=new String(app, "ISO8859_1");
									}catch (Exception sex) { }

									app=null;
								}
								RM_Resource[iStartResource_ID] = AString;
								AString=null;
								break;
							// Encoded image data, decoded by Image.createImage.
							case 4:			
								byte[] app = new byte[iDataLength];

								Archive_InputStream.read(app); 
								RM_Resource[iStartResource_ID] = Image.createImage(app, 0, iDataLength);

								app=null;
								break;
							// Any other type is kept as the raw byte array.
							default:			
								app = new byte[iDataLength];

								Archive_InputStream.read(app); 
								RM_Resource[iStartResource_ID] = app;

								app=null;
								break;
							}

							// Update individual informations
							RM_Resource_Status[iStartResource_ID] |= 6;

							// Update Archive informations
							RM_Archive_Information[iArchiveCurrent + 25]--;

							System.gc();
							Thread.yield();	// Loosing CPU

							long lEndLoadTime = System.currentTimeMillis();

							// With no limit (-1) the elapsed time stays 0, so the slice check
							// below never fires.
							CurrentTime = iTimeSlice==-1?0:(int)(lEndLoadTime - lStartTime);		// To track time

							// Saves the position after the entry just loaded, so the next call
							// starts at the following one.
							if(iTimeSlice != -1 && CurrentTime >= iTimeSlice)
							{
								iStartResource_ID++;
								RM_Current_Resource_ID = iStartResource_ID;
								iResourcesInArchive--;
								RM_Current_Resource_Count_Remaining = iResourcesInArchive;

								if(RM_Current_Resource_Count_Remaining == 0)		// increase n archive top
								{
									if(RM_ResourceToLoad == 0)
									{
										// There is nothing else to load
										RM_Manager_Status = RM_MANAGER_STATUS_READY;
										RM_Current_Open_Archive_Index = 0;
										RM_Current_Resource_ID = 0;
										RM_Current_Resource_Count_Remaining = 0;

										try
										{
											if(Archive_InputStream != null)
											{
												Archive_InputStream.close();
												Archive_InputStream = null;
												System.gc();
											}
										}catch (Exception sex) { }
										return iReturnStatus;
									}
									else
									{
										RM_Current_Open_Archive_Index++;
										RM_Current_Resource_ID++;
										RM_Current_Resource_Count_Remaining = 0;
										try
										{
											if(Archive_InputStream != null)
											{
												Archive_InputStream.close();
												Archive_InputStream = null;
												System.gc();
											}
										}catch (Exception sex) { }
										RM_Manager_Status = RM_MANAGER_STATUS_NEERDSYNCH;
										RM_Current_Open_Archive_Index = 0;
										RM_Current_Resource_ID = 0;
										RM_Current_Resource_Count_Remaining = 0;
										return iReturnStatus;
									}
								}

								// Leaving NEERDSYNCH makes the next call run again instead of
								// returning -1.
								RM_Manager_Status = RM_MANAGER_STATUS_NEERDSYNCH;
								return iReturnStatus;
							}
						}
						else
						{
							// Skips payloads that are not pending, including ones already loaded.
							Archive_InputStream.skip(iDataLength);
						}
						iStartResource_ID++;
						iResourcesInArchive--;
						RM_Current_Resource_Count_Remaining = iResourcesInArchive;
					}

					// Archive is finished
					Archive_InputStream.close();
					Archive_InputStream = null;
					System.gc();
				}catch (Exception sex) {}
			}

			// If nothing was read from this archive, this advances past all its IDs to the next
			// archive's first one.
			iStartResource_ID += iResourcesInArchive;
			RM_Current_Resource_ID = iStartResource_ID;
			RM_Current_Resource_Count_Remaining = iResourcesInArchive;
		}

		RM_Manager_Status = RM_MANAGER_STATUS_READY;

		RM_Current_Open_Archive_Index = 0;
		RM_Current_Resource_ID = 0;
		RM_Current_Resource_Count_Remaining = 0;
		try
		{
			if(Archive_InputStream != null)
			{
				Archive_InputStream.close();
				Archive_InputStream = null;
				System.gc();
			}
		}catch (Exception sex) { }
		return iReturnStatus;
	}

	
	
	/***********************************************
	 *                                             *
	 * SOUNDS MANAGEMENT (MIDI, WAV, AMR)          *
	 *                                             *
	 ***********************************************/

	private static int SoundGetSoundID(int iMelodyID)
	{
		// Maps melody index 0-14 to a resource ID. Melodies 11 and 12 share resource 190. Any
		// other index gives -1.
		switch(iMelodyID)
		{
			case 0: return 179;
			case 1: return 178;
			case 2: return 180;
			case 3: return 177;
			case 4: return 176;
			case 5: return 188;
			case 6: return 191;
			case 7: return 182;
			case 8: return 189;
			case 9: return 183;
			case 10: return 185;
			case 11: return 190;
			case 12: return 190;
			case 13: return 184;
			case 14: return 181;
		}
		
		return -1;
	}

	
	
	/**
	 * Indexed by melody number, so its length must match SOUND_SIZE and the 15 melody indexes.
	 */
	private static Player[] m_SoundPlayer = new Player[15];
	private static final int SOUND_SIZE = 15;
	private static int m_nbSoundCreated;

	private static boolean m_bSoundPlaying = false;
	private static int m_iCurrentSound = -1;

	public static final String[] soundFormat = {
		"audio/midi",
		"audio/x-wav",
		"audio/amr"
	};

	public static final String[] soundHeader = {
		"MThd",
		"RIFF",
		"#!AMR"	
	};

	private static void SoundInit()
	{
		//Stop sound
		m_bSoundPlaying = false;

		m_nbSoundCreated = 0;
		m_iCurrentSound = -1;

		for(int i=0; i<SOUND_SIZE; i++)
		{
			if(m_SoundPlayer[i] != null)
			{
				m_SoundPlayer[i].close();
				m_SoundPlayer[i] = null;
			}
		}

		System.gc();
	}

	
	
	// Returns the index in soundFormat matching the data header, or -1 if unknown
	public static int GetSoundFormat(byte[] data, int offset, int length)
	{
		int iStart = offset;
		for(int iFormat = 0; iFormat < soundHeader.length; iFormat++)
		{
			// Compares the leading bytes with each magic string, then rewinds offset before trying
			// the next format.
			if((char)data[offset++] == soundHeader[iFormat].charAt(0))
			{
				int iHeaderLength = soundHeader[iFormat].length();
				boolean bMatch = true;
				for(int c = 1; c < iHeaderLength; c++)
				{
					if(soundHeader[iFormat].charAt(c) != (char)data[offset++])
					{
						bMatch = false;
						break;
					}
				}
				if(bMatch)
				{
					return iFormat;
				}
			}
			offset = iStart;
		}
		return -1;
	}

	
	
	/**
	 * strMime is not used; the MIME type comes from the data's header. Returns null for an unknown
	 * header or if player creation throws.
	 */
	private static Player CreateSound(int iResourceID, String strMime)
	{
		Player player = null;
		RM_Load(iResourceID);
		// With no time limit the sync finishes in one call, so the data is in the table on the
		// next line.
		RM_Synchronize(-1);
		byte[] data = RM_GetResource_Array_Byte(iResourceID);
		// The byte array stays reachable through data after the table slot is cleared by the sync
		// below.
		RM_Free(iResourceID);
		RM_Synchronize(-1);
		try
		{
			if(data != null)
			{
				int iFormat = GetSoundFormat(data, 0, data.length);
				if(iFormat != -1)
				{
					String strType = soundFormat[iFormat];
					player = Manager.createPlayer(new ByteArrayInputStream(data), strType);
				}
			}
		}catch (Exception e) { }
		data = null;
		return player;
	}

	
	
	private static void SoundPreLoad(int iSound)
	{
		int iResourceID = SoundGetSoundID(iSound);
		if(iResourceID == -1)
		{
			return;
		}
		if(m_SoundPlayer[iSound] != null)
		{
			return;
		}
		try
		{
			// only one player is kept at a time: release the others first
			if(m_nbSoundCreated >= 1)
			{
				// Only one player is kept at a time; earlier ones are closed first.
				for(int i=0; i<SOUND_SIZE; i++)
				{
					if(m_SoundPlayer[i] != null)
					{
						m_SoundPlayer[i].close();
						m_SoundPlayer[i] = null;
						m_nbSoundCreated--;
						if(m_nbSoundCreated < 1)
						{
							break;
						}
					}
				}
			}
			System.gc();
			// If CreateSound returns null, realize throws, the catch swallows it and the count is
			// not raised.
			m_SoundPlayer[iSound] = CreateSound(iResourceID, "audio/midi");
			m_SoundPlayer[iSound].realize();
			m_SoundPlayer[iSound].prefetch();
			m_nbSoundCreated++;
		}catch (Exception e) { }
	}

	
	
	public static void Sound_CreateAllSounds()
	{
		// The loop runs once, for i = 14 only.
		for(int i=14; i>13; i--)
		{
			SoundPreLoad(i);
		}
		m_nbSoundCreated = 1;
	}
	
	
	
	static int m_transition_source_state, m_transition_type, m_transition_state;
	static boolean m_transition_popAllAndSwitchState;
	final int TRANSITION_STATE_INVALID;
	final int TRANSITION_STATE_START;
	final int TRANSITION_STATE_COMPLETE;
	final int TRANSITION_TYPE_INVALID;
	final int TRANSITION_TYPE_LOADING;
	
	
	
	final int TRANSITION_TYPE_LOADING2;
	final int TRANSITION_TYPE_LOADING3;
	final int TRANSITION_TYPE_LOADING4;
	final int TRANSITION_TYPE_LOADING5;
	static int[] m_pProfile = new int[8];
	static int m_iStartingCash;
	static StringBuffer[] m_pProfileStr = new StringBuffer[1];
	/**
	 * Creates the single profile buffer with an initial capacity of 5 chars.
	 */
	static
	{
		for(int i=0;i<1;i++)
		{
			m_pProfileStr[i] = new StringBuffer(5);
		}
	}
	static boolean m_in_simulation;
	static String[] m_pSoftKeys = new String[4];

	static int s_iDialogQueueTail;

	static int s_iDialogQueueHead;

	static int s_iDialogCurrent;

	static String[] s_pDialogQueue_String = new String[4];

	static int[] s_pDialogQueue_Type = new int[4];

	static boolean s_bIsMenuState;
	static AnimatedObjectData[] m_pBallsAnimationDataTemp = new AnimatedObjectData[16];
	static long m_lTimer;
	int m_nJukeboxState;
	AnimatedObject[] m_pJukeboxText;
	static int minTmpY = 298;
	static int maxTmpY = 0;
	static int[] s_pMenuVisibles = new int[4];

	static boolean s_bIsAccessChallenge;
	static int[] SM_Game_state = new int[8];
	static int SM_Game_depth;
	static Graphics3D m_Graphics3d;
	static Background s_background;
	static Background s_backgroundNoColorClear;
	static World s_worldTable;
	static Mesh s_meshTableSurface;
	static World world;

	static World[] s_characters = new World[4];
	static World s_currentCharacterMesh;
	static boolean s_currentCharacterMeshAvailable;
	static final String[] kPlayerTextures = {
		"/deputy_texture.png",
		"/allison_texture.png",
		"/elisa_texture.png",
		"/richblck_texture.png"		};
	static final int[] kPlayerMeshIDs = {
		81,
		87,
		175,
		163
	};
	static CompositingMode s_commonCompositingMode;
	static Mesh s_meshCue;
	static Transform s_cueTransform;
	static Camera[] s_cameras;
	static Camera s_versusCamera;
	static Camera s_oldCamera;
	static Transform m_cameraTransform;
	static Transform s_projectionTransform;
	static Transform s_tempTransform;
	static float[] s_scaleBias;
	static float[] s_bias;
	static CPool3DBallGroup s_ballGroup;
	static float s_cueCameraAngle;
	static float s_cueCameraOffset;
	static float[] s_vector = new float[4];
	static boolean s_topCamera;
	static int s_animTime;
	static int s_currentGhostBallHighlight;
	static boolean s_data3DLoaded = false;
	static boolean s_updateAccelerationBuffer;
	static boolean s_renderAccelerationBuffer;
	final static String[] kRoom_Filesnames = {
		"/alabama_high.m3g",
		"/talahassee_high.m3g",
		"/sanantonio_high.m3g",
		"/lasvegas_high.m3g"		
	};

	/**
	 * Only the first room lists background layer IDs; the others are empty.
	 */
	final static short[][] kRoom_BackgroundLayerIDs = {
		{ 166, 171 },
		{  },
		{ },
		{ }
	};

	static int s_aspectCanvasWidth;
	static int s_aspectCanvasHeight;
	static Transform s_ballTransform = new Transform();
	static float kScale2Dto3DX = 5.31806f;
	static float kScale2Dto3DY = 5.068192f;
	/**
	 * 113 * 5.068192 = 572.71, plus 90 gives about 662.71.
	 */
	static float kBallsOffsetX = 90.0f + 113.0f * kScale2Dto3DY;
	/**
	 * 55 * 5.31806 = 292.49, so -106 - 292.49 gives about -398.49.
	 */
	static float kBallsOffsetY = -106.0f - 55.0f * kScale2Dto3DX;
	static int kTablePositionY=450;
	static int kBallPositionY = 465;
	static final float kCueOffsetY=kBallPositionY;
	static float kCharacterScale = 350.0f;
	static float kCueSpecialMoveOffsetY = kBallPositionY;
	static final float[] s_pocketAngles = {
		-225.0f,
		45.0f,
		180.0f,
		0.0f,
		-135.0f,
		-45.0f
	};
	static Transform m_CameraCompositeTransform=new Transform();
	static float dx=0.0f, dy=50.0f, dz=-200.0f, rangle=-45.0f, rx=1.0f;
	static float kCueCenterOffset = 220.0f;
	static float s_characterCameraAngle;
	static int[] s_aiIngameRegionID = {100, 200, 300, 400, 500};
	static boolean s_bUpdateIngameRegion = false;
	static int s_iIngameKeyTouch = 0;
	static boolean s_bIsTouchDirectionKey;
	static int cue_counter = 0;
	static float[] characterPos = {250, -400, -3000};
	/**
	 * Unit quad corners in counter-clockwise order: (-1,-1), (1,-1), (1,1), (-1,1).
	 */
	static final short[] vertices = {
		-1, -1, 0, 
		1, -1, 0, 
		1, 1, 0,
		-1, 1, 0
	}; 
	static final short[] vertices4D = {
		-1, -1, 0, 1, 
		1, -1, 0, 1, 
		1, 1, 0, 1,
		-1, 1, 0, 1
	}; 
	/**
	 * V is flipped so image row 0 maps to the quad's top edge at y = 1.
	 */
	static final short[] uv = {
		0, 1, 
		1, 1, 
		1, 0,
		0, 0 
	}; 
	/**
	 * Strip order 0,1,3,2 splits the quad into triangles (0,1,3) and (1,3,2).
	 */
	static final int[] indices = {
		0, 1, 3, 2 
	}; 
	static float[] ghostBallPos;
	static int[] ghostBallColor;
	static int[] ghostBallAlpha;  
	static int[] ghostBallRadius;
	static Transform s_ghostBallTransform;
	static int m_nGhostBallCount;

	static VertexBuffer m_pVB;
	static VertexArray m_pVA;
	static TriangleStripArray m_pTSA;
	static short[] pData;

	static float[] vtemp;
	static Appearance app;

	static VertexBuffer m_vbRectangle;
	static TriangleStripArray m_tsaRectangle;
	static Appearance appRectangle;
	static int iBackBufferStartPosX;
	static boolean g_bIgnoreLimitFramerate;
	boolean m_bAlive;
	boolean m_bInit;
	static boolean m_bIsGamePaused;
	static boolean m_bWasGamePaused;
	static boolean bSoundOn = true;
	static boolean bMusicOn = true;
	static boolean bControlSet1 = true;
	
	
	static Image g_imgAccelerationBuffer;
	static Graphics g_graAccelerationBuffer;

	static Graphics g_graBackBuffer;
	static Graphics s_graFrontBuffer;

	static boolean m_bForceMusicReplay = false;
	static long m_lMusicStartTimer = 0;
	public static String err = "*";


	volatile boolean m_bPainting;

	static long m_lTimeCurrent = System.currentTimeMillis();		/// Stores the current time (as read from System.currentTimeMillis()
	long m_lTimeLast;
	
	
	static int m_iTimeDiff;
	static int m_iTimeTick;


	static boolean s_bIsWaitForInterrupt = true;

	static boolean m_resetKeypadQueue = true;

	Font debug_font;
	static boolean cheat_bUnlocked;
	static boolean cheat_bActive;
	static int cheat_iKeySequence;
	
	
	static Random _rand;
	
	public static int m_iPressedButton;
	public static int m_iReleasedButton;
	public static int m_iOnOverButton;
	public static int m_iClickedButton;
	static boolean initialized;

	static int[] s_pClip = new int[4];
	
	static int s_iKeyPressedStep=0;

	static int[] s_pMenuButtonsPos;
	static int s_iMenuButtonLength;

	public static int lastState = 0;

}//class
