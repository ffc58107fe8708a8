class TestDeviceManager extends PassiveDeviceManager {
	
	public TestDeviceManager(String deviceIP, String deviceType) {
		super(deviceIP, deviceType);
		interval = Constants.TestPollInterval;
		oids = 0;
		productNumLabel = Constants.TestProductNumberLabel;
		productNum = Constants.TestProductNumber;
	} // TestDeviceManager
	
	/**
	 * Fractional intervals are truncated, for example 1500.7 becomes 1500.
	 */
	public long getSleepTime(boolean firstTime) {
		return (long) interval;
	}
	
	/**
	 * Always returns 1 through PassiveDeviceManager, so test devices always report reachable.
	 */
	public int pollAgent(String meterID, String excHeader, String evtHeader) {
		// An error response can be simulated here by returning
		// a different connection state.
		return getConnectionState();
	}

} // class TestDeviceManager
