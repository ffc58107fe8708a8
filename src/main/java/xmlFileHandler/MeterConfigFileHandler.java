/*
 * keeps the meter configuration XML in step with MeterInfo and DeviceInfo structs by matching each
 * public field to a child element of the same name through reflection. every public call parses
 * the whole file afresh through read and works on that DOM; calls that change something write the
 * whole document back through write, so no parsed state outlives a call. results are 0 on success
 * or one of the negative codes, with the reason appended to errMsg. the public methods are
 * synchronized on the handler, so two calls through one instance never interleave a read and a
 * write.
 */
package xmlFileHandler;

import _dasPackage.DeviceInfo;
import _dasPackage.DeviceInfoSequenceHolder;
import _dasPackage.MeterInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* reads and writes the meter configuration file: the meter's fields as
* elements of the root named after the MeterInfo members, and one device
* element per device with elements named after the DeviceInfo members
*/
public class MeterConfigFileHandler {

	public static final String METER_CONFIG_FILE = "/etc/opt/meter/meter.xml";
	/**
	 * error codes of the public methods; all are negative, so none can clash with the success
	 * value 0.
	 */
	public static final long NO_FILE = -101;
	public static final long NOT_WRITTEN = -102;
	public static final long NO_DEVICES = -103;
	public static final long NO_SUCH_DEVICE = -104;
	public static final long DEVICE_EXISTS = -105;
	/**
	 * name of the root's children that each hold one device; every other root child belongs to the
	 * meter.
	 */
	private static final String DEVICE = "device";

	private String runLevel;
	private File configFile = new File(METER_CONFIG_FILE);

	public MeterConfigFileHandler(String runLevel) {
		this.runLevel = runLevel;
	} // MeterConfigFileHandler

	public synchronized long getMeterInfo(MeterInfo meterInfo, StringBuffer errMsg) {
		Document doc = read(errMsg);
		if (doc == null)
			return NO_FILE;
		fromElement(doc.getDocumentElement(), meterInfo);
		return 0;
	} // getMeterInfo

	public synchronized long setMeterInfo(MeterInfo meterInfo, StringBuffer errMsg) {
		Document doc = read(errMsg);
		if (doc == null)
			return NO_FILE;
		Element root = doc.getDocumentElement();
		// drops every meter element but leaves the devices in place; next is fetched before
		// removal because a removed node no longer leads on to its siblings.
		for (Node child = root.getFirstChild(); child != null; ) {
			Node next = child.getNextSibling();
			if (!DEVICE.equals(child.getNodeName()))
				root.removeChild(child);
			child = next;
		}
		// new meter elements go in front of the first device, so meter fields stay ahead of
		// devices; with no devices the first child is null and they are appended.
		toElement(meterInfo, root, root.getFirstChild());
		return write(doc, errMsg);
	} // setMeterInfo

	public synchronized long getAllDevicesInfo(DeviceInfoSequenceHolder devices, StringBuffer errMsg) {
		Document doc = read(errMsg);
		if (doc == null)
			return NO_FILE;
		List<Element> elements = devices(doc);
		// the holder gets an array even with no devices, so after NO_DEVICES a caller finds a
		// zero-length array rather than null.
		devices.value = new DeviceInfo[elements.size()];
		for (int i = 0; i < elements.size(); i++)
			fromElement(elements.get(i), devices.value[i] = new DeviceInfo());
		if (elements.isEmpty()) {
			errMsg.append("No devices in " + configFile);
			return NO_DEVICES;
		}
		return 0;
	} // getAllDevicesInfo

	public synchronized long getDeviceInfo(String deviceID, DeviceInfo deviceInfo, StringBuffer errMsg) {
		Document doc = read(errMsg);
		if (doc == null)
			return NO_FILE;
		Element device = findDevice(doc, deviceID, errMsg);
		if (device == null)
			return NO_SUCH_DEVICE;
		fromElement(device, deviceInfo);
		return 0;
	} // getDeviceInfo

	public synchronized long addDevice(DeviceInfo deviceInfo, StringBuffer errMsg) {
		Document doc = read(errMsg);
		if (doc == null)
			return NO_FILE;
		// the lookup writes its "No such device" text into a throwaway buffer, so errMsg gets text
		// only on a real duplicate.
		if (findDevice(doc, deviceInfo.device_id, new StringBuffer()) != null) {
			errMsg.append("Device " + deviceInfo.device_id + " already exists");
			return DEVICE_EXISTS;
		}
		Element device = doc.createElement(DEVICE);
		doc.getDocumentElement().appendChild(device);
		toElement(deviceInfo, device, null);
		return write(doc, errMsg);
	} // addDevice

	public synchronized long modifyDeviceInfo(DeviceInfo deviceInfo, StringBuffer errMsg) {
		return replaceDevice(deviceInfo.device_id, deviceInfo, errMsg);
	} // modifyDeviceInfo

	public synchronized long deleteDevice(String deviceID, StringBuffer errMsg) {
		return replaceDevice(deviceID, null, errMsg);
	} // deleteDevice

	/**
	* replaces the device's element by one holding deviceInfo, or drops it when deviceInfo is null
	*/
	private long replaceDevice(String deviceID, DeviceInfo deviceInfo, StringBuffer errMsg) {
		// reached only from synchronized methods, which hold the lock across the read and the
		// write.
		Document doc = read(errMsg);
		if (doc == null)
			return NO_FILE;
		Element device = findDevice(doc, deviceID, errMsg);
		if (device == null)
			return NO_SUCH_DEVICE;
		if (deviceInfo != null) {
			Element replacement = doc.createElement(DEVICE);
			toElement(deviceInfo, replacement, null);
			// the replacement goes in before the old element is removed, so a modified device
			// keeps its place; the second of two devices stays second.
			device.getParentNode().insertBefore(replacement, device);
		}
		device.getParentNode().removeChild(device);
		return write(doc, errMsg);
	} // replaceDevice

	private Document read(StringBuffer errMsg) {
		try {
			// any failure to open or parse, a missing file included, ends in the catch with a null
			// document.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile);
			dropBlankText(doc.getDocumentElement());
			return doc;
		} catch (Exception e) {
			errMsg.append("Error reading " + configFile + ": " + e.getMessage());
			return null;
		}
	} // read

	/**
	* drops the indentation read with the file, so that writing indents anew
	*/
	private void dropBlankText(Node node) {
		for (Node child = node.getFirstChild(); child != null; ) {
			// next is taken first because removeChild detaches child, after which its sibling link
			// no longer leads on through the list.
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().isBlank())
				node.removeChild(child);
			else
				dropBlankText(child);
			child = next;
		}
	} // dropBlankText

	private long write(Document doc, StringBuffer errMsg) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// the whole file is rewritten; if this fails the change is gone, since the next call
			// reads the file again.
			transformer.transform(new DOMSource(doc), new StreamResult(configFile));
			return 0;
		} catch (Exception e) {
			errMsg.append("Error writing " + configFile + ": " + e.getMessage());
			return NOT_WRITTEN;
		}
	} // write

	private List<Element> devices(Document doc) {
		List<Element> devices = new ArrayList<>();
		// only direct children of the root count, in file order.
		for (Node child = doc.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling())
			if (DEVICE.equals(child.getNodeName()))
				devices.add((Element) child);
		return devices;
	} // devices

	private Element findDevice(Document doc, String deviceID, StringBuffer errMsg) {
		for (Element device : devices(doc)) {
			DeviceInfo info = new DeviceInfo();
			fromElement(device, info);
			// the first device whose device_id matches wins; deviceID must not be null, as equals
			// is called on it.
			if (deviceID.equals(info.device_id))
				return device;
		}
		errMsg.append("No such device " + deviceID);
		return null;
	} // findDevice

	/**
	* sets the struct's members from the child elements of the same name; a
	* string array takes one element per entry
	*/
	private void fromElement(Element element, Object struct) {
		List<String> entries = new ArrayList<>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			try {
				// getField sees only public fields, so text nodes and unknown names throw and are
				// skipped.
				Field field = struct.getClass().getField(child.getNodeName());
				String text = child.getTextContent().trim();
				// int fields are parsed from the trimmed text; a non-numeric value throws and
				// leaves the field as it was.
				if (field.getType() == int.class)
					field.setInt(struct, Integer.parseInt(text));
				else if (field.getType() == String.class)
					field.set(struct, text);
				else
					entries.add(text);
			} catch (Exception ignore) { } // not a member, or not a number
		}
		// for a DeviceInfo the contact list is always replaced, by an empty array when no child
		// matched a field that is neither int nor String; other structs drop the collected
		// entries.
		if (struct instanceof DeviceInfo)
			((DeviceInfo) struct).device_contact_emails = entries.toArray(new String[0]);
	} // fromElement

	/**
	* writes the struct's members as elements before the given node (null: at the end)
	*/
	private void toElement(Object struct, Element parent, Node before) {
		Document doc = parent.getOwnerDocument();
		for (Field field : struct.getClass().getFields()) {
			try {
				Object value = field.get(struct);
				// a scalar is wrapped as a one-entry array, so each array entry becomes its own
				// element named after the field; device_contact_emails {"a", ""} yields one
				// element because empty array entries are skipped, while an empty scalar String
				// still writes an empty element.
				Object[] entries = value instanceof Object[] ? (Object[]) value : new Object[] { value };
				for (Object entry : entries) {
					if (entry == null || (value instanceof Object[] && "".equals(entry)))
						continue;
					Element element = doc.createElement(field.getName());
					element.setTextContent(entry.toString());
					// a null reference node makes insertBefore append, which is how addDevice and
					// replaceDevice add at the end.
					parent.insertBefore(element, before);
				}
			} catch (IllegalAccessException ignore) { }
		}
	} // toElement
} // class MeterConfigFileHandler
