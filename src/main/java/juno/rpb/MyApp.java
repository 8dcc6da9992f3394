/*
 * Animates walking sprites over a wallpaper: each RirikoSprite enters from off-screen at a random
 * height, walks across and is placed again once it leaves. The renderer sets mGLWidth/mGLHeight,
 * calls resume(gl) on the GL thread when the surface is ready, then calls draw(gl) every frame.
 * Each frame moves all sprites, then paints the wallpaper, the shadows and the sprites. Preference
 * changes go through load() under mSync, the same lock the renderer holds while drawing; load()
 * rebuilds the sprite list but only flags the textures, because reloading them needs the GL object
 * that draw receives.
 */
package juno.rpb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MyApp
implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public static final String LOG = "juno";
	public static final Object mSync = new Object( );

	// GLRenderer側からサイズを受け取る
	public int mGLWidth = 0;
	public int mGLHeight = 0;
	
	private boolean mCostumeChanged = false;
	private boolean mSuspend = true;
	private Context mContext = null;
	private Wallpaper mWallpaper = null;
	private int mWallScrollPixelsX = 0;
	private float mWallBrightness = 1;
	private float mMoveSpeed = 3;
	private boolean mDoubleSize = false;
	private boolean mSanta = false;

	private int mAnimationDelay = 1;

    //コンストラクタ
	public MyApp(Context context)
	{
		mContext = context;

		// mRiriko is already non-null here because field initializers run before the constructor
		// body. The sizes are still 0, so ymin is 256 and ymax is -256, which gives a Y anywhere
		// in (-256, 256]; resume() replaces this sprite once the sizes are known.
		RirikoSprite r = new RirikoSprite( );
		locateRiriko( r, 0 );
		mRiriko.add( r );
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.registerOnSharedPreferenceChangeListener( this );
	}

	private ArrayList<RirikoSprite> mRiriko = new ArrayList<RirikoSprite>( );
	
	private float randf( float min, float max )
	{
		return (float) Math.random() * (max - min) + min;
	}

	private float randf( float max )
	{
		return (float) Math.random() * max;
	}

	/**
	 * Chooses the left or right edge 50/50 and places the sprite up to xs pixels beyond it, with a
	 * speed 0.8 to 1.2 times mMoveSpeed towards the other edge. Example: width 128, mGLWidth 720
	 * and xs 256 give X in (-320, -64] or [784, 1040); mMoveSpeed 3 gives mSpeedX in [2.4, 3.6)
	 * from the left edge and in (-3.6, -2.4] from the right one.
	 */
	private void locateRiriko( RirikoSprite r, float xs )
	{
		final float ymin = r.mHeight;
		final float ymax = mGLHeight - r.mHeight;
		if ( Math.random() < 0.5 )
			r.mX = -r.mWidth / 2 - randf( xs );
		else
			r.mX = mGLWidth + r.mWidth / 2 + randf( xs );
		r.mY = randf( ymin, ymax );
		r.mSpeedX = mMoveSpeed * ( 0.8f + (float) Math.random() * .4f );
		if ( r.mX > 0 )
			r.mSpeedX *= -1;	// 右端からは左へ
		r.mSpeedY = 0;
	}

	//リリコのテクスチャの読み込み
	public void loadTextureImages(GL10 gl)
	{
		Resources res = mContext.getResources( );
		if ( mSanta )
		{
			G.addTextureFromResource( gl, Def.IMG_RIRIKO_WALK_0, res, R.drawable.ririko_walk_100 );
			G.addTextureFromResource( gl, Def.IMG_RIRIKO_WALK_1, res, R.drawable.ririko_walk_101 );
			G.addTextureFromResource( gl, Def.IMG_RIRIKO_WALK_2, res, R.drawable.ririko_walk_102 );
			G.addTextureFromResource( gl, Def.IMG_RIRIKO_WALK_3, res, R.drawable.ririko_walk_103 );
			G.addTextureFromResource( gl, Def.IMG_RIRIKO_WALK_4, res, R.drawable.ririko_walk_104 );
			G.addTextureFromResource( gl, Def.IMG_RIRIKO_WALK_5, res, R.drawable.ririko_walk_105 );
		}
		else
		{
			G.addTextureFromResource( gl, Def.IMG_RIRIKO_WALK_0, res, R.drawable.ririko_walk_000 );
			G.addTextureFromResource( gl, Def.IMG_RIRIKO_WALK_1, res, R.drawable.ririko_walk_001 );
			G.addTextureFromResource( gl, Def.IMG_RIRIKO_WALK_2, res, R.drawable.ririko_walk_002 );
			G.addTextureFromResource( gl, Def.IMG_RIRIKO_WALK_3, res, R.drawable.ririko_walk_003 );
			G.addTextureFromResource( gl, Def.IMG_RIRIKO_WALK_4, res, R.drawable.ririko_walk_004 );
			G.addTextureFromResource( gl, Def.IMG_RIRIKO_WALK_5, res, R.drawable.ririko_walk_005 );
		}
	}

	//復元する
	public void resume( GL10 gl )
	{
		mSuspend = false;
		G.reset( gl );
		loadTextureImages( gl );
		mWallpaper = new Wallpaper( mContext );
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		onSharedPreferenceChanged( prefs, null );
	}
	public void suspend( )
	{
		mSuspend = true;
	}
	public boolean isSuspend( )
	{
		return mSuspend;
	}
		
	//壁紙のオフセットを指定する
	public void setWallpaperOffset( int x, int y )
	{
		mWallScrollPixelsX = x;
	}

	public void mouseDown( float x, float y )
	{
	}

	/**
	 * Bubble sort by ascending mY that repeats until a pass makes no swap. Y grows downward on
	 * screen, so lower sprites come later and are painted over the ones above them. With 0 or 1
	 * sprites the inner loop never runs.
	 */
	private void sortByPosY( )
	{
		boolean changed = false;
		do
		{
			changed = false;
			for ( int i = 0; i < mRiriko.size( ) - 1 ; i++ )
			{
				RirikoSprite r0 = mRiriko.get( i );
				RirikoSprite r1 = mRiriko.get( i + 1 );
				if ( r0.mY > r1.mY )
				{
					mRiriko.set( i, r1 );
					mRiriko.set( i + 1, r0 );
					changed = true;
				}
			}
		}
		while( changed );
	}
	
	//リリコの移動
	public void stepRiriko( RirikoSprite r )
	{
		// After it passes half its width beyond the edge, the sprite is placed off-screen again.
		// The list is then re-sorted, because the sprite's new Y can change the drawing order.
		r.step( );
		r.mX += r.mSpeedX;
		r.mY += r.mSpeedY;
		if ( r.mSpeedX > 0 && r.mX > mGLWidth + r.mWidth / 2 )
		{
			r.mSpeedX *= -1;	// 反転
			locateRiriko(r, 256 );
			sortByPosY( );
		}
		if ( r.mSpeedX < 0 && r.mX < -r.mWidth / 2 )
		{
			r.mSpeedX *= -1;	// 反転
			locateRiriko(r, 256 );
			sortByPosY( );
		}
		if ( r.mSpeedY > 0 && r.mY > mGLHeight - r.mHeight / 2 )
		{
			r.mSpeedY *= -1;	// 反転
		}
		if ( r.mSpeedY < 0 && r.mY < -r.mHeight )
		{
			r.mSpeedY *= -1;	//反転
		}
	}
	
	public void step( )
	{
		// Steps a copy, because stepRiriko re-sorts mRiriko when a sprite is placed again.
		ArrayList<RirikoSprite> list = new ArrayList<RirikoSprite>( mRiriko );
		for ( int i = 0; i < list.size( ); i++ )
		{
			stepRiriko( list.get( i ) );
		}
	}

	//描画します。
	public void draw(GL10 gl)
	{
		step( );
		
		//壁紙
		if ( mWallpaper != null )
		{
			mWallpaper.draw( gl, mWallScrollPixelsX, mGLWidth, mWallBrightness );
		}

		//リロード
		if ( mCostumeChanged )
		{
			// Done here because this is where the GL object is available; load() only sets the
			// flag.
			loadTextureImages( gl );
			mCostumeChanged = false;
		}

		//リリコ
		//影を先に
		for ( int i = 0; i < mRiriko.size( ); i++ )
		{
	    	// 描画
	    	RirikoSprite r = mRiriko.get( i );
	       	// All shadows are drawn in a first pass, so no shadow ends up on top of a sprite; mX,
	       	// mY become the origin for each sprite's own drawing.
	       	gl.glPushMatrix();
	       	gl.glTranslatef( r.mX, r.mY, 0 );	// 移動
	       	r.drawShadow( gl );
	       	gl.glPopMatrix();
		}
		for ( int i = 0; i < mRiriko.size( ); i++ )
		{
	    	// 描画
	    	RirikoSprite r = mRiriko.get( i );
	       	gl.glPushMatrix();
	       	gl.glTranslatef( r.mX, r.mY, 0 );	// 移動
	       	r.draw( gl );
	       	gl.glPopMatrix();
		}
	}

	// 画像の管理
	private class RirikoSprite
	{
		private int mAnimationIndex = 0;
		private int mTimer = 0;

		// 中心
		public float mX = 0;
		public float mY = 0;
		public float mWidth = 128;
		public float mHeight = 256;
		public float mSpeedX = 0;
		public float mSpeedY = 0;
		
		// コンストラクタ
		public RirikoSprite( )
		{
		}

		// 各フレームごとにインデクスを動かす
		public void step( )
		{
			// With mAnimationDelay 10, the index changes on steps 10, 20 and so on, so a full
			// six-frame cycle takes 60 steps.
			mTimer++;
			if ( mTimer % mAnimationDelay == 0 )
				mAnimationIndex = ( mAnimationIndex + 1 ) % 6;
		}

		// 影の描画
		public void drawShadow( GL10 gl )
		{
			// Draws the frame in 50% black, shifted down by its height minus 52, flipped
			// vertically and squashed to 0.4 of its height. Because mDoubleSize scales first,
			// these offsets double as well.
			final int image = Def.IMG_RIRIKO_WALK_0 + mAnimationIndex;
			G.TexInfo tex = G.getTexInfo( image );
    		
           	gl.glPushMatrix();
           	if ( mDoubleSize )
           		gl.glScalef( 2, 2, 1 );
           	G.setBlend( gl, G.Blend.ALPHA );
           	gl.glColor4f( 0, 0, 0, 0.5f );
           	gl.glTranslatef( 0, tex.mHeight - 52, 0 );
           	gl.glScalef( 1, -0.4f, 1 );
           	// Mirrored while moving right, so one set of frames serves both directions.
           	if ( mSpeedX > 0 )
           	{
				gl.glPushMatrix();
				gl.glScalef( -1, 1, 1 );
				G.drawBitmap( gl, -tex.mWidth / 2, 0, image );
				gl.glPopMatrix();
           	}
           	else
           	{
				G.drawBitmap( gl, -tex.mWidth / 2, 0, image );
           	}
           	
           	gl.glPopMatrix();
		}

		// 描画
		public void draw( GL10 gl )
		{
			final int image = Def.IMG_RIRIKO_WALK_0 + mAnimationIndex;
			G.TexInfo tex = G.getTexInfo( image );

           	gl.glPushMatrix();
           	if ( mDoubleSize )
           		gl.glScalef( 2, 2, 1 );
           	gl.glColor4f( 1, 1, 1, 1 );
           	G.setBlend( gl, G.Blend.ALPHA );
           	if ( mSpeedX > 0 )
           	{
				gl.glPushMatrix();
				gl.glScalef( -1, 1, 1 );
				G.drawBitmap( gl, -tex.mWidth / 2, -tex.mHeight / 2, image );
				gl.glPopMatrix();
           	}
           	else
           	{
				G.drawBitmap( gl, -tex.mWidth / 2, -tex.mHeight / 2, image );
           	}
           	gl.glPopMatrix();
		}
	}
	
	void load( SharedPreferences prefs )
	{
		synchronized( mSync )
		{
			if ( prefs != null )
			{
				//壁紙の明るさを得る
				mWallBrightness = prefs.getInt( "bg_brightness_pref", 100 ) / 100.0f;

				//２倍モードを得る
				mDoubleSize = prefs.getBoolean( "double_pref", false );

				//サンタモードを得る
				mSanta = prefs.getBoolean( "santa_pref", false );

				// 画像の設定を更新する
				mCostumeChanged = true;

				//リリの速度を設定する
				mMoveSpeed = G.toint( prefs.getString( "speed_pref", "30" ) ) / 10.0f;
				
				//リリの表示間隔を設定する
				mAnimationDelay = G.toint( prefs.getString( "delay_pref", "10" ) );
				
				//リリの表示数を設定する
		        int count = G.toint( prefs.getString( "count_pref", "1" ) );
		        // A count of 0 leaves an empty list. Sprite i gets an extra spread of i * 16
		        // pixels, so with a count of 3 the spreads are 0, 16 and 32.
		        mRiriko.clear( );
				for ( int i = 0; i < count; i++ )
				{
					RirikoSprite r = new RirikoSprite( );
					locateRiriko( r, i * 16 );
					mRiriko.add( r );
				}
				sortByPosY( );
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		load( prefs );
	}
}
