/*
 * Turns XML response strings into the app's value objects with SAX. The constructor builds one
 * namespace-aware parser, with external entity expansion switched off where the implementation
 * allows, and every parse method shares it. Each method encodes its input as UTF-8, runs the
 * shared parser over it with a handler created for that call alone, and reads the built object
 * from the handler only after parse returns. On failure the stack trace is printed and the method
 * returns its starting value: null, false, an empty string or a fresh object. The methods with
 * narrower catch blocks let runtime exceptions reach the caller.
 */
package com.zs.bbg.common;

import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.vo.ActivityVo;
import com.zs.bbg.vo.AddressVo;
import com.zs.bbg.vo.CategoryList;
import com.zs.bbg.vo.ChatPicAddVo;
import com.zs.bbg.vo.ChatVoiceAddVo;
import com.zs.bbg.vo.ECProductVo;
import com.zs.bbg.vo.ECStoreCategoryVo;
import com.zs.bbg.vo.ECStoreDetailVo;
import com.zs.bbg.vo.ECStoresVo;
import com.zs.bbg.vo.ErrorMsgClass;
import com.zs.bbg.vo.FriendRequestUpdateVo;
import com.zs.bbg.vo.FundVoList;
import com.zs.bbg.vo.GiftCategoryVo;
import com.zs.bbg.vo.GiftResponseVo;
import com.zs.bbg.vo.GroupSectionList;
import com.zs.bbg.vo.GroupTopicList;
import com.zs.bbg.vo.GroupsList;
import com.zs.bbg.vo.InviteFriendAddeVo;
import com.zs.bbg.vo.LocationInfo;
import com.zs.bbg.vo.MemberCardVo;
import com.zs.bbg.vo.MsgGetVo;
import com.zs.bbg.vo.NewContent;
import com.zs.bbg.vo.OrdersDetailGroupVo;
import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.vo.StoreVo;
import com.zs.bbg.vo.TicketVo;
import com.zs.bbg.vo.TopicVo;
import com.zs.bbg.vo.UserInfo;
import com.zs.bbg.vo.UserInfoDetail;
import com.zs.bbg.vo.UserUpdateResult;
import com.zs.bbg.vo.VersionInfo;
import com.zs.bbg.vo.XMPPMessage;
import com.zs.bbg.vo.ZSMsgVo;
import com.zs.bbg.xmlHandler.ActivitiesHandler;
import com.zs.bbg.xmlHandler.ActivitiesListHandler;
import com.zs.bbg.xmlHandler.AddressHandler;
import com.zs.bbg.xmlHandler.AddressListHandler;
import com.zs.bbg.xmlHandler.CategoryListHandler;
import com.zs.bbg.xmlHandler.ChatMsgHandler;
import com.zs.bbg.xmlHandler.ChatPicAddHandler;
import com.zs.bbg.xmlHandler.ChatVoiceAddHandler;
import com.zs.bbg.xmlHandler.EBListHandler;
import com.zs.bbg.xmlHandler.ECOrdersHandler;
import com.zs.bbg.xmlHandler.ECProductHandler;
import com.zs.bbg.xmlHandler.ECStoreCategoriesHandler;
import com.zs.bbg.xmlHandler.ECStoreDetailHandler;
import com.zs.bbg.xmlHandler.ECStoresHandler;
import com.zs.bbg.xmlHandler.ErrorMsgHandler;
import com.zs.bbg.xmlHandler.FriendsRequestUpdateHandler;
import com.zs.bbg.xmlHandler.FundListHandler;
import com.zs.bbg.xmlHandler.GetMsgListHandler;
import com.zs.bbg.xmlHandler.GiftCategoryListHandler;
import com.zs.bbg.xmlHandler.GiftHandler;
import com.zs.bbg.xmlHandler.GroupListHandler;
import com.zs.bbg.xmlHandler.GroupSectionHandler;
import com.zs.bbg.xmlHandler.GroupTopicHandler;
import com.zs.bbg.xmlHandler.InviteFriendsAddHandler;
import com.zs.bbg.xmlHandler.LocationInfoHandler;
import com.zs.bbg.xmlHandler.MemberCardInfoHandler;
import com.zs.bbg.xmlHandler.MyFriendsListHandler;
import com.zs.bbg.xmlHandler.NewContentHandler;
import com.zs.bbg.xmlHandler.NewFriendsListHandler;
import com.zs.bbg.xmlHandler.OrdersDetailListHandler;
import com.zs.bbg.xmlHandler.PostActivityCommentHandler;
import com.zs.bbg.xmlHandler.PostGroupTopicHandler;
import com.zs.bbg.xmlHandler.ResponseECCustomerOrders;
import com.zs.bbg.xmlHandler.ResultValueHandler;
import com.zs.bbg.xmlHandler.ShoppingCartListHandler;
import com.zs.bbg.xmlHandler.ShoppingChargeListHandler;
import com.zs.bbg.xmlHandler.SituationListHandler;
import com.zs.bbg.xmlHandler.StoreListHandler;
import com.zs.bbg.xmlHandler.SubjectFollowHandler;
import com.zs.bbg.xmlHandler.TicketResultHandler;
import com.zs.bbg.xmlHandler.TopicDetailHandler;
import com.zs.bbg.xmlHandler.UserAddFriendsHandler;
import com.zs.bbg.xmlHandler.UserDelFriendsHandler;
import com.zs.bbg.xmlHandler.UserInfoDetailHandler;
import com.zs.bbg.xmlHandler.UserInfoHandler;
import com.zs.bbg.xmlHandler.UserUpdateResultHandler;
import com.zs.bbg.xmlHandler.VersionInfoHandler;
import com.zs.bbg.xmlHandler.XMPPHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Holds no per-response state of its own; all data built during a parse lives in that call's
 * handler, and only the parser is kept between calls.
 */
public class HWDSAXParser{

	/**
	 * Read only in the constructor; kept so the configured settings stay with the object that
	 * created the parser.
	 */
	private final SAXParserFactory factory;
	/**
	 * Assigned once in the constructor and reused by every method below. A JAXP SAXParser is not
	 * guaranteed to behave when one instance is used by several threads at once, so callers
	 * sharing this object across threads need their own locking.
	 */
	private SAXParser parser;

	// //////////////////////////////////////////////////////////////////////////////////
	// Initializing function
	// //////////////////////////////////////////////////////////////////////////////////
	public HWDSAXParser() {
		// newInstance picks the platform's default SAX implementation, so which features the next
		// lines can set depends on that implementation.
		factory = SAXParserFactory.newInstance();
		// With namespace awareness on, handlers receive each element's namespace URI and local
		// name apart from its qualified name.
		factory.setNamespaceAware(true);
		// Do not resolve external entities in server responses
		try {
			// Both features sit in one try, so if the first is rejected the second is never
			// attempted. Construction then goes on with that implementation's default entity
			// handling.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// feature not supported by this parser implementation
		}
		try {
			// The parser must be created after the features are set, because a SAXParser takes the
			// factory's settings when it is made, and later factory changes do not reach it.
			parser = factory.newSAXParser();
		} catch (Exception e) {
			System.out.println("error in initializing XML Parser..");
			// Rethrowing unchecked aborts construction, so no instance can exist whose parser
			// field is still null.
			throw new RuntimeException(e);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// Parsing LOS data
	// //////////////////////////////////////////////////////////////////////////////////

	public ErrorMsgClass getErrorObject(String xml) {
		// Starts from a fresh object so the failure branch has something to mark and return.
		ErrorMsgClass errMsg = new ErrorMsgClass();
		try {
			ErrorMsgHandler handler = new ErrorMsgHandler();
			// Prints the whole raw response to standard output on every call, before any parsing.
			System.out.println("xml:"+xml);
			// The string is re-encoded as UTF-8 bytes. The parser decides the encoding from the
			// document's XML declaration, so a declaration naming another charset makes it decode
			// these UTF-8 bytes wrongly for any non-ASCII text.
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			// Replaces the starting object with what the handler built, and is reached only when
			// parse completes without throwing.
			errMsg = handler.getErrMsg();
		} catch (Exception e) {
			// Marks the fresh object with result code "1"; fields the handler had filled before
			// the error are not carried over. A null xml lands here too, through the
			// NullPointerException from getBytes.
			errMsg.setResultCode("1");
			e.printStackTrace();
			System.out.println("parsing exception at los part");
			System.out.println(e.getMessage());
		}
		return errMsg;
	}

	/**
	 * Returns null whenever anything in the try throws, since the catch covers every Exception,
	 * null input included.
	 */
	public VersionInfo parseVersionInfo(String xml) {
		VersionInfo versionInfo = null;
		try {
			VersionInfoHandler handler = new VersionInfoHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			// The handler is read only after parse returns normally, so a document cut off midway
			// yields null, not a partly filled object.
			versionInfo = handler.getVersionInfo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return versionInfo;
	}
	/**
	 * A new handler per call keeps fields gathered from one response out of the next, even though
	 * the parser object is shared.
	 */
	public NewContent parseNewContentInfo(String xml) {
		NewContent newContent = null;
		try {
			NewContentHandler handler = new NewContentHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			// Whatever the handler returns, including null when no matching elements were seen, is
			// passed straight to the caller.
			newContent = handler.getNewContent();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return newContent;
	}

	/**
	 * Same flow as the methods above: on any exception the result stays null and the trace is
	 * printed.
	 */
	public LocationInfo parseLocationInfo(String xml) {
		LocationInfo locationInfo = null;
		try {
			LocationInfoHandler handler = new LocationInfoHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			locationInfo = handler.getLocationInfo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return locationInfo;
	}
	
	/**
	 * Logs only the exception's string form on failure; the message object stays null.
	 */
	public XMPPMessage parseXMPPMsg(String xml){
		XMPPMessage msg = null;
		try {
			XMPPHandler handler = new XMPPHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			msg = handler.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
		return msg;
	}
	
	/**
	 * Catches every Exception, so a null or malformed string yields null rather than an exception.
	 */
	public UserInfo parseUserInfo(String xml) {
		UserInfo userInfo = null;
		try {
			UserInfoHandler handler = new UserInfoHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			userInfo = handler.getUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at userInfo part");
		}
		return userInfo;
	}
	
	/**
	 * Like parseUserInfo, a null return means the parse failed or the handler built nothing; the
	 * two cases look the same to the caller.
	 */
	public UserUpdateResult parseUserUpdateResult(String xml) {
		UserUpdateResult userUpdaetResult = null;
		try {
			UserUpdateResultHandler handler = new UserUpdateResultHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			userUpdaetResult = handler.getUserUpdateResult();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at userupdate result part");
		}
		return userUpdaetResult;
	}
	
	/**
	 * Returns the handler's ticket object, or null if parsing threw at any point.
	 */
	public TicketVo parseTicketResult(String xml) {
		TicketVo ticket = null;
		try {
			TicketResultHandler handler = new TicketResultHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			ticket = handler.getTicket();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at userupdate result part");
		}
		return ticket;
	}
	
	/**
	 * Catches only the three checked exceptions, so a NullPointerException from null input, or any
	 * runtime exception thrown inside the handler, reaches the caller instead of yielding null.
	 */
	public GroupTopicList parseGroupTopicList(String xml) {
		GroupTopicList data = null;
		// Created outside the try, so an exception from the handler's constructor also propagates.
		GroupTopicHandler handler = new GroupTopicHandler();
		try {
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			data = handler.getGroupTopicList();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Passes the application object into the handler's constructor; the parser itself never sees
	 * it. Only checked exceptions are caught, so null input throws.
	 */
	public GroupSectionList parseGroupSectionList(String xml, GlobalApplication app) {
		GroupSectionList groupSectionList = null;
		GroupSectionHandler handler = new GroupSectionHandler(app);
		try {
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),handler);
			// Read only after a full parse; on a SAX error partway through, null is returned and
			// the partial list is dropped.
			groupSectionList = handler.getGroupSectionList();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return groupSectionList;
	}
	
	/**
	 * Also hands the application object to its handler, but unlike parseGroupSectionList it
	 * catches every Exception, so null input returns null here instead of throwing.
	 */
	public GroupsList parseGroupsList(String xml,GlobalApplication app) {
		GroupsList groupList = null;
		try {
			GroupListHandler handler = new GroupListHandler(app);
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			groupList = handler.getGroupList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at groups result part");
		}
		return groupList;
	}
	
	/**
	 * Returns the handler's category list object, or null when parsing throws.
	 */
	public CategoryList parseCategoryList(String xml) {
		CategoryList categoryList = null;
		try {
			CategoryListHandler handler = new CategoryListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			categoryList = handler.getCategoryList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at category result part");
		}
		return categoryList;
	}
	
	/**
	 * Same pattern as parseUserInfo, but builds the detailed profile through its own handler type.
	 */
	public UserInfoDetail parseUserInfoDetail(String xml) {
		UserInfoDetail userInfo = null;
		try {
			UserInfoDetailHandler handler = new UserInfoDetailHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			userInfo = handler.getUserInfoDetail();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at userInfoDetail part");
		}
		return userInfo;
	}
	
	/**
	 * Returns the handler's list as it stands, or null on failure; what an empty response yields
	 * depends on the handler.
	 */
	public List<GiftCategoryVo> parseGiftCategory(String xml) {
		List<GiftCategoryVo> giftList = null;
		try {
			GiftCategoryListHandler handler = new GiftCategoryListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			giftList = handler.getGiftCategoryList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at userInfoDetail part");
		}
		return giftList;
	}
	
	/**
	 * Narrow catch: checked parse errors give null, while runtime exceptions, including those from
	 * null input, propagate.
	 */
	public FundVoList parseFunds(String xml) {
		FundVoList fundList = null;
		FundListHandler handler = new FundListHandler();
		try {
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			fundList = handler.getFundVos();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return fundList;
	}
	
	/**
	 * Handler built outside the try and only checked exceptions caught, as in parseFunds; failure
	 * gives null.
	 */
	public MemberCardVo parseMemberCard(String xml) {
		MemberCardVo memberCard = null;
		MemberCardInfoHandler handler = new MemberCardInfoHandler();
		try {
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			memberCard = handler.getMemberCard();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return memberCard;
	}
	
	/**
	 * Starts at false, so a failed parse cannot be told apart from the handler reporting false.
	 */
	public boolean parseUserAddFriendResult(String xml) {
		boolean ret = false;
		UserAddFriendsHandler handler = new UserAddFriendsHandler();
		try {
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			// Reached only after a complete parse; an error midway leaves ret false whatever the
			// handler had recorded.
			ret = handler.getUserAddFriendResult();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Mirror of parseUserAddFriendResult for removal: false on checked parse errors, runtime
	 * exceptions propagate.
	 */
	public boolean parseUserDelFriendResult(String xml) {
		boolean ret = false;
		UserDelFriendsHandler handler = new UserDelFriendsHandler();
		try {
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			ret = handler.getUserDelFriendResult();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return ret;
	}

	/**
	 * Catches every Exception, so malformed or null input returns null.
	 */
	public ReturnArrayVo parseActivitiesList(String xml) {
		ReturnArrayVo returnArrayVo = null;
		try {
			ActivitiesListHandler handler = new ActivitiesListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			returnArrayVo = handler.getActivitiesList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return returnArrayVo;
	}
	
	/**
	 * Single-activity counterpart of parseActivitiesList, with its own handler and null on any
	 * failure.
	 */
	public ActivityVo parseActivityVo(String xml) {
		ActivityVo activityVo = null;
		try {
			ActivitiesHandler handler = new ActivitiesHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			activityVo = handler.getActivityVo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return activityVo;
	}
	
	/**
	 * Returns the same ReturnArrayVo wrapper type as the activity list, filled by the friends
	 * handler.
	 */
	public ReturnArrayVo parseMyFriendsList(String xml) {
		ReturnArrayVo returnArrayVo = null;
		try {
			MyFriendsListHandler handler = new MyFriendsListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			returnArrayVo = handler.getMyFriendsList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return returnArrayVo;
	}
	
	/**
	 * Null on any failure; otherwise whatever ReturnArrayVo the handler assembled.
	 */
	public ReturnArrayVo parseEbList(String xml) {
		ReturnArrayVo returnArrayVo = null;
		try {
			EBListHandler handler = new EBListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			returnArrayVo = handler.getEbList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return returnArrayVo;
	}
	
	/**
	 * Same wrapper type again; the handler alone decides which elements become entries.
	 */
	public ReturnArrayVo parseShoppingCartList(String xml){
		ReturnArrayVo returnArrayVo = null;
		try {
			ShoppingCartListHandler handler = new ShoppingCartListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			returnArrayVo = handler.getShoppingList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return returnArrayVo;
	}
	
	/**
	 * Null is returned for both a parse error and a handler that built nothing.
	 */
	public ReturnArrayVo parseShoppingChargeList(String xml){
		ReturnArrayVo returnArrayVo = null;
		try {
			ShoppingChargeListHandler handler = new ShoppingChargeListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			returnArrayVo = handler.getShoppingChargeList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return returnArrayVo;
	}
	
	/**
	 * List form of parseAddress below; each call uses a fresh handler so earlier addresses never
	 * leak in.
	 */
	public ReturnArrayVo parseAddressList(String xml){
		ReturnArrayVo returnArrayVo = null;
		try {
			AddressListHandler handler = new AddressListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			returnArrayVo = handler.getAddressList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return returnArrayVo;
	}
	
	/**
	 * Returns the handler's grouped order detail object, or null if the parse throws.
	 */
	public OrdersDetailGroupVo parseOrdersDetailList(String xml){
		OrdersDetailGroupVo detailGroupVo = null;
		try {
			OrdersDetailListHandler handler = new OrdersDetailListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			detailGroupVo = handler.getOrdersDetailGroupVo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return detailGroupVo;
	}
	
	/**
	 * Builds a single address object instead of a list, returning null on any failure.
	 */
	public AddressVo parseAddress(String xml){
		AddressVo addressVos = null;
		try {
			AddressHandler handler = new AddressHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			addressVos = handler.getAddress();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return addressVos;
	}
	
	/**
	 * Starts from an empty string instead of null, so a failed parse returns ""; a null from the
	 * handler after a good parse still passes through.
	 */
	public String parseResultValue(String xml){
		String value = "";
		try {
			ResultValueHandler handler = new ResultValueHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			value = handler.getResultValue();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return value;
	}
	
	/**
	 * Returns a MsgGetVo rather than the shared list wrapper; null on any failure.
	 */
	public MsgGetVo parseGetMsgList(String xml){
		MsgGetVo returnArrayVo = null;
		try {
			GetMsgListHandler handler = new GetMsgListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			returnArrayVo = handler.getMsgList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return returnArrayVo;
	}
	
	/**
	 * Catches every Exception; result stays null on error.
	 */
	public ReturnArrayVo parseNewFriendsList(String xml){
		ReturnArrayVo returnArrayVo = null;
		try {
			NewFriendsListHandler handler = new NewFriendsListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			returnArrayVo = handler.getNewFriendsList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return returnArrayVo;
	}
	
	/**
	 * Returns the handler's request-update object, or null when the parse fails.
	 */
	public FriendRequestUpdateVo parseFriendsRequestUpdate(String xml){
		FriendRequestUpdateVo returnArrayVo = null;
		try {
			FriendsRequestUpdateHandler handler = new FriendsRequestUpdateHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			returnArrayVo = handler.getRequestUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return returnArrayVo;
	}
	
	/**
	 * Same flow as parseFriendsRequestUpdate, with its own handler and result type.
	 */
	public InviteFriendAddeVo parseInviteFriendAddeVo(String xml){
		InviteFriendAddeVo returnArrayVo = null;
		try {
			InviteFriendsAddHandler handler = new InviteFriendsAddHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			returnArrayVo = handler.getInviteFriendAdde();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return returnArrayVo;
	}
	
	/**
	 * Reads its result through the handler's getActivitiesList getter, so the returned object is
	 * whatever SituationListHandler builds there.
	 */
	public ReturnArrayVo parseSituationList(String xml){
		ReturnArrayVo returnArrayVo = null;
		try {
			SituationListHandler handler = new SituationListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			returnArrayVo = handler.getActivitiesList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return returnArrayVo;
	}
	
	/**
	 * Returns the handler's store list directly, or null when parsing throws.
	 */
	public List<StoreVo> parseStoreList(String xml){
		List<StoreVo> returnArrayVo = null;
		try {
			StoreListHandler handler = new StoreListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			returnArrayVo = handler.getStoreList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Stores part");
		}
		return returnArrayVo;
	}
	
	/**
	 * Starts at false and catches only checked exceptions, so null input throws a
	 * NullPointerException to the caller.
	 */
	public boolean parseSubjectFollowResult(String xml) {
		boolean ret = false;
		SubjectFollowHandler handler = new SubjectFollowHandler();
		try {
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			ret = handler.getSubjectFollowResult();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same shape as parseSubjectFollowResult: false on checked failures, runtime exceptions pass
	 * through.
	 */
	public boolean parseActivityPostCommentResult(String xml) {
		boolean ret = false;
		PostActivityCommentHandler handler = new PostActivityCommentHandler();
		try {
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			ret = handler.getPostActivityCommentResult();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Reads the handler's getResult after a full parse; false otherwise.
	 */
	public boolean parseGroupPostTopicResult(String xml) {
		boolean ret = false;
		PostGroupTopicHandler handler = new PostGroupTopicHandler();
		try {
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			ret = handler.getResult();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Begins with a blank TopicVo, so a SAX or I/O failure returns that empty object, not null,
	 * and callers cannot test for null to detect it.
	 */
	public TopicVo parseTopicDetailResult(String xml) {
		TopicVo topicVo = new TopicVo();
		TopicDetailHandler handler = new TopicDetailHandler();
		try {
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			// After a successful parse the blank object is dropped for the handler's result, which
			// may itself be null.
			topicVo = handler.getTopicVo();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return topicVo;
	}
	
	/**
	 * Catches every Exception; a null result means the chat message could not be built.
	 */
	public ZSMsgVo parseZSMsg(String xml) {
		ZSMsgVo zsMsgVo = null;
		try {
			ChatMsgHandler handler = new ChatMsgHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			zsMsgVo = handler.getZSMsgVo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return zsMsgVo;
	}
	
	/**
	 * Returns the handler's picture-add result, or null on any failure.
	 */
	public ChatPicAddVo parseChatPicAddVo(String xml) {
		ChatPicAddVo chatPicAddVo = null;
		try {
			ChatPicAddHandler handler = new ChatPicAddHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			chatPicAddVo = handler.getChatPicVo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return chatPicAddVo;
	}
	
	/**
	 * Voice counterpart of parseChatPicAddVo with the same null-on-failure rule.
	 */
	public ChatVoiceAddVo parseChatVoiceAddVo(String xml) {
		ChatVoiceAddVo chatVoiceAddVo = null;
		try {
			ChatVoiceAddHandler handler = new ChatVoiceAddHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			chatVoiceAddVo = handler.getChatVoiceVo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return chatVoiceAddVo;
	}
	
	/**
	 * Returns a GiftResponseVo wrapper, distinct from the category list returned by
	 * parseGiftCategory.
	 */
	public GiftResponseVo parseGiftList(String xml) {
		GiftResponseVo giftVos = null;
		try {
			GiftHandler handler = new GiftHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			giftVos = handler.getGiftList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return giftVos;
	}
	
	/**
	 * Null on any exception; otherwise the handler's stores object.
	 */
	public ECStoresVo parseECStores(String xml) {
		ECStoresVo ecstores = null;
		try {
			ECStoresHandler handler = new ECStoresHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			ecstores = handler.getECStoresVo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return ecstores;
	}
	
	/**
	 * Same pattern for a single store's detail object.
	 */
	public ECStoreDetailVo parseECStoreDetail(String xml) {
		ECStoreDetailVo ecstoreDetail = null;
		try {
			ECStoreDetailHandler handler = new ECStoreDetailHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			ecstoreDetail = handler.getECStoreDetailVo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return ecstoreDetail;
	}
	
	/**
	 * Returns the handler's category list as is, or null if parsing throws.
	 */
	public List<ECStoreCategoryVo> parseECStoreCategories(String xml) {
		List<ECStoreCategoryVo> ecStoreCategoryVos = null;
		try {
			ECStoreCategoriesHandler handler = new ECStoreCategoriesHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			ecStoreCategoryVos = handler.getECStoreCategoryVos();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return ecStoreCategoryVos;
	}
	
	/**
	 * Null on failure; otherwise the product object the handler built.
	 */
	public ECProductVo parseECProductVo(String xml) {
		ECProductVo ecProductVo = null;
		try {
			ECProductHandler handler = new ECProductHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			ecProductVo = handler.getECProductVo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return ecProductVo;
	}
	
	/**
	 * The result type comes from the handler package rather than the value-object package; null is
	 * returned on any failure.
	 */
	public ResponseECCustomerOrders parseEBOrderVos(String xml) {
		ResponseECCustomerOrders responseECCustomerOrders = null;
		try {
			ECOrdersHandler handler = new ECOrdersHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			responseECCustomerOrders = handler.getEBOrders();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return responseECCustomerOrders;
	}

}
