/*
 * Keeps three child widgets showing one time of day: an editable DateTime, a read-only Text in the
 * same spot, and a ClockPicker below them. The DateTime holds the authoritative value, and every
 * getter reads from it. A change made on the clock is copied into the DateTime and re-announced as
 * a Selection event on it, so outside listeners hear it. The setters write the DateTime first,
 * then the picker, then refresh the label.
 */
package net.mivenex.swt.widgets.ctime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * CAnalogTimePicker combines together a DateTime widget and an analog clock
 * picker from which a user can choose a specific hour, minute and second.
 */
public class CAnalogTimePicker extends Composite {
	private int style;
	private DateTime dateTime;
	private ClockPicker picker;
	private Text dateTimeLabel;
	private final static String dateFormat = "%1$d:%2$02d:%3$02d %4$s";
	
	/**
	 * Instantiates a CAnalogTimePicker with the specified parent and style.
	 * 
	 * @param parent
	 * @param style
	 * <p>
	 * SWT.READ_ONLY: shows the time in a read-only text field instead of
	 * the DateTime widget.  The style is also passed on to the ClockPicker.
	 */
	public CAnalogTimePicker(Composite parent, int style) {
		super(parent, style);
		this.style = style;
		// Only the READ_ONLY bit reaches the ClockPicker; any other style bits apply to this
		// composite alone.
		int pickerStyle = style & SWT.READ_ONLY;

		dateTime = new DateTime(this, SWT.BORDER | SWT.TIME);
		dateTimeLabel = new Text(this, SWT.CENTER | SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		
		// The DateTime and the label share one rectangle, and READ_ONLY decides which of them is
		// visible.
		if( (this.style & SWT.READ_ONLY) == SWT.READ_ONLY ) {
			dateTimeLabel.setVisible(true);
			dateTime.setVisible(false);
		} else {
			dateTimeLabel.setVisible(false);
			dateTime.setVisible(true);
		}
		
		picker = new ClockPicker(this, pickerStyle);

		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		
		setLayout(layout);

		FormData dateData = new FormData();
		dateData.left = new FormAttachment(5);
		dateData.top = new FormAttachment(0);
		dateData.right = new FormAttachment(95);

		dateTime.setLayoutData(dateData);
		
		// The label is pinned to all four edges of the DateTime, so both occupy exactly the same
		// area.
		dateData = new FormData();
		dateData.left = new FormAttachment(dateTime, 0, SWT.LEFT);
		dateData.top = new FormAttachment(dateTime, 0, SWT.TOP);
		dateData.right = new FormAttachment(dateTime, 0, SWT.RIGHT);
		dateData.bottom = new FormAttachment(dateTime, 0, SWT.BOTTOM);

		dateTimeLabel.setLayoutData(dateData);

		// The clock fills everything below the DateTime, down to the bottom-right corner of the
		// composite.
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(dateTime);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);

		picker.setLayoutData(data);

		SelectionAdapter dateTimeSelectionAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				picker.setTime(dateTime.getHours(), dateTime.getMinutes(),
						dateTime.getSeconds());
			}
		};

		dateTime.addSelectionListener(dateTimeSelectionAdapter);

		SelectionAdapter pickerSelectionAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dateTime.setTime(picker.getHours(), picker.getMinutes(),
						picker.getSeconds());
				// SWT does not fire Selection for a programmatic setTime, so this event is what
				// lets listeners added through addSelectionListener see clock changes. It also
				// runs the DateTime adapter, which writes the same values back to the picker.
				dateTime.notifyListeners(SWT.Selection, new Event());
				
				updateLabel();
			}
		};

		picker.addSelectionListener(pickerSelectionAdapter);
		
		updateLabel();
	}

	/**
	 * Listeners hear user edits and clock changes. They do not hear calls to setTime, setHours,
	 * setMinutes or setSeconds.
	 */
	public void addSelectionListener(SelectionListener listener) {
		dateTime.addSelectionListener(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		dateTime.removeSelectionListener(listener);
	}
	
	public void setTime(int hours, int minutes, int seconds) {
		dateTime.setTime(hours, minutes, seconds);
		// The picker is given the values read back from the DateTime rather than the arguments, so
		// both widgets hold whatever the DateTime accepted.
		picker.setTime(dateTime.getHours(), dateTime.getMinutes(), dateTime.getSeconds());
		
		updateLabel();
	}
	
	/**
	 * Returns a new array of {hours, minutes, seconds}, with hours on the 24-hour clock.
	 */
	public int[] getTime() {
		
		return (new int[] {
				dateTime.getHours(),
				dateTime.getMinutes(),
				dateTime.getSeconds()
		});
	}

	public void setHours(int hours) {
		dateTime.setHours(hours);
		picker.setHours(hours);
		
		updateLabel();
	}

	public int getHours() {
		return dateTime.getHours();
	}

	public void setMinutes(int minutes) {
		dateTime.setMinutes(minutes);
		picker.setMinutes(minutes);
		
		updateLabel();
	}

	public int getMinutes() {
		return dateTime.getMinutes();
	}

	public void setSeconds(int seconds) {
		dateTime.setSeconds(seconds);
		picker.setSeconds(seconds);
		
		updateLabel();
	}

	public int getSeconds() {
		return dateTime.getSeconds();
	}
	
	/**
	 * Shows a 12-hour form with zero-padded minutes and seconds. Hour 0 gives "12:05:09 AM", hour
	 * 12 gives "12:… PM", and hour 13 gives "1:… PM".
	 */
	private void updateLabel() {
		dateTimeLabel.setText(String.format(dateFormat, 
				(dateTime.getHours() % 12 == 0) ? 12 : dateTime.getHours() % 12,
				dateTime.getMinutes(),
				dateTime.getSeconds(),
				(dateTime.getHours() > 11) ? "PM" : "AM"));	
	}
}
