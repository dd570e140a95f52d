/**
 * Records per-frame snapshots of each body's position, settled bit and phase into flat arrays, and
 * plays them back onto the scene. captureFrame increments frameLimit, writes one entry per body
 * starting at frameLimit × body count, and appends each entry's offset to frameRefs. seekFrame
 * reads frameRefs from frameIndex × body count, moves each body to its stored position, derives a
 * rolling rotation from the step and swaps states. An entry tagged with a lastRender record picks
 * a sound on playback, and the RecordBuffers hold whole-scene snapshots saved by fillBuffer and
 * restored by copyBuffer.
 */
public final class TrackState
{
	/**
	 * frameIndex is the playback position; seekFrame acts only below frameLimit.
	 */
	public int frameIndex;
	public int frameLimit;
	/**
	 * Entry offsets in capture order, indexed by frame × body count.
	 */
	public short[] frameRefs;
	public int indexC;
	/**
	 * indexD is the next lastRender record to attach, indexE its body and indexF its frame; -1
	 * means none.
	 */
	public int indexD;
	public int indexE;
	public int indexF;
	public RecordBuffer cursorA;
	public RecordBuffer cursorB;
	public RecordBuffer cursorC;
	public TurnState lastRender;
	public int lastIndexG;
	public int lastIndexH;
	public short[] posX;
	public short[] posY;
	public short[] posZ;
	public short[] sourceSlot;
	public byte[] frameFlags;
	public byte[] bits;
	// the tutorial hints timed against this playback
	public Timeline timeline = new Timeline();

	public TrackState()
	{}

	public TrackState(FrameManager manager)
	{
		this.lastRender = new TurnState();
		this.lastIndexH = -1;
		this.lastIndexG = -1;
		// Every array holds 2400 entries. With 16 bodies at most 149 captures fit, since capture
		// 149 uses offsets 2384 to 2399.
		this.frameRefs = new short[2400];
		this.indexC = 0;
		this.posX = new short[2400];
		this.posY = new short[2400];
		this.posZ = new short[2400];
		this.sourceSlot = new short[2400];
		this.frameFlags = new byte[2400];
		this.bits = new byte[2400];
		this.cursorA = new RecordBuffer();
		this.cursorB = new RecordBuffer();
		this.cursorC = new RecordBuffer();
		this.cursorA.allocate(4096);
		this.cursorB.allocate(4096);
		this.cursorC.allocate(16);

	}

	/**
	 * Saves the scene into cursorA; syncBackward restores it. cursorB is used the same way by
	 * syncCursorA and syncCursorB.
	 */
	public final void syncForward()
	{
		fillBuffer(this.cursorA);

	}

	public final void syncBackward()
	{
		copyBuffer(this.cursorA);

	}

	public final void syncCursorB()
	{
		copyBuffer(this.cursorB);
	}

	public final void syncCursorA()
	{
		fillBuffer(this.cursorB);
	}

	public final void clearCursorC()
	{
		this.cursorC.clear();

	}

	public final void resetCursorC()
	{
		// Unlike clearCursorC, this only zeroes the size.
		this.cursorC.size = 0;

	}

	public final void stopPlayback()
	{
		if (this.indexC > 0)
		{
			this.indexC = 0;
			this.frameIndex = 0;
			this.frameLimit = 0;
			this.indexD = 0;
			this.indexE = -1;
			this.indexF = 0;
		}
	}

	public final void resetIndices()
	{
		this.frameIndex = 0;
		this.indexD = 0;
		this.indexE = -1;
		this.indexF = 0;
	}

	/**
	 * Applies the current frame and then moves one frame on.
	 */
	public final int nextFrame()
	{
		this.frameIndex = seekFrame(this.frameIndex);
		return ++this.frameIndex;
	}

	public final int seekFrame(int index)
	{
		this.frameIndex = index;
		if (this.frameIndex < this.frameLimit)
		{
			Vector3 pos = new Vector3();
			int lastRotation = FrameManager.getFrameCount();
			Quaternion rotation = null;
			int recordPos = this.frameIndex * lastRotation;

			int lastSlot;
			for (lastSlot = 0; lastSlot < lastRotation; ++lastSlot)
			{
				short recordIndex = this.frameRefs[recordPos];
				VehicleBody vehicle = GameScreen2.scene.getBody(lastSlot);
				vehicle.setPaused(false);
				short soundSlot = this.sourceSlot[recordIndex];
				// Stored shorts are shifted left 16 when they are restored.
				pos.x = this.posX[recordIndex] << 16;
				pos.y = this.posY[recordIndex] << 16;
				pos.z = this.posZ[recordIndex] << 16;
				vehicle.ready = (this.bits[recordIndex] & 8) != 0;
				vehicle.phase = this.frameFlags[recordIndex];
				vehicle.otherState().setPosition(pos);
				// The step is the stored position minus the current one, and its length is kept in
				// timestamp.
				vehicle.otherState().setVelocity(Vector3.sub(pos, vehicle.currentState().position()));
				vehicle.otherState().timestamp = vehicle.otherState().getVelocity().length();
				rotation = new Quaternion();
				if (vehicle.otherState().timestamp != 0L)
				{
					// Example: a step length of 10 gives 10 × 1024 × 113 / 40 / 355 = 81 as the
					// angle argument.
					rotation = Quaternion.fromAxisAngle(Vector3.cross(vehicle.otherState().getVelocity(), new Vector3(0, 1, 0)), (int)(vehicle.otherState().timestamp >> 16) * 1024 * 113 / 40 / 355);
				}
				else
				{
					rotation.setIdentity();
				}

				Quaternion combined = vehicle.currentState().orientation.multiply(rotation);
				combined.normalize();
				vehicle.otherState().setRotation(combined);
				// After the swap, the stored state is current and the previous one is the other
				// state.
				vehicle.swapStates();
				++recordPos;
				// A body whose y has just reached 0 from a non-zero value also plays the final
				// track.
				if (vehicle.currentState().position().y == 0L && vehicle.otherState().position().y != 0L && soundSlot != -1)
				{
					applySound(this.lastRender.getRecord(soundSlot), vehicle.currentState().timestamp, true);
				}

				if (soundSlot != -1)
				{
					applySound(this.lastRender.getRecord(soundSlot), vehicle.currentState().timestamp, false);
				}
			}
		}

		return this.frameIndex;
	}

	public final void captureFrame()
	{
		++this.frameLimit;
		int vehicleCount = FrameManager.getFrameCount();
		// Example: with 16 bodies the first capture sets frameLimit to 1 and writes offsets 16 to
		// 31.
		int dataOffset = this.frameLimit * vehicleCount;
		int slot;
		if ((slot = this.lastRender.recordCount) > 0 && this.indexD < slot)
		{
			// Field 5 of the record is its frame and field 1 its body.
			this.indexF = this.lastRender.getRecord(this.indexD)[5];
			this.indexE = this.lastRender.getRecord(this.indexD)[1];
		}

		for (int vehicleIndex = 0; vehicleIndex < vehicleCount; ++vehicleIndex)
		{
			VehicleBody vehicle = GameScreen2.scene.getBody(vehicleIndex);
			Point2 pos = vehicle.currentState().position().toPoint();
			int phase = vehicle.phase;
			byte fl;
			if (vehicle.isSettledState())
			{
				fl = 8;
			}
			else
			{
				fl = 0;
			}

			this.posX[dataOffset] = (short)pos.x;
			this.posY[dataOffset] = (short)pos.y;
			this.posZ[dataOffset] = (short)pos.z;
			this.bits[dataOffset] = (byte)fl;
			this.frameFlags[dataOffset] = (byte)phase;
			// A matching entry takes the record and moves indexD on to the next one.
			if (this.indexE == vehicleIndex && this.indexF == this.frameLimit)
			{
				this.sourceSlot[dataOffset] = (short)this.indexD;
				++this.indexD;
			}
			else
			{
				this.sourceSlot[dataOffset] = -1;
			}

			this.frameRefs[this.indexC] = (short)dataOffset;
			++this.indexC;
			++dataOffset;
		}

	}

	private static void applySound(int[] sound, long dt, boolean isEndFrame)
	{
		if (isEndFrame)
		{
			SoundPlayer.getInstance().playFinal();
		}
		else
		{
			int dispatchState;
			// Field 4 chooses the track: 0 plays pending or default depending on
			// GameController.isUnlocked, 2 plays high, 1 plays mid, and other values play nothing.
			if ((dispatchState = sound[4]) == 0)
			{
				if (GameController.isUnlocked())
				{
					SoundPlayer.getInstance().playPendingOne();
				}
				else
				{
					SoundPlayer.getInstance().playDefault();
				}
			}
			else if (dispatchState == 2)
			{
				SoundPlayer.getInstance().playHighTrack();
			}
			else if (dispatchState == 1)
			{
				SoundPlayer.getInstance().playMidTrack();
			}
		}

	}

	private static void fillBuffer(RecordBuffer buffer)
	{
		// Each body writes into the buffer in index order.
		buffer.clear();
		int vehicleCount = FrameManager.getFrameCount();

		for (int vehicleIndex = 0; vehicleIndex < vehicleCount; ++vehicleIndex)
		{
			GameScreen2.scene.getBody(vehicleIndex).validateSnapshot(buffer);
		}

	}

	private static void copyBuffer(RecordBuffer buffer)
	{
		// Restores the bodies in the order fillBuffer wrote them, then puts back each body's
		// orientation from before the restore on both states.
		buffer.size = 0;
		int vehicleCount = FrameManager.getFrameCount();

		for (int vehicleIndex = 0; vehicleIndex < vehicleCount; ++vehicleIndex)
		{
			Quaternion orientation = GameScreen2.scene.getBody(vehicleIndex).currentState().orientation;
			GameScreen2.scene.getBody(vehicleIndex).restoreSnapshot(buffer);
			GameScreen2.scene.getBody(vehicleIndex).currentState().setRotation(orientation);
			GameScreen2.scene.getBody(vehicleIndex).otherState().setRotation(orientation);
		}

	}
}
