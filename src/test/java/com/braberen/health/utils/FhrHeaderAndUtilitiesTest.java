/*
 * Tests for helper classes: FhrHeader writing and reading a record header, TXTParseUtils line
 * files, DeviceIDUtils ids, ShadowDrawable drawing, BluetoothsListAdapter rows, and
 * BottomButtonDialog menus. File tests work in a TemporaryFolder that is created fresh for each
 * test. Dialog tests reach the open dialog through ShadowDialog.getLatestDialog, so every check
 * acts on whichever dialog was shown last.
 */
package com.braberen.health.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.*;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.braberen.health.AppHarness;
import com.braberen.health.R;
import com.braberen.health.ui.adapter.BluetoothsListAdapter;
import com.braberen.health.ui.dialog.BottomButtonDialog;

import java.io.File;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FhrHeaderAndUtilitiesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    private static String text(char c, int n) {
        // new char[n] holds n '\0' chars, and replacing them yields n copies of c.
        return new String(new char[n]).replace('\0', c);
    }

    private static FhrHeader read(File f) {
        // Reads a file into a fresh header, so no field is left over from an earlier read.
        FhrHeader h = new FhrHeader();
        h.readHeader(f);
        return h;
    }

    @Test
    public void headerWritesAndReadsBackFullLengthNameAndNote() throws Exception {
        File f = tmp.newFile("record.fhr");
        // The asserts below show the argument order: data type 3, flags 5, name, start time. The
        // title is written only after the header exists.
        new FhrHeader(3, 5, text('n', 100), 1700000000123L).writeHeader(f);
        assertTrue(FhrHeader.writeTitle(f, text('t', 30)));
        FhrHeader h = read(f);
        // The file is exactly one header long, the same as the length field, so a 100-char name
        // and a 30-char note both fit in it.
        assertEquals(304, f.length());
        assertTrue(h.length == 304 && h.isMagicValid() && h.dataType == 3 && h.flags == 5);
        assertEquals(1700000000123L, h.startTime);
        // name and notes are char arrays with separate lengths, so only the first nameLength chars
        // count.
        assertEquals(text('n', 100), new String(h.name, 0, h.nameLength));
        assertEquals(text('t', 30), new String(h.notes, 0, h.noteLength));
    }

    @Test
    public void headerNoteRulesAndSections() throws Exception {
        File f = tmp.newFile("short.fhr");
        new FhrHeader(1, 0, "Li".toCharArray(), 7L).writeHeader(f);
        FhrHeader h = read(f);
        assertEquals("Li", new String(h.name, 0, h.nameLength));
        assertEquals(-1, h.noteLength); // no note yet
        // Both the null note and the empty note are refused, and neither one changes the file.
        assertFalse(FhrHeader.writeTitle(f, null) || FhrHeader.writeTitle(f, ""));
        // A note over 30 chars keeps its length but only 30 chars, so it is not read back.
        assertTrue(FhrHeader.writeTitle(f, text('x', 45)));
        h = read(f);
        assertEquals(45, h.noteLength);
        assertEquals(0, h.notes[0]);
        // Offset 240 maps to section 1, while 100 maps to no section and gives -1.
        assertEquals(1, FhrHeader.indexOfOffset(240));
        assertEquals(-1, FhrHeader.indexOfOffset(100));
    }

    @Test
    public void textFileWritesEachTextOnANewLineAndReadsTheLines() throws Exception {
        // The result folder does not exist yet, so the first write must create it.
        String path = tmp.getRoot() + "/result/result_20240101.txt";
        assertTrue(TXTParseUtils.writeTextFile(path, "first", false));
        assertTrue(TXTParseUtils.writeTextFile(path, "second", true));
        // Each text is written after a line break, so the file starts with an empty line. An
        // append adds one more line.
        assertEquals(asList("", "first", "second"), TXTParseUtils.readTextLines(path));
        // A write that is not an append replaces the whole file.
        assertTrue(TXTParseUtils.writeTextFile(path, "again", false));
        assertEquals(asList("", "again"), TXTParseUtils.readTextLines(path));
        assertTrue(tmp.newFolder("dir.txt").isDirectory());
        // An empty path, a non-.txt name and a directory named like a text file are all refused.
        for (String p : new String[]{"", tmp.getRoot() + "/a.csv", tmp.getRoot() + "/dir.txt"}) {
            assertFalse(TXTParseUtils.writeTextFile(p, "x", false));
        }
        assertFalse(TXTParseUtils.writeTextFile(path, null, false));
        // a.csv was never written, so reading it gives null rather than an empty list.
        assertNull(TXTParseUtils.readTextLines(tmp.getRoot() + "/a.csv"));
    }

    @Test
    public void aDeviceWithoutPhoneIdIsNotIdentifiedByTheTextNull() {
        Context app = RuntimeEnvironment.getApplication();
        // no phone-state right: the phone id throws; the MAC address is the host's eth1 or wlan0, if any
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        String id = DeviceIDUtils.getDeviceId(app);
        assertNotEquals("37a6259cc0c1dae299a7866489dff0bd", id); // md5 of "null", which all such devices shared
        assertEquals(id, DeviceIDUtils.getDeviceId(app)); // kept in its cache file
    }

    private static Bitmap draw(ShadowDrawable.Builder builder) {
        // Example of the shape bounds: the 10 px radius insets each side and dy 6 lifts the shape,
        // so top = 10 - 6 = 4 and bottom = 100 - 10 - 6 = 84.
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        ShadowDrawable d = builder.setShadowRadius(10).setDy(6).build();
        d.setBounds(0, 0, 100, 100); // the shape: 10,4 to 90,84
        d.draw(new Canvas(b));
        return b;
    }

    @Test
    public void shadowDrawableDrawsItsShapeWithAShadowBelow() {
        Bitmap rect = draw(new ShadowDrawable.Builder().setColor(Color.RED));
        // (12, 44) lies just inside the shape's left edge, where the fill is solid.
        assertEquals(Color.RED, rect.getPixel(12, 44));
        int shadow = rect.getPixel(50, 88);
        // y = 88 lies below the shape's bottom at 84. With dy 6 the shadow there is dark and more
        // opaque than at y = 1, above the shape.
        assertTrue(Color.red(shadow) < 60 && Color.alpha(shadow) > Color.alpha(rect.getPixel(50, 1)));
        Bitmap circle = draw(new ShadowDrawable.Builder().setShape(ShadowDrawable.SHAPE_CIRCLE).setColor(Color.RED));
        // (50, 44) is the circle's centre, since 44 is halfway between 4 and 84. The corner point
        // (12, 6) falls outside the circle.
        assertEquals(Color.RED, circle.getPixel(50, 44));
        assertNotEquals(Color.RED, circle.getPixel(12, 6));
        Bitmap gradient = draw(new ShadowDrawable.Builder().setColors(new int[]{Color.RED, Color.BLUE}));
        // The two colours run left to right: red near x = 20 and blue near x = 80.
        assertTrue(Color.red(gradient.getPixel(20, 44)) > 200 && Color.blue(gradient.getPixel(80, 44)) > 200);
    }

    @Test
    public void bluetoothAdapterListsItsNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothsListAdapter adapter = new BluetoothsListAdapter(activity, new ArrayList<>(asList("FHR-01", "FHR-02")));
        // A null convertView makes the adapter inflate a new row.
        View row = adapter.getView(1, null, new FrameLayout(activity));
        TextView name = row.findViewById(R.id.bluetooth_list_text);
        assertEquals("FHR-02", name.getText().toString());
        assertSame(row, adapter.getView(0, row, null)); // a recycled row takes the new name
        assertEquals("FHR-01", name.getText().toString());
        // A null name list gives an empty adapter.
        assertEquals(0, new BluetoothsListAdapter(activity, null).getCount());
    }

    /** The dialog's visible buttons and tip. */
    private static List<String> shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        // The six buttons and the tip are checked in this order, and only visible ones are listed.
        for (int id : new int[]{R.id.bt_one, R.id.bt_two, R.id.bt_three, R.id.bt_four, R.id.bt_five, R.id.bt_six, R.id.tv_tip}) {
            TextView b = d.findViewById(id);
            if (b.getVisibility() == View.VISIBLE) {
                texts.add(b.getText().toString());
            }
        }
        return texts;
    }

    private static void tap(int id) {
        // Clicks the view with the given id in the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void bottomMenuReportsTheTappedPositionAndTextOrCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomButtonDialog menu = new BottomButtonDialog(activity);
        List<String> taps = new ArrayList<>();
        menu.setTag("req");
        // Each tap is recorded as position, name and tag, and the tag set above is passed to every
        // callback.
        menu.setOnBottomMenuItemClickListener((v, position, name, tag) -> taps.add(position + " " + name + " " + tag));

        menu.showListDialog(new String[]{"Camera", "Album", "File"}, "Pick");
        // Three items fill the first three buttons, and the tip text comes after them.
        assertEquals(asList("Camera", "Album", "File", "Pick"), shown());
        tap(R.id.bt_three);
        // A tap on a button closes the dialog. This one reports position 2, "File".
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        menu.showTwoButtons("A", "B");
        // Cancel reports position -1 with its own text.
        tap(R.id.bt_cancel);
        menu.showFiveButtons("A", null, "C", null, "E");
        // null texts hide their buttons, but positions keep their slot, so bt_five reports 4, "E".
        assertEquals(asList("A", "C", "E"), shown());
        tap(R.id.bt_five);
        menu.showListDialog(new String[]{"1", "2", "3", "4", "5", "6"}, null);
        assertEquals(asList("1", "2", "3", "4", "5", "6"), shown());
        tap(R.id.bt_six);
        // Beyond six the items are a list.
        menu.showListDialog(new String[]{"1", "2", "3", "4", "5", "6", "7"}, null);
        // Seven items show no button and no tip. Item 6 in the list reports "6 7" and closes the
        // dialog.
        assertEquals(asList(), shown());
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(6);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(asList("2 File req", "-1 Cancel req", "4 E req", "5 6 req", "6 7 req"), taps);
    }

    private static void tapItem(int position) {
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(position);
    }

    @Test
    public void bottomMenuListTapsKeepAFollowUpAndAnOutsideTouchLeavesNothingToCrash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] seven = {"1", "2", "3", "4", "5", "6", "7"};
        BottomButtonDialog menu = new BottomButtonDialog(activity);
        // The callback opens a new one-button dialog while the list tap is still being handled.
        menu.setOnBottomMenuItemClickListener((v, position, name, tag) -> menu.showOneButton("Next " + name));
        menu.showListDialog(seven, null);
        tapItem(2);
        Dialog next = ShadowDialog.getLatestDialog();
        // The list dialog closes on the tap, but the follow-up opened from the callback stays
        // showing.
        assertTrue(next.isShowing());
        assertEquals("Next 3", ((TextView) next.findViewById(R.id.bt_one)).getText().toString());
        // A touch on the main layout closes the dialog. Afterwards hide and dismiss must not throw
        // on the already closed menu.
        next.findViewById(R.id.ll_main).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(next.isShowing());
        menu.hide();
        menu.dismiss();
        BottomButtonDialog buttonsOnly = new BottomButtonDialog(activity);
        // With only a button listener, a list tap must not call it, and the dialog still closes.
        buttonsOnly.setOnBtClickListener(v -> fail());
        buttonsOnly.showListDialog(seven, null);
        tapItem(6);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
