/*
 * Renders one page image of a book and animates the view from one panel of it to another, shading
 * everything outside the current panel; it can also play panel sounds and advance panels on its
 * own. The background thread in run() reads the shown and target page/panel indices from the
 * shared application object and steps the counter value from 0 toward animspeed. Each step it
 * posts a redraw, and onDraw interpolates between rect1 (shown panel) and rect2 (target panel) to
 * build the bitmap matrix. Navigation methods only set target indices and raise anim; the thread
 * commits them when the step count is reached, reloading the page bitmap through getBitmap on page
 * flips. Touches reach MyGestureListener and ScaleListener, which change zoom, pan, transparency
 * mode and the pending swipe that the thread later resolves.
 */
package de.syvelin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.FileHandler;
import de.syvelin.shark.lib.Page;
import de.syvelin.shark.lib.PanelRect;
import de.syvelin.shark.lib.PanelSound;
import de.syvelin.shark.lib.Polygon;
import de.syvelin.shark.lib.SessionSingleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The view is also the Runnable run by thread t, which the constructor starts once; both that
 * thread and the UI thread read and write the fields below.
 */
public class PageAnimationView extends View implements Runnable {

	/**
	 * Vertices of the current panel's outline in page-bitmap pixels; onDraw multiplies them by
	 * scale and offsets them by r to trace the mask hole.
	 */
	private List<Point> pathpoints;
	/**
	 * Player for the sound now playing, or null; playsound and onTouch replace it, and stopSound
	 * releases it and sets it back to null.
	 */
	private MediaPlayer mp;
	private Paint paint;
	private Paint mask;
	private Paint ptext;
	private Paint tmppaint;
	/**
	 * Paint for the progress bar shown when a panel has two or more background sounds.
	 */
	private Paint pSound;
	/**
	 * Bitmap most recently decoded by getBitmap; it becomes the page's background.
	 */
	private Bitmap bg;
	/**
	 * Holds the previously decoded bitmap so getBitmap can recycle it once the replacement has
	 * been decoded.
	 */
	private Bitmap lastBg;
	
	/**
	 * Animation step counter: run adds 4 per loop while anim is set, and getDynamicRect uses
	 * value/animspeed as the blend factor, so 0 shows rect1 exactly.
	 */
	private int value;
	/** time the animation takes */
	private int animspeed;
	/**
	 * Alpha of the pulsing outlines around tappable sounds; it rises and falls by 5 per frame
	 * between 0 and 255.
	 */
	private int opacity;
	/**
	 * Length and position of the single playing sound, read from mp on each frame for the progress
	 * bar.
	 */
	private int duration;
	private int currentpos;
	/**
	 * End time in ms of the latest-ending background sound of the panel, extended by playsound;
	 * soundpos is the panel's elapsed time, which schedules sounds and fills the multi-sound bar.
	 */
	private long soundduration = 0;
	private long soundpos = 0;
	/**
	 * Time at which the current panel became idle after its animation; soundpos counts from here.
	 */
	private long mStartTime;
	/**
	 * Timer for automatic navigation; 0 means not started, so the next loop stores the current
	 * time instead of comparing against it.
	 */
	private long PageStartTime;
	/**
	 * Pivot point for zoom scaling; it starts at (0,0) because the view has no size yet when the
	 * constructor runs, and ScaleListener moves it toward the pinch focus.
	 */
	private PointF mid;
	/**
	 * Adds bitmap filtering to every draw on the canvas so the scaled page is smoothed.
	 */
	private DrawFilter drawFilter1;
	/** position rectangle for first panel */
	private Rect rect1;
	/** position rectangle for second panel */
	private Rect rect2;
	/**
	 * Interpolated panel rectangle in bitmap pixels; its size times scale gives the rectangular
	 * mask hole.
	 */
	private Rect or;
	/**
	 * Interpolated on-screen placement of the whole page bitmap, written by onDraw and reused by
	 * touch hit tests, so those tests see the last drawn frame.
	 */
	private Rect r;
	/**
	 * Bitmap that onDraw draws, taken from the current page after loads and at the end of each
	 * animation.
	 */
	private Bitmap Background;
	/**
	 * Sounds of the current panel; assigned only when SoundApp is true, and every reader of it
	 * runs only in that case.
	 */
	private ArrayList<PanelSound> soundlst;
	/**
	 * Fling events kept by onFling so the render thread can pass them to switchpage later.
	 */
	private MotionEvent e1;
	private MotionEvent e2;
	/**
	 * Transparency-adjust mode, toggled by long press: vertical scrolling changes
	 * maskTransparency, an overlay message is drawn and switchpage ignores swipes.
	 */
	private boolean setTransparency = false;
	/**
	 * Set by getBitmap and cleared after the next frame is drawn; while set, switchpage ignores
	 * swipes.
	 */
	private boolean isLoading = false;
	/**
	 * Set at every animation step so the first idle loop afterwards restarts the panel clock and
	 * rechecks for tappable sounds.
	 */
	private boolean panelFirstRun = true;
	/**
	 * True when the panel has at least one sound with a nonzero position; such panels get pulsing
	 * outlines and their soundpos is no longer advanced.
	 */
	private boolean positionSound = false;
	/**
	 * True while a sound started by tapping is playing; no other tap sound can start until its
	 * completion listener clears it.
	 */
	private boolean isplaying = false;
	/**
	 * Set by onFling and consumed by the render thread, which then calls switchpage with e1 and
	 * e2.
	 */
	private boolean loadpage = false;
	/**
	 * Whether a background sound follows the one that was started last; the completion listener
	 * advances only when none does.
	 */
	private boolean AnotherBackSound = false;
	/**
	 * Taken from the hasSounds string resource being "1"; gates sounds, automatic navigation and
	 * wake-lock handling.
	 */
	private boolean SoundApp = false;
	/**
	 * Flipped by single taps to pause or resume; while false the automatic timer stops and onDraw
	 * may show the pause icon.
	 */
	private boolean isAutoPlaying = true;
	private Polygon polygon;
	private int cOr = 0;
	/**
	 * Reads page images from device storage for getBitmap.
	 */
	FileHandler fh = new FileHandler();
	/**
	 * Marks index k true once sound k has started for the current panel; every animation step
	 * replaces it with an empty list, and null entries count as not played.
	 */
	private ArrayList<Boolean> soundplayed;
	private ScaleGestureDetector myScaleDetector;
	/**
	 * posX/posY hold the committed pan offset; moveToX/moveToY hold the drag offset still in
	 * progress, which is added to posX/posY on finger-up or when an edge clamp is hit.
	 */
	private float posX = 0f;
	private float posY = 0f;
	private float moveToX = 0f;
	private float moveToY = 0f;
	/**
	 * User zoom on top of the fit scale; 1 means no zoom, and ScaleListener keeps zoomfaktor times
	 * scale at or below 4.
	 */
	private float zoomfaktor = 1.0f;
	/**
	 * Screen pixels per bitmap pixel for the current frame, recomputed in every onDraw.
	 */
	private float scale = 1.0f;
	
	/** downsampling factor for images larger than 2048 pixels */
	private float hardwareScale = 1.0f;
	private boolean zoomMode = false;
	/**
	 * True during a drag; selects the translation that includes moveToX/moveToY.
	 */
	private boolean moving = false;
	/**
	 * While true no mask is drawn, single-finger drags pan, and swipes do not change pages.
	 */
	private boolean zoomedIn = false;
	/**
	 * Gives the pinch a hysteresis: zoom must first exceed 1.1 before dropping back to 1.1 or
	 * below snaps it to 1.
	 */
	private boolean firstzoom = true;
	/**
	 * Cleared while zoomed in so swipes pan instead of turning pages.
	 */
	private boolean pageChangeEnabled = true;
	/** is the page animation active? */
	private boolean anim = false;
	/** flip animation */
	private boolean pageFlip = false;
	/**
	 * Direction of the outline pulse: false while opacity rises, true while it falls.
	 */
	private boolean down = false;
	private boolean openedDialog = false;
	/** automatically change pages? */
	private boolean autonav = false;
	/**
	 * Preference for drawing the sound progress bar along the bottom edge.
	 */
	private boolean audioprogress = false;
	/** keeps the render thread running */
	private boolean notClosedThread = true;
	/**
	 * Shared session state: page/panel is what is shown, cpage/cpanel is the animation target, and
	 * the two pairs are equal when idle.
	 */
	private SessionSingleton application;
	private SharedPreferences pref;
	/**
	 * Finished by getNextPanel when navigation runs past the last page or before the first one.
	 */
	private ActionBarActivity activity;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Input scheme from controlPref: 0 turns pages by swipes (and may show the pause icon), 1
	 * turns them by taps on the left or right half.
	 */
	private int control = 0;
	/**
	 * 0 uses the panel's own RGB colour for background and mask; 1 to 5 force black, white, red,
	 * green or blue.
	 */
	private int overrideColor = 0;
	private int cR;
	private int cG;
	private int cB;
	/**
	 * When true, navigation skips panels and moves page by page.
	 */
	private boolean onlyPages = false;
	private Context context;
	/** transparency of the unselected area */
	private float maskTransparency = 0.8f;
	/**
	 * Mask alpha 0 to 255 derived from maskTransparency on each frame; the default 0.8 gives 204.
	 */
	private int transparency = 240;
	private Bitmap PauseBitmap;
	public final int SWIPE = 0, TAP = 1;

	/**
	 * Codes stored in moveXp/moveXm/moveYp/moveYm when onDraw clamps the image at an edge; 5
	 * (MOVEFREE) means no clamp, and Y-minus uses 4.
	 */
	public final int 
	NOTMOVEXPLUS = 0,
	NOTMOVEXMINUS = 1,
	NOTMOVEYPLUS = 2,
	NOTMOVEYMINUS = 4,
	MOVEFREE = 5,
	NOTMOVEXPLUSYPLUS = 6,
	NOTMOVEXMINUSYMINUS = 7, 
	NOTMOVEXMINUSYPLUS = 8, 
	NOTMOVEXPLUSYMINUS = 9;

	/**
	 * Per-direction edge-clamp state for panning; onDraw sets a code when it clamps and resets all
	 * four to 5 on a frame with no clamp, and finger-up reads them to decide which drag offsets to
	 * commit.
	 */
	public int moveXm = 5;
	public int moveYm = 5;
	public int moveXp = 5;
	public int moveYp = 5;
	
	/**
	 * Set by getBitmap so the render thread can arm the one-second delayed start of automatic
	 * navigation on a new page.
	 */
	private boolean PageFirstRun = true;
	/**
	 * Armed when a new page opens with automatic navigation; the render thread moves to the first
	 * real panel after 1000 ms.
	 */
	private boolean startdelayedanim = false;	
	/**
	 * True after a backward page change; it keeps the delayed start from moving forward at once.
	 */
	private boolean BackFlip = false;
	/**
	 * Render thread running this view's run(); the started flag keeps it from being started twice.
	 */
	private Thread t = new Thread(this);
	private boolean started = false;
	
	/**
	 * Screen edges of the rectangular mask hole, centred in the view.
	 */
	private int maskTop;
	private int maskBottom;
	private int maskLeft;
	private int maskRight;
	/**
	 * Pages of the book, indexed by the page numbers kept in application.
	 */
	public List<Page> p;
	private MyGestureListener myGestureListener;
	private MyGestureListenerNoFling myGestureListenerNoFling;

	/**
	 * Reads preferences, creates paints and gesture detectors, loads the current page's panel list
	 * from the database and starts the render thread; the page and panel indices in application
	 * must already be valid for p.
	 */
	public PageAnimationView(ActionBarActivity activity, List<Page> p) {

		super(activity.getApplicationContext());

		context = activity.getApplicationContext();
		this.activity = activity;
		application = SessionSingleton.getApplication(context);
		SoundApp = context.getString(R.string.hasSounds).equals("1") ? true
				: false;

		pref = PreferenceManager.getDefaultSharedPreferences(context);
		maskTransparency = pref.getFloat("transparency", 0.8f);
		autonav = pref.getBoolean("autonav", false);
		// With automatic navigation a screen-bright wake lock stays held while pages advance;
		// otherwise one is acquired and released at once, which with ON_AFTER_RELEASE only resets
		// the screen's idle timer.
		if (SoundApp) {
			if (autonav) {
				mWakeLock = ((PowerManager) context
						.getSystemService(Context.POWER_SERVICE)).newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE, "My Tag");
				mWakeLock.acquire();
			} else {
				mWakeLock = ((PowerManager) context
						.getSystemService(Context.POWER_SERVICE)).newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE, "My Tag");
				mWakeLock.acquire();
				mWakeLock.release();
			}
		}
		audioprogress = pref.getBoolean("audioprogress", false);

		this.p = p;

		// inScaled false loads the pause icon at its native pixel size on any screen density.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inScaled = false;
		PauseBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.navi_pause, opts);
		// Preferences keep these numbers as strings, so they are parsed here; a default of 500
		// means 125 steps of 4.
		animspeed = Integer.parseInt(pref.getString("animPref", "500"));
		onlyPages = pref.getBoolean("onlyPages", false);
		control = Integer.parseInt(pref.getString("controlPref", "0"));

		overrideColor = Integer.parseInt(pref.getString("coloroverride", "0"));
		paint = new Paint();
		mask = new Paint();
		ptext = new Paint();
		tmppaint = new Paint();
		pSound = new Paint();

		this.posX = 0f;
		this.posY = 0f;

		value = 0;
		opacity = 0;

		// The view has not been laid out yet, so both sizes are 0 and the pivot starts at (0,0).
		mid = new PointF((int) (this.getWidth() / 2),
				(int) (this.getHeight() / 2));

		drawFilter1 = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

		rect1 = new Rect();
		rect2 = new Rect();
		or = new Rect();

		soundplayed = new ArrayList<Boolean>();

		m = new Matrix();

		// gesture listeners
		myGestureListener = new MyGestureListener(context);
		// The no-argument constructor leaves this listener without a detector; it is only used as
		// an OnTouchListener.
		myGestureListenerNoFling = new MyGestureListenerNoFling();
		myScaleDetector = new ScaleGestureDetector(context,
				new ScaleListener());
		
		// onTouch of this listener runs before the view's own onTouchEvent.
		this.setOnTouchListener(myGestureListener);
		// Lets other code ask for a reload of the page bitmap through UpdateViewHandler.
		application.setUpdateViewHandler(UpdateViewHandler);
	
		// Panel lists are filled on demand; the current page's list must be present before the
		// panel lookups below.
		try {
			application.getDbHelper().open();
			p.get(application.getPage())
					.setvPanelList(
							application.getDbHelper().fetchVPanelsFromPage(
									application.getBookId(),
									application.getPage()));
			application.getDbHelper().close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A local copy shadows the polygon field; only its points are kept in pathpoints.
		Polygon polygon = p.get(application.getPage()).getvPanelList()
				.get(application.getPanel()).getPolygon();

		if (SoundApp) {
			soundlst = p.get(application.getPage()).getvPanelList()
					.get(application.getPanel()).getSoundlst();
		}

		pathpoints = polygon.getPolygon();

		// rect1 and rect2 begin as the shown and target panels; they are equal when the session is
		// idle.
		rect1 = p.get(application.getPage()).getvPanelList()
				.get(application.getPanel()).getPanel();
		rect2 = p.get(application.getCpage()).getvPanelList()
				.get(application.getCpanel()).getPanel();
		// getBitmap must run before Background is read, because it sets the page's background and
		// resizes panel 0 to the full page.
		if (!started) {
			getBitmap();

			Background = p.get(application.getPage()).getBackground();
			t.start();
			started = true;
		}
		
	}

	public boolean isOnlyPages() {
		return onlyPages;
	}

	public void setOnlyPages(boolean onlyPages) {
		this.onlyPages = onlyPages;
	}

	public int getAnimspeed() {
		return animspeed;
	}

	public void setAnimspeed(int animspeed) {
		this.animspeed = animspeed;
	}

	public boolean isOpenedDialog() {
		return openedDialog;
	}

	public void setOpenedDialog(boolean openedDialog) {
		this.openedDialog = openedDialog;
	}

	public boolean isAnim() {
		return anim;
	}

	public void setAnim(boolean anim) {
		this.anim = anim;
	}

	public boolean isNotClosedThread() {
		return notClosedThread;
	}

	public void setNotClosedThread(boolean notClosedThread) {
		this.notClosedThread = notClosedThread;
	}

	public float getZoomfaktor() {
		return zoomfaktor;
	}

	public void setZoomfaktor(float zoomfaktor) {
		this.zoomfaktor = zoomfaktor;
	}

	public int getControl() {
		return control;
	}

	public void setControl(int control) {
		this.control = control;
	}

	public float getPosX() {
		return posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosY() {
		return posY;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	/** is a page change in progress? */
	public boolean isPageFlip() {
		return pageFlip;
	}

	public void setPageFlip(boolean pageFlip) {
		this.pageFlip = pageFlip;
	}


	/** Current image transformation matrix */
	private Matrix m;

	/**
	 * Reloads the page bitmap only when the message's arg1 names the page now shown; messages for
	 * other pages are ignored.
	 */
	private Handler UpdateViewHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.arg1 == application.getPage()) {
				getBitmap();
			}
		}
	};

	/**
	 * Draws one frame: background colour, page bitmap through a fit-zoom-pan matrix with edge
	 * clamping, mask outside the panel, progress bar, sound outlines, transparency overlay and
	 * pause icon.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Each catch below only logs, so a frame that fails (for example, while a panel list is
		// still empty) is skipped and the next posted invalidate tries again.
		try {
			// Scroll steps of 0.05 can push maskTransparency slightly past 0 or 1, hence the
			// clamping to 0 to 255; for example 1.05 gives 267, clamped to 255.
			transparency = (int) (255f * maskTransparency);

			if (transparency > 255) {
				transparency = 255;
			}
			if (transparency < 0) {
				transparency = 0;
			}

			int bgr = 0;

			// The panel's own RGB values colour both the background and the mask unless
			// overrideColor replaces them.
			cR = p.get(application.getPage()).getvPanelList()
					.get(application.getPanel()).getColorR();
			cG = p.get(application.getPage()).getvPanelList()
					.get(application.getPanel()).getColorG();
			cB = p.get(application.getPage()).getvPanelList()
					.get(application.getPanel()).getColorB();

			bgr = Color.rgb(cR, cG, cB);
			mask.setColor(Color.argb(transparency, cR, cG, cB));

			if (overrideColor == 1) {
				bgr = Color.BLACK;
				mask.setColor(Color.argb(transparency, 0, 0, 0));
			} else if (overrideColor == 2) {
				bgr = Color.WHITE;
				mask.setColor(Color.argb(transparency, 255, 255, 255));
			} else if (overrideColor == 3) {
				bgr = Color.RED;
				mask.setColor(Color.argb(transparency, 255, 0, 0));
			} else if (overrideColor == 4) {
				bgr = Color.GREEN;
				mask.setColor(Color.argb(transparency, 0, 255, 0));
			} else if (overrideColor == 5) {
				bgr = Color.BLUE;
				mask.setColor(Color.argb(transparency, 0, 0, 255));
			}
			canvas.setDrawFilter(drawFilter1);

			// getRect turns each panel into the screen placement of the whole bitmap that fits
			// that panel centred in the view; blending both by value/animspeed moves smoothly,
			// e.g. value 250 of 500 lands halfway.
			r = getDynamicRect(getRect(Background, rect1),
					getRect(Background, rect2), value, animspeed);

			// init Matrix
			m = canvas.getMatrix();
			// getScale(Background, r) is bitmap size over screen size, so its inverse is screen
			// pixels per bitmap pixel; a 1000x1500 bitmap placed as 2000x3000 gives 0.5 and scale
			// 2.
			scale = (float) (1 / getScale(Background, r));

			// postScale=postConcat(scalematrix)
			m.postScale(scale, scale);
			// Matrix steps apply in order: fit scale, then the downsampling factor, then zoom
			// about mid, then translation to r plus pan.
			m.postScale(hardwareScale, hardwareScale);
			// Zoom is applied about the pinch pivot, and the pan offsets only take effect while
			// zoomed.
			if (zoomfaktor > 1.0f) {

				m.postScale(zoomfaktor, zoomfaktor, mid.x, mid.y);
				if (!moving && !zoomMode) {

					// Idle frames use only the committed pan; during a drag the pending
					// moveToX/moveToY are added on top.
					m.postTranslate(r.left + posX, r.top + posY);
				} else {

					m.postTranslate(r.left + posX + moveToX, r.top + posY
							+ moveToY);
				}

			} else {

				m.postTranslate(r.left, r.top);

				// Without zoom the pan offsets are reset, so the next zoom starts centred on the
				// panel.
				posX = 0f;
				posY = 0f;
			}
	

			m.postRotate(-cOr, (int) getWidth() / 2, (int) getHeight() / 2);


			try {
				canvas.drawColor(bgr);
			} catch (IndexOutOfBoundsException ioe) {
				ioe.printStackTrace();
			}

			// Entries 0, 2 and 5 of the matrix values are the X scale, X translation and Y
			// translation that the clamping below reads and adjusts.
			float[] values = new float[9];
			m.getValues(values);

			if (zoomfaktor > 1.0f) {
				// image too large horizontally?
				boolean freemove = true;
				// When the zoomed image is wider than the view, its left edge may not pass 0 and
				// its right edge may not pass the view's right edge; hitting either folds the
				// pending drag into posX and records which side blocked.
				if ((float) (Background.getWidth()) * values[0] > (float) getWidth()) {

					if (values[2] > 0) {

						values[2] = 0f;

						if (moveXp == 5) {
							posX += moveToX;
							moveToX = 0f;
						}
						moveXp = 0;
						freemove = false;
					}
					// The lowest allowed translation is view width minus zoomed image width; e.g.
					// a 1000-pixel bitmap at scale 1.08 and zoom 2 is 2160 wide, so in a 1080 view
					// X cannot go below -1080.
					if (values[2] < zoomfaktor
							* (-((float) (Background.getWidth()) * this.scale * this.hardwareScale))
							+ (float) getWidth()) {

						values[2] = zoomfaktor
								* (-((float) (Background.getWidth()) * this.scale * this.hardwareScale))
								+ (float) getWidth();

						if (moveXm == 5) {
							posX += moveToX;
							moveToX = 0f;
						}
						moveXm = 1;
						freemove = false;
					}

					m.setValues(values);
				}
				// image too large vertically?
				if ((float) Background.getHeight() * values[0] > (float) getHeight()) {

					// The same clamping vertically: the top edge stops at 0 and the bottom edge at
					// the view's height.
					if (values[5] > 0) {
						values[5] = 0f;
						if (moveYp == 5) {
							posY += moveToY;
							moveToY = 0f;
						}
						moveYp = 2;
						freemove = false;
					}

					if (values[5] < zoomfaktor
							* -((float) Background.getHeight() * this.scale * this.hardwareScale)
							+ (float) getHeight()) {
						values[5] = zoomfaktor
								* -((float) Background.getHeight() * this.scale * this.hardwareScale)
								+ (float) getHeight();
						if (moveYm == 5) {
							posY += moveToY;
							moveToY = 0f;
						}
						moveYm = 4;
						freemove = false;
					}

					m.setValues(values);
				}
				// A frame with no clamp frees all four directions again.
				if (freemove) {
					moveXm = 5;
					moveYm = 5;
					moveXp = 5;
					moveYp = 5;

				}
			}

			canvas.drawBitmap(Background, m, paint);

			// The frame after getBitmap has been drawn, so swipes are accepted again.
			isLoading = false;

			// Interpolates the panel rectangles in bitmap pixels; the hole is that size times
			// scale, centred: a 500x400 panel at scale 2 in a 1080x1920 view leaves top bands of
			// 560 and side bands of 40.
			or = getDynamicRect(rect1, rect2, value, animspeed);
			maskTop = (int) ((getHeight() - (or.bottom - or.top) * scale) / 2.0f);
			maskBottom = getHeight() - maskTop;

			maskLeft = (int) ((getWidth() - (or.right - or.left) * scale) / 2.0f);
			maskRight = getWidth() - maskLeft;


			// The mask is dropped while zoomed in, because its geometry ignores zoom and pan.
			if (!zoomedIn) {

				mask.setAntiAlias(true);

				// Polygon

				if (isPolygon(pathpoints)) {
					isClockWise(pathpoints);
					// The surrounding rectangle, 100 pixels beyond the screen, is traced in a
					// direction chosen from the polygon's orientation; under Path's default
					// non-zero fill rule a polygon wound opposite to that rectangle is left
					// unfilled.
					Path path = new Path();
					Path pathscreen = new Path();

					mask.setStyle(Paint.Style.FILL_AND_STROKE);
					if (isClockWise(pathpoints)) {
						pathscreen.moveTo(-100, -100);
						path.lineTo(getWidth() + 100, -100);
						path.lineTo(getWidth() + 100, getHeight() + 100);
						path.lineTo(-100, getHeight() + 100);
						path.lineTo(-100, -100);
					} else {
						pathscreen.moveTo(-100, -100);
						path.lineTo(-100, getHeight() + 100);
						path.lineTo(getWidth() + 100, getHeight() + 100);
						path.lineTo(getWidth() + 100, -100);
						path.lineTo(-100, -100);
					}

					// Polygon points go from bitmap pixels to screen by scale plus the offset of
					// r.
					path.moveTo(r.left + (pathpoints.get(0).x * scale),
							(pathpoints.get(0).y * scale) + r.top);
					for (Point poi : pathpoints) {
						path.lineTo((poi.x * scale) + r.left, (poi.y * scale)
								+ r.top);
					}
					canvas.drawPath(path, mask);
				} else {

					// A plain rectangular panel is masked with four bands: top, bottom, then left
					// and right between them.
					canvas.drawRect(new Rect(0, 0, getWidth(), maskTop), mask);
					canvas.drawRect(
							new Rect(0, maskBottom, getWidth(), getHeight()),
							mask);
					canvas.drawRect(new Rect(0, maskTop, maskLeft, maskBottom),
							mask);
					canvas.drawRect(
							new Rect(maskRight, maskTop, getWidth(),
									maskBottom), mask);
				}
			}
			// The MediaPlayer may throw when queried in the wrong state; the empty catch then
			// skips only the progress bar.
			if (mp != null) {
				try {
					if ((mp.isPlaying() || soundpos < soundduration)
							&& (audioprogress && SoundApp)) {
						// With several background sounds the bar follows the panel's clock; e.g.
						// soundpos 5000 of soundduration 20000 gives 25, a quarter of the width.
						// Otherwise it follows the single player's position.
						if (hasMultiSounds()) {

							pSound.setColor(Color.argb(255, 164, 199, 57));

							float playprog = 100f / soundduration * soundpos;
							Rect R1 = new Rect(0, getHeight() - 5, getWidth()
									* (int) playprog / 100, getHeight());
							canvas.drawRect(R1, pSound);

						} else {
							duration = mp.getDuration();
							currentpos = mp.getCurrentPosition();

							Paint p = new Paint();
							p.setColor(Color.argb(255, 164, 199, 57));
							float playprog = 100f / duration * currentpos;
							Rect R1 = new Rect(0, getHeight() - 5, getWidth()
									* (int) playprog / 100, getHeight());
							canvas.drawRect(R1, p);
						}
					}
				} catch (Exception e) {

				}

			}

			// Opacity steps by 5, and 255 is a multiple of 5, so the equality checks hit both
			// turning points exactly.
			if (positionSound && SoundApp) {
				if (!down) {
					opacity += 5;
					if (opacity == 255) {
						down = true;
					}
				} else {
					opacity -= 5;
					if (opacity == 0) {
						down = false;
					}
				}
				tmppaint.setColor(Color.argb(opacity, 250, opacity, 15));
				tmppaint.setAntiAlias(true);
				tmppaint.setStyle(Paint.Style.STROKE);
				tmppaint.setStrokeWidth(6f);
				paint.setAntiAlias(true);

				for (PanelSound ps : soundlst) {
					// Sounds placed at (0,0) have no spot on screen; touchedpsrect and run skip
					// them the same way.
					if (ps.getPosition().x == 0 && ps.getPosition().y == 0) {
						continue;
					}
					Rect recta;

					// Bitmap position times scale, plus r and pan, all times zoomfaktor;
					// touchedpsrect uses the same formula, so taps match the drawn outlines.
					if (!moving && !zoomMode) {
						recta = new Rect((int) ((r.left + posX + (ps
								.getPosition().x * scale)) * zoomfaktor),
								(int) ((r.top + posY + (ps.getPosition().y * scale)) * zoomfaktor),
								(int) ((r.left + posX + ((ps.getPosition().x + ps
										.getWidth()) * scale))  * zoomfaktor),
								(int) ((r.top + posY + ((ps.getPosition().y + ps
										.getHeigth()) * scale))  * zoomfaktor));

					} else {
						recta = new Rect((int) ((r.left + moveToX + posX + (ps
								.getPosition().x * scale)) * zoomfaktor),
								(int) ((r.top + moveToY + posY + (ps
										.getPosition().y * scale)) * zoomfaktor),
								(int) ((r.left + moveToX + posX + ((ps
										.getPosition().x + ps.getWidth()) * scale)) * zoomfaktor),
								(int) ((r.top + moveToY + posY + ((ps
										.getPosition().y + ps.getHeigth()) * scale)) * zoomfaktor));
					}

					canvas.drawRect(recta, tmppaint);
				}

			}

			// In transparency mode a dark rounded box 50 pixels tall and two thirds of the view
			// wide is drawn across the middle, with text sized to a twentieth of the width.
			if (setTransparency) {
				paint.setColor(Color.argb(170, 19, 19, 19));
				paint.setAntiAlias(true);

				int texttopx, texttopy, textbottomx, textbottomy;

				texttopx = this.getWidth() / 6;
				texttopy = this.getHeight() / 2 + 25;
				textbottomx = this.getWidth() - this.getWidth() / 6;
				textbottomy = this.getHeight() / 2 - 25;
				RectF trRectF = new RectF(texttopx, textbottomy, textbottomx,
						texttopy);

				canvas.drawRoundRect(trRectF, 12f, 12f, paint);

				ptext.setTextSize(getWidth() / 20);
				ptext.setTextAlign(Paint.Align.CENTER);

				ptext.setColor(Color.WHITE);
				ptext.setAntiAlias(true);
				ptext.setSubpixelText(true);
				canvas.drawText(
						((Context) context)
								.getString(R.string.adjustTransparency),
						getWidth() / 2, this.getHeight() / 2
								+ (this.getWidth() / 60), ptext);

			} else {
				// Outside transparency mode a fresh paint replaces the one changed by the overlay
				// or outlines, so their colour does not reach the next bitmap draw.
				paint = new Paint();
			}

			// The pause icon appears only when paused under swipe control, and then only when
			// automatic navigation is on or no sound is playing.
			boolean b = !isAutoPlaying & (control == 0);

			if (b) {
				if (mp != null) {
					boolean ismplayer = mp.isPlaying();
					if (!ismplayer | autonav) {
						Matrix mat = canvas.getMatrix();

						// Places the pause icon's top-left corner 65 pixels left of and 100 pixels
						// above the view centre.
						mat.postTranslate((int) getWidth() / 2 - 65,
								(int) (this.getHeight() / 2) - 100);
						canvas.drawBitmap(PauseBitmap, mat, paint);
					}

				} else {
					if (autonav) {

						Matrix mat = canvas.getMatrix();

						mat.postTranslate((int) getWidth() / 2 - 65,
								(int) (this.getHeight() / 2) - 100);
						canvas.drawBitmap(PauseBitmap, mat, paint);

					}

				}

			}

		} catch (java.lang.IllegalArgumentException eoom) {
			eoom.printStackTrace();
		} catch (java.lang.NullPointerException eoom) {
			eoom.printStackTrace();
		} catch (java.lang.IndexOutOfBoundsException eoom) {
			eoom.printStackTrace();
		} catch (java.lang.RuntimeException eoom) {
			eoom.printStackTrace();
		} catch (OutOfMemoryError eoom) {
			eoom.printStackTrace();
		}

	}

	/** calculate scaled rectangle for the source bitmap */
	Rect getRect(Bitmap b, Rect destiny) {
		// Gives the screen placement of the whole bitmap b that makes destiny fit the view and sit
		// centred. E.g. view 1080x1920, panel (100,200)-(640,1160) gives s=2 and bitmap origin
		// (-200,-400), which puts the panel exactly on screen.
		Rect rect = new Rect();

		float s = getScale(destiny);

		rect.left = Math.round(-destiny.left * s);
		rect.top = Math.round(-destiny.top * s);
		rect.bottom = Math.round(b.getHeight() * s) + rect.top;
		rect.right = Math.round(b.getWidth() * s) + rect.left;

		rect.left = rect.left + getWidth() / 2
				- Math.round(s * (destiny.right - destiny.left) / 2f);
		rect.top = rect.top + getHeight() / 2
				- Math.round(s * (destiny.bottom - destiny.top) / 2f);
		rect.bottom = rect.bottom + getHeight() / 2
				- Math.round(s * (destiny.bottom - destiny.top) / 2f);
		rect.right = rect.right + getWidth() / 2
				- Math.round(s * (destiny.right - destiny.left) / 2f);

		return rect;

	}

	/** gets the correct scale of the screen */
	float getScale(Rect d) {
		// Fits the limiting side: when the panel is at least as tall relative to its width as the
		// view, scale by height (view height / panel height), otherwise by width.
		float quo1 = (float) getHeight() / (float) getWidth();
		float quo2 = (float) (d.bottom - d.top) / (float) (d.right - d.left);

		float s = 1f;
		if (quo1 <= quo2) {
			s = 1 / ((float) (d.bottom - d.top) / (float) getHeight());
		} else {
			s = 1 / ((float) (d.right - d.left) / (float) getWidth());
		}
		return s;
	}

	/** image scale */
	float getScale(Bitmap b, Rect d) {
		// Same choice with the bitmap's size in place of the view's, giving bitmap size over d's
		// size; onDraw calls it with d = r, whose shape matches the bitmap, so both branches
		// agree.
		float quo1 = (float) b.getHeight() / (float) b.getWidth();
		float quo2 = (float) (d.bottom - d.top) / (float) (d.right - d.left);

		float s = 1f;
		if (quo1 <= quo2) {
			s = 1 / ((float) (d.bottom - d.top) / (float) b.getHeight());
		} else {
			s = 1 / ((float) (d.right - d.left) / (float) b.getWidth());
		}
		return s;
	}

	/**
	 * Linear blend of each edge: time 0 gives r1, time equal to duration gives r2; e.g. left 0 to
	 * 100 at time 125 of 500 gives 25.
	 */
	Rect getDynamicRect(Rect r1, Rect r2, long time, long duration) {
		Rect rect = new Rect();

		rect.bottom = (int) (r1.bottom + ((float) time / (float) duration)
				* ((float) r2.bottom - (float) r1.bottom));
		rect.top = (int) (r1.top + ((float) time / (float) duration)
				* ((float) r2.top - (float) r1.top));
		rect.right = (int) (r1.right + ((float) time / (float) duration)
				* ((float) r2.right - (float) r1.right));
		rect.left = (int) (r1.left + ((float) time / (float) duration)
				* ((float) r2.left - (float) r1.left));

		return rect;

	}

	/**
	 * Loops until notClosedThread is false: re-reads preferences, runs automatic navigation
	 * timers, advances or finishes an animation, or when idle handles a pending swipe and
	 * schedules sounds, then posts a redraw and sleeps 4 ms.
	 */
	public void run() {

		while (notClosedThread) {
			try {
				// Preferences are re-read on each loop, so changes take effect without recreating
				// the view.
				onlyPages = pref.getBoolean("onlyPages", false);
				// auto navigation and sounds only in apps with sounds
				if (SoundApp) {
					autonav = pref.getBoolean("autonav", false);
					audioprogress = pref.getBoolean("audioprogress", false);

					// A new page with several panels under automatic navigation arms a 1 s delayed
					// move, ignoring raw touches meanwhile; this is skipped after a backward flip
					// or in page-only mode.
					if (PageFirstRun && hasMultiPanels() && autonav) {
						if (!BackFlip && onlyPages == false) {
							startdelayedanim = true;
							PageStartTime = System.currentTimeMillis();
							PageFirstRun = false;
							this.setOnTouchListener(myGestureListenerNoFling);
						}
					}

					// let the animation play once before anything else starts
					if (startdelayedanim && autonav && !anim ) {
						// After 1000 ms the zoom is reset and navigation moves one panel forward.
						if (!(System.currentTimeMillis() < PageStartTime + 1000)) {
							zoomfaktor = 1.0f;
							zoomedIn = false;
							getNextPanel(true);
							PageStartTime = 0;
							startdelayedanim = false;
							this.setOnTouchListener(myGestureListener);
						}
						// auto navigation
					} else if (autonav && !anim & isAutoPlaying) {
						// With a player present, the timer runs only when nothing plays and the
						// panel has no sounds; panels with sounds rely on the completion listener
						// instead. The delay is controlltimeseconds, default 5, so 5000 ms.
						if (mp != null) {

							if (!mp.isPlaying()
									&& p.get(application.getPage())
											.getvPanelList()
											.get(application.getPanel())
											.getSoundlst().size() == 0) {
								if (PageStartTime == 0) {
									PageStartTime = System.currentTimeMillis();
								} else {

									if (!(System.currentTimeMillis() < PageStartTime
											+ (pref.getInt("controlltimeseconds",
													5) * 1000))) {
										zoomfaktor = 1.0f;
										zoomedIn = false;
										getNextPanel(true);
										PageStartTime = 0;
										startdelayedanim = false;
										this.setOnTouchListener(myGestureListener);
									}
								}
							}

						} else {

							// Without any player the timer alone decides: the first pass stores
							// the start, later passes advance once the delay has passed.
							if (PageStartTime == 0) {
								PageStartTime = System.currentTimeMillis();
							} else {
								if (!(System.currentTimeMillis() < PageStartTime
										+ (pref.getInt("controlltimeseconds", 5) * 1000))) {
									zoomfaktor = 1.0f;
									zoomedIn = false;
									getNextPanel(true);
									PageStartTime = 0;
									startdelayedanim = false;
									this.setOnTouchListener(myGestureListener);
								}
							}
						}

					}
				}

				// During an animation all sound state is reset on each step, so nothing from the
				// old panel keeps playing.
				if (anim) {

					panelFirstRun = true;
					PageFirstRun = false;
					stopSound();
					soundplayed = new ArrayList<Boolean>();
					isplaying = false;
					positionSound = false;
					AnotherBackSound = false;
					soundpos = 0;
					soundduration = 0;
					duration = 0;
					currentpos = 0;

					// panel lists may not be loaded yet
					try {
						// Geometry is re-read on each step because the target may change during an
						// animation, for instance through another swipe.
						polygon = p.get(application.getPage()).getvPanelList()
								.get(application.getPanel()).getPolygon();

						if (SoundApp) {
							soundlst = p.get(application.getPage())
									.getvPanelList()
									.get(application.getPanel()).getSoundlst();
						}
						pathpoints = polygon.getPolygon();
						rect1 = p.get(application.getPage()).getvPanelList()
								.get(application.getPanel()).getPanel();
						rect2 = p.get(application.getCpage()).getvPanelList()
								.get(application.getCpanel()).getPanel();
					} catch (IndexOutOfBoundsException e) {

						// An empty panel list is loaded from the database for the shown and target
						// pages before retrying; if indices are still out of range, panel 0 of
						// each page is used.
						try {
							if (p.get(application.getPage()).getvPanelList()
									.size() == 0
									| p.get(application.getCpage())
											.getvPanelList().size() == 0) {

								if (p.get(application.getPage()).getvPanelList()
										.size() == 0) {
									try {
										application.getDbHelper().open();

										p.get(application.getPage())
												.setvPanelList(
														application
																.getDbHelper()
																.fetchVPanelsFromPage(
																		application
																				.getBookId(),
																		application
																				.getPage()));

										application.getDbHelper().close();
									} catch (Exception exc) {
										exc.printStackTrace();
									}

								}
								if (p.get(application.getCpage()).getvPanelList()
										.size() == 0) {

									try {
										application.getDbHelper().open();

										p.get(application.getCpage())
												.setvPanelList(
														application
																.getDbHelper()
																.fetchVPanelsFromPage(
																		application
																				.getBookId(),
																		application
																				.getCpage()));

										application.getDbHelper().close();
									} catch (Exception f) {
										e.printStackTrace();
									}
								}

							}
							// Polygonmask
							polygon = p.get(application.getPage())
									.getvPanelList()
									.get(application.getPanel()).getPolygon();

							if (SoundApp) {
								soundlst = p.get(application.getPage())
										.getvPanelList()
										.get(application.getPanel())
										.getSoundlst();
							}
							// points for polygon mask
							pathpoints = polygon.getPolygon();

							rect1 = p.get(application.getPage())
									.getvPanelList().get(application.getPanel())
									.getPanel();
							rect2 = p.get(application.getCpage())
									.getvPanelList()
									.get(application.getCpanel()).getPanel();
						} catch (IndexOutOfBoundsException e1) {
							rect1 = p.get(application.getPage()).getvPanelList()
									.get(0).getPanel();
							rect2 = p.get(application.getCpage()).getvPanelList()
									.get(0).getPanel();

						}
					}

					// Each loop adds 4, so animspeed 500 takes 125 loops of at least 4 ms each; a
					// page flip skips the blend and commits at once. When done, the target becomes
					// the shown page and panel.
					if (value < animspeed & !pageFlip) {
						value += 4;
					} else {

						// animation finished
						application.setPage(application.getCpage());
						application.setPanel(application.getCpanel());
						// getBitmap reads application.getPage(), so it must run after the indices
						// above have been committed.
						if (pageFlip) {
							getBitmap();

						}
						// Falls back to the target page's background when the committed page has
						// none.
						Background = p.get(application.getPage()).getBackground();
						if (Background == null) {
							Background = p.get(application.getCpage()).getBackground();
						}
						// Resetting the counter makes the next animation start exactly at rect1.
						value = 0;

						// With shown and target indices now equal, rect1 and rect2 both become the
						// committed panel, so later frames stand still until the next navigation.
						try {
							// Polygonmask
							polygon = p.get(application.getPage()).getvPanelList()
									.get(application.getPanel()).getPolygon();

							if (SoundApp) {
								soundlst = p.get(application.getPage())
										.getvPanelList()
										.get(application.getPanel()).getSoundlst();
							}
							// points for polygon mask
							pathpoints = polygon.getPolygon();

							rect1 = p.get(application.getPage()).getvPanelList()
									.get(application.getPanel()).getPanel();
							rect2 = p.get(application.getCpage()).getvPanelList()
									.get(application.getCpanel()).getPanel();
						} catch (IndexOutOfBoundsException e) {
							try {
								if (p.get(application.getPage()).getvPanelList()
										.size() == 0
										| p.get(application.getCpage())
												.getvPanelList().size() == 0) {

									if (p.get(application.getPage())
											.getvPanelList().size() == 0) {
										try {
											application.getDbHelper().open();

											p.get(application.getPage())
													.setvPanelList(
															application
																	.getDbHelper()
																	.fetchVPanelsFromPage(
																			application
																					.getBookId(),
																			application
																					.getPage()));

											application.getDbHelper().close();
										} catch (Exception exc) {
											e.printStackTrace();
										}

									}
									if (p.get(application.getCpage())
											.getvPanelList().size() == 0) {

										try {
											application.getDbHelper().open();

											p.get(application.getCpage())
													.setvPanelList(
															application
																	.getDbHelper()
																	.fetchVPanelsFromPage(
																			application
																					.getBookId(),
																			application
																					.getCpage()));

											application.getDbHelper().close();
										} catch (Exception f) {
											e.printStackTrace();
										}
									}

								}
								// Polygonmask
								polygon = p.get(application.getPage())
										.getvPanelList()
										.get(application.getPanel())
										.getPolygon();

								if (SoundApp) {
									soundlst = p.get(application.getPage())
											.getvPanelList()
											.get(application.getPanel())
											.getSoundlst();
								}
								// points for polygon mask
								pathpoints = polygon.getPolygon();

								rect1 = p.get(application.getPage())
										.getvPanelList()
										.get(application.getPanel()).getPanel();
								rect2 = p.get(application.getCpage())
										.getvPanelList()
										.get(application.getCpanel()).getPanel();

							} catch (IndexOutOfBoundsException e1) {
								p.get(application.getPage())
										.getvPanelList().get(0).getPanel();
								p.get(application.getCpage())
										.getvPanelList().get(0).getPanel();
							}

						}

						// Clearing anim returns the thread to idle handling on the next loop.
						anim = false;
						pageFlip = false;

					}
				} else {
					// stop animation and move to the next panel
					if (loadpage) {
						// A stored fling is resolved here on the render thread; loadpage stays set
						// until switchpage actually processes it.
						switchpage(e1, e2);
					} else {
						// Restores the full touch listener that onFling or the delayed start
						// swapped out.
						this.setOnTouchListener(myGestureListener);
					}
					if (SoundApp) {
						// On the first idle loop after an animation the panel clock starts and the
						// panel is checked for positioned, tappable sounds.
						if (panelFirstRun) {
							mStartTime = System.currentTimeMillis();
							for (PanelSound ps : soundlst) {
								if (ps.getPosition().x == 0
										&& ps.getPosition().y == 0) {
									continue;
								}
								positionSound = true;
							}

							panelFirstRun = false;
						}

						// The panel clock advances only for panels without tappable sounds, so
						// positioned sounds never start on a timer.
						if (!positionSound) {
							soundpos = (long) System.currentTimeMillis()
									- mStartTime;
						}

						// Called on every idle loop; playsound starts each background sound whose
						// start time has been reached and marks it as played.
						playsound(context, soundpos);
					}

				}
				// postInvalidate may be called from this non-UI thread; the whole view is redrawn.
				postInvalidate(0, 0, getWidth(), getHeight());
				// The 4 ms pause, plus the time spent in the loop, sets the animation step rate.
				Thread.sleep(4);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when any background sound appears in the list after index; the completion listener then
	 * waits instead of advancing.
	 */
	private boolean isThereAnotherBackSound(int index) {
		PanelSound ps;
		boolean isThereAnotherBackSound = false;
		for (int i = index + 1; i < soundlst.size(); i++) {
			ps = soundlst.get(i);
			if (ps.isBackgroundSound()) {
				isThereAnotherBackSound = true;
				break;
			}
		}
		return isThereAnotherBackSound;
	}

	/**
	 * Returns as soon as a second background sound is counted; with fewer it returns false.
	 */
	private boolean hasMultiSounds() {
		PanelSound ps;
		int count = 0;
		for (int i = 0; i < soundlst.size(); i++) {
			ps = soundlst.get(i);
			if (ps.isBackgroundSound()) {
				count++;
			}
			if (count >= 2) {
				return true;
			}
		}
		return false;

	}

	/**
	 * More than one panel in the shown page's list; used to arm the delayed start of automatic
	 * navigation.
	 */
	private boolean hasMultiPanels() {
		List<PanelRect> pr;
		pr = p.get(application.getPage()).getvPanelList();
		return pr.size() > 1;
	}

	/**
	 * For each named sound, extends soundduration to the latest background sound end and starts
	 * background sounds due by panelruntime. E.g. A at 0 for 3000 ms and B at 2000 for 4000 ms
	 * give soundduration 6000; at 2000 B starts and stops A.
	 */
	private void playsound(Context context, long panelruntime) {
		PanelSound ps;

		int seconds = (int) (panelruntime / 1000);

		int i1 = (seconds % 60);
		for (int k = 0; k < soundlst.size(); k++) {
			if (soundlst.get(k).getFilename().equals("")) {
				continue;
			}
			ps = soundlst.get(k);
			if (ps.getDuration() + ps.getStarttime() > soundduration
					&& ps.isBackgroundSound()) {
				soundduration = ps.getDuration() + ps.getStarttime();
			}
			if ((ps.getStarttime() <= panelruntime) && !played(k)
					&& ps.isBackgroundSound()) {
				String sound = ps.getFilename().toLowerCase();
				// Files come from the app's external files folder under sounds/ and the book id,
				// using the lower-cased filename.
				File SoundFile = new File(context.getExternalFilesDir("sounds/"
						+ application.getBookId()) + "/" + sound);

				if (SoundFile != null) {

					// Only one background player exists at a time; starting a sound stops and
					// releases the previous one.
					stopSound();
					mp = new MediaPlayer();
					FileInputStream file = null;
					try {

						file = new FileInputStream(SoundFile);

						mp.reset();
						mp.setDataSource(file.getFD());

						mp.prepare();
						mp.start();

						AnotherBackSound = isThereAnotherBackSound(k);

						// When a background sound ends under automatic navigation and no later
						// background sound follows, the zoom is reset and the view moves one panel
						// forward.
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							public void onCompletion(MediaPlayer mp) {

								if (autonav) {
									if ((!AnotherBackSound)) {
										if (soundpos >= soundduration
												|| !AnotherBackSound) {
											zoomedIn = false;
											zoomfaktor = 1.0f;
											getNextPanel(true);

										}
									}
								}
							}
						});

						// A looping player does not report completion, so a looping sound never
						// triggers the advance above.
						mp.setLooping(ps.isDoLoop());

						// Pads the list with nulls so index k exists; played treats null as not
						// played.
						while (soundplayed.size() <= k) {
							soundplayed.add(null);
						}
						soundplayed.set(k, true);
						file.close();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (file != null) {
							try {
								file.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				}

			}
		}
	}

	/**
	 * True only when index k exists and holds true; missing or null entries count as not played.
	 */
	private boolean played(int k) {
		return soundplayed.size() >= k + 1 && soundplayed.get(k) != null ? soundplayed
				.get(k) : false;
	}

	/**
	 * View passes events here only when the active OnTouchListener returns false; the scale
	 * detector sees them first, then the main gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		try {
			myScaleDetector.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return myGestureListener.getDetector().onTouchEvent(event);
	}

	/**
	 * d true moves forward, false backward. Forward goes to the next panel, else the next page's
	 * panel 0, else from the last page resets all indices to 0, stops the thread and finishes the
	 * activity; each case requires shown and target indices to agree.
	 */
	public void getNextPanel(boolean d) {
		if (d) {
			boolean b = !onlyPages
					& (application.getPanel() < p.get(application.getPage())
							.getvPanelList().size() - 1);
			// Both the shown and the target panel are checked, so calls made while an animation
			// runs cannot push the target more than one panel ahead; e.g. 3 panels, panel 0 and
			// cpanel 0 give cpanel 1.
			if (b
					& (application.getCpanel() < p.get(application.getPage())
							.getvPanelList().size() - 1)) {
				// next panel
				application.setCpanel(application.getCpanel() + 1);
				anim = true;
			} else if (application.getPage() < p.size() - 1
					& application.getCpage() < p.size() - 1) {
				// next page
				application.setCpage(application.getCpage() + 1);
				application.setCpanel(0);
				anim = true;
				pageFlip = true;
				BackFlip = false;
			} else if (application.getPage() == p.size() - 1
					& application.getCpage() == p.size() - 1) {

				// last page
				application.setPage(0);
				application.setCpage(0);
				application.setPanel(0);
				application.setCpanel(0);

				// The held wake lock is released and a new one is acquired and released at once,
				// which only resets the screen's idle timer before the activity closes.
				if (mWakeLock != null && mWakeLock.isHeld()) {
					mWakeLock.release();
				}
				this.mWakeLock = ((PowerManager) context
						.getSystemService(Context.POWER_SERVICE)).newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE, "My Tag");
				mWakeLock.acquire();
				mWakeLock.release();
				stopSound();
				notClosedThread = false;

				activity.finish();
			}
		} else {
			// Backward order: previous panel, else previous page at its last panel, else previous
			// page at panel 0, else at the first page close the same way as forward.
			boolean b = !onlyPages
					& (application.getPanel() > 0);
			if (b
					& (application.getCpanel() > 0)) {

				// previous panel
				application.setCpanel(application.getCpanel() - 1);
				anim = true;
			} else {
				b = !onlyPages
						& (application.getPage() > 0);
				if (b
						& (application.getCpage() > 0)) {

					// previous page
					application.setCpage(application.getCpage() - 1);
					// Lands on the last panel of the page before; e.g. from page 3 panel 0 the
					// target is page 2 at its highest index, loading that page's panels first when
					// its list is empty.
					if (p.get(application.getPage() - 1).getvPanelList().size() != 0)
						application.setCpanel(p.get(application.getPage() - 1)
								.getvPanelList().size() - 1);
					else {

						getDbInfos();
						application.setCpanel(p.get(application.getPage() - 1).getvPanelList()
								.size() - 1);
					}
					anim = true;
					pageFlip = true;
					BackFlip = true;
				} else if (application.getPage() > 0
						& application.getCpage() > 0) {
					// previous page
					application.setCpage(application.getPage() - 1);
					application.setCpanel(0);
					anim = true;
					pageFlip = true;
					BackFlip = true;

				} else if (application.getPage() == 0
						& application.getCpage() == 0) {
					application.setPage(0);
					application.setCpage(0);
					application.setPanel(0);
					application.setCpanel(0);

					if (mWakeLock != null && mWakeLock.isHeld()) {
						mWakeLock.release();
					}
					this.mWakeLock = ((PowerManager) context
							.getSystemService(Context.POWER_SERVICE))
							.newWakeLock(
									PowerManager.SCREEN_BRIGHT_WAKE_LOCK
											| PowerManager.ON_AFTER_RELEASE,
									"My Tag");
					mWakeLock.acquire();

					mWakeLock.release();

					stopSound();
					notClosedThread = false;
					activity.finish();
				}
			}
		}
	}

	/** go to a selected panel */
	public void getPanel(int newpanel) {
		// Sets only the target panel on the current page; the render thread animates to it and
		// commits it.
		application.setCpanel(newpanel);
		anim = true;
	}

	/**
	 * Loads the panel list of the page before the shown one when it is empty; the shown page must
	 * be above 0.
	 */
	public void getDbInfos() {
		if (p.get(application.getPage() - 1).getvPanelList().size() == 0) {
			try {
				application.getDbHelper().open();

				p.get(application.getPage() - 1).setvPanelList(
						application.getDbHelper().fetchVPanelsFromPage(
								application.getBookId(),
								application.getPage() - 1));

				application.getDbHelper().close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/** index of the touched sound rectangle on screen, or -1 */
	private int touchedpsrect(Point e) {
		// Rebuilds each positioned sound's screen rectangle with onDraw's formula and returns the
		// index for the first one containing the point, or -1 when none does.
		PanelSound ps;
		Rect recta;
		int psindex = 0;

		for (PanelSound pst : soundlst) {

			ps = pst;

			if (ps.getPosition().x == 0 && ps.getPosition().y == 0) {
				continue;
			}

			if (!moving && !zoomMode) {
				recta = new Rect((int) ((r.left + posX + (ps.getPosition().x * scale)) * zoomfaktor),
						(int) ((r.top + posY + (ps.getPosition().y * scale)) * zoomfaktor),
						(int) ((r.left + posX + ((ps.getPosition().x + ps.getWidth()) * scale)) * zoomfaktor),
						(int) ((r.top + posY + ((ps.getPosition().y + ps.getHeigth()) * scale)) * zoomfaktor));

			} else {
				recta = new Rect((int) ((r.left + moveToX + posX + (ps.getPosition().x * scale)) * zoomfaktor), (int) ((r.top
						+ moveToY + posY + (ps.getPosition().y * scale)) * zoomfaktor), (int) ((r.left + moveToX + posX
						+ ((ps.getPosition().x + ps.getWidth()) * scale)) * zoomfaktor
				), (int) ((r.top + moveToY + posY + ((ps.getPosition().y + ps.getHeigth()) * scale)) * zoomfaktor));
			}
			if (recta.contains(e.x, e.y)) {
				return psindex;
			}
			psindex += 1;
		}

		return -1;
	}

	/** is this a polygon? */
	private boolean isPolygon(List<Point> pathpoints) {
		// False only for exactly four points that are all zero, or that form an axis-aligned
		// rectangle in order, e.g. (0,0),(10,0),(10,5),(0,5); then onDraw uses the four-band mask.
		// Any other shape or point count is treated as a polygon.
		boolean isPoly;
		if (pathpoints.size() < 5 && pathpoints.size() > 3) {
			if (pathpoints.get(0).x == 0 && pathpoints.get(1).x == 0
					&& pathpoints.get(2).x == 0 && pathpoints.get(3).x == 0
					&& pathpoints.get(0).y == 0 && pathpoints.get(1).y == 0
					&& pathpoints.get(2).y == 0 && pathpoints.get(3).y == 0) {
				isPoly = false;
			} else {
				if (pathpoints.get(0).y == pathpoints.get(1).y
						&& pathpoints.get(1).x == pathpoints.get(2).x
						&& pathpoints.get(2).y == pathpoints.get(3).y
						&& pathpoints.get(0).x == pathpoints.get(3).x) {
					isPoly = false;
				} else {
					isPoly = true;
				}

			}
		} else {
			isPoly = true;

		}
		return isPoly;
	}

	/** go to previous/next panel on swipe gesture */
	public void switchpage(MotionEvent e1, MotionEvent e2) {
		if (!setTransparency) {
			if (!isLoading && control == 0) {
				if (!isAutoPlaying & autonav) {
					isAutoPlaying = true;
				} else if (!isAutoPlaying & mp != null) {

					if (mp.isPlaying()) {
						isAutoPlaying = true;
					}
				}

				// The book's direction flag picks the mapping: when true a rightward swipe over 10
				// px goes back and a leftward one over 10 px forward; otherwise a rightward swipe
				// of 10 px or more goes forward and anything under 10 px goes back.
				boolean b = application.getBooks().get(
						application.getBook()).direction;
				if (b & pageChangeEnabled) {

					if ((e2.getX() - e1.getX()) > 10) {
						getNextPanel(false);

					} else if ((e2.getX() - e1.getX()) < -10) {

						getNextPanel(true);
					}
				} else {
					if (!((e2.getX() - e1.getX()) < 10 & pageChangeEnabled)) {
						if ((e2.getX() - e1.getX()) > -10 & pageChangeEnabled) {
							getNextPanel(true);
						}
					} else {
						getNextPanel(false);
					}
				}
				loadpage = false;
			}
		}
	}

	public void stopSound() {
		// A playing player is stopped, and any player is released.
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
			mp = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the wake lock if still held when the view leaves its window.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	/**
	 * Loads the shown page's image, re-decoding it when a side exceeds 2048 px, stores it as the
	 * page background, loads missing panel lists for the shown and target pages, and sets panel 0
	 * to cover the whole page in full-size pixels.
	 */
	@SuppressLint("NewApi")
	public void getBitmap() {
		isLoading = true;
		PageFirstRun = true;
		// The bitmap being replaced is recycled only after the new one has been decoded.
		lastBg = bg;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		hardwareScale = 1.0f;
		bg = fh.getImageFromSD(context, application.getPage(),
				application.getBookId(), 1);
		if (lastBg != null) {
			lastBg.recycle();
		}

		// images larger than 2048 pixels are loaded downsampled
		try {
			// The factor is the larger side over 2048 plus 1, truncated: 3000 px gives 2 and 4096
			// px gives 3; it is passed to getImageFromSD as its last argument, where the first
			// load passed 1.
			if (bg.getWidth() > 2048 | bg.getHeight() > 2048) {
				if (bg.getHeight() < bg.getWidth()) {
					hardwareScale = (int) (1f / (2048f / bg.getWidth()) + 1f);
					lastBg = bg;
					bg = fh.getImageFromSD(context, application.getPage(),
							application.getBookId(), (int) hardwareScale);
					if (lastBg != null) {
						lastBg.recycle();
					}
				} else {
					hardwareScale = (int) (1f / (2048f / bg.getHeight()) + 1f);
					lastBg = bg;
					bg = fh.getImageFromSD(context, application.getPage(),
							application.getBookId(), (int) hardwareScale);
					if (lastBg != null) {
						lastBg.recycle();
					}
				}
			}
		} catch (NoSuchMethodError | OutOfMemoryError e) {
			hardwareScale = 1.0f;
		}

		if (p.get(application.getPage()).getvPanelList().size() == 0
				| p.get(application.getCpage()).getvPanelList().size() == 0) {

			if (p.get(application.getPage()).getvPanelList().size() == 0) {
				try {
					application.getDbHelper().open();

					p.get(application.getPage()).setvPanelList(
							application.getDbHelper().fetchVPanelsFromPage(
									application.getBookId(),
									application.getPage()));

					application.getDbHelper().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (p.get(application.getCpage()).getvPanelList().size() == 0) {
				try {
					application.getDbHelper().open();

					p.get(application.getCpage()).setvPanelList(
							application.getDbHelper().fetchVPanelsFromPage(
									application.getBookId(),
									application.getCpage()));

					application.getDbHelper().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Panel 0 is sized from the stored bitmap times hardwareScale, so it matches the page in
		// full-size pixels even when the bitmap was downsampled.
		p.get(application.getPage()).setBackground(bg);
		// first panel covers the whole page
		p.get(application.getPage()).getvPanelList().get(0)
				.setPanel(0, 0,
						(int) (p.get(application.getPage()).getBackground().getWidth() * hardwareScale),
						(int) (p.get(application.getPage()).getBackground().getHeight() * hardwareScale));
	}

	/**
	 * Main touch handler: onTouch plays tapped sounds and tracks drag and pinch state, then passes
	 * the event to its GestureDetector, which calls back into the gesture methods below.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener implements
			OnTouchListener {
		/**
		 * Touch modes: NONE idle, DRAG single-finger pan while zoomed, ZOOM after a second finger
		 * goes down.
		 */
		private static final int NONE = 0;
		private static final int DRAG = 1;
		private static final int ZOOM = 3;

		private float startX = 0f;
		private float startY = 0f;

		int mode = NONE;
		Context context;
		GestureDetector gDetector;

		public MyGestureListener() {
			super();
		}

		/**
		 * Creates its own GestureDetector with this listener as callback when none is given.
		 */
		public MyGestureListener(Context context, GestureDetector gDetector) {
			if (gDetector == null)
				gDetector = new GestureDetector(context, this);
			this.context = context;
			this.gDetector = gDetector;
		}

		public MyGestureListener(Context context) {
			this(context, null);
		}

		/**
		 * When no animation runs, the events are stored and loadpage is set so the render thread
		 * calls switchpage; raw touch handling is swapped out until the thread restores it.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (!anim) {
				PageAnimationView.this.e1 = e1;
				PageAnimationView.this.e2 = e2;
				loadpage = true;
				PageAnimationView.this
						.setOnTouchListener(myGestureListenerNoFling);
			}
			return super.onFling(PageAnimationView.this.e1, PageAnimationView.this.e2, velocityX,
					velocityY);
		}

		/**
		 * On panel 0 (the whole page), a double tap unzooms if zoomed, else targets the last panel
		 * whose scaled bounds contain the tap relative to r, or panel 0 if none does. On other
		 * panels it unzooms, or goes back to panel 0.
		 */
		public boolean onDoubleTap(MotionEvent e) {
			// first panel shown: zoom to the tapped panel
			if (application.getPanel() == 0) {

				Point point = new Point((int) e.getX(), (int) e.getY());

				List<PanelRect> vPanels = p.get(application.getPage())
						.getvPanelList();

				int panel = 0;
				if (zoomedIn) {
					zoomfaktor = 1.0f;
					zoomedIn = false;
					pageChangeEnabled = true;
					posX = 0f;
					posY = 0f;
				} else {
					for (int i = 0; i < vPanels.size() - 1; i++) {

						// The tap is moved into the bitmap's frame by subtracting r; e.g. tap x
						// 240 with r.left 40 is compared as 200 against panel edges times scale.
						if ((vPanels.get(i + 1).getPanel().left * scale) < (point.x - r.left)
								&& (vPanels.get(i + 1).getPanel().right * scale) > (point.x - r.left)
								&& (vPanels.get(i + 1).getPanel().top * scale) < (point.y - r.top)
								&& (vPanels.get(i + 1).getPanel().bottom * scale) > (point.y - r.top)) {
							panel = i + 1;
						}

					}
				}
				// A double tap to a panel turns page-only mode off for the rest of this view's
				// life, unless run re-reads the preference.
				onlyPages = false;
				getPanel(panel);

			} else {
				if (zoomedIn) {
					zoomfaktor = 1.0f;
					posX = 0f;
					posY = 0f;
					zoomedIn = false;
					mode = NONE;
				} else {
					getPanel(0);
					zoomfaktor = 1.0f;
					posX = 0f;
					posY = 0f;
					zoomedIn = false;
					pageChangeEnabled = true;
					mode = NONE;
				}
			}
			return super.onDoubleTap(e);
		}

		/**
		 * In transparency mode each scroll event changes the mask by 0.05: a finger moving up
		 * (positive distanceY) makes it more opaque, down makes it less.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (setTransparency) {
				if (maskTransparency < 1.0f && distanceY > 0) {
					maskTransparency += 0.05;
				} else if (maskTransparency > 0f && distanceY < 0) {
					maskTransparency -= 0.05;
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		/**
		 * Returning true makes the detector report the down event as handled, so onTouch returns
		 * true and the view keeps receiving the gesture's later events.
		 */
		public boolean onDown(MotionEvent event) {
			return true;
		}

		/**
		 * Toggles the action bar (showing it only above API 10) and play/pause; a pause request
		 * with an idle player leaves automatic play on. Under tap control without automatic
		 * navigation, the right half moves forward and the left half back.
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {

			if (activity.getSupportActionBar().isShowing()) {
				activity.getSupportActionBar().hide();
			} else {
				if (Build.VERSION.SDK_INT > 10) {
					activity.getSupportActionBar().show();
				}
			}

			if (isAutoPlaying) {
				isAutoPlaying = false;
				if (mp != null) {
					if (mp.isPlaying()) {
						mp.pause();
					} else {
						isAutoPlaying = true;
					}
				}
			} else {
				isAutoPlaying = true;
				if (mp != null) {
					if (!mp.isPlaying()) {
						mp.start();
					}
				}
			}

			// manual panel switch
			if (!autonav && control == 1) {

				int mid = getWidth() / 2;

				if (e.getX() > mid) {

					getNextPanel(true);

				} else {
					getNextPanel(false);

				}
			}

			return super.onSingleTapConfirmed(e);
		}

		public boolean onTouch(View view, MotionEvent event) {

			// play sound
			if (SoundApp && !isplaying) {
				// Tappable sounds play from raw resources: the name is lower-cased, stripped of
				// spaces, any path up to the last backslash and any extension, so "Sounds\Big
				// Bang.MP3" becomes "bigbang".
				Point psp = new Point((int) event.getX(), (int) event.getY());
				int psindex = touchedpsrect(psp);
				if (psindex != -1) {
					String sound = soundlst.get(psindex).getFilename()
							.toLowerCase().replace(" ", "");
					sound = sound.substring(sound.lastIndexOf("\\") + 1,
							sound.length());
					if (sound.contains(".")) {
						sound = sound.substring(0, sound.indexOf("."));
					}

					int SoundId = context.getResources().getIdentifier(sound,
							"raw", context.getString(R.string.packagename));

					if (SoundId != 0) {

						// Only a playing player is stopped and released before a new tap sound
						// replaces it.
						if (mp != null && mp.isPlaying()) {
							mp.stop();
							mp.release();
							mp = null;
						}

						mp = MediaPlayer.create(context, SoundId);
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							// A finished tap sound allows new taps; under automatic navigation it
							// also resets zoom and moves one panel forward.
							public void onCompletion(MediaPlayer mp) {
								isplaying = false;
								if (autonav) {
									zoomedIn = false;
									zoomfaktor = 1.0f;
									getNextPanel(true);
								}
							}
						});

						mp.start();
						isplaying = true;
					}
				}

			}
			// translating the image
			if (!setTransparency) {
				float[] values = new float[9];
				m.getValues(values);

				// Masking the action separates ACTION_POINTER_DOWN of a second finger from the
				// pointer index bits.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:

					// A drag starts only while zoomed in; the down position anchors
					// moveToX/moveToY.
					if (mode == NONE) {

						startX = event.getX();
						startY = event.getY();

						if (zoomedIn) {
							mode = DRAG;

						}
					}

					break;
				case MotionEvent.ACTION_POINTER_DOWN:

					mode = ZOOM;

					break;

				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {

						moving = true;

						// The finger offset is multiplied by scale and zoom, giving the pending
						// translation for onDraw.
						moveToX = ((event.getX() - startX) * scale * zoomfaktor);
						moveToY = ((event.getY() - startY) * scale * zoomfaktor);

					} else if (mode == ZOOM) {
						// Once zoom passes 1.1, dropping back to 1.1 or below snaps it to 1 and
						// re-enables page turns; any zoom above 1 marks zoomedIn and blocks them.
						if (zoomfaktor > 1.1) {
							firstzoom = false;
						}
						if (zoomfaktor <= 1.1 & !firstzoom) {
							zoomfaktor = 1.0f;
							firstzoom = true;
							zoomedIn = false;
							pageChangeEnabled = true;
						}
						if (zoomfaktor > 1.0) {
							zoomedIn = true;
							pageChangeEnabled = false;

						}

					}

					break;
				case MotionEvent.ACTION_UP:
					// On release the drag offset is committed on each axis unless an edge blocked
					// it; a blocked direction still takes movement away from that edge, e.g. left
					// edge hit (moveXp 0) and moveToX -30 adds -30 to posX.
					if (moving & mode == DRAG) {

						if (moveXm == 5 & moveXp != NOTMOVEXPLUS) {
							posX += moveToX;
							moveToX = 0f;
						}
						if (moveYm == 5 & moveYp != NOTMOVEYPLUS) {
							posY += moveToY;
							moveToY = 0f;
						}
						if (moveXp == 5 & moveXm != NOTMOVEXMINUS) {
							posX += moveToX;
							moveToX = 0f;
						}
						if (moveYp == 5 & moveYm != NOTMOVEYMINUS) {
							posY += moveToY;
							moveToY = 0f;
						}

						if (moveXp == NOTMOVEXPLUS && moveToX < 0)
							posX += moveToX;
						if (moveYp == NOTMOVEYPLUS && moveToY < 0)
							posY += moveToY;
						if (moveXm == NOTMOVEXMINUS && moveToX > 0)
							posX += moveToX;
						if (moveYm == NOTMOVEYMINUS && moveToY > 0)
							posY += moveToY;
						moving = false;
					}

					if (mode == DRAG) {
						mode = NONE;
					}

					if (mode == ZOOM) {
						// Limits zoom so zoomfaktor times scale stays at or below 4; at scale 2
						// the cap is 2.
						if (zoomfaktor > 4 / scale) {
							zoomfaktor = (4 / scale);
						}
						zoomMode = false;
					}
					mode = NONE;

					break;

				}
			}
			// The detector's answer is what View sees as this listener's result.
			return gDetector.onTouchEvent(event);
		}

		public GestureDetector getDetector() {
			return gDetector;
		}

		/**
		 * Vibrates for 50 ms (ignored without permission) and toggles transparency mode; leaving
		 * the mode saves maskTransparency to preferences.
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			try {
				((Vibrator) context
						.getSystemService(context.VIBRATOR_SERVICE))
						.vibrate(50);

			} catch (SecurityException ex) {
			}
			if (!setTransparency) {
				setTransparency = true;
			} else {
				setTransparency = false;
				SharedPreferences.Editor editor = pref.edit();
				editor.putFloat("transparency", maskTransparency);
				editor.commit();

			}

			super.onLongPress(e);
		}

	}

	// orientation of the polygon points
	private boolean isClockWise(List<Point> points) {
		int sum = 0;
		for (int i = 0; i < points.size(); i++) {
			sum += (points.get((i + 0) % points.size()).x * points
					.get((i + 1) % points.size()).y)
					+ (points.get((i + 0) % points.size()).y * points
							.get((i + 2) % points.size()).x)

					+ (points.get((i + 1) % points.size()).x * points
							.get((i + 2) % points.size()).y)

					- (points.get((i + 1) % points.size()).y * points
							.get((i + 2) % points.size()).x)

					- (points.get((i + 0) % points.size()).y * points
							.get((i + 1) % points.size()).x)

					- (points.get((i + 0) % points.size()).x * points
							.get((i + 2) % points.size()).y);

		}
		return sum < 0;
	}

	/**
	 * Moves the zoom pivot toward the pinch focus, reduced by the current total scale, then
	 * multiplies zoom by the gesture factor and clamps zoomfaktor to between 1 and 4/scale; e.g.
	 * scale 2, zoom 1.5, factor 2 gives 3, clamped to 2.
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (!setTransparency) {
				float ScaledImageCenterX = (mid.x + (detector.getFocusX() - mid.x)
						/ (zoomfaktor * scale * hardwareScale));
				float ScaledImageCenterY = (mid.y + (detector.getFocusY() - mid.y)
						/ (zoomfaktor * scale * hardwareScale));

				mid.set(ScaledImageCenterX, ScaledImageCenterY);

				zoomfaktor *= detector.getScaleFactor();
				zoomfaktor = (float) (Math.max(1, Math.min(zoomfaktor*scale, 4)
						/ scale));
			}
			return true;
		}
	}

	public int getOverrideColor() {
		return overrideColor;
	}

	public void setOverrideColor(int overrideColor) {
		this.overrideColor = overrideColor;
	}

	/**
	 * Installed during the delayed start and after a fling; its onTouch returns false, so View
	 * falls through to onTouchEvent and the raw sound-tap and drag handling in MyGestureListener
	 * is skipped.
	 */
	class MyGestureListenerNoFling extends GestureDetector.SimpleOnGestureListener implements
			OnTouchListener {
		Context context;
		GestureDetector gDetector;

		/**
		 * The view uses this constructor, so gDetector stays null and only onTouch is ever called.
		 */
		public MyGestureListenerNoFling() {
			super();
		}

		public MyGestureListenerNoFling(Context context) {
			this(context, null);
		}

		public MyGestureListenerNoFling(Context context, GestureDetector gDetector) {
			if (gDetector == null)
				gDetector = new GestureDetector(context, this);
			this.context = context;
			this.gDetector = gDetector;
		}

		public GestureDetector getDetector() {
			return gDetector;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return false;
		}

	}

}
