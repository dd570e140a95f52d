// Packs a physics event into the six-int record the turn keeps:
// {kind, index, other kind, other index, event type, time}.
public final class Packets {

    public static void write(int[] record, int kind, int index, int otherKind, int otherIndex, int type, int time) {
        record[0] = kind;
        record[1] = index;
        record[2] = otherKind;
        record[3] = otherIndex;
        record[4] = type;
        record[5] = time;
    }
}
