/*
 * Renders the live chart (FhrView) and the playback chart (PlaydemoView) into bitmaps with native
 * Robolectric graphics and checks pixels at points computed from bpm and toco values. Samples go
 * in through addData or setDatas. render measures, lays out and draws the view the way a parent
 * would, and ink then looks for a dark pixel near an expected point. touch, drag and pinch build
 * MotionEvents and dispatch them to drive scrolling and zoom. Each pinch reports the newest toast
 * text, which names the zoom step reached.
 */
package com.braberen.health.ui.custom_widget;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.*;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import com.braberen.health.AppHarness;
import com.braberen.health.R;
import com.braberen.health.utils.DensityUtil;
import com.braberen.health.utils.Listener.TimeData;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Both charts are 760 px high: heart rate at y = 18 + (210 - bpm) * 2.9375, toco at 530 + (100 - v) * 2.13. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FhrChartViewsTest {
    private Application app;
    private int col;

    @Before
    public void setUp() {
        // The harness state is reset before each test. col is one grid column, 58 dp in pixels,
        // and the tests size both charts in whole columns.
        AppHarness.reset();
        app = RuntimeEnvironment.getApplication();
        col = DensityUtil.dip2px(58);
    }

    private static int hrY(int bpm) {
        // Example: 145 bpm gives 18 + 65 * 2.9375 = 208.94, rounded to 209.
        return Math.round(18 + (210 - bpm) * 2.9375f);
    }

    private static TimeData sample(int bpm) {
        TimeData d = new TimeData();
        d.heartRate = bpm;
        // The toco value is fixed at 45, so every toco curve sits at 530 + 55 * 2.13 = 647.15, or
        // 647.
        d.tocoWave = 45;
        return d;
    }

    private static void add(FhrView v, int n, int bpm) {
        for (int i = 0; i < n; i++) {
            v.addData(sample(bpm));
        }
    }

    /** Lays the view out and draws it as its parent would. */
    private static Bitmap render(View v, int width) {
        // Exact specs force the size. The height of 760 is the one the class comment's formulas
        // assume.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(760, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, 760);
        Bitmap bitmap = Bitmap.createBitmap(width, 760, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        // View.draw does not apply the view's own scroll offset, so the canvas is shifted by
        // -scrollX as a parent would do it. Scrolled content then lands in the bitmap.
        canvas.translate(-v.getScrollX(), 0);
        v.draw(canvas);
        return bitmap;
    }

    /** A curve passes (x, y): a pixel around it is dark. */
    private static boolean ink(Bitmap b, int x, int y) {
        // Checks the 3x3 block around (x, y): i % 3 and i / 3 give offsets of -1..1. A red channel
        // under 160 counts as ink against the white background of 255. Callers keep x and y at
        // least one pixel inside the bitmap so getPixel stays in range.
        for (int i = 0; i < 9; i++) {
            if (Color.red(b.getPixel(x - 1 + i % 3, y - 1 + i / 3)) < 160) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void liveChartDrawsAddedSamplesScrollsMarksAndClears() {
        FhrView view = new FhrView(app);
        LinkedList<TimeData> list = new LinkedList<>();
        view.setDataList(list);
        int width = 10 * col; // 10 columns of 40 samples
        // The width holds 400 samples, so step is the pixel distance between neighbouring samples.
        float step = width / 400f;
        List<TimeData> heard = new ArrayList<>();
        view.setOnAddBeat(heard::add);
        view.setOnAddSelfBeat(heard::add);
        view.setOnAddTocoReset(heard::add);
        add(view, 100, 145);
        // A single list collects all three callbacks. After 100 addData calls it holds exactly 100
        // entries, one for each added sample.
        assertEquals(100, heard.size());
        // Sample 60.5 lies halfway between samples 60 and 61, so the ink found here is the line
        // joining them.
        int x = (int) (60.5f * step);
        Bitmap drawn = render(view, width);
        assertTrue(ink(drawn, x, hrY(145)));
        assertTrue(ink(drawn, x, Math.round(530 + 55 * 2.13f)));

        view.triggerSelfBeat();
        view.triggerTocoReset();
        // triggerSelfBeat and triggerTocoReset each pass the newest sample, so entries 100 and 101
        // are both the list's last element.
        assertEquals(Arrays.asList(list.getLast(), list.getLast()), heard.subList(100, 102));
        Bitmap marked = render(view, width);
        int lastX = (int) (99 * step) + 5; // middles of the pink beat dot and the blue reset triangle
        // hrY(210) is 18, the top of the scale. The beat dot is sampled 6 px below it and the
        // reset triangle 8 px below hrY(200) = 47.
        int beat = marked.getPixel(lastX, hrY(210) + 6);
        int reset = marked.getPixel(lastX, hrY(200) + 8);
        assertTrue(Color.red(beat) > 150 && Color.green(beat) < 100);
        assertTrue(Color.blue(reset) > 150 && Color.red(reset) < 100);

        TimeData second = list.get(1);
        // 100 + 301 = 401 samples against a limit of 400. The first sample is dropped, so the
        // former second one is now at the head.
        add(view, 301, 145);
        assertEquals(400, list.size());
        assertSame(second, list.getFirst());
        view.clear();
        assertTrue(list.isEmpty());
        // clear empties the shared list, and the next drawing has no curve at x.
        assertFalse(ink(render(view, width), x, hrY(145)));
    }

    @Test
    public void liveChartJoinsOnlyCloseInRangeRatesAndMarksNeedData() {
        FhrView view = new FhrView(app);
        view.setDataList(new LinkedList<>());
        int[] marks = new int[1];
        view.setOnAddSelfBeat(d -> marks[0]++);
        // With no sample yet, a self-beat trigger does not call the listener.
        view.triggerSelfBeat();
        assertEquals(0, marks[0]);
        // 145 -> 185 jumps 40 bpm: a dot without a joining line; 185 -> 20 is out of range: nothing.
        add(view, 60, 145);
        add(view, 30, 185);
        add(view, 30, 20);
        // col / 40 equals the 10-column width divided by 400, the same step as the first test.
        float step = col / 40f;
        Bitmap b = render(view, 10 * col);
        // Sample 60 is the first at 185 bpm after samples 0..59 at 145. hrY(165), the midpoint,
        // would carry a joining line if one were drawn.
        assertTrue(ink(b, (int) (60 * step), hrY(185)));
        assertFalse(ink(b, (int) (60 * step), hrY(165)));
        // Samples 90 and later are 20 bpm, so nothing at the 185 level continues to sample 100.
        assertFalse(ink(b, (int) (100 * step), hrY(185)));
    }

    @Test
    public void liveChartDrawsTheDeviceBarAndItsBandToTheRightEdge() {
        FhrView view = new FhrView(app);
        view.setDataList(new LinkedList<>());
        add(view, 10, 145);
        TimeData marked = sample(145);
        marked.status1 = 0x04; // the device's bar between 190 and 200 bpm
        view.addData(marked);
        int width = 10 * col;
        Bitmap b = render(view, width);
        // This is the x of sample 10, the marked one. hrY(195) = 62 lies inside the 190-200 bar.
        assertTrue(ink(b, (int) (10 * width / 400f), hrY(195)));
        // x = width - 3 lies far right of the 11 samples, so the band is drawn across the whole
        // width. hrY(135) = 238 is inside 110-160.
        assertEquals(0xFFFFE4E1, b.getPixel(width - 3, hrY(135))); // the 110-160 bpm band
    }

    private static void touch(View v, int action, float... xs) {
        // One pointer per x, with ids 0, 1, ... and y left at 0.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
        }
        // The zeros are down and event times, meta and button state, device, edge flags, source
        // and flags. The two 1s are the x and y precision.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void drag(View v, float from, float to) {
        // One move covers the whole distance between down and up.
        touch(v, ACTION_DOWN, from);
        touch(v, ACTION_MOVE, to);
        touch(v, ACTION_UP, to);
    }

    /** Two fingers 200 px apart move to the given distance; returns the toast shown. */
    private static String pinch(View v, float distance) {
        // Shifting by ACTION_POINTER_INDEX_SHIFT puts pointer index 1 into the action, so the
        // second finger is the one that goes down and up.
        int second = 1 << ACTION_POINTER_INDEX_SHIFT;
        touch(v, ACTION_DOWN, 100);
        touch(v, ACTION_POINTER_DOWN | second, 100, 300);
        // The second finger moves from 300 to 100 + distance. A distance of 100 halves the 200 px
        // spread and 400 doubles it.
        touch(v, ACTION_MOVE, 100, 100 + distance);
        touch(v, ACTION_POINTER_UP | second, 100, 100 + distance);
        touch(v, ACTION_UP, 100);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void playbackShowsTheRecordingAtTheTimeAndDragsBackToTheStart() {
        PlaydemoView view = new PlaydemoView(app);
        // 361 samples at 500 ms each span 180 s. With width / 360 px per sample, the last one is
        // 360 spacings from the first.
        TimeData[] recording = new TimeData[361];
        Arrays.setAll(recording, i -> sample(145));
        view.setDatas(recording);
        int width = 9 * col;
        float spacing = width / 360f; // 500 ms a sample; the cursor and the first sample at a third
        // A quarter column left of the cursor at 3 * col. At scroll 0 no sample lies left of the
        // cursor, so this point has no ink.
        int x = 3 * col - col / 4;
        assertFalse(ink(render(view, width), x, hrY(145)));
        view.setTime(20000);
        // 20000 ms / 500 = 40 samples, so the scroll is 40 * spacing px.
        assertEquals((int) (20000 * spacing / 500), view.getScrollX());
        Bitmap b = render(view, width);
        assertTrue(ink(b, x, hrY(145)));
        // hrY(95) = 356 is far below the 145 curve, so the pixel shows only the cursor line.
        int cursor = b.getPixel(3 * col, hrY(95));
        assertTrue(Color.blue(cursor) > Color.red(cursor));

        List<Integer> reported = new ArrayList<>();
        view.setNotifycrolledListener(reported::add);
        int start = view.getScrollX();
        // The finger moves left 100 px and the content follows, so the scroll grows by 100. The
        // listener gets the time back as scroll * 500 / spacing ms.
        drag(view, 300, 200);
        assertEquals(start + 100, view.getScrollX());
        assertEquals((int) ((start + 100) * 500 / spacing), (int) reported.get(0));
        drag(view, 200, 600);
        // Dragging right by 400 clamps at the start, where the reported time is 0.
        assertEquals(0, view.getScrollX());
        assertEquals(0, (int) reported.get(reported.size() - 1));
        int count = reported.size();
        drag(view, 200, 195); // under 10 px is no drag
        assertEquals(count, reported.size());

        List<Integer> seeks = new ArrayList<>();
        // This player's seekTo only records the requested time.
        view.setMediaPlay(new MediaPlayer() {
            @Override
            public void seekTo(int msec) {
                seeks.add(msec);
            }
        });
        // A drag far to the left clamps at the last sample, 360 spacings. With a player set, the
        // new time goes to seekTo and the scroll listener is not called again.
        drag(view, 5000, 0);
        assertEquals((int) (360 * spacing), view.getScrollX());
        assertEquals((int) (view.getScrollX() * 500 / spacing), (int) seeks.get(0));
        assertEquals(count, reported.size());
    }

    @Test
    public void playbackZoomKeepsTheTimeAndTheEndAndStopsWithTheGrid() {
        PlaydemoView view = new PlaydemoView(app);
        TimeData[] recording = new TimeData[361];
        Arrays.setAll(recording, i -> sample(145));
        view.setDatas(recording);
        float spacing = 9 * col / 360f;
        // Rendering first gives the view its size before any touch.
        render(view, 9 * col);
        drag(view, 5000, 0);
        assertEquals("X2", pinch(view, 100));
        // X2 halves the spacing, and the view stays at the end of the recording at its new
        // position.
        int end = (int) (360 * (spacing / 2));
        assertEquals(end, view.getScrollX());
        drag(view, 5000, 0);
        assertEquals(end, view.getScrollX());
        assertEquals("X1", pinch(view, 100));
        // X1 quarters the spacing. The next squeeze shows the min text and keeps a quarter, as the
        // 40 * spacing / 4 scroll after setTime shows.
        assertEquals(app.getString(R.string.min), pinch(view, 100));
        view.setTime(20000);
        assertEquals((int) (40 * (spacing / 4)), view.getScrollX());
    }

    @Test
    public void playbackPinchZoomsBetweenItsLimits() {
        PlaydemoView view = new PlaydemoView(app);
        // Zoom works without any recording.
        view.setDatas(null);
        render(view, 9 * col);
        // The view starts at its top step, so spreading shows the max text. Each squeeze then goes
        // one step down, and a spread from X1 goes back up to X2.
        assertEquals(app.getString(R.string.max), pinch(view, 400));
        assertEquals("X2", pinch(view, 100));
        assertEquals("X1", pinch(view, 100));
        assertEquals(app.getString(R.string.min), pinch(view, 100));
        assertEquals("X2", pinch(view, 400));
    }
}
