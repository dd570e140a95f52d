// One step of a tutorial or challenge sequence. commandA is the text shown on success and
// commandB its modal flag as 0/1 (successModal as a boolean); failCommandA/failCommandB and
// failModal are the same for the failure message. begin() runs each tick and returns true when
// the step is done then; isSatisfied() is asked when the shot is over.
public class Command2 {
    public int type;
    public int commandA = -1;
    public int commandB;
    public int failCommandA = -1;
    public int failCommandB;
    public boolean successModal;
    public boolean failModal;
    public boolean failShown;
    public boolean finished;

    public Command2(int type) {
        this.type = type;
    }

    public final void setMessage(int textId, boolean modal) {
        commandA = textId;
        commandB = modal ? 1 : 0;
        successModal = modal;
    }

    public final void setAltMessage(int textId, boolean modal) {
        failCommandA = textId;
        failCommandB = modal ? 1 : 0;
        failModal = modal;
    }

    public boolean begin() {
        return true;
    }

    public boolean isSatisfied() {
        return true;
    }

    public final boolean completesOnTick() {
        return begin();
    }

    public final boolean completesOnFinish() {
        return isSatisfied();
    }
}
