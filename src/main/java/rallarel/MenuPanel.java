/*
 * Builds the randomizer's settings form: a seed field prefilled with a time-based hex string,
 * sliders for difficulty and variance, and five option checkboxes, all laid out in a grid on an
 * inner panel. The controls are stored in protected final fields, which are the only way the form
 * exposes the user's choices. The class itself never reads or checks them.
 */
package rallarel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class MenuPanel extends JPanel
{
	private static final long    serialVersionUID = -778619549721640532L;
	/**
	 * Free-form seed text that starts as the 16-digit hex default; because it is a JTextArea, the
	 * user can type anything, line breaks included.
	 */
	protected final JTextArea    seedEntry;
	protected final JSlider      difficultySlider;
	protected final JSlider      varianceSlider;
	protected final JCheckBox    heroRand;
	protected final JCheckBox    equipRand;
	protected final JCheckBox    shopShuffle;
	protected final JCheckBox    dropTable;
	protected final JCheckBox    chaosMode;
	
	public MenuPanel()
	{
		JPanel menuPanel = new JPanel();
		menuPanel.setLocation(0, 0);
        menuPanel.setLayout(new GridBagLayout());
        menuPanel.setBorder(new EmptyBorder(28, 28, 28, 28));
        // A single constraints object is reused for every add; GridBagLayout copies it on each
        // add, so later changes to c only affect components added afterwards.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.ipadx = 15;
        c.gridx = 0;
        c.gridy = 0;
        // The 30-pixel bottom inset leaves a wider gap below each row than between columns.
        c.insets = new Insets(10,10,30,10);
        seedEntry = new JTextArea(1, 30);
        String defaultSeed = "";
        try
        {
        	MessageDigest md5 = MessageDigest.getInstance("MD5");
        	md5.update(StandardCharsets.UTF_8.encode(""));
        	// Hashing the current time in milliseconds, written as decimal text, gives each launch
        	// a different default seed.
        	String seed = System.currentTimeMillis()+"";
        	byte[] bytes = md5.digest(seed.getBytes("UTF-8"));
        	// default seed uses the first 8 bytes of the hash as hex
        	bytes = Arrays.copyOfRange(bytes, 0, 8);
        	for(int i=0; i<8; i++)
        	{
        		// %02X gives two uppercase digits per byte, negative bytes included (-1 becomes
        		// FF), and trim drops the trailing space, so the bytes 0A then 1B add up to 0A1B,
        		// and eight bytes make 16 digits with no separators.
        		defaultSeed += (String.format("%02X ", bytes[i])).trim();
        	}
        }
        catch(Exception ex)
        {
        	
        }
        // If hashing or encoding throws, the empty catch keeps defaultSeed as it stood, so the
        // field can start empty.
        seedEntry.setText(defaultSeed);
        seedEntry.setLineWrap(false);
        
        difficultySlider = new JSlider();
        difficultySlider.setMinimum(0);
        difficultySlider.setMaximum(20);
        difficultySlider.setMajorTickSpacing(5);
        difficultySlider.setMinorTickSpacing(1);
        difficultySlider.createStandardLabels(1);
        difficultySlider.setPaintTicks(true);
        difficultySlider.setPaintLabels(true);
        // Difficulty runs from 0 to 20 and starts at 10; with labels on and no label table set,
        // the slider labels its major ticks 0, 5, 10, 15 and 20.
        difficultySlider.setValue(10);
        
        varianceSlider = new JSlider();
        varianceSlider.setMinimum(0);
        varianceSlider.setMaximum(10);
        varianceSlider.setMajorTickSpacing(5);
        varianceSlider.setMinorTickSpacing(1);
        varianceSlider.createStandardLabels(1);
        varianceSlider.setPaintTicks(true);
        varianceSlider.setPaintLabels(true);
        // Variance runs from 0 to 10 and starts at 3, with labels at 0, 5 and 10.
        varianceSlider.setValue(3);
        
        // All five checkboxes start unchecked.
        heroRand = new JCheckBox("Hero Randomizer");
        equipRand = new JCheckBox("Equip Randomizer");
        shopShuffle = new JCheckBox("Shop Shuffle");
        dropTable = new JCheckBox("Drop Table");
        chaosMode = new JCheckBox("Chaos Mode");
        
        c.gridx = 0;
        c.gridy = 0;
        menuPanel.add(new JLabel("Seed:"), c);
        // In rows 0 to 2 the label sits in column 0 and its control spans columns 1 and 2, so the
        // seed field and both sliders line up at the same width.
        c.gridx = 1;
        c.gridwidth = 2;
        menuPanel.add(seedEntry, c);
        c.gridx = 0;
        c.gridy = 1;
        // gridwidth has to return to 1 before each label, or the label would span two columns as
        // well.
        c.gridwidth = 1;
        menuPanel.add(new JLabel("Difficulty:"), c);
        c.gridx = 1;
        c.gridwidth = 2;
        menuPanel.add(difficultySlider, c);
        
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        menuPanel.add(new JLabel("Variance:"), c);
        c.gridx = 1;
        c.gridwidth = 2;
        menuPanel.add(varianceSlider, c);
        
        c.gridx = 0;
        // Row 3 holds three checkboxes, one per column, and row 4 holds the other two.
        c.gridy = 3;
        c.gridwidth = 1;
        menuPanel.add(heroRand, c);
        c.gridx = 1;
        menuPanel.add(equipRand, c);
        c.gridx = 2;
        menuPanel.add(shopShuffle, c);
        
        c.gridx = 0;
        c.gridy = 4;
        menuPanel.add(dropTable, c);
        c.gridx = 1;
        menuPanel.add(chaosMode, c);
        // The grid is placed in this panel's default FlowLayout, which keeps it at its preferred
        // size and centres it horizontally.
        add(menuPanel);
	}
}
