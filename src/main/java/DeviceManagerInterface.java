interface DeviceManagerInterface {
	
	public double getInterval();
	
	public int getOIDs();	
	
	public long getSleepTime(boolean errorOccured);
	
	public int pollAgent(String meterID, String deviceID, String deviceType);
	
	public boolean isActiveDevice();
	
	public int getConnectionState();
	
	public String getDeviceProductNumLabel();
	
	public String getDeviceProductNum();
	
} // interface DeviceManagerInterface
