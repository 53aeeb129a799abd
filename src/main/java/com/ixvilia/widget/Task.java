package com.ixvilia.widget;

/**
 * A task to be executed.
 */
public abstract class Task {
	
	/**
	 * The executed method should be implemented here.
	 */
	public abstract void execute();
}
