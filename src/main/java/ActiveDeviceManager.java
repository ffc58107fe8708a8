import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
* class that implements ActiveDeviceManagerInterface
* for active devices
*/
abstract class ActiveDeviceManager extends DeviceManager 
  implements ActiveDeviceManagerInterface {

  protected HttpURLConnection connection;
  protected InputStream inStream;  
  protected String deviceID; 
  protected String slunDeviceType;
  protected String connectionProtocol;

  /**
  * default constructor - new instance
  * @param deviceIP device address
  * @param slunDeviceType device type
  */
  public ActiveDeviceManager(String deviceIP, String slunDeviceType) {

    super(deviceIP, slunDeviceType);
    // deviceID mirrors deviceIP. getConnectionState builds its URL from deviceID and
    // getConnectionStream from deviceIP, so the address must be a full URL with a scheme, because
    // new URL rejects a bare host.
    this.deviceID = deviceIP;
    this.slunDeviceType = slunDeviceType;
  }

  /**
  * checks if device is active (devices that poll always rather than 
  * listening for data)
  *
  * @return true
  */
  public boolean isActiveDevice() { 
    
    return true; 
  }

  /**
  * checks if device is still up and running
  *
  * @return 1 - on, 0 - off
  */
  public int getConnectionState () {

    int connectState = 0;
    // Reset first so that a failed open leaves nothing stale for closeConnectionStream to close.
    inStream = null;

    try {
        URL url = new URL(deviceID);
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        inStream = connection.getInputStream();
        // A single byte read confirms the device answers with a body. Any failure before this
        // point leaves the state at 0.
        inStream.read();
        connectState = 1;
    } 

    catch ( MalformedURLException e ) {
      connectState = 0; 
    }

    catch ( IOException e ) {
      connectState = 0; 
    }

    catch ( Exception e ) {
      connectState = 0; 
    }

    // Runs on both the success path and the failure path, so every probe releases its stream and
    // connection.
    closeConnectionStream (); 
    return connectState;
  }

  /**
  * returns device's InputStream
  * 
  * @return device input stream
  */
  public InputStream getConnectionStream () throws Exception {

    // Exceptions propagate to the caller. The caller owns the returned stream and must call
    // closeConnectionStream.
    inStream = null;
    URL url = new URL(deviceIP);

    connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("GET");
    inStream = connection.getInputStream();

    return inStream;
  }

  /**
  * closes the device connection
  *
  */
  public void closeConnectionStream() {

    // Every exception is swallowed here, including one from a connection that was never opened, so
    // callers can always call this.
    try { 
      if (inStream != null)
        inStream.close();
      connection.disconnect(); 
    } 
    catch (Exception ignore) { }

  }

  /**
  * returns connection protocol
  *
  * @return connection protocol
  */
  public String getConnectionProtocol() {

    return connectionProtocol;
  }
}
