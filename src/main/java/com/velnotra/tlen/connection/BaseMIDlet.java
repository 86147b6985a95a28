/*
 * Acts as the base application that holds the client's shared state: the contact roster, the
 * incoming, saved and quick-reply message lists, and the stored login and password. startApp
 * builds the roster. startWL creates the writer/listener and must run before midletExit, which
 * sends the logout through it. Saved messages and credentials are kept in the record stores
 * "message" and "login", in the byte layouts of MessageEntry.getBytes and writeLogin. Alert and
 * screen hooks such as genAlert do nothing in this class.
 */
package com.velnotra.tlen.connection;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class BaseMIDlet extends MIDlet
{
	private String TlenAddress = "http://sm1.tlen.pl";
	public Vector messageVector = new Vector();
	/**
	 * Rebuilt by readMessagesFromMemory with the highest record ID first; deleteMessageFromMemory
	 * takes indexes into this list.
	 */
	public Vector savedMessageVector = new Vector();
	public Vector quickMessageVector = new Vector();
	public Roster roster;
 	public String login = null;
	public String passwd = null;
	protected boolean rosterChanged;
	public WriterListener wl;

	/** Possible presence status */
	public final static byte REGISTER = 0;
	/**
	 * Presence codes; UNAVAIABLE (7) is also the presence a new RosterEntry starts with.
	 */
	public final static byte AVAIABLE = 1;
	public final static byte AWAY = 2;
	public final static byte CHATTY = 3;
	public final static byte EXTENDED_AWAY = 4;
	public final static byte DND = 5;
	public final static byte INVISIBLE = 6;
	public final static byte UNAVAIABLE = 7;
	public static int   MAXSIZE = 1500;


	public void startApp() {
		// A resume after a pause calls this again; the roster and templates are kept.
		if (roster != null)
			return;
		try {
			  roster =new Roster(this);
			}catch (Exception e) {
		   e.printStackTrace();
		   // genAlert does nothing in this class, so startup continues with roster left null.
		   genAlert(e.getMessage());
		}
		quickMessageVector.addElement("zobacz http://mobile.tlen.pl");
		quickMessageVector.addElement("TlenMobile jest cool");
		quickMessageVector.addElement("Napisz cos do mnie");
		quickMessageVector.addElement("Jestem z komorki, wyslij maila");
		quickMessageVector.addElement("Pa pa");
	}

	public void startWL(){
		/** Start writer/listener */
		String address = getAppProperty("Tlen-Address");
		wl = new  WriterListener(this,address != null ? address : TlenAddress);
		wl.rosterQuery();
		wl.start();
	}
	/**
	 * Not implemented
	 */
	public void pauseApp()
	{}
	/**
	 * Not implemented
	 */
	public void destroyApp(boolean unconditional)
	{}



  public void messageRecivedAlert() {
  }
/**
 * Marks roster as changed
 * @param b boolean true|false
 */
	public void setRosterChanged(boolean b) {
		this.rosterChanged = b;
	}
/**
 * Check if roster changed
 * @return boolean true|false
 */
	public boolean isRosterChanged() {
		return rosterChanged;
	}

	public void rosterChanged()
	{
	}
/**
 * Exit MIDlet gracefuli -logout and generate message allert on exit
 */
	public void midletExit(){
	   // The logout is sent while wl is still running; stopping it comes last.
	   wl.sendLogout();
		genAlert("Zamykam polaczenie z serwerem");
		wl.logoutAndStop();
 	}
 	public void forceExit(){
	  destroyApp(false);
 	  notifyDestroyed();
 	}

  public void genAlert(String _text){
}
	public void writeMessageToMemory( MessageEntry _me){
		String dbName="message";
		RecordStore rs = null;
		try {
		    // Creates the store on first use and appends one record per message; a
		    // RecordStoreException is ignored, so that message is simply not saved, and the
		    // store is still closed.
		    rs= RecordStore.openRecordStore(dbName,true);
			rs.addRecord(_me.getBytes(),0,_me.getBytes().length);
			rs.closeRecordStore();
		}catch (RecordStoreException e) {
			try {
				if (rs != null) rs.closeRecordStore();
			}catch (RecordStoreException e2) {
			}
  	    	}
	}

	public boolean readMessagesFromMemory(){
		String dbName="message";

		try {
		    // With create=false a missing store throws a RecordStoreException, which makes the
		    // method return false.
		    RecordStore rs  = RecordStore.openRecordStore(dbName,false);
		    if(rs == null) return false;
			 savedMessageVector.removeAllElements();
			 // Record IDs run from 1 to getNextRecordID()-1; IDs of deleted records throw
			 // InvalidRecordIDException and are skipped.
			 for(int   lastID=rs.getNextRecordID(), i = 1 ; i <lastID; i++)
			 {
	        	try
        		{
            		int iRecordLen = rs.getRecordSize(i);
            		// The buffer is 100 bytes, or twice the record length when the record is
            		// longer; a 150-byte record gets a 300-byte buffer.
            		byte []bRecord = new byte[100]; // starting point; the array will grow dynamically if needed
            		if (iRecordLen > bRecord.length)
                		bRecord = new byte[2*iRecordLen];
            		rs.getRecord(i, bRecord, 0);
        			MessageEntry mee = MessageEntry.readFromBytes(bRecord);
        			savedMessageVector.insertElementAt(mee,0);
        		}
        		catch(InvalidRecordIDException e)
        		{
       				continue;
        		}
 			}//for
			 rs.closeRecordStore();
	  		return true;
 		}catch (RecordStoreException ex) {
		    return false;
		}
	}

	public void deleteMessageFromMemory(int _elementNo){
	  	String dbName="message";
	  	try {
		    RecordStore rs  = RecordStore.openRecordStore(dbName,false);
  		    if(rs == null) return;
			int record_id  = -1;
  			int i = 0;
  		    boolean keepInd = true;
  		    RecordEnumeration re = rs.enumerateRecords(null,
                							 null,
                							 keepInd);
		    // Takes up to _elementNo+1 IDs from the enumeration, leaving record_id as the last one
		    // taken: _elementNo 2 deletes the third ID returned, and an empty store keeps -1 and
		    // deletes nothing.
		    while(i <=_elementNo && i < re.numRecords())
		    {
		 	    record_id =  re.nextRecordId();
		 	    i++;
		    }
		    if(record_id != -1){ //Delete this record
			    rs.deleteRecord(record_id);
		    }
		    re.destroy();
		    rs.closeRecordStore();
	  	}
	  	catch (Exception ex) {
 	 	}

		// Runs even when the store delete failed, since every exception above is swallowed; an
		// index outside the list throws here.
		savedMessageVector.removeElementAt(_elementNo);
	}

  public void incrementLogGauge(){}
	public Screen genLogScr(String _text){ return null; }

	public void writeLogin()
	{
		String dbName="login";
		ByteArrayOutputStream barray = new ByteArrayOutputStream();
		// Record layout: a length byte and the login bytes, then a length byte and the password
		// bytes; login "ab" and password "xyz" give 2,'a','b',3,'x','y','z'.
		barray.write((byte)login.getBytes().length);
		barray.write(login.getBytes(),0,login.getBytes().length);
   	barray.write((byte)passwd.getBytes().length);
   	barray.write(passwd.getBytes(),0,passwd.getBytes().length);
   	try {
   		try {
	    		// Deleting first leaves the store holding only the record added below; the
	    		// exception for a missing store is ignored.
	    		RecordStore.deleteRecordStore( dbName );
	   }catch (RecordStoreException ex) {
         }
  	 		RecordStore rs= RecordStore.openRecordStore(dbName,true);
			rs.addRecord(barray.toByteArray(),0,barray.toByteArray().length);
			rs.closeRecordStore();
		}catch (RecordStoreException e) {
  	    	}
	}

	public void readLogin()
	{
		String dbName="login";

		try {
		    RecordStore rs  = RecordStore.openRecordStore(dbName,false);
		    if(rs == null) return;
			 for(int   lastID=rs.getNextRecordID(), i = 1 ; i <lastID; i++)
			 {
	        	try
        		{
            		int iRecordLen = rs.getRecordSize(i);
            		byte []bRecord = new byte[iRecordLen+1];
            		rs.getRecord(i, bRecord, 0);
            		// bRecord[0] is the login length and the login starts at index 1; the password
            		// length byte comes right after the login. For 2,'a','b',3,'x','y','z' that
            		// byte is at index 3 and the password at indexes 4 to 6.
            		login = new String(bRecord,1,bRecord[0]);
            		passwd = new String(bRecord,bRecord[0]+2,bRecord[bRecord[0]+1]);
        		}
        		catch(InvalidRecordIDException e)
        		{
       				continue;
        		}
 			}//for
			 rs.closeRecordStore();
	  		return ;
 		}catch (RecordStoreException ex) {
		    return ;
		}
	}










}
