/*
 * Entry point that creates a UI and makes it visible.
 */
package rallarel;

import javax.swing.JTextPane;

public class RallaRel extends JTextPane{
     private static final long serialVersionUID = 744276835388043393L;

	public static void main( String[] args ){
		new UI().setVisible(true);
 
	}
	
}
