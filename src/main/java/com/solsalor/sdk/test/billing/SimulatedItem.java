/*
 * Holds one store item: its id, type, display price, title, description, price in micros and
 * currency code. An item is filled either through a constructor, which validates it, or attribute
 * by attribute from an XML element through parseXml. Identity and ordering depend only on id and
 * type.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;

import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;

class SimulatedItem implements Item, Comparable<Item>, XmlParserUtil.IXmlParser, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private ItemType type;
	
	private String price;
	private String title;
	private String description;
	private Long 	priceAmountMicros;
	private String 	priceCurrencyCode;
		
	public SimulatedItem() {}
	
	public SimulatedItem(String id, ItemType type) {
		// Default price micros: 99 * 1,000,000 + 99 * 10,000 = 99,990,000, i.e. 99.99 in
		// millionths, matching the "£99.99" text; the title is the id itself.
		this(id, type, "£99.99", id, id+" description", Long.valueOf(99 * 1000000 + 99 * 10000), "GBP");
	}
	
	public SimulatedItem(String id, ItemType type, String price, String title, String description,
			Long priceAmountMicros, String priceCurrencyCode) {
		super();
		this.id = id;
		this.type = type;
		this.price = price;
		this.title = title;
		this.description = description;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrencyCode = priceCurrencyCode;
		// Throws IllegalArgumentException for a null or empty id or a null type, so every
		// constructed item has both.
		this.validateXml();
	}
	public String getId() {
		return id;
	}
	public ItemType getType() {
		return type;
	}
	public String getPrice() {
		return price;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public Long getPriceAmountMicros() {
		return priceAmountMicros;
	}
	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}
	@Override
	public void parseXml(XmlPullParser xmlPullParser, String nameSpace) throws Exception { 
		this.id = xmlPullParser.getAttributeValue(nameSpace, "id");
		// ItemType.valueOf throws when the type attribute is missing or names no constant;
		// parseXml itself does not call validateXml.
		this.type = ItemType.valueOf(xmlPullParser.getAttributeValue(nameSpace, "type"));
		this.price = xmlPullParser.getAttributeValue(nameSpace, "price");
		this.title = xmlPullParser.getAttributeValue(nameSpace, "title");
		this.description = xmlPullParser.getAttributeValue(nameSpace, "description");
		
		String priceAmountMicrosAsString = xmlPullParser.getAttributeValue(nameSpace, "priceAmountMicros");
		// A missing or non-numeric priceAmountMicros attribute becomes 0: Long.valueOf(null) or
		// Long.valueOf("abc") throws NumberFormatException, which is caught here.
		try {
			this.priceAmountMicros = Long.valueOf(priceAmountMicrosAsString);
		} catch(Exception e) {
			this.priceAmountMicros = 0L;
		}
		this.priceCurrencyCode = xmlPullParser.getAttributeValue(nameSpace, "priceCurrencyCode");
	}
	
	@Override
	public void validateXml() {
		if (id == null || id.length() < 1) {
			throw new IllegalArgumentException("Item Id cannot be null or empty!!");
		}
		if (type == null) {
			throw new IllegalArgumentException("Item (id: " + id + ") cannot have a null ItemType!!");
		}
	}
	
	@Override
	public String xmlTagName() {
		return "item";
	}
	
	@Override
	public int compareTo(Item another) {
		// Orders by type first, using enum declaration order, and then by id as a string within
		// the same type.
		if(another.getType().equals(this.getType())) {
			return this.getId().compareTo(another.getId());
		} else 
			return this.getType().compareTo(another.getType());
	}
	
	@Override
	public boolean equals(Object o) {
		// Only another SimulatedItem can be equal; only id and type are compared.
		if (!(o instanceof SimulatedItem)) {
			return false;
		}
		SimulatedItem other = (SimulatedItem) o;
		return other.getId().equals(this.getId()) && other.getType().equals(this.getType());
	}
	
	@Override
	public int hashCode() {
		// Built from the same two fields equals compares, so equal items share a hash; a null id
		// or type throws here.
		int result = id.hashCode() + 17;
		result = 31 * result + type.hashCode();
		return result;
	}
	
	@Override
	public String toString() {
		return "Item [id=" + id + ", type=" + type + ", price=" + price
				+ ", title=" + title + ", description=" + description
				+ ", priceAmountMicros=" + priceAmountMicros
				+ ", priceCurrencyCode=" + priceCurrencyCode + "]";
	}
	
}
