/*
 * Opens a window filled with a CAnalogTimePicker set to 13:42:10 and prints its hours, minutes and
 * seconds on each Selection event. It then runs the SWT event loop until the window is closed.
 */
package net.mivenex.swt.widgets.ctime.snippets;

import net.mivenex.swt.widgets.ctime.CAnalogTimePicker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 *  Just a simple little example to show the custom canvas.
 */
public class Snippet001 {
    
    public static void main(String[] args) {
        Display.setAppName("Custom Clock Snippet 001");
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Custom Clock Snippet 001");
        
        shell.setLayout(new FillLayout());
        // Created with a border and the READ_ONLY style.
        final CAnalogTimePicker picker = new CAnalogTimePicker(shell, SWT.BORDER | SWT.READ_ONLY);
        
        SelectionAdapter adapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                System.out.println(picker.getHours());
                System.out.println(picker.getMinutes());
                System.out.println(picker.getSeconds());
            }
        };
        picker.addSelectionListener(adapter);
        picker.setTime(13, 42, 10);
        
        // The later setSize call replaces the packed size with a fixed 180x180.
        shell.pack();
        shell.layout();
    	shell.setSize(180, 180);
        shell.open();
        
        while(!shell.isDisposed()) {
            // Sleeps when no events are pending, so the loop does not spin.
            if(!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // System.exit runs only if the display is already disposed; otherwise dispose releases it.
        if(display.isDisposed()) {
            System.exit(0);
        }
        display.dispose();
    }
    
}
