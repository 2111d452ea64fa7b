package com.torrirex.admin.simplemap;

import java.util.ArrayList;
import java.util.List;

/*
 * Values shared by the screens while the app runs
 */
public class Global
{
	/** Vehicles last fetched from the server. */
	public static List<RegDo> lstVehicles = new ArrayList<RegDo>();
	/** Registration numbers of the signed-in customer's vehicles, for the spinners. */
	public static List<String> lstTotalVehicles = new ArrayList<String>();
	/** "true" when the signed-in customer tracks assets rather than vehicles. */
	public static String IsAsset = "false";
	public static String MSG = "";
	/** The signed-in customer's id. */
	public static String CID = "";
}
