/*
 * Keeps the contact list as a Vector of RosterEntry in case-insensitive name order, plus
 * groupVector, a name-sorted list of GroupEntry objects that share those same entries. Lookups by
 * jid or by display name scan the list from the start.
 */
package com.velnotra.tlen.connection;

import java.util.Vector;

public class Roster  extends Vector {

public Vector groupVector = new Vector();
final static String DBNAME = "roster";
BaseMIDlet midlet;
  public Roster(BaseMIDlet _midlet) {
     super();
     midlet = _midlet;
  }

/**
 * This method provide possibility to receive roster entry for given id
 * The id is compared with entry jids; any resource part after "/" is ignored
 * @param id
 * @return roster if found roster
 * @return null if not found
 */

  public RosterEntry getRosterEntry(String id) {         //change to hashtable
    RosterEntry entry = null;
    // A resource after "/" is cut off before comparing, so "user@host/phone" matches the entry
    // with jid "user@host"; the compare is exact and case-sensitive.
    int index = id.indexOf("/");
    if(index != -1){
      id = id.substring(0,index);
     }
    for (int i = 0; i < size(); i++) {
      entry = (RosterEntry) elementAt(i);
      if (entry.getJid().compareTo(id) == 0){
        return entry;
      }
     }
    return null;
  }

public RosterEntry getRosterEntryByName(String _name){
   // Only the text from the first "/t" onward is cut off; names are compared exactly.
   int index = _name.indexOf("/t");
   if(index != -1){
     _name = _name.substring(0,index);
 	}
  RosterEntry entry=null;
    for (int i = 0; i < size(); i++) {
      entry = (RosterEntry) elementAt(i);
      if(entry.getName().compareTo(_name) == 0)
        return entry;
     }
   return null;
}


   public void addRosterEntry(RosterEntry _entry) {
     // Insertion keeps case-insensitive name order: with names b and d, adding c passes the first
     // check against b, then at i=1 sorts after b and before d, so it goes to index 1; a name
     // equal to b's, ignoring case, goes there too; a name after all existing ones, or an empty
     // roster, falls through to addElement.
     if(size() > 0){
       if(_entry.compareNames((RosterEntry)elementAt(0)) < 0){
         insertElementAt(_entry, 0);
         return;
       }
       for(int i=1;i<size();i++){
       RosterEntry en1= (RosterEntry)elementAt(i-1);
       RosterEntry en2 = (RosterEntry)elementAt(i);
       if(_entry.compareNames(en1) < 0){
         insertElementAt(_entry, 0);
         return;
        }else if(_entry.compareNames(en1) >= 0 && _entry.compareNames(en2) < 0){
                insertElementAt(_entry,i);
                return;
               }
      }//for
    }//size
   addElement(_entry);
  }

  public void addGroupElement(RosterEntry _entry){
    int i = 0;
    GroupEntry groupEntry;
    for(i=0;i<groupVector.size();i++){
      groupEntry = (GroupEntry)groupVector.elementAt(i);
      // Group names must match exactly, case included; a match adds the entry and no new group is
      // made.
      if(_entry.getGroup().compareTo(groupEntry.getName()) == 0){
        groupEntry.addRosterEntry(_entry);
        return;
      }
    }

    groupEntry = new GroupEntry() ;
    groupEntry.setName(_entry.getGroup());
    groupEntry.addRosterEntry(_entry);

    // A new group is placed by the same ordered insertion as addRosterEntry.
    if(groupVector.size() > 0){
      if(groupEntry.compareNames((GroupEntry)groupVector.elementAt(0)) < 0){
        groupVector.insertElementAt(groupEntry, 0);
        return;
      }
      for(i=1;i<groupVector.size();i++){
        GroupEntry en1= (GroupEntry)groupVector.elementAt(i-1);
        GroupEntry en2 = (GroupEntry)groupVector.elementAt(i);
        if(groupEntry.compareNames(en1) < 0){
          groupVector.insertElementAt(groupEntry, 0);
          return;
         }else if(groupEntry.compareNames(en1) >= 0 && groupEntry.compareNames(en2) < 0){
                 groupVector.insertElementAt(groupEntry, i);
                 return;
                }
       }//for
     }
    groupVector.addElement(groupEntry);
 }

}
