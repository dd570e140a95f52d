// Where and when a body first touches another in a step: time in 1/65536 of the step.
public final class Impact {

    public long time = 65536L;
    public long[] offset = new long[3];
    public long[] normal = new long[3];
}
