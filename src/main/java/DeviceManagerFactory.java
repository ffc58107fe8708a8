public abstract class DeviceManagerFactory {

	public static DeviceManager getDeviceManager(String deviceIP, String deviceType) {
		if (deviceType.compareTo("BSTOPCT") == 0) {
			return new BSTODeviceManager(deviceIP, deviceType);
		} else if (deviceType.compareTo("NSSO") == 0) {
			return new SLUNDeviceManager(deviceIP, deviceType);
		} else if (deviceType.compareTo("TEST") == 0) {
			return new TestDeviceManager(deviceIP, deviceType);
		} else {
			return null;
		}
	} // getDeviceManager
	
	public static String[] getDeviceTypes() {
		String[] devTypes = {"BSTOPCT", "NSSO"};
		return devTypes;
	} // getDeviceTypes
} // class DeviceManagerFactory
