/**
 * One timed tutorial hint: the text shown when its time in the Timeline is reached.
 */
public final class HintEvent {

    public int textId;
}
