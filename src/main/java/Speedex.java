import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The <code>Speedex</code> class is the MIDlet that's loaded by
 * the device to run the Speedex application.
 */

public class Speedex extends MIDlet implements CommandListener {

	private Display display;

	private Displayable currentDisplayable;

	// Initial splash screen canvas that displays the splash image
	// for a little bit of time. After that, it goes to the mainForm.
	private SplashCanvas splashCanvas;

	// Form for the user to enter data (speed in km/hour or miles/hour)
	private Form mainForm;

	// Form for showing the "About" string
	private Form aboutForm;

	// Form for showing the "Help" information
	private Form helpForm;

	// Form for showing the results
	private Form resultForm;

	// Form for displaying error messages
	private Form errorForm;

	// StringItem that is used to display an error
	private StringItem errorSI;

	// StringItem that is used to display the "Help" information
	private StringItem helpSI;

	// StringItem that is used to display the "About" string
	private StringItem aboutSI;

	// StringItem that shows the speed in km/hour
	private StringItem resultK;

	// StringItem that shows the speed in miles/hour
	private StringItem resultM;

	// Used to set .setText() for resultK
	private String km;

	// Used to set .setText() for resultM
	private String mile;	

	// Text in case of an error
	private String errorMsg;

	// Text for a splash screen
	private String appSplash;

	// Use to input the speed
	private TextField speedTF;

	// Choice between km/hour and miles/hour
	private ChoiceGroup speedCG;			

	// Some necessary constants
	final String APP_NAME = "Speedex";

	final String APP_VERSION = "version " + getAppProperty("MIDlet-Version");

	final String APP_SPLASH = "/SpeedexSplash.png";

	final String ABOUT_STR = 
		APP_NAME + ", " + APP_VERSION + "\nCopyright 2003 Acme Mobile Co. All rights reserved. Developed by " + getAppProperty("MIDlet-Vendor") + "\n" + getAppProperty("MIDlet-Info-URL") + "\nSoftware is provided \"AS IS\" without warranty of any kind. In no event, shall we be liable for any claim, damages or other liability."
		;

	final String HELP_STR = 
		"Enter the speed in km/hour or miles/hour, and select 'Next' to get the speed both in km/hour and in miles/hour."
		;

	private Command exitCommand = new Command("Exit", Command.EXIT, 5);

	private Command backCommand = new Command("Back", Command.BACK, 2);

	private Command aboutCommand = new Command("About", Command.HELP, 5);

	/**
	 * In MIDP a lower priority number means more important, so Next ranks above Exit, Help and
	 * About.
	 */
	private Command nextCommand = new Command("Next", Command.OK, 4);

	private Command helpCommand = new Command("Help", Command.HELP, 5);

	public Speedex() {

		errorMsg = "";

		errorSI = new StringItem("Pay attention:", errorMsg);
					
		System.out.println("creating the mainForm");
		mainForm = new Form(APP_NAME);
		// 1-st item on the main form: user input
		// (entered user data will then be in speedTF.getString() ) 
		speedTF = new TextField("Enter speed", "", 3, TextField.NUMERIC);
		// 2-nd item on the main form: choose between "km/hour" and "miles/hour"
		speedCG = new ChoiceGroup("in", Choice.EXCLUSIVE, new String[] {"km/hour", "miles/hour"}, null); 			
                
		// form object uses append() method to append items
		mainForm.append(speedTF);
		mainForm.append(speedCG);
		
		// commands are added to the Forms (not to the items of the Form)        
		mainForm.addCommand(nextCommand);
		mainForm.addCommand(exitCommand);
		mainForm.addCommand(helpCommand);
		mainForm.addCommand(aboutCommand);
		// set the command listener for the form! 
		mainForm.setCommandListener(this);
	
		System.out.println("creating the aboutForm");		
		aboutForm = new Form("About");
		aboutForm.append(ABOUT_STR);
		aboutForm.addCommand(backCommand);
		aboutForm.setCommandListener(this);

		System.out.println("creating the helpForm");		
		helpForm = new Form("Help");
		helpForm.append(HELP_STR);
		helpForm.addCommand(backCommand);
		helpForm.setCommandListener(this);

		// form for errors (such as "enter a number")
		System.out.println("creating the errorForm");
		errorForm = new Form(APP_NAME);
		errorForm.append(errorSI);		
		errorForm.addCommand(backCommand);
		errorForm.setCommandListener(this);

		System.out.println("creating the resultForm");
		resultForm = new Form(APP_NAME);
		resultK = new StringItem("km/hour", "");
		resultM = new StringItem("miles/hour", "");
		resultForm.append(resultK);
		resultForm.append(resultM);
		resultForm.addCommand(backCommand);
		resultForm.setCommandListener(this);		

    }

    public void exit() {
		notifyDestroyed();
		// destroyApp only clears references here. Any exception from it is ignored because the
		// MIDlet has already reported itself destroyed.
		try {
		    destroyApp(true);
		} catch (Exception ex) {}
    }

	/**
	 * Starts the application.
	 */
    public void startApp() {
		/* If this is not the first time through, do nothing. */
		if (display != null) {
		    // startApp runs again when the MIDlet resumes from pause. This keeps the splash screen
		    // from being built a second time.
		    return;
		}
		
		/* Set up display */
		display = Display.getDisplay(this);
		
		System.out.println("getting splashCanvas");
		// The canvas constructor calls display.setCurrent, so display must be set before this
		// line.
		splashCanvas = new SplashCanvas(this);		
    }

	/**
	 * Pauses the application.
	 */
    public void pauseApp() { }

	/**
	 * Destroys the application.
	 */
    public void destroyApp(boolean unconditional) {
		// Every field is cleared, so no command or screen call can be handled after this.
		display = null;
		currentDisplayable = null;
		splashCanvas = null;	
		mainForm = null;
		aboutForm = null;
		helpForm = null;
		resultForm = null;
		errorForm = null;
		errorSI = null;
		helpSI = null;
		aboutSI = null;
		resultK = null;
		resultM = null;
		km = null;
		mile = null;
		errorMsg = null;
		appSplash = null;
		speedTF = null;
		speedCG = null;
		exitCommand = null;
		backCommand = null;
		aboutCommand = null;
		nextCommand = null;
		helpCommand = null;
    }
	
	public void commandAction(Command c, Displayable d) {
		// "backCommand" stands for "Back" on the aboutForm, helpForm, errorForm and resultForm
		if (c == aboutCommand) {
			currentDisplayable = aboutForm;
			display.setCurrent(aboutForm);	
		}
		else if (c == exitCommand) {
			exit();
		}
		else if (c == backCommand) {
			currentDisplayable = mainForm;
			display.setCurrent(mainForm);
		}
		else if (c == helpCommand) {
			currentDisplayable = helpForm;
			display.setCurrent(helpForm);			
		}
		else if (c == nextCommand) {
			System.out.println("NEXT was pressed");
			// An empty field goes to the error form instead of reaching Integer.parseInt, which
			// would throw on "".
			if (speedTF.getString().equals("")) {
				// display error that user didn't enter the speed ...
				errorMsg = "Please, enter speed."; 
				errorSI.setText(errorMsg);
				currentDisplayable = errorForm;	
				display.setCurrent(errorForm);
			}
			else {
				// Zero is handled apart because showMiles needs at least three digits in b. For 0
				// km/hour b is "0", and its substring call would throw. Only the exact string "0"
				// is caught here.
				if (speedTF.getString().equals("0")) {
					km = "0";
					mile = "0";
				}	
				else {
				System.out.println("getting km string");
				km = showKm();
				System.out.println("getting miles string");
				mile = showMiles();
				}
				System.out.println("setting StringItems");
				// display the "km/hour" and "miles/hour" for the entered speed
				resultK.setText("   " + km);
				resultM.setText("   " + mile);
				System.out.println("setting display for result");
				currentDisplayable = resultForm;
				display.setCurrent(resultForm);
			}
		}
	}

	public String showKm() {
		System.out.println("inside showKm");
		int a, len;
		String str, result;
		// This must match the label given to speedCG exactly, or every input is treated as
		// miles/hour.
		if (speedCG.getString(speedCG.getSelectedIndex()).equals("km/hour"))
			return speedTF.getString();
		else {
			// The field holds at most 3 characters, so a * 1609 stays far below the int range (999
			// gives 1607391).
			a = Integer.parseInt(speedTF.getString());
			System.out.println("a = " + a);
			// multiply by 16.09 and put the decimal point before the last digit
			str = String.valueOf(a * 1609 / 100);
			System.out.println("str = " + str);
			len = str.length();
			System.out.println("len = " + len);
			result = str.substring(0,len-1) + "." + str.substring(len-1,len);
			System.out.println("strResult = " + result);
		}
		return result;
	}

	public String showMiles() {
		System.out.println("inside showMiles");
		long a, b;
		int len;
		String str, result;
		// This is the same label test as in showKm, with the conversion in the opposite direction.
		if (speedCG.getString(speedCG.getSelectedIndex()).equals("km/hour")) {
			a = Long.parseLong(speedTF.getString());
			System.out.println("a = " + a);
			// scaled by 10000 so that two decimals can be cut out of the string
			b = 10000 * a ;
			// Multiplying by 100 before dividing by 1609 divides by 16.09 in integer arithmetic.
			// The remainder is dropped, so the result is truncated, not rounded.
			b = b * 100 / 1609;
			System.out.println("b = " + b);
			str = String.valueOf(b);
			System.out.println("str = " + str);
			len = str.length();
			System.out.println("len = " + len);
			// The value is miles/hour times 10000, truncated. Dropping its last digit and putting
			// the point before the two digits ahead of it leaves hundredths. Example: 100 km/hour
			// gives b = 62150, shown as "62.15". For 1 km/hour b = 621, so the result is ".62"
			// with no leading zero.
			result = str.substring(0, len-3) + "." + str.substring(len-3, len-1);
			System.out.println("strResult = " + result);
		}
		else return speedTF.getString();
		return result;
	}

	private static class SplashCanvas extends FullCanvas {

		private Timer timer;

		private Image splashImg;

		// Graphics variables
		private int width, height;
		private int x, y1, y2;
		private Font bigFont, smallFont;

		private final Speedex speedexApp;

		private SplashCanvas(Speedex speedex) {
			this.speedexApp = speedex;
	
			// Timer to automatically dismiss this canvas
			timer = new Timer();
	
			// Load graphics
			width = getWidth();
			height = getHeight();		
			bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

			try {
				// The leading slash loads the image from the root of the JAR.
				splashImg = Image.createImage(speedex.APP_SPLASH);
			} catch (IOException e) {
 				e.printStackTrace();
 			}
	
			// Calculate the X,Y coordinates of the center of the screen,
			// and the half height of the image
			x = getWidth()/2;
			y1 = getHeight()/2;
			y2 = splashImg.getHeight()/2;	
			speedex.display.setCurrent(this);
		}
	
		protected void showNotify() {
			// The countdown starts only once the canvas is actually shown. After 5 seconds the
			// timer thread calls dismiss.
			timer.schedule(new CountDown(this), 5 * 1000);
		}
	
		protected void keyPressed(int keyCode) {
			System.out.println("key pressed");
			dismiss();
		}
	
		protected void pointerPressed(int x, int y) {
			dismiss();
		}
	
		// Draws the splash image centered on the screen.
		protected void paint(Graphics g) {
			g.drawImage(splashImg, x, y1, Graphics.HCENTER|Graphics.VCENTER);
		}
	
		// Dismisses this canvas.
		private void dismiss() {
			// Cancelling keeps a pending countdown from switching screens again after a key or
			// pointer press already did.
			timer.cancel();
			speedexApp.currentDisplayable = speedexApp.mainForm;
			speedexApp.display.setCurrent(speedexApp.mainForm);
		}
	
		private static class CountDown extends TimerTask {
			
			private final SplashCanvas canvas;
	
			private CountDown(SplashCanvas canvas) {
				this.canvas = canvas;
			}
	
			public void run() {
				// This runs on the Timer's own thread, not on the thread that delivers key and
				// pointer events.
				canvas.dismiss();
			}
		}
	}
}
