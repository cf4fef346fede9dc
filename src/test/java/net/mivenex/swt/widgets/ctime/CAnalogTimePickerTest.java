/*
 * Exercises a CAnalogTimePicker inside an opened Shell, reaching its DateTime, Text and
 * ClockPicker children by position and the clock's canvas, center and radius fields directly. Each
 * test calls open first, then changes the time through setters, the DateTime's Selection event or
 * synthetic mouse drags on the canvas. It then checks getTime, the clock's fields, the label text,
 * listener counts or painted pixels. flush runs pending UI events after opening and after each
 * drag, and dispose closes the shell after every test.
 */
package net.mivenex.swt.widgets.ctime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * Drives a CAnalogTimePicker in a Shell on the real Display, sending mouse events to the clock's
 * canvas as SWT delivers them.
 */
public class CAnalogTimePickerTest {
	private Shell shell;
	private CAnalogTimePicker timePicker;
	private DateTime dateTime;
	private Text label;
	private ClockPicker clock;
	/**
	 * Counts widgetSelected calls from counter; JUnit 4 makes a new instance for each test, so it
	 * starts at zero every time.
	 */
	private int heard;

	private void open(int style) {
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		timePicker = new CAnalogTimePicker(shell, style);
		// The casts assume the picker's children come in the order DateTime, Text, ClockPicker;
		// any other order fails with a ClassCastException.
		dateTime = (DateTime) timePicker.getChildren()[0];
		label = (Text) timePicker.getChildren()[1];
		clock = (ClockPicker) timePicker.getChildren()[2];
		shell.setSize(300, 360);
		shell.open();
		flush();
	}

	private void flush() {
		// readAndDispatch returns false once no event is pending, so the loop ends without
		// sleeping.
		while (shell.getDisplay().readAndDispatch()) {
		}
	}

	@After
	public void dispose() {
		// shell is still null if open failed before creating it.
		if (shell != null) shell.dispose();
	}

	/** Sends a mouse event at the clock angle given in minute units, half a radius from the center. */
	private void mouse(int type, double minuteUnits) {
		// A full turn is 60 minute units, so each unit is 6 degrees; 15 units gives 90 degrees,
		// with sin 1 and cos 0, which puts the point r/2 right of center.
		double a = Math.toRadians(minuteUnits * 6);
		Event e = new Event();
		e.x = clock.clockCenter.x + (int) Math.round(Math.sin(a) * clock.clockRadius / 2);
		// y is subtracted because screen y grows downward, so 0 units lands above the center.
		e.y = clock.clockCenter.y - (int) Math.round(Math.cos(a) * clock.clockRadius / 2);
		// Moves carry no button; presses and releases use button 1.
		e.button = type == SWT.MouseMove ? 0 : 1;
		// The canvas listeners are called directly, without going through the OS event queue.
		clock.clock.notifyListeners(type, e);
	}

	/** Hovers over the hand at `from`, presses, moves through each point and releases there. */
	private void drag(double from, double... through) {
		mouse(SWT.MouseMove, from);
		mouse(SWT.MouseDown, from);
		for (double to : through) mouse(SWT.MouseMove, to);
		// Releases at the last point, so through needs at least one value.
		mouse(SWT.MouseUp, through[through.length - 1]);
		flush();
	}

	private final SelectionAdapter counter = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			heard++;
		}
	};

	@Test
	public void readOnlyPickerShowsTwelveHourTextAndIgnoresDrags() {
		open(SWT.BORDER | SWT.READ_ONLY);
		timePicker.setTime(13, 42, 10);
		// Hour 13 shows as 1 with PM in the read-only label.
		assertEquals("1:42:10 PM", label.getText());
		assertTrue(label.isVisible() && !dateTime.isVisible());

		// The drag must leave both the committed time and the clock's minute field unchanged.
		drag(42, 15);
		assertArrayEquals(new int[] {13, 42, 10}, timePicker.getTime());
		assertEquals(42, clock.minutes);
	}

	@Test
	public void dateTimeSelectionMovesTheClock() {
		open(SWT.NONE);
		dateTime.setTime(9, 5, 30);
		// setTime alone does not fire Selection, so the event is sent by hand to reach the
		// picker's listener.
		dateTime.notifyListeners(SWT.Selection, new Event());
		assertArrayEquals(new int[] {9, 5, 30},
				new int[] {clock.getHours(), clock.getMinutes(), clock.getSeconds()});
	}

	@Test
	public void draggingTheMinuteHandCommitsAndNotifies() {
		open(SWT.NONE);
		timePicker.setTime(13, 42, 10);
		timePicker.addSelectionListener(counter);
		drag(42, 15);
		assertArrayEquals(new int[] {13, 15, 10}, timePicker.getTime());
		assertEquals(15, clock.getMinutes());
		assertEquals(1, heard);
	}

	@Test
	public void anHourTwelveAboveTheCommittedOneIsTakenAndKeptByADrag() {
		open(SWT.NONE);
		timePicker.setTime(1, 0, 0);
		// Setting 1 first makes 13 exactly twelve hours above the previously committed hour; the
		// minute-hand drag from 0 to 15 must keep it PM.
		timePicker.setTime(13, 0, 0);
		drag(0, 15);
		assertArrayEquals(new int[] {13, 15, 0}, timePicker.getTime());
	}

	@Test
	public void draggingTheHourHandBackPastTwelveTurnsPmToAm() {
		open(SWT.NONE);
		timePicker.setTime(13, 42, 10);
		// The hour hand of 1:42 lies at 8.5 minute units; it passes 12 on its way to 11:42.
		drag(8.5, 4, 0.5, 58.5);
		// 58.5 is (11 + 42/60) × 5, the hour hand's place at 11:42.
		assertArrayEquals(new int[] {11, 42, 10}, timePicker.getTime());
	}

	@Test
	public void removedSelectionListenersHearNoMoreDrags() {
		open(SWT.NONE);
		clock.addSelectionListener(counter);
		drag(0, 15);
		clock.removeSelectionListener(counter);
		drag(15, 30);
		// Only the first drag, made before removal, is counted.
		assertEquals(1, heard);

		timePicker.addSelectionListener(counter);
		drag(30, 45);
		timePicker.removeSelectionListener(counter);
		drag(45, 0);
		// The picker-level listener adds one more count, for the drag from 30 to 45.
		assertEquals(2, heard);
	}

	@Test
	public void settersKeepDateTimeClockAndTextInStep() {
		open(SWT.NONE);
		timePicker.setHours(12);
		timePicker.setMinutes(5);
		timePicker.setSeconds(9);
		assertEquals("12:05:09 PM", label.getText());
		timePicker.setHours(0);
		assertEquals("12:05:09 AM", label.getText());
		assertArrayEquals(new int[] {0, 5, 9}, timePicker.getTime());
		assertArrayEquals(new int[] {0, 5, 9},
				new int[] {clock.getHours(), clock.getMinutes(), clock.getSeconds()});

		// Every value here is out of range, and the assertion below requires the clock to keep
		// 0:05:09.
		clock.setTime(24, 60, -1);
		clock.setHours(-1);
		clock.setMinutes(60);
		clock.setSeconds(60);
		assertArrayEquals(new int[] {0, 5, 9},
				new int[] {clock.getHours(), clock.getMinutes(), clock.getSeconds()});
	}

	@Test
	public void clockPaintsFaceAndHands() {
		open(SWT.NONE);
		timePicker.setTime(15, 0, 30);
		// print renders the canvas into an image of the same size, so pixels can be read at
		// offsets from the clock center.
		Image image = new Image(shell.getDisplay(), clock.clock.getSize().x, clock.clock.getSize().y);
		GC gc = new GC(image);
		clock.clock.print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		// At 15:00:30 the hour hand points right and the minute hand up, so a point r/4 along each
		// direction lies on a hand.
		int cx = clock.clockCenter.x, cy = clock.clockCenter.y, r = clock.clockRadius;
		// The hour hand points at 3, the minute hand at 12, and the face shows at 9.
		assertEquals(new RGB(0, 0, 128), data.palette.getRGB(data.getPixel(cx + r / 4, cy)));
		assertEquals(new RGB(0, 128, 0), data.palette.getRGB(data.getPixel(cx, cy - r / 4)));
		RGB face = data.palette.getRGB(data.getPixel(cx - r / 2, cy));
		assertTrue(face.toString(), face.red > 200 && face.green > 200 && face.blue > 200);
	}
}
