/**
 * Active manager for SLUN devices, using HTTP as its protocol. The first sleep is the fixed
 * right-away wait; later sleeps run to the end of the day plus SLUNWaitTime. pollAgent reads the
 * connection state and logs an exception when it is 0. It runs the slunAgent synchronously only
 * for a non-zero state, and returns that state.
 */
class SLUNDeviceManager extends ActiveDeviceManager {

	public SLUNDeviceManager(String deviceIP, String deviceType) {
		super(deviceIP, deviceType);
		interval = Constants.SLUNPollInterval;  // SLUN poll occurs at fixed times.
		oids = 0;
		productNumLabel = Constants.SLUNProductNumberLabel;
		productNum = Constants.SLUNProductNumber;
		connectionProtocol = "http";
	} // SLUNDeviceManager

	public long getSleepTime(boolean firstTime) {
		if (firstTime){
			return (long) Constants.SLUNRightAwayWaitTime;
		}else {
			return Utilities.millisTillEndOfDay()
						+ (long) Constants.SLUNWaitTime;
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
