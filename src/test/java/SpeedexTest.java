import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the Speedex MIDlet in MicroEmulator's headless phone, started
 * from Speedex.jad, and drives it as a user does: keys and soft keys.
 */
public class SpeedexTest {

	private Form mainForm;

	// Launches Speedex as the phone does: the splash canvas comes first, a key dismisses it.
	@Before
	public void start() {
		Headless.main(new String[] {"Speedex", "--propertiesjad", "Speedex.jad"});
		// No screen is shown before launch, so null makes this wait for the first one.
		Displayable splash = waitFor(null);
		assertTrue(splash instanceof Canvas);
		assertTrue(display().isFullScreenMode());
		display().keyPressed(Canvas.KEY_NUM5);
		// Waits past the splash; the cast fails if the screen after it is not a Form.
		mainForm = (Form) waitFor(splash);
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	// Waits, 3 s at most, until the condition holds: screens change on the emulator's event thread.
	private static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 3000;
		// The condition is tested before the deadline, so one that already holds never fails.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the phone did not get there");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {}
		}
	}

	// Waits until the screen shown is another one than 'before', and returns it.
	private static Displayable waitFor(Displayable before) {
		// display() can give null until the MIDlet has a display, so it is checked first.
		waitUntil(() -> display() != null && display().getCurrent() != null && display().getCurrent() != before);
		return display().getCurrent();
	}

	// Sends the command with this label as its soft key does.
	private static void send(String label) {
		// Only the commands of the screen now shown are searched, and the first label match wins.
		for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
			Command command = ((CommandUI) e.nextElement()).getCommand();
			if (command.getLabel().equals(label)) {
				display().commandAction(command, display().getCurrent());
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	// Presses the soft key of the command with this label, and returns the next screen.
	private static Displayable press(String label) {
		// Taken before sending, so a command that keeps the same screen makes the wait time out.
		Displayable current = display().getCurrent();
		send(label);
		return waitFor(current);
	}

	/**
	 * The unit is the choice index, 0 for km/hour and 1 for miles/hour. Gives the km/hour text,
	 * then the miles/hour text.
	 */
	private String[] convert(String speed, int unit) {
		((TextField) mainForm.get(0)).setString(speed);
		((ChoiceGroup) mainForm.get(1)).setSelectedIndex(unit, true);
		Form result = (Form) press("Next");
		assertEquals("Speedex", result.getTitle());
		assertEquals("km/hour", ((StringItem) result.get(0)).getLabel());
		assertEquals("miles/hour", ((StringItem) result.get(1)).getLabel());
		String[] both = {((StringItem) result.get(0)).getText().trim(), ((StringItem) result.get(1)).getText().trim()};
		// Back must return the same form, so the next call can fill it again.
		assertEquals(mainForm, press("Back"));
		return both;
	}

	@Test
	public void startShowsTheMainForm() {
		assertEquals("Speedex", mainForm.getTitle());
		assertEquals("Enter speed", mainForm.get(0).getLabel());
		ChoiceGroup units = (ChoiceGroup) mainForm.get(1);
		assertEquals("km/hour", units.getString(0));
		assertEquals("miles/hour", units.getString(1));
	}

	@Test
	public void convertsBothWays() {
		assertEquals("100 62.15", String.join(" ", convert("100", 0)));
		// 1 km/hour shows as .62, with no leading zero.
		assertEquals(".62", convert("1", 0)[1]);
		assertEquals("160.9 100", String.join(" ", convert("100", 1)));
		assertEquals("1607.3", convert("999", 1)[0]);
		assertEquals("0 0", String.join(" ", convert("0", 1)));
	}

	@Test
	public void emptySpeedShowsTheError() {
		Form error = (Form) press("Next");
		StringItem message = (StringItem) error.get(0);
		assertEquals("Pay attention:", message.getLabel());
		assertEquals("Please, enter speed.", message.getText());
		assertEquals(mainForm, press("Back"));
	}

	@Test
	public void helpShowsTheHelpText() {
		Form help = (Form) press("Help");
		assertEquals("Help", help.getTitle());
		assertTrue(((StringItem) help.get(0)).getText().startsWith("Enter the speed in km/hour or miles/hour"));
		assertEquals(mainForm, press("Back"));
	}

	@Test
	public void aboutShowsTheSuiteAttributes() {
		Form about = (Form) press("About");
		String text = ((StringItem) about.get(0)).getText();
		assertTrue(text, text.startsWith("Speedex, version 1.0\n"));
		assertTrue(text, text.contains("Developed by Acme Mobile Co.\nhttp://www.example.com/speedex\n"));
		assertEquals(mainForm, press("Back"));
	}

	@Test
	public void exitDestroysTheMIDlet() {
		// Exit shows no next screen, so only the MIDlet leaving is awaited.
		send("Exit");
		waitUntil(() -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Speedex"));
	}
}
