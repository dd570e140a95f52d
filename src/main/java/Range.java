// A run of entries: the first index and how many follow.
public final class Range {
    public int first;
    public int count;

    public Range(int first, int count) {
        this.first = first;
        this.count = count;
    }
}
