import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
* polls a SLUN (NSSO) storage device once: reads the answer of its URL into
* the tmp folder, then moves the whole file into the closed polls folder
*/
class slunAgent implements Runnable {

	private String meterID, deviceIP, deviceType;
	private String excHeader, evtHeader;

	public slunAgent(String meterID, String deviceIP, String deviceType, String excHeader, String evtHeader) {
		this.meterID = meterID;
		this.deviceIP = deviceIP;
		this.deviceType = deviceType;
		this.excHeader = excHeader;
		this.evtHeader = evtHeader;
	} // slunAgent

	public void run() {
		Utilities.logMessage(evtHeader + " >> slunAgent " + deviceIP);
		// A device type whose manager isn't an ActiveDeviceManagerInterface throws here, outside
		// the try.
		ActiveDeviceManagerInterface device =
			(ActiveDeviceManagerInterface) DeviceManagerFactory.getDeviceManager(deviceIP, deviceType);
		File tmpFile = null;
		try {
			// Each poll gets a unique name, "meterID-deviceType-<random>.<ext>", in the tmp
			// folder. The closed polls folder only ever receives complete files.
			tmpFile = File.createTempFile(meterID + "-" + deviceType + "-", "." + Constants.SLUNCleanFileNameExt,
				new File(Constants.TmpDir));
			try (InputStream in = device.getConnectionStream()) {
				Files.copy(in, tmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			File closedPoll = new File(Constants.ClosedPollsDir, tmpFile.getName());
			// The move does not replace. The target name is unique because it comes from the temp
			// file.
			Files.move(tmpFile.toPath(), closedPoll.toPath());
			Utilities.logMessage(evtHeader + " poll written to " + closedPoll);
		} catch (Exception e) {
			Utilities.logException(excHeader + "slunAgent " + deviceIP + ": " + e);
			// A failed poll leaves nothing behind in the tmp folder.
			if (tmpFile != null)
				tmpFile.delete();
		} finally {
			// The connection is closed whether or not the poll succeeded.
			device.closeConnectionStream();
		}
		Utilities.logMessage(evtHeader + " slunAgent >> ");
	} // run
} // class slunAgent
