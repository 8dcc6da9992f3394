/*
 * Holds the game's compile-time constants: build switches, the frame rate, image indices, the
 * files loaded at startup and ad settings. Because the fields are static final primitives or
 * strings, code that reads them needs recompiling after a value changes.
 */
package juno.rpb;

public class Def {
  public static final boolean DEBUG = false;
  public static final boolean TRIAL = true;
  public static final boolean SHOW_TITLE = false;
  public static final boolean SHOW_STATUS = false;
  public static final int FPS = 30;
  public static final boolean ALLOW_ROTATION = false;
  public static final boolean ALLOW_SLEEP = false;

  // ==================================================
  // 画像ID
  // ==================================================


  public static final int IMG_RIRIKO_WALK_0 = 0;
  public static final int IMG_RIRIKO_WALK_1 = 1;
  public static final int IMG_RIRIKO_WALK_2 = 2;
  public static final int IMG_RIRIKO_WALK_3 = 3;
  public static final int IMG_RIRIKO_WALK_4 = 4;
  public static final int IMG_RIRIKO_WALK_5 = 5;

  /**
   * The wall image takes index 6, right after the walking frames 0 through 5.
   */
  public static final int IMG_WALL = 6;

  public static class FileItem {
    public int mId;
    public String mName;
    public FileItem(int id, String name) { mId=id; mName=name; }
  }

  /**
   * Each entry pairs an id with a file name; the list currently holds one file.
   */
  final public static FileItem[] AUTO_LOAD_FILES={
    new FileItem(
      0, "table.xml"
    ),
  };

  /**
   * Package-private, unlike the other constants, so only code in juno.rpb can read it.
   */
  final static int PREF_GAME  = 0;

  final public static String ADMOB_PUBLISHER_ID="YOUR_ADMOB_PUBLISHER_ID";
  final public static boolean ADMOB=true;
}
