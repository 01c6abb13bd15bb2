package com.syravel.events;

import java.util.ArrayList;

public final class Selection {

	ArrayList<String> selectedNames = new ArrayList<String>();
	ArrayList<String> selectedValues = new ArrayList<String>();
   public String first;
   public String second;
	
  /**
   * Seeds each list with one entry. The no-arg form leaves both lists empty and both fields null.
   */
  public Selection(String first,String second)
   {
       this.first=first;
       this.second=second;
       selectedNames.add(this.first);
       selectedValues.add(this.second);
   }
   public Selection()
   {
       
   }
}
