package com.almelin.android.listnote;

import org.apache.commons.lang3.text.WordUtils;

import java.io.Serializable;

/**
 * Breaks the user's text command into the appropriate verb and
 * argument values.
 *
 */
public final class CommandParser implements Serializable {
	/**
	 * Break up the command text into verb and argument
	 * @param commandText
	 */
	public CommandParser(String commandText) {
		// Prefixes match case-sensitively, and none is a prefix of another, so branch order does
		// not matter. "add category food" gives "food" by skipping 13 characters.
		this.commandText = commandText;
		
		// Return 'Add Category' command, 
		if (commandText.startsWith("add category ")) {
			argument = commandText.substring(13);
			if (argument.length() > 0) {
				commandKey = "commandAddCategory1";
				// Only add commands capitalize each word, so "dry goods" becomes "Dry Goods".
				argument = WordUtils.capitalize(argument);		
				commandType = 1;
				}
		} else if (commandText.startsWith("add categories ")) {
			argument = commandText.substring(15);
			if (argument.length() > 0) {
				commandKey = "commandAddCategory2";
				argument = WordUtils.capitalize(argument);		
				commandType = 1;
				}
		} else if (commandText.startsWith("change category ")) {
			argument = commandText.substring(16);
			// A known prefix with nothing after it leaves type 0 and a null key, so isValid is
			// false and the argument is "".
			if (argument.length() > 0) {
				commandKey = "commandChangeCategory1";
				commandType = 2;
			}
		} else if (commandText.startsWith("change categories ")) {
			argument = commandText.substring(18);
			if (argument.length() > 0) {
				commandKey = "commandChangeCategory2";
				commandType = 2;
			}
		} else if (commandText.startsWith("delete category ")) {
			argument = commandText.substring(16);
			if (argument.length() > 0) {
				commandKey = "commandDeleteCategory1";
				commandType = 3;
			}
		} else if (commandText.startsWith("delete categories ")) {
			argument = commandText.substring(18);
			if (argument.length() > 0) {
				commandKey = "commandDeleteCategory2";
				commandType = 3;
			}
		} else if (commandText.startsWith("remove category ")) {
			argument = commandText.substring(16);
			if (argument.length() > 0) {
				commandKey = "commandDeleteCategory3";
				commandType = 3;
			}
		} else if (commandText.startsWith("remove categories ")) {
			argument = commandText.substring(18);
			if (argument.length() > 0) {
				commandKey = "commandDeleteCategory4";
				commandType = 3;
			}
		} else {
			// unrecognized command
			commandType = 400;
			// Unrecognized text gives type 400 with an empty key and argument, never null.
			commandKey = "";
			argument = "";
		}
	}
	
	/**
	 * Return the command type (Add, Delete, etc.)
	 * @return int
	 */
	public int getCommandType() { return commandType ; }

	/**
	 * Return the command argument (category name)
	 * @return String
	 */
	public String getArgument() { return argument ; }

	/**
	 * Spoken command is valid
	 */
	public boolean isValid() { return (commandType != 0) && (commandType != 400); }
	
	/**
	 * Null when a known prefix had an empty argument.
	 */
	public String getCommandKey() { return commandKey; }
	
	private String commandText = null;
	private String commandKey = null;
	private String argument = null;
	// 0: none, 1: add category, 2: change category, 3: delete category, 400: unrecognized
	private int commandType = 0;
}
