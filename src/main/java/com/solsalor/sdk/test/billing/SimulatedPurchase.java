/*
 * Represents one purchase whose token is its identity: equals, hashCode and compareTo use only the
 * token. A purchase is built in code, where each full constructor validates it, or read from XML
 * attributes through parseXml. create makes a new purchase for an item with freshly generated
 * order and token ids. Validation requires a token and a purchase time that is not in the future.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

class SimulatedPurchase implements Purchase, Comparable<Purchase>, XmlParserUtil.IXmlParser, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Minute-precision pattern used both to parse the XML purchaseTime attribute and to print the
	 * time in toString.
	 */
	private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
	
	private ItemType type;
	private String orderId;
	private String itemId;
	private Date purchaseTime;
	private PurchaseState state;
	private String devPayload;
	private String token;
	
	public SimulatedPurchase() {}
	
	public SimulatedPurchase(String token) {
		// Token-only shortcut: an IN_APP item, PURCHASED state, the current time, and placeholder
		// order id, item id and payload.
		this(ItemType.IN_APP, "default_orderId", "default_item_id", new Date(), PurchaseState.PURCHASED, "default_developer_payload", token);
	}
	
	public SimulatedPurchase(ItemType type, String orderId, String itemId, PurchaseState state, String devPayload, String token) {
		this(type, orderId, itemId, new Date(), state, devPayload, token);
	}
	
	public SimulatedPurchase(ItemType type, String orderId, String itemId, Date purchaseTime, PurchaseState state, String devPayload, String token) {
		super();
		this.type = type;
		this.orderId = orderId;
		this.itemId = itemId;
		this.purchaseTime = purchaseTime;
		this.state = state;
		this.devPayload = devPayload;
		this.token = token;
		// Runs in every non-default constructor, so clone and create throw as well on a null token
		// or a bad time.
		this.validateXml();
	}

	@Override
	public void parseXml(XmlPullParser xmlPullParser, String nameSpace) throws Exception { 
		this.type = ItemType.valueOf(xmlPullParser.getAttributeValue(nameSpace, "type"));
		this.orderId = xmlPullParser.getAttributeValue(nameSpace, "orderId");
		this.itemId= xmlPullParser.getAttributeValue(nameSpace, "itemId");
		this.state = PurchaseState.valueOf(xmlPullParser.getAttributeValue(nameSpace, "state"));
		this.token =  xmlPullParser.getAttributeValue(nameSpace, "token");
		// A missing or empty attribute becomes the current time; otherwise the text must match the
		// dd-MM-yyyy HH:mm pattern or ParseException is thrown.
		this.purchaseTime = parsePurchaseTime(xmlPullParser.getAttributeValue(nameSpace, "purchaseTime"));
	}
	
	@Override
	public void validateXml() {
		if (token == null) {
			throw new IllegalArgumentException("Purchase token cannot be null!!" + this);
		}
		if (purchaseTime == null) {
			throw new IllegalArgumentException("Purchase time cannot be null!!" + this);
		}
		// Date.after is strict, so a time equal to now passes and only later times are rejected.
		if (purchaseTime.after(new Date())) {
			throw new IllegalArgumentException("Purchase time cannot be set in future!!" + this);
		}
	}
	
	@Override
	public String xmlTagName() {
		return "purchase";
	}
	
	public ItemType getItemType() {
		return type;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getItemId() {
		return itemId;
	}
	
	public Date getPurchaseTime() {
		return purchaseTime;
	}
	public PurchaseState getState() {
		return state;
	}
	public String getDeveloperPayload() {
		return devPayload;
	}
	public String getToken() {
		return token;
	}
	
	/**
	 * Changes state in place; equality and hashing are unaffected because they depend only on the
	 * token.
	 */
	public void updateToState(PurchaseState state) {
		this.state = state;
	}
	
	private Date parsePurchaseTime(String purchaseTimeStr) throws ParseException {
		if(purchaseTimeStr == null || purchaseTimeStr.length() == 0) {
			return new Date();
		}
		return DATE_FORMATTER.parse(purchaseTimeStr);
	}
	
	@Override
	public boolean equals(Object o) {
		// Any Purchase with the same token counts as equal, whatever its class or other fields.
		return ((Purchase)o).getToken().equals(this.getToken());
	}

	@Override
	public int compareTo(Purchase another) {
		return this.getToken().compareTo(another.getToken());
	}
	
	@Override
	public int hashCode() {
		// Consistent with equals: purchases with equal tokens share a hash.
		return this.getToken().hashCode();
	}
	
	@Override
	public SimulatedPurchase clone() {
		// Builds the copy through the validating constructor; the same Date instance is passed,
		// not a copy of it.
		return new SimulatedPurchase(type,
									 orderId,
									 itemId,
									 purchaseTime,
									 state,
									 devPayload,
									 token);
	}
	
	public static SimulatedPurchase create(Item item, String developerPayload, PurchaseState purchaseState) {
		// The order id and token come fresh from IDGenerator, and the purchase time is the moment
		// of creation.
		return new SimulatedPurchase(item.getType(), IDGenerator.newOrderID(), item.getId(), purchaseState, developerPayload, IDGenerator.newTokenID()); 
	}

	@Override
	public String toString() {
		return new StringBuilder().append("{Purchase type:").append(type)
				.append(", orderId:").append(orderId)
				.append(", itemId:").append(itemId)
				.append(", state:").append(state)
				.append(", developerPayload:").append(devPayload)
				.append(", token:").append(token)
				.append(", purchaseTime:").append(DATE_FORMATTER.format(purchaseTime))
				.append("}").toString();
	}

}
