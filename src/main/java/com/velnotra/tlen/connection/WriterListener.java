/*
 * Runs as a background thread that keeps a chat session alive through repeated HTTP GET polls. The
 * first request sends the login and password as headers, and its body should hold a type 99 packet
 * whose payload becomes the session id. Every later poll sends that id as X-SID, plus any packets
 * queued since the last poll. Each poll reads the whole body, splits it into length-prefixed
 * packets and dispatches them by type to handlers that update the midlet's roster and message
 * list. Callers on other threads queue packets into outbuff under its lock, and the loop runs
 * until go is cleared.
 */
package com.velnotra.tlen.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class WriterListener extends Thread {
    BaseMIDlet midlet;
    HttpConnection conn;
    InputStream in;
    String tlenAddress;
    /**
     * Loop flag for run; it is cleared by write after a logout request, by responce on a bad
     * status, and by the exception handlers.
     */
    boolean go = true;
    boolean logout = false;
    /**
     * When true, run skips forceExit at the end, so the user can retry instead of the application
     * closing.
     */
    boolean again = false;
    boolean connected = false;
    /**
     * Set by presence and checked after each poll, so several presence packets in one body cause
     * one roster refresh.
     */
    boolean rosterChanged = false;
    /**
     * Session id from a type 99 packet; it stays null until the server sends one.
     */
    String XSID;
    private StringBuffer inbuff;
    StringBuffer outbuff;
    int ch;
    
    int counter = 0;
    int packettype = -1;
    int packetlength = -1;
    byte index = -1;
    /**
     * Request sequence number appended to the URL path; the login request uses 0 and each poll
     * increments it first, so the first poll goes to /1.
     */
    int count = 0;
    
    /**
     * Consecutive non-IO failures of the poll loop; it is reset after any successful poll, and the
     * third failure in a row ends the session.
     */
    int ex_counter = 0;
    
    public WriterListener() {}
    
    public WriterListener(BaseMIDlet midlet, String tlenAddress)
    {
        this.midlet = midlet;
        this.tlenAddress = tlenAddress;
        inbuff = new StringBuffer();
        outbuff = new StringBuffer();
    }
    
    public void run() 
    {
        try {
            // Without credentials run returns at once, with no forceExit and no polling.
            if (midlet.login == null || midlet.passwd == null)
            { 
                return;
            }

            conn = (HttpConnection)Connector.open(tlenAddress + "/" + count,Connector.READ_WRITE);
            
            // echo on log screen
            midlet.incrementLogGauge();

            conn.setRequestProperty("X-UL",midlet.login.toLowerCase());
            conn.setRequestProperty("X-UP",midlet.passwd);
            conn.setRequestProperty("Accept", "*/*");            
            conn.setRequestProperty("User-Agent","franek");
            conn.setRequestProperty("Content-Language", "en-US");
            conn.setRequestMethod(HttpConnection.GET);
            
            in = conn.openInputStream();
            
            // A 401 or 403 here clears go and sets again, so the loop is skipped and the
            // application stays open; any other non-200 code exits.
            responce(conn.getResponseCode());
            listen();
        
            if (in != null) {in.close();}
            in = null;
            conn.close();
            conn = null;
            
            midlet.incrementLogGauge();
            midlet.writeLogin();
        } 
        catch (IOException ioe) { 
            closeConnection();
            midlet.genAlert("Nie moge nawiazac polaczenia z serwerem" + ioe.getMessage()); 
            midlet.genLogScr("Blad polaczenia sproboj jeszcze raz");
            again = true;  //informuje ze nalezy po chwili wlaczyc
            go = false;
        }
        catch (Exception e) {
            midlet.genAlert("Some exception " + e.getMessage());
            midlet.forceExit();
            go = false;
        }
        
        // A login response with no type 99 packet is handled like a 403, so polling never starts
        // without a session id.
        if (XSID == null) {
            responce(HttpConnection.HTTP_FORBIDDEN);
        }
        
        while(go) 

        {
            try {
                
                count ++;
                
                conn = 
                    (HttpConnection)Connector.open(tlenAddress + "/" +
                                                   count,Connector.READ_WRITE);


                conn.setRequestProperty("X-SID", XSID); // session id

                conn.setRequestProperty("Accept", "*/*");           
                conn.setRequestProperty("User-Agent", "franek");                 

                // Runs while the request is still unsent, because its data travels in request
                // headers; if a logout cleared go, this last poll still carries the queued packets
                // and the loop ends after it without sleeping.
                write();

                conn.setRequestMethod(HttpConnection.GET); 

                if (!connected) 
                {
                    midlet.incrementLogGauge();
                }

                // The code is checked first: the host's openInputStream throws on 403, which
                // would only retry the poll.
                responce(conn.getResponseCode());
                in = conn.openInputStream();
                listen();
                // Cleared after parsing so the next poll's body is framed from its start.
                inbuff.delete(0,inbuff.length());

                if (in != null) {in.close();}
                in = null;
                
                if (conn != null) {conn.close();}
                conn = null;

                if (rosterChanged) 
                {
                    // The first roster-changing poll advances the login gauge one last time and
                    // marks the session as connected.
                    if (!connected)
                    {
                        midlet.incrementLogGauge();
                        connected = true;
                    }

                    midlet.rosterChanged();
                    rosterChanged = false;
                }

                if (go) {
                    try {
                        // Polls are 15 seconds apart, so queued packets and incoming messages can
                        // wait up to that long.
                        Thread.sleep(15000);
                    }
                    catch (Exception e2) {}
                }
                ex_counter = 0;
            } 
            catch (IOException ioe) 
            {
                // Network errors reset the parse state and retry after 10 seconds with the next
                // sequence number; unlike other exceptions, they are never counted toward ending
                // the session.
                closeConnection();
                conn = null;
                in = null;
                counter = 0;
                packettype = -1;
                packetlength = -1;
                index = -1;
                inbuff.delete(0, inbuff.length());
                
                try {
                    Thread.sleep(10000);
                }
                catch (Exception e2) {}
            }
            
            catch (Exception e) 
            {
                // A packet that fails to parse is dropped with the rest of its body, so the next
                // poll doesn't parse it again.
                closeConnection();
                inbuff.delete(0, inbuff.length());
                if (++ex_counter > 2) {
                    midlet.genAlert("Some exception in run" + e.getMessage());
                    midlet.forceExit();
                    go = false;
                }
            }
        } // end of while loop

        // Reached after logout, auth failure or repeated errors; only the cases that set again
        // leave the application running.
        if (!again) {
            midlet.forceExit();
        }
    }
    
    /**
     * Closes the stream and connection, ignoring close errors; it leaves the fields set, so
     * callers null them when needed.
     */
    void closeConnection()
    {
        try {
            if (in != null) {in.close();}
        }
        catch (IOException ioe) {}
        try {
            if (conn != null) {conn.close();}
        }
        catch (IOException ioe) {}
    }
    
    /**
     * Reads until end of stream or until go is cleared, widening each byte to a char with no
     * charset decoding, then parses the whole buffer at once.
     */
    void listen() throws IOException
    {
        //parse input data to separate strings
        while (go && ((ch = in.read()) != -1)) 
        {
            inbuff.append((char)ch);
        }
        parseData();
    }
    
    /**
     * A chunk is "type<TAB>payload", so "99<TAB>abc" gives type 99 and payload "abc". A chunk
     * without a tab makes substring throw, which run's generic catch handles.
     */
    void parseChunk(String instr) 
    {
        int pos = instr.indexOf('\t', 0); // we need first index of tab
        packettype = Integer.parseInt(instr.substring(0,pos));
        choosePacket(packettype, instr.substring(pos+1));
    }
    
    /**
     * The body is a run of frames "length<TAB>chunk". For "6<TAB>99<TAB>abc" the tab is at 1, the
     * length is 6, the chunk is characters 2 to 7, and the next frame would start at 8, the end.
     * Parsing stops at a missing tab, a negative length, or a length longer than the text left,
     * which drops a truncated last frame. A non-numeric length throws NumberFormatException.
     */
    void parseData() 
    {
        String instr = inbuff.toString();
        int prev_pos = 0;
        int pos = 0;
        
        while ( prev_pos < instr.length()) 
        {    
            pos = instr.indexOf('\t', prev_pos); // we need first index of tab
            if (pos == -1) break; // protection
            
            packetlength = 
                Integer.parseInt(instr.substring(prev_pos,pos));  
            if (packetlength < 0 || packetlength > instr.length() - (pos+1)) break;
            parseChunk(instr.substring(pos+1,pos+1+packetlength));
            
            prev_pos = (pos+1+packetlength);
            pos = prev_pos;
            
            packetlength = -1;
            packettype = -1;
        }
    }
    
    /**
     * Runs under the outbuff lock, so no packet queued by another thread is lost between reading
     * and clearing the buffer.
     */
    void write() 
    {
        synchronized(outbuff) 
        { 
            if (logout)
            {
                go = false; // end
            }
            
            // With nothing queued the poll carries no X-W or X-D header.
            if (outbuff.length() <= 0) 
            {
                return;
            }

            try {
                conn.setRequestProperty("X-W", "1");                
                
                // Every buffered frame goes in one header, with a zero-length frame as the
                // terminator.
                conn.setRequestProperty("X-D", 
                                        outbuff.toString() + "\t0"); //prepare separator at end
                         
                // Reached only if both headers were set; if setting them throws, the data stays
                // queued for the next poll.
                outbuff.delete(0, outbuff.length());
            }
            catch (IOException ioe) {}
        }
    }
    
    void choosePacket(int packettype, String text) 
    {
        switch(packettype) 
        {
        // Types 10 and 11 both go to messageChat, and unknown types are ignored.
        case 99: 
            readSID(text); 
            break;
        case 10: 
            messageChat(text); 
            break;
        case 11:
            messageChat(text);
            break;
        case 30: 
            roster(text); 
            break; // roster packet
        case 4: 
            presence(text); 
            break;
        default: break;
        }
    }
    
    void readSID(String sid) 
    {
        XSID = sid;
    }
    
    /**
     * The payload is "sender<TAB>text", and a payload with no tab yields an empty message from the
     * whole payload. Unknown senders are added to the roster as "from"/"notsubscribed" entries,
     * and the message goes to index 0, so the list holds the newest first.
     */
    void messageChat(String text) 
    {
        String chatmessText = "";
        String from = "";
        for (int i = 0; i < text.length(); i++) 
        {
            char c = text.charAt(i);
            if (c == '\t') { 
                chatmessText = text.substring(i+1,text.length());  break;
            }
            from += c;
        }
        RosterEntry rosterEntry = midlet.roster.getRosterEntry(from);
        if (rosterEntry != null)
        {
            from = rosterEntry.getName(); // show the contact's name instead of its jid
        }
        else
        {
            rosterEntry = new RosterEntry(from,from,"from","notsubscribed");
            midlet.roster.addRosterEntry(rosterEntry);
            midlet.roster.addGroupElement(rosterEntry);
        }
        
        MessageEntry mess = new MessageEntry(chatmessText, from);
        
        synchronized (midlet.messageVector) {
            midlet.messageVector.insertElementAt(mess,0); //inserts at the beginning
        }
        
        // alert
        midlet.messageRecivedAlert();
    }
    
    /**
     * The payload is "sender<TAB>type<TAB>description". For "a@b<TAB>2<TAB>busy" the sender is
     * "a@b", the type 2 and the description "busy". Extra tabs after the type are skipped, so the
     * description starts at the next other char.
     */
    void presence(String text) 
    {
        String from = "";
        String strType = "";
        byte type = -1;
        String desc = "";
        
        
        int counter = 0;
        
        for (int i = 0; i < text.length(); i++) 
        {
            char c = text.charAt(i);
            if (c == '\t') 
            {  
                counter++;
                
            } 
            else if (c != '\t' && counter == 0)
            {
                from += c;
            }
            else if (c != '\t' && counter == 1) {
                strType += c;
            }
            else 
            {  
                desc = text.substring(i, text.length());
                break;
            }        
        }
        
        try 
        {
            // A non-numeric type is logged and leaves the type at -1.
            type = (byte)Integer.parseInt(strType);
        }
        catch(NumberFormatException e) 
        { 
            e.printStackTrace();
        } 
        
        // Presence for a sender not in the roster is ignored, but rosterChanged is still set.
        RosterEntry entry = midlet.roster.getRosterEntry(from);
        if (entry != null)
        {
            entry.setPresence(type);
            entry.setDesc(desc);
        }
        
        // change in roster
        rosterChanged = true;
    }
    
    /**
     * Only sets a flag; the session ends when write next runs, during the following poll.
     */
    public synchronized void logoutAndStop()
    {
        logout = true;
    }
    
    /**
     * Entries are four tab-terminated fields: jid, name, subscription, group.
     * "j<TAB>n<TAB>both<TAB>G<TAB>" makes one entry when the fourth tab raises counter to 4, and
     * trailing text without a fourth tab is discarded.
     */
    void roster(String text) 
    {
        int counter = 0;
        int index = 0;
        int offset = 0;
        
        RosterEntry entry = new RosterEntry();
        
        for (int i = 0; i < text.length(); i++) 
        {
            char c = text.charAt(i);

            if (c == '\t') 
            { 
                counter++; 
            }
            else if (c != '\t' && counter == 0) 
            { 
                entry.setJid(entry.getJid() + c); 
            }
            
            else if (c != '\t' && counter == 1) 
            { 
                entry.setName(entry.getName() + c); 
            }
            
            else if (c != '\t' && counter == 2) 
            { 
                entry.setSubscription(entry.getSubscription() + c); 
            }
            
            else if (c != '\t' && counter == 3) 
            { 
                entry.setGroup(entry.getGroup() + c); 
            }
            
            if (counter == 4) 
            {
                
                // A group of a single space becomes the default group name.
                if (entry.getGroup().compareTo(" ") == 0) {
                    entry.setGroup("Bez grupy");
                }
                
                // A blank name or a single space falls back to the jid.
                if (entry.getName().compareTo(" ") == 0 || 
                    entry.getName().length() == 0) {
                    entry.setName(entry.getJid());
                }    
                midlet.roster.addRosterEntry(entry); 
                midlet.roster.addGroupElement(entry); 
                entry = new RosterEntry();
                counter = 0;
            }
        }
        midlet.rosterChanged();
    }
    
    /**
     * Frames the packet as "length<TAB>type<TAB>encoded", with the length counting the chars after
     * the first tab. A roster query, type 30 with " ", encodes to "+", so "30<TAB>+" has 4 chars
     * and gives "4<TAB>30<TAB>+". Frames are appended, so several can travel in one poll.
     */
    public void queue (short type, String buf)
    {
        synchronized(outbuff) 
        {
            String s = Integer.toString(type) +"\t"+ EnCodeStr(buf);

            s = Integer.toString(s.length()) +"\t"+ s;
            outbuff.append(s);
        }
    }
    
    public void sendChatMessage(String to, String message)
    {
        // Empty messages are dropped with no alert.
        if (message.length() == 0) return;
       
        to += "\t" + message;
    
        // The limit applies to the unencoded "recipient<TAB>message", and longer messages are
        // dropped with no alert.
        if(to.length() < 32757)
        {
            queue((short)11, to);
            midlet.genAlert("Wiadomosc wyslano");
        }        
    }
    
    public void changePresence(byte type, String desc) 
    {
        queue((short)4, type+"\t"+desc);
    }
    
    public void rosterQuery() 
    {
        queue((short)30, " ");
    }
    
    public void sendLogout() 
    {
        queue((short)5, "wylaczylem TlenMobile");
    }
    
    /**
     * Returns 0 for 200, 401 and 403, and 1 for other codes or when closing the stream fails; both
     * of those paths call forceExit.
     */
    int responce(int responce)
    {
        try {
            if (responce == HttpConnection.HTTP_OK) 
            { 
                return 0; 
            }// all right
        
            else if (responce == HttpConnection.HTTP_UNAUTHORIZED || responce == HttpConnection.HTTP_FORBIDDEN) 
            { 
                // bad usr or passwd
                if (in != null) {in.close();} 
                midlet.genAlert("Zly login lub haslo"); 
                go = false; 
                again = true;
                midlet.genLogScr("Blad autoryzacji: " + responce);
                return 0;
            } 
            
            else 
            { 
                //bad responce; SHOULD BE 200
                if (in != null) {in.close();} 
                midlet.genAlert("Blad polaczenia z serwerem");
                go = false; 
                midlet.forceExit();
            }
        }
        catch (IOException ioe) 
        {
            midlet.genAlert("Blad polaczenia z serwerem"); 
            midlet.forceExit();
        }
    
        return 1;
    }
    
    /**
     * Keeps ASCII letters and digits and turns a space into '+'. Every other char becomes %xx for
     * each byte of its UTF-8 form in lowercase hex: 'ł' (U+0142) gives C5 82, so "%c5%82", and the
     * tab that separates fields gives "%09".
     */
    public String EnCodeStr(String ToCode) 
    {
        StringBuffer utf = new StringBuffer();
        
        for (int i=0; i<ToCode.length(); i++) {
        
            char c = ToCode.charAt(i);
            
            short asc = (short)c;
            
            if (  (asc > 47 && asc < 58)  || (asc > 64 && asc<91) || (asc>96 && asc<123) ) 
            {
                utf.append(c);
            }    
            else if (asc == 32) 
            {
                utf.append('+');
            }
            else 
            {
                // Each byte of the character's UTF-8 form becomes %XX.
                byte[] bytes;
                try {
                    bytes = String.valueOf(c).getBytes("UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    // If UTF-8 is unavailable, only the char's low byte is encoded.
                    bytes = new byte[] {(byte)c};
                }
                for (int j = 0; j < bytes.length; j++) {
                    // The mask keeps the value between 0 and 255, so it has one or two hex digits,
                    // and a single digit gets a leading zero.
                    asc = (short)(bytes[j] & 0xff);
                    if ( (Integer.toHexString(asc)).length() == 1 )
                    {
                        utf.append("%0" + Integer.toHexString(asc));
                    }
                    else utf.append("%" + Integer.toHexString(asc));
                }
            }
        }
        
        return utf.toString();
    }
}
