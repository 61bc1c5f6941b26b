/*
 * Holds one MileNoProject in a static field shared by all code.
 */
package com.frame.project;

public class FrameProjectWork {

	public static MileNoProject project;

}
