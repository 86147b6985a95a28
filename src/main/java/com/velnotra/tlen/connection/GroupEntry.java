/*
 * Holds one named contact group and its RosterEntry objects in the order they were added;
 * Roster.addGroupElement creates these and keeps them sorted by name.
 */
package com.velnotra.tlen.connection;

import java.util.Vector;

public class GroupEntry
{
  public GroupEntry()
  {
  }
  public Vector roster = new Vector();
  public String name = "";

  public void addRosterEntry(RosterEntry _ro){
    roster.addElement(_ro);
  }
  public RosterEntry getRosterEntry(int _id){
    return (RosterEntry)roster.elementAt(_id);
  }
  public int getRosterSize(){
    return roster.size();
  }
  public Vector getRoster(){
    return roster;
  }
  public void setName(String _name){
    name =_name;
  }
  public String getName(){
    return name;
  }
  public String toString(){
    return "name : "+name+" roster : "+roster;
  }
  public int compareNames(GroupEntry _r){
    // Lower-cases both names, giving the order used to sort groups.
    return  name.toLowerCase().compareTo(_r.getName().toLowerCase());
  }

}
