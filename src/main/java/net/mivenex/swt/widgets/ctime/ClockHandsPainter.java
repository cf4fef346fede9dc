/*
 * Paints the three hands of a ClockPicker, its centre post, and a time overlay shown while a hand
 * is being changed. Each hand is a triangle drawn along the x axis of a transform that moves the
 * origin to the clock centre and turns it to the picker's angle. Everything is drawn in two
 * passes: first offset translucent shadows, then the coloured hands. Drawing reads the picker's
 * shared fields: centre, radius, hover flags, changing flags and the hour, minute and second
 * values. The graphics context's transform, alpha, line, colour and font settings are restored
 * afterwards.
 */
package net.mivenex.swt.widgets.ctime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;

public class ClockHandsPainter implements PaintListener{
	private ClockPicker picker;
	
	public ClockHandsPainter(ClockPicker picker) {
		this.picker = picker;
	}
	
	@Override
	public void paintControl(PaintEvent e) {
		//======================================
		// Set the graphics context's attributes
		//--------------------------------------
		e.gc.setAdvanced(true);
		e.gc.setAntialias(SWT.ON);
		e.gc.setTextAntialias(SWT.ON);

		//=========================
		// Capture original context
		//-------------------------
		int origAlpha		= e.gc.getAlpha();
		int origLineWidth	= e.gc.getLineWidth();
		int origLineCap		= e.gc.getLineCap();
		Color origLineColor = e.gc.getForeground();
		Color origFillColor	= e.gc.getBackground();
		
		// Each hand replaces the transform, so the original is saved here. It is put back before
		// the centre post and overlay, which draw in plain widget coordinates.
		Transform oTransform = new Transform(e.display);
		e.gc.getTransform(oTransform);
		
		//====================
		// Set line parameters
		//--------------------
		e.gc.setLineWidth(1);
		e.gc.setLineCap(SWT.CAP_ROUND);

		//===============
		// Draw the hands
		//---------------
		
		// Shadows first, then the hands; the hour hand is painted last so it
		// ends up on top
		paintSecondHand(e, picker.getSecondAngle(), true);
		paintMinuteHand(e, picker.getMinuteAngle(), true);
		paintHourHand(e, picker.getHourAngle(), true);

		paintSecondHand(e, picker.getSecondAngle(), false);
		paintMinuteHand(e, picker.getMinuteAngle(), false);
		paintHourHand(e, picker.getHourAngle(), false);
		
		// Restore transformation
		e.gc.setTransform(oTransform);
		oTransform.dispose();
		
		//======================
		// Draw the center point
		//----------------------
		paintCenterPost(e);

		//===============================
		// Restore the original background
		//-------------------------------
		e.gc.setBackground(origFillColor);
		
		// Draw the time while the user is changing it
		if(picker.isChangingHours || picker.isChangingMinutes || picker.isChangingSeconds) {
			// The overlay appears only while one of the picker's changing flags is set.
			paintTimeAmount(e);
		}
		
		//===========================================
		// Restore original graphics context elements
		//-------------------------------------------
		e.gc.setAlpha(origAlpha);
		// Puts back the values captured at the start, so later drawing on this context sees its
		// settings unchanged.
		e.gc.setLineWidth(origLineWidth);
		e.gc.setLineCap(origLineCap);
		e.gc.setBackground(origFillColor);
		e.gc.setForeground(origLineColor);
	}
	
	/**
	 * Colours: a shadow is dark grey at alpha 50. An editable hand under the mouse is bright and 2
	 * px wide, otherwise dark. Every hand is black when READ_ONLY is set. The minute and second
	 * hands follow the same scheme in green and red.
	 */
	private void paintHourHand(PaintEvent e, float angle, boolean shadow) {
		e.gc.setLineWidth(1);
		
		if(shadow) {
			e.gc.setAlpha(50);
			
			e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
			e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
		} else {
			e.gc.setAlpha(255);
			
			if((picker.getStyle() & SWT.READ_ONLY) == 0 && picker.isMouseOverHours) {
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLUE));
				e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_BLUE));
				
				e.gc.setLineWidth(2);
			} else if((picker.getStyle() & SWT.READ_ONLY) == 0) {
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_BLUE));
				e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_DARK_BLUE));
			} else {
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
				e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));				
			}
		}
				
		setHandTransform(e, angle, shadow);
		
		// The width is 5% of the radius. With radius 100, triEdges is 5 and the triangle is
		// (-10,-5), (65,0), (-10,5): the base sits 10 px behind the centre and the tip reaches 65%
		// of the radius. Integer division makes triEdges 0 when the radius is below 20, and the
		// triangle then becomes a line.
		int triEdges = (picker.clockRadius * 5) / 100;
		
		e.gc.fillPolygon(new int[] {-2*triEdges,-triEdges,picker.clockRadius * 65 / 100,0,-2*triEdges,triEdges});
		e.gc.drawPolygon(new int[] {-2*triEdges,-triEdges,picker.clockRadius * 65 / 100,0,-2*triEdges,triEdges});
	}
	
	private void paintMinuteHand(PaintEvent e, float angle, boolean shadow) {
		e.gc.setAlpha(200);
		e.gc.setLineWidth(1);

		if(shadow) {
			e.gc.setAlpha(50);
			
			e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
			e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
		} else {
			e.gc.setAlpha(255);
			
			if((picker.getStyle() & SWT.READ_ONLY) == 0 && picker.isMouseOverMinutes) {
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_GREEN));
				e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_GREEN));
				
				e.gc.setLineWidth(2);
			} else if((picker.getStyle() & SWT.READ_ONLY) == 0) {
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_GREEN));
				e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_DARK_GREEN));
			} else {
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
				e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));				
			}
		}
		
		setHandTransform(e, angle, shadow);
		
		int triEdges = (picker.clockRadius * 5) / 100;
		
		// Identical in shape to the hour hand, but longer: the tip is at 75% of the radius.
		e.gc.fillPolygon(new int[] {-2*triEdges,-triEdges,picker.clockRadius * 75 / 100,0,-2*triEdges,triEdges});
		e.gc.drawPolygon(new int[] {-2*triEdges,-triEdges,picker.clockRadius * 75 / 100,0,-2*triEdges,triEdges});
	}
	
	private void paintSecondHand(PaintEvent e, float angle, boolean shadow) {
		e.gc.setAlpha(200);
		e.gc.setLineWidth(1);
		
		if(shadow) {
			e.gc.setAlpha(50);
			
			e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
			e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
		} else {
			e.gc.setAlpha(255);
			
			if((picker.getStyle() & SWT.READ_ONLY) == 0 && picker.isMouseOverSeconds) {
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_RED));
				e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_RED));
				
				e.gc.setLineWidth(2);
			} else if((picker.getStyle() & SWT.READ_ONLY) == 0) {
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_RED));
				e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_DARK_RED));
			} else {
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
				e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));				
			}
		}
		// Set the coordinates of clock center
		setHandTransform(e, angle, shadow);
		
		int triEdges		= (picker.clockRadius * 5) / 100;
		
		// The longest hand, with its tip at 90% of the radius.
		e.gc.fillPolygon(new int[] {-2*triEdges,-triEdges,picker.clockRadius * 90 / 100,0,-2*triEdges,triEdges});
		e.gc.drawPolygon(new int[] {-2*triEdges,-triEdges,picker.clockRadius * 90 / 100,0,-2*triEdges,triEdges});
	}
	
	/*
	 * Moves the origin to the clock center (offset for the shadow) and
	 * rotates it to the hand's angle
	 */
	private void setHandTransform(PaintEvent e, float angle, boolean shadow) {
		Transform t = new Transform(e.display);
		
		int cX = picker.clockCenter.x;
		int cY = picker.clockCenter.y;

		// If shadow, move for shadow (kludge)
		if(shadow) {
			// A shadow is the same hand moved 4 px right and 4 px down.
			cX += 4;
			cY += 4;
		}
		
		t.translate(cX, cY);
		// Subtracting 90 makes angle 0 point to 12 o'clock. In y-down screen space, angle 90 gives
		// rotation 0, which points along +x to 3 o'clock, so angles run clockwise from the top.
		t.rotate(angle - 90);
		
		e.gc.setTransform(t);
		
		t.dispose();
	}
	
	private void paintCenterPost(PaintEvent e) {
		e.gc.setLineWidth(1);
		e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
		e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
		e.gc.setAlpha(200);
		
		
		// The post is 2% of the radius. Radius 100 gives a 4 px disc, and radius below 50 gives
		// size 0.
		int oRad = picker.clockRadius * 2 / 100; // Make the radius 2 percent
		e.gc.fillOval(picker.clockCenter.x - oRad, picker.clockCenter.y - oRad, oRad * 2, oRad * 2);
		e.gc.drawOval(picker.clockCenter.x - oRad, picker.clockCenter.y - oRad, oRad * 2, oRad * 2);
	}

	private void paintTimeAmount(PaintEvent e) {
		Font origFont = e.gc.getFont();
		// Uses a 10-point bold version of the context's current font face. It is disposed once the
		// original font is back.
		Font timeFont = new Font(e.display, origFont.getFontData()[0].getName(), 10, SWT.BOLD);
		
		e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
		e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
		
		// Formats the picker's in-progress values, not the committed ones, in 12-hour form. Hours
		// 0 show as "12 … AM".
		String timeText =  String.format(ClockPicker.dateFormat, 
				(picker.hours % 12 == 0) ? 12 : picker.hours % 12, 
				picker.minutes, 
				picker.seconds, 
				(picker.hours > 11) ? "PM" : "AM");
		
		e.gc.setFont(timeFont);
		Point size = e.gc.textExtent(timeText);
		
		e.gc.setAlpha(125);
		
		// A half-transparent white band, as tall as the text, runs from x 0 across the event's
		// width and is vertically centred on the clock. The text is centred over it and drawn with
		// a transparent background.
		e.gc.fillRectangle(0, picker.clockCenter.y - (size.y / 2), e.width, size.y);
		e.gc.drawText(timeText, picker.clockCenter.x - (size.x / 2), picker.clockCenter.y - (size.y / 2), true);
		
		e.gc.setFont(origFont);
		
		timeFont.dispose();
	}
}
