// Stand-in for the JSR-184 3D API (javax.microedition.m3g): keeps state, renders nothing.
package javax.microedition.m3g;

public class Material extends Object3D {
}
