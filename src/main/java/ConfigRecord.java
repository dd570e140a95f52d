/**
 * Loads one record of table 5 from GameScreen2.music into fixed-point fields. Entries 1, 2, 5, 6
 * and 11 become value × 65536 / 100, and entries 3 and 4 become value × 65536. Entries 12 and 13
 * become true when nonzero. Example: a raw 50 gives 32768 for the first group and 3276800 for the
 * offsets.
 */
public final class ConfigRecord
{
	public long accelX, accelY;
	public long offsetX, offsetY;
	public long limitX, limitY;
	public long friction;
	public boolean flipX, flipY;

	public final void load(int modeIndex)
	{
		int tableIndex = 5;
		int table = GameScreen2.music.getValue(tableIndex);
		int recordAddr = DataTree.read(table, modeIndex);
		accelX = ((long) (DataTree.sign(DataTree.read(recordAddr, 1)) << 16) << 16) / 6553600L;
		accelY = ((long) (DataTree.sign(DataTree.read(recordAddr, 2)) << 16) << 16) / 6553600L;
		offsetX = (long) (DataTree.sign(DataTree.read(recordAddr, 3)) << 16);
		offsetY = (long) (DataTree.sign(DataTree.read(recordAddr, 4)) << 16);
		limitX = ((long) (DataTree.sign(DataTree.read(recordAddr, 5)) << 16) << 16) / 6553600L;
		limitY = ((long) (DataTree.sign(DataTree.read(recordAddr, 6)) << 16) << 16) / 6553600L;
		friction = ((long) (DataTree.sign(DataTree.read(recordAddr, 11)) << 16) << 16) / 6553600L;
		flipX = (DataTree.sign(DataTree.read(recordAddr, 12)) != 0);
		flipY = (DataTree.sign(DataTree.read(recordAddr, 13)) != 0);
	}
}
