/*
 * Empty class with no members; it declares only the type name.
 */
package privilin.com.peipei.ui.video;

public class VideoTestFragment {}
