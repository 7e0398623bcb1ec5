/*
 * Builds a ResponseECCustomerOrders from a customer orders response during SAX parsing, nesting
 * the data as response, then a list of EBOrderVo, then each order's list of EBOrderItemVo. Opening
 * tags create the matching object or list. Closing field tags copy builder text into the current
 * order or item. Closing container tags attach each finished piece to its parent: Item to Items,
 * Items to Order, Order to Orders, and Orders to the response. The isOuter flag tells the response
 * Count apart from the item Count, since both use the same tag name.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.EBOrderItemVo;
import com.zs.bbg.vo.EBOrderVo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ECOrdersHandler extends XmlHandler {
    private EBOrderVo ebOrder;
    private EBOrderItemVo ebOrderItemVo;
    private ArrayList<EBOrderItemVo> ebOrderItemVos;
    private ArrayList<EBOrderVo> ebOrders;
    /**
     * Stays null until the EC_Customer_Orders_Get_Response tag opens, so getEBOrders returns null
     * for input without that tag.
     */
    private ResponseECCustomerOrders responseECCustomerOrders;
    /**
     * True until the first Count closes. That first Count goes to the response, and every later
     * one goes to the current item. The flag is never set back to true, so a reused handler sends
     * all Counts to items.
     */
    private boolean isOuter = true;

    /**
     * Read this after parsing; it holds the count and orders as they were set when their closing
     * tags arrived.
     */
    public ResponseECCustomerOrders getEBOrders() {
        return responseECCustomerOrders;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        // Objects are created before the base startElement runs. Because this is an else-if chain,
        // each tag creates at most one thing.
        if (localName.equalsIgnoreCase("EC_Customer_Orders_Get_Response")) {
            responseECCustomerOrders = new ResponseECCustomerOrders();
        } else if (localName.equalsIgnoreCase("Orders")) {
            ebOrders = new ArrayList<EBOrderVo>();
        } else if (localName.equalsIgnoreCase("Order")) {
            ebOrder = new EBOrderVo();
        } else if (localName.equalsIgnoreCase("Items")) {
            ebOrderItemVos = new ArrayList<EBOrderItemVo>();
        } else if (localName.equalsIgnoreCase("Item")) {
            ebOrderItemVo = new EBOrderItemVo();
        }
        super.startElement(uri, localName, name, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The routing assumes the response Count closes before any item Count. If an item Count
        // came first, it would be stored on the response instead.
        if (localName.equalsIgnoreCase("Count")) {
            if (isOuter) {
                isOuter = false;
                responseECCustomerOrders.setCount(builder.toString());
            } else {
                ebOrderItemVo.setCount(builder.toString());
            }
        } else if (localName.equalsIgnoreCase("ID")) {
            ebOrder.setId(builder.toString());
        } else if (localName.equalsIgnoreCase("Code")) {
            ebOrder.setCode(builder.toString());
        } else if (localName.equalsIgnoreCase("StoreName")) {
            ebOrder.setStoreName(builder.toString());
        } else if (localName.equalsIgnoreCase("CreateOn")) {
            ebOrder.setCreateOn(builder.toString());
        } else if (localName.equalsIgnoreCase("TotalCost")) {
            ebOrder.setTotalCost(builder.toString());
        } else if (localName.equalsIgnoreCase("UsePoints")) {
            ebOrder.setUsePoints(builder.toString());
        } else if (localName.equalsIgnoreCase("UsePointsCost")) {
            ebOrder.setUsePointsCost(builder.toString());
        } else if (localName.equalsIgnoreCase("TotalCount")) {
            ebOrder.setTotalCount(builder.toString());
        } else if (localName.equalsIgnoreCase("Save")) {
            ebOrder.setSave(builder.toString());
        } else if (localName.equalsIgnoreCase("ShippingCost")) {
            ebOrder.setShippingCost(builder.toString());
        } else if (localName.equalsIgnoreCase("IsNeedInvoice")) {
            ebOrder.setIsNeedInVoice(builder.toString());
        } else if (localName.equalsIgnoreCase("Status")) {
            ebOrder.setStatus(builder.toString());
        } else if (localName.equalsIgnoreCase("ItemID")) {
            ebOrderItemVo.setItemId(builder.toString());
        } else if (localName.equalsIgnoreCase("ProductName")) {
            ebOrderItemVo.setProductName(builder.toString());
        } else if (localName.equalsIgnoreCase("MainPic")) {
            ebOrderItemVo.setMainPic(builder.toString());
        } else if (localName.equalsIgnoreCase("StockUnitName")) {
            ebOrderItemVo.setStockUnitName(builder.toString());
        } else if (localName.equalsIgnoreCase("Price")) {
            ebOrderItemVo.setPrice(builder.toString());
        } else if (localName.equalsIgnoreCase("OldPrice")) {
            ebOrderItemVo.setOldPrice(builder.toString());
        } else if (localName.equalsIgnoreCase("Cost")) {
            ebOrderItemVo.setCost(builder.toString());
        } else if (localName.equalsIgnoreCase("isEnable")) {
            ebOrderItemVo.setIsEnable(builder.toString());
        } else if (localName.equalsIgnoreCase("ProductId")) {
            ebOrderItemVo.setProductId(builder.toString());
        } else if (localName.equalsIgnoreCase("StockId")) {
            ebOrderItemVo.setStockId(builder.toString());
        } else if (localName.equalsIgnoreCase("Item")) {
            // The finished item is added here, and no fresh object is made until the next Item tag
            // opens. So an item field tag between two items would overwrite the item just added.
            ebOrderItemVos.add(ebOrderItemVo);
        } else if (localName.equalsIgnoreCase("Items")) {
            // The order gets its list when Items closes. An order without an Items tag gets no
            // item list from this handler.
            ebOrder.setEbOrderItemVos(ebOrderItemVos);
        } else if (localName.equalsIgnoreCase("Order")) {
            ebOrders.add(ebOrder);
        } else if (localName.equalsIgnoreCase("Orders")) {
            responseECCustomerOrders.setEcOrders(ebOrders);
        }
        // The base endElement runs last, after the branches above have read the builder text.
        super.endElement(uri, localName, qName);
    }
}
