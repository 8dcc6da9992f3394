/*
 * Chooses the EGL framebuffer configuration for a GLSurfaceView. It asks EGL for configs that
 * match a fixed request list, then ranks them by how far their channel, depth and stencil sizes
 * lie above the minimums given to the constructor. Only configs for which a context, and
 * optionally a window surface, can really be created are kept. If the first request list yields
 * nothing, a looser one is tried. If no config meets the minimums, the first one that passes the
 * creation test is used, and G.mDisplayFormatChooserMached is cleared so the renderer can warn the
 * player.
 */
package juno.game;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MyConfigChooser implements GLSurfaceView.EGLConfigChooser {
	private static final boolean CONTEXT_TEST = true;
	private static final boolean SURFACE_TEST = true;
	/**
	 * View whose holder is used to probe window-surface creation; null skips that probe.
	 */
	private GLSurfaceView mTestSurfaceView = null;
	/**
	 * EGL constants that EGL10 does not declare, written out with their standard EGL values.
	 */
	private static final int EGL_OPENGL_ES_BIT = 1;
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	/**
	 * First request: at least RGB565 with a 1-bit stencil, renderable by OpenGL ES 1.x; EGL treats
	 * these sizes as minimums.
	 */
	private static final int[] mReqConf1 = new int[] {
		EGL10.EGL_RED_SIZE, 5,
		EGL10.EGL_GREEN_SIZE, 6,
		EGL10.EGL_BLUE_SIZE, 5,
		EGL10.EGL_STENCIL_SIZE, 1,
		EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES_BIT,
		EGL10.EGL_NONE
	};
	/**
	 * Fallback request: at least 4 bits per colour channel, with no stencil or renderable-type
	 * condition.
	 */
	private static final int[] mReqConf2 = new int[] {
		EGL10.EGL_RED_SIZE, 4,
		EGL10.EGL_GREEN_SIZE, 4,
		EGL10.EGL_BLUE_SIZE, 4,
		EGL10.EGL_NONE
	};
	/**
	 * Minimum bit counts a config must reach in the ranking step, set once by the constructor.
	 */
	protected int mR, mG, mB, mA, mDepth, mStencil;
	/**
	 * Returns defaultValue when eglGetConfigAttrib reports failure; every caller passes 0, so an
	 * unreadable size counts as zero bits.
	 */
	private static int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
		int[] val = {0};
		return egl.eglGetConfigAttrib(display, config, attribute, val) ? val[0] : defaultValue;
	}
	/**
	 * Creates and destroys an OpenGL ES 1 context for the config, then does the same with a window
	 * surface on the view's holder when a view is given. Returns false at the first creation that
	 * fails.
	 */
	private static boolean test( EGL10 egl, EGLDisplay display, EGLConfig config, GLSurfaceView view_or_null ) {

		int[] ctxattr = new int[] {
			EGL_CONTEXT_CLIENT_VERSION, 1,
			EGL10.EGL_NONE
		};
		EGLContext ctx = egl.eglCreateContext( display, config, EGL10.EGL_NO_CONTEXT, ctxattr );
		if( ctx != null && ctx != EGL10.EGL_NO_CONTEXT ) {
			egl.eglDestroyContext( display, ctx );
			Log.i("MyConfigChooser", "context creating test succeeded");

		} else {
			Log.e("MyConfigChooser", "context creating test failed");
			return false;
		}

		if( CONTEXT_TEST == false ) {
			return true;
		}

		if( view_or_null != null ) {
			if( SURFACE_TEST == false ) {
				return true;
			}
			// サーフェスを実際に生成してみないとゴミデバイスでエラーになる
			EGLSurface surf = egl.eglCreateWindowSurface( display, config, view_or_null.getHolder(), null );
			if( surf != null && surf != EGL10.EGL_NO_SURFACE ) {
			} else {
				Log.e("MyConfigChooser", "surface creating test failed");
				return false;
			}

			// The surface was only a probe; GLSurfaceView makes its real surface from the config
			// this chooser returns.
			egl.eglDestroySurface( display, surf );
			Log.i("MyConfigChooser", "surface creating test succeeded");
		}


		return true;
	}
	public MyConfigChooser(int r, int g, int b, int a, int depth, int stencil, boolean exactly, GLSurfaceView test) {
		mR = r;
		mG = g;
		mB = b;
		mA = a;
		mDepth = depth;
		mStencil = stencil;
		mTestSurfaceView = test;
	}
	/**
	 * Tries the strict request first and the loose one second, logs the winner's attributes, and
	 * throws instead of returning null when both fail.
	 */
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		EGLConfig conf = tryChooseConfig(egl, display, mReqConf1);
		if( conf != null ) {
			Log.i( "MyConfigChooser", "Config Req1" );
			new ConfigLogMaker(egl, display, conf).emit();

		} else {
			conf = tryChooseConfig(egl, display, mReqConf2);
			if( conf == null ) {
				throw new RuntimeException("MyConfigChooser: chooseConfig(2): No config: " + G.getSystemInfo() );
			}
			Log.i( "MyConfigChooser", "Config Req2" );
			new ConfigLogMaker(egl, display, conf).emit();

		}
		return conf;
	}

	/**
	 * Uses two calls: the first eglChooseConfig, with a null array, only writes the match count
	 * into attrs[0], and the second fills an array of that size. Returns null when nothing matches
	 * req.
	 */
	private EGLConfig tryChooseConfig(EGL10 egl, EGLDisplay display, int[] req ) {
		EGLConfig conf = null;
		{
			int attrs[] = {0};
			egl.eglChooseConfig(display, req, null, 0, attrs);
			if (attrs[0] > 0) {
				EGLConfig[] conflist = new EGLConfig[attrs[0]];
				egl.eglChooseConfig(display, req, conflist, attrs[0], attrs);
				// Runs the distance ranking and the fallback, which give null when nothing is left.
				conf = tryChooseConfig(egl, display, conflist);
			}
		}
		return conf;
	}

	/**
	 * With request 5/6/5/0/0/1, an RGB565 config with depth 16 and stencil 8 scores 0+0+0+0+16+7 =
	 * 23. RGBA8888 with depth 24 and stencil 8 scores 3+2+3+8+24+7 = 47, so the first config wins.
	 */
	private EGLConfig tryChooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		EGLConfig closestConfig = null;
		// Acts as infinity: a config whose distance is 1000 or more can never be picked in the
		// ranking.
		int closestDistance = 1000;
		for (EGLConfig config : configs) {
			int d =  findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			int s =  findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);

			int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
			int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
			int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
			int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
			Log.i( "MyConfigChooser", String.format("enum display mode: R%d G%d B%d A%d D%d S%d", r, g, b, a, d, s) );

			if (r >= mR && g >= mG && b >= mB && a >= mA && d >= mDepth && s >= mStencil) {
				if( test(egl, display, config, mTestSurfaceView) ) {
					int distance = Math.abs(r - mR) + Math.abs(g - mG) + Math.abs(b - mB) + Math.abs(a - mA) + Math.abs(d - mDepth) + Math.abs(s - mStencil);
					// Strict less-than keeps the earlier config on ties, so EGL's own order
					// decides between equal distances.
					if (distance < closestDistance) {
						closestDistance = distance;
						closestConfig = config;
					}
				}
			}
		}
		// Returns null here only when no config in the array passes test().
		if (closestConfig == null) {
			G.mDisplayFormatChooserMached = false;
			Log.w("MyConfigChooser", "No matched EGL Config. Use default");
			for (EGLConfig config : configs) {
				// とりあえずコンテキストを作れればOK + サーフェス
				if( test(egl, display, config, mTestSurfaceView) ) {
					closestConfig = config;
					break;
				}
			}
		} else {
			G.mDisplayFormatChooserMached = true;
		}
		return closestConfig;
	}

	/**
	 * Unlike chooseConfig(egl, display), makes no eglChooseConfig query and logs nothing; it
	 * throws if both the ranking and the fallback give null.
	 */
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		EGLConfig conf = tryChooseConfig(egl, display, configs);
		if( conf == null ) {
			throw new RuntimeException("MyConfigChooser: chooseConfig(3): No config: " + G.getSystemInfo() );
		}
		return conf;
	}

	class ConfigLogMaker {
		private EGLDisplay mDisplay;
		private EGLConfig mConfig;
		private EGL10 mEgl;

		public ConfigLogMaker( EGL10 egl, EGLDisplay display, EGLConfig config ) {
			mEgl = egl;
			mDisplay = display;
			mConfig = config;
		}

		/**
		 * Builds "-- KEY = value" plus names decoded from masks or enums. A surface type with the
		 * window and pbuffer bits (4|1) gives "-- EGL_SURFACE_TYPE = 5 EGL_WINDOW_BIT
		 * EGL_PBUFFER_BIT".
		 */
		public String getline( String key, int attr ) {
			int value = findConfigAttrib(mEgl, mDisplay, mConfig, attr, 0);
			String tostr = "";
			switch( attr ) {
			case EGL10.EGL_SURFACE_TYPE:
				if( (value & EGL10.EGL_WINDOW_BIT) != 0 ) {
					tostr += " EGL_WINDOW_BIT";
				}
				if( (value & EGL10.EGL_PBUFFER_BIT) != 0 ) {
					tostr += " EGL_PBUFFER_BIT";
				}
				if( (value & EGL10.EGL_PIXMAP_BIT) != 0 ) {
					tostr += " EGL_PIXMAP_BIT";
				}
				break;
			case EGL10.EGL_TRANSPARENT_TYPE:
				if( value == EGL10.EGL_TRANSPARENT_RGB ) {
					tostr += " EGL_TRANSPARENT_RGB";
				}
				break;
			case EGL10.EGL_CONFIG_CAVEAT:
				// For the caveat, EGL_NONE means the config has no caveat; the three values
				// exclude one another.
				if( value == EGL10.EGL_NONE ) {
					tostr += " EGL_NONE";
				}
				if( value == EGL10.EGL_SLOW_CONFIG ) {
					tostr += " EGL_SLOW_CONFIG";
				}
				if( value == EGL10.EGL_NON_CONFORMANT_CONFIG ) {
					tostr += " EGL_NON_CONFORMANT_CONFIG";
				}
				break;
			}
			return String.format("-- %s = %d%s\n", key, value, tostr );
		}

		/**
		 * Joins every line into one string so the whole dump lands in a single debug log entry.
		 */
		public void emit() {
			String str = "";
			str += getline("EGL_BUFFER_SIZE", EGL10.EGL_BUFFER_SIZE);
			str += getline("EGL_RED_SIZE", EGL10.EGL_RED_SIZE);
			str += getline("EGL_GREEN_SIZE", EGL10.EGL_GREEN_SIZE);
			str += getline("EGL_BLUE_SIZE", EGL10.EGL_BLUE_SIZE);
			str += getline("EGL_ALPHA_SIZE", EGL10.EGL_ALPHA_SIZE);
			str += getline("EGL_CONFIG_CAVEAT", EGL10.EGL_CONFIG_CAVEAT);
			str += getline("EGL_CONFIG_ID", EGL10.EGL_CONFIG_ID);
			str += getline("EGL_DEPTH_SIZE", EGL10.EGL_DEPTH_SIZE);
			str += getline("EGL_LEVEL", EGL10.EGL_LEVEL);
			str += getline("EGL_NATIVE_RENDERABLE", EGL10.EGL_NATIVE_RENDERABLE);
			str += getline("EGL_NATIVE_VISUAL_TYPE", EGL10.EGL_NATIVE_VISUAL_TYPE);
			str += getline("EGL_SAMPLE_BUFFERS", EGL10.EGL_SAMPLE_BUFFERS);
			str += getline("EGL_SAMPLES", EGL10.EGL_SAMPLES);
			str += getline("EGL_STENCIL_SIZE", EGL10.EGL_STENCIL_SIZE);
			str += getline("EGL_SURFACE_TYPE", EGL10.EGL_SURFACE_TYPE);
			str += getline("EGL_TRANSPARENT_TYPE", EGL10.EGL_TRANSPARENT_TYPE);
			str += getline("EGL_TRANSPARENT_RED_VALUE", EGL10.EGL_TRANSPARENT_RED_VALUE);
			str += getline("EGL_TRANSPARENT_GREEN_VALUE", EGL10.EGL_TRANSPARENT_GREEN_VALUE);
			str += getline("EGL_TRANSPARENT_BLUE_VALUE", EGL10.EGL_TRANSPARENT_BLUE_VALUE);
			Log.d( "MyConfigChooser", str );
		}
	}

}
