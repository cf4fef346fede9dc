/*
 * Shows an analog clock on a double-buffered canvas and lets the user set the time by dragging the
 * hour, minute or second hand. Resize and move events recompute the centre and radius that hover
 * tests use. Mouse moves either mark which hand is under the pointer or, during a drag, update the
 * drawn values. Mouse down starts a drag of the hovered hand, and mouse up commits it and fires
 * Selection only if the value changed. The setters check ranges, update both copies of the time
 * and repaint, and the two painters are handed this picker.
 */
package net.mivenex.swt.widgets.ctime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Keeps two copies of the time. committedHours, committedMinutes and committedSeconds are the
 * values the getters return. hours, minutes and seconds are what is drawn, and they move during a
 * drag.
 * hoursShift is 0 or 12 and marks the half of the day.
 */
public class ClockPicker extends Composite {

	/**
	 * Positional format: the first argument is a plain integer, the second and third are padded to
	 * two digits, and the fourth is a string.
	 */
	static final String dateFormat = "%1$d:%2$02d:%3$02d %4$s";

	Canvas clock;

        /**
         * Set by handleMouseMove only when no drag is running; at most one is true, and
         * handleMouseDown reads them to pick the hand to drag.
         */
        boolean isMouseOverHours;
        boolean isMouseOverMinutes;
        boolean isMouseOverSeconds;

	// Whether the hour is being set by mouse
	boolean isSettingHours;
	// Whether the minute is being set by mouse
	boolean isSettingMinutes;
	// Whether the second is being set by mouse
	boolean isSettingSeconds;

        /**
         * True only after a move event that changed that hand; cleared at the start of every move
         * and on mouse up.
         */
        boolean isChangingHours;
        boolean isChangingMinutes;
        boolean isChangingSeconds;

        int committedHours;
        int committedMinutes;
        int committedSeconds;
        int hours;
        int minutes;
        int seconds;
        int hoursShift;

        int px;
        int py;
        double pval;

        /**
         * Recomputed on resize and move; clockRadius limits the hover test in handleMouseMove.
         */
        Rectangle clockBounds;
        Point clockCenter = new Point(0, 0);
        int clockRadius;
        boolean isResizing;

	public ClockPicker(Composite parent, int style) {

		super(parent, style);
		this.setLayout(new FillLayout());

		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent event) {
		        // Example: a 180x160 client area at 0,0 gives centre (90,80), smDistance 160 and
		        // radius 160/2 - 160*5/100 = 72.
		        clockBounds = getClientArea();
		        clockCenter.x = clockBounds.x + (clockBounds.width / 2);
		        clockCenter.y = clockBounds.y + (clockBounds.height / 2);
		        int smDistance = Math.min(clockBounds.width, clockBounds.height);
		        clockRadius = smDistance/2 - (smDistance*5/100);
			}
			@Override
			public void controlMoved(ControlEvent event) {
				// Same geometry as on resize, so hit tests follow the client area after a move
				// too.
				clockBounds = getClientArea();
		        clockCenter.x = clockBounds.x + (clockBounds.width / 2);
		        clockCenter.y = clockBounds.y + (clockBounds.height / 2);
		        int smDistance = Math.min(clockBounds.width, clockBounds.height);
		        clockRadius = smDistance/2 - (smDistance*5/100);
			}
		});
		
		clock = new Canvas(this, SWT.DOUBLE_BUFFERED);
		Listener clockListener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MouseDown:
					// READ_ONLY style turns off all mouse handling, so the clock only displays the
					// time.
					if ((getStyle() & SWT.READ_ONLY) == 0) handleMouseDown(event); break;
				case SWT.MouseUp:
					if ((getStyle() & SWT.READ_ONLY) == 0) handleMouseUp(event); break;
				case SWT.MouseMove:
					// Repaints after every move, including during a drag, where handleMouseMove
					// itself does not redraw.
					if ((getStyle() & SWT.READ_ONLY) == 0) { handleMouseMove(event); clock.redraw(); } break;
				}
			}
		};
		// SWT runs paint listeners in the order they were added, so the face painter runs before
		// the hands painter.
		clock.addPaintListener(new ClockFacePainter(this));
		clock.addPaintListener(new ClockHandsPainter(this));
		clock.addListener(SWT.MouseUp,   clockListener);
		clock.addListener(SWT.MouseDown, clockListener);
		clock.addListener(SWT.MouseMove, clockListener);

                // The picker starts at 00:00:00 in the first half of the day.
                committedHours = 0;
                hours = 0;
                committedMinutes = 0;
                minutes = 0;
                committedSeconds = 0;
                seconds = 0;
                hoursShift = 0;
		isChangingHours = false;
		isSettingHours = false;
		isMouseOverHours = false;
		isChangingMinutes = false;
		isSettingMinutes = false;
		isMouseOverMinutes = false;
		isChangingSeconds = false;
		isSettingSeconds = false;
		isMouseOverSeconds = false;

	}

	/**
	 * Degrees clockwise from 12: 30 per hour plus half a degree per minute, with minutes/2 using
	 * integer division; 3:30 gives 90 + 15 = 105.
	 */
	float getHourAngle() {
		return hours * 30 + (minutes / 2);
	}

	/**
	 * Six degrees per minute, so 15 minutes gives 90.
	 */
	float getMinuteAngle() {
		return minutes * 6;
	}

	float getSecondAngle() {
		return seconds * 6;
	}

	public void setTime(int hours, int minutes, int seconds) {
		boolean rd = false;
                // The hour is ignored outside 0..23 or when it equals the committed hour. None of
                // the setters fire Selection.
                if (hours >= 0 && hours <= 23 && hours != committedHours) {
                        // hoursShift follows the new hour, so a later drag continues in the
                        // correct half of the day.
                        hoursShift = 0;
                        if (hours > 11) hoursShift = 12;
                        this.hours = hours;
                        committedHours = hours;
			rd = true;
                }
                if (minutes >= 0 && minutes <= 59 && minutes != committedMinutes) {
			this.minutes = minutes;
			committedMinutes = minutes;
			rd = true;
		}
		if (seconds >= 0 && seconds <= 59 && seconds != committedSeconds) {
			this.seconds = seconds;
			committedSeconds = seconds;
			rd = true;
		}
                // One synchronous repaint after all three parts, and only if at least one of them
                // changed.
                if (rd) {
			clock.redraw();
			clock.update();
		}
	}

	/**
	 * Same rules as the hour part of setTime.
	 */
	public void setHours(int hours) {
                if (hours >= 0 && hours <= 23 && hours != committedHours) {
                        hoursShift = 0;
                        if (hours > 11) hoursShift = 12;
                        this.hours = hours;
                        committedHours = hours;
			clock.redraw();
			clock.update();
		}
	}

	public int getHours() {
		return committedHours;
	}

	public void setMinutes(int minutes) {
		if (minutes >= 0 && minutes <= 59 && minutes != committedMinutes) {
			this.minutes = minutes;
			committedMinutes = minutes;
			clock.redraw();
			clock.update();
		}
	}

	public int getMinutes() {
		return committedMinutes;
	}

	public void setSeconds(int seconds) {
		if (seconds >= 0 && seconds <= 59 && seconds != committedSeconds) {
			this.seconds = seconds;
			committedSeconds = seconds;
			clock.redraw();
			clock.update();
		}
	}

	public int getSeconds() {
		return committedSeconds;
	}

	/**
	 * A drag starts only if a hand was hovered on the last move; if hands overlap, hours win over
	 * minutes and minutes over seconds.
	 */
	public void handleMouseDown(Event e) {
		if (isMouseOverHours) isSettingHours = true;
		else if (isMouseOverMinutes) isSettingMinutes = true;
		else if (isMouseOverSeconds) isSettingSeconds = true;
	}

	public void handleMouseMove(Event e) {

		isChangingHours   = false;
		isChangingMinutes = false;
		isChangingSeconds = false;

		boolean rd = false;

		int dx = e.x - clockCenter.x;
		int dy = e.y - clockCenter.y;

                // Calculate the angle from vector between mouse position and clock center
		double val;

                // val is the pointer position in minute units, from 0 to 60, clockwise from 12.
                // Screen y grows downward, so dy > 0 below the centre is 30 and dx > 0 to the
                // right is 15. For example, dx=10, dy=10 gives 30*(π/4)/π + 15 = 22.5, and dx=-10,
                // dy=-10 gives 52.5.
                if (dx == 0) if (dy > 0) val = 30; else val = 0;
		else if (dy == 0) if (dx > 0) val = 15; else val = 45;
		else {
                        val = (30.0 * Math.atan( dy / (double)dx ) / Math.PI) + 15;
                        if (dx < 0) val += 30;
		}

		if (isSettingHours) {
			// val/5 is the hour position. Subtracting minutes/60 cancels the hour hand's advance
			// past the hour, so grabbing the hand does not make it jump, and + 0.5 rounds. Val
			// 22.5 at 30 minutes gives 4.5 - 0.5 + 0.5 = 4.5, so v = 4.
			val = val / 5;
			int v = (int)(val - minutes/60.0 + 0.5);
			if (v > 11) v = 0;
                        // Crossing 12 o'clock switches the half of the day: clockwise 11 goes to
                        // 12 and 23 goes to 0; counter-clockwise 0 goes to 23 and 12 goes to 11.
                        if( (v == 0 && hours == 11) || (v == 11  && hours ==  0) )        hoursShift = 12;
                        else if( (v == 11 && hours == 12 ) || (v == 0  && hours == 23 ))  hoursShift = 0;
                        hours = v + hoursShift;
                        isChangingHours = true;
			rd = true;
		} else if (isSettingMinutes) {
			// Rounds to the nearest minute; 59.6 rounds to 60, which wraps to 0.
			int v = (int)(val + 0.5);
			if (v > 59) v = 0;
			minutes = v;
			isChangingMinutes = true;
			rd = true;
		} else if (isSettingSeconds) {
			int v = (int)(val + 0.5);
			if (v > 59) v = 0;
			seconds = v;
			isChangingSeconds = true;
			rd = true;
		} else {
                        // Calculate distance to clock center
                        isMouseOverSeconds = false;
                        isMouseOverMinutes = false;
                        isMouseOverHours = false;
                        if (Math.sqrt(dx*dx + dy*dy) < clockRadius) {
                                // The hour hand's position in minute units; 3:30 gives (3 + 0.5) *
                                // 5 = 17.5. A hand counts as hovered when it lies in (val-1,
                                // val+1], about six degrees either side.
                                double h = (hours - hoursShift + minutes/60.0) * 5;
                                if (val-1 < h && h <= val+1) {
                                        isMouseOverHours = true;
                                        rd = true;
                                } else if (val-1 < minutes && minutes <= val+1) {
                                        isMouseOverMinutes = true;
                                        rd = true;
                                } else if (val-1 < seconds && seconds <= val+1) {
                                        isMouseOverSeconds = true;
                                        rd = true;
                                }
                        }
                        if (rd) {
                                clock.redraw();
                                clock.update();
                        }
		}
	}

	/**
	 * Commits only the hand being dragged and clears every drag flag, even if no drag was running.
	 */
	public void handleMouseUp(Event e) {
		boolean notify = false;
                if (isSettingHours) {
                        if (committedHours != hours) {
                                committedHours = hours;
				notify = true;
			}
                } else if (isSettingMinutes) {
                        if (committedMinutes != minutes) {
                                committedMinutes = minutes;
                                notify = true;
                        }
                } else if (isSettingSeconds) {
                        if (committedSeconds != seconds) {
				committedSeconds = seconds;
				notify = true;
			}
		}
                isSettingSeconds = false;
                isSettingMinutes = false;
                isSettingHours = false;
                isChangingSeconds = false;
                isChangingMinutes = false;
                isChangingHours = false;
		// Fires after the commit, so listeners see the new values through the getters.
		if (notify) notifyListeners (SWT.Selection, new Event());
	}

	/**
	 * The TypedListener wrapper passes SWT.Selection events to widgetSelected.
	 */
	public void addSelectionListener (SelectionListener listener) {
		addListener (SWT.Selection, new TypedListener (listener));
	}

	/**
	 * Resolves to the Widget overload for typed event listeners, which removes the wrapper added
	 * by addSelectionListener.
	 */
	public void removeSelectionListener (SelectionListener listener) {
		removeListener (SWT.Selection, listener);
	}

}
