/*
 * App-wide settings: a timeline switch and the base address for images.
 */
package com.pelreto.infinita.app;

public class Config {
	public static boolean ACTIVATE_TIMELINE;
	public static final String BASE_IMAGE_URL = "http://live.station.example/player/a/";
}
