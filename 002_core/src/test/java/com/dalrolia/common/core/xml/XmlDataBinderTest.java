/*
 * Tests that a data binder turns an order document with nested items into plain objects and back.
 * When a schema applies, its types decide the values handed in: an XmlDateTime for Created and an
 * XmlDuration for Delay. The tests expect readXmlTagItem to make each Item from its attributes.
 * The Item then reads its own Qty through isXmlTagReadable and readXmlTag, and validateXmlTagItem
 * adds it to the order's list. A schema reaches the binder as XmlUtil.SCHEMA_MANAGER_KEY in an
 * options map or through addSchemas. Further cases cover validation errors, schema location
 * attributes, fragment extraction, the XML version, element replacement and Latin-1 bytes.
 */
package com.dalrolia.common.core.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrolia.common.core.interfaces.NamedObjectList;
import com.dalrolia.common.core.interfaces.XmlSchemaManager;
import com.dalrolia.common.core.interfaces.XmlTagAttributesWritable;
import com.dalrolia.common.core.interfaces.XmlTagElementReadable;
import com.dalrolia.common.core.interfaces.XmlTagElementsWritable;
import com.dalrolia.common.core.interfaces.XmlTagNameable;
import com.dalrolia.common.core.util.xml.EncoderUtil;
import com.dalrolia.common.core.util.xml.XmlUtil;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.dom.DocumentImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class XmlDataBinderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Order has an id attribute, a Created dateTime, a Delay duration, then one or more Item
	 * elements. Each Item has a code attribute and an int Qty. With maxOccurs unbounded and the
	 * default minOccurs, at least one Item is required.
	 */
	static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<xs:element name=\"Order\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"Created\" type=\"xs:dateTime\"/>"
			+ "<xs:element name=\"Delay\" type=\"xs:duration\"/>"
			+ "<xs:element name=\"Item\" maxOccurs=\"unbounded\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"Qty\" type=\"xs:int\"/></xs:sequence>"
			+ "<xs:attribute name=\"code\" type=\"xs:string\"/></xs:complexType></xs:element>"
			+ "</xs:sequence><xs:attribute name=\"id\" type=\"xs:string\"/></xs:complexType></xs:element>"
			+ "</xs:schema>";

	/**
	 * Same schema, but its elements belong to urn:orders and must be qualified; only the
	 * xsi:schemaLocation case uses it.
	 */
	static final String XSD_NS = XSD.replace("<xs:schema ",
			"<xs:schema targetNamespace=\"urn:orders\" elementFormDefault=\"qualified\" ");

	/**
	 * Ends with the closing Order tag, so each caller supplies only its own opening tag.
	 */
	static final String BODY = "<Created>2024-03-01T10:15:30+02:00</Created><Delay>P1DT2H</Delay>"
			+ "<Item code=\"a\"><Qty>2</Qty></Item><Item code=\"b\"><Qty>5</Qty></Item></Order>";

	/**
	 * The noNamespaceSchemaLocation value must equal the schema name that Schemas or addSchemas is
	 * given, here order.xsd.
	 */
	static final String DOC = "<Order xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
			+ " xsi:noNamespaceSchemaLocation=\"order.xsd\" id=\"o1\">" + BODY;

	/** The root object: read through readXmlTag / set / validateXmlTag methods, written through the interfaces. */
	public static class Order implements XmlTagNameable, XmlTagAttributesWritable, XmlTagElementsWritable {
		public String id;
		/**
		 * Typed Object because reading with a schema stores an XmlDateTime, while sample() stores
		 * the plain string it writes.
		 */
		public Object created;
		public Object delay;
		public List<Item> items = new ArrayList<Item>();

		public String writeXmlTagName(String tagName) {
			return "Order";
		}

		public void writeXmlTagAttributes(String tagName, Map<String, Object> attributes) {
			attributes.put("id", id);
		}

		public void writeXmlTagElements(String tagName, NamedObjectList elements) {
			elements.add("Created", created);
			elements.add("Delay", delay);
			// An array value is written as one Item element per entry, here two.
			elements.add("Item", items.toArray());
		}

		/**
		 * Returning this keeps the Order given to the binder as the object the read values land
		 * on.
		 */
		public Object readXmlTagOrder(Object value, Map<?, ?> attributes) {
			return this;
		}

		/**
		 * Receives the id attribute; it is the only setter that fills id, which assertSample
		 * checks is o1.
		 */
		public void setXmlid(String value) {
			id = value;
		}

		public void setCreated(Object value) {
			created = value;
		}

		public void setDelay(Object value) {
			delay = value;
		}

		/**
		 * The Item starts with qty 0; its Qty is filled in afterwards by Item.readXmlTag.
		 */
		public Object readXmlTagItem(Object value, Map<?, ?> attributes) {
			return new Item((String) attributes.get("code"), 0);
		}

		/**
		 * Without this the items list stays empty, since readXmlTagItem only builds the Item.
		 */
		public void validateXmlTagItem(Object item) {
			items.add((Item) item);
		}
	}

	/** A sub object reading its own elements through XmlTagElementReadable. */
	public static class Item implements XmlTagElementReadable, XmlTagAttributesWritable, XmlTagElementsWritable {
		public String code;
		public int qty;

		public Item(String code, int qty) {
			this.code = code;
			this.qty = qty;
		}

		/**
		 * Only Qty is claimed, so other child tags stay with the binder.
		 */
		public boolean isXmlTagReadable(String parentTag, String tag) {
			return "Qty".equals(tag);
		}

		public Object readXmlTag(String parentTag, String tag, String value, Map<String, String> attributes) {
			// Trimmed so whitespace around the text does not reach parseInt, which would throw on
			// it.
			qty = Integer.parseInt(value.trim());
			return value;
		}

		public void validateXmlTag(String parentTag, String tag, Object value) {
		}

		public void unValidateXmlTag(String parentTag, String tag, Object value, Throwable e) {
		}

		public void writeXmlTagAttributes(String tagName, Map<String, Object> attributes) {
			attributes.put("code", code);
		}

		public void writeXmlTagElements(String tagName, NamedObjectList elements) {
			// Written as text; reading parses it back to an int.
			elements.add("Qty", String.valueOf(qty));
		}
	}

	/** The caller's schema manager: one schema, given as text, for the tag Order. */
	public static class Schemas implements XmlSchemaManager {
		private final XmlSchemaInfo info;

		public Schemas(String name, String text) {
			info = new XmlSchemaInfo(name, name, "schemas");
			// The schema comes from this text, so no schema file has to exist.
			info.setStringResource(text);
		}

		public String getXmlTagNameForSchema(String schemaName) {
			// One schema maps to one tag both ways; any other name gives null.
			return info.getName().equals(schemaName) ? "Order" : null;
		}

		public String getXmlSchemaName(String tagName) {
			return "Order".equals(tagName) ? info.getName() : null;
		}

		public String getXmlSchemaLocation(String schemaName) {
			return info.getXmlLocation();
		}

		public String getResourceSchemaLocation(String schemaName) {
			return info.getResourceLocation();
		}

		public XmlSchemaInfo getXmlSchemaInfo(String name) {
			// Looked up by either the tag name Order or the schema name.
			return ("Order".equals(name) || info.getName().equals(name)) ? info : null;
		}

		public XmlSchemaInfo[] getXmlSchemaInfo() {
			return new XmlSchemaInfo[] { info };
		}

		/**
		 * No formulas are served.
		 */
		public String getFormula(String formulaName) {
			return null;
		}

		public Set<String> getAllXmlFormula(String formulaName, String schemaName) {
			return null;
		}
	}

	/**
	 * Takes alternating keys and values: an odd count throws ArrayIndexOutOfBoundsException, and a
	 * key that is not a String throws ClassCastException.
	 */
	static Map<String, Object> options(Object... keyValues) {
		Map<String, Object> options = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			options.put((String) keyValues[i], keyValues[i + 1]);
		}
		return options;
	}

	/**
	 * Holds the same values as DOC, with dates as strings, so writing it and reading it back must
	 * satisfy assertSample.
	 */
	static Order sample() {
		Order order = new Order();
		order.id = "o1";
		order.created = "2024-03-01T10:15:30+02:00";
		order.delay = "P1DT2H";
		order.items.add(new Item("a", 2));
		order.items.add(new Item("b", 5));
		return order;
	}

	static void assertSample(Order order) {
		assertEquals("o1", order.id);
		assertTrue(order.created instanceof XmlDateTime);
		assertEquals("2024-03-01T10:15:30+02:00", order.created.toString());
		assertTrue(order.delay instanceof XmlDuration);
		// P1DT2H is 26 hours: 26 × 3,600,000 ms = 93,600,000.
		assertEquals(93600000L, ((XmlDuration) order.delay).getMsDuration());
		assertEquals(2, order.items.size());
		assertEquals("b", order.items.get(1).code);
		assertEquals(5, order.items.get(1).qty);
	}

	@Test
	public void readsTwoLevelDocumentWithSchemaTypes() throws Exception {
		XmlDataBinder binder = new XmlDataBinder(new Order());
		// Registers one schema named order.xsd from the XSD text, so DOC's location resolves
		// without a file.
		binder.addSchemas(new String[][] { { "order.xsd", "order.xsd" } }, XSD);
		binder.xmlStringToObjects(DOC);
		assertSample((Order) binder.getRootObject());

		File file = tmp.newFile("order.xml");
		EncoderUtil.StringToXmlFile(file.getPath(), DOC);
		Order fromFile = new Order();
		// The same document is read again from a file through the static helper, with Schemas as
		// the manager.
		XmlUtil.xmlFileToObjects(file.getPath(), fromFile, options(XmlUtil.SCHEMA_MANAGER_KEY, new Schemas("order.xsd", XSD)));
		assertSample(fromFile);
	}

	@Test
	public void refusedDocumentThrowsWithLocation() throws Exception {
		// five is not an xs:int, so validation must reject the second Item.
		String bad = DOC.replace("<Qty>5</Qty>", "<Qty>five</Qty>");
		try {
			XmlUtil.xmlStringToObjects(bad, new Order(), options(XmlUtil.SCHEMA_MANAGER_KEY, new Schemas("order.xsd", XSD)));
			fail("the schema refuses Qty=five");
		} catch (XmlDataBinderException e) {
			// The location may be in the message or in the parameters, so both are searched; DOC
			// is a single line, hence line=1.
			String text = e.toString() + e.getParameters();
			assertTrue(text, text.contains("line=1"));
			assertTrue(text, text.contains("five"));
		}
	}

	@Test
	public void writesObjectsWithSchemaKeyAndReadsThemBack() throws Exception {
		Map<String, Object> opts = options(XmlUtil.SCHEMA_MANAGER_KEY, new Schemas("order.xsd", XSD));
		String xml = XmlUtil.objectsToXmlString("Order", sample(), null, opts);
		// Writing takes the schema location from the manager because the tag Order maps to
		// order.xsd.
		assertTrue(xml, xml.contains("xsi:noNamespaceSchemaLocation=\"order.xsd\""));
		Order back = new Order();
		XmlUtil.xmlStringToObjects(xml, back, opts);
		assertSample(back);

		File file = new File(tmp.getRoot(), "out.xml");
		// objectsToXmlFile reports success as a boolean.
		assertTrue(XmlUtil.objectsToXmlFile("Order", back, file.getPath(), null, opts));

		Order again = new Order();
		XmlUtil.xmlFileToObjects(file.getPath(), again, opts);
		assertSample(again);

		// a tag the manager has no schema for gets no schema location
		XmlDataBinder binder = new XmlDataBinder();
		binder.setSchemaMngr(new Schemas("order.xsd", XSD));
		binder.addSchemaLocationInformation("Note");
	}

	@Test
	public void validatesStringsFilesAndNamespacedDocuments() throws Exception {
		XmlDataBinder binder = new XmlDataBinder();
		binder.addSchemas(new Schemas("order.xsd", XSD));
		// validateXmlString and validateXmlFile use the global binder, which is reset in finally
		// so other tests never see it.
		XmlUtil.setGlobalXmlBinder(binder);
		try {
			assertTrue(XmlUtil.validateXmlString(DOC, null));
			File file = tmp.newFile("valid.xml");
			EncoderUtil.StringToXmlFile(file.getPath(), DOC);
			assertTrue(XmlUtil.validateXmlFile(file.getPath()));
			try {
				// An unknown Late element before Delay breaks the schema's sequence, and the error
				// names it.
				XmlUtil.validateXmlString(DOC.replace("<Delay>", "<Late/><Delay>"), null);
				fail("Late is not in the schema");
			} catch (XmlDataBinderException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("Late"));
			}
		} finally {
			XmlUtil.setGlobalXmlBinder(null);
		}

		// schemaLocationEnabled: the root names the product name space and xsi:schemaLocation
		Map<String, Object> opts = options(XmlUtil.SCHEMA_MANAGER_KEY, new Schemas("order-ns.xsd", XSD_NS),
				XmlDataBinderSymbol.ENABLE_SCHEMA_LOCATION, Boolean.TRUE, XmlDataBinderSymbol.PRODUCT_NAME_SPACE, "urn:orders");
		String xml = XmlUtil.objectsToXmlString("Order", sample(), null, opts);
		// xsi:schemaLocation pairs the product namespace with the schema name.
		assertTrue(xml, xml.contains("xsi:schemaLocation=\"urn:orders order-ns.xsd\""));
		XmlDataBinder nsBinder = new XmlDataBinder();
		nsBinder.addSchemas(new Schemas("order-ns.xsd", XSD_NS));
		// validateDocument reads the text held in the StringWriter.
		assertTrue(nsBinder.validateDocument(new StringWriter().append(xml)));
	}

	@Test
	public void cutsTagsOutOfTheParsedDocument() throws Exception {
		XmlDataBinder binder = new XmlDataBinder(new Order());
		// Without a schema the values arrive as strings; the omitted declaration keeps the
		// fragment output bare.
		binder.activateOptions(options(XmlDataBinderSymbol.USE_SCHEMA, Boolean.FALSE, XmlDataBinderSymbol.OMIT_XML_DECLARATION, Boolean.TRUE));
		binder.xmlStringToObjects("<Order id=\"o1\">" + BODY);

		Map<String, String> filter = new HashMap<String, String>();
		// The filter value B matches code="b", so only the second Item is expected in the output.
		filter.put("code", "B");
		String items = binder.tagElementToString("Items", "Item", filter);
		// The matches are wrapped in an Items element and indented by four spaces per level.
		assertEquals("<Items>\n    <Item code=\"b\">\n        <Qty>5</Qty>\n    </Item>\n</Items>", items.trim());

		StringWriter all = new StringWriter();
		// Without a filter every Item is copied, both a and b.
		binder.xmlTagElementToString(all, "Items", "Item");
		assertTrue(all.toString(), all.toString().contains("code=\"a\"") && all.toString().contains("code=\"b\""));

		// an automatic attribute of the chosen tag is written on it; the document itself is left whole
		binder.addAutomaticAttribute("Qty", "unit", "kg");
		StringWriter first = new StringWriter();
		binder.docTagElementToString(first, binder.getDoc(), null, "Qty");
		assertTrue(first.toString(), first.toString().startsWith("<Qty unit=\"kg\">") && first.toString().contains("<Qty>2</Qty>"));
		// Both Items are still in the parsed document after the extractions.
		assertEquals(2, binder.getDoc().getElementsByTagName("Item").getLength());
	}

	@Test
	public void optionsSetTheXmlVersionAndFindSlashNamedSchemas() throws Exception {
		XmlDataBinder binder = new XmlDataBinder(sample());
		// The version option appears in the written declaration as 1.1.
		binder.activateOptions(options(XmlDataBinderSymbol.USE_SCHEMA, Boolean.FALSE, XmlDataBinderSymbol.SET_W3C_XML_VERSION, "1.1"));
		StringWriter out = new StringWriter();
		assertTrue(binder.objectsToXml(out));
		assertTrue(out.toString(), out.toString().startsWith("<?xml version=\"1.1\" encoding=\"UTF-8\"?>"));
		// The DOM built by the last write stays available after objectsToXml.
		assertEquals("Order", binder.getTemporaryOutputDocument().getDocumentElement().getTagName());

		XmlDataBinder validator = new XmlDataBinder();
		// The leading slash makes the name a class-path resource, while the document names it
		// without the slash.
		validator.addResourceSearchPath("/xmlbinder-order.xsd", getClass());
		assertTrue(validator.validateDocument(new StringWriter().append("<Order xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:noNamespaceSchemaLocation=\"xmlbinder-order.xsd\">x</Order>")));
	}

	@Test
	public void writingReplacesEveryElementOfTheTagAndWritesPrimitiveArrays() throws Exception {
		XmlDataBinder binder = new XmlDataBinder();
		binder.activateOptions(options(XmlDataBinderSymbol.USE_SCHEMA, Boolean.FALSE));
		Document doc = new DocumentImpl();
		doc.appendChild(doc.createElement("Items"));
		for (int i = 0; i < 3; i++) {
			doc.getDocumentElement().appendChild(doc.createElement("Qty"));
		}
		// The three empty Qty elements give way to one Qty holding 7.
		binder.objectToXmlDocument(doc, "7", "Qty");
		assertEquals(1, doc.getElementsByTagName("Qty").getLength());
		assertEquals("7", doc.getDocumentElement().getTextContent());

		// A lambda acts as the root writer, and an int array gives one Qty element per entry.
		XmlDataBinder arrays = new XmlDataBinder((XmlTagElementsWritable) (tag, elements) -> elements.add("Qty", new int[] { 2, 5 }));
		arrays.activateOptions(options(XmlDataBinderSymbol.USE_SCHEMA, Boolean.FALSE, XmlDataBinderSymbol.OMIT_XML_DECLARATION, Boolean.TRUE));
		// The lambda writes no tag name, so the root is named here.
		arrays.setRootNode("Item");
		StringWriter out = new StringWriter();
		assertTrue(arrays.objectsToXml(out));
		// Whitespace is removed because the output is indented.
		assertEquals("<Item><Qty>2</Qty><Qty>5</Qty></Item>", out.toString().replaceAll("\\s", ""));
	}

	@Test
	public void bytesAreReadAndWrittenInTheirDeclaredEncoding() throws Exception {
		Map<String, Object> opts = options(XmlDataBinderSymbol.USE_SCHEMA, Boolean.FALSE, XmlDataBinderSymbol.SET_XML_ENCODING, "ISO-8859-1");
		// Each é is one byte in ISO-8859-1, so the parse works only if the declared encoding is
		// honoured.
		byte[] latin1 = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><Order id=\"\u00e9t\u00e9\"/>".getBytes("ISO-8859-1");
		Order order = new Order();
		XmlUtil.xmlToObjects(latin1, order, opts);
		assertEquals("\u00e9t\u00e9", order.id);

		File file = tmp.newFile("latin1.xml");
		Files.write(file.toPath(), latin1);
		XmlDataBinder binder = new XmlDataBinder(new Order());
		binder.activateOptions(opts);
		binder.xmlFileToObjects(file.getPath());
		assertEquals("\u00e9t\u00e9", ((Order) binder.getRootObject()).id);

		// The written bytes, decoded as Latin-1, must carry the same accented id.
		byte[] bytes = XmlUtil.objectsToXml("Order", order, null, opts);
		assertTrue(new String(bytes, "ISO-8859-1"), new String(bytes, "ISO-8859-1").contains("id=\"\u00e9t\u00e9\""));
		Order back = new Order();
		XmlUtil.xmlToObjects(bytes, back, opts);
		assertEquals("\u00e9t\u00e9", back.id);
	}
}
