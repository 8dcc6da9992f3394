/*
 * EGL stand-in: no device is rebuilt here, so this EGL10 (a dynamic proxy) holds a list of configs
 * and answers eglChooseConfig by matching a request against them (sizes at least those asked,
 * renderable type bits present; the count when no array is given), eglGetConfigAttrib from them, and
 * creates contexts and window surfaces except for the configs that it was told fail. The framework's
 * EGL classes need native class inits that Robolectric lacks; libstandin_egl supplies them as no-ops.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class StandInEGL implements InvocationHandler
{
	static
	{
		System.loadLibrary( "standin_egl" );
	}

	private static final int[] KEYS = { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
		EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE, EGL10.EGL_RENDERABLE_TYPE };

	public static class Config extends EGLConfig
	{
		final int[] mValues;
		final boolean mContextFails, mSurfaceFails;

		public Config( int red, int green, int blue, int alpha, int depth, int stencil, int renderableType,
				boolean contextFails, boolean surfaceFails )
		{
			mValues = new int[] { red, green, blue, alpha, depth, stencil, renderableType };
			mContextFails = contextFails;
			mSurfaceFails = surfaceFails;
		}

		int get( int key )
		{
			for ( int i = 0; i < KEYS.length; i++ )
				if ( KEYS[i] == key )
					return mValues[i];
			return -1;
		}

		@Override
		public String toString( )
		{
			return "Config" + Arrays.toString( mValues );
		}
	}

	public final EGL10 egl;
	public final EGLDisplay display = new EGLDisplay( ) { };
	public int contextsCreated = 0;
	public int contextsDestroyed = 0;
	private final List<Config> mConfigs;

	public StandInEGL( Config... configs )
	{
		mConfigs = Arrays.asList( configs );
		egl = (EGL10) Proxy.newProxyInstance( EGL10.class.getClassLoader( ), new Class<?>[] { EGL10.class }, this );
	}

	private boolean matches( Config config, int[] request )
	{
		for ( int i = 0; request[i] != EGL10.EGL_NONE; i += 2 )
		{
			int have = config.get( request[i] );
			if ( request[i] == EGL10.EGL_RENDERABLE_TYPE ? ( have & request[i + 1] ) != request[i + 1] : have < request[i + 1] )
				return false;
		}
		return true;
	}

	@Override
	public synchronized Object invoke( Object proxy, Method method, Object[] a )
	{
		switch ( method.getName( ) )
		{
		case "eglChooseConfig":
			List<Config> found = new ArrayList<Config>( );
			for ( Config config : mConfigs )
				if ( matches( config, (int[]) a[1] ) )
					found.add( config );
			EGLConfig[] out = (EGLConfig[]) a[2];
			int count = out == null ? found.size( ) : Math.min( found.size( ), (Integer) a[3] );
			for ( int i = 0; out != null && i < count; i++ )
				out[i] = found.get( i );
			( (int[]) a[4] )[0] = count;
			return true;
		case "eglGetConfigAttrib":
			int value = ( (Config) a[1] ).get( (Integer) a[2] );
			( (int[]) a[3] )[0] = value;
			return value >= 0;
		case "eglCreateContext":
			if ( ( (Config) a[1] ).mContextFails )
				return EGL10.EGL_NO_CONTEXT;
			contextsCreated++;
			return new EGLContext( ) {
				public GL getGL( ) { return null; }
			};
		case "eglDestroyContext":
			contextsDestroyed++;
			return true;
		case "eglCreateWindowSurface":
			return ( (Config) a[1] ).mSurfaceFails ? EGL10.EGL_NO_SURFACE : new EGLSurface( ) { };
		}
		return method.getReturnType( ) == boolean.class ? (Object) true : null;
	}
}
