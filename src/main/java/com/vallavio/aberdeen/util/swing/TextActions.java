package com.vallavio.aberdeen.util.swing;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Implements Cut, Copy and Paste Actions that can be attached
 * to JMenuItems and JButtons that activate according to where 
 * the user is in the GUI. For example, if a JTextArea owned by
 * FrameA gets the focus, then the Actions activate so the user
 * can do Cut, Copy, and Paste operations. If FrameA gets closed
 * and FrameB gets the focus, then the the JMenuItem will not
 * be active until FrameB gets focus and implements Cut, Copy or
 * Paste operations. 
 * 
 * <p>To use this Class, create instances of the Actions like so:</p>
 * <pre>
 *  Action cutAction = new CutAction();
 *  Action copyAction = new CopyAction();
 *  Action pasteAction = new PasteAction();
 * </pre>
 * 
 * <p>And pass these instances to JMenuItems like so:</p>
 * <pre>
 *  JMenuItem cutItem = new JMenuItem(cutAction);
 * </pre>
 * 
 * <p>Only cut buttons cut, only copy buttons copy, etc. If you 
 * want to have a single class use all three functions, then just
 * create instances of all the Action types, but ONLY use one at 
 * a time:</p>
 * 
 *  <pre>
 *  // create all three action types
 *  Action cutAction = new CutAction();
 *  Action copyAction = new CopyAction();
 *  Action pasteAction = new PasteAction();
 *  
 *  // just pass one in so it cuts
 *  JMenuItem cutItem = new JMenuItem(cutAction);
 *  // just pass one in so it copies
 *  JMenuItem copyItem = new JMenuItem(copyAction);
 *  // just pass one in so it pastes
 *  JMenuItem pasteItem = new JMenuItem(pasteAction);
 *  </pre>
 * 
 * 
 */
public final class TextActions {

  // useful for turning on status messages at activation time
  private static boolean DEBUG = false;

  // Listens for focus events and tracks the currently focused component
  private static FocusMonitor monitor = new FocusMonitor();

  
  /**
   * Enabled only while the focused component's handler supports MOVE and, for components with a
   * caret, while text is selected. Every instance registers with the shared cut monitor, which
   * enables and disables all of them together.
   */
  public static final class CutAction extends AbstractAction {
	private static final long serialVersionUID = -896468299518515092L;
	private static final String CUT_ACTION_NAME = "Cut";
    
    public CutAction() {
      this(CUT_ACTION_NAME);
    }
    
    public CutAction(String name) {
      super(name);
      // Registering also gives this action the monitor's current enabled state straight away.
      monitor.actionMonitors[FocusMonitor.MONITOR_CUT].
        addAction(this);
    }

    /**
     * Does nothing when no component is focused, it has no TransferHandler, or no clipboard is
     * returned. An IllegalStateException from the clipboard is swallowed, so the click simply has
     * no effect.
     */
    public void actionPerformed(ActionEvent evt) {
      ActionMonitor cmon = monitor.actionMonitors[FocusMonitor.MONITOR_CUT]; 
      JComponent comp = cmon.currentComponent;
      TransferHandler th = cmon.currentHandler;
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      if(comp != null && th != null && clipboard != null) {
        try {
          // MOVE lets the handler remove the exported data from the source once it is on the
          // clipboard.
          th.exportToClipboard(comp,clipboard,TransferHandler.MOVE);
        } catch (IllegalStateException e) {}
      } 
    }
  }

  /**
   * Enabled under the same rules as CutAction, but for handlers that support COPY.
   */
  public static final class CopyAction extends AbstractAction {
	private static final long serialVersionUID = 5593892857258064137L;
	private static final String COPY_ACTION_NAME = "Copy";
    
    public CopyAction() {
      this(COPY_ACTION_NAME);
    }
    
    public CopyAction(String name) {
      super(name);
      monitor.actionMonitors[FocusMonitor.MONITOR_COPY].
        addAction(this);
    }

    public void actionPerformed(ActionEvent evt) {
      ActionMonitor cmon = monitor.actionMonitors[FocusMonitor.MONITOR_CUT]; 
      JComponent comp = cmon.currentComponent;
      TransferHandler th = cmon.currentHandler;
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      if(comp != null && th != null && clipboard != null) {
        try {
          // COPY leaves the source component unchanged.
          th.exportToClipboard(comp,clipboard,TransferHandler.COPY);
        } catch (IllegalStateException e) {}
      } 
    }
  }

  /**
   * Enabled while the focused component's handler can import a flavor that is currently on the
   * system clipboard.
   */
  public static final class PasteAction extends AbstractAction {
	private static final long serialVersionUID = -7700700608859890514L;
	private static final String PASTE_ACTION_NAME = "Paste";
    
    public PasteAction() {
      this(PASTE_ACTION_NAME);
    }
    
    public PasteAction(String name) {
      super(name);
      monitor.actionMonitors[FocusMonitor.MONITOR_PASTE].
        addAction(this);
    }

    public void actionPerformed(ActionEvent evt) {
      ActionMonitor cmon = monitor.actionMonitors[FocusMonitor.MONITOR_CUT]; 
      JComponent comp = cmon.currentComponent;
      TransferHandler th = cmon.currentHandler;
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      if(comp != null && th != null && clipboard != null) {
        try {
          // The focused component is passed as the requestor. A null result means there is nothing
          // to paste, so no import is attempted.
          Transferable t = clipboard.getContents(comp);
          if(t != null) th.importData(comp,t);
        } catch (IllegalStateException e) {}
      } 
    }
  }

  /**
   * A single shared instance receives every focus event in the application through the toolkit. It
   * pushes the focused JComponent and its TransferHandler to the three action monitors.
   */
  private static final class FocusMonitor implements AWTEventListener {
    /**
     * Indices into actionMonitors; MONITOR_COUNT must equal the number of indices.
     */
    protected static final int MONITOR_CUT = 0;
    protected static final int MONITOR_COPY = 1;
    protected static final int MONITOR_PASTE = 2;

    protected static final int MONITOR_COUNT = 3;
  
    protected ActionMonitor[] actionMonitors = new ActionMonitor[MONITOR_COUNT];
  
    /**
     * Focus moving to one of these keeps the current target. Clicking a menu item or toolbar
     * button therefore still acts on the text component that had focus before.
     */
    private Class[] ignoreClasses = {JButton.class, JToolBar.class, JRootPane.class,
        JMenuBar.class, JMenu.class, JMenuItem.class};
      
    private JComponent comp = null;
  
    private FocusMonitor() {
      // cut is monitored by both the caret and the transfer handler
      actionMonitors[MONITOR_CUT] = new CutCopyActionMonitor(TransferHandler.MOVE);
      // copy is monitored the same way as cut
      actionMonitors[MONITOR_COPY] = new CutCopyActionMonitor(TransferHandler.COPY);
      // paste is the only one that uses the clipboard flavor listener
      actionMonitors[MONITOR_PASTE] = new PasteActionMonitor();
  
      // Without this registration no focus events arrive, and every action stays disabled.
      try {
        Toolkit.getDefaultToolkit().addAWTEventListener(this,AWTEvent.FOCUS_EVENT_MASK);
      } catch (SecurityException se) {
        System.err.println("TextActions.FocusMonitor() SecurityManager prevented the registration of an AWTEventListener");
      }
    }

    /**
     * FOCUS_GAINED tracks the source. FOCUS_LOST tracks the opposite component, the one receiving
     * focus. A null opposite clears the target.
     */
    public void eventDispatched(AWTEvent evt) { 
      if(evt instanceof FocusEvent) {
        FocusEvent fevt = (FocusEvent)evt;
        Object obj = fevt.getSource();
  
        switch (fevt.getID()) {
          case FocusEvent.FOCUS_GAINED:
            if(DEBUG) {
              Component c = fevt.getOppositeComponent();
              System.out.print("FOCUS_GAINED: src=");
              System.out.print(obj != null ? obj.getClass().getName() : "<null>");
              System.out.print(" other=");
              System.out.println(c != null ? c.getClass().getName() : "<null>");
            }
            if(obj == null) {
              setJComponent(null);
            } else {
              for(int i=0;i<ignoreClasses.length;i++) {
                // if we are changing focus from a component to
                // one of the ignoreable things then we don't want to
                // change the current component because all the
                // actions we support are rooted at JComponent anyway
                if(ignoreClasses[i].isInstance(obj)) {
                  // Returning here skips setJComponent, so the previous target is kept.
                  return;
                }
              }
              // if we got here
              setJComponent(obj instanceof JComponent ? (JComponent)obj : null);
            }
            break;
          case FocusEvent.FOCUS_LOST:
            if(DEBUG) {
              Component c = fevt.getOppositeComponent();
              System.out.print("FOCUS_LOST: src=");
              System.out.print(obj != null ? obj.getClass().getName() : "<null>");
              System.out.print(" other=");
              System.out.println(c != null ? c.getClass().getName() : "<null>");
            }
            Component obj2 = fevt.getOppositeComponent();
            if(obj2 == null) {
              setJComponent(null);
            } else {
              for(int i=0;i<ignoreClasses.length;i++) {
                // if we are changing focus from a component to
                // one of the ignoreable things then we don't want to
                // change the current component because all the
                // actions we support are rooted at JComponent anyway
                if(ignoreClasses[i].isInstance(obj2)) {
                  return;
                }
              }
              // if we got here
              setJComponent(obj2 instanceof JComponent ? (JComponent)obj2 : null);
            }
        }
      
      }
    }

    /**
     * Only a real change notifies the monitors, so repeated events for the same component do not
     * detach and re-attach caret listeners.
     */
    private void setJComponent(JComponent comp) {
      if(this.comp != comp) {
        this.comp = comp;
    
        if(DEBUG) { 
          System.out.print("SET_JCOMPONENT: comp=");
          System.out.println(comp != null ? comp.getClass().getName() : "<null>");
        }
    
        TransferHandler th = null;
        if(comp != null)
          th = comp.getTransferHandler();
    
        for(int i=0;i<MONITOR_COUNT;i++) {
          actionMonitors[i].componentChange(comp,th);
        } 
      }
    }

  }

  /**
   * Holds all actions of one kind and switches them on or off together.
   */
  private static abstract class ActionMonitor {

    private WeakHashMap actions = new WeakHashMap();
    
    protected JComponent currentComponent = null;
    protected TransferHandler currentHandler = null;

    private boolean enabled = false;

    protected void componentChange(JComponent comp, TransferHandler th) {
      currentComponent = comp;
      currentHandler = th;
    }
    
    /**
     * The actions are walked only when the state actually flips.
     */
    protected void setEnabled(boolean enabled) {
      if(this.enabled != enabled) {
        this.enabled = enabled;
        updateActions();
      }
    }

    protected void updateActions() {
      try {
        Set actionSet= actions.keySet();
        Iterator iter = actionSet.iterator();
        while(iter.hasNext()) {
          AbstractAction a = (AbstractAction)iter.next();
          a.setEnabled(enabled);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    protected void addAction(AbstractAction a) {
      actions.put(a,a);
      // A newly added action adopts the current state at once.
      a.setEnabled(enabled);
    } 
  }

  /**
   * type is TransferHandler.MOVE for cut or COPY for copy. The caret listener is attached by
   * reflection, so any component with addCaretListener and removeCaretListener qualifies.
   */
  private static final class CutCopyActionMonitor extends ActionMonitor implements CaretListener {

    private int type = 0;
    private boolean hasSelection = false;

    private Class[] caretMethodSpec = {CaretListener.class};
    private Object[] caretMethodObjs = {this};

    private boolean implementsCaret = false;
    
    private CutCopyActionMonitor(int type) {
      super(); 
      this.type = type;
    }
    
    /**
     * The old component must be detached before super replaces currentComponent; after that the
     * old reference is lost.
     */
    protected void componentChange(JComponent comp, TransferHandler th) {
      // clear previous caret if necessary
      if(currentComponent != null && implementsCaret) {
        try {
          currentComponent.getClass().getMethod("removeCaretListener",
            caretMethodSpec).invoke(currentComponent,caretMethodObjs); 
        } catch (Exception e) {}
      } 

      // call super to set up currentComponent and currentHandler
      super.componentChange(comp,th);

      // query source actions: Returns the type of transfer actions 
      // supported by the source; a bitwise-OR of the supported actions.
      implementsCaret = false;
      
      if(currentComponent != null && currentHandler != null) {
        // For example, a handler returning COPY_OR_MOVE (3) with type MOVE (2) gives 3 & 2 = 2, so
        // cut is supported.
        if((currentHandler.getSourceActions(currentComponent) & type) != 0) {
          try {
            currentComponent.getClass().getMethod("addCaretListener",
              caretMethodSpec).invoke(currentComponent,caretMethodObjs); 
            implementsCaret = true; 
          } catch (Exception e) {}

          // we at least need to update the selection state right away
          if(implementsCaret) {
            // A selection exists when start differs from end. Start 4 and end 4 is a bare caret,
            // so the action is disabled.
            try {
              hasSelection = ((Integer)currentComponent.getClass().
                getMethod("getSelectionStart", (Class[]) null).invoke(currentComponent,(Object[]) null)).intValue() !=
                ((Integer)currentComponent.getClass().
                getMethod("getSelectionEnd", (Class[]) null).invoke(currentComponent,(Object[]) null)).intValue();  
              // if hasSelection == true, enable this monitor
              setEnabled(hasSelection);
            } catch (Exception e) {
              // if it fails, just set selection to false and off we go 
              hasSelection = false;
            }
          } else {
            // For a component without a caret, a supporting handler alone enables the action.
            setEnabled(true);
          }
        } else {
          setEnabled(false);
        }
      } else {
        setEnabled(false);
      }
    }

    // called when the caret position is updated;
    // we use it to monitor the selection state
    public void caretUpdate(CaretEvent e) {
      // Dot and mark differ exactly when a range is selected.
      boolean select = (e.getDot() != e.getMark());
      if(hasSelection != select) { 
        hasSelection = select;
        setEnabled(hasSelection);
      }
    }
  }

  /**
   * Re-evaluated on every focus change and whenever the clipboard's flavors change.
   */
  private static final class PasteActionMonitor extends ActionMonitor implements FlavorListener {

    private PasteActionMonitor() {
      super();
      // If registration fails, the state only changes on focus changes.
      try {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.addFlavorListener(this);
      } catch (SecurityException se) {
        System.err.println("TextActions.PasteActionMonitor(): SecurityManager prevented the registration of a FlavorListener");
      } catch (HeadlessException he) {
        System.err.println("TextActions.PasteActionMonitor(): Having no Windowing System prevented the registration of a FlavorListener");
      }
    }
  
    protected void componentChange(JComponent comp, TransferHandler th) {
      super.componentChange(comp,th);
      TransferHandler th2 = currentHandler;
      if(currentComponent != null && th2 != null) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        if(clipboard != null) {
          setEnabled(th2.canImport(currentComponent,clipboard.getAvailableDataFlavors()));
        } else {
          setEnabled(false);
        }
      } else {
        setEnabled(false);
      }
    }

    // re-evaluates whether the clipboard contents
    // can be pasted into the current component
    public void flavorsChanged(FlavorEvent evt) {
      // With no focused target or handler, the current state is kept.
      JComponent jcomp = currentComponent; 
      if(jcomp != null && currentHandler != null) {
        Clipboard clipboard = (Clipboard)evt.getSource();
        if(clipboard != null) {
          setEnabled(currentHandler.canImport(jcomp,clipboard.getAvailableDataFlavors()));
        } else {
          setEnabled(false);
        }
      }
    }
  }
 
 
}
