class TestDeviceManager extends PassiveDeviceManager {
	
	public TestDeviceManager(String deviceIP, String deviceType) {
		super(deviceIP, deviceType);
		interval = 300000.0; 
		oids = 0;
		productNumLabel = "Test Device";
		productNum = "test";
	} // TestDeviceManager
	
	public long getSleepTime(boolean errorOccured) {
		return (long) interval;
	}
	
	public int pollAgent(String meterID, String deviceID, String deviceType) {
		// An error response can be simulated here by returning
		// a different connection state.
		return getConnectionState();
	}

} // class TestDeviceManager
