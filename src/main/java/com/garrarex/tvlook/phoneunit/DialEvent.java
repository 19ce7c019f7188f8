/*
 * One dial history row stored by DbUtils: number, name and time text.
 */
package com.garrarex.tvlook.phoneunit;

public class DialEvent {
	private int id;
	String phone;
	String name;
	String time;
}
