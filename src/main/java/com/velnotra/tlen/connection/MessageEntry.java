/*
 * Represents one chat message: sender id, text, a timestamp and a read flag. getBytes packs the
 * sender and text into a byte record and readFromBytes rebuilds an entry from it, which BaseMIDlet
 * uses to save and restore messages. The date and read flag are not stored, so a rebuilt entry
 * gets the current time and starts unread.
 */
package com.velnotra.tlen.connection;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * This class provides all public methods to handle incoming and outcoming Message
 * Messages has a text content (String) and date of sending (Date)
 * It is client responsibility to use attributes of the  message in appropriate way
 *
 */
public class MessageEntry {

/**
 * Text content of the Message message
 */
	private String text;
/**
 * Origin of the message jid
 */
	private String from;
/**
 * Date of sending
 */
	private Date date = null;

	private boolean read = false;



	/**
	 * Generate a Message Object, seting the current date
	 */
	public MessageEntry() {
		setDate();
	}

	/**
	 * Generate a Message Object seting the current date
	 * @param String _text
	 * @param String _from
	 */
	public MessageEntry(String _text, String _from) {
		this.text = _text;
		this.from = _from;
		setDate();
	}
/**
 * Generate a Message Object seting the given date
 * @param String _text
 * @param String _from
 * @param Date _date
 */
	public MessageEntry(String _text, String _from, Date _date) {
		this.text = _text;
		this.from = _from;
		// Keeps the given date as is; unlike the other constructors it does not call setDate.
		this.date = _date;

	}
/**
 * Date of sending generate from system calendar
 */
	void setDate() {
		Calendar calendar = Calendar.getInstance();
		date = calendar.getTime();
	}

/**
 * @return from String
 */
	public String getFrom() {
		return this.from;
	}

  public String getStringDate() {
	return date.toString();
  }
/**
 * This method is used in debug
 * @return a string with a from and text attributes
 */
	public String toString() {
		return "from " + this.from + " text " + this.text;
	}

/**
 * Check if message has been read
 * @return boolean
 */
	public boolean isRead(){
		return read;
	}
/**
 * Mark the message if it has been read
 * @param _read
 */
	public void setRead(boolean _read){
		read = _read;
	}


	public String getText(){
		return text;
	}
/**
 *   Message object to bytes to be saved to record
 */
public byte[]  getBytes( )
{
	// Layout: one byte with the sender length, the sender bytes, four zero-padded hex digits for
	// the text length, then the text bytes; from "a@b" and text "hi" give
	// 3,'a','@','b','0','0','0','2','h','i'. Both from and text must be non-null.
	ByteArrayOutputStream barray = new ByteArrayOutputStream();

	barray.write((byte)from.getBytes().length);
	barray.write(from.getBytes(),0,from.getBytes().length);

	barray.write(toHexString((short)text.getBytes().length).getBytes(),0,4);
	barray.write(text.getBytes(),0,text.getBytes().length);

	return barray.toByteArray();
}


public static MessageEntry readFromBytes(byte[] _bytes)
{
	int len;
	int lastindex = 0;
   // from
   len = _bytes[lastindex++];
   // Reads the layout of getBytes: the first byte is the sender length and the next four
   // characters are the text length in hex; bytes past the text, such as spare buffer space from
   // BaseMIDlet, are ignored.
   String from = new String(_bytes, lastindex, len);
   lastindex += len;
	//text length
	len = Short.parseShort(new String(_bytes , lastindex , 4 ), 16);
	lastindex += 4;
	String text_ = new String(_bytes,lastindex,len);
	return new MessageEntry(text_,from);
}




 /** adds symbol 0 on the begining of given string ,
 so that length of result string is equal to given size
 @return the string of length equals to size, or null
 if k.length()>size */
 private static String writeZeros(String k,int size)
 {
 // Left-pads with '0' up to size by copying k into the tail of a zero-filled buffer; "1f" with
 // size 4 gives "001f".
 if (k.length()>size) return null;
 if (k.length()==size) return k;
 StringBuffer sb=new StringBuffer();
 for (int i=0;i<size;i++) sb.append('0');
 int j=size-1;
 int i=k.length()-1;
 while (i>=0)
 {
 sb.setCharAt(j,k.charAt(i));
 i--;j--;
 }
 return sb.toString();
 }

private static String toHexString(short number) {
    return writeZeros(Integer.toHexString(number),4);
 }
}
