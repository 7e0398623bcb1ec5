/*
 * Renders chat text in which emoticons are written as "[em]name[/em]" tokens, drawing each one as
 * an Android ImageSpan over a text key. wordToEmotion first rewrites every token to "chatsmiley_N
 * " through keyWordToFileName. tranfer then scans that string for the keys and their numbers, and
 * replaceByEmotion loads the drawable named by each key and spans its text. emotionToWord goes the
 * other way, from a position 0 to 89 to its token. The builder, the spanned string and both lists
 * live in static fields that each call to wordToEmotion resets, so one conversion must finish
 * before the next starts.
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

public class EmotionForChatUtil {
	   /**
	    * Holds the result of the current conversion. tranfer replaces it with a new empty builder,
	    * replaceByEmotion appends into it, and wordToEmotion returns this same object.
	    */
	   private static SpannableStringBuilder spannableStringBuilder;
	   /**
	    * The spanned copy being built. The NoSuchFieldException handler appends it with only the
	    * spans set so far.
	    */
	   private static SpannableString spannableString;
	   /**
	    * Reflection handle reused for each drawable lookup; it is read only inside the loop, right
	    * after it is set.
	    */
	   private static Field field;
	   /**
	    * Parallel to keyWordList: entry i is the number, and keyWordList entry i is the matching
	    * "chatsmiley_N" text. Both are filled in text order by checkEmotionIDsFromString.
	    */
	   private static List <Integer> emotionNumList;
	   private static List <String> keyWordList;
	   /**
	    * Sets an ImageSpan over every occurrence of each key in sendToString and appends the
	    * spanned copy to the static builder; the returned string is the input unchanged, and
	    * tranfer ignores it. Keys are handled in text order, and lastindex makes each key's first
	    * search start after the previous key's first match.
	    */
	   private static String replaceByEmotion(String sendToString,List <Integer> emotionList,List <String> keyList,Context context){
		   try{
			   // The span target keeps the full text of sendToString, so the key characters stay
			   // in the text underneath their images.
			   spannableString = new SpannableString(sendToString);                     
			   int lastindex = 0;
			   for(int i = 0 ; i < keyList.size() ; i++){
                    // The drawable is found by field name on R.drawable, so a drawable must exist
                    // for every N that can occur. If one is missing, the NoSuchFieldException
                    // catch below appends the text with only the spans set so far.
                    field = R.drawable.class.getDeclaredField("chatsmiley_"+emotionList.get(i).toString());
   					// R.drawable fields are static int constants, so get(null) yields the resource
   					// id as an Integer, which is turned back into an int here.
   					int imageID = Integer.parseInt(field.get(null).toString());
					// One bitmap is decoded per key and shared by all spans of that key. Each
					// occurrence still gets its own ImageSpan, since setting the same span object
					// again would move it rather than add a second one.
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),imageID); 
				 	ImageSpan imageSpan = new ImageSpan(context, bitmap);  
					int start ;
					int end ;
					// This is never -1. Keys are taken from this same string in order, and
					// lastindex never passes the current key's own occurrence. Example: in
					// "chatsmiley_1 chatsmiley_12 ", the second key "chatsmiley_12" is searched
					// from 12 and found at 13.
					start = sendToString.indexOf(keyList.get(i),lastindex);
					lastindex = start+keyList.get(i).length();
		            end = start+keyList.get(i).length();
		            // With an exclusive-exclusive span, text inserted at either edge of the key is
		            // not covered by the image.
		            spannableString.setSpan(imageSpan, start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		            // further occurrences of this keyword; the next keyword is still searched from the end of the first match
		            int searchIndex = lastindex;
			       // Scans the rest of the string for the same key and spans each copy that is not
			       // followed by a digit. searchIndex always moves past the last match, so the
			       // loop ends.
			       while(sendToString.indexOf(keyList.get(i),searchIndex)!=-1){
			    	   ImageSpan imageSpanEach = new ImageSpan(context, bitmap);  
			    	   start = sendToString.indexOf(keyList.get(i),searchIndex);
			    	   searchIndex = start+keyList.get(i).length();
		            	   // Passing searchIndex-1 makes nextIsNotNumber test the character just
		            	   // after the match. Example: in "chatsmiley_1 chatsmiley_12 " with key
		            	   // "chatsmiley_1", the match at 13 ends at 25 and character 25 is '2',
		            	   // so that text is left for the key "chatsmiley_12".
		            	   boolean nextIsNotNumber = nextIsNotNumber(sendToString, searchIndex-1);
			    	   if(nextIsNotNumber){
			    		   end = start+keyList.get(i).length();
			    	       spannableString.setSpan(imageSpanEach, start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    	   }
			       }
			   }
			   // This is reached only when every lookup above succeeded. Any other caught exception
			   // leaves the builder without this text.
			   spannableStringBuilder.append(spannableString);
			   
			   }catch(java.lang.SecurityException e){
				   e.printStackTrace();
			   }catch (NoSuchFieldException e) {
				   spannableStringBuilder.append(spannableString);
				   e.printStackTrace();   
			   }catch (java.lang.NumberFormatException e) {
				   e.printStackTrace();   
			   } catch (IllegalArgumentException e) {
				   e.printStackTrace();  
			   } catch (IllegalAccessException e) {
				   e.printStackTrace();  
			   }
			   return sendToString;
		   }
	   /**
	    * Resets the static builder and both lists, fills the lists from text, then spans text into
	    * the builder. The scan must run first, because replaceByEmotion reads the lists. After a
	    * caught failure, the builder is empty or holds the text with only part of its spans.
	    */
	   private static SpannableStringBuilder tranfer(String text,Context context){
		   spannableStringBuilder = new SpannableStringBuilder() ;
		   keyWordList = new ArrayList <String>() ;
		   emotionNumList = new ArrayList <Integer>() ;
		   checkEmotionIDsFromString(text);
		   replaceByEmotion(text, emotionNumList, keyWordList, context);
		   return spannableStringBuilder;
	   }
	   /**
	    * Public entry point taking raw chat text. Tokens become image spans over their
	    * "chatsmiley_N" keys; text with no key comes back as a plain builder.
	    */
	   public static SpannableStringBuilder wordToEmotion(String text,Context context){
		   String fileName = keyWordToFileName(text);
		   // Any "chatsmiley_" in the converted text takes this path, including one typed directly
		   // into the input rather than produced from a token.
		   if(fileName.contains("chatsmiley_")){
		   spannableStringBuilder = tranfer(fileName,context);
		   return spannableStringBuilder;
		   }else{
		   // No token was replaced on this path, so fileName equals the input text.
		   spannableStringBuilder = new SpannableStringBuilder(fileName);	
		   return spannableStringBuilder;  
		   }
		    
	   }
	   /**
	    * Scans wordToCheck left to right. For each "chatsmiley_" it records the keyword with its
	    * digits and the number itself, in text order, and keeps duplicates. A prefix with no
	    * digits after it, or with a number too large for an int, is skipped and not recorded.
	    */
	   private static void checkEmotionIDsFromString(String wordToCheck){
		   // Scanning works on a shrinking local copy; the input string itself is not changed.
		   String prefix = "chatsmiley_";
		   String emotions = "";
		   while(wordToCheck.contains(prefix)){
			   StringBuilder sb = new StringBuilder();
			   // The expression prefix.length()-1+1 is just the prefix length, so emotions starts
			   // at the first character after the first "chatsmiley_". Example: "chatsmiley_88 x"
			   // gives "88 x"; the loop below collects "88" and leaves " x".
			   emotions = wordToCheck.substring(wordToCheck.indexOf(prefix)+(prefix).length()-1+1);
			   // collect the digits following the keyword
			   while(emotions.length()>0&&!"".equals(isNumber(emotions.substring(0, 1)))){
				   sb.append(emotions.substring(0, 1));
				   emotions = emotions.substring(1);
			   }
			   // An empty sb makes Integer.valueOf throw, which is how a bare prefix is skipped.
			   // The two adds succeed together, so the lists keep the same length.
			   try {
				   emotionNumList.add(Integer.valueOf(sb.toString()));
				   keyWordList.add(prefix+sb.toString());
			   } catch (NumberFormatException e) {
				   e.printStackTrace();
			   }
			   // Scanning resumes after the digits. The string gets shorter on every pass, so the
			   // outer loop ends.
			   wordToCheck = emotions;
		   }
	   }
	   /**
	    * Returns the one-character string itself when it is an ASCII digit 0 to 9, and "" for
	    * anything else, including "" and longer strings. Callers compare the result with "" to
	    * test for a digit.
	    */
	   private static String isNumber(String number){
		   if(number.equals("0")||number.equals("1")||number.equals("2")
				   ||number.equals("3")||number.equals("4")||number.equals("5")
				   ||number.equals("6")||number.equals("7")||number.equals("8")
				   ||number.equals("9")){
			   return number;
		   }else{
		   return "";}
	   }
	   /**
	    * True when the character at index+1 is not a digit, or when index+1 equals the string
	    * length. Callers pass the end of a match minus one, which keeps index+1 within the string.
	    */
	   private static boolean nextIsNotNumber(String emotion,int index){
		   String number = emotion.substring(index+1);
		   String isnumber = "";
		   if(number.length()>0){
			   isnumber = number.substring(0, 1); 
		   }
		   boolean answer ;
		   if("".equals(isNumber(isnumber))){
		         answer = true;
		   }else{answer = false;}
		   return answer ;
	   }
	   /**
	    * Maps a position 0 to 89 to its "[em]name[/em]" token; any other position returns "".
	    * keyWordToFileName turns each of these 90 tokens back into "chatsmiley_" followed by the
	    * same number.
	    */
	   public static String emotionToWord(int position){
		   String word = "";
			  switch (position) {
			  case 0:
				  word = "[em]微笑[/em]";
				  break;
			  case 1:
				  word = "[em]撇嘴[/em]";
				  break;
			  case 2:
				  word = "[em]色[/em]";
				  break;
			  case 3:
				  word = "[em]发呆[/em]";
				  break;
			  case 4:
				  word = "[em]得意[/em]";
				  break;
			  case 5:
				  word = "[em]流泪[/em]";
				  break;
			  case 6:
				  word = "[em]害羞[/em]";
				  break;
			  case 7:
				  word = "[em]闭嘴[/em]";
				  break;
			  case 8:
				  word = "[em]睡[/em]";
				  break;
			  case 9:
				  word = "[em]大哭[/em]";
				  break;
			  case 10:
				  word = "[em]尴尬[/em]";
				  break;
			  case 11:
				  word = "[em]发怒[/em]";
				  break;
			  case 12:
				  word = "[em]调皮[/em]";
				  break;
			  case 13:
				  word = "[em]呲牙[/em]";
				  break;
			  case 14:
				  word = "[em]惊讶[/em]";
				  break;
			  case 15:
				  word = "[em]难过[/em]";
				  break;
              case 16:
				  word = "[em]酷[/em]";
				  break;
              case 17:
				  word = "[em]冷汗[/em]";
				  break;
              case 18:
				  word = "[em]抓狂[/em]";
				  break;
              case 19:
				  word = "[em]吐[/em]";
				  break;
              case 20:
				  word = "[em]偷笑[/em]";
				  break;
              case 21:
				  word = "[em]可爱[/em]";
				  break;
              case 22:
				  word = "[em]白眼[/em]";
				  break;
              case 23:
				  word = "[em]傲慢[/em]";
				  break;
              case 24:
				  word = "[em]饥饿[/em]";
				  break;
              case 25:
				  word = "[em]困[/em]";
				  break;
              case 26:
				  word = "[em]惊恐[/em]";
				  break;
              case 27:
				  word = "[em]无语[/em]";
				  break;
              case 28:
				  word = "[em]憨笑[/em]";
				  break;
              case 29:
				  word = "[em]大兵[/em]";
				  break;
              case 30:
				  word = "[em]奋斗[/em]";
				  break;
              case 31:
				  word = "[em]咒骂[/em]";
				  break;
              case 32:
				  word = "[em]疑问[/em]";
				  break;
              case 33:
				  word = "[em]嘘[/em]";
				  break;
              case 34:
				  word = "[em]晕[/em]";
				  break;
              case 35:
				  word = "[em]折磨[/em]";
				  break;
              case 36:
				  word = "[em]衰[/em]";
				  break;
              case 37:
				  word = "[em]骷髅[/em]";
				  break;
              case 38:
				  word = "[em]敲打[/em]";
				  break;
              case 39:
				  word = "[em]再见[/em]";
				  break;
              case 40:
				  word = "[em]擦汗[/em]";
				  break;
              case 41:
				  word = "[em]抠鼻[/em]";
				  break;
              case 42:
				  word = "[em]鼓掌[/em]";
				  break;
              case 43:
				  word = "[em]糗大了[/em]";
				  break;
              case 44:
				  word = "[em]坏笑[/em]";
				  break;
              case 45:
				  word = "[em]左哼哼[/em]";
				  break;
              case 46:
				  word = "[em]右哼哼[/em]";
				  break;
              case 47:
				  word = "[em]哈欠[/em]";
				  break;
              case 48:
				  word = "[em]鄙视[/em]";
				  break;
              case 49:
				  word = "[em]委屈[/em]";
				  break;
              case 50:
				  word = "[em]快哭了[/em]";
				  break;
              case 51:
				  word = "[em]阴险[/em]";
				  break;
              case 52:
				  word = "[em]亲亲[/em]";
				  break;
              case 53:
				  word = "[em]吓[/em]";
				  break;
              case 54:
				  word = "[em]可怜[/em]";
				  break;
              case 55:
				  word = "[em]菜刀[/em]";
				  break;
              case 56:
				  word = "[em]西瓜[/em]";
				  break;
              case 57:
				  word = "[em]啤酒[/em]";
				  break;
              case 58:
				  word = "[em]篮球[/em]";
				  break;
              case 59:
				  word = "[em]乒乓[/em]";
				  break;
              case 60:
				  word = "[em]咖啡[/em]";
				  break;
              case 61:
				  word = "[em]饭[/em]";
				  break;
              case 62:
				  word = "[em]猪头[/em]";
				  break;
              case 63:
				  word = "[em]玫瑰[/em]";
				  break;
              case 64:
				  word = "[em]凋谢[/em]";
				  break;
              case 65:
				  word = "[em]示爱[/em]";
				  break;
              case 66:
				  word = "[em]爱心[/em]";
				  break;
              case 67:
				  word = "[em]心碎了[/em]";
				  break;
              case 68:
				  word = "[em]蛋糕[/em]";
				  break;
              case 69:
				  word = "[em]闪电[/em]";
				  break;
              case 70:
				  word = "[em]炸弹[/em]";
				  break;
              case 71:
				  word = "[em]刀[/em]";
				  break;
              case 72:
				  word = "[em]足球[/em]";
				  break;
              case 73:
				  word = "[em]瓢虫[/em]";
				  break;
              case 74:
				  word = "[em]便便[/em]";
				  break;
              case 75:
				  word = "[em]月亮[/em]";
				  break;
              case 76:
				  word = "[em]太阳[/em]";
				  break;
              case 77:
				  word = "[em]礼物[/em]";
				  break;
              case 78:
				  word = "[em]拥抱[/em]";
				  break;
              case 79:
				  word = "[em]赞[/em]";
				  break;
              case 80:
				  word = "[em]弱[/em]";
				  break;
              case 81:
				  word = "[em]握手[/em]";
				  break;
              case 82:
				  word = "[em]胜利[/em]";
				  break;
              case 83:
				  word = "[em]抱拳[/em]";
				  break;
              case 84:
				  word = "[em]勾引[/em]";
				  break;
              case 85:
				  word = "[em]拳头[/em]";
				  break;
              case 86:
				  word = "[em]差劲[/em]";
				  break;
              case 87:
				  word = "[em]爱你[/em]";
				  break;
              case 88:
				  word = "[em]不要[/em]";
				  break;
              case 89:
				  word = "[em]好[/em]";
				  break;
			}
			  return word;
	   }
      /**
       * Rewrites every "[em]name[/em]" token into "chatsmiley_N ", with N the position
       * emotionToWord uses; unknown names and all other text are kept. Each token is delimited by
       * [em] and [/em], and no replacement contains a bracket, so the order of these checks does
       * not change the result.
       */
      public static String keyWordToFileName(String sendToString){
    	  if (sendToString.contains("[em]不要[/em]")) {
    		  // The trailing space ends the digit run, so a digit typed right after a token is not
    		  // read as part of its number. Example: "[em]微笑[/em]1" becomes "chatsmiley_0 1" and
    		  // keeps number 0, whereas "chatsmiley_01" would parse as 1. The space stays in the
    		  // text, outside the span.
    		  sendToString = sendToString.replace("[em]不要[/em]", "chatsmiley_88 ");
          }
          if (sendToString.contains("[em]好[/em]")) {
        	  sendToString = sendToString.replace("[em]好[/em]", "chatsmiley_89 ");
          }
          if (sendToString.contains("[em]爱你[/em]")) {
        	  sendToString = sendToString.replace("[em]爱你[/em]", "chatsmiley_87 ");
          }
          if (sendToString.contains("[em]爱心[/em]")) {
        	  sendToString = sendToString.replace("[em]爱心[/em]", "chatsmiley_66 ");
          }
          if (sendToString.contains("[em]傲慢[/em]")) {
        	  sendToString = sendToString.replace("[em]傲慢[/em]", "chatsmiley_23 ");
          }
          if (sendToString.contains("[em]白眼[/em]")) {
        	  sendToString = sendToString.replace("[em]白眼[/em]", "chatsmiley_22 ");
          }
          if (sendToString.contains("[em]抱拳[/em]")) {
        	  sendToString = sendToString.replace("[em]抱拳[/em]", "chatsmiley_83 ");
          }
          if (sendToString.contains("[em]鄙视[/em]")) {
        	  sendToString = sendToString.replace("[em]鄙视[/em]", "chatsmiley_48 ");
          }
          if (sendToString.contains("[em]闭嘴[/em]")) {
        	  sendToString = sendToString.replace("[em]闭嘴[/em]", "chatsmiley_7 ");
          }
          if (sendToString.contains("[em]便便[/em]")) {
        	  sendToString = sendToString.replace("[em]便便[/em]", "chatsmiley_74 ");
          }
          if (sendToString.contains("[em]擦汗[/em]")) {
        	  sendToString = sendToString.replace("[em]擦汗[/em]", "chatsmiley_40 ");
          }
          if (sendToString.contains("[em]菜刀[/em]")) {
        	  sendToString = sendToString.replace("[em]菜刀[/em]", "chatsmiley_55 ");
          }
          if (sendToString.contains("[em]差劲[/em]")) {
        	  sendToString = sendToString.replace("[em]差劲[/em]", "chatsmiley_86 ");
          }
          if (sendToString.contains("[em]呲牙[/em]")) {
        	  sendToString = sendToString.replace("[em]呲牙[/em]", "chatsmiley_13 ");
          }
          if (sendToString.contains("[em]大兵[/em]")) {
        	  sendToString = sendToString.replace("[em]大兵[/em]", "chatsmiley_29 ");
          }
          if (sendToString.contains("[em]大哭[/em]")) {
        	  sendToString = sendToString.replace("[em]大哭[/em]", "chatsmiley_9 ");
          }
          if (sendToString.contains("[em]蛋糕[/em]")) {
        	  sendToString = sendToString.replace("[em]蛋糕[/em]", "chatsmiley_68 ");
          }
          if (sendToString.contains("[em]刀[/em]")) {
        	  sendToString = sendToString.replace("[em]刀[/em]", "chatsmiley_71 ");
          }
          if (sendToString.contains("[em]得意[/em]")) {
        	  sendToString = sendToString.replace("[em]得意[/em]", "chatsmiley_4 ");
          }
          if (sendToString.contains("[em]凋谢[/em]")) {
        	  sendToString = sendToString.replace("[em]凋谢[/em]", "chatsmiley_64 ");
          }
          if (sendToString.contains("[em]调皮[/em]")) {
        	  sendToString = sendToString.replace("[em]调皮[/em]", "chatsmiley_12 ");
          }
          if (sendToString.contains("[em]发呆[/em]")) {
        	  sendToString = sendToString.replace("[em]发呆[/em]", "chatsmiley_3 ");
          }
          if (sendToString.contains("[em]发怒[/em]")) {
        	  sendToString = sendToString.replace("[em]发怒[/em]", "chatsmiley_11 ");
          }
          if (sendToString.contains("[em]饭[/em]")) {
        	  sendToString = sendToString.replace("[em]饭[/em]", "chatsmiley_61 ");
          }
          if (sendToString.contains("[em]奋斗[/em]")) {
        	  sendToString = sendToString.replace("[em]奋斗[/em]", "chatsmiley_30 ");
          }
          if (sendToString.contains("[em]尴尬[/em]")) {
        	  sendToString = sendToString.replace("[em]尴尬[/em]", "chatsmiley_10 ");
          }
          if (sendToString.contains("[em]勾引[/em]")) {
        	  sendToString = sendToString.replace("[em]勾引[/em]", "chatsmiley_84 ");
          }
          if (sendToString.contains("[em]鼓掌[/em]")) {
        	  sendToString = sendToString.replace("[em]鼓掌[/em]", "chatsmiley_42 ");
          }
          if (sendToString.contains("[em]哈欠[/em]")) {
        	  sendToString = sendToString.replace("[em]哈欠[/em]", "chatsmiley_47 ");
          }
          if (sendToString.contains("[em]害羞[/em]")) {
        	  sendToString = sendToString.replace("[em]害羞[/em]", "chatsmiley_6 ");
          }
          if (sendToString.contains("[em]憨笑[/em]")) {
        	  sendToString = sendToString.replace("[em]憨笑[/em]", "chatsmiley_28 ");
          }
          if (sendToString.contains("[em]坏笑[/em]")) {
        	  sendToString = sendToString.replace("[em]坏笑[/em]", "chatsmiley_44 ");
          }
          if (sendToString.contains("[em]饥饿[/em]")) {
        	  sendToString = sendToString.replace("[em]饥饿[/em]", "chatsmiley_24 ");
          }
          if (sendToString.contains("[em]惊恐[/em]")) {
        	  sendToString = sendToString.replace("[em]惊恐[/em]", "chatsmiley_26 ");
          }
          if (sendToString.contains("[em]惊讶[/em]")) {
        	  sendToString = sendToString.replace("[em]惊讶[/em]", "chatsmiley_14 ");
          }
          if (sendToString.contains("[em]咖啡[/em]")) {
        	  sendToString = sendToString.replace("[em]咖啡[/em]", "chatsmiley_60 ");
          }
          if (sendToString.contains("[em]可爱[/em]")) {
        	  sendToString = sendToString.replace("[em]可爱[/em]", "chatsmiley_21 ");
          }
          if (sendToString.contains("[em]可怜[/em]")) {
        	  sendToString = sendToString.replace("[em]可怜[/em]", "chatsmiley_54 ");
          }
          if (sendToString.contains("[em]抠鼻[/em]")) {
        	  sendToString = sendToString.replace("[em]抠鼻[/em]", "chatsmiley_41 ");
          }
          if (sendToString.contains("[em]骷髅[/em]")) {
        	  sendToString = sendToString.replace("[em]骷髅[/em]", "chatsmiley_37 ");
          }
          if (sendToString.contains("[em]酷[/em]")) {
        	  sendToString = sendToString.replace("[em]酷[/em]", "chatsmiley_16 ");
          }
          if (sendToString.contains("[em]快哭了[/em]")) {
        	  sendToString = sendToString.replace("[em]快哭了[/em]", "chatsmiley_50 ");
          }
          if (sendToString.contains("[em]左哼哼[/em]")) {
        	  sendToString = sendToString.replace("[em]左哼哼[/em]", "chatsmiley_45 ");
          }
          if (sendToString.contains("[em]足球[/em]")) {
        	  sendToString = sendToString.replace("[em]足球[/em]", "chatsmiley_72 ");
          }
          if (sendToString.contains("[em]抓狂[/em]")) {
        	  sendToString = sendToString.replace("[em]抓狂[/em]", "chatsmiley_18 ");
          }
          if (sendToString.contains("[em]猪头[/em]")) {
        	  sendToString = sendToString.replace("[em]猪头[/em]", "chatsmiley_62 ");
          }
          if (sendToString.contains("[em]咒骂[/em]")) {
        	  sendToString = sendToString.replace("[em]咒骂[/em]", "chatsmiley_31 ");
          }
          if (sendToString.contains("[em]折磨[/em]")) {
        	  sendToString = sendToString.replace("[em]折磨[/em]", "chatsmiley_35 ");
          }
          if (sendToString.contains("[em]炸弹[/em]")) {
        	  sendToString = sendToString.replace("[em]炸弹[/em]", "chatsmiley_70 ");
          }
          if (sendToString.contains("[em]赞[/em]")) {
        	  sendToString = sendToString.replace("[em]赞[/em]", "chatsmiley_79 ");
          }
          if (sendToString.contains("[em]再见[/em]")) {
        	  sendToString = sendToString.replace("[em]再见[/em]", "chatsmiley_39 ");
          }
          if (sendToString.contains("[em]晕[/em]")) {
        	  sendToString = sendToString.replace("[em]晕[/em]", "chatsmiley_34 ");
          }
          if (sendToString.contains("[em]月亮[/em]")) {
        	  sendToString = sendToString.replace("[em]月亮[/em]", "chatsmiley_75 ");
          }
          if (sendToString.contains("[em]右哼哼[/em]")) {
        	  sendToString = sendToString.replace("[em]右哼哼[/em]", "chatsmiley_46 ");
          }
          if (sendToString.contains("[em]拥抱[/em]")) {
        	  sendToString = sendToString.replace("[em]拥抱[/em]", "chatsmiley_78 ");
          }
          if (sendToString.contains("[em]阴险[/em]")) {
        	  sendToString = sendToString.replace("[em]阴险[/em]", "chatsmiley_51 ");
          }
          if (sendToString.contains("[em]疑问[/em]")) {
        	  sendToString = sendToString.replace("[em]疑问[/em]", "chatsmiley_32 ");
          }
          if (sendToString.contains("[em]嘘[/em]")) {
        	  sendToString = sendToString.replace("[em]嘘[/em]", "chatsmiley_33 ");
          }
          if (sendToString.contains("[em]心碎了[/em]")) {
        	  sendToString = sendToString.replace("[em]心碎了[/em]", "chatsmiley_67 ");
          }
          if (sendToString.contains("[em]吓[/em]")) {
        	  sendToString = sendToString.replace("[em]吓[/em]", "chatsmiley_53 ");
          }
          if (sendToString.contains("[em]西瓜[/em]")) {
        	  sendToString = sendToString.replace("[em]西瓜[/em]", "chatsmiley_56 ");
          }
          if (sendToString.contains("[em]无语[/em]")) {
        	  sendToString = sendToString.replace("[em]无语[/em]", "chatsmiley_27 ");
          }
          if (sendToString.contains("[em]握手[/em]")) {
        	  sendToString = sendToString.replace("[em]握手[/em]", "chatsmiley_81 ");
          }
          if (sendToString.contains("[em]委屈[/em]")) {
        	  sendToString = sendToString.replace("[em]委屈[/em]", "chatsmiley_49 ");
          }
          if (sendToString.contains("[em]微笑[/em]")) {
        	  sendToString = sendToString.replace("[em]微笑[/em]", "chatsmiley_0 ");
          }
          if (sendToString.contains("[em]吐[/em]")) {
        	  sendToString = sendToString.replace("[em]吐[/em]", "chatsmiley_19 ");
          }
          if (sendToString.contains("[em]偷笑[/em]")) {
        	  sendToString = sendToString.replace("[em]偷笑[/em]", "chatsmiley_20 ");
          }
          if (sendToString.contains("[em]太阳[/em]")) {
        	  sendToString = sendToString.replace("[em]太阳[/em]", "chatsmiley_76 ");
          }
          if (sendToString.contains("[em]睡[/em]")) {
        	  sendToString = sendToString.replace("[em]睡[/em]", "chatsmiley_8 ");
          }
          if (sendToString.contains("[em]衰[/em]")) {
        	  sendToString = sendToString.replace("[em]衰[/em]", "chatsmiley_36 ");
          }
          if (sendToString.contains("[em]示爱[/em]")) {
        	  sendToString = sendToString.replace("[em]示爱[/em]", "chatsmiley_65 ");
          }
          if (sendToString.contains("[em]胜利[/em]")) {
        	  sendToString = sendToString.replace("[em]胜利[/em]", "chatsmiley_82 ");
          }
          if (sendToString.contains("[em]闪电[/em]")) {
        	  sendToString = sendToString.replace("[em]闪电[/em]", "chatsmiley_69 ");
          }
          if (sendToString.contains("[em]色[/em]")) {
        	  sendToString = sendToString.replace("[em]色[/em]", "chatsmiley_2 ");
          }
          if (sendToString.contains("[em]弱[/em]")) {
        	  sendToString = sendToString.replace("[em]弱[/em]", "chatsmiley_80 ");
          }
          if (sendToString.contains("[em]拳头[/em]")) {
        	  sendToString = sendToString.replace("[em]拳头[/em]", "chatsmiley_85 ");
          }
          if (sendToString.contains("[em]糗大了[/em]")) {
        	  sendToString = sendToString.replace("[em]糗大了[/em]", "chatsmiley_43 ");
          }
          if (sendToString.contains("[em]亲亲[/em]")) {
        	  sendToString = sendToString.replace("[em]亲亲[/em]", "chatsmiley_52 ");
          }
          if (sendToString.contains("[em]敲打[/em]")) {
        	  sendToString = sendToString.replace("[em]敲打[/em]", "chatsmiley_38 ");
          }
          if (sendToString.contains("[em]乒乓[/em]")) {
        	  sendToString = sendToString.replace("[em]乒乓[/em]", "chatsmiley_59 ");
          }
          if (sendToString.contains("[em]撇嘴[/em]")) {
        	  sendToString = sendToString.replace("[em]撇嘴[/em]", "chatsmiley_1 ");
          }
          if (sendToString.contains("[em]瓢虫[/em]")) {
        	  sendToString = sendToString.replace("[em]瓢虫[/em]", "chatsmiley_73 ");
          }
          if (sendToString.contains("[em]啤酒[/em]")) {
        	  sendToString = sendToString.replace("[em]啤酒[/em]", "chatsmiley_57 ");
          }
          if (sendToString.contains("[em]难过[/em]")) {
        	  sendToString = sendToString.replace("[em]难过[/em]", "chatsmiley_15 ");
          }
          if (sendToString.contains("[em]玫瑰[/em]")) {
        	  sendToString = sendToString.replace("[em]玫瑰[/em]", "chatsmiley_63 ");
          }
          if (sendToString.contains("[em]流泪[/em]")) {
        	  sendToString = sendToString.replace("[em]流泪[/em]", "chatsmiley_5 ");
          }
          if (sendToString.contains("[em]礼物[/em]")) {
        	  sendToString = sendToString.replace("[em]礼物[/em]", "chatsmiley_77 ");
          }
          if (sendToString.contains("[em]冷汗[/em]")) {
        	  sendToString = sendToString.replace("[em]冷汗[/em]", "chatsmiley_17 ");
          }
          if (sendToString.contains("[em]困[/em]")) {
        	  sendToString = sendToString.replace("[em]困[/em]", "chatsmiley_25 ");
          }
          if (sendToString.contains("[em]篮球[/em]")) {
        	  sendToString = sendToString.replace("[em]篮球[/em]", "chatsmiley_58 ");
          }
    	  // Returns the input unchanged when it contains no known token.
    	  return sendToString;
      }
      }
