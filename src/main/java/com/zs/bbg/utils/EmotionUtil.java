/*
 * Turns chat text with emotion tags into styled text that shows each tag as a drawable.
 * wordToEmotion first rewrites each tag from the emotionToWord table into a "smiley_N" token. If
 * any token is present, tranfer collects the token numbers with checkEmotionIDsFromString, and
 * replaceByEmotion puts an ImageSpan over each token, using the drawable R.drawable.smiley_N found
 * by reflection. The steps pass data through static fields that tranfer resets, so one conversion
 * must finish before the next begins. The underlying text keeps the token; only its display is
 * replaced by the image.
 */
package com.zs.bbg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.zs.bbg.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EmotionUtil {

	private static Field field;
	/**
	 * Holds the result of the current conversion; tranfer replaces it and replaceByEmotion appends
	 * into it.
	 */
	private static SpannableStringBuilder spannableStringBuilder;
	private static SpannableString spannableString;
	/**
	 * Filled by checkEmotionIDsFromString: keyWordList.get(i) is "smiley_" followed by
	 * emotionNumList.get(i), in the order the tokens appear in the text, duplicates included.
	 */
	private static List<String> keyWordList;
	private static List<Integer> emotionNumList;
	//通过服务器的规则替换表情KEY
	private static String replaceByEmotion(String Content ,List<Integer> emotionIDList,List<String> keyWordlist,Context context){
		
		try {
			spannableString = new SpannableString(Content);
			// A token that appears twice is listed twice, so its pass runs twice and sets a second
			// span over each of its ranges.
			for(int i=0;i< keyWordlist.size();i++){
	    		
				// If no drawable has that name, NoSuchFieldException ends the whole loop; spans
				// already set are kept and are still appended below.
				field = R.drawable.class.getDeclaredField("smiley_"+String.valueOf(emotionIDList.get(i)));
				// The static int field is read through field.get(null) and parsed back from its
				// string form.
				int resourceId = Integer.parseInt(field.get(null).toString());
				//获取切换的表情符资源
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),resourceId);
				ImageSpan span = new ImageSpan(context,bitmap);
				// The first occurrence is spanned only when no digit follows it.
				int startIndex = Content.indexOf(keyWordlist.get(i));   //开始index
				int endIndex = startIndex + keyWordlist.get(i).length();    //结束index
				// The check looks at the character at endIndex. Example: in "smiley_12", keyword
				// "smiley_1" matches at 0 with endIndex 8; the character there is '2', so no span
				// is set and the "smiley_12" pass covers that range instead.
				if(nextIsNotNumber(Content,endIndex-1))
				spannableString.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				//循环 当在content里面出现关键字
				while(Content.indexOf(keyWordlist.get(i), endIndex) != -1){
					
					// A fresh ImageSpan per range is needed because setting the same span object
					// again moves it rather than adding a second copy.
					span = new ImageSpan(context,bitmap);	
					// Searching from the previous endIndex moves past each match, so the loop ends
					// once no later occurrence remains.
					startIndex = Content.indexOf(keyWordlist.get(i), endIndex);
					endIndex = startIndex + keyWordlist.get(i).length();
					//判断其后一位字符是否是数字
					if(nextIsNotNumber(Content,endIndex-1))
					spannableString.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
				}
			}
			
		// The spanned text is appended once, after the keywords are processed.
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// This runs even after a caught exception, so partly spanned text is still produced.
		spannableStringBuilder.append(spannableString);

		// The return value is the input unchanged; tranfer ignores it and reads
		// spannableStringBuilder instead.
		return Content;
	}
	//通过表情KEY替换成表情图片
	private static SpannableStringBuilder tranfer(String Content ,Context context){
		// Reset here so the lists and the builder hold only this call's data.
		spannableStringBuilder = new SpannableStringBuilder();
		keyWordList = new ArrayList<String>();
		emotionNumList = new ArrayList<Integer>();
		
		//获取ID List 并存放到emotionNumList
		checkEmotionIDsFromString(Content);
		// 替换本地资源表情 
		replaceByEmotion(Content,emotionNumList,keyWordList, context);
		
		return spannableStringBuilder;
	}
	//把word替换成emotion 最终接口
	public static SpannableStringBuilder wordToEmotion(String Content ,Context context) {
		Content = keyWordToFileName(Content);
		// The check runs after conversion, so text that already contained a typed "smiley_" token
		// also takes the image path.
		if(Content.contains("smiley_")){
		spannableStringBuilder = tranfer(Content,context);
		}else{
		// When there are no tokens, the text is returned without any spans.
		spannableStringBuilder = new SpannableStringBuilder(Content);
		}
		return spannableStringBuilder;
	}
	
	
	/**
	 * Each outer pass cuts the text just past the first "smiley_" and reads the digits that
	 * follow. Example: "a smiley_12b smiley_3" yields 12 on the first pass and leaves "b
	 * smiley_3", then yields 3 and leaves nothing, so the lists get 12 and 3.
	 */
	private static void checkEmotionIDsFromString(String text ) {
		//校验关键字
		while(text.contains("smiley_")){
		String prefix = "smiley_";
		StringBuilder digits = new StringBuilder();
		int index = text.indexOf(prefix);//从哪个字符开始
		   // next is the index of the prefix's last character, so substring(next+1) starts right
		   // after the prefix.
		   int next = index + prefix.length() -1;//下1位从0开始长度-1
		   text = text.substring(next+1);//real str
		   // Stops at the first non-digit or at the end of the text; the digits read are removed
		   // from text as they are consumed.
		   while (text.length() > 0 && !"".equals(isNumber(text.substring(0,1)))) {
		    	digits.append(text.substring(0,1));
		    	text = text.substring(1);//real str
	        }
		// A prefix with no digits after it, or with a number too large for an int, is skipped.
		try {
			emotionNumList.add(Integer.valueOf(digits.toString()));
			keyWordList.add("smiley_"+digits.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		}
	}
	/**
	 * 校验是否为数字
	 * @param isNumber
	 * @return
	 */
	private static String isNumber(String isNumber){
		// The input is returned only when it is exactly one ASCII digit.
		String text = "";
		if(isNumber.equals("0") || isNumber.equals("1") || isNumber.equals("2") || isNumber.equals("3") || isNumber.equals("4")
				 || isNumber.equals("5") || isNumber.equals("6") || isNumber.equals("7") || isNumber.equals("8") || isNumber.equals("9")){
			text = isNumber;
		}
		return text;
	}
	/**
	 * 下一位是否为数字
	 * @param orginStr
	 * @param index
	 * @return
	 */
	private static boolean nextIsNotNumber(String orginStr,int index){
		/*1.截取index下1位 + 以后所有的字符
		2.String.equals("")*/
		orginStr = orginStr.substring(index+1);
		String readOnlyOne="";
		// When index is the last position nothing follows, so a token that ends the text counts as
		// not followed by a digit.
		if(orginStr.length() > 0){
		readOnlyOne = orginStr.substring(0,1);
		}
		return "".equals(isNumber(readOnlyOne)) ? true : false ;
	}

	/**
	 * 通过表情名称位置返回表情的关键字
	 * @param position
	 * @return
	 */
	 public static String emotionToWord(int position){
			// Positions 0 to 26 have a tag; any other position returns an empty string.
			String emotion ="";
			switch (position) {
			case 0:
				emotion =	"[e]生气[/e]";
				break;
			case 1:
				emotion =	"[e]微笑[/e]";
				break;
			case 2:	 	
				emotion =	"[e]撇嘴[/e]";
				break;
			case 3:	 	
				emotion =	"[e]瞪眼[/e]";
				break;
			case 4:	 	
				emotion =	"[e]惊讶[/e]";
				break;
			case 5:	 	
				emotion =	"[e]难过[/e]";
				break;
			case 6:	 	
				emotion =	"[e]呲牙[/e]";
				break;
			case 7:	 	
				emotion =	"[e]抓狂[/e]";
				break;					 	
			case 8:	 	
				emotion =	"[e]鄙视[/e]";
				break;					 	
			case 9:	 	
				emotion =	"[e]坏笑[/e]";
				break;
			case 10:	 	
				emotion = "[e]得意[/e]";
				break;					 	
			case 11:	 	
				emotion = "[e]困[/e]";
				break;					 	
			case 12:	 	
				emotion =	"[e]调皮[/e]";
				break;
			case 13:	 	
				emotion = "[e]坚强[/e]";
				break;
			case 14:	 	
				emotion = "[e]大哭[/e]";
				break;
			case 15:	 	
				emotion = "[e]悠闲[/e]";
				break;
			case 16:	 	
				emotion = "[e]吐舌头[/e]";
				break;
			case 17:	 	
				emotion = "[e]色[/e]";
				break;
			case 18:	 	
				emotion = "[e]愉快[/e]";
				break;
			case 19:	 	
				emotion = "[e]抛媚眼[/e]";
				break;
			case 20:	 	
				emotion = "[e]发怒[/e]";
				break;
			case 21:	 	
				emotion = "[e]天使[/e]";
				break;
			case 22:	 	
				emotion = "[e]害羞[/e]";
				break;
			case 23:	 	
				emotion = "[e]尴尬[/e]";
				break;
			case 24:	 	
				emotion = "[e]快哭了[/e]";
				break;
			case 25:	 	
				emotion = "[e]赞[/e]";
				break;
			case 26:	 	
				emotion = "[e]无语[/e]";
				break;
			}
			return emotion;
		}
	 /**
	  * 关键字转换成表情的key
	  * @param Content
	  * @return
	  */
	 public static String keyWordToFileName(String Content){
		 
			// The tag order matches emotionToWord, so emotionToWord(n) converts to "smiley_n";
			// replace swaps every occurrence of a tag.
			if(Content.contains("[e]生气[/e]")){ 
					Content =	Content.replace("[e]生气[/e]", "smiley_0");
				}
				if(Content.contains("[e]微笑[/e]")){
					Content =	Content.replace("[e]微笑[/e]", "smiley_1");
				}
				if(Content.contains("[e]撇嘴[/e]")){
					Content =	Content.replace("[e]撇嘴[/e]", "smiley_2");
				}
				if(Content.contains("[e]瞪眼[/e]")){
					Content =	Content.replace("[e]瞪眼[/e]", "smiley_3");
				}
				if(Content.contains("[e]惊讶[/e]")){
					Content =	Content.replace("[e]惊讶[/e]", "smiley_4");
				}
				if(Content.contains("[e]难过[/e]")){
					Content =	Content.replace("[e]难过[/e]", "smiley_5");
				}
				if(Content.contains("[e]呲牙[/e]")){
					Content =	Content.replace("[e]呲牙[/e]", "smiley_6");
				}
				if(Content.contains("[e]抓狂[/e]")){					 	
					Content =	Content.replace("[e]抓狂[/e]", "smiley_7");
				}					 	
				if(Content.contains("[e]鄙视[/e]")){					 	
					Content =	Content.replace("[e]鄙视[/e]", "smiley_8");
				}					 	
				if(Content.contains("[e]坏笑[/e]")){
					Content =	Content.replace("[e]坏笑[/e]", "smiley_9");
				}
				// From here the numbers have two digits, and "smiley_1" is a prefix of "smiley_10"
				// to "smiley_19", which is why replaceByEmotion checks the character after each
				// match.
				if(Content.contains("[e]得意[/e]")){					 	
					Content = Content.replace("[e]得意[/e]", "smiley_10");
				}					 	
				if(Content.contains("[e]困[/e]")){					 	
					Content = Content.replace("[e]困[/e]", "smiley_11");
				}					 	
				if(Content.contains("[e]调皮[/e]")){
					Content = Content.replace("[e]调皮[/e]", "smiley_12");
				}
				if(Content.contains("[e]坚强[/e]")){
					Content = Content.replace("[e]坚强[/e]", "smiley_13");
				}
				if(Content.contains("[e]大哭[/e]")){
					Content = Content.replace("[e]大哭[/e]", "smiley_14");
				}
				if(Content.contains("[e]悠闲[/e]")){
					Content = Content.replace("[e]悠闲[/e]", "smiley_15");
				}
				if(Content.contains("[e]吐舌头[/e]")){
					Content = Content.replace("[e]吐舌头[/e]", "smiley_16");
				}
				if(Content.contains("[e]色[/e]")){
					Content = Content.replace("[e]色[/e]", "smiley_17");
				}
				if(Content.contains("[e]愉快[/e]")){
					Content = Content.replace("[e]愉快[/e]", "smiley_18");
				}
				if(Content.contains("[e]抛媚眼[/e]")){
					Content = Content.replace("[e]抛媚眼[/e]", "smiley_19");
				}
				if(Content.contains("[e]发怒[/e]")){
					Content = Content.replace("[e]发怒[/e]", "smiley_20");
				}
				if(Content.contains("[e]天使[/e]")){
					Content = Content.replace("[e]天使[/e]", "smiley_21");
				}
				if(Content.contains("[e]害羞[/e]")){
					Content = Content.replace("[e]害羞[/e]", "smiley_22");
				}
				if(Content.contains("[e]尴尬[/e]")){
					Content = Content.replace("[e]尴尬[/e]", "smiley_23");
				}
				if(Content.contains("[e]快哭了[/e]")){
					Content = Content.replace("[e]快哭了[/e]", "smiley_24");
				}
				if(Content.contains("[e]赞[/e]")){
					Content = Content.replace("[e]赞[/e]", "smiley_25");
				}
				if(Content.contains("[e]无语[/e]")){
					Content = Content.replace("[e]无语[/e]", "smiley_26");
				}
		  return Content; 
	 }
	 
}
