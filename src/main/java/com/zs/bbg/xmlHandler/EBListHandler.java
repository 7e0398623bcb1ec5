/*
 * Gathers the Product elements of a product list response into EBListItemVo objects inside a
 * ReturnArrayVo, along with the reported Count, during SAX parsing. startDocument creates the
 * result, and a Products tag creates the list. A Product tag starts an item whose fields are
 * filled as child tags close, and closing Product appends it. getEbList attaches the list once
 * parsing is done.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.EBListItemVo;
import com.zs.bbg.vo.ReturnArrayVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EBListHandler extends XmlHandler {
    private List<EBListItemVo> ebList;
    private EBListItemVo ebListItemVo = null;
    private ReturnArrayVo result;
    @Override
    public void characters(char[] tagValue, int index, int len)throws SAXException {
        super.characters(tagValue, index, len);
    }
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        result = new ReturnArrayVo();
    }
    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // A second Products tag starts a new list and drops the products gathered so far from the
        // result.
        if(localName.equalsIgnoreCase("Products")){
            ebList = new ArrayList<EBListItemVo>();
        }
        if(localName.equalsIgnoreCase("Product")){
            ebListItemVo = new EBListItemVo();
        }
    }
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        if(localName.equalsIgnoreCase("Count")){
            if(result!=null){
                // For example, text 35 becomes count 35. Non-numeric text throws
                // NumberFormatException out of the parse.
                result.setCount(Integer.parseInt(builder.toString()));
            }
        }else if(localName.equalsIgnoreCase("ProductID")){
            ebListItemVo.setProductID(builder.toString());
        }else if(localName.equalsIgnoreCase("ProductName")){
            ebListItemVo.setProductName(builder.toString());
        }else if(localName.equalsIgnoreCase("MainPic")){
            ebListItemVo.setMainPic(builder.toString());
        }else if(localName.equalsIgnoreCase("Price")){
            ebListItemVo.setPrice(builder.toString());
        }else if(localName.equalsIgnoreCase("OldPrice")){
            ebListItemVo.setOldPrice(builder.toString());
        }else if(localName.equalsIgnoreCase("Sales")){
            // The Sales tag maps to the salesNum field. Prices are stored as text, not as numbers.
            ebListItemVo.setSalesNum(builder.toString());
        }else if(localName.equalsIgnoreCase("Product")){
            ebList.add(ebListItemVo);
            ebListItemVo = new EBListItemVo();
        }
    }
    /**
     * Only valid after parsing, since result comes from startDocument. Data is null if no Products
     * tag appeared.
     */
    public ReturnArrayVo getEbList(){
        result.setData(ebList);
        return result;
    }

}
