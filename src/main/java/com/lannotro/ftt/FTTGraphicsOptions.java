package com.lannotro.ftt;

import android.content.Context;

/**
 * Graphics option values and their availability, by group and index. Group 2 is the graphics API:
 * index 0 holds the choice read from GraphicsOptions.bin, index 1 the API in use, and the
 * availabilities at indices 1 to 3 tell which APIs the device offers.
 */
public class FTTGraphicsOptions
{
	public static Context appContext;

	private static final int[][] options = new int[3][4];
	private static final boolean[][] availability = new boolean[3][4];

	public static void SetOptionAvailability(int group, int index, boolean available)
	{
		availability[group][index] = available;
	}

	public static boolean GetOptionAvailability(int group, int index)
	{
		return availability[group][index];
	}

	public static void SetGraphicsOption(int group, int index, int value)
	{
		options[group][index] = value;
	}

	public static int GetGraphicsOption(int group, int index)
	{
		return options[group][index];
	}

	/**
	 * Resets the graphics options: without GraphicsOptions.bin the next start reads the defaults.
	 */
	public static void ResetGraphicsOptions()
	{
		appContext.deleteFile("GraphicsOptions.bin");
	}
}
