/*
 * GL stand-in: no device or renderer is rebuilt here, so this GL10 (a dynamic proxy) draws nothing.
 * It answers glGenTextures with fresh names, glGetIntegerv with the bit depths it was given and
 * glGetError with 0, and keeps what a start or a test needs to see: the textures made with their
 * sizes and middle texels, the names deleted, and each draw with its frame, bound texture, colour
 * and screen rectangle (through the model-view translations and scales, the ortho projection and the
 * viewport).
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class StandInGL implements InvocationHandler
{
	public static class Texture
	{
		/** centre is the middle texel as 0xRRGGBB, so that a start or a test can tell images apart. */
		public final int name, width, height, centre;

		Texture( int name, int width, int height, int format, ByteBuffer pixels )
		{
			this.name = name;
			this.width = width;
			this.height = height;
			int bytes = format == GL10.GL_RGBA ? 4 : 3;
			int at = ( height / 2 * width + width / 2 ) * bytes;
			centre = ( pixels.get( at ) & 0xff ) << 16 | ( pixels.get( at + 1 ) & 0xff ) << 8 | pixels.get( at + 2 ) & 0xff;
		}
	}

	public static class Draw
	{
		public final int frame, texture;
		public final float left, top, right, bottom;
		public final float[] color;

		Draw( int frame, int texture, float[] corners, float[] color )
		{
			this.frame = frame;
			this.texture = texture;
			left = Math.min( corners[0], corners[2] );
			right = Math.max( corners[0], corners[2] );
			top = Math.min( corners[1], corners[3] );
			bottom = Math.max( corners[1], corners[3] );
			this.color = color;
		}
	}

	public final GL10 gl;
	private final int[] mBits;
	private int mNextName = 1;
	private int mBound = 0;
	private boolean mTexturing = false;
	private boolean mModelView = true;
	/** Model-view as scale x, scale y, translate x, translate y. */
	private float[] mMatrix = { 1, 1, 0, 0 };
	private final ArrayDeque<float[]> mStack = new ArrayDeque<float[]>( );
	/** Ortho left, right, bottom, top, then viewport width and height. */
	private final float[] mView = { -1, 1, -1, 1, 1, 1 };
	private float[] mColor = { 1, 1, 1, 1 };
	private FloatBuffer mVertices = null;
	private int mFrames = 0;
	private final List<Texture> mTextures = new ArrayList<Texture>( );
	private final Set<Integer> mDeleted = new HashSet<Integer>( );
	private final List<Draw> mDraws = new ArrayList<Draw>( );

	/** Bit depths of red, green, blue, alpha, depth and stencil, as glGetIntegerv answers them. */
	public StandInGL( int... bits )
	{
		mBits = bits;
		gl = (GL10) Proxy.newProxyInstance( GL10.class.getClassLoader( ), new Class<?>[] { GL10.class }, this );
	}

	/** Every texture made, in order. */
	public synchronized List<Texture> textures( )
	{
		return new ArrayList<Texture>( mTextures );
	}

	public synchronized boolean isDeleted( int name )
	{
		return mDeleted.contains( name );
	}

	/** The draws since the last call, in order. */
	public synchronized List<Draw> takeDraws( )
	{
		List<Draw> draws = new ArrayList<Draw>( mDraws );
		mDraws.clear( );
		return draws;
	}

	/** Frames begun, counted by glClear. */
	public synchronized int frames( )
	{
		return mFrames;
	}

	@Override
	public synchronized Object invoke( Object proxy, Method method, Object[] a )
	{
		switch ( method.getName( ) )
		{
		case "glGenTextures":
			for ( int i = 0; i < (Integer) a[0]; i++ )
				( (int[]) a[1] )[(Integer) a[2] + i] = mNextName++;
			break;
		case "glDeleteTextures":
			for ( int i = 0; i < (Integer) a[0]; i++ )
			{
				int name = ( (int[]) a[1] )[(Integer) a[2] + i];
				if ( name > 0 && name < mNextName )	// 0 and names never made are ignored, as GL does
					mDeleted.add( name );
			}
			break;
		case "glGetIntegerv":
			int bit = (Integer) a[0] - GL10.GL_RED_BITS;
			if ( bit >= 0 && bit < mBits.length )
				( (int[]) a[1] )[(Integer) a[2]] = mBits[bit];
			break;
		case "glBindTexture":
			mBound = (Integer) a[1];
			break;
		case "glTexImage2D":
			mTextures.add( new Texture( mBound, (Integer) a[3], (Integer) a[4], (Integer) a[6], (ByteBuffer) a[8] ) );
			break;
		case "glEnable":
		case "glDisable":
			if ( (Integer) a[0] == GL10.GL_TEXTURE_2D )
				mTexturing = method.getName( ).equals( "glEnable" );
			break;
		case "glClear":
			mFrames++;
			break;
		case "glColor4f":
			mColor = new float[] { (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3] };
			break;
		case "glMatrixMode":
			mModelView = (Integer) a[0] == GL10.GL_MODELVIEW;
			break;
		case "glLoadIdentity":
			if ( mModelView )
				mMatrix = new float[] { 1, 1, 0, 0 };
			else
				System.arraycopy( new float[] { -1, 1, -1, 1 }, 0, mView, 0, 4 );
			break;
		case "glOrthof":
			for ( int i = 0; i < 4; i++ )
				mView[i] = (Float) a[i];
			break;
		case "glViewport":
			mView[4] = (Integer) a[2];
			mView[5] = (Integer) a[3];
			break;
		case "glPushMatrix":
			mStack.push( mMatrix.clone( ) );
			break;
		case "glPopMatrix":
			mMatrix = mStack.pop( );
			break;
		case "glTranslatef":
			mMatrix[2] += mMatrix[0] * (Float) a[0];
			mMatrix[3] += mMatrix[1] * (Float) a[1];
			break;
		case "glScalef":
			mMatrix[0] *= (Float) a[0];
			mMatrix[1] *= (Float) a[1];
			break;
		case "glVertexPointer":
			mVertices = (FloatBuffer) a[3];
			break;
		case "glDrawArrays":
			// Quads come as strips whose first and fourth vertices are opposite corners.
			float[] corners = new float[4];
			for ( int i = 0; i < 2; i++ )
			{
				float x = mMatrix[2] + mMatrix[0] * mVertices.get( 6 * i );
				float y = mMatrix[3] + mMatrix[1] * mVertices.get( 6 * i + 1 );
				corners[2 * i] = ( x - mView[0] ) / ( mView[1] - mView[0] ) * mView[4];
				corners[2 * i + 1] = ( mView[3] - y ) / ( mView[3] - mView[2] ) * mView[5];
			}
			mDraws.add( new Draw( mFrames, mTexturing ? mBound : 0, corners, mColor ) );
			break;
		}
		return method.getReturnType( ) == int.class ? (Object) 0 : null;
	}
}
