import java.io.InputStream;

/**
* interface for active device types
*/
interface ActiveDeviceManagerInterface {

  
  /**
  * gets device's InputStream
  *
  * @return device InputStream
  */
  public InputStream getConnectionStream() throws Exception;

  /**
  * closes the device connection
  *
  */
  public void closeConnectionStream();

  /**
  * return connection protocol
  *
  * @return protocol
  */
  public String getConnectionProtocol();
}
