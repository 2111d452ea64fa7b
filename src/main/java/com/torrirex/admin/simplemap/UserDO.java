/*
 * Keeps one user's and vehicle's data as plain strings on the application object, with a getter
 * and setter for each, and no logic.
 */
package com.torrirex.admin.simplemap;

import android.app.Application;

/*
 * Class to save the user data in application
 */

public class UserDO extends Application
{
	private String CustomerId;
	/**
	 * Every field stays null until its setter runs. Setters store what they are given as is, with
	 * no checks or conversion.
	 */
	private String latitude,VehicleId,VehicleNumber,Ignition,longitude,Address,Start_date,bFixed,LastPacketReceived;

	
	public String getLastPacketReceived() {
		return LastPacketReceived;
	}
	public void setLastPacketReceived(String lastPacketReceived) {
		LastPacketReceived = lastPacketReceived;
	}

	public String getbFixed() {
		return bFixed;
	}
	public void setbFixed(String bFixed) {
		this.bFixed = bFixed;
	}
	
	public String getCustomerId() {
		return CustomerId;
	}
	
	public void setCustomerId(String customerId) {
		this.CustomerId = customerId;
	}
	
	public String getVehicleId() {
		return VehicleId;
	}
	
	public void setVehicleId(String vehicleId) {
		this.VehicleId = vehicleId;
	}

	public String getVehicleNumber() {
		return VehicleNumber;
	}

	public void setVehicleNumber(String VehicleNumber) {
		this.VehicleNumber = VehicleNumber;
	}
	
	public String getStart_date() {
		return Start_date;
	}
	
	public void setStart_date(String Start_date) {
		this.Start_date = Start_date;
	}
	
	public String getlatitude() {
		return latitude;
	}
	
	public void setlatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public String getlongitude() {
		return longitude;
	}
	
	public void setlongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public String getIgnition() {
		return Ignition;
	}
	
	public void setIgnition(String Ignition) {
		this.Ignition = Ignition;
	}
	
	public String getAddress() {
		return Address;
	}
	
	public void setAddress(String Address) {
		this.Address = Address;
	}
}
