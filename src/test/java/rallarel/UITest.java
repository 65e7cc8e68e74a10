/*
 * Integration tests that start the application through RallaRel.main and work its menus from the
 * test thread. Menu items are clicked later on the event thread, because a modal dialog opened
 * there blocks until it is answered. Meanwhile the test thread polls for the dialog, fills in file
 * choosers or presses option-pane buttons, and reads what they showed. After each test every
 * window is disposed.
 */
package rallarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the window as a user does: menu items are clicked, the dialogs they open are answered. */
public class UITest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeWindows() throws Exception {
		// Disposing every window leaves none showing, so the next start() finds only the UI it
		// launched.
		SwingUtilities.invokeAndWait(() -> { for(Window w : Window.getWindows()) w.dispose(); });
	}

	static UI start() {
		RallaRel.main(new String[0]);
		// Takes the first showing UI frame, so main must have shown it before returning.
		for(Frame f : Frame.getFrames()) if(f instanceof UI && f.isShowing()) return (UI) f;
		throw new AssertionError("no window");
	}

	/**
	 * Searches depth-first in component order and returns the first instance of type, or null if
	 * there is none.
	 */
	static <T> T find(Container c, Class<T> type) {
		for(Component x : c.getComponents()) {
			if(type.isInstance(x)) return type.cast(x);
			T found = x instanceof Container ? find((Container) x, type) : null;
			if(found != null) return found;
		}
		return null;
	}

	/** clicks File (0) or About (1) item number item, later on the event thread, as its dialogs block */
	static void click(UI ui, int menu, int item) {
		SwingUtilities.invokeLater(() -> ui.getJMenuBar().getMenu(menu).getItem(item).doClick());
	}

	/**
	 * Polls every showing dialog up to 200 times, 50 ms apart, about 10 seconds in all, because
	 * the dialog opens asynchronously after click.
	 */
	static <T> T dialogWith(Class<T> type) throws Exception {
		for(int tries = 0; tries < 200; tries++) {
			for(Window w : Window.getWindows()) {
				T found = w instanceof JDialog && w.isShowing() ? find(w, type) : null;
				if(found != null) return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
	}

	/** reads the message of the open option pane and presses its button */
	static String answer() throws Exception {
		JOptionPane pane = dialogWith(JOptionPane.class);
		// Presses the first button found, on the event thread; the message is read afterwards from
		// the pane object.
		SwingUtilities.invokeAndWait(() -> find(pane, JButton.class).doClick());
		return pane.getMessage().toString();
	}

	/** picks file in the open file chooser and returns the name it suggested */
	static String choose(File file) throws Exception {
		JFileChooser chooser = dialogWith(JFileChooser.class);
		// A one-element array carries the name out of the lambda, which can only capture
		// effectively final locals.
		String[] suggested = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			// Reads the preselected file before replacing it; that is the name the application
			// suggested, or null if there was none.
			File selected = chooser.getSelectedFile();
			suggested[0] = selected == null ? null : selected.getName();
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		return suggested[0];
	}

	File write(String name, byte[] data) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), data);
		return file;
	}

	@Test
	public void startShowsSettings() {
		UI ui = start();
		assertEquals(Config.title, ui.getTitle());
		MenuPanel panel = find(ui, MenuPanel.class);
		assertFalse(panel.seedEntry.getText().isEmpty());
		assertEquals(0, panel.difficultySlider.getMinimum());
		assertEquals(20, panel.difficultySlider.getMaximum());
		assertEquals(10, panel.difficultySlider.getValue());
		assertEquals(0, panel.varianceSlider.getMinimum());
		assertEquals(10, panel.varianceSlider.getMaximum());
		assertEquals(3, panel.varianceSlider.getValue());
		for(JCheckBox box : new JCheckBox[]{panel.heroRand, panel.equipRand, panel.shopShuffle, panel.dropTable, panel.chaosMode}) {
			assertTrue(box.isShowing());
		}
	}

	@Test
	public void openRejectsInvalidRoms() throws Exception {
		UI ui = start();
		click(ui, 0, 0);
		// Both a 1000-byte file and a correctly sized file without the signature must be refused.
		choose(write("short.smc", new byte[1000]));
		assertEquals("ROM does not seem to be valid", answer());
		click(ui, 0, 0);
		choose(write("unsigned.smc", new byte[6291456]));
		assertEquals("ROM does not seem to be valid", answer());
	}

	@Test
	public void exportWritesRandomizedRom() throws Exception {
		UI ui = start();
		click(ui, 0, 1);
		// Exporting before any open must only warn.
		assertEquals("No ROM loaded yet", answer());
		click(ui, 0, 0);
		choose(write("rom.smc", RandoLogicTest.rom()));
		MenuPanel panel = find(ui, MenuPanel.class);
		// Settings are changed on the event thread, as Swing components require.
		SwingUtilities.invokeAndWait(() -> {
			panel.seedEntry.setText("myseed");
			panel.chaosMode.setSelected(true);
			panel.equipRand.setSelected(true);
			panel.heroRand.setSelected(true);
		});
		click(ui, 0, 1);
		File exported = new File(folder.getRoot(), "out.smc");
		// The suggested name holds the default difficulty 10, the default variance 3 and the seed.
		assertEquals("SD3SOM_d10v3ceh_myseed.smc", choose(exported));
		assertEquals("File saved", answer());
		// The saved bytes must equal a direct RandoLogic run with the same settings, so the window
		// must pass the seed, sliders and boxes unchanged.
		byte[] expected = RandoLogicTest.randomize(RandoLogicTest.rom(), new RandoLogic("myseed", 10, 3, true, true, false, false, true));
		assertArrayEquals(expected, Files.readAllBytes(exported.toPath()));
	}

	@Test
	public void guideShowsOptionsAndQuitCloses() throws Exception {
		UI ui = start();
		// invokeAndWait is used here because the guide opens as a frame and the click returns.
		SwingUtilities.invokeAndWait(() -> ui.getJMenuBar().getMenu(1).getItem(0).doClick());
		Frame guide = null;
		for(Frame f : Frame.getFrames()) if(f.isShowing() && f.getTitle().equals("Guide - " + Config.title)) guide = f;
		String text = find(guide, JLabel.class).getText();
		for(String option : new String[]{"Seed:", "Difficulty:", "Variance:", "Hero Randomizer:", "Equip Randomizer:", "Shop Shuffle:", "Chaos Mode:"}) {
			assertTrue(option, text.contains(option));
		}
		// File item 2 must close the main window.
		SwingUtilities.invokeAndWait(() -> ui.getJMenuBar().getMenu(0).getItem(2).doClick());
		assertFalse(ui.isDisplayable());
	}
}
