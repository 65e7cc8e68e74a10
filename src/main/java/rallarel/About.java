/*
 * Shows a separate help window that describes each randomizer setting. The constructor creates and
 * shows an empty frame centred on the given UI component, and software() then sets the title and
 * fills the frame with an HTML label, so software() must be called after construction for the
 * window to have any content. Closing the window disposes only this frame.
 */
package rallarel;

import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class About
{
	private final JFrame frame;
	private final JPanel panel = new JPanel(new FlowLayout());
	/**
	 * Holds the HTML that software() last built; it is read only right after it is assigned.
	 */
	private String contentText;
	private final JLabel text;
	
	public About(UI ui)
	{
		// The 8-pixel empty border keeps the label text away from the window edges.
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		frame = new JFrame();
		frame.addWindowListener(new WindowAdapter()
		{
            public void windowClosing(WindowEvent e)
            {
                // dispose releases this frame's native resources rather than only hiding it, which
                // is what a JFrame does by default, and leaves other windows open.
                frame.dispose();
            }
        });
		frame.setVisible(true);
		frame.setSize(650, 600);
		// Centres the help window over the passed UI, which must be a Component to be accepted
		// here.
		frame.setLocationRelativeTo(ui);
		// The label starts empty; software() supplies its text.
		text = new JLabel();
	}

	public void software()
	{
		frame.setTitle("Guide - "+Config.title);
		// JLabel renders the string as HTML because it starts with <html>, so the p and br tags
		// make the paragraphs and line breaks; the ranges it gives match the sliders in MenuPanel
		// (difficulty 0 to 20, variance 0 to 10).
		contentText = "<html><body>"
        +"<p>Name: " + Config.title +"<br/>"
        +"Version: 1.050"
        +"<br/>sample_dev42"
        +"<br/>http://ngplus.net/index.php?/files/file/28-"
        +"seiken-densetsu-3-sin-of-mana/</p><br/>"
        +"<br/><p>Seed:"
        +"<br>used to initalize RNG; same seed with same settings will result in same output</p>"
        +"<br/><p>Difficulty:"
        +"<br/>20 approximates hard, 10 normal, 0 wuss difficulty</p>"
		+"<br/><p>Variance:"
		+"<br/>how extreme stat differences can be;"
		+"<br/>at difficulty 10 and variance 10 enemies can come out to anywhere between wuss and hard"
		+"<br/>also affects how strong attack and defense on equipment is randomized if Hero stats are active</p>"
		+"<br/><p>Hero Randomizer:"
		+"<br/>enables max class stat randomization"
		+"<br/>all 4 final classes of a character get the same modifier to max stats"
		+"<br/>stats are capped between 23 and 33"
		+"<br/>modifier for 1st class is 1/3 of that modifier"
		+"<br/>modifier for base class is 1/5 of that modifier"
		+"<br/>also includes modifier to characters' max HP"
		+"<br/>max HP will grow by at least 3 per level and will reach at least 700 at Lv99</p>"
        +"<br/><p>Equip Randomizer:"
        +"<br/>enables weapon attack and armor defense randomization"
        +"<br/>per variance degree weapons and armors may move up to 0.5 weight class up or down"
        +"<br/>if variance is less than 2 it is treated as 2"
        +"<br/>only visible stats are changed</p>"
        +"<br/><p>Shop Shuffle:"
        +"<br>moves weapons and armors around, except Maia shops won't be touched to have a workable base"
        +"<br/>also changes which consumable items appear in regular item shops and the black market"
        +"<br/>comes with a sanity check of at least one HP heal item in general shops</p>"
		+"<br/><p>Chaos Mode:"
        +"<br/>removes several sanity checks"
        +"<br/>e.g. monster stats may surpass hard mode values"
		+"<br/>or healing may not be available in shops</p>"
        +"</body></html>";
		text.setText(contentText);
		panel.add(text);
		// frame.add forwards the panel to the frame's content pane.
		frame.add(panel);
	}
}
