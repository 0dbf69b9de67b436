/*
 * Groups OPCTag objects under an int id and an optional kennung, keeping them in insertion order.
 * Unlike OPCTag.addTag, addTag here accepts duplicates.
 */
package de.cyridex.opc;

import java.util.LinkedList;
import java.util.List;

public class OPCTaggroup {

  private int id;
  private String kennung;
  private LinkedList<OPCTag> tags;

  public OPCTaggroup(int pId) {
    id = pId;
    tags = new LinkedList<OPCTag>();
  }

  public OPCTaggroup(int pId, String pKennung) {
    id = pId;
    kennung = pKennung;
    tags = new LinkedList<OPCTag>();
  }

  public void addTag(OPCTag pTag) {
    tags.add(pTag);
  }

  public List<OPCTag> getTags() {
    // Returns the live list, so changes made by callers alter the group.
    return tags;
  }

  public void setKennung(String pKennung) {
    this.kennung = pKennung;
  }

  public int getId() {
    return id;
  }

  public String getKennung() {
    return kennung;
  }
}
