/**
 * A vehicle slot and its bearing from the player.
 */
public final class Waypoint {
    private int slot;
    public long distance;

    public Waypoint(Object navigator, int slot, long distance) {
        this.slot = slot;
        this.distance = distance;
    }

    public final VehicleBody getVehicle() {
        return GameScreen2.scene.getBody(slot);
    }
}
