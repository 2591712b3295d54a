import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Setting Form: the error correction level EncodeForm uses
 */
public final class SettingForm extends Form implements CommandListener {
	/**
	 * Level kept while the MIDlet runs; EncodeForm reads it.
	 */
	static String level = "M";
	private static final String[] levels = { "L", "M", "Q", "H" };
	
	private ChoiceGroup levelGroup;
	private Displayable previousDisplayable;
	
	final Command backCommand = new Command("Back", Command.BACK, 1);
	final Command saveCommand = new Command("Save", Command.OK, 2);
	
	/**
	 * Constructor
	 */
	public SettingForm(Displayable lastForm, boolean enabled) {
		super("Setting - ");
		previousDisplayable = lastForm;
		levelGroup = new ChoiceGroup("Error correction level", ChoiceGroup.EXCLUSIVE, levels, null);
		for (int i = 0; i < levels.length; i++) {
			// level is always one of levels, so exactly one entry starts selected.
			if (levels[i].equals(level)) levelGroup.setSelectedIndex(i, true);
		}
		append(levelGroup);
		addCommand(backCommand);
		// Without Save the form only shows the level.
		if (enabled) addCommand(saveCommand);
		setCommandListener(this);
	}
	/**
	 * CommandAction performed by user.
	 */
	public final void commandAction(Command c, Displayable d) {
		// Only Save changes level; Back leaves it as it was.
		if (c == saveCommand) { // keep the chosen level
			// An EXCLUSIVE group always has one entry selected, so the index is in range.
			level = levels[levelGroup.getSelectedIndex()];
		}
		// Every command returns to the previous screen.
		J2MEQRCodeMidlet.display.setCurrent(previousDisplayable);
	}
}
