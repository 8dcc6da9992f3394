/*
 * Wraps fixed-function OpenGL ES 1.x calls for 2D drawing: images are decoded into bitmaps,
 * uploaded as textures and kept in a static map from caller-chosen image ids to each texture's GL
 * name and size. The drawing methods look an id up through getTexInfo, write the four corners of a
 * quad and its texture coordinates into two shared direct float buffers, bind the texture and draw
 * a triangle strip. reset must run before any drawing, because it creates those buffers (through
 * initGLSettings) and the scratch rectangles. setScreenMatrix then sets up pixel coordinates from
 * mGLWidth and mGLHeight. After invalidAllTextures, draws skip the stale entries and deletions
 * leave their names alone.
 */
package juno.rpb;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class G
{
    private static final boolean DUMMY_TEXTURE = false;
    private static final boolean HIGH_QUALITY_GRAPHICS = false;

    
    // 描画領域のサイズ
    public static int mGLWidth = 0;
    /**
     * Both sizes are read by setScreenMatrix, and by fillByImage when its rect is null, so they
     * must be set before those calls; nothing in this class assigns them.
     */
    public static int mGLHeight = 0;
    public static int T = 0;
    
    
    // 画像情報
    public static class TexInfo
    {
    	/**
    	 * GL texture name returned by glGenTextures.
    	 */
    	public int mGLTexture = 0;
    	/**
    	 * Size the pixels were uploaded at (tex_width by tex_height). The draw methods divide by
    	 * it to turn pixel coordinates into texture coordinates.
    	 */
    	public int mWidth = 0;
    	public int mHeight = 0;
    	/**
    	 * Set by invalidAllTextures; once true, getTexInfo hides the entry and no deletion passes
    	 * its name to GL.
    	 */
    	public boolean mInvalid = false;
    }
    
    /**
     * Keyed by the caller's image id, not by the GL name; adding a texture under an id already in
     * use deletes the old texture first.
     */
    private static HashMap<Integer,TexInfo> mTexs = new HashMap<Integer,TexInfo>();
    
    // 画像IDに紐付くTexInfo情報を取得します
    private static TexInfo getTexInfoRaw(int img)
    {
        // Returns entries even when they are marked invalid, so removal can still drop them from
        // the map.
        if(mTexs.containsKey(img) == false) return null;
        return mTexs.get(img);
    }
    
    // getTexInfoRawと違い、本関数はinvalidチェックを行います
    public static TexInfo getTexInfo(int img)
    {
        TexInfo texinfo = getTexInfoRaw(img);
        // Callers treat null as "draw nothing", so a missing or stale image only produces this
        // warning.
        if(texinfo==null || texinfo.mInvalid == true)
        {
        	Log.w("otome", "no texture: img="+img);
        	texinfo = null;
        }
        return texinfo;
    }
    
    
    // ---------------------------------------------------------------

    
    // バッファとGL設定を初期化し、全テクスチャを破棄します
    public static void reset(GL10 gl)
    {

    	Log.i("otome","G.reset");
        // Dropped first; initGLSettings then allocates fresh buffers.
        mVertexBuffer8 = null;
        mUVBuffer8 = null;
        mSrcRect = new RectF();
        mDestRect = new RectF();

        // Must come before any draw call, because it creates the vertex and UV buffers that the
        // draw methods write into.
        initGLSettings(gl);
        
        // Deletes every still-valid GL name; entries marked invalid are cleared without deleting
        // their names.
        removeAllImages(gl);
        mTexs.clear();
    }

    
    // Bitmapのrect範囲のピクセルをint配列で返します
    private static int[] getIntPixelArrayFromBitmap(Bitmap bitmap,Rect rect)
    {
    	int rect_w = rect.width();
    	int rect_h = rect.height();
    	int space_w = bitmap.getWidth() - rect.left;
    	int space_h = bitmap.getHeight() - rect.top;
    	// The copy size is clamped to the pixels left in the bitmap, but the array keeps the full
    	// rect size and uses the rect width as row stride, so any overhang stays 0. Example: a
    	// 100x80 bitmap with rect [90,0,110,20] gives rect_w 20 and w 10, so the 400-int array
    	// holds 0 in the right half of every row.
    	int w = Math.min(rect_w,space_w);
    	int h = Math.min(rect_h,space_h);
    	
    	int[] colors = new int[rect_w * rect_h];
    	Log.v("otome",
    			String.format("G.getPixelArrayFromBitmap bmp=%sx%s rect(arg)=[%s,%s,%s,%s] rect(actual)=[%s,%s,%s,%s]",
    					bitmap.getWidth(), bitmap.getHeight(),
    					rect.left,rect.top,rect.right,rect.bottom,
    					rect.left, rect.top, rect.left+w, rect.top+h
    					));
    	bitmap.getPixels(colors, 0, rect_w, rect.left, rect.top, w, h);
    	return colors;
    }
    

    
    
    // ARGBのint配列をRGB(A)のバイト配列に変換します
    private static byte[] getPixelComponentArrayFromIntPixelArray(
    		int[] src_pixels,
    		int src_w,int src_h,
    		int dest_w,int dest_h,
    		boolean with_alpha
    		)
    {
    	// Three bytes per pixel for RGB or four for RGBA, laid out row by row in the order
    	// glTexImage2D reads them.
    	byte[] dest = new byte[ (with_alpha?4:3) * (dest_w * dest_h)];

    	// Same size: a straight repack of each int. This loop walks src_pixels, so it assumes the
    	// array's length is src_w*src_h.
    	if(src_w == dest_w && src_h == dest_h)
    	{
    		int k = 0;
    		for(int i=0; i<src_pixels.length; i++)
    		{
    			// dest: RGB or RGBA
    			int p = src_pixels[i];
    			// Android ARGB ints keep alpha in bits 24-31 and red in bits 16-23; alpha is
    			// written last to give GL's RGBA order.
    			dest[k++] = (byte) ((p>>16)&0xff);
    			dest[k++] = (byte) ((p>> 8)&0xff);
    			dest[k++] = (byte) ( p     &0xff);
    			if(with_alpha) dest[k++] = (byte) ((p>>24)&0xff);
    		}
    	}
    	else
    	{
    		int k=0;
    		for(int i=0; i < dest_w*dest_h; i++)
    		{
    			// dest_pos -> src_pos
    			int dest_x = i % dest_w;
    			int dest_y = i / dest_w;
    			// Nearest-neighbour scaling by integer division. With src_w 100 and dest_w 64,
    			// dest_x 63 maps to 63*100/64 = 98, so columns are skipped when shrinking and
    			// repeated when enlarging. src_x stays below src_w because dest_x is below dest_w.
    			int src_x = dest_x * src_w / dest_w;
    			int src_y = dest_y * src_h / dest_h;
    			
    			// src: 最近傍のピクセルを取得
    			int p = src_pixels[ src_y * src_w + src_x ];
    			dest[k++] = (byte) ((p>>16)&0xff);
    			dest[k++] = (byte) ((p>> 8)&0xff);
    			dest[k++] = (byte) ( p     &0xff);
    			if(with_alpha) dest[k++] = (byte) ((p>>24)&0xff);
    		}
    	}

    	return dest;
    }
    
    
    
    // Bitmapのrect範囲を現在バインド中のテクスチャにロードします
    private static void myTexImage2DFromBitmap(
    		GL10 gl,
    		Bitmap src_bitmap,
    		Rect src_rect,
    		int tex_w,int tex_h,
    		boolean with_alpha
    		)
    {

    	// The upload goes into whatever texture is bound, so the caller binds first. The source
    	// size passed on is the rect's, which may differ from tex_w by tex_h.
    	int[] pixels = getIntPixelArrayFromBitmap(src_bitmap, src_rect);
    	myTexImage2DFromIntArray(gl,pixels,src_rect.width(),src_rect.height(),tex_w,tex_h,with_alpha);
    }
   
    
    
    /**
     * Converts the ARGB ints to bytes, scaling them to tex_w by tex_h when the sizes differ, and
     * uploads them as level 0 of the bound 2D texture.
     */
    private static void myTexImage2DFromIntArray(
    		GL10 gl,
    		int[] pixels,
    		int src_w,int src_h,
    		int tex_w,int tex_h,
    		boolean with_alpha
    		)
    {
    	// Logs any error left by earlier calls so that it is not blamed on this upload.
    	checkError(gl, "myTexImage2DFromIntArray: head");
    	
    	long t = System.currentTimeMillis();
    	
    	if(with_alpha)
    	{
	    	byte[] dest_byte_pixels =
	    		getPixelComponentArrayFromIntPixelArray(pixels,src_w,src_h,tex_w,tex_h, with_alpha); 
	    	ByteBuffer pixel_byte_buffer = ByteBuffer.wrap(dest_byte_pixels);
	        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, tex_w, tex_h, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixel_byte_buffer);
	        // The byte count logged is the size of the source int array, not the size uploaded.
	        Log.v("otome",String.format("G.myTexImage2D: %dx%d %dbytes %dmsec", tex_w,tex_h, pixels.length*4, System.currentTimeMillis()-t));
    	}
    	else
    	{
    		byte[] dest_byte_pixels =
    				getPixelComponentArrayFromIntPixelArray(pixels,src_w,src_h,tex_w,tex_h, with_alpha); 
    		ByteBuffer pixel_byte_buffer = ByteBuffer.wrap(dest_byte_pixels);
    		// An RGB texture has no alpha channel, so it samples as opaque.
    		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, tex_w, tex_h, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE, pixel_byte_buffer);
    		Log.v("otome",String.format("G.myTexImage2D: %dx%d %dbytes %dmsec", tex_w,tex_h, pixels.length*4, System.currentTimeMillis()-t));
    	}
    	checkError(gl, "myTexImage2DFromIntArray: tail");
    }

    
    // 先頭4バイトが暗号化ヘッダと一致する場合はXORで復号したストリームを返し、
    // そうでなければ入力をそのまま返します
    public static InputStream convert(InputStream in) throws IOException {
    	// Reads four bytes and then rewinds to the mark, so the stream must support mark and
    	// reset.
    	in.mark(0);
    	int a0 = in.read();
    	int a1 = in.read();
    	int a2 = in.read();
    	int a3 = in.read();
    	in.reset();    	
        // On a stream shorter than four bytes, read returns -1, so it can never match the header
        // and the stream passes through.
        if( !(a0==0x43 && a1==0xae && a2==0x84 && a3==0xb9) )
    	{
    		Log.v("otome","G.convert: pass (input binary is no encoded binary)");
    		in.reset();
    	}
    	else
    	{
    		in.reset();
    		// ファイルサイズが不明なので、最大10MBまでskipしてサイズを求める
	    	int size = (int) in.skip(10*1024*1024);
	    	Log.v("otome","G.convert: decode filesize " + size);
	    	// The whole stream, header included, is read into memory and XORed with a two-entry
	    	// key chosen by byte index: even bytes use code[0] and odd bytes use code[1].
	    	byte[] buf = new byte[size];
	        in.reset();
	        in.read(buf);
	        int[] code = { 0x00,0x00 }; // XOR鍵
	        for(int i=0;i<size;i++){
	        	buf[i]^=code[(i %2)];
	        }
	        in = new ByteArrayInputStream(buf);
    	}
        // The caller gets either the original stream, rewound to its start, or an in-memory stream
        // over the decoded bytes.
        return in;
    }
    
    

    
   
    
    
    /**
     * Opens a named asset, passes it through convert, decodes it and uploads the whole bitmap
     * under img_id at its own pixel size, with alpha.
     */
    public static void addTextureFromAssetName(GL10 gl,int img_id,Resources res,String asset_name)
    {
    	// try-with-resources closes the asset stream after decoding, and also when an IOException
    	// is thrown.
    	try (InputStream is = res.getAssets().open(asset_name))
    	{
        	BitmapFactory.Options opt = new BitmapFactory.Options();
        	// inScaled false keeps the image's own pixel size instead of scaling it for screen
        	// density, so the texture size matches the file.
        	opt.inScaled = false;
    		
    		Bitmap bmp = BitmapFactory.decodeStream(convert(is),null,opt); // デコーダ投入
    		Rect rect = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
    		Log.v("otome","G.addTextureFromAssetName:"+bmp);
    		G.addTextureFromBitmap(
    				gl,img_id,bmp,rect,rect.width(),rect.height(),true);
    		// The pixels are already in GL memory by now, so the bitmap's memory is released at
    		// once.
    		bmp.recycle();
    	}
    	catch(IOException e)
		{
			// Failures are only logged. No new texture is registered, so an earlier texture under
			// img_id, if there is one, stays in place.
			Log.e("otome",e.getMessage());
		}
    }

    /**
     * Uses the resource id as the image id, so draws pass the same resource id.
     */
    public static void addTextureFromResource(GL10 gl,Resources res,int res_id)
    {
    	addTextureFromResource(gl,res_id,res,res_id);
    }

    public static void addTextureFromResource(GL10 gl,int img_id,Resources res,int res_id)
    {
    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	opt.inScaled = false; // 解像度そのままでデコード
    	Bitmap bmp = BitmapFactory.decodeResource(res,res_id,opt);
		Rect rect = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
		Log.v("otome","G.addTextureFromResource:"+bmp);
		G.addTextureFromBitmap(gl,img_id,bmp,rect,rect.width(),rect.height(),true);
		bmp.recycle();
    }

    public static void addTextureFromFileName(GL10 gl,int img_id,String filename)
    {
    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	opt.inScaled = false; // 解像度そのままでデコード
    	// Decodes from a file path at the file's own pixel size.
    	Bitmap bmp = BitmapFactory.decodeFile(filename, opt);
		Rect rect = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
		Log.v("otome",String.format("G.addTextureFromFileName: bmp=%s img_id=%s file=%s", bmp, img_id, filename));
		G.addTextureFromBitmap(gl,img_id,bmp,rect,rect.width(),rect.height(),true);
		bmp.recycle();
    }
    
    
    
    
    /**
     * Reads one pending GL error flag, names the common codes and logs it. It never throws, so
     * drawing goes on after an error.
     */
    private static void checkError(GL10 gl, String location)
    {
        int err = gl.glGetError();
        if(err != 0)
        {
        	String s="";
        	switch(err)
        	{
        	case GL10.GL_INVALID_ENUM: s="GL_INVALID_ENUM";break;
        	case GL10.GL_INVALID_VALUE: s="GL_INVALID_VALUE"; break;
        	case GL10.GL_INVALID_OPERATION: s="GL_INVALID_OPERATION"; break;
        	case GL10.GL_STACK_OVERFLOW: s="GL_STACK_OVERFLOW"; break;
        	case GL10.GL_STACK_UNDERFLOW: s="GL_STACK_UNDERFLOW"; break;
        	case GL10.GL_OUT_OF_MEMORY: s="GL_OUT_OF_MEMORY"; break;
        	default: s=Integer.toString(err); break;
        	}
        	String msg = "GLError in "+location+": "+s;
        	Log.e("otome",msg);
        }
    }
    
    
    
    /**
     * Deletes the GL name but leaves the map entry; removeImage removes it. The name of an
     * invalidated entry belongs to a lost context and is not deleted.
     */
    private static void removeImageRaw(GL10 gl,int img_id)
    {
    	TexInfo texinfo = getTexInfoRaw(img_id);
        if(texinfo != null && texinfo.mInvalid == false)
        {
        	Log.v("otome",
        			String.format("G.removeImage: img_id=%s tex_id=%s",img_id,texinfo.mGLTexture));
            int[] args = {texinfo.mGLTexture,};
            gl.glDeleteTextures(1, args, 0);
            checkError(gl,"removeImageRaw");
        }
    }

    /**
     * Makes no GL call and only flags each entry, so it can run when the old context is already
     * gone. The entries stay in the map until removeImage, removeAllImages or reset drops them, or
     * until addTextureFromBitmap replaces one.
     */
    public static void invalidAllTextures()
    {
        for(TexInfo texinfo : mTexs.values()) {
        	texinfo.mInvalid = true;	
        }
    	
    }
    
    public static void removeImage(GL10 gl,int img_id)
    {
        removeImageRaw(gl,img_id);
        // For an unknown id both steps do nothing; for an invalidated id only the map entry goes.
        mTexs.remove(img_id);
    }
    


    // テクスチャメモリ開放
    public static void removeAllImages(GL10 gl)
    {
        // The early return avoids a zero-length glDeleteTextures call.
        if(mTexs.size()==0)
        {
        	Log.i("otome","G.removeAllImages: no image to remove");
        	return;
        }
        
        int[] texList = new int[mTexs.size()];
        int i=0;
        for(TexInfo it : mTexs.values() )
        {
            // 0 is ignored by glDeleteTextures: invalidated names belong to a lost context.
            texList[i] = it.mInvalid ? 0 : it.mGLTexture;
            i+=1;
        }
        // The boxed copy exists only so that Arrays.deepToString can print the names.
        Integer[] s = new Integer[texList.length];
        for(i=0; i<texList.length; i++)
        {
        	s[i] = texList[i];
        }
        Log.i("otome","G.removeAllImages: " + Arrays.deepToString(s));
        gl.glDeleteTextures(texList.length, texList, 0);
        mTexs.clear();
    }
    
    /**
     * Binds the name to the 2D target and logs any GL error with the name in the message.
     */
    private static void myBindTexture(GL10 gl, int texture)
    {
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
    	checkError(gl,"glBindTexture("+texture+")");
    }
    
    
    
    


    
    // Bitmapのsrc_rect範囲からテクスチャを作成し、img_idに登録します
    public static void addTextureFromBitmap(GL10 gl,int img_id,Bitmap bmp,Rect src_rect,int tex_width,int tex_height,boolean with_alpha) {
        // 同じIDの既存テクスチャを削除
        removeImage(gl,img_id);
        checkError(gl,"G.addTextureFromBitmap: head");
        int glTexId;
        
        // GLからインデックスを取得
        int[] args = {0};
        gl.glGenTextures(1, args, 0);
        glTexId = args[0];

        // GLにイメージをロード
        gl.glEnable(GL10.GL_TEXTURE_2D); // テクスチャを使用する 
        // Binding must come before the parameter and upload calls, because both act on the bound
        // texture.
        myBindTexture(gl,glTexId);
        // Filtering and wrapping are stored per texture, so they are set on each new name.
        // fillByImage restores CLAMP_TO_EDGE after drawing because that is the value set here.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR); // 縮小表示時の補完方法の設定 
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR); // 拡大表示時の補完方法の設定 
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE); 
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);  
        // MODULATE multiplies each texel by the current GL colour, so that colour tints and fades
        // textured draws.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE); // テクスチャ環境をMODULATEに設定 

        // テクスチャにBitmapをロードする
        myTexImage2DFromBitmap(gl,
        		bmp,src_rect,
        		tex_width,tex_height,
        		with_alpha);
        
        // テクスチャGLid,横幅,高さ,無効フラグ(false)で情報を保管
        TexInfo tex = new TexInfo();
        // The uploaded size (tex_width by tex_height) is stored rather than the bitmap size,
        // because the draw methods divide by it.
        tex.mGLTexture = glTexId;
        tex.mWidth = tex_width;
        tex.mHeight = tex_height;
        tex.mInvalid = false;
        mTexs.put(img_id, tex);
        Log.d("otome",
        		String.format("addTextureFromBitmap: new texdture img_id=%s gltex=%s size=%sx%s",
        				img_id,glTexId,tex_width,tex_height));
        checkError(gl,"G.addTextureFromBitmap: tail");
    }
    
    
    // ブレンド指定
    public static void setBlend(GL10 gl,Blend blend)
    {
        // Each case sets source and destination factors. For example, ALPHA gives src*a +
        // dst*(1-a), ADD gives src*a + dst, MUL gives dst*src colour and ONE overwrites dst with
        // src. Blending itself is enabled once, in initGLSettings.
        switch(blend)
        {
        case SCREEN: gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR,GL10.GL_ONE); break;        // スクリーン
        case ALPHA: gl.glBlendFunc( GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA); break;  // 半透明
        case ADD: gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE); break;                    // 加算
        case MUL: gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_COLOR); break;                   // 乗算
        case INV: gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ZERO); break;         // 反転
        case ONE: gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ZERO);break;                           // コピー(*アルファブレンドを行わない)
        }
    }
    
    /**
     * Package-private, so only classes in juno.rpb can pass a mode to setBlend.
     */
    enum Blend {ONE,ADD,ALPHA,INV,MUL,SCREEN }
    
    
    /**
     * Eight floats each: the x,y or u,v of four corners. They are direct and in native byte order
     * so GL can read them from native memory. Every draw reuses them, so each draw must be issued
     * before the next set call overwrites them.
     */
    private static FloatBuffer mVertexBuffer8 = null;
    private static FloatBuffer mUVBuffer8 = null;
    

    
    public static void initGLSettings(GL10 gl) {
        // バッファ確保
        ByteBuffer bb = null;

        // 4 bytes per float times 2 components times 4 corners = 32 bytes.
        bb = ByteBuffer.allocateDirect(4 * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        mVertexBuffer8 = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect(4 * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        mUVBuffer8 = bb.asFloatBuffer();

        // Color Depth を調べる
        int[] val = {0, 0, 0, 0};
        // These values are read only for the log line.
        gl.glGetIntegerv(GL10.GL_RED_BITS, val, 0);//各色のビット数を取得
        gl.glGetIntegerv(GL10.GL_GREEN_BITS, val, 1);
        gl.glGetIntegerv(GL10.GL_BLUE_BITS, val, 2);
        gl.glGetIntegerv(GL10.GL_ALPHA_BITS, val, 3);
        Log.d("otome",String.format("G.initGLSettings: Color Depth RGBA=%d %d %d %d", val[0],val[1],val[2],val[3]));

        // パフォーマンスを優先する設定
        gl.glDisable(GL10.GL_POINT_SMOOTH);
        gl.glDisable(GL10.GL_LINE_SMOOTH);
        
        gl.glHint(GL10.GL_POINT_SMOOTH_HINT, GL10.GL_FASTEST);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_FASTEST);
        gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_FASTEST);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        // Like the wrap settings below, these filters act only on the texture bound at this
        // moment; addTextureFromBitmap sets LINEAR on each new texture.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);//縮小表示時の補完方法の設定
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);//拡大表示時の補完方法の設定
        gl.glDisable(GL10.GL_CULL_FACE);//カリングオフ
        gl.glDisable(GL10.GL_DITHER);//      ディザオフ
        gl.glDisable(GL10.GL_DEPTH_TEST);//        深度オフ
        gl.glShadeModel(GL10.GL_FLAT);//平坦処理
        // Same factors as setBlend(ALPHA), so translucent blending is the default until setBlend
        // changes it.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);//ブレンドアルファ化


        // 基本設定
        gl.glEnable(GL10.GL_BLEND);//        	ブレンドモードの有効化
        // REPEAT applies to the texture bound now; each texture made later sets its own clamping.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT);//横繰り返し
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT);//縦繰り返し
    }
    
    // 画面の原点を左上にして、画素単位の座標系にします
    public static void setScreenMatrix(GL10 gl) {
        // mGLWidth and mGLHeight must be set before this call.
        gl.glViewport(0, 0, mGLWidth, mGLHeight);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Orthographic box centred on 0. For example, 800x480 spans x from -400 to 400 and y from
        // -240 to 240, with y pointing up.
        gl.glOrthof(-mGLWidth / 2, mGLWidth / 2, -mGLHeight / 2, mGLHeight / 2, -1000f , 1000f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Because the scale is applied before the translate, a vertex is translated first and then
        // flipped. For 800x480, (0,0) becomes (-400,-240) and then (-400,240), the top-left
        // corner; (800,480) ends at (400,-240), bottom-right. So y grows downward in pixels.
        gl.glScalef(1f, -1f, 1f);
        gl.glTranslatef(-mGLWidth / 2, -mGLHeight / 2, 0.0f);
    }

    public static void setVertexArray4(GL10 gl, float x0, float y0,float x1, float y1) {
        // VertexArray
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Corners are written in strip order: top-left, top-right, bottom-left, bottom-right.
        // GL_TRIANGLE_STRIP over these 4 vertices makes two triangles that cover the rect.
        mVertexBuffer8.put(0, x0);
        mVertexBuffer8.put(1, y0);
        mVertexBuffer8.put(2, x1);
        mVertexBuffer8.put(3, y0);
        mVertexBuffer8.put(4, x0);
        mVertexBuffer8.put(5, y1);
        mVertexBuffer8.put(6, x1);
        mVertexBuffer8.put(7, y1);
        ((Buffer) mVertexBuffer8).position(0);
        // Absolute puts leave the position unchanged, and resetting it to 0 makes GL read from the
        // first float. Stride 0 means the pairs are tightly packed.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertexBuffer8);
    }

    public static void setTextureCoordArray4(GL10 gl, float u0, float v0,float u1, float v1) {
        // テクセル座標をセット
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Same corner order as setVertexArray4, so (u0,v0) lands on (x0,y0) and (u1,v1) lands on
        // (x1,y1).
        mUVBuffer8.put(0, u0);
        mUVBuffer8.put(1, v0);
        mUVBuffer8.put(2, u1);
        mUVBuffer8.put(3, v0);
        mUVBuffer8.put(4, u0);
        mUVBuffer8.put(5, v1);
        mUVBuffer8.put(6, u1);
        mUVBuffer8.put(7, v1);
        ((Buffer) mUVBuffer8).position(0);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mUVBuffer8);
    }

    // 汎用 補助
    
    private static RectF mSrcRect = null;
    /**
     * Scratch rectangles that drawBitmap reuses to avoid an allocation per draw. They stay null
     * until reset creates them.
     */
    private static RectF mDestRect = null;
    

    // 1つの画像をrectにあわせて貼り付け、はみ出した分がある場合、残りは繰り返しになると
    // いう動作でrectを埋めます
    public static void fillByImage(GL10 gl,Rect rect,int img_id) {
        TexInfo texinfo = getTexInfo(img_id);
        if(texinfo==null) return;
        float x0=0,y0=0,x1=0,y1=0;
        // A null rect fills the whole surface, from (0,0) to mGLWidth by mGLHeight.
        x0 = rect!=null ?  rect.left : 0;
        y0 = rect!=null ? rect.top : 0;
        x1 = rect!=null ? rect.right : mGLWidth;
        y1 = rect!=null ? rect.bottom : mGLHeight;

        setVertexArray4(gl, 
        		x0,y0,
        		x1,y1);
        float tu0 = 0;
        float tv0 = 0;
        // Texture coordinates beyond 1 repeat the image, starting from the rect's top-left corner.
        // A 300-pixel-wide rect over a 128-wide texture gives tu1 = 300/128, about 2.34: two full
        // copies and part of a third.
        float tu1 = (x1-x0) / texinfo.mWidth;
        float tv1 = (y1-y0) / texinfo.mHeight;
        setTextureCoordArray4(gl, tu0,tv0,tu1,tv1);
        
        gl.glEnable(GL10.GL_TEXTURE_2D);
        myBindTexture(gl,texinfo.mGLTexture);
        // 設定
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT);//横繰り返し
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT);//縦繰り返し
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        // 既定値に戻す: the clamping that addTextureFromBitmap gives each texture
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
        // Texturing is left off afterwards, as drawBitmapRect also leaves it.
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }
    
    
    public static void drawBitmap(GL10 gl,float x,float y,int img_id) {
        TexInfo texinfo = getTexInfo(img_id);
        if(texinfo==null) return;
        // The source is the whole texture; the destination has the same size, with its top-left
        // corner at (x,y).
        mSrcRect.set(0, 0, texinfo.mWidth, texinfo.mHeight);
        mDestRect.set(x, y, texinfo.mWidth+x, texinfo.mHeight+y);
        drawBitmapRect(gl,mDestRect,img_id,mSrcRect);
    }
    
    public static void fillRect(GL10 gl,float x,float y,float w,float h) {
    	// Untextured, so the quad takes the current GL colour and blend mode; with texturing off,
    	// any texture coordinates have no effect.
    	setVertexArray4(gl,x,y,x+w,y+h);
    	gl.glDisable(GL10.GL_TEXTURE_2D);
    	gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }
    
    
    public static void drawBitmapRect(GL10 gl,RectF dest_rect,int img_id,RectF src_rect) {
        TexInfo texinfo = getTexInfo(img_id);
        if(texinfo==null) return;
        float u0,v0,u1,v1;
        float imgW,imgH;
        float x0,y0,x1,y1;
        imgW = texinfo.mWidth;
        imgH = texinfo.mHeight;
        x0 = dest_rect.left;
        y0 = dest_rect.top;
        x1 = dest_rect.right;
        y1 = dest_rect.bottom;

        setVertexArray4(gl, 
        		x0,y0,
        		x1,y1);
        // The source rect is in texture pixels and becomes 0..1 coordinates by dividing by the
        // stored size. For example, left 64 and right 128 on a 256-wide texture give u0 0.25 and
        // u1 0.5. A destination of a different size stretches the region.
        u0 = src_rect.left / imgW;
        v0 = src_rect.top / imgH;
        u1 = src_rect.right / imgW;
        v1 = src_rect.bottom / imgH;
        setTextureCoordArray4(gl, u0,v0,u1,v1);
        
        gl.glEnable(GL10.GL_TEXTURE_2D);
        myBindTexture(gl, texinfo.mGLTexture);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    

    /**
     * Returns 0 for text that does not parse, including null, because Integer.parseInt reports
     * null as a NumberFormatException. A real 0 and a failure look the same.
     */
    public static int toint(String s)
    {
    	int i=0;
    	try{
    		i = Integer.parseInt(s);
    	}catch(java.lang.NumberFormatException e)
    	{
    	}
    	return i;    	
    }

    
    /**
     * Returns 0 for text that does not parse. Only NumberFormatException is caught, and
     * Float.parseFloat throws NullPointerException for null.
     */
    public static float tofloat(String s)
    {
    	float f=0f;
    	try{
    		f = Float.parseFloat(s);
    	}catch(java.lang.NumberFormatException e)
    	{
    	}
    	return f;    	
    }    
    
    
}
