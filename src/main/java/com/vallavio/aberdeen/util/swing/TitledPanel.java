package com.vallavio.aberdeen.util.swing;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * General Class used to fake out a JPanel into having a title on it.
 * 
 * It can accept a JCheckBox or JLabel for the title.
 * 
 * To customize the Title, subclass TitledPanel and implement getTitleComponent().
 */
public abstract class TitledPanel extends JPanel {
  
  private static final long serialVersionUID = -7543690168373413166L;

  private JPanel titlePanel = null;
  private JPanel mainPanel = null;
  private JSeparator titleSeparator = null;

  /**
   * Creates a new TitledPanel
   */
  public TitledPanel() {
    // initialize() runs inside this constructor, before a subclass's own field initializers. An
    // overriding initialize() or getTitleComponent() therefore runs before those fields are
    // assigned.
    initialize();
  }
  
  /* ************************************************************** */
  /*          Do Not Meddle with Methods Below this Line            */
  /* ************************************************************** */
  
  protected void initialize() {
    this.setLayout(new BorderLayout());

    // Title on top, content in the centre. Subclasses add their content to getMainPanel().
    add(getTitlePanel(),BorderLayout.NORTH);
    add(getMainPanel(),BorderLayout.CENTER);
  }
  
  /**
   * Built once, on first call. That first call is also the only time getTitleComponent() is asked
   * for the title.
   */
  public JPanel getTitlePanel() {
    if(this.titlePanel == null) {
      this.titlePanel = new JPanel();
      this.titlePanel.setLayout(new BorderLayout());
      // The title sits at the left, and the separator spans the full width beneath it.
      this.titlePanel.add(getTitleComponent(),BorderLayout.WEST);
      this.titlePanel.add(getTitleSeparator(),BorderLayout.SOUTH);
    }
    return this.titlePanel;
  }
  
  public JPanel getMainPanel() {
    if(this.mainPanel == null) {
      this.mainPanel = new JPanel();
      this.mainPanel.setLayout(new BorderLayout());
    }
    return this.mainPanel;
  }
  
  protected JSeparator getTitleSeparator() {
    if(this.titleSeparator == null) {
      this.titleSeparator = new JSeparator();
    }
    return this.titleSeparator;
  }
  
  /* ************************************************************** */
  /*                Implement Methods Below this Line               */
  /* ************************************************************** */
  
  /**
   * Return the component that is displayed in the title of this panel
   * @return the component that is displayed in the title of this panel
   */
  public abstract JComponent getTitleComponent();

  public static void main(String[] args) {
    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    frame.add(new TitledPanel() {
	private static final long serialVersionUID = -368902243516012774L;
	private JCheckBox box = null;
	
	public JComponent getTitleComponent() {
	  if(box == null) {
	    box = new JCheckBox("A box yyy");
	    box.setToolTipText("asdkasjdkasd");
	  } 
	  return box;
	}
	
	protected void initialize() {
	  super.initialize();
	  getMainPanel().add(new JLabel("Testing 1 2 3"));
	}
    });
    
    frame.setSize(600,400);
    frame.setVisible(true);
  }

}
