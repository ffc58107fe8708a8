/**
 * Maps a device type key to a new manager. The BSTOPCTKey, SLUNKey and TestKey constants each
 * select their own manager class, and any other key yields null. getDeviceTypes lists only the
 * BSTOPCTKey and SLUNKey constants.
 */
public abstract class DeviceManagerFactory {

	public static DeviceManager getDeviceManager(String deviceIP, String deviceType) {
		if (deviceType.compareTo(Constants.BSTOPCTKey) == 0) {
			return new BSTODeviceManager(deviceIP, deviceType);
		} else if (deviceType.compareTo(Constants.SLUNKey) == 0) {
			return new SLUNDeviceManager(deviceIP, deviceType);
		} else if (deviceType.compareTo(Constants.TestKey) == 0) {
			return new TestDeviceManager(deviceIP, deviceType);
		} else {
			return null;
		}
	} // getDeviceManager
	
	public static String[] getDeviceTypes() {
		String[] devTypes = {Constants.BSTOPCTKey, Constants.SLUNKey};
		return devTypes;
	} // getDeviceTypes
} // class DeviceManagerFactory
