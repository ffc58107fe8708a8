/*
 * Implements the data acquisition server's CORBA operations by handing work to three helpers: a
 * Controller for device polling, MeterConfigFileHandler for the meter and device XML
 * configuration, and Utilities for logs, timestamps and file copies. Results go back through CORBA
 * holder arguments, and most operations return an int code where 0 means success. Configuration
 * reads are normalised so that no string field is null when it reaches the caller. Adding or
 * deleting a device updates the configuration first, and only then starts or stops its polling.
 * Running state and the start and stop times are static, so all instances of the class share them.
 */
import _dasPackage.DeviceInfo;
import _dasPackage.DeviceInfoHolder;
import _dasPackage.DeviceInfoSequenceHolder;
import _dasPackage.MeterInfo;
import _dasPackage.MeterInfoHolder;
import _dasPackage._dasServerImplBase;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.omg.CORBA.StringHolder;

import xmlFileHandler.MeterConfigFileHandler;

public class DasServerImpl extends _dasServerImplBase {
	private static String _version = "0.0.1a";
	private static String _xmlRunLevel = "prod";
	private Controller controller = null;
	/**
	 * Static, like the start and stop times, so every instance sees the same running state, while
	 * each instance owns its own Controller.
	 */
	private static boolean controllerRunning = false;
	private static String timeStarted = null;
	private static String timeStopped = null;
	private MeterConfigFileHandler xmlHandler = null;
	/**
	 * Source file for copyMeterConfigFile, which copies it into METER_CONFIG_SAVE_DIR.
	 */
	private static String METER_CONFIG_FILE = "/etc/opt/meter/meter.xml";
	private static String METER_CONFIG_SAVE_DIR = "/tmp/";
	private String evtHeader = "%%dasSrvr ";
	private String excHeader = "$$dasSrvr ";
	/**
	 * Marker file that setMeterInfo creates after writing the meter configuration.
	 */
	private String read_xml_signal= "/var/opt/meter/tmp/"+"/read_xml";
	
	
	
	/**
	 * The run level is stored in the static field and passed to the configuration handler. The
	 * null checks always pass inside a constructor, so each instance gets a new Controller and a
	 * new handler.
	 */
	public DasServerImpl(String xmlRunLevel ) {
		_xmlRunLevel = xmlRunLevel;
		
		if (controller == null)
			controller = new Controller(_version);
			
		if (xmlHandler == null)
			xmlHandler = new MeterConfigFileHandler(_xmlRunLevel);
	} // DasServerImpl()
	
	/**
	 * Returns one of three messages: collecting since the start time while running, shut down on
	 * the stop time once a shutdown has been recorded, or not launched when no shutdown has been
	 * recorded.
	 */
	public String ping() {
		if (controllerRunning)
			return "%%Data acquisition server collecting " + " since " + timeStarted;
		else {
			if (timeStopped != null)
				return "%%Data Acqusition Server shutdown " + " on " + timeStopped;
			else
				return "%%Data Acqusition Server not launched ";
		}
	}
	
	/**
	 * Reversed from a boolean reading: 0 while running and 1 otherwise, which matches the
	 * 0-for-success codes of the other operations.
	 */
	public int status() {
		return (controllerRunning ? 0 : 1);
	}
	
	public String version() {
		return _version;
	}
	
	/**
	 * Starts the controller only when the server is not already running, and returns the
	 * controller's code unchanged. Only a 0 result marks the server running and stamps the start
	 * time. A call made while running returns 1 without touching the controller.
	 */
	public int startup(StringHolder errorMsg) {
	   int ret_val = 0;
	   errorMsg.value = new String("");	   
	   if (controllerRunning == false) {
			ret_val = controller.startup();
			if (ret_val == 0) {
				controllerRunning = true;
				timeStarted = Utilities.getTimeStamp();
			}
			else
				errorMsg.value = "Error starting server !";
		}
		else {
			ret_val = 1;
			errorMsg.value = new String("Server already running !");
	   }
	   return ret_val;			
	}
		
	/**
	 * On success the message is a single space rather than empty. Calling it when not running
	 * returns 1 and leaves the controller alone.
	 */
	public int shutdown(StringHolder errorMsg) {
		   int ret_val = 0;
		   errorMsg.value = new String(" ");
		   if (controllerRunning == true) {
	   			controller.shutdown();	
	   			controllerRunning = false;
	   			timeStopped = Utilities.getTimeStamp();
			}
		   else {
				ret_val = 1;
				errorMsg.value = new String("Nothing to shutdown !");
		   }
		   return ret_val;			
	}
	
	/**
	 * Shuts the controller down first only if it is running, then starts it. The running flag
	 * follows the startup result, so a failed restart leaves the server marked stopped and records
	 * no new stop time.
	 */
	public int restart(StringHolder errorMsg) {
	   int ret_val = 0;
	   errorMsg.value = new String(" ");
		   if(controllerRunning == true) {
	  		controller.shutdown();
	  		ret_val = controller.startup();
		   }
		   else {
			ret_val = controller.startup();
		   }
	   controllerRunning = (ret_val == 0);
	   if (controllerRunning)
			timeStarted = Utilities.getTimeStamp();
	   return ret_val;
	}
	
	/**
	 * Always returns 0; the log text comes straight from Utilities.
	 */
	public int getEventLog(StringHolder eventlog, StringHolder errorMsg) {
		int ret_val = 0;
		eventlog.value = Utilities.getEventLog( );
		errorMsg.value = new String(" ");
		return ret_val;
	}
	
	/**
	 * Always returns 0, in the same way as getEventLog.
	 */
	public int getExceptionLog(StringHolder exceptionlog, StringHolder errorMsg) {
		int ret_val = 0;
		exceptionlog.value = Utilities.getExceptionLog( );
		errorMsg.value = new String(" ");
		return ret_val;
	}

	/**
	 * Reads the meter section into a fresh MeterInfo. On success its nulls are replaced by empty
	 * strings; on failure a blank MeterInfo is returned instead. Either way the holder carries no
	 * null strings, which CORBA cannot marshal. The handler's long code is narrowed to int.
	 */
	public int getMeterInfo(MeterInfoHolder meterInfoHolder, StringHolder errorMsg) {
		MeterInfo meterInfo = new MeterInfo();
		StringBuffer errorMsgBuf = new StringBuffer();
		long ret_val = xmlHandler.getMeterInfo(meterInfo, errorMsgBuf);
		if (ret_val == 0) {
			cleanUpMeterInfo(meterInfo);
			meterInfoHolder.value = meterInfo;
		} else {
			meterInfoHolder.value = newMeterInfo();
		}
		errorMsg.value = errorMsgBuf.toString();
		if (errorMsg.value == null) {
			errorMsg.value = "";
		}	
		return (int)ret_val;
	}
	
	/**
	 * Normalises the caller's record in place before writing it, then creates the marker whether
	 * or not the write succeeded. The handler's code is what gets returned.
	 */
	public int setMeterInfo(MeterInfo meterInfo, StringHolder errorMsg) {
		StringBuffer errorMsgBuf = new StringBuffer();
		cleanUpMeterInfo(meterInfo);
		long ret_val = xmlHandler.setMeterInfo(meterInfo, errorMsgBuf);
		
		// signal file telling that the meter configuration must be re-read
		File file=null;
		try
		{	
			file= new File(read_xml_signal);
			// An existing marker is left in place and a failure to create one is ignored, so the
			// return value reflects only the configuration write.
			if(file.exists()==false) { file.createNewFile();}
		}catch (IOException e)
		{}
		
		errorMsg.value = errorMsgBuf.toString();
		if (errorMsg.value == null) {
			errorMsg.value = "";
		}
		return (int)ret_val;
	}
	
	/**
	 * Blank meter record with every string empty and the two numeric arguments 0, used when the
	 * configuration cannot be read.
	 */
	private MeterInfo newMeterInfo() {
		return new MeterInfo("","","","","","","","","","","","",0,"","","","","","",0,"","","","","");
	}
	
	/**
	 * Replaces each null string field with an empty string and clamps the two numeric fields. A
	 * negative proxy port becomes 0. A protocol outside 0 to 2 becomes 0, so 3 or -1 become 0
	 * while 2 is kept.
	 */
	private void cleanUpMeterInfo(MeterInfo meterInfo) {
		
		   
		if (meterInfo.meter_id == null) 
			meterInfo.meter_id = "";
			
		if (meterInfo.version == null) 
			meterInfo.version = "";	
		
		if (meterInfo.host_name == null) 
			meterInfo.host_name = "";
			
		if (meterInfo.hardware_id == null) 
			meterInfo.hardware_id = "";
			
		if (meterInfo.domain_name == null) 
			meterInfo.domain_name = "";
			
		if (meterInfo.ip_address == null) 
			meterInfo.ip_address = "";
			
		if (meterInfo.netmask == null) 
			meterInfo.netmask = "";
			
		if (meterInfo.gateway_ip == null) 
			meterInfo.gateway_ip = "";
			
		if (meterInfo.primary_dns_ip == null) 
			meterInfo.primary_dns_ip = "";	
		
		if (meterInfo.secondary_dns_ip == null) 
			meterInfo.secondary_dns_ip = "";
			
		if (meterInfo.tertiary_dns_ip == null) 
			meterInfo.tertiary_dns_ip = "";
						
		if (meterInfo.http_proxy_url == null) 
			meterInfo.http_proxy_url = "";
					
		if (meterInfo.http_proxy_port < 0) 
			meterInfo.http_proxy_port = 0;
			
		if (meterInfo.http_proxy_login == null) 
			meterInfo.http_proxy_login = "";
												
		if (meterInfo.http_proxy_passwd == null) 
			meterInfo.http_proxy_passwd = "";
			
		if (meterInfo.time_server_ip == null) 
			meterInfo.time_server_ip = "";
			
		if (meterInfo.meter_contact_email == null) 
			meterInfo.meter_contact_email = "";
			
		if (meterInfo.dest_url == null)
			meterInfo.dest_url = "";
						
		if (meterInfo.human_meter_reader_flag == null) 
			meterInfo.human_meter_reader_flag = "";
	
		if (meterInfo.transportor_protocol < 0 || meterInfo.transportor_protocol > 2) 
			meterInfo.transportor_protocol = 0;
			
		if (meterInfo.smtp_subject == null)
			meterInfo.smtp_subject = "";
	
		if (meterInfo.smtp_host == null)
			meterInfo.smtp_host = "";
	
		if (meterInfo.smtp_address == null)
			meterInfo.smtp_address = "";
			
		if (meterInfo.smtp_mx_domain == null)
			meterInfo.smtp_mx_domain = "";
		
		if (meterInfo.smtp_sender == null)
			meterInfo.smtp_sender = "";
					   
	} // cleanUpMeterInfo
	
	
	/**
	 * Writes the device to the configuration first and starts polling only if that write
	 * succeeded. The polling step then replaces errorMsg with its own result, a single space on
	 * success. After a successful write the returned code is the polling code; otherwise it is the
	 * handler's code.
	 */
	public int addDevice(DeviceInfo deviceInfo, StringHolder errorMsg) {
		StringBuffer errorMsgBuf = new StringBuffer();
		Utilities.logMessage(evtHeader + " addDevice, deviceInfo.pgo_id= " + deviceInfo.pgo_id);
		cleanUpDeviceInfo(deviceInfo);
		long ret_val = xmlHandler.addDevice(deviceInfo, errorMsgBuf);
		errorMsg.value = errorMsgBuf.toString();
		if (ret_val == 0)
			ret_val = startDevicePolling(deviceInfo.device_id, deviceInfo.pgo_id, errorMsg);
		
		if (errorMsg.value == null) {
			errorMsg.value = "errorMsg.value is null";
		}
		return (int)ret_val;	
	}
	
	/**
	 * Changes only the stored configuration: the record is not normalised, and polling is neither
	 * started nor stopped.
	 */
	public int updateDevice(DeviceInfo deviceInfo, StringHolder errorMsg) {
		StringBuffer errorMsgBuf = new StringBuffer();
		long ret_val = xmlHandler.modifyDeviceInfo(deviceInfo, errorMsgBuf);
		errorMsg.value = errorMsgBuf.toString();
		
		if (errorMsg.value == null)
			errorMsg.value = "";
			
		return (int)ret_val;		
	}
	
	/**
	 * Removes the device from the configuration and then stops its polling. As in addDevice, when
	 * the removal succeeds the polling result overwrites both errorMsg and the code.
	 */
	public int deleteDevice(String deviceID, StringHolder errorMsg) {
		StringBuffer errorMsgBuf = new StringBuffer();
		long ret_val = xmlHandler.deleteDevice(deviceID, errorMsgBuf);
		errorMsg.value = errorMsgBuf.toString();
		if (ret_val == 0)
			ret_val = stopDevicePolling(deviceID, errorMsg);
			
		if (errorMsg.value == null)
			errorMsg.value = "";
		
		return (int)ret_val;
	}
	
	/**
	 * Works like getMeterInfo but for one device, and on success it also adds the live poller
	 * statistics after normalising.
	 */
	public int getDeviceInfo(String deviceID, DeviceInfoHolder deviceInfoHolder, StringHolder errorMsg) {
		DeviceInfo deviceInfo = new DeviceInfo();
		StringBuffer errorMsgBuf = new StringBuffer();
		long ret_val = xmlHandler.getDeviceInfo(deviceID, deviceInfo, errorMsgBuf);
		if (ret_val == 0) {
			cleanUpDeviceInfo(deviceInfo);
			// Has to follow the cleanup, because it may overwrite polling_since and the counters
			// with live values.
			addRealTimePollingInfo(deviceInfo);
			deviceInfoHolder.value = deviceInfo;
		} else {
			deviceInfoHolder.value = newDeviceInfo();
		}
		errorMsg.value = errorMsgBuf.toString();
		if (errorMsg.value == null) {
			errorMsg.value = "";
		}
		return (int)ret_val;
	}
	
	/**
	 * On success every returned record is normalised and merged with live poller data. On failure
	 * the handler's code and message are replaced by 1 and a fixed text, and a one-element list
	 * holding a blank record is returned. For example, a handler code of 5 reaches the caller as
	 * 1.
	 */
	public int getAllDevicesInfo(DeviceInfoSequenceHolder allDevicesInfoHolder, StringHolder errorMsg) {
		StringBuffer errorMsgBuf = new StringBuffer();
		long ret_val = xmlHandler.getAllDevicesInfo(allDevicesInfoHolder, errorMsgBuf);
		if (ret_val == 0) {
			for (int i = 0; i < allDevicesInfoHolder.value.length; i++) {
				cleanUpDeviceInfo(allDevicesInfoHolder.value[i]);
				addRealTimePollingInfo(allDevicesInfoHolder.value[i]);
			} // for i
		} else {
			DeviceInfo[] devList = new DeviceInfo[1];
			devList[0] = newDeviceInfo();
			allDevicesInfoHolder.value = devList;
			errorMsgBuf = new StringBuffer("%%No devices found");
			ret_val = 1;
		}
		errorMsg.value = errorMsgBuf.toString();
		if (errorMsg.value == null) {
			errorMsg.value = "";
		}
		return (int)ret_val;
	}
	
	/**
	 * Blank device record with ten empty contact addresses and zero numeric fields.
	 */
	private DeviceInfo newDeviceInfo() {
		String[] emails = {"", "", "", "", "", "", "", "", "", ""};
		return new DeviceInfo("","","","","","",0,0,"",0,0,emails);
	}
	
	/**
	 * Null strings become empty, and non-null contact entries are copied into a fresh ten-slot
	 * array whose other slots stay empty. For example, {a, null, b} becomes a, an empty string, b,
	 * followed by seven empty strings.
	 */
	private void cleanUpDeviceInfo(DeviceInfo di) {
		
		String[] def_emails = {"", "", "", "", "", "", "", "", "", ""};
		String[] new_emails = {"", "", "", "", "", "", "", "", "", ""};
	
		if (di.device_id == null)
			di.device_id = "";
		
		if (di.pgo_id == null)
			di.pgo_id = "";
		
		if (di.version == null)
			di.version = "";
		
		if (di.product_number == null)
			di.product_number = "";
		
		if (di.device_folder == null)
			di.device_folder = "";
		
		if (di.device_description == null)
			di.device_description = "";
		
		if (di.polling_since == null)
			di.polling_since = "";
			
		if (di.device_contact_emails == null)
			di.device_contact_emails = def_emails;
		else {
			for (int i = 0; i < di.device_contact_emails.length; i++) {
				if (di.device_contact_emails[i] != null)
					new_emails[i] = di.device_contact_emails[i];
			} // for i
			di.device_contact_emails = new_emails;
		} // if
	} // cleanUpDeviceInfo
	
	/**
	 * Overlays the controller's live counters only when a poller exists for the device and is
	 * active; otherwise the values read from the configuration remain.
	 */
	private void addRealTimePollingInfo(DeviceInfo devInfo) {
		AgentPoller poller = controller.getDevicePoller(devInfo.device_id);
		if (poller != null) {
			if (poller.isActive()) {
				devInfo.polling_since = poller.getPollingSince();
				devInfo.total_polls = poller.getPollCount();
				devInfo.bad_polls = poller.getBadPollCount();
				devInfo.state = poller.getState(devInfo.device_id);
			}
		}
	}
	
	/**
	 * Registers the device with the controller. errorMsg stays a single space unless the
	 * controller returns non-zero, in which case it carries the controller's message.
	 */
	public int startDevicePolling(String deviceID, String devicePGO, StringHolder errorMsg) {
		Utilities.logMessage(evtHeader + " startDevicePolling" +  " deviceID: " + deviceID + " deviceType: " + devicePGO);
		int ret_val = 0;
		errorMsg.value = new String(" ");
		StringBuffer errorMsgBuf = new StringBuffer();
		ret_val = controller.addDeviceToPollingList(deviceID, devicePGO, errorMsgBuf);
		if (ret_val != 0) 
			errorMsg.value = errorMsgBuf.toString();
			
		return ret_val;	
	} // startDevicePolling
	
	/**
	 * Same pattern as startDevicePolling, but removes the device from the polling list.
	 */
	public int stopDevicePolling(String deviceID, StringHolder errorMsg) {
		int ret_val = 0;
		errorMsg.value = new String(" ");
		StringBuffer errorMsgBuf = new StringBuffer();
		ret_val = controller.dropDeviceFromPollingList(deviceID, errorMsgBuf);
		if (ret_val != 0)
			errorMsg.value = errorMsgBuf.toString();
		return ret_val;
	} // stopDevicePolling
	
	/**
	 * Starts a DeviceTester thread and waits for it in one-second sleeps, checking allDone before
	 * each one, for at most TesterTimeoutSecs sleeps. With a value of 10 the wait is capped at
	 * about ten seconds.
	 */
	public int performDeviceTesting(String deviceID, String devicePGO, StringHolder testResults, StringHolder errorMsg) {
		int ret_val = 0;
		StringBuffer errorMsgBuf = new StringBuffer();
		StringBuffer responseBuf = new StringBuffer();
		int SLEEP_PERIOD = 1000; // one second
		long MAX_TIME = Constants.TesterTimeoutSecs; // 10 seconds
		DeviceTester deviceTester = new DeviceTester(deviceID, devicePGO);
		deviceTester.start();
		
		int i = 0;
		
		while ( i < MAX_TIME  && (deviceTester.allDone == false) ) {
			try {
				Thread.sleep(SLEEP_PERIOD);
			} catch (InterruptedException ie) {}
			i++;
		} // while
		
		String e_msg = deviceTester.getErrorMsg();
		String resp_msg = deviceTester.getResponse();
		
		// There are three outcomes. Finished with "No Error" returns 0 with that text as errorMsg.
		// Finished with an error returns 1 with the error text. Not finished returns 1 with a
		// timeout note plus whatever the tester has written so far. The agent response is reported
		// in every case.
		if (deviceTester.allDone == true) {
			if (e_msg.compareTo("No Error") == 0) {
				errorMsgBuf.append(e_msg);
				responseBuf.append("Agent Response: \n");
				responseBuf.append(resp_msg);
			} else {
				errorMsgBuf.append( "Error Message: \n");
				errorMsgBuf.append(e_msg);
				responseBuf.append("Agent Response: \n");
				responseBuf.append(resp_msg);
				ret_val = 1;		
			}
		} else {
			errorMsgBuf.append( "Timed out, device failed to respond. \n");
			errorMsgBuf.append( "Error Message: \n");
			errorMsgBuf.append(e_msg);
			responseBuf.append("Agent Response: \n");
			responseBuf.append(resp_msg);
			ret_val = 1;		
		}
		
		deviceTester.interrupt();
		
		testResults.value = responseBuf.toString();
		errorMsg.value = errorMsgBuf.toString();
		return ret_val;
	}
	
	/**
	 * Reads the meter configuration, then sends a GET to dest_url. It connects directly when
	 * http_proxy_url is empty, and otherwise through an HTTP proxy at that host and port. Any HTTP
	 * status counts as an answer, so a 404 still returns 0 with "answered 404". An exception such
	 * as a malformed URL or a refused connection returns 1 with the exception text.
	 */
	public int performMeterConnectionTest( StringHolder testResults, StringHolder errorMsg) {
		int ret_val = 0;
		errorMsg.value = new String(" ");
		MeterInfo meterInfo = new MeterInfo();
		StringBuffer errorMsgBuf = new StringBuffer();
		if (xmlHandler.getMeterInfo(meterInfo, errorMsgBuf) != 0) {
			testResults.value = "%%No meter configuration";
			errorMsg.value = errorMsgBuf.toString();
			return 1;
		}
		// Ensures dest_url and http_proxy_url are non-null strings before the URL and proxy are
		// built from them.
		cleanUpMeterInfo(meterInfo);
		try {
			URL url = new URL(meterInfo.dest_url);
			HttpURLConnection connection = (HttpURLConnection) (meterInfo.http_proxy_url.length() == 0 ? url.openConnection()
				: url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(meterInfo.http_proxy_url, meterInfo.http_proxy_port))));
			connection.setRequestMethod("GET");
			testResults.value = meterInfo.dest_url + " answered " + connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
			testResults.value = meterInfo.dest_url + " is not responding";
			errorMsg.value = e.toString();
			ret_val = 1;
		}
		return ret_val;
	}
	
	
	/**
	 * Writes gzip copies of the event and exception logs, named from the meter ID and a file
	 * timestamp. The || short-circuits, so if the event log fails the exception log is not
	 * attempted. Either failure returns 1.
	 */
	public int uploadDiagnosticFiles(StringHolder errorMsg){
		int ret_val = 0;
		errorMsg.value = new String(" ");
		String outFile = Constants.CompressedFilesDir + controller.getMeterID() + "_" + Utilities.getFileTimeStamp();
		if (!Utilities.compressFile(Constants.EventLogFile, outFile + "_eventLog.txt.gz", false)
			|| !Utilities.compressFile(Constants.ExceptionLogFile, outFile + "_exceptionLog.txt.gz", false)) {
			ret_val = 1;
			errorMsg.value = "Error compressing the logs into " + Constants.CompressedFilesDir + ", see the exception log";
		}
		return ret_val;
	}
	
	public int copyFile(String input, String destination, boolean overwrite, StringHolder errorMsg)
	{
		int ret_val = 0;
		StringBuffer errorMsgBuf = new StringBuffer();
		ret_val = Utilities.copyFile(input, destination, overwrite, errorMsgBuf);
		errorMsg.value = errorMsgBuf.toString();
		return ret_val;
	} // copyFile
	
	/**
	 * Copies the meter configuration into the save directory under a name built from the meter ID,
	 * the original file name and a timestamp. A missing, non-regular or unreadable source returns
	 * 9. Otherwise the copy's code is returned, and savedFile holds the copy's message on failure
	 * or the new path on success.
	 */
	public int copyMeterConfigFile(StringHolder savedFile) {
		int ret_val = 0;
		savedFile.value = "";
		String newFile = "";
		StringBuffer errorMsgBuf = new StringBuffer();
		String oldFile = METER_CONFIG_FILE;
		
		File origFile = new File(oldFile);
		if (origFile.exists() && origFile.isFile() && origFile.canRead()) {
			String meterID = "";
			// Without a controller the meter ID part of the name is empty.
			if (controller != null)
				meterID = controller.getMeterID();
			newFile = METER_CONFIG_SAVE_DIR + meterID + origFile.getName() + "." + Utilities.getFileTimeStamp();
			ret_val = Utilities.copyFile(oldFile, newFile, true, errorMsgBuf);
			savedFile.value = errorMsgBuf.toString();
		} else {
			ret_val = 9;
			savedFile.value = "%%Error reading " + oldFile; 
		}
		
		if (ret_val == 0)
			savedFile.value = "The meter configuration file is copied to " + newFile;
			
		return ret_val;
	} // copyMeterConfigFile
	
	
	/**
	 * The factory is given an empty IP because only properties of the device type are read here.
	 */
	public boolean isActiveDevice(String deviceType) {
		DeviceManager
			devManager = DeviceManagerFactory.getDeviceManager("", deviceType);
		return devManager.isActiveDevice();
	} // isActiveDevice
	
	public String[] getDeviceTypes() {
		return DeviceManagerFactory.getDeviceTypes();
	} // getDeviceTypes
	
	public String getDeviceProductNumLabel(String deviceType) {
		DeviceManager 
			devManager = DeviceManagerFactory.getDeviceManager("", deviceType);
		return devManager.getDeviceProductNumLabel();
	} // getDeviceProductNumLabel
	
	public String getDeviceProductNum(String deviceType) {
		DeviceManager 
			devManager = DeviceManagerFactory.getDeviceManager("", deviceType);
		return devManager.getDeviceProductNum();
	} // getDeviceProductNum
	
	/**
	 * Passive types return null, and the cast is reached only after the type has been confirmed
	 * active.
	 */
	public String getConnectionProtocol(String deviceType) {
		if (!isActiveDevice(deviceType))
			return null;
		ActiveDeviceManager
			devManager = (ActiveDeviceManager) 
						 DeviceManagerFactory.getDeviceManager("", deviceType);
		return devManager.getConnectionProtocol();
	} // getConnectionProtocol
	
	
} // class DasServerImpl
