class SLUNDeviceManager extends ActiveDeviceManager {

	public SLUNDeviceManager(String deviceIP, String deviceType) {
		super(deviceIP, deviceType);
		interval = -1.0;  // SLUN poll occurs at fixed times.
		oids = 0;
		productNumLabel = "Storage Device - OVSAM";
		productNum = "slun";
		connectionProtocol = "http";
	} // SLUNDeviceManager

	public long getSleepTime(boolean firstTime) {
		long sleepPeriod, sleepTime;
		if (firstTime){
			sleepPeriod = 2*60*1000; // 2 minutes
			return sleepPeriod;
		}else {
			sleepTime = (long) Utilities.millisTillEndOfDay()
						+ 11100000L; 
			return sleepTime;
		}
	} // getSleepTime
	
	public int pollAgent(String meterID, String excHeader, String evtHeader) {	
		int connectionState = getConnectionState();
		if (connectionState == 0)
			Utilities.logException(excHeader + "pollAgent " + " bad initial SLUN state " );
	
		slunAgent slunAgent_instance = new slunAgent(meterID, deviceIP, this.deviceType, excHeader, evtHeader);
		if (connectionState != 0)
			slunAgent_instance.run(); // synchronous
	
		return connectionState;
	} // pollAgent
	
} // class SLUNDeviceManager
