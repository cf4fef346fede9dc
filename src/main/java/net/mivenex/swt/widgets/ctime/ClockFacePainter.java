package net.mivenex.swt.widgets.ctime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Transform;

/**
 * <p>
 * The ClockFacePainter class is responsible for drawing the clock face of the
 * ClockPicker: a gradient-filled circle with tick marks around its edge.
 */
public class ClockFacePainter implements PaintListener {
	private ClockPicker picker;
	
	/**
	 * The picker's clockRadius and clockCenter must be set before the first paint.
	 */
	public ClockFacePainter(ClockPicker picker) {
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
		Pattern origPattern = e.gc.getBackgroundPattern();
		
		//========================================
		// Set line parameters for rounded corners
		//----------------------------------------
		e.gc.setLineWidth(2);
		e.gc.setLineCap(SWT.CAP_ROUND);

		//============================
		// Draw the inner circle area
		//----------------------------
		int dm		= picker.clockRadius * 2;
		// dmLeft and dmTop are the corner of the bounding square. With radius 50 at center
		// (60,70), the square is at (10,20) and 100 wide.
		int dmLeft	= picker.clockCenter.x - picker.clockRadius;
		int dmTop	= picker.clockCenter.y - picker.clockRadius;
		
		Color startColor		= new Color(e.display, 220, 220, 225);
		Color outlineColor		= new Color(e.display, 200, 200, 200);
		// Both points have x = 0, so the gradient runs only vertically, from white at the top of
		// the circle to startColor at the bottom.
		Pattern fillPattern		= new Pattern(e.display, 0, dmTop, 0, dmTop + dm, e.display.getSystemColor(SWT.COLOR_WHITE), startColor);
		
		e.gc.setBackgroundPattern(fillPattern);
		e.gc.fillOval(dmLeft, dmTop, dm, dm);
		
		e.gc.setForeground(outlineColor);
		e.gc.drawOval(dmLeft, dmTop, dm, dm);
		
		//===============================
		// Draw etchings around the clock
		//-------------------------------
		Transform oTransform = new Transform(e.display);
		e.gc.getTransform(oTransform);
		
		Transform transform = new Transform(e.display);		
		
		transform.translate(picker.clockCenter.x, picker.clockCenter.y);
		// Rotating by -90 turns the +x axis toward 12 o'clock, so the first tick sits at the top.
		transform.rotate(-90);

		// 60 ticks at 6° apart cover 360°. Every fifth tick is a thicker dark-blue hour mark, 12
		// in all.
		for(int i = 0; i < 60; i++) {
			// Reapplied on each pass, since the rotation at the end of the loop only takes effect
			// once set again.
			e.gc.setTransform(transform);
			
			if(i % 5 == 0) {
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_BLUE));
				e.gc.setLineWidth(3);
				// Each tick runs from 90% of the radius to 2 px inside the edge. With radius 50,
				// that is from 45 to 48.
				e.gc.drawLine(picker.clockRadius - ((picker.clockRadius * 10) / 100), 0, picker.clockRadius - 2, 0);
			} else {
				e.gc.setForeground(outlineColor);
				e.gc.setLineWidth(1);
				e.gc.drawLine(picker.clockRadius - ((picker.clockRadius * 10) / 100), 0, picker.clockRadius - 2, 0);
			}
			transform.rotate(6);
		}
		transform.dispose();
		
		// Restore transform
		e.gc.setTransform(oTransform);

		e.gc.setAlpha(200);
		
		//===========================================
		// Restore original graphics context elements
		//-------------------------------------------
		e.gc.setAlpha(origAlpha);
		e.gc.setLineWidth(origLineWidth);
		e.gc.setLineCap(origLineCap);
		e.gc.setBackground(origFillColor);
		e.gc.setForeground(origLineColor);
		e.gc.setBackgroundPattern(origPattern);
		
		// Reset the transform
		e.gc.setTransform(oTransform);
		
		//==============================
		// Dispose of allocated resources
		//------------------------------
		oTransform.dispose();
		startColor.dispose();
		outlineColor.dispose();
		fillPattern.dispose();
	}
}
