/*
 * Three public static integer constants for use by other classes.
 */
package app.install;

// Mipmap resource ids.
public abstract class MipmapIds {
    public static int mipmapId01 = 2131558411;
    public static int mipmapId02 = 2131558414;
    public static int mipmapId03 = 2131558416;
}
