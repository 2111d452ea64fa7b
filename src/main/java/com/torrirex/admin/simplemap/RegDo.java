/*
 * Holds one vehicle's report as twelve String fields, each with a getter and a setter that store
 * and return the value as given, with no parsing, trimming or checks. Numbers such as Latitude,
 * Longitude and Speed therefore stay text, and a caller that needs them as numbers must parse them
 * itself. Global.lstVehicles keeps a list of these objects.
 */
package com.torrirex.admin.simplemap;

/*
 * One vehicle as the server reports it; every value is kept as the server's text
 */
public class RegDo
{
	/**
	 * None of the fields is initialised, so each getter returns null until its setter has been
	 * called.
	 */
	private String Trackername, RegistrationNo, Companyname, Latitude, Longitude, DateTime,
			BattryBackup, Speed, Ignition, LastPacketReceived, BGPS, Address;

	public String getTrackername() {
		return Trackername;
	}
	public void setTrackername(String trackername) {
		Trackername = trackername;
	}
	public String getRegistrationNo() {
		return RegistrationNo;
	}
	public void setRegistrationNo(String registrationNo) {
		RegistrationNo = registrationNo;
	}
	public String getCompanyname() {
		return Companyname;
	}
	public void setCompanyname(String companyname) {
		Companyname = companyname;
	}
	public String getLatitude() {
		return Latitude;
	}
	public void setLatitude(String latitude) {
		Latitude = latitude;
	}
	public String getLongitude() {
		return Longitude;
	}
	public void setLongitude(String longitude) {
		Longitude = longitude;
	}
	public String getDateTime() {
		return DateTime;
	}
	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}
	public String getBattryBackup() {
		return BattryBackup;
	}
	public void setBattryBackup(String battryBackup) {
		BattryBackup = battryBackup;
	}
	public String getSpeed() {
		return Speed;
	}
	public void setSpeed(String speed) {
		Speed = speed;
	}
	public String getIgnition() {
		return Ignition;
	}
	public void setIgnition(String ignition) {
		Ignition = ignition;
	}
	public String getLastPacketReceived() {
		return LastPacketReceived;
	}
	public void setLastPacketReceived(String lastPacketReceived) {
		LastPacketReceived = lastPacketReceived;
	}
	public String getBGPS() {
		return BGPS;
	}
	public void setBGPS(String bGPS) {
		BGPS = bGPS;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
}
