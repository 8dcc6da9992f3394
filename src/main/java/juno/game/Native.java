/*
 * Static JNI entry points into the game's native library, covering setup, save data, drawing,
 * stepping, input, messages and resource loading. The static block loads that library the first
 * time the class is used.
 */
package juno.game;

public class Native{

	//複数のスレッドから使う場合はGLもdebugもsync(G.mSync)必須
	public static native void init(  int param, String version );
	public static native void release();
	public static native void initGL();
	public static native void loadFromString( String str );
	public static native String saveToString();
	public static native void draw();
	public static native void step();
	public static native String popMessage();
	public static native void resize( int w, int h );
	/**
	 * NdkGLActivity sends action 0 for down, 1 for up and 2 for move, and passes the pointer id as
	 * index.
	 */
	public static native void touch( int action, float x, float y, int index );
	public static native int debug( String msg );
	public static native void loadImageFromBinary( int id, byte ary[], int size, String name );
	public static native void loadPrefFromBinary( int id, byte ary[], int size, String name );
	public static native void addPath( String path );
	public static native String getActualFileName( String path );

	static {
		System.loadLibrary("android_ndk");
	}
}
