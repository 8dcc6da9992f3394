/*
 * Draws the device wallpaper as a grid of 256-pixel square OpenGL textures that is scrolled
 * horizontally and refined step by step. The first Wallpaper.draw call fetches the wallpaper
 * bitmap and builds one Cell per grid square. Each later draw renders only the columns that
 * overlap the screen and passes the other cells to noDraw. A visible cell halves its downscale
 * factor on a per-cell timer and reloads its texture until it reaches full resolution or runs out
 * of memory. A hidden cell waits 60 frames, then goes back to the coarsest texture and is drawn
 * black again.
 */
package juno.rpb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL10対応背景クラス
 */
public class Wallpaper
{
    /** 通常時の1セルの画像サイズ(px) */
    private static final int CELL_SIZE = 256;

    /*
     * メンバ変数
     */

    private Vector<Cell> mCells               = new Vector<Cell>();
    /**
     * Side length in pixels of the bitmap area one cell covers; it stays 0 until load sets it to
     * CELL_SIZE.
     */
    private int          mCellOriginalSize    = 0;
    /**
     * Grid size from ceil(bitmap side / cell size); the cells' index, column and row values depend
     * on these counts.
     */
    private int          mCellsColCount       = 0;
    private int          mCellsRowCount       = 0;
    /**
     * Wallpaper bitmap that every cell cuts its texture from; null means load has not run yet.
     */
    private Bitmap       mBitmap              = null;
    private Context      mContext             = null;

    /*
     * ----------------------------------------------------------------------
     * メソッド
     * ----------------------------------------------------------------------
     */

    /** コンストラクタ */
    public Wallpaper(Context context)
    {
        Log.i("otome", "Wallpaper.new");
        mContext = context;
        mBitmap  = null;
    }

    // =========================================================================
    // # (public)描画
    // @parm float x            画像の表示位置
    // @parm int   screen_w     画面の横幅
    // @parm float brightness   画像の明るさ (0-1)
    // =========================================================================
    public void draw(GL10 gl, float x, int screen_w, float brightness)
    {
        // Loading is deferred to the first frame because cell textures need a GL context.
        if (mBitmap == null)
        {
            load(gl);
        }

        // 左側セルを基準とする「表示範囲内の最小/最大インデックス」を求める
        int i0 = (int) Math.floor( (double) -x / (double) mCellOriginalSize);
        // For example, x=-300, screen_w=480 and cell size 256 give i0=floor(300/256)=1 and
        // i1=ceil(780/256)=4, so columns 1 to 3 are drawn.
        int i1 = (int) Math.ceil ((double) (-x + screen_w) / (double) mCellOriginalSize);
        // The clamp keeps the range inside the grid when the image is scrolled past either edge.
        i0 = Math.max(i0, 0);               // 0をMin値とする
        i1 = Math.min(i1, mCellsColCount);  // 壁紙の総列数をMax値とする

        // すべてのセルを描画or非描画
        gl.glPushMatrix();
        {
            // The scroll offset applies to every cell, and the final glPopMatrix undoes it for the
            // caller.
            gl.glTranslatef(x, 0, 0);

            for (int r = 0; r < mCellsRowCount; r++)
            {
                for (int c = 0; c < mCellsColCount; c++)
                {
                    // Cells are stored row by row, matching Cell.getCol and Cell.getRow.
                    int i = c + mCellsColCount * r; // セルを指定するインデックス
                    Cell cell = mCells.get(i);

                    // Only columns that overlap the screen are drawn; every other cell gets noDraw
                    // so its remove countdown keeps running.
                    if (i0 <= c && c < i1)
                    {
                        gl.glPushMatrix();
                        {
                            // セルの左上を原点とする
                            gl.glTranslatef(mCellOriginalSize * c,
                                            mCellOriginalSize * r,
                                            0);
                            cell.draw(gl, brightness);
                        }
                        gl.glPopMatrix();
                    }
                    else
                    {
                        // 非描画
                        cell.noDraw(gl);
                    }
                }
            }
        }
        gl.glPopMatrix();
    }

    /**
     * 初回描画時のテクスチャの読み込みを行う
     */
    private void load(GL10 gl)
    {
        Log.i("juno", "Wallpaper.load");
        // This assumes the context's wallpaper is a BitmapDrawable; another drawable type would
        // throw ClassCastException.
        mBitmap = ((BitmapDrawable) mContext.getWallpaper()).getBitmap();

        // 壁紙を覆うのに必要なセルの列数と行数を求める
        mCellOriginalSize = CELL_SIZE;
        // For example, a 720x1280 bitmap gives 3 columns and 5 rows, or 15 cells.
        mCellsColCount    = (int) Math.ceil((double) mBitmap.getWidth()  / (double) mCellOriginalSize);
        mCellsRowCount    = (int) Math.ceil((double) mBitmap.getHeight() / (double) mCellOriginalSize);

        // The vector is first sized so that set can fill each slot with its own index.
        mCells.setSize(mCellsRowCount * mCellsColCount);
        for(int i=0; i < mCellsRowCount * mCellsColCount; i++)
        {
            mCells.set(i, new Cell(i));
        }
    }

    /*
     * ----------------------------------------------------------------------
     * Cellクラス (内部クラス)
     *   - 画像を分割したセルを制御するクラス
     *   - 画像は mCellOriginalSize*mCellOriginalSize のセル単位で分けられ、
     *     各セルの画像サイズは縮小して表示される
     *   - セルのサイズは256x256固定
     * ----------------------------------------------------------------------
     */
    private class Cell
    {
        /** デフォルトのGL描画用スケーリング値 */
        private static final int DEF_SCALING = 4;

        private int     mIndex;          // このCellに割り振られたインデックス(左上起点)
        /**
         * No value is set in the constructor, so it starts at 0 and the first update raises the
         * resolution at once.
         */
        private int     mTimer;          // 値が0で解像度を一段階上げる. 正の値の間は毎フレーム減らす. -1で停止
        private int     mRemoveTimer;    // 非表示の間毎フレーム減らし, 0で最小解像度に戻す. -1で停止
        /**
         * Divisor of the cell size: 4 gives a 64-pixel texture, 1 gives full 256-pixel detail.
         */
        private int     mScaling;        // 縮小時のサイズ (=2のべき乗のみ許可)
        private boolean mNoImage;        // マップ対象の画像がない場合

        /*
         * ----------------------------------------------------------------------
         * メソッド
         * ----------------------------------------------------------------------
         */

        /** コンストラクタ */
        public Cell(int index)
        {
            // A new cell has no texture, is drawn black and has no remove countdown running.
            mNoImage     = true;
            mScaling     = DEF_SCALING;
            mIndex       = index;
            mRemoveTimer = -1;
        }

        /** このセルの画像の1辺のサイズを得る (px) */
        public int getOriginalSize()
        {
            return mCellOriginalSize;
        }

        /** このセルの画像のスケーリングした場合の1辺のサイズを得る (px) */
        public int getTexSize()
        {
            // For example, 256 / 4 = 64 pixels of texture, which draw stretches back to 256 with
            // glScalef.
            return (mCellOriginalSize / mScaling);
        }

        /** このセルの描画対象のセル列のインデックスを得る (0始まり) */
        public int getCol()
        {
            // For example, index 5 in a 3-column grid is column 2 and row 1.
            return (mIndex % mCellsColCount);
        }

        /** このセルの描画対象のセル行のインデックスを得る (0始まり) */
        public int getRow()
        {
            return (mIndex / mCellsColCount);
        }

        /** このセルのデータを破棄する.
         *  - OpenGLテクスチャの解放
         *  - セルにセットされた情報のクリア
         */
        public void reset(GL10 gl)
        {
            Log.i("otome", "Cell[" + mIndex + "].reset");
            // Texture ids are the cell index plus Def.IMG_WALL. load, reset and draw all use the
            // same offset, so any change has to be made in all of them at once.
            int gl_tex_id = mIndex + Def.IMG_WALL;
            // After the texture is removed, the timer and scaling go back to the start, so the
            // next update rebuilds the cell at 128 pixels.
            G.removeImage(gl, gl_tex_id);
            mNoImage = true;
            mTimer   = 0;
            mScaling = DEF_SCALING;
        }

        // =====================================================================
        //  ## 更新処理
        // =====================================================================
        private void update(GL10 gl)
        {
            // A positive timer delays the next step by one frame, and -1 freezes the resolution.
            // When the timer reaches 0, the cell refines and restarts the 60-frame remove
            // countdown.
            if (mTimer > 0)
            {
                mTimer--;
                return;
            }
            else if (mTimer < 0)
            {
                return;
            }

            // 解除タイマーを値60で初期化
            mRemoveTimer = 60;

            // 縮小率を半分にする (解像度を倍にする)
            int prev_scaling = mScaling;
            mScaling /= 2;

            // Stops halving at 1, which is the full resolution.
            if (mScaling < 1)
            {
                mScaling = 1;
            }

            // 構築/再構築
            if (load(gl))
            {
                // Each success arms the next step after mIndex/2 frames, for example 7 frames for
                // cell 14, so cells refine at different times.
                mNoImage = false;
                if (mScaling == 1)
                {
                    // 最大解像度のため 値-1を指定
                    mTimer = -1;
                }
                else
                {
                    // Cellの左上起点のインデックスをタイマーとする
                    mTimer = 0 + (mIndex / 2);
                }
            }
            else
            {
                // 1つ前の解像度に戻す
                mScaling = prev_scaling;
                // After a load fails for lack of memory, the previous scaling is loaded again and
                // further refinement stops.
                if (load(gl))
                {
                    mNoImage = false;
                }
                // これ以上解像度を上げないため 値-1を指定
                mTimer = -1;
            }
        }

        // =====================================================================
        // ## 画像非表示 (データの破棄)
        // =====================================================================
        public void noDraw(GL10 gl)
        {
            // Counts down only while a countdown is armed; at -1 nothing happens.
            if (mRemoveTimer > 0)
            {
                mRemoveTimer--;
                return;
            }
            else if (mRemoveTimer == 0)
            {
                // The cell is reloaded at the smallest texture to free memory, then marked
                // imageless with a zeroed timer so it refines again once visible.
                mScaling = DEF_SCALING;

                // 最小解像度 (テクスチャが最小) で読み直す
                load(gl);
                mNoImage     = true;
                mRemoveTimer = -1;
                mTimer       = 0;
            }
        }

        // =====================================================================
        // ## 画像描画/非描画
        // =====================================================================
        public void draw(GL10 gl, float brightness)
        {
            // テクスチャが失われた場合に再生成
            if (!mNoImage && G.getTexInfo(mIndex + Def.IMG_WALL) == null)
            {
                // If the texture registry no longer holds this cell's texture, reset starts the
                // cell over from the coarsest level.
                reset(gl);
            }

            // Runs before drawing, so mScaling and the texture always match in the same frame.
            update(gl);

            gl.glPushMatrix();
            {
                // Cellの拡大率
                gl.glScalef(mScaling, mScaling, 1.0f);

                // An imageless cell is filled with opaque black using alpha blending.
                if (mNoImage)
                {
                    // 画像なし セルを黒で塗る
                    gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
                    G.setBlend(gl, G.Blend.ALPHA);
                    G.fillRect(gl, 0, 0, getOriginalSize(), getOriginalSize());
                }
                else
                {
                    // Brightness multiplies the three color channels equally, and ONE blending
                    // draws the texture with its own colors.
                    gl.glColor4f(brightness, brightness, brightness, 1.0f);
                    G.setBlend(gl, G.Blend.ONE);
                    G.drawBitmap(gl, 0, 0, mIndex + Def.IMG_WALL);
                }
            }
            gl.glPopMatrix();
        }

        // =====================================================================
        //  ## 再構築
        // =====================================================================
        private boolean load(GL10 gl)
        {
            // Returns false only when building the texture throws OutOfMemoryError.
            boolean bRet = true;

            int x = getCol();
            int y = getRow();
            int tex_orig_size = getOriginalSize();
            int tex_size      = getTexSize();

            // テクスチャ画像の切り出し範囲を計算
            Rect src = new Rect(
                tex_orig_size *  x, tex_orig_size *  y,
                tex_orig_size * (x + 1), tex_orig_size * (y + 1)
            );
            int gl_tex_id = mIndex + Def.IMG_WALL;

            try
            {
                // Cuts the cell's square out of the bitmap and scales it to tex_size on each side,
                // under the same id that reset and draw use.
                G.addTextureFromBitmap(gl, gl_tex_id, mBitmap, src, tex_size, tex_size, false);
            }
            catch(OutOfMemoryError e)
            {
                // データのロールバック
                G.removeImage(gl, gl_tex_id);
                bRet = false;
            }

            return bRet;
        }
    }
}
