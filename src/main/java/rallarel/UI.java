/*
 * Builds the main window: a File menu to open and export a file, an About menu that opens a guide,
 * and a MenuPanel holding the option controls. Opening checks the chosen file's size and last 32
 * bytes and stores it in openedRom only if both match. Exporting needs that field set: it builds a
 * file name from the panel's settings, reads the file from disk into a RandoLogic, and writes its
 * randomizedData() to the chosen path. One fileChooser serves both dialogs and asks before
 * overwriting in save mode.
 */
package rallarel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.commons.io.FileUtils;

public class UI extends JFrame implements ActionListener{

	private static final long serialVersionUID = -1666368415217802699L;

	private final JMenuBar menuBar;
	private final JMenu menuFile, menuAbout;
	private final JMenuItem openFile, saveFile, close, guide;
	private final MenuPanel menuPanel;
	/**
	 * Shared by open and export, so the overwrite check below must test the dialog type rather
	 * than apply to every approval.
	 */
	private JFileChooser fileChooser = new JFileChooser()
	{
		private static final long serialVersionUID = 1894310512777277714L;

		@Override
		public void approveSelection(){
			File f = getSelectedFile();
			// Only a save onto an existing file asks for confirmation; opens and new names approve
			// straight away.
			if(f.exists() && getDialogType() == SAVE_DIALOG){
				int result = JOptionPane.showConfirmDialog(this,"The file exists, overwrite?","Existing file",JOptionPane.YES_NO_CANCEL_OPTION);
				switch(result)
				{
				case JOptionPane.CLOSED_OPTION:
					return;
				case JOptionPane.YES_OPTION:
					super.approveSelection();
					return;
				// No and a closed prompt return without approving, so the chooser stays open for
				// another name, while Cancel ends the dialog as cancelled.
				case JOptionPane.NO_OPTION:
					return;
				case JOptionPane.CANCEL_OPTION:
					cancelSelection();
					return;
				default:
					break;
				}
			}
			super.approveSelection();
		}
	};
	/**
	 * Null until an open passes validation; a failed open keeps any earlier value.
	 */
	private File openedRom;

	public UI(){
		setSize(600, 450);
		setTitle(Config.title);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLocationRelativeTo(null);
		getContentPane().setLayout(new BorderLayout());

		menuBar = new JMenuBar();
		menuFile = new JMenu("File"); 
		openFile = new JMenuItem("Open");
		saveFile = new JMenuItem("Export");
		menuBar.add(menuFile);
		menuAbout = new JMenu("About");
		menuBar.add(menuAbout);
		close = new JMenuItem("Quit");
		guide = new JMenuItem("Guide");

		setJMenuBar(menuBar);

		openFile.addActionListener(this);
		openFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		menuFile.add(openFile);
		saveFile.addActionListener(this);
		saveFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		menuFile.add(saveFile);
		close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
		close.addActionListener(this);
		menuFile.add(close);
		guide.addActionListener(this);
		guide.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		menuAbout.add(guide);

		menuPanel = new MenuPanel();
		add(menuPanel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Every menu item shares this listener, so the source's identity picks the action.
		if(e.getSource() == close) dispose();
		else if(e.getSource() == openFile) openFile();
		else if(e.getSource() == saveFile) saveFile();
		else if(e.getSource() == guide) new About(this).software();
	}
	private void openFile() {
		int option = fileChooser.showOpenDialog(this);
		if(option == JFileChooser.APPROVE_OPTION){
			try { 
				File tempFile = fileChooser.getSelectedFile();
				System.err.println(tempFile.length());
				boolean error = false;
				// 1024*6144 is 6,291,456 bytes; a file of any other size is rejected without being
				// read.
				if(tempFile.length() == (1024*6144)){
					byte[] romData = new byte[(int) tempFile.length()];
					FileInputStream fis = new FileInputStream(tempFile);
					fis.read(romData);
					fis.close();
					// expected signature in the last 32 bytes of the ROM
					byte[] signature = new byte[]{0x53,0x44,0x33, 0x00,0x53,0x69,0x6E,0x20,
							0x6F,0x66,0x20,0x4D,0x61,0x6E,0x61,0x20,0x50,0x72,0x61,0x65,0x74,0x61,0x72,
							0x69,0x75,0x73,0x35,0x30,0x31,0x38,0x00,0x00};
					// Compares offsets 6,291,424 through 6,291,455 with the table, and the first
					// mismatch marks the file invalid.
					for(int i=0;i<32;i++){
						if(romData[(1024*6144)-32+i] != signature[i]){
							error = true;
							break;
						}
					}
				} else error = true;
				if(error) JOptionPane.showMessageDialog(this, "ROM does not seem to be valid", "Incompatible ROM error", JOptionPane.ERROR_MESSAGE);
				else openedRom = tempFile;
			}catch(Exception ex){
				// Read failures are only logged, with no dialog, and openedRom is left as it was.
				System.err.println(ex.getMessage());
			}
		}
	}
	private void saveFile() {
		if(openedRom != null){
			String seed = menuPanel.seedEntry.getText();
			// An empty seed field falls back to a fixed seed, which also goes into the suggested
			// file name.
			if(seed == null || seed.isEmpty()) seed = "defaultseed";
			// With difficulty 3, variance 2, and only chaos and shop shuffle checked, flags
			// becomes "d3v2cs", giving "SD3SOM_d3v2cs_defaultseed.smc" for an empty seed.
			String flags = "d"+menuPanel.difficultySlider.getValue();
			flags += "v"+menuPanel.varianceSlider.getValue();
			if(menuPanel.chaosMode.isSelected()) flags += "c";
			if(menuPanel.dropTable.isSelected()) flags += "d";
			if(menuPanel.equipRand.isSelected()) flags += "e";
			if(menuPanel.heroRand.isSelected()) flags += "h";
			if(menuPanel.shopShuffle.isSelected()) flags += "s";

			String fileName = "SD3SOM_"+flags+"_"+seed+".smc";
			// Preselects the suggested name; the user may still change the name or folder.
			fileChooser.setSelectedFile(new File(fileName));
			int option = fileChooser.showSaveDialog(this);
			if(option == JFileChooser.APPROVE_OPTION){
				try{ 
					File outputFile = fileChooser.getSelectedFile();
					RandoLogic rl = new RandoLogic(seed, menuPanel.difficultySlider.getValue(), menuPanel.varianceSlider.getValue(), 
							menuPanel.heroRand.isSelected(), menuPanel.equipRand.isSelected(), menuPanel.shopShuffle.isSelected(),
							menuPanel.dropTable.isSelected(), menuPanel.chaosMode.isSelected());
					// The bytes are read again here, so the export uses the file's contents at
					// export time, not at open time.
					rl.romData = new byte[(int) openedRom.length()];
					FileInputStream fis = new FileInputStream(openedRom);
					fis.read(rl.romData);
					fis.close();
					FileUtils.writeByteArrayToFile(outputFile,rl.randomizedData());
					JOptionPane.showMessageDialog(this, "File saved");
				}catch(Exception ex){
					System.err.println(ex.getMessage());
					JOptionPane.showMessageDialog(this, "Error during file write", "ROM error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}else{
			// Reached when no file has passed validation yet.
			JOptionPane.showMessageDialog(this, "No ROM loaded yet", "ROM error", JOptionPane.ERROR_MESSAGE);
		}

	}
}
