/*
 * Holds one contact: jid, display name, subscription, group, presence code and description. Its
 * accessors are synchronized so the fields can be read and set from more than one thread.
 * compareNames gives the case-insensitive order that Roster uses for sorting.
 */
package com.velnotra.tlen.connection;

/**
 * RosterEntry represent one user entry  in roster
 */
public class RosterEntry  {

  private String jid = "";
  private String name = "";
  private String subscription = "";
  private String group = "";
  private String resource="";
  /**
   * Starts at BaseMIDlet.UNAVAIABLE until a presence is set.
   */
  private byte presence = BaseMIDlet.UNAVAIABLE;
  private String desc = "";
  /**
   * Set to true by every setPresence call, even when the value is unchanged; nothing in this class
   * clears it.
   */
  public boolean pres_changed = false;


  /**
   * Leaves every string field empty rather than null.
   */
  public RosterEntry() {
  }
/**
 * @param _jid jid
 * @param _name jid name
 * @param _subscription subscription
 * @param _group
 */
  public RosterEntry(String _jid, String _name, String _subscription, String _group) {
    // Arguments are stored as given; a null name makes compareNames throw when Roster sorts.
    this.jid = _jid;
    this.name = _name;
    this.subscription = _subscription;
    this.group = _group;
  }
  /**
   * Set the jid
   * @param _jid jid
   */
  public synchronized void setJid(String _jid) {
    this.jid = _jid;
  }
  /**
   * Get the jid
   * @return JID
   */
  public synchronized String getJid() {
    return jid;
  }
  /**
   * Set the user name
   * @param _name name
   */
  public synchronized void setName(String _name) {
    this.name = _name;
  }
  /**
   * Get the user name
   * @return name
   */
  public synchronized String getName() {
    return name;
  }
  /**
   * Set the subscripton status
   * @param _subscription subscription
   */
  public synchronized void setSubscription(String _subscription) {
    this.subscription = _subscription;
  }
  /**
   * Get the subscription
   * @return subscription
   */
  public synchronized String getSubscription() {
    return subscription;
  }
  /**
   * Set the group
   * @param _group group
   */
  public synchronized void setGroup(String _group) {
    this.group = _group;
  }
  /**
   * get RosterEntry group
   * @return group
   */
  public synchronized String getGroup() {
    return group;
  }
/**
 * Presence information for a user contact; also flags that the presence has changed
 * @param _presence byte
 */
 public synchronized void setPresence(byte _presence){
  this.presence = _presence;
  pres_changed = true;
 }
/**
 * Get the presence information for user
 * @return presence byte
 */
 public synchronized byte getPresence(){
  return this.presence;
 }
/**
 * Set the description of user
 * @param desc String
 */
  public synchronized void setDesc(String desc) {
    this.desc = desc;
  }
/**
 * Get the description for user
 * @return DESC String
 */
  public synchronized String getDesc(){
  return this.desc;
  }

  /**
  * Creates string RosterEntry with jid,name,subscriotn,group,presence and desc
  * @return RosterEntry in textual form
  */
   public synchronized String toString() {
     // Builds a debug string with each value in single quotes, such as jid 'a@b' name 'Ann'; the
     // presence appears as its number.
     StringBuffer sb = new StringBuffer();
     sb.append("jid ");
     sb.append("'");
     sb.append(jid);
     sb.append("'");
     sb.append(" name ");
     sb.append("'");
     sb.append(this.name);
     sb.append("'");
     sb.append(" subscriptoin ");
     sb.append("'");
     sb.append(this.subscription);
     sb.append("'");
     sb.append(" group ");
     sb.append("'");
     sb.append(this.group);
     sb.append("'");
     sb.append(" presence ");
      sb.append("'");
     sb.append(presence);
      sb.append("'");
     sb.append(" desc ");
      sb.append("'");
     sb.append(desc);
      sb.append("'");
    return sb.toString();
  }

  public int compareNames(RosterEntry _r){
     // Lower-cases both names before comparing, so "ann" and "Ann" give 0; a negative result means
     // this entry sorts first.
     return  name.toLowerCase().compareTo(_r.getName().toLowerCase());
  }

}
