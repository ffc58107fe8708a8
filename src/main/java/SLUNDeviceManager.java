class SLUNDeviceManager extends ActiveDeviceManager {

	public SLUNDeviceManager(String deviceIP, String deviceType) {
		super(deviceIP, deviceType);
		interval = -1.0;  // SLUN poll occurs at fixed times.
		oids = 0;
		productNumLabel = "Storage Device - OVSAM";
		productNum = "slun";
		connectionProtocol = "http";
	} // SLUNDeviceManager

	public long getSleepTime(boolean errorOccured) {
		long sleepPeriod, sleepTime;
		if (errorOccured){
			sleepPeriod = 2*60*1000; // 2 minutes
			return sleepPeriod;
		}else {
			sleepTime = (long) Utilities.millisTillEndOfDay()
						+ 11100000L; 
			return sleepTime;
		}
	} // getSleepTime
	
	public int pollAgent(String meterID, String deviceID, String deviceType) {	
		int connectionState = getConnectionState();
		if (connectionState == 0)
			Utilities.logException(deviceID + "pollAgent " + " bad initial SLUN state " );
	
		slunAgent slunAgent_instance = new slunAgent(meterID, deviceIP, this.deviceType, deviceID, deviceType);
		if (connectionState != 0)
			slunAgent_instance.run(); // synchronous
	
		return connectionState;
	} // pollAgent
	
} // class SLUNDeviceManager
