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
		int table = Engine.music.get(tableIndex);
		int recordAddr = BitReader.read(table, modeIndex);
		accelX = ((long) (BitReader.sign(BitReader.read(recordAddr, 1)) << 16) << 16) / 6553600L;
		accelY = ((long) (BitReader.sign(BitReader.read(recordAddr, 2)) << 16) << 16) / 6553600L;
		offsetX = (long) (BitReader.sign(BitReader.read(recordAddr, 3)) << 16);
		offsetY = (long) (BitReader.sign(BitReader.read(recordAddr, 4)) << 16);
		limitX = ((long) (BitReader.sign(BitReader.read(recordAddr, 5)) << 16) << 16) / 6553600L;
		limitY = ((long) (BitReader.sign(BitReader.read(recordAddr, 6)) << 16) << 16) / 6553600L;
		friction = ((long) (BitReader.sign(BitReader.read(recordAddr, 11)) << 16) << 16) / 6553600L;
		flipX = (BitReader.sign(BitReader.read(recordAddr, 12)) != 0);
		flipY = (BitReader.sign(BitReader.read(recordAddr, 13)) != 0);
	}
}
